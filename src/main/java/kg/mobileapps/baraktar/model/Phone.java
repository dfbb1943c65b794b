/*
 * Immutable pair of a display name and a phone number string, stored exactly as given.
 */
package kg.mobileapps.baraktar.model;

public class Phone {
    private final String name;
    private final String number;

    public Phone(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
