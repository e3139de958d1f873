// Stand-in for xUtils 2's HttpUtils, which no registry serves: only the members the app calls,
// written from its callers. It sends a real form-encoded request off the main thread and calls
// back on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtils {
	private int timeout = 15000;
	private int soTimeout = 15000;
	/**
	 * There are no retries unless one is configured, whereas xUtils 2's HttpUtils retries a failed
	 * request three times by default.
	 */
	private int retryCount = 0;
	private final Handler main = new Handler(Looper.getMainLooper());

	public HttpUtils configTimeout(int timeout) {
		this.timeout = timeout;
		return this;
	}

	public HttpUtils configSoTimeout(int soTimeout) {
		this.soTimeout = soTimeout;
		return this;
	}

	public HttpUtils configRequestRetryCount(int count) {
		this.retryCount = count;
		return this;
	}

	/**
	 * Returns nothing here, whereas xUtils 2's send returns an HttpHandler through which the
	 * caller can cancel the request.
	 */
	public <T> void send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		new Thread() {
			public void run() {
				HttpException failure = null;
				for (int attempt = 0; attempt <= retryCount; attempt++) {
					try {
						@SuppressWarnings("unchecked")
						final ResponseInfo<T> info = new ResponseInfo<T>((T) request(method, url, params));
						main.post(new Runnable() {
							public void run() {
								callBack.onSuccess(info);
							}
						});
						return;
					} catch (HttpException e) {
						failure = e;
						break;
					} catch (IOException e) {
						failure = new HttpException(e.toString(), e);
					}
				}
				final HttpException error = failure;
				main.post(new Runnable() {
					public void run() {
						callBack.onFailure(error, error.getMessage());
					}
				});
			}
		}.start();
	}

	private String request(HttpMethod method, String url, RequestParams params) throws IOException, HttpException {
		String body = params == null ? "" : params.encode();
		boolean get = method == HttpMethod.GET;
		HttpURLConnection connection = (HttpURLConnection) new URL(
				get && body.length() > 0 ? url + "?" + body : url).openConnection();
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(soTimeout);
		connection.setRequestMethod(method.name());
		if (!get) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes(StandardCharsets.UTF_8));
			out.close();
		}
		int status = connection.getResponseCode();
		if (status >= 300) {
			connection.disconnect();
			throw new HttpException("HTTP " + status + " from " + url, null);
		}
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		connection.disconnect();
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}
}
