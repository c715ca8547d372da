package br.com.wellafen.app.lib.image;

/**
 * An image to show: its address and where it is read from.
 */
public class Media {

    private String url;

    private ImageSource source;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ImageSource getSource() {
        return source;
    }

    public void setSource(ImageSource source) {
        this.source = source;
    }
}
