/*
 * Sends every request as a POST of JSON text through one shared OkHttp client, which getInstance
 * creates on first use. The static helpers either take a ready-built body or wrap a command and a
 * string map with encoding, then pass the body to PostDelegate. PostDelegate either executes the
 * call on the calling thread or queues it. Queued results are posted to the main looper in this
 * order: onBefore, then onResponse or onError, then onAfter. SessionCookies is the client's cookie
 * handler, so a cookie set by any response goes out with every later request until clearCookie.
 */
package com.nordetro.client.netWork;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 所有网络请求都经过这里：请求体为 [{"command","sequenceID","checkDigit","body"}] 的JSON文本，
 * 异步请求的回调都在主线程。
 */
public class OkHttpClientManager {
	/**
	 * 系统属性：设置后（如 http://127.0.0.1:8080）所有请求都发往该地址，路径不变；手机上不设置。
	 */
	public static final String SERVER_PROPERTY = "nordetro.server";
	/**
	 * Content type of every request body.
	 */
	private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
	/**
	 * getInstance is synchronized on the class, so concurrent first calls still create only one
	 * instance.
	 */
	private static OkHttpClientManager mInstance;
	private final OkHttpClient mOkHttpClient;
	private final Handler mDelivery;
	/**
	 * One cookie store serves every call made through this client; clearCookie empties it.
	 */
	private final SessionCookies mCookies = new SessionCookies();
	private final PostDelegate mPostDelegate = new PostDelegate();

	private OkHttpClientManager() {
		mOkHttpClient = new OkHttpClient();
		mOkHttpClient.setCookieHandler(mCookies);
		// Every asynchronous callback is posted through this handler, so callback code runs on the
		// main thread and may touch views.
		mDelivery = new Handler(Looper.getMainLooper());
	}

	public static synchronized OkHttpClientManager getInstance() {
		if (mInstance == null) {
			mInstance = new OkHttpClientManager();
		}
		return mInstance;
	}

	public PostDelegate getPostDelegate() {
		return mPostDelegate;
	}

	/** 同步请求，json为已组好的请求体 */
	public static Response postSafe(String url, String json) throws IOException {
		// Blocks the calling thread; the caller owns the returned Response and must read or close
		// its body.
		return getInstance().mPostDelegate.postSafe(url, json);
	}

	/** 异步请求，params作为请求的body */
	public static void postSafeAsyn(String url, String command, ResultCallback<String> callback,
			Map<String, String> params) {
		getInstance().mPostDelegate.postSafeAsyn(url, encoding(command, params), callback);
	}

	/** 异步请求，json为已组好的请求体 */
	public static void postSafeAsyn(String url, ResultCallback<String> callback, String json) {
		getInstance().mPostDelegate.postSafeAsyn(url, json, callback);
	}

	/** 清除登录的cookie */
	public static void clearCookie() {
		getInstance().mCookies.clear();
	}

	/**
	 * Example: command "login" with params {user=a} gives a one-element array holding an object
	 * with command "login", empty sequenceID and checkDigit, and body {"user":"a"}. A
	 * JSONException is only printed, and the partly filled object is still sent.
	 */
	private static String encoding(String command, Map<String, String> params) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("command", command);
			jsonObject.put("sequenceID", "");
			jsonObject.put("checkDigit", "");
			jsonObject.put("body", new JSONObject(params));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new JSONArray().put(jsonObject).toString();
	}

	private Request buildRequest(String url, String json) {
		return new Request.Builder().url(target(url)).post(RequestBody.create(JSON, json)).build();
	}

	/** 设置了SERVER_PROPERTY时换成该地址，路径不变 */
	static String target(String url) {
		String server = System.getProperty(SERVER_PROPERTY);
		if (TextUtils.isEmpty(server)) {
			return url;
		}
		HttpUrl base = HttpUrl.parse(server);
		return HttpUrl.parse(url).newBuilder().scheme(base.scheme()).host(base.host()).port(base.port())
				.build().toString();
	}

	/**
	 * Inner class: it uses the outer instance's client, handler and buildRequest.
	 */
	public class PostDelegate {
		/**
		 * Public overload that wraps command and params with encoding first.
		 */
		public Response postSafe(String url, String command, Map<String, String> params) throws IOException {
			return postSafe(url, encoding(command, params));
		}

		Response postSafe(String url, String json) throws IOException {
			return mOkHttpClient.newCall(buildRequest(url, json)).execute();
		}

		/**
		 * onBefore is posted before the call is queued, so it enters the main-thread queue ahead
		 * of any result that the network thread posts later.
		 */
		void postSafeAsyn(String url, String json, final ResultCallback<String> callback) {
			final Request request = buildRequest(url, json);
			mDelivery.post(new Runnable() {
				@Override
				public void run() {
					callback.onBefore(request);
				}
			});
			mOkHttpClient.newCall(request).enqueue(new Callback() {
				@Override
				public void onFailure(Request request, IOException e) {
					deliverError(request, e, callback);
				}

				@Override
				public void onResponse(Response response) {
					try {
						// A non-2xx reply follows the error path; for example status 500 reaches
						// onError as IOException "HTTP 500".
						if (!response.isSuccessful()) {
							throw new IOException("HTTP " + response.code());
						}
						// The body is read on OkHttp's worker thread; only the finished string is
						// handed to the main thread.
						final String body = response.body().string();
						mDelivery.post(new Runnable() {
							@Override
							public void run() {
								callback.onResponse(body);
								callback.onAfter();
							}
						});
					} catch (IOException e) {
						// Both a bad status and a failed body read end here, so each request gets
						// exactly one of onResponse or onError.
						deliverError(response.request(), e, callback);
					}
				}
			});
		}

		/**
		 * onAfter follows onError just as it follows onResponse, so cleanup such as hiding a
		 * dialog can go in onAfter.
		 */
		private void deliverError(final Request request, final Exception e, final ResultCallback<String> callback) {
			mDelivery.post(new Runnable() {
				@Override
				public void run() {
					callback.onError(request, e);
					callback.onAfter();
				}
			});
		}
	}

	/**
	 * onBefore and onAfter do nothing unless overridden; in the asynchronous path all four methods
	 * run on the main thread.
	 */
	public static abstract class ResultCallback<T> {
		public void onBefore(Request request) {
		}

		public void onAfter() {
		}

		public abstract void onError(Request request, Exception e);

		public abstract void onResponse(T response);
	}

	/**
	 * 登录的cookie不分域名：登录和其他接口的域名不同，所以每个请求都带上全部cookie。
	 */
	private static class SessionCookies extends CookieHandler {
		/**
		 * Keyed by cookie name, holding "name=value"; a LinkedHashMap keeps the first-set order in
		 * the header.
		 */
		private final Map<String, String> cookies = new LinkedHashMap<String, String>();

		@Override
		public synchronized Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) {
			if (cookies.isEmpty()) {
				return Collections.emptyMap();
			}
			List<String> values = new ArrayList<String>(cookies.values());
			return Collections.singletonMap("Cookie", Collections.singletonList(TextUtils.join("; ", values)));
		}

		@Override
		public synchronized void put(URI uri, Map<String, List<String>> responseHeaders) {
			for (Map.Entry<String, List<String>> header : responseHeaders.entrySet()) {
				if (!"Set-Cookie".equalsIgnoreCase(header.getKey())) {
					continue;
				}
				for (String value : header.getValue()) {
					for (HttpCookie cookie : HttpCookie.parse(value)) {
						if (cookie.hasExpired()) {
							cookies.remove(cookie.getName());
						} else {
							cookies.put(cookie.getName(), cookie.getName() + "=" + cookie.getValue());
						}
					}
				}
			}
		}

		synchronized void clear() {
			cookies.clear();
		}
	}
}
