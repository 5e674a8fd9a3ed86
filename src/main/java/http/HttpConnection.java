/*
 * Wraps a java.net HttpURLConnection behind the Connection interface. connect or connectWithProxy
 * must run first, because it creates the underlying connection that every other method forwards
 * to. connectWithProxy opens the connection through an HTTP proxy when a host and port are given,
 * and directly otherwise. It then sets the request method and 60-second connect and read timeouts,
 * which callers can still change afterwards.
 */
package http;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.List;
import java.util.Map;

class HttpConnection implements Connection {
	/**
	 * Created by connectWithProxy and replaced on every later connect, so the delegating methods
	 * act on whichever connection was opened last.
	 */
	private HttpURLConnection connection;

	@Override
	public void setHeader(String field, String value) {
		connection.setRequestProperty(field, value);
	}

	@Override
	public void connect(String url, HttpClient.HttpMethod method) {
		// An empty host and port 0 make connectWithProxy take the direct, non-proxy branch.
		connectWithProxy(url, method, "", 0);
	}

	@Override
	public void connectWithProxy(String urlStr, HttpClient.HttpMethod method,
			String proxy, int port) {
		URL url;
		try {
			url = HttpClient.toUrl(urlStr);
			Proxy proxyHost;
			// A proxy is used only when both parts are present; for example ("", 8080) or ("host",
			// 0) both connect directly.
			if (!TextUtils.isEmpty(proxy) && port > 0)

			{

				proxyHost = new Proxy(Proxy.Type.HTTP,
						new InetSocketAddress(proxy, port));
				connection = (HttpURLConnection) url.openConnection(proxyHost);
			} else {
				connection = (HttpURLConnection) url.openConnection();
			}

			// The enum's toString result must be a verb HttpURLConnection accepts; the 60000
			// values are milliseconds, that is 60 seconds.
			connection.setRequestMethod(method.toString());
			connection.setConnectTimeout(60000);
			connection.setReadTimeout(60000);

		} catch (Exception e) {
		}

	}

	@Override
	public InputStream getErrorStream() {
		// HttpURLConnection returns null here when the server sent no error body, so callers must
		// check for null.
		return connection.getErrorStream();
	}

	@Override
	public void setConnectTimeout(int i) {
		connection.setConnectTimeout(i);
	}

	@Override
	public void setDoOutput(boolean b) {
		connection.setDoOutput(b);
	}

	@Override
	public void disconnect() {
		connection.disconnect();
	}

	@Override
	public Map<String, List<String>> getHeaderFields() {
		return connection.getHeaderFields();
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		return connection.getOutputStream();
	}

	@Override
	public void setUseCaches(boolean b) {
		connection.setUseCaches(b);
	}

	@Override
	public String getHeaderField(String field) {
		return connection.getHeaderField(field);
	}

	@Override
	public void setInstanceFollowRedirects(boolean b) {
		connection.setInstanceFollowRedirects(b);
	}

	@Override
	public int getHeaderFieldInt(String field, int defaultVal) {
		return connection.getHeaderFieldInt(field, defaultVal);
	}

	@Override
	public String getRequestProperty(String key) {
		return connection.getRequestProperty(key);
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return connection.getInputStream();
	}

	@Override
	public int getResponseCode() throws IOException {
		return connection.getResponseCode();
	}

	@Override
	public void setReadTimeout(int i) {
		connection.setReadTimeout(i);
	}

	@Override
	public String getResponseMessage() throws IOException {
		return connection.getResponseMessage();
	}

}
