/*
 * Fills MusicListFragment's track list on the handler's thread from a raw list of Song objects, or
 * shows an error toast when the list is null; either way the progress bar is hidden.
 */
package br.com.wellafen.app.anitta.fragment;

import android.view.View;

import br.com.wellafen.app.anitta.model.Song;
import br.com.wellafen.app.lib.util.AppUtils;

import java.util.List;

class ShowTracksRunnable implements Runnable {

    final MusicListFragment fragment;

    private final List tracks;

    ShowTracksRunnable(MusicListFragment parent, List tracksList) {
        fragment = parent;
        tracks = tracksList;
    }

    @Override
    public void run() {
        if (tracks != null) {
            fragment.trackAdapter.getItems().clear();
            // Each element must be a Song; otherwise the unchecked cast makes the loop throw a
            // ClassCastException.
            for (Song song : (List<Song>) tracks) {
                fragment.trackAdapter.getItems().add(song);
            }
            fragment.trackAdapter.notifyDataSetChanged();
        } else {
            AppUtils.showToast(fragment.getActivity(), "Erro ao carregar músicas!");
        }
        fragment.progressBar.setVisibility(View.GONE);
    }
}
