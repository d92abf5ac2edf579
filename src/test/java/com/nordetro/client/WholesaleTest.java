package com.nordetro.client;

import static org.junit.Assert.assertEquals;

import com.nordetro.client.bean.PtrGoodsList;
import com.nordetro.client.bean.WholesaleSearchStoreListBean;
import com.nordetro.client.netWork.GetWhosaleGoodsList;
import com.nordetro.client.netWork.GetWholesaleSearchStoreList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WholesaleTest {
	@Rule
	public Backend backend = new Backend();

	@Test
	public void wholesaleGoodsFilterByRecommendAndStoreAndPage() throws Exception {
		PtrGoodsList hot = new GetWhosaleGoodsList().request(1, 0, 0, 0, 30, 1, "");
		assertEquals(0, hot.status);
		assertEquals("501,504", hot.body.goodsList.get(0).goodsId + "," + hot.body.goodsList.get(1).goodsId);
		PtrGoodsList store2 = new GetWhosaleGoodsList().request(1, 0, 0, 0, 30, 0, "2");
		assertEquals(1, store2.body.goodsList.size());
		assertEquals("20", store2.body.goodsList.get(0).minBuyCount);
		assertEquals(2, new GetWhosaleGoodsList().request(1, 0, 0, 2, 30, 0, "").body.goodsList.size());
	}

	@Test
	public void storeSearchMatchesNameAndPages() throws Exception {
		WholesaleSearchStoreListBean found = new GetWholesaleSearchStoreList().request("零食", 0, 0, 0, 30);
		assertEquals(1, found.body.storeList.size());
		assertEquals("2", found.body.storeList.get(0).storeId);
		assertEquals(1, new GetWholesaleSearchStoreList().request("", 0, 0, 1, 30).body.storeList.size());
	}
}
