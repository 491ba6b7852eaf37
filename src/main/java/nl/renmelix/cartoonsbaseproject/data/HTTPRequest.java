/*
 * Reads a URL's whole body into memory as a string in one blocking call; on Android this must run
 * off the main thread.
 */
package nl.renmelix.cartoonsbaseproject.data;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HTTPRequest {

    /**
     * Returns the body of a GET request to url as UTF-8 text.
     */
    public String sendGet(String url) throws IOException {
        try (InputStream inputStream = new URL(url).openStream()) {
            return new String(inputStream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
