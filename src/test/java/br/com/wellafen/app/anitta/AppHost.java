package br.com.wellafen.app.anitta;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ComponentName;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import br.com.wellafen.app.anitta.player.PlayerService;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Socket;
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

    /** What the stand-in server printed, when this JVM started it. */
    public static final List<String> serverLog = new ArrayList<String>();

    private static Process server;

    private static ActivityController<MainActivity> current;

    public static synchronized void startServer() throws Exception {
        if (server != null && server.isAlive() || serverAnswers()) {
            return;
        }
        File script = new File("stubs/server/server.py");
        server = new ProcessBuilder("python3", script.getPath()).redirectErrorStream(true).start();
        final Process process = server;
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null; ) {
                    synchronized (serverLog) {
                        serverLog.add(line);
                    }
                }
            } catch (Exception ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        long end = System.currentTimeMillis() + 10000;
        while (!serverAnswers()) {
            if (System.currentTimeMillis() > end || !process.isAlive()) {
                throw new IllegalStateException("stand-in server did not start: " + serverLog);
            }
            Thread.sleep(50);
        }
    }

    public static void stopServer() throws Exception {
        if (server != null) {
            server.destroy();
            server.waitFor();
            server = null;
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

    /** The device as the host reports it, and the declared PlayerService built and bound. */
    public static void setUpDevice() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlayerService.class), service.onBind(null));
        shadowOf(AccountManager.get(app)).addAccount(new Account("fan@example.com", "com.google"));
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperator("72405");
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(LATITUDE);
        location.setLongitude(LONGITUDE);
        shadowOf(app.getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    }

    /** Starts MainActivity the way the launcher does, after the host's part. */
    public static MainActivity launch() throws Exception {
        startServer();
        if (current != null) {
            current.pause().stop().destroy();
        }
        setUpDevice();
        current = Robolectric.buildActivity(MainActivity.class).setup();
        return current.get();
    }

    /** Lets the main looper and the background work run until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("condition not met in 10 s");
    }

    public static List<String> serverLines(String prefix) {
        List<String> lines = new ArrayList<String>();
        synchronized (serverLog) {
            for (String line : serverLog) {
                if (line.startsWith(prefix)) {
                    lines.add(line);
                }
            }
        }
        return lines;
    }
}
