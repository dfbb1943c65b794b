/*
 * Named ArrayList of subcategories, used as the subcategory list persister's class.
 */
package kg.mobileapps.baraktar.model;

import java.util.ArrayList;

public class SubcategoryList extends ArrayList<Subcategory> {
}
