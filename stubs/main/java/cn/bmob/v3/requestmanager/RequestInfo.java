// Small stand-in for the cloud SDK's request description (no registry serves the SDK); params is the body's JSON text (the cache key's source).
package cn.bmob.v3.requestmanager;

import android.content.Context;
import java.util.Map;
import org.json.JSONObject;

public class RequestInfo {
	public final int method;
	public final String prefix;
	public final String url;
	public final Map<String, Object> body;
	public final String params;

	public RequestInfo(Context context, int method, String prefix, String url, Map<String, Object> body) {
		this.method = method;
		this.prefix = prefix;
		this.url = url;
		this.body = body;
		this.params = new JSONObject(body).toString();
	}
}
