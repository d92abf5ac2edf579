/*
 * Empty-state overlay with three alternative panels: an empty cart, a logged-out user and no data.
 * postHandle hides all three through reset and then shows the one chosen, or hides the whole view.
 * The setters change its text and image, and clicks on the login button are passed to the listener
 * given through setOnClickListener.
 */
package com.nordetro.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordetro.client.R;

public class NoDataView extends RelativeLayout implements View.OnClickListener {
	public static final int defult   = 0;// 有数据
	public static final int noshopcart =1;//购物车
	public static final int nologin = 2;//未登录
	public static final int nodata = 3;//没有数据

	
	private View rootView;
	private LinearLayout layout_nologin;
	private View.OnClickListener listener;
	private TextView tv_nodata_word;
	private ImageView iv_nodata_img;
	private TextView tv_no_car;
	private LinearLayout layout_noshopcart;
	private LinearLayout layout_nodata;


	public NoDataView(Context context) {
		super(context);
		init(context);
	}

	public NoDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// With this view as the root, inflate attaches the layout and returns the root, so
		// rootView is this view and hiding it hides the whole overlay.
		rootView  = View.inflate(context, R.layout.layout_nodata, this);

		layout_noshopcart = (LinearLayout) rootView.findViewById(R.id.layout_noshopcart);
		layout_nologin = (LinearLayout) rootView.findViewById(R.id.layout_nologin);
		layout_nodata = (LinearLayout) rootView.findViewById(R.id.layout_nodata);
		tv_nodata_word =  (TextView) rootView.findViewById(R.id.tv_nodata_word);
		tv_no_car =  (TextView) rootView.findViewById(R.id.tv_no_car);
		iv_nodata_img = (ImageView) rootView.findViewById(R.id.iv_nodata_img);
		// Only the login button is wired, so clicks elsewhere reach no listener.
		rootView.findViewById(R.id.bt_login).setOnClickListener(this);
	}
	
	/**
	 * 根据状态进行不同的页面显示
	 * @param which
	 */
	public void postHandle(int which) {
		// Resetting first keeps at most one panel visible, e.g. going from nologin to nodata hides
		// the login panel. Any code other than 1 to 3 hides the view.
		reset();
		rootView.setVisibility(View.VISIBLE);
		switch (which) {
		case defult:
			rootView.setVisibility(View.GONE);
			break;
		case noshopcart:
			layout_noshopcart.setVisibility(View.VISIBLE);
			break;
		case nologin:
			layout_nologin.setVisibility(View.VISIBLE);
			break;
		case nodata:
			layout_nodata.setVisibility(View.VISIBLE);
			break;
		default:
			rootView.setVisibility(View.GONE);
			break;
		}
	}
 
	@Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(v);
        }
    }
	 
	 
	//设置显示的文字
	public void setWords(String str) {
		tv_nodata_word.setText(str);
	}
	
	//设置购物车显示的文字
	public void setcar(String str) {
		tv_no_car.setText(str);
	}

	/**
	 * 用于设置无数据页面的图片
	 * @param resid 图片资源Id
	 * @param visible 是否显示图片
	 */
	public void setimg(int resid, boolean visible) {
		if (visible) {
			iv_nodata_img.setVisibility(View.VISIBLE);
			iv_nodata_img.setImageResource(resid);
		}else {
			iv_nodata_img.setVisibility(View.GONE);
		}
	}	
	
	
	@Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        // The listener is stored rather than registered on this view, so it receives only
        // login-button clicks, through onClick.
        this.listener = onClickListener;
    }
	
	public void reset() {
		layout_noshopcart.setVisibility(View.GONE);
		layout_nologin.setVisibility(View.GONE);
		layout_nodata.setVisibility(View.GONE);
	}
}
