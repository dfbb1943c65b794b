/*
 * Receives push callbacks from the GCM client library and turns them into server registration and
 * user notifications. After registration it stores the current app version code. It then starts a
 * background registration task when an app id is stored and the device is not yet marked as
 * registered on the server. Unregistration is forwarded to the server only when that mark is set.
 * Incoming messages must carry parseable "place_id" and "event_id" extras, which
 * generateNotification packs into a notification whose tap opens a screen that depends on the
 * device layout.
 */
package kg.mobileapps.baraktar;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.util.Random;

import kg.mobileapps.baraktar.helpers.ApplicationVersionHelper;
import kg.mobileapps.baraktar.helpers.ConfigurationHelper;
import kg.mobileapps.baraktar.helpers.Ln;
import kg.mobileapps.baraktar.helpers.PreferenceHelper;
import kg.mobileapps.baraktar.tasks.GCMServerUtilities;
import kg.mobileapps.baraktar.tasks.RegistrationOnServerTask;
import kg.mobileapps.baraktar.ui.FavoriteListActivity;
import kg.mobileapps.baraktar.ui.PhoneMainActivity;
import kg.mobileapps.baraktar.ui.TabletMainActivity;
import kg.mobileapps.baraktar.ui.details.InstitutionDetailsActivity;

public class GCMIntentService extends GCMBaseIntentService {

    /**
     * Passes the sender id from the build configuration to the library base class, which uses it
     * when registering.
     */
    public GCMIntentService() {
        super(Consts.GCM_SENDER_ID);
    }

    @Override
    protected void onRegistered(Context context, String regId) {
        Ln.i("GCMBaseIntentService", "Device registered: regId = " + regId);

        ApplicationVersionHelper.putCurrentApplicationVersionCodeInPreferences(context);

        registerOnOwnServer(context, regId);
    }

    private void registerOnOwnServer(Context context, String regId) {
        String appId = PreferenceHelper.getAppId();

        // Skips the server call when the library already marks the device as registered on the
        // server, or when no app id is stored yet; nothing here retries it later.
        if (!GCMRegistrar.isRegisteredOnServer(this) && !TextUtils.isEmpty(appId)) {
            RegistrationOnServerTask task = new RegistrationOnServerTask(context, regId, appId);
            task.execute();
        }
    }

    @Override
    protected void onUnregistered(Context context, String regId) {
        Ln.i("GCMBaseIntentService", "Device unregistered");
        // Only devices the library marks as registered on the server get the unregister call, so
        // an unregister before server registration only logs.
        if (!GCMRegistrar.isRegisteredOnServer(context)) {
            Ln.i("GCMBaseIntentService", "Ignoring unregister callback");
        } else {
            GCMServerUtilities.unregister(context, regId, PreferenceHelper.getAppId());
        }
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Ln.i("GCMBaseIntentService", "Received message");

        String message = intent.getStringExtra("message");

        long placeId, eventId;

        // Long.parseLong throws NumberFormatException when either extra is missing (null) or not a
        // number; the catch logs the whole intent and no notification is shown.
        try {
            placeId = Long.parseLong(intent.getStringExtra("place_id"));
            eventId = Long.parseLong(intent.getStringExtra("event_id"));

            Ln.i("GCMBaseIntentService", "Message = " + message);
            Ln.i("GCMBaseIntentService", "placeId = " + placeId);
            Ln.i("GCMBaseIntentService", "eventId = " + eventId);

            generateNotification(context, message, placeId, eventId);
        } catch (Exception e) {
            Ln.e("GCMBaseIntentService", "Can't parse " + intent.toString(), e);
        }
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
        Ln.i("GCMBaseIntentService", "Received deleted messages notification");
    }

    @Override
    public void onError(Context context, String errorId) {
        Ln.i("GCMBaseIntentService", "Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        Ln.i("GCMBaseIntentService", "Received recoverable error: " + errorId);

        return super.onRecoverableError(context, errorId);
    }

    /**
     * Builds an auto-cancelling notification titled with the message text. On tablets a tap opens
     * the main tablet screen carrying both ids. On phones it opens place details over a back stack
     * of the main screen and then favorites, so Back walks through those.
     */
    public static void generateNotification(Context context, String message, long placeId, long eventId) {
        Bitmap largeIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setLargeIcon(largeIconBitmap)
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setContentTitle(message)
                .setContentText(context.getString(R.string.click_here_to_see_details))
                .setAutoCancel(true)
                .setTicker(context.getString(R.string.new_in_the_showbill));

        boolean isTablet = ConfigurationHelper.isTablet(context);

        if(isTablet) {
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

            Intent mainActivityIntent = new Intent(context, TabletMainActivity.class);
            mainActivityIntent.putExtra("extra_event_id", eventId);
            mainActivityIntent.putExtra("extra_institution_id", placeId);
            stackBuilder.addNextIntent(mainActivityIntent);

            // The request code is the event id cut to int; with FLAG_UPDATE_CURRENT, notifications
            // for the same event id share one PendingIntent and the latest extras replace the
            // earlier ones.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
                    (int) eventId,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );

            mBuilder.setContentIntent(resultPendingIntent);

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Random random = new Random();
            // A random id makes each message post a separate notification rather than replace an
            // earlier one.
            mNotificationManager.notify(random.nextInt(), mBuilder.build());
        }
        else {
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

            Intent mainActivityIntent = new Intent(context, PhoneMainActivity.class);
            stackBuilder.addNextIntent(mainActivityIntent);

            Intent favoritesIntent = new Intent(context, FavoriteListActivity.class);
            stackBuilder.addNextIntent(favoritesIntent);

            Intent institutionDetailsIntent = new Intent(context, InstitutionDetailsActivity.class);
            institutionDetailsIntent.putExtra("extra_institution_id", placeId);
            institutionDetailsIntent.putExtra("extra_event_id", eventId);
            // Added last, so this activity is the one shown on tap, with the favorites and main
            // screens behind it.
            stackBuilder.addNextIntent(institutionDetailsIntent);

            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
                    (int) eventId,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );

            mBuilder.setContentIntent(resultPendingIntent);

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Random random = new Random();
            mNotificationManager.notify(random.nextInt(), mBuilder.build());
        }
    }
}
