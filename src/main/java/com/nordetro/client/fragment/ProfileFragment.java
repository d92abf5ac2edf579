/*
 * Shows the signed-in user's profile page: balance, code number, zhihui bean count, avatar and a
 * distribution entry. It also sends taps on its entries to other screens. onCreateView binds the
 * views, sets up the image loader and fills the values from the local user database through
 * initData. onResume and lazyLoad fetch fresh member info from the server, save it to that
 * database and to Constants.userBalance, then call initData again to redraw. A user ID above zero
 * counts as signed in, and most entries send other users to LoginActivity instead.
 */
package com.nordetro.client.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetro.client.R;
import com.nordetro.client.activity.AddressListActivity;
import com.nordetro.client.activity.ComplainsListActivity;
import com.nordetro.client.activity.FavoritesAndHistoryActivity;
import com.nordetro.client.activity.InsideLetterActivity;
import com.nordetro.client.activity.LoginActivity;
import com.nordetro.client.activity.MydistributionAtivity;
import com.nordetro.client.activity.OrderListActivity;
import com.nordetro.client.activity.PayAgentListActivity;
import com.nordetro.client.activity.PersonalInfoActivity;
import com.nordetro.client.activity.ServiceSettingActivity;
import com.nordetro.client.activity.WalletActivity;
import com.nordetro.client.app.Constants;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.MemberInfo;
import com.nordetro.client.dbutils.UserInfoDBUtil;
import com.nordetro.client.netWork.CuncResponse;
import com.nordetro.client.netWork.GetMemberInfo;
import com.nordetro.client.netWork.Server;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ProfileFragment extends BaseFragment implements View.OnClickListener{
	
	/**
	 * Set true once onCreateView has bound the views, so lazyLoad never writes to views that do
	 * not exist yet.
	 */
	private boolean isPrepared;
	private TextView mBalance;
	private ImageView is_login_image;
	private TextView mcode;
	
	/**
	 * Shared singleton loader; it is configured in onCreateView before initData first calls
	 * displayImage.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions loadOptions;
	private TextView mZhihuiBean;
	private LinearLayout mMyDistribution;
	private RelativeLayout llInsideMessage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent and not attached; the fragment framework adds the returned
		// view itself.
		View view = inflater.inflate(R.layout.fragment_profile, null, false);
		initView(view);
		isPrepared = true;
		// Must come before initData below, which is the first place the loader displays an image.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				getActivity()).build();
		imageLoader.init(configuration);
		// Shows the default avatar while loading, on failure and for an empty URL. Caching is off,
		// so the avatar is fetched on every display. RGB_565 uses half the memory of ARGB_8888,
		// and a corner radius of 200 px draws the avatar as a circle.
		loadOptions = new DisplayImageOptions.Builder() 
		.showImageForEmptyUri(R.mipmap.ic_pople_default) 
		.showImageOnFail(R.mipmap.ic_pople_default) 
		.showImageOnLoading(R.mipmap.ic_pople_default) 
		.resetViewBeforeLoading(true)  
		.bitmapConfig(Bitmap.Config.RGB_565)  
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT) 
		.cacheInMemory(false)
		.cacheOnDisc(false) 
		.displayer(new RoundedBitmapDisplayer(200))  
		.build();  
		// Fills the views from the database straight away, so stored values show before any
		// network refresh.
		initData();
		return view;
	}
	
	@Override
	protected void lazyLoad() {
		// All three checks are needed: a prepared view, the inherited visibility flag and a
		// signed-in user.
		if (isPrepared && isVisible && NordeTroApplication.getInstance().getUserId()>0) {
			getMemberInfo(NordeTroApplication.getInstance().getUserId());
		}
	};
	@Override
	public void onResume() {
		super.onResume();
		// Redraws from the database first, so changes saved by screens opened from here show on
		// return. The server refresh then runs only when the fragment is visible.
		initData();
		if (NordeTroApplication.getInstance().getUserId()>0&&isVisible) {
			getMemberInfo(NordeTroApplication.getInstance().getUserId());
		}
	}
	/**
	 * doInBackground fetches and stores the member info and returns a code; onPostExecute acts on
	 * that code on the UI side.
	 */
	private void getMemberInfo(final int userId){
		Server server = new Server(getActivity(), "正在刷新数据……") {
			
			@Override
			protected Integer doInBackground(String... params) {
				// -1 means failure; any exception during the request or parsing also ends as -1.
				Integer respCode = -1;
				GetMemberInfo task = new GetMemberInfo();
				try {
					CuncResponse response = task.request(userId);
					MemberInfo memberInfo = task.getMemberInfo(response.RespBody);
					if (memberInfo != null) {
						// The stored row is keyed by the current app user ID, the same ID initData
						// later uses to read it back.
						memberInfo.userId = NordeTroApplication.getInstance().getUserId();
						// The balance is kept in a static field, and initData reads it from there
						// rather than from the database row.
						Constants.userBalance = memberInfo.userBalance;
						UserInfoDBUtil.getinstanse(getActivity()).insertOrUpdataUser(memberInfo);					
					}
					Log.e("afei", "memberInfo to string" + memberInfo.toString());
					// The server's own code is passed on; only 0 and -1 are acted on after the
					// task.
					respCode = response.RespCode;
				} catch (Exception e) {
					respCode = -1;
				}
				return respCode;
			}
			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				// The fragment may have left its activity before the task ends; then there is no
				// context for views or toasts.
				if (getActivity() == null) {
					return;
				}
				// 0 redraws from the row just saved and -1 shows a failure toast. Any other code
				// leaves the screen unchanged with no message.
				if (result == 0) {
					initData();
				} else if (result == -1) {
					Toast.makeText(getActivity(), "数据刷新失败", Toast.LENGTH_LONG).show();
				}
			}
		};
		server.execute("");
	}
	
	/**
	 * Registers this fragment as the click handler for every entry. The balance, code and bean
	 * views are only kept for initData, and the avatar is clickable as well.
	 */
	private void initView(View view){
		//站内信
		llInsideMessage = (RelativeLayout) view.findViewById(R.id.ll_inside_message);
		llInsideMessage.setOnClickListener(this);
		//我的订单
		LinearLayout myOrderAll = (LinearLayout) view.findViewById(R.id.my_order_all);
		myOrderAll.setOnClickListener(this);
		//编辑个人信息
		ImageView editProfile = (ImageView) view.findViewById(R.id.edit_profile);
		editProfile.setOnClickListener(this);
		//邮寄地址
		LinearLayout myAddress = (LinearLayout) view.findViewById(R.id.my_address);
		myAddress.setOnClickListener(this);
		//收藏夹
		LinearLayout myFavorite = (LinearLayout) view.findViewById(R.id.my_store_layout);
		myFavorite.setOnClickListener(this);
		//退换货
		LinearLayout mAfterSales = (LinearLayout) view.findViewById(R.id.exchange_view);
		mAfterSales.setOnClickListener(this);
		//待评价
		LinearLayout mAppraise = (LinearLayout) view.findViewById(R.id.wait_appraise_view);
		mAppraise.setOnClickListener(this);
		//待收货
		LinearLayout mTackGoods = (LinearLayout) view.findViewById(R.id.wait_tack_goods_view);
		mTackGoods.setOnClickListener(this);
		//我的分销
		mMyDistribution = (LinearLayout) view.findViewById(R.id.my_distribution);
		mMyDistribution.setOnClickListener(this);
		//待付款
		LinearLayout mPaid = (LinearLayout) view.findViewById(R.id.wait_pay_view);
		mPaid.setOnClickListener(this);
		//钱包
		LinearLayout mWallet = (LinearLayout) view.findViewById(R.id.my_wallet_layout);
		mWallet.setOnClickListener(this);
		//设置
		LinearLayout mSetting = (LinearLayout) view.findViewById(R.id.home_setting_layout);
		mSetting.setOnClickListener(this);
		//帮助
		LinearLayout mHelp = (LinearLayout) view.findViewById(R.id.home_help);
		mHelp.setOnClickListener(this);
		//投诉
		LinearLayout mComplaints = (LinearLayout) view.findViewById(R.id.ll_complain);
		mComplaints.setOnClickListener(this);
		//代付
		LinearLayout ll_pay_for_another = (LinearLayout) view.findViewById(R.id.ll_pay_for_another);
		ll_pay_for_another.setOnClickListener(this);
		//余额
		mBalance = (TextView) view.findViewById(R.id.user_balance);
		//下线
		mcode = (TextView) view.findViewById(R.id.user_code);
		//智慧豆
		mZhihuiBean = (TextView) view.findViewById(R.id.zhihui_bean);
		//头像UI
		is_login_image = (ImageView) view.findViewById(R.id.is_login_image);
		is_login_image.setOnClickListener(this);
	}

	/**
	 * Reads the profile row for the current user. When no row exists yet, the views keep whatever
	 * they showed before.
	 */
	private void initData(){
		if (NordeTroApplication.getInstance().getUserId() > 0) {
			MemberInfo info = UserInfoDBUtil.getinstanse(getActivity())
					.getProfile(NordeTroApplication.getInstance().getUserId());
			if (info != null) {
				// Example: userType 2 or 3 shows the distribution entry; 1 or any other value
				// hides it.
				if (info.userType == 2 || info.userType == 3) {
					mMyDistribution.setVisibility(View.VISIBLE);
				} else {
					mMyDistribution.setVisibility(View.GONE);
				}
				// Adding an empty string passes text, so setText never reads a number as a
				// resource ID.
				mcode.setText(info.codeNum+"");
				mBalance.setText(Constants.userBalance+"");
				mZhihuiBean.setText(info.zhihuiBean+"");
				imageLoader.displayImage(info.userHeadUrl,is_login_image, loadOptions);
			}
		} else {
			// Signed-out state: distribution hidden, all counters 0 and the default avatar.
			mMyDistribution.setVisibility(View.GONE);
			mcode.setText("0");
			mBalance.setText("0");
			mZhihuiBean.setText("0");
			is_login_image.setImageResource(R.mipmap.ic_pople_default);
		}
	}
	
	/**
	 * Guarded cases call isLogined, which has already opened the login screen when it returns
	 * false, so they only need to return.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.wait_pay_view:
			if (!isLogined()) {
				return;
			}
			intent = new Intent(getActivity(),OrderListActivity.class);
			// The index extra picks the order list tab: 0 from my_order_all, 1 from wait_pay_view,
			// 2 from wait_appraise_view, 4 from exchange_view and 5 from wait_tack_goods_view.
			// This screen never sends 3.
			intent.putExtra("index", 1);
			startActivity(intent);
			break;
		case R.id.wait_appraise_view:
			if (!isLogined()) {
				return;
			}
			intent = new Intent(getActivity(),OrderListActivity.class);
			intent.putExtra("index", 2);
			startActivity(intent);
			break;
		case R.id.is_login_image:
			if (!isLogined()) {
				return;
			}
			intent = new Intent(getActivity(),PersonalInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.edit_profile:
			if (!isLogined()) {
				return;
			}
			intent = new Intent(getActivity(),PersonalInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.my_order_all:
			if (!isLogined()) {
				return;
			}
			intent = new Intent(getActivity(),OrderListActivity.class);
			intent.putExtra("index", 0);
			startActivity(intent);
			break;
		case R.id.wait_tack_goods_view:
			if (!isLogined()) {
				return;
			}
			intent = new Intent(getActivity(),OrderListActivity.class);
			intent.putExtra("index", 5);
			startActivity(intent);
			break;
		case R.id.exchange_view:
			if (!isLogined()) {
				return;
			}
			intent = new Intent(getActivity(),OrderListActivity.class);
			intent.putExtra("index", 4);
			startActivity(intent);
			break;
		case R.id.my_wallet_layout:
			if (!isLogined()) {
				return;
			}
			intent = new Intent(getActivity(),WalletActivity.class);
			startActivity(intent);
			break;
		case R.id.my_address:
			if (!isLogined()) {
				return;
			}
			intent = new Intent(getActivity(),AddressListActivity.class);
			startActivity(intent);
			break;
		case R.id.home_setting_layout:
			// Settings and help both open ServiceSettingActivity and need no sign-in.
			intent = new Intent(getActivity(),ServiceSettingActivity.class);
			startActivity(intent);
			break;
			case R.id.ll_inside_message:
				if (!isLogined()) {
					return;
				}
				intent = new Intent(getActivity(), InsideLetterActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_pay_for_another:
				if (!isLogined()) {
					return;
				}
				intent = new Intent(getActivity(), PayAgentListActivity.class);
				startActivity(intent);
				break;
			case R.id.home_help:
			intent = new Intent(getActivity(),ServiceSettingActivity.class);
			startActivity(intent);
			break;
		case R.id.my_store_layout:
			if (!isLogined()) {
				return;
			}
			intent = new Intent(getActivity(),FavoritesAndHistoryActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_complain:
			// Tests for an ID of exactly zero instead of calling isLogined; a zero ID opens the
			// login screen and stops there.
			if (NordeTroApplication.getInstance().getUserId()==0) {
				intent = new Intent(getActivity(),LoginActivity.class);
				startActivity(intent);
				return;
			}
			intent = new Intent(getActivity(),ComplainsListActivity.class);
			startActivity(intent);
			break;
		case R.id.my_distribution:
			if (!isLogined()) {
				return;
			}
			intent = new Intent(getActivity(),MydistributionAtivity.class);
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * Treats any ID of zero or below as signed out. As a side effect it starts LoginActivity
	 * before returning false.
	 */
	private boolean isLogined() {
		if (NordeTroApplication.getInstance().getUserId() <= 0) {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			this.startActivity(intent);
			return false;
		}
		return true;
	}
}
