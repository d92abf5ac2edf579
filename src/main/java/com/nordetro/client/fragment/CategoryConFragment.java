/*
 * Shows the second- and third-level categories under one first-level category, with an optional
 * banner above them. onCreateView reads classOneId from the arguments and posts a request built by
 * encoding. The callback parses the response into cateGoryTwo, and setBanner and setClass then
 * build the banner and one titled grid for each second-level class. cateGoryTwo is shared state
 * that grid item clicks and bannerJump read later, so those handlers depend on a successful
 * response having set it. options is built in onCreate and must exist before setBanner hands it to
 * the image loader.
 */
package com.nordetro.client.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nordetro.client.R;
import com.nordetro.client.activity.GoodsDetailActivity;
import com.nordetro.client.activity.GoodsSearchListActivity;
import com.nordetro.client.activity.StoreActivity;
import com.nordetro.client.adapter.Categoryadapter;
import com.nordetro.client.bean.CateGoryTwo;
import com.nordetro.client.netWork.OkHttpClientManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.squareup.okhttp.Request;

import org.json.JSONException;

public class CategoryConFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Set only when the response status is 0 and its body is non-empty. setBanner, setClass, the
	 * grid click handlers and bannerJump all read it afterwards.
	 */
	private CateGoryTwo cateGoryTwo;
	/**
	 * Kept from onCreateView so that setClass can still inflate rows when the asynchronous
	 * response arrives later.
	 */
	private LayoutInflater inflater;
	private LinearLayout ll_gridView;
	private ImageView iv_banner;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = null;
	Activity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same placeholder image covers an empty URI, a load failure and the time spent
		// loading. RGB_565 stores two bytes per pixel instead of the four of ARGB_8888, which
		// halves bitmap memory because the banner needs no alpha.
		options = new DisplayImageOptions.Builder()
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.mipmap.home_banner_loading_bg)
				// 设置图片加载或解码过程中发生错误显示的图片
				.showImageOnFail(R.mipmap.home_banner_loading_bg)
				// 设置图片下载期间显示的图片
				.showImageOnLoading(R.mipmap.home_banner_loading_bg)
				.resetViewBeforeLoading(// 设置图片在加载前是否重置、复位
						true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.displayer(new SimpleBitmapDisplayer()).build();// 构建完成
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		this.inflater = inflater;
		View view = inflater
				.inflate(R.layout.fragment_category_con, null);
		ll_gridView = (LinearLayout) view.findViewById(R.id.ll_gridView);
		iv_banner = (ImageView) view.findViewById(R.id.iv_banner);
		Bundle bundle = getArguments();
		// The caller must supply classOneId under this key; CategoryFragment.createView puts it
		// there.
		int classOneId = bundle.getInt("classOneId");
		// The request is sent every time the view is created, so recreating the view fetches the
		// data again.
		GetTypeList(classOneId);
		return view;
	}

	private void GetTypeList(int classOneId) {
		String httpUrl = "http://api.example:9080/shop-web/goodsClassController/getGoodsClassTwoList.do";
		String jsonstr = encoding(classOneId);
		OkHttpClientManager.postSafeAsyn(httpUrl,
				new OkHttpClientManager.ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {
						dialogDismiss();
						Toast.makeText(activity.getApplicationContext(),
								"获取分类失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onBefore(Request request) {
						super.onBefore(request);
						// The dialog is shown before the request goes out, and onAfter dismisses
						// it again.
						dialogShow(false);
					}

					@Override
					public void onAfter() {
						super.onAfter();
						dialogDismiss();
					}

					@Override
					public void onResponse(String response) {
						// The response is expected to be a JSON array whose first element carries
						// status and body. An empty string, a null array or an empty array ends
						// silently with no toast. A parse or access failure is caught below and
						// shows the "failed to get categories" toast.
						try {
							if (!TextUtils.isEmpty(response)) {
								JSONArray jsonArray = JSONArray
										.parseArray(response);
								if (jsonArray != null) {
									if (jsonArray.size() > 0) {
										JSONObject jsonObject = jsonArray
												.getJSONObject(0);
										int status = jsonObject
												.getInteger("status");
										if (status == 0
												&& !TextUtils
														.isEmpty(jsonObject
																.getString("body"))) {
											// The whole first element, not just its body, is
											// mapped onto CateGoryTwo, so the bean reads body from
											// its own body field.
											cateGoryTwo = JSONObject
													.parseObject(
															jsonObject
																	.toJSONString(),
															CateGoryTwo.class);
											// The banner and rows are built only when at least one
											// second-level class exists. An empty list shows the
											// "no data" toast instead and leaves the view empty.
											if (cateGoryTwo != null
													&& cateGoryTwo.getBody()
															.getClassTwoList()
															.size() > 0) {
												setBanner();
												setClass();

											} else {
												Toast.makeText(
														activity.getApplicationContext(),
														"暂无数据",
														Toast.LENGTH_SHORT)
														.show();
											}
										} else {
											Toast.makeText(
													activity.getApplicationContext(),
													"获取分类失败",
													Toast.LENGTH_SHORT).show();
										}
									}
								}
							}
						} catch (Exception e) {
							Toast.makeText(activity.getApplicationContext(),
									"获取分类失败", Toast.LENGTH_SHORT).show();
						}
					}
				}, jsonstr);
	}

	/**
	 * Builds a one-element JSON array holding an object with command getGoodsClassTwoList, empty
	 * sequenceID and checkDigit, and body {"classOneId": N}. For example, classOneId 5 yields a
	 * body of {"classOneId":5}. A JSONException is swallowed, and the array is still returned with
	 * whatever was put before it.
	 */
	private String encoding(int classOneId) {
		org.json.JSONObject jsonObj = null;
		jsonObj = new org.json.JSONObject();
		try {
			jsonObj.put("command", "getGoodsClassTwoList");
			jsonObj.put("sequenceID", "");
			jsonObj.put("checkDigit", "");
			org.json.JSONObject obj = new org.json.JSONObject();
			obj.put("classOneId", classOneId);
			jsonObj.put("body", obj);
		} catch (JSONException e) {
		}
		org.json.JSONArray ary = new org.json.JSONArray();
		ary.put(jsonObj);
		return ary.toString();
	}

	/**
	 * Adds one row to ll_gridView for each second-level class: a title from getClassTwoName and a
	 * grid of its third-level classes. Rows are appended without removing any earlier ones.
	 */
	private void setClass() {
		final int size = cateGoryTwo.getBody().getClassTwoList().size();
		for (int i = 0; i < size; i++) {
			View type_item = inflater.inflate(R.layout.category_adapter_item,
					null);
			TextView toptype = (TextView) type_item.findViewById(R.id.toptype);
			String typenam = cateGoryTwo.getBody().getClassTwoList().get(i)
					.getClassTwoName();
			toptype.setText(typenam);
			GridView gridView = (GridView) type_item
					.findViewById(R.id.gridView);
			Categoryadapter adapter = new Categoryadapter(
					activity.getApplicationContext(), cateGoryTwo.getBody()
							.getClassTwoList().get(i).getClassThreeList()); 
			gridView.setAdapter(adapter);
			// Copies the loop index into a final local so that each click listener looks up its
			// own row. position then indexes that row's third-level list; for example, row 2, cell
			// 3 sends the classThreeId of getClassTwoList().get(2).getClassThreeList().get(3).
			final int finalI = i;
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(
							activity.getApplicationContext(),
							GoodsSearchListActivity.class);
					intent.putExtra(
							"classId",
							cateGoryTwo.getBody().getClassTwoList()
									.get(finalI).getClassThreeList().get(position)
									.getClassThreeId());
					// Passes from=category alongside classId to GoodsSearchListActivity.
					intent.putExtra("from", "category");
					startActivity(intent);
				}
			});
			ll_gridView.addView(type_item);
		}
	}

	/**
	 * The banner gets a click listener and an image only when picUrl is non-empty. Otherwise it is
	 * hidden, so bannerJump cannot be reached without a URL.
	 */
	private void setBanner() {
		String picurl = cateGoryTwo.getBody().getPicUrl();
		if (!TextUtils.isEmpty(picurl)) {
			iv_banner.setOnClickListener(this);
			imageLoader.displayImage(picurl, iv_banner, options);
		} else {
			iv_banner.setVisibility(View.GONE);
		}
	}

	/**
	 * Left empty because loading already starts in onCreateView.
	 */
	@Override
	protected void lazyLoad() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_banner:
			bannerJump();
			break;

		default:
			break;
		}
	}

	/**
	 * A madvType of 1 opens goods detail with madvShowId as goodsId, and 2 opens the store page
	 * with it as storeId. Appending "" turns the id into a string, so 42 becomes "42". Any other
	 * type returns without navigating.
	 */
	private void bannerJump() {
		int madvType = cateGoryTwo.getBody().getMadvType();
		Intent intent;
		if (madvType == 1) {
			intent = new Intent(activity.getApplicationContext(),
					GoodsDetailActivity.class);
			intent.putExtra("goodsId", cateGoryTwo.getBody().getMadvShowId()+"");
		} else if (madvType == 2) {
			intent = new Intent(activity.getApplicationContext(),
					StoreActivity.class);
			intent.putExtra("storeId", cateGoryTwo.getBody().getMadvShowId()+"");
		} else {
			return;
		}
		// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity
		// context, as the application context used below is.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.getApplicationContext().startActivity(intent);
	}
}
