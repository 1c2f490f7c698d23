/*
 * Stand-in for the net.endlessstudio.util library's JSONObjectHelper (a utility library no
 * registry serves), written for real with the members the app calls: JSONObject getters that
 * never throw and give the default when the key is missing, null or of an unfitting type.
 */
package net.endlessstudio.util.json;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectHelper {
	private final JSONObject mObject;

	public JSONObjectHelper(JSONObject object) {
		mObject = object;
	}

	public JSONObjectHelper(String json) throws JSONException {
		this(new JSONObject(json));
	}

	private Object get(String key) {
		Object value = mObject == null ? null : mObject.opt(key);
		return value == JSONObject.NULL ? null : value;
	}

	/** A string, or a number or boolean as text; def otherwise. */
	public String getString(String key, String def) {
		Object value = get(key);
		if (value instanceof String || value instanceof Number || value instanceof Boolean) {
			return value.toString();
		}
		return def;
	}

	/** getString for the first of keys that is present and not null. */
	public String getString(String[] keys, String def) {
		for (String key : keys) {
			if (get(key) != null) {
				return getString(key, def);
			}
		}
		return def;
	}

	/** A number, or a string holding a whole number; def otherwise. */
	public int getInt(String key, int def) {
		Object value = get(key);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (value instanceof String) {
			try {
				return Integer.parseInt(((String) value).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
		return def;
	}

	/** A number, or a string holding a whole number; def otherwise. */
	public long getLong(String key, long def) {
		Object value = get(key);
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		if (value instanceof String) {
			try {
				return Long.parseLong(((String) value).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
		return def;
	}
}
