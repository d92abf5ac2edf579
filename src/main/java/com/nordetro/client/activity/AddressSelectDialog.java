/*
 * Walks the user through three server lookups in turn (province, then city, then district) and
 * reuses one list view for every level. Each tap stores the chosen name and id at the current
 * level index, moves level forward and fetches the children of that id. The third tap returns all
 * six values as intent extras with RESULT_OK. areaNames and areaIds stay index-aligned, and each
 * successful response replaces both of them completely.
 */
package com.nordetro.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nordetro.client.R;
import com.nordetro.client.netWork.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择省、市、区：依次选省份、城市、区县，选完返回名称和编号
 */
public class AddressSelectDialog extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private static final String[] TITLES = { "请选择省份", "请选择城市", "请选择区县" };
	private TextView tv_select_title;
	private ListView lv_area;
	private Button bt_cancel;
	/** 0 省 1 市 2 区 */
	private int level = 0;
	/**
	 * Chosen name per level, indexed 0 to 2 like level; slot i is filled only after every slot
	 * below it has been filled.
	 */
	private String[] names = new String[3];
	private String[] ids = new String[3];
	/**
	 * Parallel lists: entry i of areaNames pairs with entry i of areaIds. The adapter wraps
	 * areaNames directly, so both lists must change together before notifyDataSetChanged.
	 */
	private List<String> areaNames = new ArrayList<String>();
	private List<String> areaIds = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_address_select);
		tv_select_title = (TextView) findViewById(R.id.tv_select_title);
		lv_area = (ListView) findViewById(R.id.lv_area);
		bt_cancel = (Button) findViewById(R.id.bt_cancel);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, areaNames);
		lv_area.setAdapter(adapter);
		lv_area.setOnItemClickListener(this);
		bt_cancel.setOnClickListener(this);
		// Parent id "0" requests the top level while level is still 0, so the title shows the
		// province prompt.
		getAreaList("0");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the list currently shown. For example, tapping row 2 on the city list
		// (level 1) stores names[1] and ids[1], then level becomes 2 and the districts under
		// ids[1] are requested.
		names[level] = areaNames.get(position);
		ids[level] = areaIds.get(position);
		if (level < 2) {
			level++;
			getAreaList(ids[level - 1]);
		} else {
			selectFinish();
		}
	}

	/**
	 * 返回选中的省市区
	 */
	private void selectFinish() {
		Intent intent = new Intent();
		intent.putExtra("province_name", names[0]);
		intent.putExtra("city_name", names[1]);
		intent.putExtra("area_name", names[2]);
		intent.putExtra("province_id", ids[0]);
		intent.putExtra("city_id", ids[1]);
		intent.putExtra("area_id", ids[2]);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 获取下一级地区，parentId为0时取省份
	 */
	private void getAreaList(String parentId) {
		// The title is set before the request, so it already shows the new level even when the
		// fetch fails and the previous list stays on screen.
		tv_select_title.setText(TITLES[level]);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("parentId", parentId);
		OkHttpClientManager.postSafeAsyn("http://app.shop.example:9080/cct-shop-web/addressController/getAreaList.do",
				"getAreaList", new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						Toast.makeText(AddressSelectDialog.this, "获取地区失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {
						if (TextUtils.isEmpty(response)) {
							return;
						}
						JSONArray jsonArray = JSONArray.parseArray(response);
						// The response is a JSON array whose first object carries status, where 0
						// means success, and body.areaList.
						if (jsonArray == null || jsonArray.size() == 0
								|| jsonArray.getJSONObject(0).getIntValue("status") != 0) {
							Toast.makeText(AddressSelectDialog.this, "获取地区失败", Toast.LENGTH_SHORT).show();
							return;
						}
						JSONArray list = jsonArray.getJSONObject(0).getJSONObject("body").getJSONArray("areaList");
						areaNames.clear();
						areaIds.clear();
						// A missing areaList leaves both lists empty, so the list view goes blank.
						for (int i = 0; list != null && i < list.size(); i++) {
							JSONObject area = list.getJSONObject(i);
							areaNames.add(area.getString("areaName"));
							areaIds.add(area.getString("areaId"));
						}
						adapter.notifyDataSetChanged();
					}
				}, params);
	}
}
