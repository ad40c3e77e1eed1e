/*
 * Robolectric tests of RequestManager against a local backend, whose base URL is passed through
 * the bmob.backend system property. Before each test, setUp clears the singleton and its init
 * state by reflection, sets an app key and takes a fresh instance. tearDown then stops its
 * RequestQueue and the server. Requests go out either through enqueue or through setRequest
 * followed by query. Results arrive through listeners whose hooks run on the main looper, so
 * waitFor keeps draining that looper until a listener has recorded an answer.
 */
package cn.bmob.v3;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import cn.bmob.v3.datatype.BmobQueryResult;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.AbsBaseListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.SQLQueryListener;
import cn.bmob.v3.listener.XListener;
import cn.bmob.v3.requestmanager.RequestInfo;
import cn.bmob.v3.requestmanager.RequestManager;
import cn.bmob.v3.util.PreferenceUtil;
import cn.bmob.v3.util.SdkUtil;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.gson.JsonElement;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {
	/**
	 * Target type for parsed rows: objectId, title and amount are filled from each result object.
	 */
	public static class Item {
		String objectId, title;
		int amount;
	}

	/**
	 * Records either the success payload as JSON text or the failure code. onStart sets started,
	 * which job10 checks stays false.
	 */
	static class Rec extends XListener {
		volatile String data;
		volatile int code;
		boolean started;

		@Override public void onStart() { started = true; }
		@Override public void onSuccess(JsonElement d) { data = d.toString(); }
		@Override public void onFailure(int c, String msg) { code = c; }
		/**
		 * A code of 0 counts as no failure, so a failure reported with code 0 would never end
		 * waitFor.
		 */
		boolean done() { return data != null || code != 0; }
	}

	final Context app = RuntimeEnvironment.getApplication();
	BackendStandIn server;
	RequestManager rm;
	/**
	 * These are written by the listeners and read by the tests after waitFor; each test gets a new
	 * instance, so they start empty.
	 */
	List<Item> found;
	BmobQueryResult<Item> sql;
	Item got;
	int code;

	/**
	 * Shared by job12 and job13; onError stores the code that the cache tests assert.
	 */
	final FindListener<Item> find = new FindListener<Item>() {
		@Override public void onSuccess(List<Item> r) { found = r; }
		@Override public void onError(int c, String msg) { code = c; }
	};

	@Before
	public void setUp() throws Exception {
		startServer();
		// RequestManager is a process-wide singleton: a fresh one (and init state) per test
		field("instance").set(null, null);
		// Reset to 0 so each test starts before init; job10 checks that a rejected enqueue leaves
		// it at 0.
		field("initState").set(null, 0);
		SdkUtil.setAppKey("test-key");
		rm = RequestManager.getInstance(app);
	}

	@After
	public void tearDown() throws Exception {
		((RequestQueue) field("requestQueue").get(rm)).stop();
		// The server is stopped after the queue so no request is still in flight against it.
		server.stop();
	}

	void startServer() throws Exception {
		server = new BackendStandIn();
		server.start();
		// job11 expects init to record this URL under api, file, push and io.
		System.setProperty("bmob.backend", server.baseUrl());
	}

	/**
	 * Gives access to RequestManager's private fields, static or not; for static ones, set and get
	 * take null as the object.
	 */
	static Field field(String name) throws Exception {
		Field f = RequestManager.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/**
	 * Each request is a POST labelled "api", with its JSON params under "params". The last path
	 * segment names the server operation: find, create, get, or an unknown one for job14.
	 */
	RequestInfo req(String path, String params) throws Exception {
		return new RequestInfo(app, Request.Method.POST, "api", "https://open.backend.example/8/" + path,
				Map.of("params", new JSONObject(params)));
	}

	/**
	 * Polls for up to 10 seconds. Each pass runs the callbacks posted to the main looper, then
	 * sleeps 20 ms so network threads can move on.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10_000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/**
	 * Blocks until the listener records success or failure, so the returned Rec always holds an
	 * answer.
	 */
	Rec send(String path, String params) throws Exception {
		Rec r = new Rec();
		rm.enqueue(req(path, params), r);
		waitFor(r::done);
		return r;
	}

	/**
	 * Creates an Item row with amount 3 and returns the objectId from the response.
	 */
	String create(String title) throws Exception {
		return new JSONObject(send("create", "{table:'Item',data:{title:'" + title + "',amount:3}}").data).getString("objectId");
	}

	@Test
	public void job10_withoutAppKeyEnqueueFailsAtOnceWith9001() throws Exception {
		// Without an app key, enqueue fails at once, before onStart; no waitFor is needed because
		// the code is set synchronously.
		SdkUtil.setAppKey("");
		Rec r = new Rec();
		rm.enqueue(req("find", "{table:'Item'}"), r);
		assertEquals(9001, r.code);
		assertFalse(r.started);
		assertEquals(0, field("initState").get(null));
	}

	@Test
	public void job11_initFailsAllPendingThenRetriesAndFlushesPending() throws Exception {
		// Stopping the server first makes init fail, and every pending request then fails with
		// 9016.
		server.stop();
		Rec a = new Rec(), b = new Rec();
		rm.enqueue(req("find", "{table:'Item'}"), a);
		rm.enqueue(req("find", "{table:'Item'}"), b);
		waitFor(() -> a.done() && b.done());
		assertEquals(9016, a.code);
		assertEquals(9016, b.code);

		startServer();
		// A deliberately wrong offset; after a successful init it must be recomputed to within 1
		// and saved under "time3".
		SdkUtil.timeOffset = 12345;
		Rec c = new Rec(), d = new Rec();
		rm.enqueue(req("find", "{table:'Item'}"), c);
		rm.enqueue(req("find", "{table:'Item'}"), d);
		waitFor(() -> c.done() && d.done());
		// An empty table answers with no results and a count of 0, and both requests flushed after
		// init get the same body.
		assertEquals("{\"results\":[],\"count\":0}", c.data);
		assertEquals(c.data, d.data);
		SharedPreferences sp = app.getSharedPreferences(PreferenceUtil.NAME, Context.MODE_PRIVATE);
		for (String k : new String[] { "api", "file", "push", "io" }) {
			assertEquals(server.baseUrl(), sp.getString(k, null));
		}
		assertTrue(Math.abs(SdkUtil.timeOffset) <= 1);
		assertEquals(String.valueOf(SdkUtil.timeOffset), sp.getString("time3", null));
	}

	@Test
	public void job11_requestEnqueuedWhileFlushingIsSentOnce() throws Exception {
		// The late request is enqueued from another thread while the first request is being
		// flushed.
		Rec late = new Rec();
		Rec first = new Rec() {
			@Override public void onStart() {
				// runs inside the flush after init; another caller enqueues meanwhile
				Thread t = new Thread(() -> {
					try {
						rm.enqueue(req("find", "{table:'Item'}"), late);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				});
				t.start();
				try {
					// The join is capped at 300 ms so onStart returns even if enqueue blocks
					// during the flush.
					t.join(300);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
		};
		rm.enqueue(req("create", "{table:'Item',data:{title:'a',amount:3}}"), first);
		waitFor(() -> first.done() && late.done());
		// Waiting for both shows the late request was answered; a count of 1 shows the create was
		// sent only once.
		assertEquals(1, new JSONObject(send("find", "{table:'Item'}").data).getInt("count"));
	}

	@Test
	public void job12_queryParsesIntoTypeOrFailsWithServerCode() throws Exception {
		create("a");
		String idB = create("b");
		// query uses the request set last; the SQL listener call below reuses it. With false the
		// response is not stored for queryCache.
		rm.setRequest(req("find", "{table:'Item'}"));
		rm.query(Item.class, find, false);
		waitFor(() -> found != null);
		// Rows come back in creation order: a first, then b.
		assertEquals("a", found.get(0).title);
		assertEquals(idB, found.get(1).objectId);

		rm.query(Item.class, new SQLQueryListener<Item>() {
			@Override public void done(BmobQueryResult<Item> r, BmobException e) { sql = r; }
		}, false);
		waitFor(() -> sql != null);
		assertEquals(2, sql.getCount());
		assertEquals(3, sql.getResults().get(1).amount);

		GetListener<Item> get = new GetListener<Item>() {
			@Override public void onSuccess(Item r) { got = r; }
			@Override public void onFailure(int c, String msg) { code = c; }
		};
		rm.setRequest(req("get", "{table:'Item',objectId:'" + idB + "'}"));
		rm.query(Item.class, get, false);
		waitFor(() -> got != null);
		assertEquals("b", got.title);
		// An objectId that does not exist makes the server answer with its own code, 101, which
		// reaches onFailure.
		rm.setRequest(req("get", "{table:'Item',objectId:'none'}"));
		rm.query(Item.class, get, false);
		waitFor(() -> code != 0);
		assertEquals(101, code);
	}

	@Test
	public void job13_queryCacheAnswersOnlyAYoungEnoughEntry() throws Exception {
		create("a");
		create("b");
		rm.setRequest(req("find", "{table:'Item'}"));
		// Passing true stores the response so queryCache can answer later.
		rm.query(Item.class, find, true);
		waitFor(() -> found != null);
		found = null;
		// An entry a few milliseconds old is within 60 000 ms, so the cache answers synchronously
		// and found is set without waitFor.
		assertTrue(rm.queryCache(Item.class, find, 60_000));
		assertEquals("b", found.get(1).title);

		Thread.sleep(30);
		// After 30 ms the entry is older than the 10 ms limit, so it is rejected with 9009.
		assertFalse(rm.queryCache(Item.class, find, 10));
		assertEquals(9009, code);
		code = 0;
		rm.setRequest(req("find", "{table:'Other'}"));
		// The cache is keyed by request, so a query on another table finds nothing, even with a
		// generous age limit.
		assertFalse(rm.queryCache(Item.class, find, 60_000));
		assertEquals(9009, code);
	}

	@Test
	public void job14_unknownPathGivesHttpStatus() throws Exception {
		// An unknown path yields the HTTP status as the failure code.
		assertEquals(404, send("nothing", "{}").code);
	}

	@Test
	public void job15_hooksRunOnMainThread() throws Exception {
		List<Thread> seen = new ArrayList<>();
		// internalStart and internalFinish are called from a worker thread; the hooks must wait
		// for the main looper.
		AbsBaseListener l = new AbsBaseListener() {
			@Override public void onStart() { seen.add(Thread.currentThread()); }
			@Override public void onFinish() { seen.add(Thread.currentThread()); }
		};
		Thread t = new Thread(() -> {
			l.internalStart();
			l.internalFinish();
		});
		t.start();
		t.join();
		// Nothing runs until the main looper is drained.
		assertTrue(seen.isEmpty());
		shadowOf(getMainLooper()).idle();
		// After draining, both hooks have run in order on the main thread.
		assertEquals(List.of(getMainLooper().getThread(), getMainLooper().getThread()), seen);
	}
}
