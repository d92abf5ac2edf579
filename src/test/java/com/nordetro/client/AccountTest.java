package com.nordetro.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.nordetro.client.activity.AddressSelectDialog;
import com.nordetro.client.bean.Address;
import com.nordetro.client.netWork.CuncResponse;
import com.nordetro.client.netWork.GetShippingAddressList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@Rule
	public Backend backend = new Backend();

	@Test
	public void addressListIsTheMembersAddressesInTheAppsNames() throws Exception {
		GetShippingAddressList request = new GetShippingAddressList();
		CuncResponse resp = request.request(1);
		assertEquals(0, resp.RespCode);
		List<Address> list = request.getAddressList(resp.RespBody);
		assertEquals(2, list.size());
		assertEquals(1, list.get(0).isDefault);
		assertEquals("张三 13800000001 浙江省 杭州市 西湖区文三路100号", list.get(0).shippingName + " "
				+ list.get(0).phoneNumber + " " + list.get(0).address + list.get(0).streetInfo);
		assertEquals(0, list.get(1).isDefault);
		assertEquals(1, request.request(99).RespCode);
	}

	@Test
	public void regionPickerReturnsProvinceCityAndArea() throws Exception {
		Activity dialog = Robolectric.buildActivity(AddressSelectDialog.class).setup().get();
		ListView list = (ListView) dialog.findViewById(R.id.lv_area);
		for (String name : new String[] { "江苏省", "南京市", "鼓楼区" }) {
			waitFor(list, name);
			for (int i = 0; i < list.getCount(); i++) {
				if (name.equals(list.getItemAtPosition(i))) {
					list.performItemClick(null, i, i);
					break;
				}
			}
		}
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		Intent data = shadowOf(dialog).getResultIntent();
		assertEquals("江苏省 南京市 鼓楼区", data.getStringExtra("province_name") + " "
				+ data.getStringExtra("city_name") + " " + data.getStringExtra("area_name"));
		assertEquals("12 1201 120102", data.getStringExtra("province_id") + " " + data.getStringExtra("city_id")
				+ " " + data.getStringExtra("area_id"));
	}

	private static void waitFor(ListView list, String name) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			ShadowLooper.idleMainLooper();
			for (int j = 0; j < list.getCount(); j++) {
				if (name.equals(list.getItemAtPosition(j))) {
					return;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError(name + " never listed");
	}
}
