package br.com.wellafen.app.anitta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void startShowsMenuAndPlaysFirstTrack() throws Exception {
        MainActivity activity = AppHost.launch();
        assertEquals("Músicas", ((TextView) activity.findViewById(R.id.menuMusicas)).getText().toString());
        TextView title = (TextView) activity.findViewById(R.id.tvMusicTitle);
        AppHost.waitFor(() -> title.getText().length() > 0);
        System.out.println("title: " + title.getText());
        System.out.println(AppHost.serverLog);
    }
}
