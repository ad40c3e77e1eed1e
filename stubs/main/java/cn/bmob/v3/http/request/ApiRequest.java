// Small stand-in for the cloud SDK's Volley request (no registry serves the SDK): POSTs the body as JSON, parses the JSON answer; System property bmob.backend replaces the URL's scheme, host and port.
package cn.bmob.v3.http.request;

import android.content.Context;
import android.os.Looper;
import cn.bmob.v3.requestmanager.RequestInfo;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import org.json.JSONObject;

public class ApiRequest extends Request<JSONObject> {
	private final Response.Listener<JSONObject> listener;
	private final String body;

	public ApiRequest(Context context, RequestInfo info, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(info.method, target(info.url), errorListener);
		this.listener = listener;
		this.body = new JSONObject(info.body).toString();
		setShouldCache(false);
	}

	private static String target(String url) {
		String backend = System.getProperty("bmob.backend");
		URI u = URI.create(url);
		return backend == null ? url : backend + u.getRawPath() + (u.getRawQuery() == null ? "" : "?" + u.getRawQuery());
	}

	public static boolean isMainThread() { return Looper.myLooper() == Looper.getMainLooper(); }

	public static String getPath(String url) { return URI.create(url).getPath(); }

	public static String parseExpiry(String json) { return json; }

	@Override
	public String getBodyContentType() { return "application/json; charset=utf-8"; }

	@Override
	public byte[] getBody() { return body.getBytes(StandardCharsets.UTF_8); }

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			return Response.success(new JSONObject(new String(response.data, StandardCharsets.UTF_8)), null);
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) { listener.onResponse(response); }
}
