// Small stand-in for the cloud SDK's preference helper (no registry serves the SDK): SharedPreferences file NAME.
package cn.bmob.v3.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
	public static final String NAME = "bmob_sp";
	private final SharedPreferences sp;

	public PreferenceUtil(Context context) { sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE); }

	public void put(String key, String value) { sp.edit().putString(key, value).apply(); }

	public void remove(String... keys) {
		SharedPreferences.Editor e = sp.edit();
		for (String k : keys) {
			e.remove(k);
		}
		e.apply();
	}
}
