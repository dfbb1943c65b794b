/*
 * Named ArrayList of events that gives the event list persister a concrete class.
 */
package kg.mobileapps.baraktar.model;

import java.util.ArrayList;

public class EventList extends ArrayList<Event> {
}
