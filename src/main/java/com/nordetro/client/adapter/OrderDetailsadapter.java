/*
 * Binds the goods of one order into a list, one row per goods entry, with its picture, name, price
 * and count. Each row can show a complaint button and can open a goods detail screen. The
 * constructor's list, order id and `from` value feed every bind. `from` picks the detail screen
 * and is also passed on to the complaint screen. Each bind reuses a recycled row through its
 * holder tag.
 */
package com.nordetro.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetro.client.R;
import com.nordetro.client.activity.BuyersComplaintsActivity;
import com.nordetro.client.activity.GoodsDetailActivity;
import com.nordetro.client.activity.wholesale.WholesaleGoodsDetailActivity;
import com.nordetro.client.bean.OrderDetails;
import com.nordetro.client.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class OrderDetailsadapter extends BaseAdapter {

	/**
	 * Used both to inflate rows and to start the detail and complaint activities.
	 */
	private Context context;
	/**
	 * Supplies every row; getCount and getItem read it directly, so it must not be null.
	 */
	private ArrayList<OrderDetails.BodyEntity.GoodsListEntity> commodityList;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = Utils.getDisplayImageOptions();

	/**
	 * Sent to the complaint screen as a string, e.g. 1024 becomes "1024".
	 */
	private int orderId;
	private int from; // 订单是哪里点进来的

	public OrderDetailsadapter(Context context,
			ArrayList<OrderDetails.BodyEntity.GoodsListEntity> commodityList, int orderId, int from) {
		this.context = context;
		this.commodityList = commodityList;
		this.orderId = orderId;
		this.from = from;
	}

	@Override
	public int getCount() {
		return commodityList.size();
	}

	@Override
	public Object getItem(int position) {
		return commodityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a freshly inflated row looks up its views; a recycled row gets them back from the
		// holder stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.order_details_item, null);
			holder.details_item_iv = (ImageView) convertView
					.findViewById(R.id.details_item_iv);
			holder.details_item_shopname = (TextView) convertView
					.findViewById(R.id.details_item_shopname);
			holder.details_item_price = (TextView) convertView
					.findViewById(R.id.details_item_price);
			holder.details_item_number = (TextView) convertView
					.findViewById(R.id.details_item_number);
			holder.details_item_rl = (RelativeLayout) convertView
					.findViewById(R.id.details_item_rl);
			holder.details_item_bt = (Button) convertView
					.findViewById(R.id.details_item_bt);
			holder.details_ll = (LinearLayout) convertView
					.findViewById(R.id.details_ll);
			holder.details_line = convertView.findViewById(R.id.details_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.details_item_bt.setText("投诉");
		// Only an ifComplain value of 1 shows the complaint row and divider; any other value, e.g.
		// 0 or 2, hides both.
		if (commodityList.get(position).getIfComplain() == 1) {
			holder.details_item_rl.setVisibility(View.VISIBLE);
			holder.details_line.setVisibility(View.VISIBLE);
			holder.details_item_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The flag is read again at click time, so the branch follows the entry's
					// value when tapped rather than when bound.
					if (commodityList.get(position).getIfComplain() == 1) {
						Intent intent = new Intent(context,
								BuyersComplaintsActivity.class);
						// Order and goods ids travel as strings here, while `from` stays an int.
						intent.putExtra("orderId", "" + orderId);
						intent.putExtra("goodsId", ""
								+ commodityList.get(position).getGoodsId());
						intent.putExtra("from", from);
						context.startActivity(intent);
					} else if (commodityList.get(position).getIfComplain() == 2) {
						Toast.makeText(context, "处理中,请耐心等待", Toast.LENGTH_SHORT)
								.show();
					}
				}
			});
		} else {
			holder.details_item_rl.setVisibility(View.GONE);
			holder.details_line.setVisibility(View.GONE);
		}
		
		holder.details_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only from == 0 opens the retail screen; any other value, e.g. 1, opens the
				// wholesale screen.
				if(from == 0){//零售订单详情点击，打开零售商品详情页
					Intent intent = new Intent(context,GoodsDetailActivity.class);
					intent.putExtra("goodsId", ""+commodityList.get(position).getGoodsId());
					context.startActivity(intent);
				} else{//批发商品详情
					Intent intent = new Intent(context, WholesaleGoodsDetailActivity.class);
					// Unlike the retail branch, the goods id is passed in its own type rather than
					// as a string, and goodsType is fixed at 1.
					intent.putExtra("goodsId",commodityList.get(position).getGoodsId());
					intent.putExtra("goodsType", 1);
					context.startActivity(intent);
				}
			}
		});

		imageLoader.displayImage(commodityList.get(position).getGoodsPicUrl(),
				holder.details_item_iv, options);
		holder.details_item_shopname.setText(commodityList.get(position)
				.getGoodsName());
		holder.details_item_price.setText("￥"
				+ commodityList.get(position).getGoodsPrice());
		// A count of 3 shows as "x3".
		holder.details_item_number.setText("x"
				+ commodityList.get(position).getGoodsNumber());
		return convertView;
	}

	private class ViewHolder {
		ImageView details_item_iv;
		TextView details_item_shopname;
		TextView details_item_price;
		TextView details_item_number;
		RelativeLayout details_item_rl;
		Button details_item_bt;
		LinearLayout details_ll;
		View details_line;
	}

}
