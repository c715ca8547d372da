package br.com.wellafen.app.anitta;

import android.os.Environment;

import java.io.File;

public class AlbumDirectory {

	public static File getAlbumDirectory() {
		File path = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES);
		// cria um subdiretório para o álbum do app
		File albumDirectory = new File(path, "Artist");
		// The result of mkdir is ignored, so the returned directory may not exist.
		albumDirectory.mkdir();
		return albumDirectory;
	}
	
}
