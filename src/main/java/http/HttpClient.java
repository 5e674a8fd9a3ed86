/*
 * Hands out a new HttpConnection as a Connection on each open; HttpMethod lists GET and POST.
 */
package http;

import java.net.MalformedURLException;
import java.net.URL;

public class HttpClient {
	public enum HttpMethod {
		GET, POST
	}

	/**
	 * Throws MalformedURLException for text that is not a valid URL.
	 */
	public static URL toUrl(String url) throws MalformedURLException {
		return new URL(url);
	}

	public static Connection open() {
		return new HttpConnection();
	}
}
