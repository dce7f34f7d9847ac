/*
 * Wraps one shared OkHttp client, configured once in a static block, to send GET and form-encoded
 * POST requests and return SimpleHttpResponse objects. The String-URL overloads parse the URL and
 * delegate to the URL-and-client overloads with the shared client. Those overloads merge default
 * and caller headers, build the request and hand it to doCall. doCall executes synchronously,
 * turns I/O failures into an error response and logs timing for each call.
 */
package com.ksyun.util.http;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.time.Instant;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 便捷http工具类
 *
 */
public final class HttpClientUtil {

	private static final String DEFAULT_USER_AGENT = "kingsoft-sms-httpclient";
	private static final Logger LOGGER = LoggerFactory.getLogger(HttpClientUtil.class);

	/**
	 * 超时时间. 毫秒
	 */
	private static final int midTimeout = 5000;
	private static final int maxRequests = 250;
	private static final int maxRequestPerHost = 200;
	/**
	 * Shared by every convenience overload so that its connection pool and dispatcher are reused
	 * across calls.
	 */
	private static final OkHttpClient midHttpClient;
	/**
	 * Set once in the static block to an unmodifiable map holding only User-Agent; request methods
	 * copy it before merging and never write into it.
	 */
	private static Map<String, String> defaultHeader = null;

	static {
		OkHttpClient.Builder midBuilder = new OkHttpClient.Builder();
		// The 5000 ms limit applies separately to connecting, to each read and to each write, not
		// to the call as a whole.
		midBuilder.connectTimeout(midTimeout, TimeUnit.MILLISECONDS)
				.readTimeout(midTimeout, TimeUnit.MILLISECONDS)
				.writeTimeout(midTimeout,TimeUnit.MILLISECONDS);
		midHttpClient = midBuilder.build();
		// Limits are set on the built client's own dispatcher, which is why this happens after
		// build.
		midHttpClient.dispatcher().setMaxRequests(maxRequests);
		midHttpClient.dispatcher().setMaxRequestsPerHost(maxRequestPerHost);

		Map<String,String> tmpDefaultHeaderMap = new HashMap<>();
		tmpDefaultHeaderMap.put("User-Agent", DEFAULT_USER_AGENT);
		defaultHeader = Collections.unmodifiableMap(tmpDefaultHeaderMap);
	}

	public static SimpleHttpResponse get(String url) {
		return get(getURL(url), null, findDefaultHttpClient());
	}

	public static SimpleHttpResponse get(String url,
			Map<String, String> headers) {
		return get(getURL(url), headers, findDefaultHttpClient());
	}

	public static SimpleHttpResponse post(String url,
			Map<String, String> headers, Map<String, String> parameterMap) {
		return post(getURL(url), headers, parameterMap, findDefaultHttpClient());
	}

	/**
	 * 发起get请求
	 */
	public static SimpleHttpResponse get(URL url, Map<String, String> headers, OkHttpClient client) {

		// Caller headers are applied after the defaults, so a caller-supplied User-Agent replaces
		// the default one.
		Map<String, String> finalHeaders = new HashMap<>(defaultHeader);
		if (headers != null) {
			finalHeaders.putAll(headers);
		}
		Headers h = Headers.of(finalHeaders);

		Request req = new Request.Builder().url(url).headers(h).build();
		return doCall(client, req);
	}

	/**
	 * 发起post请求
	 */
	public static SimpleHttpResponse post(URL url,Map<String, String> headers, Map<String, String> parameterMap, OkHttpClient client) {
		// A null parameter map yields a POST with an empty form body rather than a failure.
		if (parameterMap == null) {
			parameterMap = new HashMap<>();
		}
		Map<String,String> finalHeaders = new HashMap<>();
		finalHeaders.putAll(defaultHeader);
		if (headers != null) {
			finalHeaders.putAll(headers);
		}

		FormBody.Builder fbBuilder = new FormBody.Builder();
		// Each entry becomes a URL-encoded form field; FormBody sends the
		// application/x-www-form-urlencoded content type.
		for (Map.Entry<String, String> entry : parameterMap.entrySet()) {
			fbBuilder.add(entry.getKey(), entry.getValue());
		}
		RequestBody body = fbBuilder.build();

		Request req = new Request.Builder()
				.headers(Headers.of(finalHeaders)).url(url).post(body).build();
		return doCall(client, req);
	}

	private static URL getURL(String url) {
		try {
			// A malformed URL is logged and rethrown unchecked, so the String overloads throw here
			// instead of returning an error response.
			return new URL(url);
		} catch (MalformedURLException e) {
			LOGGER.warn("try getContent with Malformed URL {}", url);
			throw new RuntimeException("url error: " + url, e);
		}
	}

	private static SimpleHttpResponse doCall(OkHttpClient client, Request req) {
		long start = Instant.now().toEpochMilli();
		boolean succ = false;
		long size = 0;
		try {
			Response res = client.newCall(req).execute();
			// succ reflects a 2xx status, so a 500 reply still returns normally and is logged as
			// success[false].
			succ = res.isSuccessful();
			// OkHttp reports -1 when the body length is unknown, so the logged size can be -1.
			size = res.body() == null ? 0 : res.body().contentLength();
			return SimpleHttpResponse.newHttpResponse(res);
		} catch (IOException e) {
			LOGGER.warn("OkHttpClient {} request {}", client, req, e);
			// Network failures and timeouts become an error response object instead of
			// propagating.
			return SimpleHttpResponse.Error(e);
		} finally {
			// Runs on both paths; after an IOException succ stays false and size 0. For example, a
			// start at 1000 ms and an end at 1250 ms logs costMills[250].
			long cost = Instant.now().toEpochMilli() - start;
			LOGGER.info(
					"http call success[{}] url[{}] method[{}] costMills[{}] size[{}] ",
					succ, req.url().url().toString(), req.method(), cost, size);
		}
	}

	private static OkHttpClient findDefaultHttpClient() {
		return midHttpClient;
	}

}
