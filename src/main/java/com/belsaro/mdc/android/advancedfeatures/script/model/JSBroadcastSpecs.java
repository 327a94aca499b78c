/*
 * Filled from a script's JSON, with the extras going through the Extras adapter named on their
 * field. Gson runs the field initialisers through the implicit no-arg constructor, so the action,
 * extras and flags stay empty when the JSON leaves them out.
 */
package com.belsaro.mdc.android.advancedfeatures.script.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * A broadcast that a script sends, as JSON: the intent's action, its extras and its flags.
 */
public class JSBroadcastSpecs {

	private String intentName = "";
	@JsonAdapter(Extras.class)
	private Hashtable<String, Object> intentExtras = new Hashtable<String, Object>();
	private Vector<Integer> intentFlags = new Vector<Integer>();

	public String getIntentName() {
		return intentName;
	}

	public Hashtable<String, Object> getIntentExtras() {
		return intentExtras;
	}

	public Vector<Integer> getIntentFlags() {
		return intentFlags;
	}

	/** Reads the extras as Gson does, with whole numbers as Integer instead of Double. */
	static class Extras implements JsonDeserializer<Hashtable<String, Object>> {
		@Override
		public Hashtable<String, Object> deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
			Hashtable<String, Object> extras = new Hashtable<String, Object>();
			// The extras JSON must be an object, otherwise getAsJsonObject throws.
			for (Map.Entry<String, JsonElement> extra : json.getAsJsonObject().entrySet()) {
				Object val = context.deserialize(extra.getValue(), Object.class);
				// Gson reads every JSON number as Double. 3.0 becomes Integer 3 and 2.5 stays
				// Double. 3e10 also stays Double, because intValue saturates at 2147483647, which
				// no longer equals it.
				boolean whole = val instanceof Double && (Double) val == ((Double) val).intValue();
				extras.put(extra.getKey(), whole ? (Object) ((Double) val).intValue() : val);
			}
			return extras;
		}
	}
}
