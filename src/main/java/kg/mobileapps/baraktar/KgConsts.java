/*
 * Holds the address of the exchange rate source as a single constant.
 */
package kg.mobileapps.baraktar;

public final class KgConsts {

    private KgConsts() {

    }

    public static final String API_EXCHANGE_RATE_NBKR_URL = "http://exchange-rates.example/";
}
