/*
 * Mutable row of category, name and value. All three start as empty strings, so a row made with
 * the no-argument constructor reads "" rather than null until a setter runs. The subclasses fix
 * the category.
 */
package com.belsaro.mdc.android.model;

/**
 * A row of the parameters table: a value under a category and a name.
 */
public class ParamTable {

	private String paramcategory = "";
	private String paramname = "";
	private String paramvalue = "";

	public ParamTable() {
	}

	public String getParamcategory() {
		return paramcategory;
	}

	public void setParamcategory(String paramcategory) {
		this.paramcategory = paramcategory;
	}

	public String getParamname() {
		return paramname;
	}

	public void setParamname(String paramname) {
		this.paramname = paramname;
	}

	public String getParamvalue() {
		return paramvalue;
	}

	public void setParamvalue(String paramvalue) {
		this.paramvalue = paramvalue;
	}
}
