/*
 * Receives GCM intents and turns a plain "message" extra into a status-bar notification. The
 * payload may be plain text or JSON. When the JSON carries a positive wallMessageId, the wall post
 * is fetched from the backend on this service's worker thread, and its fields are put into the
 * MainActivity intent that the notification opens. After the checks, completeWakefulIntent is
 * called for the intent whether or not a notification was shown.
 */
package br.com.wellafen.app.anitta.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import br.com.wellafen.app.anitta.BackendApi;
import br.com.wellafen.app.anitta.MainActivity;
import br.com.wellafen.app.anitta.R;
import br.com.wellafen.app.anitta.model.Post;
import br.com.wellafen.app.lib.util.FileUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This {@code IntentService} handles incoming GCM messages and shows them as notifications.
 */
public class GcmIntentService extends IntentService {
    private final String TAG = "GcmIntentService";

    private NotificationManager notificationManager;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        String messageType = gcm.getMessageType(intent);

        // Only intents with non-empty extras and message type MESSAGE_TYPE_MESSAGE produce a
        // notification; other message types go straight to completion.
        if (!extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Post notification of received message.
                String msg = extras.getString("message");
                showNotification(msg);
                Log.i(TAG, "Received: " + extras.toString());
            }
        }
        // Tell the receiver that this intent has been handled.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    private void showNotification(String msg) {
        // The manager is looked up again on every call rather than once for the service.
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // text defaults to the raw payload. Example: "hello" is not JSON, so text stays
            // "hello" and messageId stays -1. '{"text":"Hi","wallMessageId":7}' gives text "Hi"
            // and messageId 7; a missing "text" key makes text null.
            String text = msg;
            int messageId = -1;
            JSONObject obj = null;
            try {
                obj = new JSONObject(msg);
                text = obj.optString("text", null);
                messageId = obj.optInt("wallMessageId", -1);
            } catch (JSONException e) {
            }

            Intent i = new Intent(this, MainActivity.class);
            // SINGLE_TOP with CLEAR_TOP reuses an existing MainActivity and drops activities above
            // it instead of stacking a new instance.
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // A messageId of 0 or below, or a non-JSON payload, skips the fetch and opens
            // MainActivity without post extras.
            if (obj != null && messageId > 0) {
                BackendApi api = new BackendApi(this);
                // This is a network call on the IntentService worker thread. A reply without
                // success=true throws, which is caught below, so no notification is posted.
                String rsp = api.fetchMessage(messageId);
                JSONObject json = new JSONObject(rsp);
                if (json != null && json.optBoolean("success")) {
                    Post post = new Post(json.optJSONObject("data"));
                    i.putExtra("message", post.message);
                    i.putExtra("likeCount", post.likeCount);
                    i.putExtra("views", post.views);
                    i.putExtra("date", post.date);
                    i.putExtra("messageId", post.postId);
                } else {
                    throw new Exception("Erro ao consultar mensagem do mural no servidor.");
                }
            }

            // With request code 0 and FLAG_UPDATE_CURRENT, the same PendingIntent is reused and
            // its extras are replaced by this message's.
            PendingIntent contentIntent =
                    PendingIntent.getActivity(this, 0, i,
                            PendingIntent.FLAG_UPDATE_CURRENT);

            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_notification)
                            .setContentTitle(getResources().getString(R.string.app_name))
                            .setLargeIcon(FileUtils.drawableToBitmap(getResources().getDrawable(R.drawable.ic_notification_large)))
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                            .setContentText(text)
                            .setSound(alarmSound)
                            .setAutoCancel(true);
            builder.setContentIntent(contentIntent);
            // The fixed id 1 makes each new message replace the previous notification instead of
            // adding one.
            notificationManager.notify(1, builder.build());
        } catch(Exception e) {
            // Any failure while fetching, parsing or building is logged, and the message is
            // dropped without a notification.
            Log.w(TAG, e);
        }
    }
}
