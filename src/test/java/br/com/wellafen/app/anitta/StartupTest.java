/*
 * Launches MainActivity against the local server and follows its start-up work: the first track's
 * title, the device registration, the location report and the cached music list, then a second
 * launch that must send nothing new. Server lines recorded before the launch are skipped, so only
 * this start's requests are checked.
 */
package br.com.wellafen.app.anitta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.TextView;

import br.com.wellafen.app.anitta.database.CacheStore;
import br.com.wellafen.app.anitta.fragment.MainFragment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start from MainActivity, and the start-up work against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void startRegistersTheDeviceReportsTheLocationAndPlaysTheFirstTrack() throws Exception {
        AppHost.startServer();
        // Counts the lines already recorded so the sublist below holds only this launch's
        // requests.
        int recorded = AppHost.serverLines("recorded").size();
        MainActivity activity = AppHost.launch();
        assertEquals("Mural", ((TextView) activity.findViewById(R.id.menuMural)).getText().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof MainFragment);
        TextView title = (TextView) activity.findViewById(R.id.tvMusicTitle);
        AppHost.waitFor(() -> "Canção da Estrada".equals(title.getText().toString()));

        SharedPreferences backend = activity.getSharedPreferences("BackendApi", 0);
        SharedPreferences location = activity.getSharedPreferences("LocationReporter", 0);
        // Waits until the registration date and the located flag are saved before reading the
        // server lines.
        AppHost.waitFor(() -> backend.contains("register_date") && location.getBoolean("located", false));
        String gcmId = activity.getSharedPreferences("GcmRegistrar", 0).getString("registration_id", "");
        List<String> lines = AppHost.serverLines("recorded");
        lines = lines.subList(recorded, lines.size());
        String register = lines.stream().filter(l -> l.startsWith("recorded device/register")).findFirst().get();
        // The registration carries the id saved under GcmRegistrar, which starts with APA91 as the
        // ids from GoogleCloudMessaging.register do.
        assertTrue(register, register.contains("\"pushMessageId\": \"" + gcmId + "\"") && gcmId.startsWith("APA91"));
        assertTrue(register, register.contains("\"userEmail\": \"fan@example.com\"")
                && register.contains("\"mobileCarrier\": \"72405\""));
        String located = lines.stream().filter(l -> l.startsWith("recorded device/update_uf")).findFirst().get();
        // The location report sends the device position as these coordinates.
        assertTrue(located, located.contains("\"latitude\": -23.55, \"longitude\": -46.63"));
        // The music list fetched at start is now cached under MUSICAS and getMusicList.
        assertNotNull(new CacheStore(activity).find("MUSICAS", "getMusicList"));

        // A second start finds all of it saved and sends neither again.
        int registered = AppHost.serverLines("recorded device/").size();
        TextView again = (TextView) AppHost.launch().findViewById(R.id.tvMusicTitle);
        AppHost.waitFor(() -> again.getText().length() > 0);
        // Gives a repeated registration or location report time to reach the server, so an equal
        // count means none was sent rather than none yet.
        Thread.sleep(500);
        AppHost.waitFor(() -> true);
        assertEquals(registered, AppHost.serverLines("recorded device/").size());
    }
}
