/*
 * Fills MusicListFragment's album list on the handler's thread from a raw list of Album objects.
 * When a list arrives it records the sync time; when the list is null it shows an error toast. The
 * progress bar is hidden in both cases.
 */
package br.com.wellafen.app.anitta.fragment;

import android.view.View;

import br.com.wellafen.app.anitta.model.Album;
import br.com.wellafen.app.lib.util.AppUtils;

import java.util.Calendar;
import java.util.List;

class ShowAlbumsRunnable implements Runnable {

    final MusicListFragment fragment;

    private final List albums;

    ShowAlbumsRunnable(MusicListFragment parent, List itemsList) {
        fragment = parent;
        albums = itemsList;
    }

    @Override
    public void run() {
        if (albums != null) {
            // The sync time is saved in milliseconds since the epoch, before the list is copied;
            // an empty but non-null list still counts as synced.
            fragment.albumSyncPrefs.saveAlbumSyncDate(Calendar.getInstance().getTimeInMillis());
            fragment.albumAdapter.getItems().clear();
            for (Album album : (List<Album>) albums) {
                fragment.albumAdapter.getItems().add(album);
            }
            fragment.albumAdapter.notifyDataSetChanged();
        } else {
            AppUtils.showToast(fragment.getActivity(), "Erro ao carregar músicas!");
        }
        fragment.progressBar.setVisibility(View.GONE);
    }
}
