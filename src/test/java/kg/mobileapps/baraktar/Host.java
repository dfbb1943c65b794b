package kg.mobileapps.baraktar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.Callable;

import backend.BackendServer;
import kg.mobileapps.baraktar.spice.ImageSpiceService;
import kg.mobileapps.baraktar.spice.NetworkSpiceService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the Android host's part in tests: the backend stand-in as the app's network, the spice
 * services bound as the system would bind them, and the main looper run while work is pending.
 */
public final class Host {
    /**
     * One backend for every test in the JVM, started on first use.
     */
    private static BackendServer backend;

    private Host() {
    }

    public static synchronized BackendServer backend() throws Exception {
        if (backend == null) {
            backend = BackendServer.start();
        }
        // Set again on each call, since a test may point the proxy elsewhere.
        backend.useAsProxy();
        return backend;
    }

    public static void bindSpiceServices() {
        bind(NetworkSpiceService.class);
        bind(ImageSpiceService.class);
    }

    private static void bind(Class<? extends Service> serviceClass) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, serviceClass);
        Service service = Robolectric.buildService(serviceClass).create().get();
        // Robolectric does not bind services itself. Registering the service's binder lets
        // SpiceManager.start bind to a real service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten seconds: 10000 ms.
        long deadline = System.currentTimeMillis() + 10000;
        // The condition is checked first, so one that already holds returns at once.
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Timed out waiting");
            }
            // Idling runs the queued main-thread work, such as request listeners and
            // onPostExecute; the sleep gives background threads time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
