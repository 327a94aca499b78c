package com.belsaro.mdc.android.model.specs;

/**
 * The image header of a question, carried as |QHI:{json}| in its condition: the image's path
 * and how it is shown.
 */
public class QImageHeader {

	private String path = "";
	private int height = 0;
	private int align = 0;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
