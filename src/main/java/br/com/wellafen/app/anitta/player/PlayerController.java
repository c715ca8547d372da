/*
 * A single controller that ties a player layout (play, next and previous buttons, seek bar,
 * elapsed time, title) to PlayerService. attach starts and binds the service and wires the views;
 * until PlayerConnection delivers the service, commands that need it do nothing and reads return
 * zero or empty. As the service's PlaybackListener, it starts the ProgressUpdater loop on its
 * Handler when a track starts and stops the loop on completion, error or user commands. On
 * completion it advances to the next track. release unbinds and clears the singleton, so the next
 * getInstance builds a new one.
 */
package br.com.wellafen.app.anitta.player;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import br.com.wellafen.app.anitta.R;
import br.com.wellafen.app.anitta.model.Song;
import br.com.wellafen.app.lib.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Controls music playback through {@link PlayerService}.
 */
public class PlayerController implements View.OnClickListener, PlaybackListener {

    /**
     * Singleton instance of this controller.
     */
    private static PlayerController instance;

    /**
     * The context passed to attach, kept so release can unbind from it.
     */
    private Context context;

    private ImageView playButton;

    private ImageView nextButton;

    private ImageView prevButton;

    private SeekBar seekBar;

    private TextView durationText;

    TextView titleText;

    /**
     * Connection between the service and the controller
     */
    private ServiceConnection connection = new PlayerConnection(this);

    /**
     * The handler to add runnables to the main looper
     */
    Handler handler = new Handler();

    /**
     * One shared Runnable, so a single removeCallbacks cancels any pending repost of the loop.
     */
    ProgressUpdater progressUpdater = new ProgressUpdater(this);

    /**
     * The PlayerService that handles the actual music playback
     */
    PlayerService service;

    /**
     * Optional; told of each started song by TrackTitleUpdater.
     */
    TrackListener listener;

    /**
     * Singleton constructor (private for Singleton access)
     */
    private PlayerController() {}

    /**
     * Gets the singleton instance for this class
     */
    public static PlayerController getInstance() {
        if(instance == null) {
            instance = new PlayerController();
        }
        return instance;
    }

    public void attach(View layout, Context context) {
        Intent serviceIntent = new Intent(context, PlayerService.class);
        // Starting the service before binding keeps it running after release unbinds.
        context.startService(serviceIntent);
        context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);

        this.context = context;

        playButton = (ImageView) layout.findViewById(R.id.play);
        nextButton = (ImageView) layout.findViewById(R.id.next);
        prevButton = (ImageView) layout.findViewById(R.id.prev);
        seekBar = (SeekBar) layout.findViewById(R.id.seekBar);
        durationText = (TextView) layout.findViewById(R.id.duration);
        titleText = (TextView) layout.findViewById(R.id.tvMusicTitle);

        //do initial ui update to make buttons match playback state
        updateProgress();
        updatePlayButton();

        playButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
    }

    /**
     * progress is the position in ms. Example: 12500 ms sets the bar to 12500 on its 0–30000
     * scale, and formatDuration receives 12, because integer division drops the remainder.
     */
    final void updateProgress() {
        int progress = getProgress();
        seekBar.setMax(30000);
        seekBar.setProgress(progress);

        durationText.setText(AppUtils.formatDuration(progress / 1000));
    }

    /**
     * Toggles playback.
     */
    public boolean togglePlayPause() {
        // The update loop stays stopped after a pause; a resume restarts it through the service's
        // onTrackStarted call.
        handler.removeCallbacks(progressUpdater);
        boolean result = false;
        if (service != null) {
            result = service.togglePlayPause();
        }
        // Pause and resume take effect synchronously, so the icon matches at once. When no player
        // exists, the next track is prepared asynchronously and the icon waits for the update
        // loop.
        updatePlayButton();
        return result;
    }

    /**
     * Plays the next song in the queue.
     */
    public void playNext(boolean done) {
        handler.removeCallbacks(progressUpdater);

        if (service != null) {
            service.playNext(done);
        }
    }

    public void playPrevious() {
        handler.removeCallbacks(progressUpdater);

        if(service != null) {
            service.playPrevious();
        }
    }

    /**
     * Stops playback.
     */
    public void stopPlayback() {
        handler.removeCallbacks(progressUpdater);
        if (service != null) {
            service.stopPlayback();
        }
    }

    final void updatePlayButton() {
        if(service != null && service.isPlaying()) {
            playButton.setImageResource(R.drawable.icon_pause);
        } else {
            playButton.setImageResource(R.drawable.icon_play);
        }
    }

    /**
     * Position in ms, or 0 when unbound or when no player exists.
     */
    public int getProgress() {
        int progress = 0;
        if(service != null) {
            progress = service.getPosition();
        }
        return progress;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.play) {
            togglePlayPause();
        } else if(v.getId() == R.id.next) {
            // The next button passes done=true, the same flag togglePlayPause uses when no player
            // exists.
            playNext(true);
        } else if(v.getId() == R.id.prev) {
            playPrevious();
        }
    }

    /**
     * Completely releases playback resources.
     */
    public void release() {
        // The order is stop the update loop, stop playback, unbind, then clear the singleton and
        // the service reference.
        handler.removeCallbacks(progressUpdater);
        stopPlayback();
        // Clearing context makes a second release skip unbindService.
        if (context != null) {
            context.unbindService(connection);
            context = null;
        }
        instance = null;
        service = null;
        try {
            finalize();
        } catch (Throwable t) {
            Log.w("PlayerController", "" + t, t);
        }
    }

    /**
     * Appends to the service's live queue. Because playNext takes from the head and re-appends,
     * the song plays after every song already queued ahead of it.
     */
    public void addToQueue(Song song) {
        if(service != null) {
            service.getPlaylist().add(song);
        }
    }

    public void clearQueue() {
        if(service != null) {
            service.getPlaylist().clear();
        }
    }

    @Override
    public void onTrackStarted(Song song, int duration) {
        // Both updates go through the handler, so the views change on its thread whichever thread
        // reports the start.
        handler.post(progressUpdater);
        handler.post(new TrackTitleUpdater(this, song));
    }

    @Override
    public void onTrackCompleted() {
        handler.removeCallbacks(progressUpdater);

        if(service != null) {
            // Completion advances with done=false, unlike the user's next button.
            service.playNext(false);
        }
    }

    @Override
    public void onTrackError() {
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public synchronized void onTracksUpdated() {
        if(service != null) {
            service.playNext(true);
        }
    }

    public void setTrackListener(TrackListener listener) {
        this.listener = listener;
    }

    /**
     * The service's live list of Album objects, or a new empty list when unbound.
     */
    public List getTracks() {
        List tracks = new ArrayList();
        if(service != null) {
            tracks = service.getTracks();
        }
        return tracks;
    }
}
