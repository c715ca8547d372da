package br.com.wellafen.app.anitta;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import br.com.wellafen.app.anitta.player.PlayerController;
import br.com.wellafen.app.anitta.player.PlayerService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Robolectric as the app's host: the device (an account, a carrier, a last known location), the
 * declared PlayerService built and bound, the media player told of the tracks, and the stand-in
 * server of stubs/server running.
 */
public class AppHost {

    public static final double LATITUDE = -23.55, LONGITUDE = -46.63;

    /** Where the stand-in server that the tests start prints what it records. */
    public static final File SERVER_LOG = new File("target/stub-server.log");

    private static ActivityController<MainActivity> current;

    /** Starts stubs/server/server.py unless it already answers; its pid is kept JVM-wide. */
    public static synchronized void startServer() throws Exception {
        if (serverAnswers()) {
            return;
        }
        final Process server = new ProcessBuilder("python3", "stubs/server/server.py")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.to(SERVER_LOG)).start();
        System.setProperty("stub.server.pid", String.valueOf(server.pid()));
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        long end = System.currentTimeMillis() + 10000;
        while (!serverAnswers()) {
            if (System.currentTimeMillis() > end || !server.isAlive()) {
                throw new IllegalStateException("stand-in server did not start, see " + SERVER_LOG);
            }
            Thread.sleep(50);
        }
    }

    /** Stops the server that startServer started, so that its hosts are unreachable. */
    public static synchronized void stopServer() throws Exception {
        String pid = System.getProperty("stub.server.pid");
        if (pid != null) {
            ProcessHandle handle = ProcessHandle.of(Long.parseLong(pid)).orElse(null);
            if (handle != null) {
                handle.destroy();
                handle.onExit().get();
            }
            System.clearProperty("stub.server.pid");
        }
    }

    private static boolean serverAnswers() {
        for (int port : new int[] { 80, 443, 8080 }) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                // listening
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    /** The device as the host reports it, its media player told of the tracks. */
    public static void setUpDevice() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        ProviderInfo media = new ProviderInfo();
        media.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(MediaProvider.class).create(media);
        shadowOf(AccountManager.get(app)).addAccount(new Account("fan@example.com", "com.google"));
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperator("72405");
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(LATITUDE);
        location.setLongitude(LONGITUDE);
        shadowOf(app.getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    }

    /**
     * The device's media provider, as far as the framework asks it when the camera is handed a
     * file:// address (targets before R): the scanned file's address is the file itself.
     */
    public static class MediaProvider extends ContentProvider {
        public boolean onCreate() {
            return true;
        }
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return scanned;
        }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }
        public String getType(Uri uri) {
            return null;
        }
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Starts MainActivity the way the launcher does, after the host's part. */
    public static MainActivity launch() throws Exception {
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    /** Starts MainActivity with the intent, after the host's part. */
    public static MainActivity launch(Intent intent) throws Exception {
        startServer();
        if (current != null && current.get().getApplication() == RuntimeEnvironment.getApplication()) {
            current.pause().stop().destroy();
        } else {
            // A new test is a new process: the player of the last one is gone with it.
            Field instance = PlayerController.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        setUpDevice();
        // The declared PlayerService, built and handed to the activity's bindService.
        Application app = RuntimeEnvironment.getApplication();
        PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlayerService.class), service.onBind(null));
        current = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return current.get();
    }

    /** Takes the running MainActivity to the background and back, as leaving for another app does. */
    public static void leaveAndReturn() {
        current.pause().stop().restart().resume();
    }

    /** Starts MainActivity, lets the start-up work end, then takes the server away. */
    public static MainActivity launchOffline() throws Exception {
        MainActivity activity = launch();
        TextView title = (TextView) activity.findViewById(R.id.tvMusicTitle);
        waitFor(() -> title.getText().length() > 0);
        stopServer();
        return activity;
    }

    /** Lets time pass on the main looper, and the background work run, until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("condition not met in 10 s");
    }

    /** The lines the server printed that start with the prefix. */
    public static List<String> serverLines(String prefix) {
        List<String> lines = new ArrayList<String>();
        try {
            for (String line : Files.readAllLines(SERVER_LOG.toPath(), StandardCharsets.UTF_8)) {
                if (line.startsWith(prefix)) {
                    lines.add(line);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return lines;
    }

    /** Draws the activity's window into target/NAME.png (needs GraphicsMode NATIVE). */
    public static File screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        endAnimations(decor);
        decor.draw(new Canvas(screen));
        File file = new File("target/" + name + ".png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Nothing draws frames here, so the fragments' fades are ended the way they end on a device. */
    private static void endAnimations(View view) {
        view.clearAnimation();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            group.clearDisappearingChildren();
            for (int i = 0; i < group.getChildCount(); i++) {
                endAnimations(group.getChildAt(i));
            }
        }
    }

    /** The fragment that the screen's content area holds. */
    public static Fragment content(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** Taps the menu item and lets the screen it opens come up. */
    public static void menu(FragmentActivity activity, int id) {
        activity.findViewById(id).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    /** The list or grid of the content area. */
    public static AbsListView list(Activity activity) {
        return (AbsListView) activity.findViewById(R.id.content).findViewById(R.id.list);
    }

    /** Taps the row at the position, the way a finger does. */
    public static void tap(AbsListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The text of the view with the id inside the row or screen. */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
