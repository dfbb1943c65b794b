/*
 * Named ArrayList of phones that gives the phone list persister a concrete class.
 */
package kg.mobileapps.baraktar.model;

import java.util.ArrayList;

public class PhoneList extends ArrayList<Phone> {
}
