/*
 * Robolectric tests of push handling. A GCM RECEIVE broadcast carrying a "message" extra leads to
 * GcmIntentService, which posts notification 1 titled "Fã Clube". The notification's content
 * intent opens the post named by a JSON "wallMessageId", or the home screen for plain text. The
 * test launching a post also checks that returning to the app later does not open the post again.
 */
package br.com.wellafen.app.anitta;

import static br.com.wellafen.app.anitta.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import br.com.wellafen.app.anitta.fragment.MainFragment;
import br.com.wellafen.app.anitta.fragment.MuralListFragment;
import br.com.wellafen.app.anitta.fragment.MuralMessageFragment;
import br.com.wellafen.app.anitta.gcm.GcmIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A GCM message becomes a notification that opens the app, or the post it names. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** GCM delivers the message; the host runs the service that the receiver starts. */
    private static Notification push(String message) throws Exception {
        AppHost.startServer();
        Application app = RuntimeEnvironment.getApplication();
        // The payload goes in the "message" extra of the action GCM uses to deliver messages.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message));
        AppHost.waitFor(() -> true);
        // The receiver must have started GcmIntentService; the service is then built from that
        // same intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // handleIntent runs the service's work synchronously, so the notification exists right
        // after.
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("Fã Clube", shadowOf(notification).getContentTitle());
        return notification;
    }

    @Test
    public void aMessageNamingAPostOpensThatPost() throws Exception {
        // A JSON payload: "text" becomes the notification text and "wallMessageId" 2 becomes the
        // "messageId" extra of the open intent.
        Notification notification = push("{\"text\":\"Novidade no mural\",\"wallMessageId\":2}");
        assertEquals("Novidade no mural", shadowOf(notification).getContentText());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(2, open.getIntExtra("messageId", 0));

        MainActivity activity = AppHost.launch(open);
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(AppHost.content(activity) instanceof MuralMessageFragment);
        // Coming back to the app later does not open the post again.
        AppHost.leaveAndReturn();
        activity.getSupportFragmentManager().executePendingTransactions();
        // One back-stack entry means the post sits once over the wall list; the shown text is post
        // 2's.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("Nova música chegando na semana que vem. Fiquem ligados!",
                text(AppHost.content(activity).getView(), R.id.tvMessage));
        // Back from the post lands on the wall list, not home.
        activity.onBackPressed();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(AppHost.content(activity) instanceof MuralListFragment);
    }

    @Test
    public void aPlainMessageOpensTheApp() throws Exception {
        // Plain, non-JSON text is shown as is, and the open intent carries no "messageId", so the
        // app opens at home.
        Notification notification = push("Show extra amanhã!");
        assertEquals("Show extra amanhã!", shadowOf(notification).getContentText());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertFalse(open.hasExtra("messageId"));
        assertTrue(AppHost.content(AppHost.launch(open)) instanceof MainFragment);
    }
}
