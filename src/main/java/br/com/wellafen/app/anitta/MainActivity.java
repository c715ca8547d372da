/*
 * Hosts the app's navigation. A set of menu items swaps fragments in the content container, and
 * the home fragment is shown at start and whenever the user backs out of a section. The homeShown
 * flag and each item's selected state track where the user is. On a fresh start the activity also
 * runs GCM setup, the backend registration task and the one-time location report. A shared
 * PlayerController is attached to the content view on create and resume and released on destroy.
 * An intent carrying a positive messageId opens that mural post on resume.
 */
package br.com.wellafen.app.anitta;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.zxing.integration.android.IntentIntegrator;

import br.com.wellafen.app.anitta.fragment.BioFragment;
import br.com.wellafen.app.anitta.fragment.CameraFragment;
import br.com.wellafen.app.anitta.fragment.MainFragment;
import br.com.wellafen.app.anitta.fragment.MuralListFragment;
import br.com.wellafen.app.anitta.fragment.MuralMessageFragment;
import br.com.wellafen.app.anitta.fragment.MusicListFragment;
import br.com.wellafen.app.anitta.fragment.PhotoGridFragment;
import br.com.wellafen.app.anitta.fragment.PlayingFragment;
import br.com.wellafen.app.anitta.fragment.QrCodeFragment;
import br.com.wellafen.app.anitta.fragment.ShowsFragment;
import br.com.wellafen.app.anitta.fragment.TwitterNewsFragment;
import br.com.wellafen.app.anitta.fragment.VideosFragment;
import br.com.wellafen.app.anitta.gcm.GcmRegistrar;
import br.com.wellafen.app.anitta.player.PlayerController;
import br.com.wellafen.app.lib.cache.ImageCache;

public class MainActivity extends FragmentActivity {

    /**
     * The selected state of these items marks the open section. menuClick ignores a click on an
     * item that is already selected.
     */
    private TextView musicMenu, photosMenu, videosMenu, storeMenu, bioMenu, cameraMenu, qrCodeMenu,newsMenu, showsMenu, muralMenu;
    private View menuFrame;
    /**
     * True while the home fragment is shown. Only then does onBackPressed let the activity close.
     */
    private boolean homeShown = true;

    /**
     * Saved in onSaveInstanceState and read back in onCreate when the activity is recreated.
     */
    private String currentImagePath;

    private PlayerController player;

    /**
     * Static so fragments can reach it through MainActivity. Each onCreate replaces it with a new
     * instance built on the application context, which does not hold the activity.
     */
    public static ImageCache imageCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBar().hide();

        setContentView(R.layout.activity_main);

        imageCache = new ImageCache(getApplicationContext(), "ARTIST_IMAGE_CACHE",
                10 * 1024 * 1024, Bitmap.CompressFormat.PNG, 80);

        musicMenu = (TextView) findViewById(R.id.menuMusicas);
        photosMenu = (TextView) findViewById(R.id.menuFotos);
        videosMenu = (TextView) findViewById(R.id.menuVideos);
        storeMenu = (TextView) findViewById(R.id.menuLoja);
        bioMenu = (TextView) findViewById(R.id.menuBio);
        cameraMenu = (TextView) findViewById(R.id.menuCamera);
        newsMenu = (TextView) findViewById(R.id.menuNews);
        qrCodeMenu = (TextView) findViewById(R.id.menuQRCode);
        showsMenu = (TextView) findViewById(R.id.menuShows);
        muralMenu = (TextView) findViewById(R.id.menuMural);

        menuFrame = findViewById(R.id.frameMenu);

        player = PlayerController.getInstance();
        View contentView = findViewById(android.R.id.content);
        // Attaching again in onResume keeps the player bound to the current view after the
        // activity is recreated or resumed.
        player.attach(contentView, getApplicationContext());

        // Only a fresh start adds the home fragment and runs the startup work. On recreation the
        // fragment manager restores the shown fragment, and registration and location reporting
        // are not repeated.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.content, new MainFragment());
            transaction.commit();

            setupGcm();

            BackendApi client = new BackendApi(this);
            client.startRegistration();

            LocationReporter reporter = new LocationReporter(this);
            reporter.reportLocation();

        } else {
            //restore
            currentImagePath = savedInstanceState.getString("currentImagePath");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        View contentView = findViewById(android.R.id.content);
        player.attach(contentView, getApplicationContext());

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt yields 0 when the key is absent, so the positive check skips intents without
            // a message id.
            int messageId = extras.getInt("messageId");
            if (messageId > 0) {
                // Taken once, so a later resume does not open the post again.
                getIntent().removeExtra("messageId");
                // menuClick selects the mural item and shows the list first. The message then
                // replaces it on the back stack, so back pops to the list. If the mural item was
                // already selected, menuClick changes nothing and the message simply replaces the
                // current fragment.
                menuClick(muralMenu);
                Fragment frag = new MuralMessageFragment();
                // The whole extras bundle, messageId included, becomes the fragment's arguments.
                frag.setArguments(extras);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.replace(R.id.content, frag);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scan is started from the activity, so its result is handed on to the QR code screen.
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            // The result is passed to whatever fragment is in the content container, which is
            // expected to be the QR code screen.
            getSupportFragmentManager().findFragmentById(R.id.content).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, onResume would keep reading the launch intent and miss the messageId
		// of a newly delivered one.
		setIntent(intent);
	}

	@Override
    public void onBackPressed() {
        boolean exit = true;
        if (!homeShown) {
            Fragment current = getSupportFragmentManager().findFragmentById(R.id.content);
            if (current instanceof MusicListFragment) {
                MusicListFragment listFrag = (MusicListFragment) current;
                if (listFrag.clearSelection()) {
                    return;
                }
            } else if (current instanceof PlayingFragment) {
                // Popping keeps homeShown false because the fragment underneath is still a
                // section, not home.
                getSupportFragmentManager().popBackStack();
                return;
            } else if (current instanceof MuralMessageFragment) {
                getSupportFragmentManager().popBackStack();
                return;
            } else if (current instanceof PhotoGridFragment) {
                PhotoGridFragment photoFrag = (PhotoGridFragment) current;
                if (photoFrag.refreshIfPending()) {
                    return;
                }
            }
            // The camera screen hides the menu frame, so returning home makes it visible again and
            // clears the selected item.
            menuFrame.setVisibility(View.VISIBLE);
            clearMenuSelection();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content, new MainFragment());
            transaction.commit();
            homeShown = true;
            exit = false;
        }
        if (exit) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The controller is a shared instance, so it is released here and the field dropped rather
        // than left pointing at it.
        player.release();
        player = null;
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("currentImagePath", currentImagePath);
    }

    /**
     * The store item opens the shop page in another app and leaves fragment null. The selection
     * and homeShown therefore stay as they were, and only the menu frame is made visible.
     */
    public void menuClick(View view) {
        if (view.isSelected()) {
            return;
        }
        Fragment fragment = null;
        // The frame is shown before the switch so leaving the camera screen restores it. The
        // camera case then hides it again.
        menuFrame.setVisibility(View.VISIBLE);
        switch (view.getId()) {
            case R.id.menuMusicas:
                fragment = new MusicListFragment();
                break;
            case R.id.menuFotos:
                fragment = new PhotoGridFragment();
                break;
            case R.id.menuVideos:
                fragment = new VideosFragment();
                break;
            case R.id.menuLoja:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://shop.example/"));
                startActivity(intent);
                break;
            case R.id.menuBio:
                fragment = new BioFragment();
                break;
            case R.id.menuCamera:
                fragment = new CameraFragment();
                menuFrame.setVisibility(View.GONE);
                break;
            case R.id.menuQRCode:
                fragment = new QrCodeFragment();
                break;
            case R.id.menuNews:
                fragment = new TwitterNewsFragment();
                break;
            case R.id.menuShows:
                fragment = new ShowsFragment();
                break;
            case R.id.menuMural:
                fragment = new MuralListFragment();
                break;
        }
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.replace(R.id.content, fragment);
            // The replace is not added to the back stack. Back from a section is therefore handled
            // by onBackPressed returning home, not by the fragment manager returning to the
            // previous section.
            transaction.commit();
            homeShown = false;
            clearMenuSelection();
            view.setSelected(true);
        }
    }

    private void clearMenuSelection() {
        musicMenu.setSelected(false);
        photosMenu.setSelected(false);
        videosMenu.setSelected(false);
        storeMenu.setSelected(false);
        bioMenu.setSelected(false);
        cameraMenu.setSelected(false);
        qrCodeMenu.setSelected(false);
        newsMenu.setSelected(false);
        showsMenu.setSelected(false);
        muralMenu.setSelected(false);
    }

    /**
     * Lets a back control in the layout behave exactly like the system back press.
     */
    public void backClick(View view) {
        onBackPressed();
    }

    private void setupGcm() {
        if (checkPlayServices()) {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            GcmRegistrar registrar = new GcmRegistrar(gcm, getApplicationContext());
            String registrationId = registrar.getRegistrationId();
            // An empty id means no GCM registration is held yet. Only then is register() called,
            // so later starts reuse the stored id.
            if (registrationId.length() == 0) {
                registrar.register();
            }
        } else {
            Log.w(null, "No valid Google Play Services APK found.");
        }
    }

    /**
     * A recoverable problem shows the Play Services dialog with request code 900, and an
     * unsupported device closes the activity. Both cases return false, so setupGcm skips
     * registration.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, 900).show();
            } else {
                Log.i(null, "Dispositivo não suportado.");
                finish();
            }
            return false;
        }
        return true;
    }

}
