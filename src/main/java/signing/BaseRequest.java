/*
 * Builds one HTTP request and runs it synchronously over a Connection from HttpClient. The setters
 * fill a RequestInfo with the URL, method, ordered headers, an optional body and optional query
 * params. execute opens the connection, adds the params to the URL, writes the headers and body,
 * and turns the status into null or an ErrorResult. That outcome is kept in result and also passed
 * to onError.
 */
package signing;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.core.ErrorResult;
import http.Connection;
import http.HttpClient;

public class BaseRequest {
	protected final RequestInfo requestInfo;
	/**
	 * Outcome of the latest execute: null after a 2xx answer, otherwise the error; every call
	 * overwrites it.
	 */
	protected ErrorResult result = null;

	public BaseRequest(String url, HttpClient.HttpMethod method) {
		requestInfo = new RequestInfo(url, method);
	}

	public static class RequestInfo {
		public final String url;
		public final HttpClient.HttpMethod method;
		public final Map<String, String> headers = new LinkedHashMap<String, String>();
		public byte[] body = null;
		public Map<String, String> params = null;

		RequestInfo(String url, HttpClient.HttpMethod method) {
			this.url = url;
			this.method = method;
		}
	}

	public void setHeader(String field, String value) {
		requestInfo.headers.put(field, value);
	}

	public void setBody(String body) {
		try {
			requestInfo.body = body.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
	}

	/** Sent as the query string of the URL. */
	public void setParams(Map<String, String> params) {
		requestInfo.params = params;
	}

	/** Sent as a multipart/form-data body of the parts' names and values. */
	public void setFormParts(List<FormPart> parts) {
		// The boundary is the nanosecond clock in hex. Example: one part a=1 gives the body
		// "--B\r\nContent-Disposition: form-data; name=\"a\"\r\n\r\n1\r\n--B--\r\n", where B is
		// the boundary.
		String boundary = "----FormBoundary" + Long.toHexString(System.nanoTime());
		StringBuilder body = new StringBuilder();
		for (FormPart part : parts) {
			body.append("--").append(boundary).append("\r\n");
			body.append("Content-Disposition: form-data; name=\"")
					.append(part.getName()).append("\"\r\n\r\n");
			body.append(part.getValue()).append("\r\n");
		}
		body.append("--").append(boundary).append("--\r\n");
		// Replaces any Content-Type and body set earlier; with an empty list the body is only the
		// closing boundary line.
		setHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
		setBody(body.toString());
	}

	protected void onError(ErrorResult error) {
	}

	/** Runs the request; null on a 2xx answer, else the error (also given to onError). */
	public ErrorResult send() {
		return execute();
	}

	protected ErrorResult execute() {
		Connection connection = HttpClient.open();
		try {
			connection.connect(requestUrl(), requestInfo.method);
			for (Map.Entry<String, String> header : requestInfo.headers.entrySet()) {
				connection.setHeader(header.getKey(), header.getValue());
			}
			connection.setUseCaches(false);
			if (requestInfo.body != null) {
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				out.write(requestInfo.body);
				out.close();
			}
			int code = connection.getResponseCode();
			// Any 2xx status is success; every other status becomes an ErrorResult with that code
			// and the response message.
			if (code >= 200 && code < 300) {
				InputStream in = connection.getInputStream();
				byte[] buffer = new byte[4096];
				// The success body is read to its end and dropped, because only success or failure
				// is reported.
				while (in.read(buffer) != -1) {
				}
				in.close();
				result = null;
			} else {
				result = new ErrorResult(code, connection.getResponseMessage());
			}
		} catch (Exception e) {
			// Any exception, whether from connect, the write or the read, becomes code -1 with the
			// exception's text.
			result = new ErrorResult(-1, e.toString());
		} finally {
			try {
				connection.disconnect();
			} catch (Exception e) {
			}
		}
		if (result != null) {
			onError(result);
		}
		return result;
	}

	private String requestUrl() {
		if (requestInfo.params == null || requestInfo.params.isEmpty()) {
			return requestInfo.url;
		}
		return requestInfo.url + (requestInfo.url.contains("?") ? "&" : "?") + SignedRequest.toQueryString(requestInfo.params);
	}
}
