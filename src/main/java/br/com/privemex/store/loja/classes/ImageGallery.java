package br.com.privemex.store.loja.classes;

import android.graphics.Bitmap;

/**
 * An image of a store's gallery (StoreMobile.imagegallerylist): the file name on the server and,
 * once downloaded, its bitmap.
 */
public class ImageGallery {

	private String name = "";

	private transient Bitmap file;

	public String getName() {
		return name;
	}

	public Bitmap getFile() {
		return file;
	}

	public void setFile(Bitmap file) {
		this.file = file;
	}

}
