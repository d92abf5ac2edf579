/*
 * Lists distributor goods for the current user. It loads once with an empty keyword and again each
 * time search is tapped, using the trimmed keyword. Each load runs on a Server task that returns 1
 * when the request completed and 2 when it threw. On 1 with status "0", goodsList is replaced and
 * the adapter, which reads goodsList directly, is refreshed. Tapping a row opens goods detail, and
 * each row's share button opens InnerShareActivity with the goods id parsed as an int.
 */
package com.nordetro.client.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetro.client.R;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.DistributionGoodsBean;
import com.nordetro.client.netWork.GetDistributorGoodsList;
import com.nordetro.client.netWork.Server;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 分销商品列表：按关键字搜索，可把商品分享给自己的会员
 */
public class DistributionGoodsListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ImageView goback;
	private EditText et_keyword;
	private Button bt_search;
	private ListView lv;
	private TextView tv_no_goods;
	/**
	 * Last fetched response, set on the worker thread and read in onPostExecute.
	 */
	private DistributionGoodsBean response;
	/**
	 * Backing list for the adapter; it changes only on the UI thread, always followed by
	 * notifyDataSetChanged.
	 */
	private List<DistributionGoodsBean.Goods> goodsList = new ArrayList<DistributionGoodsBean.Goods>();
	private GoodsAdapter adapter;
	/**
	 * ARGB_8888 keeps full color quality at the cost of more memory per bitmap.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.mipmap.home_goods_loading_bg)
			.showImageForEmptyUri(R.mipmap.home_goods_loading_bg)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.build();

	@Override
	protected void initView() {
		setContentView(R.layout.activity_distribution_goods_list);
		goback = (ImageView) findViewById(R.id.goback);
		et_keyword = (EditText) findViewById(R.id.et_keyword);
		bt_search = (Button) findViewById(R.id.bt_search);
		lv = (ListView) findViewById(R.id.lv);
		tv_no_goods = (TextView) findViewById(R.id.tv_no_goods);
		adapter = new GoodsAdapter();
		lv.setAdapter(adapter);
	}

	@Override
	protected void initData() {
		// The first load sends an empty keyword before the user has typed anything.
		getGoodsList("");
	}

	@Override
	protected void setListenr() {
		goback.setOnClickListener(this);
		bt_search.setOnClickListener(this);
		lv.setOnItemClickListener(this);
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		case R.id.bt_search:
			getGoodsList(et_keyword.getText().toString().trim());
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, GoodsDetailActivity.class);
		// position maps straight into goodsList because the list view has no header rows added.
		intent.putExtra("goodsId", goodsList.get(position).goodsId);
		startActivity(intent);
	}

	private void getGoodsList(final String keyWord) {
		new Server(this, "正在加载……") {
			@Override
			protected Integer doInBackground(String... params) {
				try {
					response = new GetDistributorGoodsList().request(NordeTroApplication.getInstance().getUserId(), keyWord);
					// 1 only means no exception was thrown; the response status is checked
					// separately in onPostExecute.
					return 1;
				} catch (Exception e) {
					return 2;
				}
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				switch (result) {
				case 1:
					// A status other than "0" leaves the old list on screen and only shows a
					// toast.
					if ("0".equals(response.status)) {
						goodsList.clear();
						if (response.body != null && response.body.goodsList != null) {
							goodsList.addAll(response.body.goodsList);
						}
						adapter.notifyDataSetChanged();
						// The empty-state text shows exactly when the refreshed list has no items.
						tv_no_goods.setVisibility(goodsList.size() == 0 ? View.VISIBLE : View.GONE);
					} else {
						Toast.makeText(DistributionGoodsListActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					}
					break;
				case 2:
					Toast.makeText(DistributionGoodsListActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}.execute("");
	}

	class GoodsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return goodsList.size();
		}

		@Override
		public Object getItem(int position) {
			return goodsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new view is inflated only when convertView is null, and its
			// holder is stored in the view's tag.
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(DistributionGoodsListActivity.this, R.layout.distribution_goods_item, null);
				holder = new ViewHolder();
				holder.goodsImage = (ImageView) convertView.findViewById(R.id.goods_image);
				holder.goodsName = (TextView) convertView.findViewById(R.id.goods_name);
				holder.goodsPrice = (TextView) convertView.findViewById(R.id.goods_price);
				holder.share = (Button) convertView.findViewById(R.id.bt_share_goods);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final DistributionGoodsBean.Goods goods = goodsList.get(position);
			ImageLoader.getInstance().displayImage(goods.goodsImage, holder.goodsImage, options);
			holder.goodsName.setText(goods.goodsName);
			holder.goodsPrice.setText("￥" + goods.goodsPrice);
			// 圈内分享：把商品分享给自己的会员
			holder.share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(DistributionGoodsListActivity.this, InnerShareActivity.class);
					// goodsId is held as a String and parsed to int for the extra; a non-numeric
					// id throws NumberFormatException on tap.
					intent.putExtra("goods_id", Integer.parseInt(goods.goodsId));
					startActivity(intent);
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView goodsImage;
			TextView goodsName;
			TextView goodsPrice;
			Button share;
		}
	}
}
