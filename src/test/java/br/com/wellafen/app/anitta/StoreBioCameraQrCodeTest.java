/*
 * Drives four menu entries of MainActivity through Robolectric's shadows: the store link, the
 * biography, the camera and the QR code scan. Started intents are read back from the activity's
 * shadow instead of running, and results are fed back with receiveResult, so each test plays the
 * other app's part, including writing the photo file the camera would write.
 */
package br.com.wellafen.app.anitta;

import static br.com.wellafen.app.anitta.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import br.com.wellafen.app.anitta.fragment.BioFragment;
import br.com.wellafen.app.anitta.fragment.MainFragment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The store, the biography, the camera and the QR code reader. */
@RunWith(RobolectricTestRunner.class)
public class StoreBioCameraQrCodeTest {

    @Test
    public void theStoreOpensInTheBrowserAndLeavesTheScreenAsItIs() throws Exception {
        MainActivity activity = AppHost.launch();
        AppHost.menu(activity, R.id.menuLoja);
        // The store is handed to whatever handles ACTION_VIEW of the shop address; the shadow
        // records that intent instead of starting it.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("http://shop.example/"), store.getData());
        // The content fragment is unchanged, so choosing the store does not leave the home screen.
        assertTrue(AppHost.content(activity) instanceof MainFragment);
    }

    @Test
    public void theBiographyComesFromTheBackend() throws Exception {
        MainActivity activity = AppHost.launch();
        AppHost.menu(activity, R.id.menuBio);
        assertTrue(AppHost.content(activity) instanceof BioFragment);
        // The text arrives from the backend after the fragment is shown, hence the wait.
        AppHost.waitFor(() -> text(activity.getWindow().getDecorView(), R.id.tvBio)
                .startsWith("O artista nasceu no interior de São Paulo"));
    }

    @Test
    public void aPhotoTakenWithTheCameraIsSavedInTheAlbumAndShown() throws Exception {
        MainActivity activity = AppHost.launch();
        AppHost.menu(activity, R.id.menuCamera);
        // Opening the camera hides the menu frame; the back press at the end must bring it back.
        assertEquals(View.GONE, activity.findViewById(R.id.frameMenu).getVisibility());
        ImageView photo = (ImageView) activity.findViewById(R.id.image);

        // Cancelled: the empty file is not kept and nothing shows.
        activity.findViewById(R.id.btnCapture).performClick();
        IntentForResult cancelled = shadowOf(activity).getNextStartedActivityForResult();
        File none = new File(((Uri) cancelled.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The output file already exists when the capture intent is started, which is why a cancel
        // has to delete it.
        assertTrue(none.exists());
        // RESULT_CANCELED with no data: the empty file is removed and no image is set.
        shadowOf(activity).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null);
        assertFalse(none.exists());
        assertNull(photo.getDrawable());

        activity.findViewById(R.id.btnCapture).performClick();
        IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        File file = new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // Photos go into the directory AlbumDirectory names.
        assertEquals(AlbumDirectory.getAlbumDirectory(), file.getParentFile());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Does the camera's job: writes a 30 by 20 pixel JPEG at quality 90 to the path the
            // intent named, so the app has a real image to load.
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK comes with no data intent, so the app has to find the photo through the file
        // it chose.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertTrue(photo.getDrawable() != null);

        activity.onBackPressed();
        // Back leaves the camera for the home fragment, and the menu frame shows again.
        AppHost.waitFor(() -> AppHost.content(activity) instanceof MainFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frameMenu).getVisibility());
    }

    @Test
    public void theScannedTextShowsInTheResultView() throws Exception {
        MainActivity activity = AppHost.launch();
        // The device has the zxing scanner installed.
        Intent scan = new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT);
        // A ResolveInfo for the scanner's CaptureActivity; registered for the SCAN intent, it
        // makes the package manager resolve that intent as if the scanner were installed.
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "CaptureActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(scan, scanner);

        AppHost.menu(activity, R.id.menuQRCode);
        activity.findViewById(R.id.btnScan).performClick();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The scan button starts the SCAN action for a result.
        assertEquals(scan.getAction(), started.intent.getAction());
        // A cancelled scan with an empty intent leaves the result view empty.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, new Intent());
        AppHost.waitFor(() -> true);
        assertEquals("", text(activity.getWindow().getDecorView(), R.id.tvResult));

        activity.findViewById(R.id.btnScan).performClick();
        started = shadowOf(activity).getNextStartedActivityForResult();
        // A successful scan passes its text in the SCAN_RESULT extra, which ends up in tvResult.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "https://example.org/ingresso/42"));
        AppHost.waitFor(() -> "https://example.org/ingresso/42".equals(
                text(activity.getWindow().getDecorView(), R.id.tvResult)));
    }
}
