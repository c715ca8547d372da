/*
 * Robolectric tests of photo albums and ViewFotoActivity. The first test browses albums and an
 * album's photos, opens the full photo through the intent the grid starts, and checks the share
 * chooser. The second test covers setting a wallpaper via a crop activity. It checks the failure
 * toast when the photo did not load or no crop app exists, that nothing is set on a cancelled
 * result, and that an OK result sets the wallpaper, deletes the input file and broadcasts a media
 * scan.
 */
package br.com.wellafen.app.anitta;

import static br.com.wellafen.app.anitta.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import br.com.wellafen.app.anitta.activities.ViewFotoActivity;
import br.com.wellafen.app.anitta.fragment.MainFragment;
import br.com.wellafen.app.lib.image.ImageLoadTask;
import br.com.wellafen.app.lib.image.Media;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Photo albums, an album's photos, the full view, share and wallpaper. */
@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

    /**
     * Toast text expected in each wallpaper failure case.
     */
    private static final String FAILED = "Falha ao definir wallpaper";

    /**
     * Full-size photo URL, expected as the "fotoUrl" extra and as the shared text.
     */
    private static final String PHOTO = "http://artist-site.example/images/bastidores1.png";

    @Test
    public void albumsPhotosAndTheFullPhoto() throws Exception {
        MainActivity activity = AppHost.launch();
        AppHost.menu(activity, R.id.menuFotos);
        AbsListView grid = AppHost.list(activity);
        // Four albums; the one at position 3 has no photos.
        AppHost.waitFor(() -> grid.getCount() == 4);
        // An album with no cover and no photos yet shows its texts.
        assertEquals("0 fotos", text(grid.getAdapter().getView(3, null, grid), R.id.tvCount));
        View album = grid.getAdapter().getView(1, null, grid);
        assertEquals("Bastidores", text(album, R.id.tvName));
        assertEquals("2 fotos", text(album, R.id.tvCount));
        // Without a cover the album shows its first photo's thumbnail, kept in the disk cache.
        Media thumbnail = new Media();
        thumbnail.setUrl("http://artist-site.example/images/bastidores1-mini.png");
        // Builds a Media with the thumbnail URL only to compute its cache key, then waits until
        // the disk cache holds it.
        AppHost.waitFor(() -> MainActivity.imageCache.contains(ImageLoadTask.cacheKey(thumbnail)));

        AppHost.tap(grid, 1);
        // The photo count is asserted right after the tap with no wait, so the album's photos are
        // shown from data already loaded with the albums.
        assertEquals(2, grid.getCount());
        assertEquals("", text(grid.getAdapter().getView(0, null, grid), R.id.tvName));
        AppHost.tap(grid, 0);
        // Tapping a photo does not swap fragments but starts ViewFotoActivity with the full photo
        // URL in "fotoUrl".
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewFotoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(PHOTO, open.getStringExtra("fotoUrl"));

        // The captured intent is replayed into a real ViewFotoActivity; setup runs it through
        // create, start and resume.
        ViewFotoActivity photo = Robolectric.buildActivity(ViewFotoActivity.class, open).setup().get();
        ImageView image = (ImageView) photo.findViewById(R.id.image);
        AppHost.waitFor(() -> image.getVisibility() == View.VISIBLE);
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        assertEquals(View.GONE, photo.findViewById(R.id.progressBar).getVisibility());
        photo.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(photo).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Compartilhar usando", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the actual share intent, whose text is the photo URL.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(PHOTO, share.getStringExtra(Intent.EXTRA_TEXT));

        // Back from the photos shows the albums again, then home.
        activity.onBackPressed();
        // The same grid object now lists the four albums again.
        assertEquals(4, grid.getCount());
        activity.onBackPressed();
        AppHost.waitFor(() -> AppHost.content(activity) instanceof MainFragment);
    }

    @Test
    public void theCroppedPhotoBecomesTheWallpaperOnlyWithTheCropResult() throws Exception {
        // No MainActivity is launched here, so the server is started explicitly for
        // ViewFotoActivity.
        AppHost.startServer();
        // A photo that failed to load leaves nothing to crop.
        ViewFotoActivity missing = Robolectric.buildActivity(ViewFotoActivity.class,
                new Intent().putExtra("fotoUrl", "http://artist-site.example/images/removida.png")).setup().get();
        // The image view becomes visible even when loading failed, so the wallpaper item can be
        // tried.
        AppHost.waitFor(() -> missing.findViewById(R.id.image).getVisibility() == View.VISIBLE);
        // Menu item 1 starts the wallpaper flow; with no loaded photo it only shows the failure
        // toast.
        assertTrue(shadowOf(missing).clickMenuItem(1));
        assertEquals(FAILED, ShadowToast.getTextOfLatestToast());

        ViewFotoActivity photo = Robolectric.buildActivity(ViewFotoActivity.class,
                new Intent().putExtra("fotoUrl", PHOTO)).setup().get();
        AppHost.waitFor(() -> photo.findViewById(R.id.image).getVisibility() == View.VISIBLE);
        // A device without a crop app.
        shadowOf(photo.getApplication()).checkActivities(true);
        // Resetting toasts ensures the assertion sees a new toast, not the one from the missing
        // photo.
        ShadowToast.reset();
        assertTrue(shadowOf(photo).clickMenuItem(1));
        assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
        shadowOf(photo.getApplication()).checkActivities(false);

        assertTrue(shadowOf(photo).clickMenuItem(1));
        // The crop is started for result with request code 11. Its data URI is the saved photo and
        // EXTRA_OUTPUT is a file in the album directory.
        IntentForResult crop = shadowOf(photo).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(11, crop.requestCode);
        File input = new File(crop.intent.getData().getPath());
        File output = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertTrue(input.length() > 0);
        assertEquals(AlbumDirectory.getAlbumDirectory(), output.getParentFile());
        WallpaperManager wallpapers = WallpaperManager.getInstance(photo);

        // The crop app answers without data: no wallpaper is set.
        shadowOf(photo).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        assertNull(wallpapers.getWallpaperFile(WallpaperManager.FLAG_SYSTEM));

        // Writes a 40x40 JPEG to the output file, standing for what a crop app would produce.
        try (FileOutputStream out = new FileOutputStream(output)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // An OK result, even with an empty intent, sets the system wallpaper from the output file.
        // The input copy is then deleted and a media scan broadcast is sent first.
        shadowOf(photo).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertTrue(wallpapers.getWallpaperFile(WallpaperManager.FLAG_SYSTEM) != null);
        assertFalse(input.exists());
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                shadowOf(photo.getApplication()).getBroadcastIntents().get(0).getAction());
    }
}
