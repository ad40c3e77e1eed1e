// Small stand-in for the cloud SDK's JSON helper (no registry serves the SDK): Gson.
package cn.bmob.v3.util;

import com.google.gson.Gson;

public class JsonUtil {
	public static <T> T fromJson(String json, Class<T> type) { return new Gson().fromJson(json, type); }
}
