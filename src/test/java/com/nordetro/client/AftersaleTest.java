package com.nordetro.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.nordetro.client.bean.BaseBean;
import com.nordetro.client.bean.SubPayOrderDetail;
import com.nordetro.client.netWork.PayerGetDetail;
import com.nordetro.client.netWork.RefuseToPayForAnother;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AftersaleTest {
	@Rule
	public Backend backend = new Backend();

	/** A waiting ask (seed: ask 1 from member 2 to member 1) is refused once, by its payer only. */
	@Test
	public void payerRefusesAWaitingAskOnce() throws Exception {
		SubPayOrderDetail detail = new PayerGetDetail().request(1, 1);
		assertEquals("等待付款", detail.body.subPayStateDescribe);
		assertEquals("137.00", detail.body.subPayAmount);
		assertNull(new PayerGetDetail().request(2, 1).body);

		assertEquals(2, new RefuseToPayForAnother().request(2, 1).status);
		BaseBean refused = new RefuseToPayForAnother().request(1, 1);
		assertEquals(0, refused.status);
		assertEquals("已拒绝代付", refused.msg);
		assertEquals(2, new RefuseToPayForAnother().request(1, 1).status);
		assertEquals("已拒绝", new PayerGetDetail().request(1, 1).body.subPayStateDescribe);
	}
}
