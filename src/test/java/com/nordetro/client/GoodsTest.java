package com.nordetro.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.TextUtils;

import com.nordetro.client.bean.GoodsDetail;
import com.nordetro.client.engine.impl.GoodsDetailEngineImpl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoodsTest {
	@Rule
	public Backend backend = new Backend();

	@Test
	public void skuDetailShowsItsSpecsAndTheSpecListLeadsBackToIt() {
		GoodsDetail.BodyEntity body = new GoodsDetailEngineImpl().getGoodsDetail("1015", "1").getBody();
		assertEquals("59.00", body.getPrice());
		assertEquals("[黑色, L]", body.getGoodsSpec().values().toString());
		// GoodsSpecFilterDialog joins the chosen value ids, ascending, with "|".
		assertEquals("1015", body.getSpecList().get(TextUtils.join("|", body.getGoodsSpec().keySet())));
		assertEquals("尺码", body.getGoodsSpecKey().get(2));
		assertEquals("50%", body.getCommentMessage().split(";")[0]);
	}

	@Test
	public void unknownGoodsGivesNoDetail() {
		assertNull(new GoodsDetailEngineImpl().getGoodsDetail("999", "1"));
	}
}
