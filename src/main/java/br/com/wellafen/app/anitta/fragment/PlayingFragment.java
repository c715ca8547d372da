/*
 * Shows the now-playing screen for one album. onCreate reads the track, album name, release date
 * and cover URL from the fragment arguments, and onCreateView puts them into the layout and starts
 * an asynchronous load of the cover. While the fragment is resumed it is the player controller's
 * track listener. Each track change is posted through a Handler to a TrackTextUpdater, which
 * rewrites the track line. The listener is set in onResume and cleared in onPause, so callbacks
 * reach the fragment only between those two calls.
 */
package br.com.wellafen.app.anitta.fragment;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.wellafen.app.anitta.MainActivity;
import br.com.wellafen.app.anitta.R;
import br.com.wellafen.app.anitta.model.Song;
import br.com.wellafen.app.anitta.player.PlayerController;
import br.com.wellafen.app.anitta.player.TrackListener;
import br.com.wellafen.app.lib.image.AsyncDrawable;
import br.com.wellafen.app.lib.image.ImageLoadTask;
import br.com.wellafen.app.lib.image.ImageSource;
import br.com.wellafen.app.lib.image.Media;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PlayingFragment extends Fragment implements TrackListener {

	/**
	 * Filled once in onCreate from the argument keys of the same names; albumArt must be non-null
	 * before onCreateView runs, since its lastIndexOf is called there.
	 */
	private String track, album, albumDate, albumArt;
	private PlayerController player;
	/**
	 * Created with the fragment, so it posts to the looper of the thread that constructed it, and
	 * track changes are applied there rather than on the thread that calls onTrackChanged.
	 */
	private Handler handler = new Handler();
	/**
	 * Package-private so TrackTextUpdater can set its text; it is assigned only in onCreateView.
	 */
	TextView trackView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		track = args.getString("track");
		albumArt = args.getString("albumArt");
		album = args.getString("album");
		albumDate = args.getString("albumDate");
		player = PlayerController.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_playing, container,
				false);
		TextView title = (TextView) root.findViewById(R.id.tvTitle);
		trackView = (TextView) root.findViewById(R.id.tvTrack);
		TextView date = (TextView) root.findViewById(R.id.tvAlbumDate);
		ImageView thumbnail = (ImageView) root.findViewById(R.id.ivAlbumArt);
		title.setText(album);
		trackView.setText(track);
		date.setText("Lançado: " + albumDate);

		Media photo = new Media();
		// Spaces become %20; only the file name part is run through URLEncoder.
		// Index just past the last slash; with no slash this is 0 and the whole string is encoded.
		int nameStart = albumArt.lastIndexOf('/') + 1;
		try {
			// encode only the file name part of the URL
			photo.setUrl(albumArt.substring(0, nameStart).replaceAll(" ", "%20")
					+ URLEncoder.encode(albumArt.substring(nameStart), "UTF-8")
							.replace("+", "%20"));
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch keeps the unencoded string
			// only if that encoding were missing.
			photo.setUrl(albumArt);
		}
		photo.setSource(ImageSource.HTTP_IMAGE);
		loadImage(photo, thumbnail);
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		player.setTrackListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		player.setTrackListener(null);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void loadImage(Media media, ImageView thumbnail) {
		// Does nothing when needsLoad says no load is needed. Otherwise it shows the bundled
		// loading image inside an AsyncDrawable that holds the task, then starts the task.
		if (ImageLoadTask.needsLoad(media, thumbnail)) {
			Bitmap loadingImg = BitmapFactory.decodeResource(getActivity()
					.getResources(), R.drawable.loading_foto);
			ImageLoadTask task = new ImageLoadTask(thumbnail);
			task.setImageCache(MainActivity.imageCache);
			thumbnail.setImageDrawable(new AsyncDrawable(getActivity()
					.getResources(), loadingImg, task));
			// From Honeycomb on, plain execute runs tasks one at a time, so the thread-pool
			// executor lets this load run alongside other tasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, media);
			else
				task.execute(media);
		}
	}

	@Override
	public void onTrackChanged(Song song) {
		// The view is not touched here; the text change runs later on the Handler's thread.
		handler.post(new TrackTextUpdater(this, song));
	}
}
