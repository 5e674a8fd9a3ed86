/*
 * An HTTP connection interface with setters, streams and header getters named as in
 * HttpURLConnection, plus connect methods that take the URL and HTTP method.
 */
package http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

public interface Connection {
	void setHeader(String field, String value);

	void connect(String url, HttpClient.HttpMethod method);

	/**
	 * Like connect, with the proxy host and port given as well.
	 */
	void connectWithProxy(String url, HttpClient.HttpMethod method,
			String proxy, int port);

	InputStream getErrorStream();

	void setConnectTimeout(int i);

	void setDoOutput(boolean b);

	void disconnect();

	Map<String, List<String>> getHeaderFields();

	OutputStream getOutputStream() throws IOException;

	void setUseCaches(boolean b);

	String getHeaderField(String field);

	void setInstanceFollowRedirects(boolean b);

	int getHeaderFieldInt(String field, int defaultVal);

	String getRequestProperty(String key);

	InputStream getInputStream() throws IOException;

	int getResponseCode() throws IOException;

	void setReadTimeout(int i);

	String getResponseMessage() throws IOException;
}
