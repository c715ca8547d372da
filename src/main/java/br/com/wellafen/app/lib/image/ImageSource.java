package br.com.wellafen.app.lib.image;

/**
 * Where an image is read from.
 */
public enum ImageSource {
    HTTP_IMAGE
}
