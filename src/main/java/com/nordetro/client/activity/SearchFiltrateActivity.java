/*
 * Builds a filter form from the brand and category lists passed in the "brand" and "category"
 * extras. It sends the chosen price range, category id and brand name back to
 * GoodsSearchListActivity. Each spinner shows an "all" entry at position 0 followed by the list
 * items in order, so a selected position p maps to list index p - 1. Reset clears every field;
 * confirm starts the results screen with clear-top and single-top flags and closes this one.
 */
package com.nordetro.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.nordetro.client.R;
import com.nordetro.client.bean.WholesaleSearchGoodsListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果筛选：价格区间、分类、品牌。确定后带着条件回到搜索结果列表
 */
public class SearchFiltrateActivity extends BaseActivity {
	private ImageView iv_back;
	private EditText et_begin;
	private EditText et_end;
	private Spinner sp_category;
	private Spinner sp_brand;
	private Button btn_reset;
	private Button btn_sure;

	private List<WholesaleSearchGoodsListBean.Body.Brand> brandList;
	private List<WholesaleSearchGoodsListBean.Body.Category> classList;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_search_filtrate);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		et_begin = (EditText) findViewById(R.id.et_begin);
		et_end = (EditText) findViewById(R.id.et_end);
		sp_category = (Spinner) findViewById(R.id.sp_category);
		sp_brand = (Spinner) findViewById(R.id.sp_brand);
		btn_reset = (Button) findViewById(R.id.btn_reset);
		btn_sure = (Button) findViewById(R.id.btn_sure);
	}

	@Override
	protected void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Both lists stay null when the bundle or a key is missing; the spinners then offer
			// only their "all" entry.
			brandList = bundle.getParcelableArrayList("brand");
			classList = bundle.getParcelableArrayList("category");
		}
		List<String> categories = new ArrayList<String>();
		categories.add("全部分类");
		if (classList != null) {
			for (WholesaleSearchGoodsListBean.Body.Category category : classList) {
				categories.add(category.className);
			}
		}
		List<String> brands = new ArrayList<String>();
		brands.add("全部品牌");
		if (brandList != null) {
			for (WholesaleSearchGoodsListBean.Body.Brand brand : brandList) {
				brands.add(brand.brandName);
			}
		}
		// Spinner order must match list order, since the confirm handler maps positions back by
		// index.
		sp_category.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, categories));
		sp_brand.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, brands));
	}

	@Override
	protected void setListenr() {
		iv_back.setOnClickListener(this);
		btn_reset.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.btn_reset:
				et_begin.setText("");
				et_end.setText("");
				// Position 0 is the "all" entry, so reset removes both filters.
				sp_category.setSelection(0);
				sp_brand.setSelection(0);
				break;
			case R.id.btn_sure:
				Intent intent = new Intent(this, GoodsSearchListActivity.class);
				// With CLEAR_TOP and SINGLE_TOP, an existing GoodsSearchListActivity lower in the
				// task receives this intent in onNewIntent instead of a new instance being stacked
				// on top.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// Price bounds go as raw trimmed text and may be empty; they are not checked as
				// numbers here.
				intent.putExtra("begin", et_begin.getText().toString().trim());
				intent.putExtra("end", et_end.getText().toString().trim());
				//第0项为全部
				int category = sp_category.getSelectedItemPosition();
				if (category > 0) {
					// E.g. picking the second row (position 1) sends classList.get(0).classId;
					// position 0 adds no category extra at all.
					intent.putExtra("category", classList.get(category - 1).classId);
				}
				int brand = sp_brand.getSelectedItemPosition();
				if (brand > 0) {
					// The brand is passed by its name, while the category is passed by its id.
					intent.putExtra("brand", brandList.get(brand - 1).brandName);
				}
				startActivity(intent);
				finish();
				break;
		}
	}
}
