/*
 * Owns the one AsyncHttpClient that every request goes through, so the cookie store that receives
 * the login session is the same for all later calls. Class setup applies a system proxy when one
 * is set and installs a cookie policy named "session" that attaches all stored cookies to every
 * request. Each request gets a child HTTP context over the shared one, and the static get and post
 * methods forward to the client.
 */
package com.ellano.stylist.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.CookieSpecFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * 全局唯一的网络请求客户端。
 * 客户端自带的Cookie存储保存登录后的会话，之后的请求都带上该会话。
 */
public class AsyncHttpClientUtils {

	private static AsyncHttpClient client = new AsyncHttpClient() {
		// 每个请求用自己的上下文：同时发出的请求不会取到别的请求已释放的连接
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
				HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
			// BasicHttpContext(parent) keeps the attributes a request sets to itself, while
			// lookups it cannot answer, such as the cookie store, fall back to the shared context.
			return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
					responseHandler, context);
		}
	};

	static {
		// 设置了系统代理（http.proxyHost/http.proxyPort）时，所有请求都经该代理发出
		String proxyHost = System.getProperty("http.proxyHost");
		String proxyPort = System.getProperty("http.proxyPort");
		if (proxyHost != null && proxyHost.length() > 0) {
			// Port 80 is used when only the host is set. A non-numeric port makes Integer.parseInt
			// throw while the class is initialised.
			int port = 80;
			if (proxyPort != null && proxyPort.length() > 0) {
				port = Integer.parseInt(proxyPort);
			}
			client.setProxy(proxyHost, port);
		}
		// 接口分布在多个主机名上（见Urls及各页面的地址），登录会话对每个主机都带上
		DefaultHttpClient httpClient = (DefaultHttpClient) client.getHttpClient();
		// The name registered here must match the one passed to setCookiePolicy below, which makes
		// it the client's active policy.
		httpClient.getCookieSpecs().register("session", new CookieSpecFactory() {
			@Override
			public CookieSpec newInstance(HttpParams params) {
				return new BrowserCompatSpec() {
					@Override
					public boolean match(Cookie cookie, CookieOrigin origin) {
						// Returning true skips the domain and path checks of BrowserCompatSpec for
						// every cookie.
						return true;
					}
				};
			}
		});
		HttpClientParams.setCookiePolicy(httpClient.getParams(), "session");
	}

	public static void get(String url, AsyncHttpResponseHandler handler) {
		client.get(url, handler);
	}

	public static void get(Context context, String url, AsyncHttpResponseHandler handler) {
		client.get(context, url, handler);
	}

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.get(url, params, handler);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(url, params, handler);
	}

	public static void post(Context context, String url, Header[] headers, HttpEntity entity,
			String contentType, AsyncHttpResponseHandler handler) {
		client.post(context, url, headers, entity, contentType, handler);
	}

	/**
	 * 取消该Context发出的请求
	 */
	public static void cancelRequests(Context context, boolean mayInterruptIfRunning) {
		// Only requests sent through the overloads that take a Context are matched by it.
		client.cancelRequests(context, mayInterruptIfRunning);
	}
}
