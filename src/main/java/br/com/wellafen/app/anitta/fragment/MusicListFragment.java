/*
 * Browses albums and their tracks in a single ListView and starts playback of a chosen track.
 * selectedAlbum decides the mode: when it is null the list shows albumAdapter, otherwise
 * trackAdapter with that album's songs. Lists are filled by posting ShowAlbumsRunnable or
 * ShowTracksRunnable to a Handler; these replace the adapter items and hide the progress bar, so
 * the views change only after the current call returns. Picking a track rebuilds the
 * PlayerController queue, starts playback and replaces the content area with a PlayingFragment.
 * clearSelection returns from track mode to album mode.
 */
package br.com.wellafen.app.anitta.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import br.com.wellafen.app.anitta.AlbumSyncPrefs;
import br.com.wellafen.app.anitta.R;
import br.com.wellafen.app.anitta.adapter.AlbumAdapter;
import br.com.wellafen.app.anitta.adapter.TrackAdapter;
import br.com.wellafen.app.anitta.model.Album;
import br.com.wellafen.app.anitta.model.Song;
import br.com.wellafen.app.anitta.player.PlayerController;

import java.util.ArrayList;
import java.util.List;

public class MusicListFragment extends Fragment implements AdapterView.OnItemClickListener {

    ProgressBar progressBar;

    private ListView listView;

    /**
     * Null in album mode; set when an album is tapped and reset by clearSelection. It lasts as
     * long as this fragment instance, so onResume reopens the same album's tracks.
     */
    private Album selectedAlbum = null;

    /**
     * Created with the fragment, so it posts to the looper of the thread that constructed it,
     * normally the main thread, where the runnables may touch views.
     */
    private Handler handler = new Handler();

    private PlayerController player;

    /**
     * albumAdapter, trackAdapter, albumSyncPrefs and progressBar are package-private because
     * ShowAlbumsRunnable and ShowTracksRunnable update them directly.
     */
    AlbumAdapter albumAdapter;

    TrackAdapter trackAdapter;

    AlbumSyncPrefs albumSyncPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called, and the menu holding the update_list
        // item is never added.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_musicas, parent, false);
        albumSyncPrefs = new AlbumSyncPrefs(getActivity());
        albumAdapter = new AlbumAdapter(getActivity(), new ArrayList<Album>());
        trackAdapter = new TrackAdapter(getActivity(), new ArrayList<Song>());
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        listView = (ListView) view.findViewById(R.id.list);
        listView.setAdapter(albumAdapter);
        listView.setOnItemClickListener(this);
        player = PlayerController.getInstance();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.list, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        int itemId = item.getItemId();
        if (itemId == R.id.update_list) {
            refresh();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume refills the current mode, so returning from PlayingFragment shows the same
        // album's tracks again.
        refresh();
    }

    /**
     * The progress bar shown here is hidden by whichever runnable the load posts.
     */
    private void refresh() {
        progressBar.setVisibility(View.VISIBLE);
        if (selectedAlbum == null) {
            loadAlbums();
        } else {
            loadTracks();
        }
    }

    private void loadAlbums() {
        listView.setAdapter(albumAdapter);
        // The album list comes from player.getTracks(); a null list makes ShowAlbumsRunnable show
        // an error toast instead.
        showAlbums(player.getTracks());
    }

    private void loadTracks() {
        progressBar.setVisibility(View.VISIBLE);
        // Clears the previous album's tracks before the adapter is attached, while the new ones
        // still wait in the handler queue.
        trackAdapter.getItems().clear();
        trackAdapter.setSelected(selectedAlbum);
        listView.setAdapter(trackAdapter);
        showTracks(selectedAlbum.songs);
    }

    /**
     * Returns true when it switched from track mode to album mode, and false when the album list
     * was already showing. loadAlbums does not show the progress bar here, but the posted runnable
     * still hides it.
     */
    public boolean clearSelection() {
        if (selectedAlbum != null) {
            selectedAlbum = null;
            loadAlbums();
            return true;
        }
        return false;
    }

    /**
     * Takes a raw List, and ShowAlbumsRunnable casts its elements to Album, so a list holding
     * anything else fails there.
     */
    public void showAlbums(List albums) {
        handler.post(new ShowAlbumsRunnable(this, albums));
    }

    public void showTracks(List tracks) {
        handler.post(new ShowTracksRunnable(this, tracks));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (selectedAlbum != null) {
            player.stopPlayback();
            player.clearQueue();
            // Queue the chosen track first, then the rest of the album
            Song track = trackAdapter.getTrack(position);
            player.addToQueue(track);
            // The remaining tracks keep their adapter order; for example, tapping position 2 of
            // five tracks queues 2, 0, 1, 3, 4.
            for (int i = 0; i < trackAdapter.getCount(); i++) {
                if (i != position) {
                    player.addToQueue(trackAdapter.getTrack(i));
                }
            }
            // Playback starts before PlayingFragment is shown; that fragment only receives the
            // track title and album details as text.
            player.playNext(true);
            Bundle args = new Bundle();
            args.putString("track", track.getTitle());
            args.putString("albumDate", selectedAlbum.date);
            args.putString("album", selectedAlbum.name);
            args.putString("albumArt", selectedAlbum.cover);
            Fragment fragment = new PlayingFragment();
            fragment.setArguments(args);

            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.replace(R.id.content, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        } else {
            // The first tap only switches to track mode; playback needs a second tap on a track.
            selectedAlbum = albumAdapter.getAlbum(position);
            loadTracks();
        }
    }
}
