/*
 * Shows one photo whose URL comes from the "fotoUrl" extra, loaded by FullPhotoLoader, which
 * writes into the package-visible photoView and progressBar. The share button sends the URL as
 * plain text. Menu item 1 writes the shown bitmap as JPEG to cropFile and asks a crop app for a
 * square image the size of the screen height, saved to wallpaperFile. The result callback for
 * request 11 decodes that file, sets it as wallpaper, deletes cropFile and asks the media scanner
 * to index wallpaperFile. The two file fields carry this state from the menu handler to the result
 * callback.
 */
package br.com.wellafen.app.anitta.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import br.com.wellafen.app.anitta.AlbumDirectory;
import br.com.wellafen.app.anitta.R;
import br.com.wellafen.app.lib.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ViewFotoActivity extends Activity implements OnClickListener {
	/**
	 * Package-private so FullPhotoLoader can set the bitmap and toggle visibility.
	 */
	ImageView photoView;
	ProgressBar progressBar;
	private ImageView shareButton;
	private String photoUrl;
	
	/**
	 * Both files are set in onOptionsItemSelected and read in onActivityResult.
	 */
	private File cropFile;
	private File wallpaperFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_foto);

		photoView = (ImageView)findViewById(R.id.image);
		shareButton = (ImageView)findViewById(R.id.share);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		shareButton.setOnClickListener(this);
		
		Intent i = getIntent();
		photoUrl = i.getStringExtra("fotoUrl");
		
		loadPhoto();
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item ID 1 is matched by case 1 in onOptionsItemSelected.
		menu.add(Menu.NONE, 1, Menu.NONE, "Definir como wallpaper");
		return true;
	}
	
	/**
	 * The annotation allows Display.getSize, which runs only behind the SDK check below.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String msg = "Falha ao definir wallpaper";
		
		// Handle item selection
        switch (item.getItemId()) {
            case 1:
            	try {
	            	// The image view holds no drawable while the photo loads, and a BitmapDrawable
	            	// without a bitmap when the load failed; there is nothing to crop then.
	            	BitmapDrawable bmd = (BitmapDrawable)photoView.getDrawable();
	            	Bitmap bitmap = bmd != null ? bmd.getBitmap() : null;
	            	if (bitmap == null) {
	            		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	            		return true;
	            	}
            	
	            	File sharedDirectory = AlbumDirectory.getAlbumDirectory();
	            	// The crop app is told to write its output here through EXTRA_OUTPUT.
	            	wallpaperFile = FileUtils.getFile("Wallpaper", sharedDirectory);
	            	
	            	
	        		cropFile = FileUtils.getFile( "Anitta", sharedDirectory);
	        		
	        		FileOutputStream fos = new FileOutputStream(cropFile);
	        		
	        		// 92 is the JPEG quality on the 0 to 100 scale.
	        		bitmap.compress(CompressFormat.JPEG, 92, fos);
	        		
	        		// Closed before the crop app starts, so the file is fully written when it is
	        		// read.
	        		fos.close();
	        		
            		Intent i = new Intent("com.android.camera.action.CROP", Uri.fromFile(cropFile));
            		
            		// Sets the JPEG MIME type with the same URI, so intent resolution matches on
            		// both data and type.
            		i.setDataAndType(Uri.fromFile(cropFile), "image/jpeg");
            		
            		Display display = getWindowManager().getDefaultDisplay();
            		
            		int height = 0;
            		
            		// getSize exists from this API level on; older devices use the deprecated
            		// getHeight.
            		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            			Point size = new Point();
						display.getSize(size);
						height = size.y;
            		}else{
            			height = display.getHeight();
            		}
            		
            		// A 1:1 ratio with both outputs set to the height: a 1920-pixel-tall screen
            		// asks for 1920x1920.
            		i.putExtra("aspectX", 1);
            		i.putExtra("aspectY", 1);
            		i.putExtra("outputX", height);
            		i.putExtra("outputY", height);
            		i.putExtra("scale", true);
            		i.putExtra("scaleUpIfNeeded", true);
            		i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(wallpaperFile));
            		
            		
            		// The request code 11 must match the check in onActivityResult.
            		startActivityForResult(i, 11);
            		
            		return true;
	            		
            	} catch (IOException | ActivityNotFoundException e) {
            		// ActivityNotFoundException: the device has no crop app.
            		wallpaperFile = null;
            		// wallpaperFile was just cleared, so onActivityResult ignores any late result.
            		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            		Log.w(null, e);
				}
            	// Reached only after a caught failure; the item still counts as handled.
            	return true;
            default:
                return false;
        }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a finished crop sets the wallpaper; a cancelled one leaves it as it is.
		if(requestCode == 11 && resultCode == RESULT_OK && data != null) {
			
			if(wallpaperFile != null) {
				// decodeFile gives null when the file is missing or holds no image.
				Bitmap bitmap = BitmapFactory.decodeFile(wallpaperFile.getAbsolutePath());
				try {
					if (bitmap == null) {
						// The crop app wrote no image.
						throw new IOException("Empty crop result: " + wallpaperFile);
					}
					
					WallpaperManager wpm = WallpaperManager.getInstance(this);
					wpm.setBitmap(bitmap);
					
					// Only the working copy is deleted; the cropped file stays and is announced to
					// the media scanner.
					cropFile.delete();
					
					Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					Uri contentUri = Uri.fromFile(wallpaperFile);
					scanIntent.setData(contentUri);
					sendBroadcast(scanIntent);
						
				} catch (IOException e) {
					Toast.makeText(this, "Falha ao definir wallpaper", Toast.LENGTH_LONG).show();
					Log.w(null, e);
				}
				
				
			}
			
		}
		
	}
	
	private void loadPhoto() {
		FullPhotoLoader loader = new FullPhotoLoader(this);
		// The single URL goes in a String[], which FullPhotoLoader casts back.
		loader.execute(new String[]{photoUrl});
	}
	
	
	/**
	 * Public, with a single View parameter, the signature android:onClick handlers need.
	 */
	public void backClick(View v) {
		onBackPressed();
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.share:
				// Shares the URL as text, not the image bytes.
				Intent intent = new Intent(Intent.ACTION_SEND);
		        intent.setType("text/plain");
		        intent.putExtra(Intent.EXTRA_TEXT, photoUrl);
		        
		        startActivity(Intent.createChooser(intent, "Compartilhar usando"));
		        break;
		}
		
	}

}
