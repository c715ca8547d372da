/*
 * Creates a timestamped empty JPEG in the album directory and hands its file address to the camera
 * app through ACTION_IMAGE_CAPTURE. On the answer it shows the decoded photo or deletes the file.
 * The file chosen in onClick is kept in photoFile so that onActivityResult, called later with the
 * same request code, knows which file to read.
 */
package br.com.wellafen.app.anitta.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import br.com.wellafen.app.anitta.AlbumDirectory;
import br.com.wellafen.app.anitta.R;
import br.com.wellafen.app.lib.util.AppUtils;
import br.com.wellafen.app.lib.util.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Takes a photo with the camera app into the app's album directory and shows it.
 */
public class CameraFragment extends Fragment implements View.OnClickListener {

    static final String TAG = CameraFragment.class.getSimpleName();

    /**
     * This request code lets onActivityResult tell this capture's answer apart from other results
     * passed to the fragment.
     */
    static final int REQUEST_CAPTURE = 1;

    private ImageView photoView;

    private File photoFile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera, container, false);
        photoView = (ImageView) view.findViewById(R.id.image);
        view.findViewById(R.id.btnCapture).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        try {
            // The file is created first so that its address can be passed as EXTRA_OUTPUT. If
            // creating it throws, the camera is never started and a toast reports the failure.
            photoFile = FileUtils.getFile("Foto", AlbumDirectory.getAlbumDirectory());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (IOException e) {
            AppUtils.showToast(getActivity(), "Falha ao criar arquivo da foto.");
            Log.w(TAG, e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CAPTURE) {
            if (resultCode == Activity.RESULT_OK) {
                photoView.setImageBitmap(BitmapFactory.decodeFile(photoFile.getAbsolutePath()));
            } else {
                // Nothing was taken: the empty file is not kept in the album.
                photoFile.delete();
            }
        }
        // The result is passed on so that other request codes still reach the base handling.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
