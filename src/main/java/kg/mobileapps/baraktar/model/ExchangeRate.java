/*
 * Holds one rate per Currency in an array indexed by the enum's ordinal.
 */
package kg.mobileapps.baraktar.model;

public class ExchangeRate {

    public enum Currency {
        USD, KZT, RUB, EUR
    }

    /**
     * Sized from Currency.values(), so a new constant grows it; a rate never set reads as 0.0.
     */
    private final double[] rates = new double[Currency.values().length];

    public void setExchangeRate(Currency currency, double rate) {
        rates[currency.ordinal()] = rate;
    }

    public double getExchangeRate(Currency currency) {
        return rates[currency.ordinal()];
    }
}
