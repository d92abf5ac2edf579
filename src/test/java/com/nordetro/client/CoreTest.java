/*
 * Checks the application's service setup, login, the async request callbacks, the image caches and
 * the search history under Robolectric, with the Backend rule serving requests on a local port for
 * each test. The tests don't depend on each other. Services are read from their singletons, and
 * login goes through DoLogin to the server. One test stops the server to drive the error path of
 * an async post. The history test works on the local database through SearchHistroyDao and closes
 * it at the end.
 */
package com.nordetro.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Looper;

import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.db.SearchHistoryInfo;
import com.nordetro.client.db.dao.SearchHistroyDao;
import com.nordetro.client.netWork.DoLogin;
import com.nordetro.client.netWork.OkHttpClientManager;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.message.PushAgent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
	@Rule
	public Backend backend = new Backend();

	@Test
	public void applicationStartsItsServices() {
		NordeTroApplication app = NordeTroApplication.getInstance();
		assertTrue(ImageLoader.getInstance().isInited());
		assertTrue(PushAgent.getInstance(app).isEnabled());
		assertEquals("qq", AnalyticsConfig.getChannel());
	}

	@Test
	public void imageLoaderKeepsPicturesInMemoryAndBoundsItsDiskCache() {
		Bitmap picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		ImageLoader.getInstance().getMemoryCache().put("picture_100x100", picture);
		assertSame(picture, ImageLoader.getInstance().getMemoryCache().get("picture_100x100"));
		assertTrue(ImageLoader.getInstance().getDiskCache() instanceof LruDiskCache);
	}

	@Test
	public void wrongPasswordIsStatusFour() throws Exception {
		// RespCode carries the login status from the server: 4 for a wrong password and 0 for the
		// matching one.
		assertEquals(4, new DoLogin().request("demo", "wrong", "token").RespCode);
		assertEquals(0, new DoLogin().request("demo", "123456", "token").RespCode);
	}

	@Test
	public void unreachableServerReachesOnErrorThenOnAfter() throws Exception {
		// The server is stopped before the post so the request fails; the expected order is
		// onBefore, onError, onAfter, with no onResponse.
		backend.server.stop();
		final List<String> calls = new ArrayList<String>();
		OkHttpClientManager.postSafeAsyn("http://app.shop.example:9080/cct-shop-web/memberController/doLogin.do",
				"doLogin", new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onBefore(Request request) {
						calls.add("before");
					}

					@Override
					public void onError(Request request, Exception e) {
						calls.add("error");
					}

					@Override
					public void onResponse(String response) {
						calls.add("response");
					}

					@Override
					public void onAfter() {
						calls.add("after");
					}
				}, new HashMap<String, String>());
		// Polls at most 100 times at 50 ms, about five seconds, stopping early once three
		// callbacks are recorded; each idle runs callbacks posted to the main looper.
		for (int i = 0; i < 100 && calls.size() < 3; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("[before, error, after]", calls.toString());
	}

	@Test
	public void wholesaleHistoryIsNewestFirstAndClears() {
		SearchHistroyDao dao = new SearchHistroyDao(NordeTroApplication.getInstance());
		dao.addHistory(new SearchHistoryInfo("衬衫", 1, 2, 100));
		dao.addHistory(new SearchHistoryInfo("坚果", 2, 2, 200));
		// queryAll returns the entry added last first, so the second addHistory comes back at
		// index 0.
		List<SearchHistoryInfo> all = dao.queryAll();
		assertEquals("坚果", all.get(0).content);
		assertEquals("衬衫", all.get(1).content);
		dao.deleHistory();
		assertTrue(dao.queryAll().isEmpty());
		dao.closeDatabase();
	}
}
