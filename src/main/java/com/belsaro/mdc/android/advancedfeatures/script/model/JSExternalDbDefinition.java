/*
 * Keeps the outcome of opening a database file along with the path and options used, so the same
 * settings can be reused for each query. The values are fixed at construction, and all but ok have
 * getters.
 */
package com.belsaro.mdc.android.advancedfeatures.script.model;

/**
 * A database file that a script opened (ok) and how: the script hands it back to each query.
 */
public class JSExternalDbDefinition {

	private boolean ok;
	private String path;
	private boolean readOnly;
	private boolean createIfNecessary;

	public JSExternalDbDefinition(boolean ok, String path, boolean readOnly, boolean createIfNecessary) {
		this.ok = ok;
		this.path = path;
		this.readOnly = readOnly;
		this.createIfNecessary = createIfNecessary;
	}

	public String getPath() {
		return path;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public boolean isCreateIfNecessary() {
		return createIfNecessary;
	}
}
