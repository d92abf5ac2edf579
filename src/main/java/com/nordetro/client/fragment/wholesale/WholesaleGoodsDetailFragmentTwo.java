/*
 * Builds the second detail page once in onCreateView from the host activity's mGoodsInfo: the HTML
 * description goes into a WebView and one inflated row per recommended goods is added to a list. A
 * tap on a row is passed to the listener with that goods' id, so the host decides how to switch.
 * Nothing refreshes this view afterwards, so it shows the goods as they were when the view was
 * created.
 */
package com.nordetro.client.fragment.wholesale;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordetro.client.R;
import com.nordetro.client.activity.wholesale.WholesaleGoodsDetailActivity;
import com.nordetro.client.bean.WholesaleGoodsBody;
import com.nordetro.client.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 批发商品详情第二页：图文详情和同店推荐，点推荐商品切换到该商品
 */
public class WholesaleGoodsDetailFragmentTwo extends Fragment {
	/**
	 * Optional; when it is unset, taps on recommended rows do nothing.
	 */
	private ChangeGoodsListener listener;

	public void setListener(ChangeGoodsListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.wholesale_fragment_goodsdetail_two, container, false);
		WebView wv_goods_body = (WebView) view.findViewById(R.id.wv_goods_body);
		LinearLayout ll_recommend = (LinearLayout) view.findViewById(R.id.ll_recommend);
		WholesaleGoodsBody goods = ((WholesaleGoodsDetailActivity) getActivity()).mGoodsInfo;
		// With no goods yet the empty layout is returned, and no later refresh fills it.
		if (goods == null) {
			return view;
		}
		if (goods.goodsBody != null) {
			// HTML is loaded as a string with no base URL, as text/html in utf-8.
			wv_goods_body.loadDataWithBaseURL(null, goods.goodsBody, "text/html", "utf-8", null);
		}
		for (final WholesaleGoodsBody.Recommend recommend : goods.recommendList) {
			// Inflated against the list for layout params but not attached, and then added
			// explicitly below.
			View item = inflater.inflate(R.layout.wholesale_recommend_item, ll_recommend, false);
			ImageView iv_pic = (ImageView) item.findViewById(R.id.goods_pic);
			TextView tv_name = (TextView) item.findViewById(R.id.goods_name);
			TextView tv_price = (TextView) item.findViewById(R.id.goods_price);
			ImageLoader.getInstance().displayImage(recommend.goodsPicUrl, iv_pic, Utils.getDisplayImageOptions());
			tv_name.setText(recommend.goodsName);
			tv_price.setText("￥" + recommend.goodsPrice);
			// Each row's listener captures its own final recommend, so a tap reports the goodsId
			// of that row.
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.chnageGoods(recommend.goodsId);
					}
				}
			});
			ll_recommend.addView(item);
		}
		return view;
	}

	public interface ChangeGoodsListener {
		void chnageGoods(int goodsId);
	}
}
