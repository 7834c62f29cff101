package com.ixlevio.spoofingapi;

import static org.junit.Assert.*;

import com.calleridpro.callfromwork.R;
import com.ixlevio.spoofcard.AppController;
import com.ixlevio.spoofcard.Constants;
import com.ixlevio.spoofcard.datatypes.Call;
import com.ixlevio.stubs.StubServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpoofingAPIRequestTest {
	private HttpServer server;
	private final CountDownLatch release = new CountDownLatch(1);
	
	static class Result extends SpoofingAPIRequestHandler {
		final CountDownLatch done = new CountDownLatch(1);
		JSONObject json;
		SpoofingAPIError error;
		int httpCode;
		
		public void onLoaded(JSONObject jsonOBJ, int response_code) {
			json = jsonOBJ;
			httpCode = response_code;
			done.countDown();
		}
		
		public void onError(SpoofingAPIError e, int response_code) {
			error = e;
			httpCode = response_code;
			done.countDown();
		}
		
		Result await() throws InterruptedException {
			assertTrue("no callback", done.await(10, TimeUnit.SECONDS));
			return this;
		}
		
		boolean silent() throws InterruptedException {
			return !done.await(1, TimeUnit.SECONDS);
		}
	}
	
	/** Answers with the given status and body once the test releases it. */
	private void serve(String path, final int status, final String body) {
		server.createContext(path, new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					release.await(10, TimeUnit.SECONDS);
				}
				catch(InterruptedException e) {
				}
				byte[] bytes = body.getBytes("UTF-8");
				exchange.sendResponseHeaders(status, bytes.length);
				exchange.getResponseBody().write(bytes);
				exchange.close();
			}
		});
	}
	
	@Before
	public void setUp() throws Exception {
		server = StubServer.start(0, "stubs/accounts.json");
		Constants.API_URL = "127.0.0.1:" + server.getAddress().getPort() + "/spoofingapi";
	}
	
	@After
	public void tearDown() {
		server.stop(0);
	}
	
	private SpoofingAPIRequest post(String path, HashMap<String, Object> params) {
		SpoofingAPIRequest request = new SpoofingAPIRequest(Constants.API_SERVICE_SID, Constants.API_APPLICATION_SID);
		request.POSTRequest(params, Constants.API_PROTOCOL, Constants.API_URL + "/" + path);
		return request;
	}
	
	private Result login(String password) throws Exception {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("username", "paid@example.com");
		params.put("password", password);
		return send(post("sessions", params)).await();
	}
	
	private SpoofingAPIRequest get(String path) {
		SpoofingAPIRequest request = new SpoofingAPIRequest(Constants.API_SERVICE_SID, Constants.API_APPLICATION_SID);
		request.GETRequest(new HashMap<String, String>(), Constants.API_PROTOCOL, "127.0.0.1:" + server.getAddress().getPort() + path);
		return request;
	}
	
	private Result send(SpoofingAPIRequest request) {
		Result result = new Result();
		request.connect(result);
		return result;
	}
	
	@Test
	public void postDeliversTheAnswer() throws Exception {
		Call call = new Call();
		call.setDesinationAddress("+442071838750");
		ArrayList<Call> calls = new ArrayList<Call>();
		calls.add(call);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("access_number", "+13125550178");
		params.put("calls", calls);
		SpoofingAPIRequest request = post("calls", params);
		request.setAccessToken(login("paid-pass").json.getString("access_token"));
		Result result = send(request).await();
		JSONObject answer = result.json;
		assertEquals(200, result.httpCode);
		assertEquals("+13125550178", answer.getString("access_number"));
		assertEquals(answer.getString("access_code") + "#", answer.getString("dtmf_access_code"));
		assertEquals("+442071838750", answer.getString("display_name"));
	}
	
	@Test
	public void apiErrorGivesItsTranslatedMessage() throws Exception {
		Result result = login("wrong");
		assertEquals(AppController.singleton.getString(R.string.api_error_1001), result.error.getMessage());
		assertEquals(Constants.API_ERROR_INVALID_LOGIN, result.error.getCode());
		assertEquals(400, result.httpCode);
	}
	
	@Test
	public void unauthorizedIsDroppedUnlessIgnored() throws Exception {
		assertTrue(send(post("calls", new HashMap<String, Object>())).silent());
		
		SpoofingAPIRequest request = post("calls", new HashMap<String, Object>());
		request.ignoreUnauthorizedErrors = true;
		Result delivered = send(request).await();
		assertEquals(Constants.API_ERROR_INVALID_ACCESS_TOKEN, delivered.error.getCode());
		assertEquals(401, delivered.httpCode);
	}
	
	@Test
	public void unavailableAndUnreadableAnswersGiveTranslatedMessages() throws Exception {
		serve("/down", 503, "<html>maintenance</html>");
		serve("/page", 200, "<html>not json</html>");
		release.countDown();
		
		Result down = send(get("/down")).await();
		assertEquals(AppController.singleton.getString(R.string.error_message_http_503, Constants.APP_NAME), down.error.getMessage());
		assertEquals(503, down.error.getCode());
		Result page = send(get("/page")).await();
		assertEquals(AppController.singleton.getString(R.string.error_message_json_corrupt, Constants.APP_NAME), page.error.getMessage());
		assertEquals(200, page.error.getCode());
	}
	
	@Test
	public void cancelDeliversNoCallback() throws Exception {
		serve("/slow", 200, "{}");
		SpoofingAPIRequest request = get("/slow");
		Result result = send(request);
		request.cancel();
		release.countDown();
		assertTrue(result.silent());
	}
}
