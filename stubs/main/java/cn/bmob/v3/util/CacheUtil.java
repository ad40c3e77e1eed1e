// Small stand-in for the cloud SDK's answer cache (no registry serves the SDK): values with their write time in SharedPreferences.
package cn.bmob.v3.util;

import android.content.Context;
import android.content.SharedPreferences;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class CacheUtil {
	private static SharedPreferences sp(Context c) { return c.getSharedPreferences("bmob_cache", Context.MODE_PRIVATE); }

	public static String getKey(Context context, String params) {
		return UUID.nameUUIDFromBytes(params.getBytes(StandardCharsets.UTF_8)).toString();
	}

	public static void cache(Context context, String key, String value) {
		sp(context).edit().putString(key, value).putLong(key + "@t", System.currentTimeMillis()).apply();
	}

	public static String getCache(Context context, String key, long maxAge) {
		SharedPreferences p = sp(context);
		return System.currentTimeMillis() - p.getLong(key + "@t", 0) < maxAge ? p.getString(key, null) : null;
	}
}
