package net.renraren.wagnetmobile.utilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tool to help with common parsing tasks
 * 
 */
public class ParseTool {

	/**
	 * Parse a JSON Object with a key from a JSON Object
	 * 
	 * @param thisobject
	 *            JSON Object to parse
	 * @param key
	 *            to obtain object from
	 * @return Object parsed or null
	 */
	public static JSONObject parseJSONObject(JSONObject thisobject, String key) {
		// Returns null for a null object or key, a missing or JSON-null key, or a value that is
		// not an object.
		JSONObject object = null;
		if ((thisobject != null) && (key != null)) {
			if (!thisobject.isNull(key)) {
				try {
					object = thisobject.getJSONObject(key);
				} catch (JSONException e) {

				}
			}
		}
		return object;
	}

	/**
	 * Same rules as parseJSONObject: null for null input, a missing or JSON-null key, or a value
	 * that is not an array.
	 */
	public static JSONArray parseJSONArray(JSONObject thisObject, String key) {
		JSONArray array = null;
		if ((thisObject != null) && (key != null)) {
			if (!thisObject.isNull(key)) {
				try {
					array = thisObject.getJSONArray(key);
				} catch (JSONException e) {

				}
			}
		}
		return array;
	}

	/**
	 * Parse a string with a key from a JSON Object
	 * 
	 * @param thisobject
	 *            JSON Object to parse
	 * @param key
	 *            to obtain string from
	 * @return string parsed, empty string if failed, or null if object or key is null
	 */
	public static String parseString(JSONObject thisobject, String key) {
		return parseString(thisobject, key, "");
	}

	/**
	 * Parse a string with a key from a JSON Object and a default, Can be null
	 * if default is null
	 * 
	 * @param thisobject
	 *            JSON Object to parse
	 * @param key
	 *            to obtain string from
	 * @param defaultValue
	 *            to return if failed
	 * @return string parsed or default value
	 */
	public static String parseString(JSONObject thisobject, String key, String defaultValue) {
		// A null object or key returns null even when a default is given. A missing, JSON-null or
		// unreadable value returns the default.
		if ((thisobject != null) && (key != null)) {
			String string = defaultValue;
			if (!thisobject.isNull(key)) {
				try {
					// getString turns numbers and booleans into text, so 5 becomes "5".
					string = thisobject.getString(key);
				} catch (JSONException e) {

				}
			}
			return string;
		} else {
			return null;
		}
	}

	/**
	 * Parse an int with a key from a JSON Object
	 * 
	 * @param thisobject
	 *            JSON Object to parse
	 * @param key
	 *            to obtain int from
	 * @return int parsed or 0
	 */
	public static int parseInt(JSONObject thisobject, String key) {
		return parseInt(thisobject, key, 0);
	}

	/**
	 * Parse an int with a key from a JSON Object and a default.
	 * 
	 * @param thisobject
	 *            JSON Object to parse
	 * @param key
	 *            to obtain int from
	 * @param defaultValue
	 *            to return if failed
	 * @return int parsed or default value
	 */
	public static int parseInt(JSONObject thisobject, String key, int defaultValue) {
		if ((thisobject != null) && (key != null)) {
			int value = defaultValue;
			if (!thisobject.isNull(key)) {
				try {
					// getInt accepts numeric strings and truncates fractions, so "7" gives 7 and
					// 7.9 gives 7. Unreadable values leave the default.
					value = thisobject.getInt(key);
				} catch (JSONException e) {

				}
			}
			return value;
		} else {
			return defaultValue;
		}
	}

	/**
	 * Parse an double with a key from a JSON Object
	 * 
	 * @param thisobject
	 *            JSON Object to parse
	 * @param key
	 *            to obtain double from
	 * @return double parsed or 0
	 */
	public static double parseDouble(JSONObject thisobject, String key) {
		return parseDouble(thisobject, key, 0);
	}

	/**
	 * A default of -1 lets callers tell a missing value from a real 0.
	 */
	public static double parseDoubleWithDefaultNegative(JSONObject thisobject, String key) {
		return parseDouble(thisobject, key, -1);
	}

	/**
	 * Parse an double with a key from a JSON Object and a default.
	 * 
	 * @param thisobject
	 *            JSON Object to parse
	 * @param key
	 *            to obtain double from
	 * @param defaultValue
	 *            to return if failed
	 * @return double parsed or default value
	 */
	public static double parseDouble(JSONObject thisobject, String key, double defaultValue) {
		if ((thisobject != null) && (key != null)) {
			double value = defaultValue;
			if (!thisobject.isNull(key)) {
				try {
					value = thisobject.getDouble(key);
				} catch (JSONException e) {

				}
			}
			return value;
		} else {
			return defaultValue;
		}
	}

	/**
	 * Parse an boolean with a key from a JSON Object & default value false
	 * 
	 * @param thisobject
	 *            JSON Object to parse
	 * @param key
	 *            to obtain boolean from
	 * @return boolean parsed or default to false.
	 */
	public static boolean parseBoolean(JSONObject thisobject, String key) {
		return parseBoolean(thisobject, key, false);
	}

	/**
	 * Parse an boolean with a key from a JSON Object with default value.
	 * 
	 * @param thisobject
	 *            JSON Object to parse
	 * @param key
	 *            to obtain boolean from
	 * @param defaultValue
	 *            value to be returned if parsing fails
	 * @return boolean parsed or default value
	 */
	public static boolean parseBoolean(JSONObject thisobject, String key, boolean defaultValue) {
		if ((thisobject != null) && (key != null)) {
			boolean value = defaultValue;
			if (!thisobject.isNull(key)) {
				try {
					// The comparison ignores case, so "TRUE" matches. Anything else is read as an
					// int and only 1 means true, so 2 gives false. A non-numeric string such as
					// "yes" throws and keeps the default.
					String valueString = thisobject.getString(key).toLowerCase();
					if (valueString.equals("true")) {
						value = true;
					} else if (thisobject.getString(key).toLowerCase().equals("false")) {
						value = false;
					} else {
						int thisInt = thisobject.getInt(key);
						value = (thisInt == 1);
					}
				} catch (JSONException e) {

				}
			}
			return value;
		} else {
			return defaultValue;
		}
	}

}
