/*
 * Drives GCMIntentService under Robolectric. It covers server registration and unregistration
 * against BackendServer, unregistration while the server cannot be reached, and the notification a
 * push message produces on a phone and on a large screen. Service intents are delivered through
 * handle, and asynchronous work is awaited with Host.waitFor, which keeps running the main looper.
 * Server calls are counted from the backend's request log, starting at a size read earlier, so
 * requests made before that point are not counted.
 */
package kg.mobileapps.baraktar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.android.gcm.GCMRegistrar;

import java.net.ServerSocket;
import java.util.List;

import backend.BackendServer;
import kg.mobileapps.baraktar.helpers.PreferenceHelper;
import kg.mobileapps.baraktar.tasks.GCMServerUtilities;
import kg.mobileapps.baraktar.ui.FavoriteListActivity;
import kg.mobileapps.baraktar.ui.PhoneMainActivity;
import kg.mobileapps.baraktar.ui.TabletMainActivity;
import kg.mobileapps.baraktar.ui.details.InstitutionDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {
    /**
     * The Robolectric application, whose shadow supplies started services, preferences and posted
     * notifications.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void registersAndUnregistersOnServer() throws Exception {
        final BackendServer backend = Host.backend();
        Host.bindSpiceServices();
        int before = backend.requests().size();
        // Creating the main activity makes GCMRegistrar start a service. The test takes that
        // started intent as the registration callback and uses its registration_id as the id the
        // server should record.
        Robolectric.buildActivity(PhoneMainActivity.class).setup();
        Intent registration = shadowOf(app).getNextStartedService();
        final String regId = registration.getStringExtra("registration_id");

        // No app id: the version code is stored, nothing is sent.
        handle(registration, true);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app)
                .getInt(PreferenceKeys.APPLICATION_VERSION, -1) == -1);

        PreferenceHelper.setAppId("some-app-id");
        handle(registration, false);
        // Waits for two things: the backend mapping the registration id to the app id, and the
        // registrar's registered-on-server flag being set.
        Host.waitFor(() -> "some-app-id".equals(backend.registrations().get(regId))
                && GCMRegistrar.isRegisteredOnServer(app));
        // Exactly one push_notification request has been made since the test began, from the
        // registration.
        assertEquals(1, pushRequests(backend, before));

        // The copy keeps the registration intent's action and component. The added unregistered
        // extra turns it into an unregistration callback in the GCM library's convention.
        Intent unregistration = new Intent(registration).putExtra("unregistered", app.getPackageName());
        handle(unregistration, false);
        Host.waitFor(() -> !backend.registrations().containsKey(regId) && !GCMRegistrar.isRegisteredOnServer(app));
        // Not registered on the server: the callback is ignored.
        handle(unregistration, true);
        // Two requests in all: the registration and the first unregistration. The ignored second
        // callback added none.
        assertEquals(2, pushRequests(backend, before));
    }

    @Test
    public void unregistrationWithServerOutOfReachKeepsDeviceRegistered() throws Exception {
        BackendServer backend = Host.backend();
        GCMRegistrar.setRegisteredOnServer(app, true);
        // Binding port 0 and then closing the socket leaves a local port with nothing listening,
        // so a connection through it fails.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        try {
            GCMServerUtilities.unregister(app, "some-reg-id", "some-app-id");
        } finally {
            // Points the proxy back at the backend whether or not unregister threw, so later tests
            // reach it again.
            backend.useAsProxy();
        }
        // When the server call fails, the registered-on-server flag stays true.
        assertTrue(GCMRegistrar.isRegisteredOnServer(app));
    }

    @Test
    public void messageOpensPlaceOnPhone() throws Exception {
        // A place id that is not a number produces no notification. Waiting until the service
        // stops means the count is checked after the intent was fully handled.
        handle(message("x"), true);
        assertEquals(0, notifications().size());

        Intent[] chain = notify(message("10"));
        // On a phone, the content intent holds a stack of three activities: main screen,
        // favourites and then place details on top.
        assertEquals(3, chain.length);
        assertEquals(PhoneMainActivity.class.getName(), chain[0].getComponent().getClassName());
        assertEquals(FavoriteListActivity.class.getName(), chain[1].getComponent().getClassName());
        assertEquals(InstitutionDetailsActivity.class.getName(), chain[2].getComponent().getClassName());
        assertExtras(chain[2]);
    }

    @Test
    @Config(qualifiers = "large")
    public void messageOpensTabletMainOnTablet() throws Exception {
        // On a large screen, the stack is a single intent to the tablet home screen.
        Intent[] chain = notify(message("10"));
        assertEquals(1, chain.length);
        assertEquals(TabletMainActivity.class.getName(), chain[0].getComponent().getClassName());
        // A second message leaves the first notification on its own place and event.
        Notification first = notifications().get(0);
        // Posts a second notification for place 11 and event 101. The first notification's saved
        // intent must still carry place 10 and event 100.
        GCMIntentService.generateNotification(app, "Market day", 11, 101);
        assertExtras(shadowOf(first.contentIntent).getSavedIntents()[0]);
    }

    private Intent message(String placeId) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(app, GCMIntentService.class)
                .putExtra("message", "Concert tonight").putExtra("place_id", placeId).putExtra("event_id", "100");
    }

    /**
     * Handles the message without waiting for the service to stop, then waits until exactly one
     * notification exists. It checks that the title is the message text and returns the intents
     * saved in its content PendingIntent.
     */
    private Intent[] notify(Intent message) throws Exception {
        handle(message, false);
        Host.waitFor(() -> notifications().size() == 1);
        Notification notification = notifications().get(0);
        assertEquals("Concert tonight", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        return shadowOf(notification.contentIntent).getSavedIntents();
    }

    private static void assertExtras(Intent intent) {
        // The expected values are the message's string extras "10" and "100", carried on as longs.
        assertEquals(10L, intent.getLongExtra("extra_institution_id", 0));
        assertEquals(100L, intent.getLongExtra("extra_event_id", 0));
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Starts GCMIntentService with the intent as the host would; optionally waits until it is handled. */
    private static void handle(Intent intent, boolean wait) throws Exception {
        // One start command with flags 0 and start id 1, as a first delivery from the system would
        // look.
        final GCMIntentService service = Robolectric.buildService(GCMIntentService.class, intent).create()
                .startCommand(0, 1).get();
        if (wait) {
            // The service stops itself once it has finished with the intent, which marks the
            // handling as complete.
            Host.waitFor(() -> shadowOf(service).isStoppedBySelf());
        }
    }

    /**
     * Counts the log entries from index from onward whose URL contains /push_notification/.
     */
    private static int pushRequests(BackendServer backend, int from) {
        int count = 0;
        for (String url : backend.requests().subList(from, backend.requests().size())) {
            count += url.contains("/push_notification/") ? 1 : 0;
        }
        return count;
    }
}
