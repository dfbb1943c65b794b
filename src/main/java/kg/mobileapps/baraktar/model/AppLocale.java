/*
 * The two languages the app chooses between; ConfigurationHelper returns RU only for Russian.
 */
package kg.mobileapps.baraktar.model;

public enum AppLocale {
    RU, EN
}
