/*
 * Inflates the biography screen and keeps its progress bar, text view and backend client in
 * package-visible fields. It then starts a BioLoadTask, which reads those fields to fetch and show
 * the text.
 */
package br.com.wellafen.app.anitta.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.wellafen.app.anitta.BackendApi;
import br.com.wellafen.app.anitta.R;

/**
 * Shows the artist's biography from the backend.
 */
public class BioFragment extends Fragment {

    static final String TAG = BioFragment.class.getSimpleName();

    BackendApi api;

    ProgressBar progressBar;

    TextView bioView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bio, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        bioView = (TextView) view.findViewById(R.id.tvBio);
        // The client is created before the task starts because the task's background step calls
        // fetchBiographies on this field.
        api = new BackendApi(getActivity());
        new BioLoadTask(this).execute();
        return view;
    }
}
