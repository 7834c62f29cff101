/*
 * Robolectric tests that point GoogleGeocoder at a local HTTP server and watch three channels: the
 * requests the server records in seen, the exceptions the handler collects in failures, and the
 * log lines under the tag geocoder. The server can hold its first request on the release latch,
 * which lets a test overlap a newer request with an older one still in flight. stop counts the
 * latch down before stopping the server, so no held handler thread waits out its ten seconds.
 */
package com.ixlevio.geocoders;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.ServerSocket;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GoogleGeocoderTest {
	private HttpServer server;
	private final BlockingQueue<String> seen = new LinkedBlockingQueue<String>();
	private final BlockingQueue<Exception> failures = new LinkedBlockingQueue<Exception>();
	/**
	 * Counted only when holdFirst is set, because of the short-circuit &&, so only the very first
	 * request is held.
	 */
	private final AtomicInteger count = new AtomicInteger();
	private final CountDownLatch release = new CountDownLatch(1);
	private final GeocoderResponseHandler handler = new GeocoderResponseHandler() {
		@Override
		public void onException(Exception e) {
			failures.add(e);
		}
	};

	// Serves /geocode on 127.0.0.1; with holdFirst the first request waits for release.
	private String serve(final boolean holdFirst) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A cached pool, so a held request does not keep the next one from being served.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/geocode", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
				if (holdFirst && count.incrementAndGet() == 1) {
					try {
						release.await(10, TimeUnit.SECONDS);
					} catch (InterruptedException e) {}
				}
				// The length 2 matches the body {} written next.
				exchange.sendResponseHeaders(200, 2);
				exchange.getResponseBody().write("{}".getBytes());
				exchange.close();
			}
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/geocode";
	}

	private int logged(String text) {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("geocoder")) {
			if (item.msg.contains(text)) n++;
		}
		return n;
	}

	private void waitFor(String text, int times) throws InterruptedException {
		// Polls every 50 ms for up to 10 seconds, then asserts the exact number, so extra log
		// lines also fail the test.
		for (int i = 0; i < 200 && logged(text) < times; i++) Thread.sleep(50);
		assertEquals(times, logged(text));
	}

	@After
	public void stop() {
		// Releases any handler still held, in tests that never released it, before the server
		// stops.
		release.countDown();
		if (server != null) server.stop(0);
	}

	@Test
	public void firstCallStartsDispatcherWhichSendsRequest() throws Exception {
		GoogleGeocoder geocoder = new GoogleGeocoder(serve(false));
		// The dispatcher thread exists before the first geocodeAddress call but only starts with
		// it.
		assertFalse(geocoder.network_thread_queue_thread.isAlive());
		geocoder.geocodeAddress("1 Main St & Co", handler);
		assertTrue(geocoder.network_thread_queue_thread.isAlive());
		// Splitting on ? and & gives the path, address and sensor; the & inside the address was
		// encoded, so it stays in one part and decodes back.
		String[] request = seen.poll(10, TimeUnit.SECONDS).split("[?&]");
		assertEquals("GET /geocode", request[0]);
		assertEquals("address=1 Main St & Co", URLDecoder.decode(request[1], "UTF-8"));
		assertEquals("sensor=true", request[2]);
		waitFor("responded!", 1);
		assertTrue(failures.isEmpty());
	}

	@Test
	public void newerCallInterruptsRunningOneAndItsResponseIsIgnored() throws Exception {
		GoogleGeocoder geocoder = new GoogleGeocoder(serve(true));
		geocoder.geocodeAddress("first", handler);
		assertNotNull(seen.poll(10, TimeUnit.SECONDS));
		geocoder.geocodeAddress("second", handler);
		// Both requests have reached the server while the first is still held by the latch.
		assertNotNull(seen.poll(10, TimeUnit.SECONDS));
		// Only the second request has been answered so far.
		waitFor("responded!", 1);
		release.countDown();
		// Once released, the first request's reply arrives but is logged as interrupted instead of
		// responded, so the responded count stays at 1.
		waitFor("was interrupted!", 1);
		assertEquals(1, logged("responded!"));
	}

	@Test
	public void dispatcherKeepsServingOnceChunksAddUpToFourMinutes() throws Exception {
		GoogleGeocoder geocoder = new GoogleGeocoder(serve(false));
		// Set directly so the dispatcher's idle wait is long enough that only the interrupt below
		// can wake it.
		geocoder.thread_chunk_time = 1000*60*4; // one request, then the dispatcher idles in 4-minute chunks
		geocoder.geocodeAddress("first", handler);
		waitFor("responded!", 1);
		Thread.sleep(200);
		geocoder.geocodeAddress("second", handler);
		geocoder.network_thread_queue_thread.interrupt(); // wakes it from its chunk
		assertNotNull(seen.poll(10, TimeUnit.SECONDS));
		assertNotNull(seen.poll(10, TimeUnit.SECONDS));
		waitFor("responded!", 2); // so that no log of this test reaches the next one
	}

	@Test
	public void requestNobodyAnswersReachesOnException() throws Exception {
		// Takes a free port and closes it, so nothing listens there and the connection is refused.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		new GoogleGeocoder("http://127.0.0.1:" + port + "/geocode").geocodeAddress("x", handler);
		// The refused connection must come back as an IOException through onException within 10
		// seconds.
		assertTrue(failures.poll(10, TimeUnit.SECONDS) instanceof IOException);
	}
}
