/*
 * Photo album in one of two forms: a placeholder that wraps a single Photo, or an album parsed
 * from JSON with a name, size, cover and a list of Photo objects built from "fotos".
 */
package br.com.wellafen.app.anitta.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoAlbum {
	public String name, size, cover;
	public List photos;
	public Photo photo;
	public boolean placeholder;

	/**
	 * Leaves name, size, cover and photos null.
	 */
	public PhotoAlbum(Photo photo) {
		this.photo = photo;
		this.placeholder = true;
	}

	public PhotoAlbum(JSONObject object) {
		if (object != null) {
			this.name = object.optString("nome");
			// null rather than "" when "capa" is absent.
			this.cover = object.optString("capa", null);
			this.size = object.optString("tamanho");
			this.photos = new ArrayList();
			JSONArray _photos = object.optJSONArray("fotos");
			if (_photos != null) {
				for (int j = 0; j < _photos.length(); j++) {
					photos.add(new Photo(_photos.optJSONObject(j)));
				}
			}
		}
	}
}
