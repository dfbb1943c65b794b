/*
 * Contract for a column's index, name and type string, each read through a getter.
 */
package kg.mobileapps.baraktar.db.data.provider.util;

public interface ColumnMetadata {

    int getIndex();

    String getName();

    String getType();
}
