package kg.mobileapps.baraktar.tasks;

import android.content.Context;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import kg.mobileapps.baraktar.Consts;
import kg.mobileapps.baraktar.helpers.Ln;

/**
 * Helper class used to communicate with the push notification server.
 */
public final class GCMServerUtilities {

    private static final String TAG = GCMServerUtilities.class.getSimpleName();

    /**
     * Register this account/device pair within the server.
     *
     * @param context application's context.
     * @param regId   the registration ID
     * @param appId identifier of Application
     */
    public static boolean register(Context context, String regId, String appId) {
        // Jitter of 0 to 999 ms on the 2000 ms base spreads out retries from many devices. The
        // delay doubles after each failure, e.g. 2500, 5000, 10000, 20000 ms, about 37.5 s of
        // sleep across the five attempts.
        Ln.i(TAG, "registering device (regId = " + regId + ")");
        String serverUrl = String.format(Locale.US,
                Consts.GCM_REGISTER_URL,
                regId,
                appId);

        Map<String, String> params = new HashMap<String, String>();

        long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
        // Once GCM returns a registration id, we need to register on our server
        // As the server might be down, we will retry it a couple
        // times.
        for (int i = 1; i <= MAX_ATTEMPTS; i++) {
            Ln.d(TAG, "Attempt #" + i + " to register");
            try {
                post(serverUrl, params);
                // The registered flag is set only after the server answered 200.
                GCMRegistrar.setRegisteredOnServer(context, true);
                return true;
            } catch (IOException e) {
                // Any error leads to a retry.
                Ln.e(TAG, "Failed to register on attempt " + i, e);
                // There is no sleep after the last attempt; the loop ends and false is returned.
                if (i == MAX_ATTEMPTS) {
                    break;
                }
                try {
                    Ln.d(TAG, "Sleeping for " + backoff + " ms before retry");
                    Thread.sleep(backoff);
                } catch (InterruptedException e1) {
                    // Interrupted - exit.
                    Ln.d(TAG, "Thread interrupted: abort remaining retries!");
                    // Restores the interrupt flag so the caller can still see the interruption.
                    Thread.currentThread().interrupt();
                    return false;
                }
                // increase backoff exponentially
                backoff *= 2;
            }
        }

        return false;
    }

    /**
     * Issue a POST request to the server.
     *
     * @param endpoint POST address.
     * @param params   request parameters, currently unused.
     * @throws IOException propagated from POST.
     */
    private static void post(String endpoint, Map<String, String> params)
            throws IOException {
        URL url;
        try {
            url = new URL(endpoint);
        } catch (MalformedURLException e) {
            // This is unchecked, so register does not retry a bad URL; the exception propagates
            // out of register.
            throw new IllegalArgumentException("invalid url: " + endpoint);
        }

        HttpRequest httpRequest = HttpRequest.post(url).connectTimeout(5000);
        int status;
        try {
            // Reading the body or the code is what sends the request, so network failures surface
            // here as HttpRequestException.
            Ln.d(TAG, "response body: " + httpRequest.body());
            Ln.d(TAG, "response code: " + httpRequest.code());
            status = httpRequest.code();
        } catch (HttpRequest.HttpRequestException e) {
            // Unwraps the IOException so that register's retry loop catches network failures.
            throw e.getCause();
        }

        // Any other status, including other 2xx codes, counts as a failure and is retried by
        // register.
        if (status != 200) {
            throw new IOException("Post failed with error code " + status);
        }
    }

    /**
     * Unregister this account/device pair within the server.
     */
    public static void unregister(final Context context, final String regId, String appId) {
        Ln.i(TAG, "unregistering device (regId = " + regId + ")");
        String serverUrl = String.format(Locale.US,
                Consts.GCM_UNREGISTER_URL,
                regId,
                appId);
        Map<String, String> params = new HashMap<String, String>();
        try {
            post(serverUrl, params);
            GCMRegistrar.setRegisteredOnServer(context, false);
        } catch (IOException e) {
            // Failure is ignored; the device stays registered on the server.
        }
    }

    // Maximum number of attempts to register on the server
    // when sending registration id back to server
    private static final int MAX_ATTEMPTS = 5;

    // Initial backoff time before retrying registration
    private static final int BACKOFF_MILLI_SECONDS = 2000;

    // Random generator to work exponential back-off in worst cases.
    private static final Random random = new Random();
}
