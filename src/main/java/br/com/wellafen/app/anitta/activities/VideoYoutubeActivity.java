/*
 * Plays one YouTube video whose ID arrives in the "youtubeID" intent extra. onCreate inflates the
 * layout and starts the player view's asynchronous initialisation, with this activity as listener.
 * On success the player is kept and asked to load the video; a failed initialisation or load shows
 * a toast. The kept player is released in onDestroy.
 */
package br.com.wellafen.app.anitta.activities;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import br.com.wellafen.app.anitta.R;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayer.OnInitializedListener;
import com.google.android.youtube.player.YouTubePlayer.Provider;
import com.google.android.youtube.player.YouTubePlayerView;

public class VideoYoutubeActivity extends YouTubeBaseActivity implements OnInitializedListener {

    private YouTubePlayerView playerView;
    private YouTubePlayer player;
    private String videoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_youtube);

        initPlayer();
    }
    
    private void initPlayer() {
        playerView = (YouTubePlayerView) findViewById(R.id.youtubeplayer);
                 
        // Read before initialize so onInitializationSuccess finds it set.
        videoId = getIntent().getStringExtra("youtubeID");
        
        try {
        	// The outcome arrives later through one of the two callbacks below; an exception from
        	// this call itself shows no message.
        	playerView.initialize("YOUR_YOUTUBE_API_KEY", this);
        	
		} catch (Exception e) {}
	}

	@Override
    public void onInitializationFailure(Provider provider, YouTubeInitializationResult result) {
    	Toast.makeText(this, "Falha ao carregar vídeo", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored) {
    	// Kept so onDestroy can release it.
    	this.player = player;
    	
        Toast.makeText(this, "Carregando vídeo", Toast.LENGTH_LONG).show();
        
        if(this.player != null) {
	        try {
		         this.player.loadVideo(videoId);
			} catch (Exception e) {
				Toast.makeText(this, "Falha ao carregar vídeo", Toast.LENGTH_LONG).show();
				Log.e(null, e.toString(), e);
			}
	         
        }
    }

	@Override
	protected void onDestroy() {
		// The player is null when initialisation never succeeded.
		if(player != null) {
			player.release();
		}
		super.onDestroy();
	}

	
}
