/*
 * Immutable subcategory with an id and a name; only the name can be read through a getter.
 */
package kg.mobileapps.baraktar.model;

public class Subcategory {
    private final int id;
    private final String name;

    public Subcategory(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
