/*
 * Robolectric tests that run the blocked-calls SDK against a local stub HTTP server and read the
 * stub's console output to see which reports arrived. Each test resets the SDK's static instance
 * and bound flag, starts the stub on a free port, points the API URL at it, captures System.out
 * and registers the monitor service for binding. start then initializes the SDK and drains the
 * main looper. call drives the shadow TelephonyManager through ringing and any later states, and
 * reports waits until the expected reports appear and the request cache is empty.
 */
package com.ixlevio.blockedcalls.sdk;

import static android.telephony.TelephonyManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.database.Cursor;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.ixlevio.stubs.StubServer;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BlockedCallsSDKTest {
	Application app = RuntimeEnvironment.getApplication();
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	PrintStream console = System.out;
	HttpServer server;

	@Before
	public void setUp() throws Exception {
		// The SDK keeps static state, so without this reset one test's instance and binding would
		// carry over into the next.
		BlockedCallsSDK._instance = null;
		BlockedCallsSDK.mBound = false;
		startStub();
		// The stub's accepted requests show up on standard output, which reports parses; autoflush
		// makes each line visible at once.
		System.setOut(new PrintStream(out, true));
		// Gives Robolectric a binder to return when the SDK binds to the monitor service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BCMonitorService.class),
				Robolectric.setupService(BCMonitorService.class).onBind(null));
	}

	@After
	public void tearDown() {
		System.setOut(console);
		server.stop(0);
	}

	void startStub() throws Exception {
		// Port 0 lets the system pick a free port.
		server = StubServer.start(0, "stubs/accounts.json");
		// Set only after the server starts, because the port is known only then; the last test
		// calls this again to bring a stopped stub back on a new port.
		BCConstants.API_URL = "127.0.0.1:" + server.getAddress().getPort() + "/blockedcalls";
	}

	void start() {
		BlockedCallsSDK.initialize(app, "bc-dev-7c41e9");
		shadowOf(Looper.getMainLooper()).idle();
	}

	void call(String number, int... states) {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE);
		// The ringing state carries the incoming number; later states pass null.
		shadowOf(tm).setCallState(CALL_STATE_RINGING, number);
		for(int state : states) shadowOf(tm).setCallState(state, null);
	}

	int cached() {
		// A new helper for each count is closed right after, so no handle stays open between
		// polls.
		BCDatabase db = new BCDatabase(app, BCConstants.DB_NAME, null, 1);
		Cursor c = db.getCachedAPIRequests();
		int n = c.getCount();
		c.close();
		db.close();
		return n;
	}

	// the stub's accepted reports of one method, waited for until there are `count` and the cache is empty
	List<JSONObject> reports(String method, int count) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		// Polls every 50 ms for up to 10 seconds and re-parses the whole captured output each
		// time, since reports may still be in flight.
		for(long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			found.clear();
			for(String line : out.toString().split("\n"))
				if(line.startsWith("blockedcalls " + method + " ")) found.add(new JSONObject(line.substring(line.indexOf('{'))));
			// Also waiting for an empty cache means the count is taken only after the SDK has
			// finished with its cached requests.
			if(found.size() >= count && cached() == 0) break;
		}
		// With count 0 the loop leaves on its first pass once the cache is empty, so this asserts
		// that no report had been sent by then.
		assertEquals(count, found.size());
		assertEquals(0, cached());
		return found;
	}

	@Test
	public void initializeChecksInAndTerminateUnbinds() throws Exception {
		start();
		// initialize must start the monitor service, bind to it, and send one checkin carrying the
		// app's package name.
		assertEquals(BCMonitorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(BlockedCallsSDK.mBound);
		assertEquals(app.getPackageName(), reports("checkin", 1).get(0).getString("app_identifier"));
		BlockedCallsSDK.terminate(app);
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}

	@Test
	public void withheldCallIsReportedAndLeavesTheCache() throws Exception {
		start();
		call("");
		// An empty incoming number is treated as withheld and is reported with an empty
		// phone_number.
		assertEquals("", reports("incoming_call", 1).get(0).getString("phone_number"));
	}

	@Test
	public void numberWithDigitsSendsNothing() throws Exception {
		start();
		// A number with digits must produce neither a cache entry nor a report.
		call("+1 555 0100", CALL_STATE_OFFHOOK, CALL_STATE_IDLE);
		assertEquals(0, cached());
		reports("incoming_call", 0);
	}

	@Test
	public void answeredAndUnansweredGiveCallResult() throws Exception {
		start();
		// Private goes offhook before idle, so it is answered; Unknown rings and goes idle
		// unanswered. Each yields an incoming_call and a call_result.
		call("Private", CALL_STATE_OFFHOOK, CALL_STATE_IDLE);
		call("Unknown", CALL_STATE_IDLE);
		Map<String, String> numbers = new HashMap<String, String>();
		// Maps call_identifier to the number, so each call_result can be matched to its
		// incoming_call.
		for(JSONObject report : reports("incoming_call", 2)) numbers.put(report.getString("call_identifier"), report.getString("phone_number"));
		assertEquals(2, numbers.size());
		for(JSONObject result : reports("call_result", 2)) {
			String number = numbers.remove(result.getString("call_identifier"));
			// answered must be true only for the call that went offhook.
			assertEquals(number.equals("Private"), result.getBoolean("answered"));
		}
	}

	@Test
	public void failedSendStaysCachedAndCheckerResendsIt() throws Exception {
		// With the server down the report cannot be sent and has to stay in the cache.
		server.stop(0);
		start();
		call("");
		assertEquals(1, cached());
		BCDatabase db = new BCDatabase(app, BCConstants.DB_NAME, null, 1);
		// A second cached entry with an unknown method name; since reports requires an empty
		// cache, it too must be gone by the end.
		db.cacheAPIRequest("unknown", new HashMap<String, String>());
		db.close();
		final List<Cursor> cursors = new ArrayList<Cursor>();
		// The SDK's private static database is swapped for a subclass that records every cursor it
		// hands out, so the test can check that the checker closes them.
		Field database = BlockedCallsSDK.class.getDeclaredField("_database");
		database.setAccessible(true);
		database.set(null, new BCDatabase(app, BCConstants.DB_NAME, null, BCConstants.DB_VERSION) {
			@Override
			public Cursor getCachedAPIRequests() {
				cursors.add(super.getCachedAPIRequests());
				return cursors.get(cursors.size() - 1);
			}
		});
		startStub();
		// Advances the main looper's clock by one cache interval, so the periodic checker runs and
		// resends the cached requests to the restarted stub.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(BCConstants.CACHE_INTERVAL_MINUTES));
		assertEquals("", reports("incoming_call", 1).get(0).getString("phone_number"));
		// The first cursor the checker took must have been closed by the SDK.
		assertTrue(cursors.get(0).isClosed());
	}
}
