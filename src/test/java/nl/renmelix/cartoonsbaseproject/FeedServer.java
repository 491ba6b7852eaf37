/*
 * A JUnit rule that starts an HTTP server on localhost port 8642 before each test and stops it
 * after, mapping each request path to a file under stubs/feed. Its helpers start the list screen,
 * wait for background results and tap rows. Tests call after themselves to take the feed down
 * mid-test.
 */
package nl.renmelix.cartoonsbaseproject;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Serves the feed stand-in in stubs/feed at the cartoons_url address, counting the requests, and
 * runs AsyncTasks in the thread that starts them.
 */
class FeedServer extends ExternalResource {

	final AtomicInteger requests = new AtomicInteger();
	private HttpServer server;

	@Override
	protected void before() throws IOException {
		// Background work now runs at once on the calling thread, while results are still posted
		// to the main looper for waitFor and the tests to idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// A backlog of 0 leaves the queue length to the system default.
		server = HttpServer.create(new InetSocketAddress("localhost", 8642), 0);
		server.createContext("/", exchange -> {
			requests.incrementAndGet();
			File file = new File("stubs/feed", exchange.getRequestURI().getPath());
			byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
			// Missing files get a 404 with no body; -1 tells HttpServer that no body follows.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
	}

	@Override
	protected void after() {
		server.stop(0);
	}

	/**
	 * Runs the main looper until condition holds, failing after five seconds.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Runs at most 500 rounds of 10 ms, idling the looper between checks so posted results
		// run.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	static CartoonsListActivity startList() {
		return Robolectric.buildActivity(CartoonsListActivity.class).setup().get();
	}

	static ListView listView(CartoonsListActivity activity) {
		return (ListView) activity.findViewById(android.R.id.list);
	}

	/**
	 * Starts the list, waits for its rows and taps the one at position; returns what it started.
	 */
	static Intent tap(int position) throws InterruptedException {
		CartoonsListActivity activity = startList();
		waitFor(() -> listView(activity).getChildCount() > 0);
		shadowOf(listView(activity)).performItemClick(position);
		return shadowOf(activity).getNextStartedActivity();
	}
}
