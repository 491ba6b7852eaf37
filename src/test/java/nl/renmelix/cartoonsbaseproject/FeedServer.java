package nl.renmelix.cartoonsbaseproject;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Serves the feed stand-in in stubs/feed at the cartoons_url address, counting the requests.
 */
class FeedServer {

	final AtomicInteger requests = new AtomicInteger();
	private final HttpServer server;

	FeedServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", 8642), 0);
		server.createContext("/", exchange -> {
			requests.incrementAndGet();
			File file = new File("stubs/feed", exchange.getRequestURI().getPath());
			byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
	}

	void stop() {
		server.stop(0);
	}

	/**
	 * Runs the main looper until condition holds, failing after five seconds.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}
}
