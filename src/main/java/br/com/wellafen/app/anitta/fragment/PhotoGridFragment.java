package br.com.wellafen.app.anitta.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import br.com.wellafen.app.anitta.R;
import br.com.wellafen.app.anitta.activities.ViewFotoActivity;
import br.com.wellafen.app.anitta.adapter.ImageGridAdapter;
import br.com.wellafen.app.anitta.model.Photo;
import br.com.wellafen.app.anitta.model.PhotoAlbum;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the photo albums in a grid; an album shows its photos, and a photo opens full screen in
 * ViewFotoActivity.
 */
public class PhotoGridFragment extends Fragment implements AdapterView.OnItemClickListener {

    static final String TAG = PhotoGridFragment.class.getSimpleName();

    ProgressBar progressBar;

    private ImageGridAdapter adapter;

    /**
     * The albums, kept while one album's photos are showing; null while the albums show.
     */
    private List pendingAlbums;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photos, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        GridView gridView = (GridView) view.findViewById(R.id.list);
        // The grid starts empty until PhotoLoadTask delivers the albums.
        adapter = new ImageGridAdapter(getActivity(), null);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        // Each new view reloads the albums.
        new PhotoLoadTask(this).execute();
        return view;
    }

    final void showItems(List items) {
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PhotoAlbum gallery = adapter.getGallery(position);
        // An entry with placeholder set opens its photo full screen; any other entry is an album
        // and shows its photos in place.
        if (gallery.placeholder) {
            Intent intent = new Intent(getActivity(), ViewFotoActivity.class);
            intent.putExtra("fotoUrl", gallery.photo.standardUrl);
            startActivity(intent);
        } else {
            // The album list is saved before it is replaced so refreshIfPending can restore it;
            // only one level is kept.
            pendingAlbums = adapter.getItems();
            List photos = new ArrayList();
            // Each photo is wrapped in a PhotoAlbum so the adapter shows a single item type.
            for (Photo photo : (List<Photo>) gallery.photos) {
                photos.add(new PhotoAlbum(photo));
            }
            showItems(photos);
        }
    }

    /**
     * Returns true when it went back from an album's photos to the albums; false means the albums
     * already show and the caller may handle Back itself.
     */
    public boolean refreshIfPending() {
        // Cleared after restoring, so a second Back returns false.
        if (pendingAlbums != null) {
            showItems(pendingAlbums);
            pendingAlbums = null;
            return true;
        }
        return false;
    }
}
