/*
 * Holds one image path, which starts as "" so a header without a path reads as empty rather than
 * null.
 */
package com.belsaro.mdc.android.model.specs;

/**
 * The image header of a question, carried as |QHI:{json}| in its condition: the image's path.
 */
public class QImageHeader {

	private String path = "";

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
