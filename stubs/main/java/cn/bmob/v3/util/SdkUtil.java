// Small stand-in for the cloud SDK's utilities (no registry serves the SDK); the app key is set with setAppKey, empty until then.
package cn.bmob.v3.util;

import android.content.Context;
import android.util.Log;

public class SdkUtil {
	public static String secretKey;
	public static int timeOffset;
	private static String appKey = "";
	private static Context context;

	public static void setAppKey(String key) { appKey = key; }

	// also keeps the context for saveTime
	public static String getAppKey(Context c) {
		context = c;
		return appKey;
	}

	public static void log(String msg) { Log.d("SdkUtil", msg); }

	public static void saveTime(int type, long value) { new PreferenceUtil(context).put("time" + type, String.valueOf(value)); }
}
