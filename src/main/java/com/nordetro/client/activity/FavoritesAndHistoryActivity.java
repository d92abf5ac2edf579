/*
 * Shows the signed-in user's favorited goods and stores, which come from one request keyed by the
 * user id held by the application singleton. initData posts that request. On a reply it can parse,
 * it replaces the goods and stores lists and fills the goods grid. The segmented control then
 * switches between the goods grid, the stores list and the no-data view, reading those same lists.
 * A tap on an item looks it up in the matching list by position, so each adapter must be built
 * from the list its click handler reads.
 */
package com.nordetro.client.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nordetro.client.R;
import com.nordetro.client.adapter.FavoritesGoodsAdapter;
import com.nordetro.client.adapter.StoresFavoritesAdapter;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.Favorite;
import com.nordetro.client.netWork.OkHttpClientManager;
import com.nordetro.client.utils.LogUtils;
import com.nordetro.client.view.NoDataView;
import com.nordetro.client.view.SegmentedGroup;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 收藏夹和浏览历史记录界面
 * 
 */
public class FavoritesAndHistoryActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {
	private ImageView goback;
	private SegmentedGroup segmentedGroup;
	private GridView gvFavorites;
	private ListView lvStores;
	private GridView mStore;
	private Button btnHistory;
	/**
	 * Replaced whole by the server reply, and may become null if the reply lacks it, which is why
	 * every reader checks null before size.
	 */
	private List<Favorite.BodyEntity.EnshrineGoodsListEntity> goods;
	private List<Favorite.BodyEntity.EnshrineStoreListEntity> stores;
	private FavoritesGoodsAdapter favoritesGoodsAdapter;
	/**
	 * Built on the first switch to a non-empty stores tab and reused on later switches rather than
	 * rebuilt.
	 */
	private StoresFavoritesAdapter storesFavoritesAdapter;
	private NoDataView noDataView;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_favoritesandhistory);
		goback = (ImageView) findViewById(R.id.goback);
		mStore = (GridView) findViewById(R.id.gv_main);
		segmentedGroup = (SegmentedGroup) findViewById(R.id.segment);
		segmentedGroup.setOnCheckedChangeListener(this);
		gvFavorites = (GridView) findViewById(R.id.gv_favorites);
		gvFavorites.setOnItemClickListener(this);
		lvStores = (ListView) findViewById(R.id.lv_stores);
		// A store tap reads the store id from the stores list at the same position the stores
		// adapter shows.
		lvStores.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent = new Intent(FavoritesAndHistoryActivity.this, StoreActivity.class);
				intent.putExtra("storeId", stores.get(position).getStoreId());
				startActivity(intent);
			}
		});
		btnHistory = (Button) findViewById(R.id.btn_history);
		btnHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FavoritesAndHistoryActivity.this, HistoryActivity.class);
				startActivity(intent);
			}
		});
		noDataView = (NoDataView) findViewById(R.id.no_data_favorites);
		// Puts the no-data view in its defult state before any data arrives; fillData later sets
		// it to nodata or back to defult.
		noDataView.postHandle(NoDataView.defult);

	}

	@Override
	protected void initData() {
		// Empty lists mean the tab handlers see size 0 rather than null if the user switches tabs
		// before the reply arrives.
		goods = new ArrayList<>();
		stores = new ArrayList<>();
		HashMap<String, String> params = new HashMap<>();
		// Concatenation with an empty string turns the numeric id into text for the form
		// parameter, e.g. 42 becomes "42".
		params.put("userId", "" + NordeTroApplication.getInstance().getUserId());
		OkHttpClientManager.postSafeAsyn("http://app.shop.example:9080/shop-web/favoritesController/getFavoritesList.do",
				"getFavoritesList",
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
					}

					@Override
					public void onResponse(String response) {
						LogUtils.info(response);
						try {
							// The reply must be a JSON array whose first element holds the
							// favorites object. Any parse failure or missing field lands in the
							// empty catch, so the lists and views stay as they were.
							JSONObject jsonObject = JSONArray.parseArray(
									response).getJSONObject(0);
							Favorite favorite = JSONObject.parseObject(
									jsonObject.toJSONString(), Favorite.class);
							// Both lists are swapped before fillData, so the grid adapter and the
							// goods click handler read the same list.
							goods = favorite.getBody().getEnshrineGoodsList();
							stores = favorite.getBody().getEnshrineStoreList();
							fillData(favorite);
						} catch (Exception e) {

						}
					}
				}, params);
	}

	/**
	 * Fills only the goods grid, which matches the goods tab; the stores list gets its adapter
	 * only when its tab is selected.
	 */
	private void fillData(Favorite favorite) {
		if (goods == null || goods.size() == 0) {
			gvFavorites.setVisibility(View.GONE);
			noDataView.postHandle(NoDataView.nodata);
		} else {
			gvFavorites.setVisibility(View.VISIBLE);
			noDataView.postHandle(NoDataView.defult);
			favoritesGoodsAdapter = new FavoritesGoodsAdapter(this, goods);
			gvFavorites.setAdapter(favoritesGoodsAdapter);
		}
	}

	/**
	 * Uses goback, so initView must already have run.
	 */
	@Override
	protected void setListenr() {
		goback.setOnClickListener(this);
	}

	@Override
	protected void processClick(View view) {
		switch (view.getId()) {
			case R.id.goback:
				finish();
				break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each branch hides the other tab's view, so at most one of the grid and the list is
		// visible. A null or empty list hides both and sets the no-data view to nodata.
		switch (checkedId) {
			case R.id.btn_goods:
				if (goods == null || goods.size() == 0) {
					gvFavorites.setVisibility(View.GONE);
					lvStores.setVisibility(View.GONE);
					noDataView.postHandle(NoDataView.nodata);
				} else {
					gvFavorites.setVisibility(View.VISIBLE);
					lvStores.setVisibility(View.GONE);
					noDataView.postHandle(NoDataView.defult);
				}
				break;
			case R.id.btn_stores:
				if (stores == null || stores.size() == 0) {
					lvStores.setVisibility(View.GONE);
					gvFavorites.setVisibility(View.GONE);
					noDataView.postHandle(NoDataView.nodata);
				} else {
					if (storesFavoritesAdapter == null) {
						storesFavoritesAdapter = new StoresFavoritesAdapter(FavoritesAndHistoryActivity.this, stores);
					}
					gvFavorites.setVisibility(View.GONE);
					lvStores.setVisibility(View.VISIBLE);
					noDataView.postHandle(NoDataView.defult);
					lvStores.setAdapter(storesFavoritesAdapter);
				}
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(FavoritesAndHistoryActivity.this, GoodsDetailActivity.class);
		intent.putExtra("goodsId", goods.get(position).getGoodsId());
		startActivity(intent);
	}
}
