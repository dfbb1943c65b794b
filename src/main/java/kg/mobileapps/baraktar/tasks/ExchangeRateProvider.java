/*
 * Fetches current exchange rates from the URL in KgConsts as one JSON object and copies four of
 * its numbers into a new ExchangeRate keyed by currency.
 */
package kg.mobileapps.baraktar.tasks;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import kg.mobileapps.baraktar.KgConsts;
import kg.mobileapps.baraktar.helpers.Ln;
import kg.mobileapps.baraktar.model.ExchangeRate;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeRateProvider {

    private static final String TAG = ExchangeRateProvider.class.getSimpleName();

    public static final ExchangeRate getExchangeRate() throws IOException, JSONException {
        String url = KgConsts.API_EXCHANGE_RATE_NBKR_URL;

        InputStream inputStream = null;
        try {
            Ln.d(TAG, "Call web service " + url);
            inputStream = new URL(url).openStream();
            String result = IOUtils.toString(new InputStreamReader(inputStream,"UTF-8"));
            JSONObject jsonObject = new JSONObject(result);
            // getDouble throws JSONException when a key is missing or not numeric, so all four
            // rates must be present or no ExchangeRate is returned.
            double usd = jsonObject.getDouble("usd");
            double kzt = jsonObject.getDouble("kzt");
            // The service's "rur" key is stored under Currency.RUB.
            double rub = jsonObject.getDouble("rur");
            double eur = jsonObject.getDouble("eur");
            ExchangeRate currentExchangeRate = new ExchangeRate();
            currentExchangeRate.setExchangeRate(ExchangeRate.Currency.USD, usd);
            currentExchangeRate.setExchangeRate(ExchangeRate.Currency.KZT, kzt);
            currentExchangeRate.setExchangeRate(ExchangeRate.Currency.RUB, rub);
            currentExchangeRate.setExchangeRate(ExchangeRate.Currency.EUR, eur);
            return currentExchangeRate;
        } catch (MalformedURLException e) {
            Ln.e(TAG, "Unable to create URL", e);
            throw e;
        } catch (IOException e) {
            Ln.e(TAG, "Unable to download content", e);
            throw e;
        } catch (JSONException e) {
            Ln.e(TAG, "Unable to parse content as Json", e);
            throw e;
        } finally {
            IOUtils.closeQuietly(inputStream);
        }

    }
}
