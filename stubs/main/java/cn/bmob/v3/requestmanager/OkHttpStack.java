// Small stand-in for the cloud SDK's Volley stack (no registry serves the SDK): performs each request with the given OkHttp 2 client.
package cn.bmob.v3.requestmanager;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class OkHttpStack extends BaseHttpStack {
	private static final String[] METHODS = { "GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "TRACE", "PATCH" };
	private final OkHttpClient client;

	public OkHttpStack(OkHttpClient client) { this.client = client; }

	@Override
	public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
			throws IOException, AuthFailureError {
		OkHttpClient c = client.clone();
		c.setConnectTimeout(request.getTimeoutMs(), TimeUnit.MILLISECONDS);
		c.setReadTimeout(request.getTimeoutMs(), TimeUnit.MILLISECONDS);
		Map<String, String> headers = new HashMap<>(request.getHeaders());
		headers.putAll(additionalHeaders);
		com.squareup.okhttp.Request.Builder b = new com.squareup.okhttp.Request.Builder().url(request.getUrl());
		headers.forEach(b::addHeader);
		byte[] body = request.getBody();
		b.method(METHODS[request.getMethod()],
				body == null ? null : RequestBody.create(MediaType.parse(request.getBodyContentType()), body));
		Response r = c.newCall(b.build()).execute();
		List<Header> list = new ArrayList<>();
		Headers h = r.headers();
		for (int n = 0; n < h.size(); n++) {
			list.add(new Header(h.name(n), h.value(n)));
		}
		return new HttpResponse(r.code(), list, (int) r.body().contentLength(), r.body().byteStream());
	}
}
