package kg.mobileapps.baraktar.model;

/**
 * Cache type of NetworkSpiceService only.
 */
public class TourDetails {
}
