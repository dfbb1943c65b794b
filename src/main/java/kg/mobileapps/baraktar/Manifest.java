/*
 * Defines custom permission name strings as constants, grouped in a nested permission class.
 */
package kg.mobileapps.baraktar;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "kg.mobileapps.baraktar.permission.MAPS_RECEIVE";
        public static final String C2D_MESSAGE = "kg.mobileapps.baraktar.permission.C2D_MESSAGE";
    }
}
