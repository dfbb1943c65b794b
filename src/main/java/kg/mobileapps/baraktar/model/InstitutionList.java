/*
 * Named ArrayList of institutions, used as the result class of FavoriteListRequest.
 */
package kg.mobileapps.baraktar.model;

import java.util.ArrayList;

public class InstitutionList extends ArrayList<Institution> {
}
