/*
 * Names shared preference keys, pairing each boolean key with the default to use when the key has
 * not been stored yet.
 */
package kg.mobileapps.baraktar;

public class PreferenceKeys {

    public static final String APPLICATION_VERSION = "application_version_code";

    public static final String IS_BACKGROUND_CREATED = "is_background_created";
    public static final boolean IS_BACKGROUND_CREATED_DEFAULT = false;

    public static final String IS_DRAWER_USED_AT_LEAST_ONCE = "is_drawer_used_at_least_once";
    public static final boolean IS_DRAWER_USED_AT_LEAST_ONCE_DEFAULT = false;

    public static final String BARAKTAR_TOKEN = "baraktar_token";
}
