/*
 * Builds the wholesale home screen from one server response. loadData posts to the home-list
 * endpoint on a background Server task and parses the JSON into WholesaleHomeListBean. fillData
 * then spreads its body into two advert rows and two WebViews. The loaded flag is shared with
 * lazyLoad, so a successful load is not repeated and a failed one is tried again on the next
 * lazyLoad. Each advert opens goods detail or a shop, depending on its content type.
 */
package com.nordetro.client.fragment.wholesale;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.nordetro.client.R;
import com.nordetro.client.activity.wholesale.PartnerShop;
import com.nordetro.client.activity.wholesale.WholesaleCategoryActivity;
import com.nordetro.client.activity.wholesale.WholesaleGoodsDetailActivity;
import com.nordetro.client.activity.wholesale.WholesaleSearchActivity;
import com.nordetro.client.bean.WholesaleHomeListBean;
import com.nordetro.client.fragment.BaseFragment;
import com.nordetro.client.netWork.Server;
import com.nordetro.client.netWork.WsPost;
import com.nordetro.client.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 批发首页：分类入口、搜索框、轮播广告、普通广告、精选和商品街
 */
public class WholeSaleHomeFragment extends BaseFragment implements View.OnClickListener {
	private View view;
	private LinearLayout ll_carousel;
	private LinearLayout ll_ordinary;
	private WebView wv_selections;
	private WebView wv_street;
	private WholesaleHomeListBean homeList;
	/**
	 * Set only after a response with status 0 and a body. Until then, lazyLoad keeps calling
	 * loadData.
	 */
	private boolean loaded = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_wholesale_home, container, false);
		TextView tv_search = (TextView) view.findViewById(R.id.tv_search);
		tv_search.setOnClickListener(this);
		view.findViewById(R.id.tv_category).setOnClickListener(this);
		ll_carousel = (LinearLayout) view.findViewById(R.id.ll_carousel);
		ll_ordinary = (LinearLayout) view.findViewById(R.id.ll_ordinary);
		wv_selections = (WebView) view.findViewById(R.id.wv_selections);
		wv_street = (WebView) view.findViewById(R.id.wv_street);
		// Loads right away when the view is created instead of waiting for lazyLoad.
		loadData();
		return view;
	}

	@Override
	protected void lazyLoad() {
		// view is null before onCreateView, so earlier calls do nothing.
		if (view != null && !loaded) {
			loadData();
		}
	}

	private void loadData() {
		new Server(getActivity(), "正在加载……") {
			@Override
			protected Integer doInBackground(String... params) {
				try {
					JSONObject resp = WsPost.post(WsPost.PIFA + "indexController/getHomeList.do", "getHomeList",
							new JSONObject());
					homeList = JSONObject.parseObject(resp.toJSONString(), WholesaleHomeListBean.class);
					// Keeps the raw JSON text next to the parsed fields.
					homeList.json = resp.toJSONString();
					// Any exception, such as a null response or a parse failure, becomes -1, which
					// onPostExecute handles like a failed status.
					return homeList.status;
				} catch (Exception e) {
					return -1;
				}
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				// result is checked first, so homeList.body is read only when parsing succeeded.
				// The getActivity check keeps the toast from being shown once the fragment has
				// left its activity.
				if (result == 0 && homeList.body != null) {
					loaded = true;
					fillData(homeList.body);
				} else if (getActivity() != null) {
					Toast.makeText(getActivity(), "网络连接失败……", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute("");
	}

	private void fillData(WholesaleHomeListBean.Body body) {
		addAdvs(ll_carousel, body.carouselList);
		addAdvs(ll_ordinary, body.ordinaryList);
		if (body.selectUrl != null) {
			// Appends devType=2 with ? or &, depending on whether a query already exists. For
			// example, a/b becomes a/b?devType=2, and a/b?x=1 becomes a/b?x=1&devType=2.
			wv_selections.loadUrl(body.selectUrl + (body.selectUrl.contains("?") ? "&devType=2" : "?devType=2"));
		}
		if (body.streetUrl != null) {
			wv_street.loadUrl(body.streetUrl + (body.streetUrl.contains("?") ? "&devType=2" : "?devType=2"));
		}
	}

	/**
	 * 每条广告一行：图片和名称，点击按广告类型跳转（1商品 2店铺）
	 */
	private void addAdvs(LinearLayout parent, List<WholesaleHomeListBean.Body.AdvBean> advs) {
		// Clearing first means a repeated fill replaces the rows instead of adding to them. A null
		// list leaves the container empty.
		parent.removeAllViews();
		if (advs == null) {
			return;
		}
		for (final WholesaleHomeListBean.Body.AdvBean adv : advs) {
			View item = LayoutInflater.from(getActivity()).inflate(R.layout.wholesale_home_adv_item, parent, false);
			ImageView iv_adv = (ImageView) item.findViewById(R.id.iv_adv);
			TextView tv_adv_name = (TextView) item.findViewById(R.id.tv_adv_name);
			ImageLoader.getInstance().displayImage(adv.madvImageUrl, iv_adv, Utils.getDisplayImageOptions());
			tv_adv_name.setText(adv.appName);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					advJump(adv);
				}
			});
			parent.addView(item);
		}
	}

	private void advJump(WholesaleHomeListBean.Body.AdvBean adv) {
		// The content type is compared as a string. Any value other than 1 or 2 makes the click do
		// nothing.
		if ("1".equals(adv.madvContentType)) {
			Intent intent = new Intent(getActivity(), WholesaleGoodsDetailActivity.class);
			intent.putExtra("goodsType", 1);
			intent.putExtra("goodsId", adv.madvContentId);
			startActivity(intent);
		} else if ("2".equals(adv.madvContentType)) {
			Intent intent = new Intent(getActivity(), PartnerShop.class);
			intent.putExtra("type", 1);
			// The shop screen gets the id as a String extra, while goods detail receives
			// madvContentId unconverted.
			intent.putExtra("storeId", adv.madvContentId + "");
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_search:
			startActivity(new Intent(getActivity(), WholesaleSearchActivity.class));
			break;
		case R.id.tv_category:
			startActivity(new Intent(getActivity(), WholesaleCategoryActivity.class));
			break;
		}
	}
}
