package com.nordetro.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.alibaba.fastjson.JSONObject;
import com.nordetro.client.bean.HomeInfo;
import com.nordetro.client.bean.PtrGoodsList;
import com.nordetro.client.engine.impl.HomeEngineImpl;
import com.nordetro.client.bean.UpdateInfo;
import com.nordetro.client.netWork.GetSelectGoodsList;
import com.nordetro.client.netWork.GetUpdateInfo;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {
	@Rule
	public Backend backend = new Backend();

	@Test
	public void updateCheckAnswersTheNewestReleaseAndItsDownloadHasALength() throws Exception {
		UpdateInfo info = new GetUpdateInfo().request(BuildConfig.VERSION_NAME);
		assertEquals(BuildConfig.VERSION_NAME, info.body.version);

		JSONObject release = new JSONObject();
		release.put("version", "1.2.0");
		release.put("updateType", 2);
		release.put("size", 4096);
		backend.server.store().list("shopReleases").add(release);
		info = new GetUpdateInfo().request(BuildConfig.VERSION_NAME);
		assertEquals("1.2.0", info.body.version);
		assertEquals(2, info.body.updateType);
		Response apk = new OkHttpClient().newCall(new Request.Builder().url(info.body.updatePath).build()).execute();
		assertEquals("4096", apk.header("Content-Length"));
		assertEquals(4096, apk.body().bytes().length);
	}

	@Test
	public void selectionGoodsArePagedAndAnUnknownSelectionFails() throws Exception {
		PtrGoodsList page = new GetSelectGoodsList().request("1", 1, 30);
		assertEquals(0, page.status);
		assertEquals(1, page.body.goodsList.size());
		assertEquals("102", page.body.goodsList.get(0).goodsId);
		assertNotEquals(0, new GetSelectGoodsList().request("99", 0, 30).status);
	}

	@Test
	public void theHomeSampleAssetReadsIntoHomeInfo() {
		HomeInfo home = new HomeEngineImpl().test(RuntimeEnvironment.getApplication());
		assertEquals("2", home.getBody().getBannerList().get(1).getMadvContentId());
		assertEquals(103, home.getBody().getSurpriseList().getSurpriseGoodsList().get(0).getSurpriseId());
		assertEquals("store", home.getBody().getCommonAdv().getMadvContentType());
	}
}
