/*
 * Singleton that sends the SDK's API requests through a Volley queue, which uses OkHttp when that
 * class is on the classpath, and holds requests until a two-step init has finished. enqueue adds
 * each request to pendingQueue; while initState is not 1, it starts init. init fetches a secret
 * key, then the app configuration, and ends in flushPending, which re-executes every queued
 * request, or in failPending, which reports the error to each queued listener. execute unwraps the
 * response envelope into XListener callbacks. query and queryCache turn the data into typed
 * results for GetListener, FindListener or SQLQueryListener, and both read the request field, so
 * setRequest must be called before either of them.
 */
package cn.bmob.v3.requestmanager;

import android.content.Context;
import android.text.TextUtils;

import cn.bmob.v3.datatype.BmobQueryResult;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.http.request.ApiRequest;
import cn.bmob.v3.listener.AbsBaseListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.InternalListener;
import cn.bmob.v3.listener.SQLQueryListener;
import cn.bmob.v3.listener.XListener;
import cn.bmob.v3.util.CacheUtil;
import cn.bmob.v3.util.JsonUtil;
import cn.bmob.v3.util.PreferenceUtil;
import cn.bmob.v3.util.SdkUtil;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.squareup.okhttp.OkHttpClient;

import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class RequestManager {

	/**
	 * volatile is needed for the double-checked locking in getInstance, so that another thread
	 * never sees a partly constructed instance.
	 */
	private static volatile RequestManager instance = null;
	private static Object lock = new Object();
	private final List<PendingRequest> pendingQueue = new ArrayList<PendingRequest>();
	Context mContext;
	private RequestQueue requestQueue;
	/**
	 * Static and shared by all callers: init sets it to 2, it becomes 1 only after the config
	 * response succeeds, and failPending puts it back to 0.
	 */
	static int initState = 0;// 0:not init or init failed;1:init complete;2:initing

	/**
	 * Taken from the optional "upyunVer" field of the config response, and stays 0 when the
	 * response lacks it.
	 */
	public static int upyunVersion = 0;
	
	private RequestManager(Context context) {
		// Keeping the application context means the singleton does not hold on to an Activity
		// passed in by the caller.
		mContext = context.getApplicationContext();
		if (requestQueue == null) {
			if (isOkHttpAvailable()) {
				OkHttpClient client = new OkHttpClient();
				requestQueue = Volley.newRequestQueue(mContext, new OkHttpStack(client));
			} else {
				requestQueue = Volley.newRequestQueue(mContext);
			}
		}
		pendingQueue.clear();
	}

	/**
	 * The context is used only by the call that creates the instance; later calls ignore their
	 * argument.
	 */
	public static RequestManager getInstance(Context context) {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new RequestManager(context);
				}
			}
		}
		return instance;
	}

	private static boolean isOkHttpAvailable() {
		try {
			// Probing by name lets OkHttp stay optional, since no OkHttp class is loaded before
			// this check succeeds.
			Class.forName("com.squareup.okhttp.OkHttpClient");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	/**
	 * Single shared slot read by query and queryCache, not a per-call value, so it holds whatever
	 * setRequest stored last.
	 */
	private RequestInfo request;

	public void setRequest(RequestInfo request) {
		this.request = request;
	}

	public void enqueue(final RequestInfo request, final XListener listener) {
		// Without an app key, the listener fails at once with 9001 and the request is never queued
		// or sent.
		if (TextUtils.isEmpty(SdkUtil.getAppKey(mContext))) {
			listener.postOnFailure(9001, "AppKey is Null, Please initialize ExampleSDK.");
			return;
		}
		PendingRequest pr = new PendingRequest(request, listener);
		// The request is queued before initState is checked, so whichever of flushPending or
		// failPending runs next also covers it.
		synchronized (pendingQueue) {
			pendingQueue.add(pr);
		}
		// Any state other than 1 or 2 starts init. State 1 sends the queue right away. State 2
		// only waits, because the running init will flush or fail the queue when it ends.
		switch (initState) {
		default:
			// 初始化
			init();
			break;
		case 1:
			flushPending();
			break;
		case 2:
			SdkUtil.log("正在初始化...");
			break;
		}
	}

	/**
	 * Two chained POSTs: the config request is sent only after the secret request succeeds, and a
	 * failure at either step goes to failPending.
	 */
	public void init() {
		// 1次请求，网络请求初始化状态
		initState = 2;
		final InternalListener secretListener = new InternalListener() {

			@Override
			public void done(Object object, BmobException e) {
				if (e == null) {
					String secretKey = (String) object;
					// Stored globally before the second request is built, so it is already set
					// when that request is sent.
					SdkUtil.secretKey = secretKey;
					// 2次请求，网络请求应用的相关配置
					final InternalListener initListener = new InternalListener() {

						@Override
						public void done(Object object, BmobException e) {
							if (e == null) {
								initState = 1;
								flushPending();
							} else {
								failPending(e);
							}
						}
					};
					// 2次请求，网络请求应用的相关配置
					JSONObject params = new JSONObject();
					Map<String, Object> body = new HashMap<String, Object>();
					body.put("params", params);
					XListener xListener = new XListener() {

						@Override
						public void onSuccess(JsonElement data) {
							try {
								String json = data.toString();
								JSONObject responseJson = new JSONObject(json);
								// getString, getLong and getBoolean throw when a key is missing,
								// which the catch below turns into a failed init.
								String api = responseJson.getString("api");
								String file = responseJson.getString("file");
								String push = responseJson.getString("push");
								String io = responseJson.getString("io");
								String other = responseJson.getString("other");
								long timestamp = responseJson.getLong("timestamp");
								int upyunVer = 0;
								if (responseJson.has("upyunVer")) {
									upyunVer = responseJson.getInt("upyunVer");
								}
								
								boolean isUp = responseJson.getBoolean("isUp");
								InitInfo info = new InitInfo(api, file, push, io, other, timestamp, isUp, upyunVer);
								// 保存服务器时间
								SdkUtil.saveTime(0, info.getTimestamp());
								PreferenceUtil pu = new PreferenceUtil(mContext);
								// "upyunVer" is cleared here but not written back; its value lives
								// only in the static upyunVersion.
								pu.remove("api", "file", "io", "push", "upyunVer");
								pu.put("api", info.getApi());
								pu.put("file", info.getFile());
								pu.put("push", info.getPush());
								pu.put("io", info.getIo());
								upyunVersion = info.getUpyunVersion();
								// Local time in seconds, to match the server timestamp.
								long millis = System.currentTimeMillis() / 1000;// 保存本地手机response时间
								SdkUtil.saveTime(1, millis);
								// Offset is local minus server time, in seconds; for example,
								// local 1700 and server 1690 give 10.
								SdkUtil.timeOffset = (int) (millis - info.getTimestamp());// 计算offset
																							// =
																							// LocalTime-ServerTime
								SdkUtil.saveTime(3, SdkUtil.timeOffset);

								// initListener checks only the exception, so the isUp value passed
								// here has no effect on the init state.
								initListener.internalDone(info.isUp(), null);
							} catch (Exception e) {
								initListener.internalDone(null, new BmobException(e));
							}
						}

						@Override
						public void onFailure(int code, String msg) {
							initListener.internalDone(new BmobException(code, msg));
						}
					};
					// Goes to execute rather than enqueue, because enqueue would put this request
					// in the queue that waits for init.
					execute(new RequestInfo(mContext, Request.Method.POST, "init",
							"https://open.backend.example/8/init", body), xListener);
				} else {
					failPending(e);
				}
			}
		};
		// 1次请求，网络请求服务器的配置
		JSONObject obj = new JSONObject();
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("params", obj);
		XListener xListener = new XListener() {

			@Override
			public void onSuccess(JsonElement data) {
				try {
					String secretKey = data.getAsJsonObject().get("secretKey").getAsString();
					secretListener.internalDone(secretKey, null);
				} catch (Exception e) {
					secretListener.internalDone(null, new BmobException(e));
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				secretListener.internalDone(null, new BmobException(code, msg));
			}
		};
		// The first init request, also sent through execute so that it is not held in the pending
		// queue.
		execute(new RequestInfo(mContext, Request.Method.POST, "init", "https://open.backend.example/8/secret", body),
				xListener);
	}

	/**
	 * 初始化完成，关联待发送请求
	 */
	void flushPending() {
		// Resends copies of each queued request, then empties the queue, under the lock that
		// enqueue takes.
		synchronized (pendingQueue) {
			if (pendingQueue.size() > 0) {
				int len = pendingQueue.size();
				for (int i = 0; i < len; i++) {
					PendingRequest pr = pendingQueue.get(i);
					int method = pr.getRequest().method;
					String prefix = pr.getRequest().prefix;
					String url = pr.getRequest().url;
					Map<String, Object> body = pr.getRequest().body;
					XListener xListener = pr.getListener();
					RequestInfo request = new RequestInfo(mContext, method, prefix, url, body);
					// Volley delivers responses later, so the lock is not held while listeners
					// run; the listener object is reused for the copy.
					execute(request, xListener);
				}
				pendingQueue.clear();
			}
		}
	}

	public void failPending(BmobException e) {
		// Resetting to 0 makes the next enqueue start init again instead of waiting forever.
		initState = 0;
		synchronized (pendingQueue) {
			if (pendingQueue.size() > 0) {
				int len = pendingQueue.size();
				for (int i = 0; i < len; i++) {
					PendingRequest pr = pendingQueue.get(i);
					// Every queued listener gets the same code and message, and the queue is then
					// emptied.
					pr.getListener().postOnFailure(e.getErrorCode(), e.getMessage());
				}
				pendingQueue.clear();
			}
		}
	}

	void execute(final RequestInfo request, final XListener listener) {
		// Start is routed through internalStart to reach the main thread, while the finish hooks
		// below call onFinish directly.
		listener.internalStart();
		ApiRequest jsonRequest = new ApiRequest(mContext, request,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						/** 特殊处理批量删除CDN文件的响应 */
						if (ApiRequest.getPath(request.url).equals("/8/delcdnbatch")) {
							JsonElement object = JsonParser.parseReader(new StringReader(response.toString()));
							listener.onSuccess(object);
						} else {

							// The envelope's result.code 200 delivers data. Any other code becomes
							// a failure with the server's message, and a response with no result
							// fails with 9002 and the raw body.
							ApiResult apiResult = JsonUtil.fromJson(response.toString(), ApiResult.class);
							Result result = apiResult.getResult();
							if (result != null) {
								if (200 != result.getCode()) {
									listener.onFailure(result.getCode(), result.getMessage());
								} else {
									listener.onSuccess(apiResult.getData());
								}
							} else {
								listener.onFailure(9002, response.toString());
							}

						}
						listener.onFinish();
					}
				}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// When the server did reply, its HTTP status code is used as the error code.
					if (error.networkResponse != null) {
						// 客户端或服务器端传递错误信息数据
						listener.onFailure(error.networkResponse.statusCode, error.getMessage());
					} else {
						// 无服务器响应
						error.printStackTrace();
						// isAssignableFrom also matches subclasses. Timeouts map to 9010, lost
						// connections to 9016 and all other errors to 9015.
						if (TimeoutError.class.isAssignableFrom(error.getClass()))
							listener.onFailure(9010, "The network is not normal.(Time out)");
						else if (NoConnectionError.class.isAssignableFrom(error.getClass()))
							listener.onFailure(9016, "The network is not available,please check your network!");
						else
							listener.onFailure(9015, error.toString());
					}
					listener.onFinish();
				}
			});
		// The shared tag lets every request sent from here be cancelled at once through the
		// queue's cancel-by-tag.
		jsonRequest.setTag("BmobVolley");
		requestQueue.add(jsonRequest);
	}

	/**
	 * Parses the response into type T. GetListener receives one object, while other listeners
	 * receive the elements of the "results" array, optionally caching the raw JSON under a key
	 * built from request.params.
	 */
	public <T> void query(final Type type, final AbsBaseListener callback, final boolean mCache) {
		enqueue(request, new XListener() {

			@Override
			public void onSuccess(JsonElement data) {
				if (callback instanceof GetListener) {
					Gson gson = new GsonBuilder().create();
					if (mCache) {
						// 正确读取结果后需要缓存
						CacheUtil.cache(mContext, CacheUtil.getKey(mContext, request.params),
								ApiRequest.parseExpiry(data.toString()));
					}
					T result = gson.fromJson(data.toString(), type);
					((GetListener<T>) callback).onSuccess(result);
				} else {
					// result集合
					Gson gson = new GsonBuilder().create();
					List<T> myResults = new ArrayList<T>();
					// json需要解析为List，再逐个转型
					String resultsJson = data.getAsJsonObject().getAsJsonArray("results").toString();
					// Parsing into a raw List yields generic JSON values, so each element is
					// written back to JSON and parsed again as type.
					List<String> results = gson.fromJson(resultsJson, List.class);
					// An empty result list is not cached.
					if (mCache && results.size() > 0) {
						// 正确读取结果后需要缓存
						CacheUtil.cache(mContext, CacheUtil.getKey(mContext, request.params),
								ApiRequest.parseExpiry(resultsJson));
					}
					for (int i = 0; i < results.size(); i++) {
						T result = gson.fromJson(gson.toJson(results.get(i)), type);
						myResults.add(result);
					}
					if (callback instanceof FindListener) {
						((FindListener<T>) callback).onSuccess(myResults);
					} else if (callback instanceof SQLQueryListener) {
						// count集合
						int count = 0;
						// The count defaults to 0 when the response has no "count" field.
						if (data.getAsJsonObject().has("count")) {
							count = data.getAsJsonObject().get("count").getAsInt();
						}
						((SQLQueryListener<T>) callback).done(new BmobQueryResult<T>(myResults, count), null);
					}
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				// Failures go to the callback type's own error method; any other listener type
				// gets no failure call.
				if (callback instanceof GetListener) {
					((GetListener<T>) callback).onFailure(code, msg);
				} else if (callback instanceof FindListener) {
					((FindListener<T>) callback).onError(code, msg);
				} else if (callback instanceof SQLQueryListener) {
					((SQLQueryListener<T>) callback).done(null, new BmobException(code, msg));
				}
			}

			@Override
			public void onStart() {
				callback.onStart();
			}

			@Override
			public void onFinish() {
				callback.onFinish();
			}
		});
	}

	/**
	 * Serves a query from the cache: with no entry it reports 9009 and returns false. Otherwise it
	 * returns true, even when listener is null.
	 */
	public <T> boolean queryCache(Type type, AbsBaseListener listener, long maxCacheAge) {
		String key = CacheUtil.getKey(mContext, request.params);
		Object object = CacheUtil.getCache(mContext, key, maxCacheAge);
		if (object == null) {
			if (listener != null) {
				if (listener instanceof GetListener) {
					((GetListener<T>) listener).onFailure(9009, "No cache data.");
				} else if (listener instanceof FindListener) {
					((FindListener<T>) listener).onError(9009, "No cache data.");
				} else if (listener instanceof SQLQueryListener) {
					((SQLQueryListener<T>) listener).done(null, new BmobException(9009, "No cache data."));
				}
			}
			return false;
		}
		if (listener != null) {
			if (!(listener instanceof GetListener)) {
				// object为一个集合，需要做个处理
				List<T> myResults = new ArrayList<T>();
				Gson gson = new GsonBuilder().create();
				// The cached text is read as a list here, matching what query stores for non-Get
				// listeners.
				List<String> results = gson.fromJson(object.toString(), List.class);
				for (int i = 0; i < results.size(); i++) {
					T result = gson.fromJson(gson.toJson(results.get(i)), type);
					myResults.add(result);
				}
				if (listener instanceof FindListener) {
					((FindListener<T>) listener).onSuccess(myResults);
				} else if (listener instanceof SQLQueryListener) {
					((SQLQueryListener<T>) listener).done(new BmobQueryResult<T>(myResults, 0), null);
				}
				return true;
			}
			Gson gson = new GsonBuilder().create();
			T result = gson.fromJson(object.toString(), type);
			((GetListener<T>) listener).onSuccess(result);
		}
		return true;
	}
}
