/*
 * Inflates the home layout and returns it without keeping any view or starting any load, so the
 * screen holds only what fragment_main declares.
 */
package br.com.wellafen.app.anitta.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.wellafen.app.anitta.R;

/**
 * The home screen's content, under the menu.
 */
public class MainFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }
}
