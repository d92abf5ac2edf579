package com.nordetro.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.nordetro.client.bean.EvaluateManageBean;
import com.nordetro.client.netWork.CuncResponse;
import com.nordetro.client.netWork.GetEvaluateManage;
import com.nordetro.client.netWork.GetEvaluateManage2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PartnerTest {
	@Rule
	public Backend backend = new Backend();

	private List<EvaluateManageBean> evaluations(int userId) {
		GetEvaluateManage request = new GetEvaluateManage();
		CuncResponse resp = request.request(userId);
		assertEquals(0, resp.RespCode);
		return request.getPartnerManage(resp.RespBody);
	}

	@Test
	public void sellerAnswersAnEvaluationOfOwnGoods() {
		List<EvaluateManageBean> list = evaluations(2);
		assertEquals(2, list.size());
		assertEquals("1", list.get(0).evaluatId);
		assertEquals("", list.get(0).explanation);
		assertEquals(0, new GetEvaluateManage2().request(2, "1", "谢谢惠顾").RespCode);
		assertEquals("谢谢惠顾", evaluations(2).get(0).explanation);
	}

	@Test
	public void onlyTheSellerMayAnswerAndNotWithNothing() {
		assertEquals(0, evaluations(1).size());
		assertNotEquals(0, new GetEvaluateManage2().request(1, "1", "冒充回复").RespCode);
		assertNotEquals(0, new GetEvaluateManage2().request(2, "1", "").RespCode);
		assertEquals("", evaluations(2).get(0).explanation);
	}
}
