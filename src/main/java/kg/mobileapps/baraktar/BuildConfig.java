package kg.mobileapps.baraktar;

public final class BuildConfig {
    public final static boolean DEBUG = false;
    public final static String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
    public final static String API_ROOT = "https://city-guide.example";
    public final static boolean IS_LIGHT_THEME = true;
    public final static String PROVIDER_AUTHORITY = "kg.mobileapps.baraktar.db.provider.BaraktarProvider";
}
