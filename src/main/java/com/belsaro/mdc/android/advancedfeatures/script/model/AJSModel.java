/*
 * Subclasses supply the fields that become JSON and, through getScript, the JavaScript text that
 * rebuilds the same object on the script side.
 */
package com.belsaro.mdc.android.advancedfeatures.script.model;

/**
 * Base of the models that a script builds and hands to the modules as JSON: getScript gives the
 * script's constructor of the same fields. No instance fields here, as Gson serialises the
 * inherited ones too.
 */
public abstract class AJSModel {

	public abstract String getScript();
}
