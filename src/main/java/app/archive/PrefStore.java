package app.archive;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/* ----------------------------BOOLEAN PREFERENCES---------------------------- *
 * usePreviewWindows: boolean for use of custom preview windows
 * loadingCover: boolean for use of the loading cover
 * default value is false
 *
 * ----------------------------LIST PREFERENCES---------------------------- *
 * history: history list of the web app
 * */

public class PrefStore
{
	public final SharedPreferences prefs;
	public String emptyDefault = "";
	public final Context context;

	public PrefStore(Context ctx) {
		// All preferences, including cached CSS and JS, share this one private file.
		prefs = ctx.getSharedPreferences("com.dorbenix.pf2earchive", Context.MODE_PRIVATE);
		context = ctx;
	}
	public final void checkKey(String key) {
		// Fails fast on a null key before any edit is opened.
		key.getClass(); // throw NullPointerException if key is null
	}
	public final void checkValue(String value) {
		value.getClass(); // throw NullPointerException if value is null
	}
	public boolean contains(String key) {
		return prefs.contains(key);
	}
	public boolean getBoolean(String key) {
		return prefs.getBoolean(key, false);
	}
	public ArrayList getList(String key) {
		// The list is stored as one string joined on this separator. An absent key gives an empty
		// list, and an element that contains the separator splits into two on reading.
		String[] spl = TextUtils.split(prefs.getString(key, ""), "‚‗‚");
		return new ArrayList(Arrays.asList(spl));
	}
	public long getLong(String key) {
		return prefs.getLong(key, 0);
	}
	public String getString(String key) {
		return prefs.getString(key, "");
	}
	public void putBoolean(String key, boolean value) {
		checkKey(key);
		prefs.edit().putBoolean(key, value).apply();
	}
	public void putList(String key, ArrayList value) {
		checkKey(key);
		// Elements must be Strings, or the array cast throws.
		String[] arr = new String[value.size()];
		arr = (String[])value.toArray(arr);
		// apply() writes asynchronously, so a read straight after sees the in-memory value.
		prefs.edit().putString(key, TextUtils.join("‚‗‚", arr)).apply();
	}
	public void putLong(String key, long value) {
		checkKey(key);
		prefs.edit().putLong(key, value).apply();
	}
	public void putString(String key, String value) {
		checkKey(key);
		checkValue(value);
		prefs.edit().putString(key, value).apply();
	}

}
