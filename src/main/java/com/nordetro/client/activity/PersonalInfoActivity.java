/*
 * Shows and edits the signed-in member's profile: it fills the fields from the local user
 * database, lets the user change nickname, sex, birthday and avatar through dialogs, and submits
 * all of them at once when the save control is tapped. The avatar path chains activity results:
 * camera (request 11) or gallery (request 13) each start a crop (request 12), whose file becomes
 * the avatar that is sent. A successful save is followed by a fresh profile fetch that rewrites
 * the local record and closes the screen. The year, month and day fields carry the stored birthday
 * into the date picker.
 */
package com.nordetro.client.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetro.client.R;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.MemberInfo;
import com.nordetro.client.dbutils.UserInfoDBUtil;
import com.nordetro.client.netWork.CuncResponse;
import com.nordetro.client.netWork.EditPersonalInfo;
import com.nordetro.client.netWork.GetMemberInfo;
import com.nordetro.client.netWork.Server;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 个人信息
 */
public class PersonalInfoActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView		goback;
	private LinearLayout	mAddress;
	private TextView		mUserName;
	private TextView		mNickName;
	private TextView		mSex;
	private TextView		mAge;
	private ImageView		mHead;
	private LinearLayout	nicknameLayout, sexLayout, ageLayout;
	private TextView		mSavePersonal;
	/**
	 * One process-wide loader instance; initView configures it before any image is shown.
	 */
	private ImageLoader		imageLoader	= ImageLoader.getInstance();
	private DisplayImageOptions options, loadOptions;
	/**
	 * Sex code: 1, 2 or 3, shown through getSex; holds 3 until initData loads the stored value.
	 */
	private int				sex			= 3;
	/**
	 * Where the camera is told to write its shot; set just before the camera starts and read again
	 * in onActivityResult.
	 */
	private String			photoPath	= "";
	/**
	 * This stays "" until a crop has finished. Saving before that sends the empty string as
	 * the image path.
	 */
	private String			outPhotoPath	= "";
	/** The crop's target while it runs. It becomes outPhotoPath once the crop has finished. */
	private String			cropPhotoPath	= "";

	@Override
	protected void initView() {
		setContentView(R.layout.activity_personal_info);
		goback = (ImageView) findViewById(R.id.goback);
		mAddress = (LinearLayout) findViewById(R.id.address_manager);
		mUserName = (TextView) findViewById(R.id.user_name);
		mNickName = (TextView) findViewById(R.id.nick_name);
		mSex = (TextView) findViewById(R.id.sex);
		mAge = (TextView) findViewById(R.id.age);
		mHead = (ImageView) findViewById(R.id.header);
		nicknameLayout = (LinearLayout) findViewById(R.id.nickname_layout);
		sexLayout = (LinearLayout) findViewById(R.id.sex_layout);
		ageLayout = (LinearLayout) findViewById(R.id.age_layout);
		mSavePersonal = (TextView) findViewById(R.id.save_personal);
		// Gives the loader a 50 MB disk cache (50 × 1024 × 1024 bytes).
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).diskCacheSize(50 * 1024 * 1024).build();
		imageLoader.init(config);
		// Used for the freshly cropped local file; both option sets round the image with a radius
		// of 240.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.ic_pople_default_geren)
				.showImageOnFail(R.mipmap.ic_pople_default_geren)
				.showImageOnLoading(R.mipmap.ic_pople_default_geren)// 在ImageView加载过程中显示图片
				.resetViewBeforeLoading(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new RoundedBitmapDisplayer(240))
				.build();// 构建完成
		// Turns off memory and disk caching, so the avatar URL loaded in initData is fetched anew
		// each time rather than served from a cached copy.
		loadOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.ic_pople_default_geren)
				.showImageOnFail(R.mipmap.ic_pople_default_geren)
				.showImageOnLoading(R.mipmap.ic_pople_default_geren)// 在ImageView加载过程中显示图片
				.resetViewBeforeLoading(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(false).cacheOnDisc(false)
				.displayer(new RoundedBitmapDisplayer(240))
				.build();// 构建完成
	}

	@Override
	protected void initData() {
		// Reads the current user's profile from the local database, so the screen shows what the
		// last fetch stored.
		MemberInfo memberInfo = UserInfoDBUtil.getinstanse(this).getProfile(
				NordeTroApplication.getInstance().getUserId());
		mUserName.setText(memberInfo.userName);
		mNickName.setText(memberInfo.nickName);
		mSex.setText(getSex(memberInfo.sex));
		mAge.setText(memberInfo.birthday);
		sex = memberInfo.sex;
		// Assumes a year-month-day string: "1990-5-7" gives year 1990, month 5 (one-based), day 7,
		// which seed the date picker.
		if (!TextUtils.isEmpty(memberInfo.birthday)) {
			String[] ages = memberInfo.birthday.split("-");
			year = (Integer.valueOf(ages[0]));
			month = (Integer.valueOf(ages[1]));
			day = (Integer.valueOf(ages[2]));
		}
		imageLoader.displayImage(memberInfo.userHeadUrl, mHead, loadOptions);

	}

	/**
	 * Maps code 1 and code 2 to their labels; 3 and any other code fall back to the same default
	 * label.
	 */
	private String getSex(int sexCode) {
		String sexStr = "保密";
		if (sexCode == 1) {
			sexStr = "男";
		} else if (sexCode == 2) {
			sexStr = "女";
		} else if (sexCode == 3) {
			sexStr = "保密";
		}
		return sexStr;
	}

	@Override
	protected void setListenr() {
		goback.setOnClickListener(this);
		mAddress.setOnClickListener(this);
		mHead.setOnClickListener(this);
		nicknameLayout.setOnClickListener(this);
		sexLayout.setOnClickListener(this);
		ageLayout.setOnClickListener(this);
		mSavePersonal.setOnClickListener(this);
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		case R.id.save_personal:
			// Sends every field in one request, including values the user did not touch.
			editPersonalInfo(outPhotoPath, mNickName.getText().toString(), sex,
					mAge.getText().toString(),
					NordeTroApplication.getInstance().getUserId());
			break;
		case R.id.header:
			showSelectDialog();
			break;
		case R.id.nickname_layout:
			showNicknameSelectDialog();
			break;
		case R.id.sex_layout:
			// The list index is the code minus one, so sex 2 preselects the second item, and
			// tapping index 0 stores code 1.
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("性别")
					.setSingleChoiceItems(
							new String[] { "男", "女", "保密" }, sex - 1,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									sex = which + 1;
									mSex.setText(getSex(sex));
									dialog.dismiss();
								}
							}).show();
			break;
		case R.id.age_layout:
			// Passing zeros (no stored birthday) makes the picker open on today's date.
			onCreateMyDialog(year, month, day).show();
			break;
		case R.id.address_manager:
			Intent intent = new Intent(this,
					AddressListActivity.class);
			startActivity(intent);
			break;
		// The nickname dialog's buttons share this click handler, which is why their ids appear in
		// this switch.
		case R.id.dismis_nickname:
			if (nickNameDialog != null && nickNameDialog.isShowing()) {
				nickNameDialog.dismiss();
			}
			break;
		case R.id.get_nickname:
			// Invalid or empty input shows a toast and keeps the old nickname; in every case the
			// dialog is closed afterwards.
			if (TextUtils.isEmpty(nicknameEdit.getText().toString())) {
				Toast.makeText(this, "昵称不能为空", Toast.LENGTH_LONG).show();
			} else if (!nicknameEdit.getText().toString()
					.matches("^[A-Za-z0-9_\\-\\u4e00-\\u9fa5]+$")) {
				Toast.makeText(this, "用户名：可由中文、英文、数字及“_”、“-”组成", Toast.LENGTH_LONG).show();
			} else {
				mNickName.setText(nicknameEdit.getText().toString());
			}
			if (nickNameDialog != null && nickNameDialog.isShowing()) {
				nickNameDialog.dismiss();
			}
			break;
		case R.id.selecte_local:
			Intent photo = new Intent();
			photo.setType("image/*");
			photo.setAction(Intent.ACTION_GET_CONTENT);
			// Request 13 marks a gallery pick; onActivityResult sends its URI straight to the crop
			// step.
			startActivityForResult(photo, 13);
			if (selectDialog != null && selectDialog.isShowing()) {
				selectDialog.dismiss();
			}
			break;
		case R.id.selecte_camera:
			Intent createIntent = new Intent(
					android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			// The capture file has a fixed name, so each new photo replaces the last one.
			photoPath = generateAttImagePath(false);
			createIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(photoPath)));
			// Request 11 marks a camera shot, which is rotated upright and then cropped.
			startActivityForResult(createIntent, 11);
			if (selectDialog != null && selectDialog.isShowing()) {
				selectDialog.dismiss();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Birthday parts from initData; month is one-based and 0 means no birthday has been read.
	 */
	int	year	= 0, month = 0, day = 0;

	/**
	 * The picker works with zero-based months, so the stored month is reduced by one on the way in
	 * and the chosen month is raised by one on the way out.
	 */
	protected Dialog onCreateMyDialog(int y, int m, int d) {
		Dialog dialog = null;
		// 日期控件监听事件
		Calendar c = Calendar.getInstance();
		dialog = new DatePickerDialog(PersonalInfoActivity.this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker dp, int year, int month,
							int dayOfMonth) {
						SimpleDateFormat format = new SimpleDateFormat(
								"yyyy-MM-dd");
						// The built string has no zero padding, e.g. May 7 1990 gives "1990-5-7";
						// the lenient parse still reads it.
						String time1 = year + "-" + (month + 1) + "-"
								+ dayOfMonth;
						try {
							Date date1 = format.parse(time1);
							// A birthday later than now is refused with a toast and the field
							// stays unchanged; a parse failure is handled the same way.
							if (date1.getTime() > System.currentTimeMillis()) {
								Toast.makeText(PersonalInfoActivity.this,
										"生日不合法", Toast.LENGTH_LONG).show();
							} else {
								mAge.setText(year + "-" + (month + 1) + "-"
										+ dayOfMonth);
							}
						} catch (ParseException e) {
							e.printStackTrace();
							Toast.makeText(PersonalInfoActivity.this, "生日不合法",
									Toast.LENGTH_LONG).show();
						}
					}

				}, (y > 0) ? y : c.get(Calendar.YEAR),
				(m > 0) ? (m - 1) : c.get(Calendar.MONTH),
				(d > 0) ? d : c.get(Calendar.DAY_OF_MONTH));

		return dialog;
	}

	/**
	 * Runs the upload on the Server task's background thread and reports the outcome on the UI
	 * thread in onPostExecute.
	 */
	private void editPersonalInfo(final String bitmap, final String nickname,
			final int sex, final String age, final int userId) {
		Server server = new Server(this, "正在提交数据……") {

			@Override
			protected Integer doInBackground(String... arg0) {
				// Stays -1 when the request throws; otherwise it becomes the server's response
				// code, where 0 means success.
				Integer integer = -1;
				EditPersonalInfo editPersonalInfo = new EditPersonalInfo();
				try {
					CuncResponse resp = editPersonalInfo.request(bitmap, nickname, sex,
							age, userId);
					integer = resp.RespCode;
				} catch (Exception e) {
				}
				return integer;
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				if (result == 0) {
					Toast.makeText(PersonalInfoActivity.this, "提交成功",
							Toast.LENGTH_LONG).show();
					// After a successful save the profile is fetched again, so the local database
					// matches what the server now holds.
					getMemberInfo(NordeTroApplication.getInstance().getUserId());
				} else {
					Toast.makeText(PersonalInfoActivity.this, "提交失败",
							Toast.LENGTH_LONG).show();
				}
			}

		};
		server.execute("");
	}

	private void getMemberInfo(final int userId) {
		// Fetches the profile, stores it in the local database under the current user id and
		// closes this screen when the code is 0.
		Server server = new Server(PersonalInfoActivity.this, "正在获取数据……") {

			@Override
			protected Integer doInBackground(String... arg0) {
				Integer integer = -1;
				GetMemberInfo getMemberInfo = new GetMemberInfo();
				try {
					CuncResponse resp = getMemberInfo.request(userId);
					MemberInfo memberInfo = getMemberInfo
							.getMemberInfo(resp.RespBody);
					if (memberInfo != null) {
						// The id is set from the application rather than the response before the
						// record is inserted or updated.
						memberInfo.userId = NordeTroApplication.getInstance()
								.getUserId();
						UserInfoDBUtil.getinstanse(PersonalInfoActivity.this)
								.insertOrUpdataUser(memberInfo);
					}
					Log.e("devuser", "memberInfo to string" + memberInfo.toString());
					integer = resp.RespCode;
				} catch (Exception e) {
				}

				return integer;
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				if (result == 0) {
					Toast.makeText(PersonalInfoActivity.this, "获取数据成功",
							Toast.LENGTH_LONG).show();
					finish();
				} else if (result == -1) {
					Toast.makeText(PersonalInfoActivity.this, "获取数据失败",
							Toast.LENGTH_LONG).show();
				}
			}

		};
		server.execute("");
	}

	Dialog selectDialog, nickNameDialog;

	public void showNicknameSelectDialog() {
		// Builds a new dialog unless one is already visible, so repeated taps do not stack
		// dialogs.
		if (nickNameDialog == null || !nickNameDialog.isShowing()) {
			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.nickname_dialog, null);
			nicknameEdit = (EditText) view.findViewById(R.id.nickname_edit);
			// Starts the editor with the nickname currently shown, which may be an unsaved edit.
			nicknameEdit.setText(mNickName.getText().toString());
			dismisNickname = (Button) view.findViewById(R.id.dismis_nickname);
			getNickname = (Button) view.findViewById(R.id.get_nickname);
			dismisNickname.setOnClickListener(this);
			getNickname.setOnClickListener(this);
			nickNameDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
			nickNameDialog.setContentView(view, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			nickNameDialog.setCanceledOnTouchOutside(true); // 点击外部可以取消弹出框
			nickNameDialog.show();
		}
	}

	public void showSelectDialog() {
		// Same guard as the nickname dialog: a new picker dialog is built only when none is
		// showing.
		if (selectDialog == null || !selectDialog.isShowing()) {
			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.selecte_photo_dialog, null);
			TextView selecteLocal = (TextView) view
					.findViewById(R.id.selecte_local);
			TextView selecteCamera = (TextView) view
					.findViewById(R.id.selecte_camera);
			selecteLocal.setOnClickListener(this);
			selecteCamera.setOnClickListener(this);
			selectDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// dm.widthPixels为获取屏幕宽度
			selectDialog.setContentView(view, new ViewGroup.LayoutParams(
					dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));
			Window window = selectDialog.getWindow();
			// 设置显示动画
			window.setWindowAnimations(R.style.main_menu_animstyle);
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0;
			// The window's vertical offset is set to the display height before the attributes are
			// applied.
			wl.y = this.getWindowManager().getDefaultDisplay().getHeight();
			// 设置显示位置
			selectDialog.onWindowAttributesChanged(wl);
			// 设置点击外围解散
			selectDialog.setCanceledOnTouchOutside(true);
			selectDialog.show();
		}

	}

	private Button	dismisNickname, getNickname;
	EditText		nicknameEdit;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any cancelled step ends the chain here, so a cancelled crop leaves the previous avatar
		// path in place.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 11:
				// Each crop gets a new time-based file, unlike the fixed camera file.
				cropPhotoPath = generateCropImagePath();
				int du = getBitmapDegree(photoPath);
				// The shot is rewritten upright before cropping, so the crop works on correctly
				// rotated pixels; a photo with no rotation tag is left as is.
				if (du != 0) {
					saveBitmap(photoPath, rotateBitmapByDegree(readBitmap(photoPath), du));
				}
				try {
					cropImageUri(Uri.fromFile(new File(photoPath)), 600, 600,
							12, Uri.fromFile(new File(cropPhotoPath)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 12:
				// Only now does the cropped file become the avatar that a later save will send.
				outPhotoPath = cropPhotoPath;
				imageLoader.displayImage(Uri.fromFile(new File(outPhotoPath))
						.toString(), mHead, options);
				break;
			case 13:
				Uri uri = data.getData();
				cropPhotoPath = generateCropImagePath();
				try {
					cropImageUri(uri, 600, 600, 12,
							Uri.fromFile(new File(cropPhotoPath)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Returns null if decoding fails or throws.
	 */
	private static Bitmap readBitmap(String imgPath) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(imgPath);
		} catch (Exception localException) {
		}
		return bitmap;
	}

	/**
	 * Deletes any existing file, then writes the bitmap as PNG; PNG is lossless, so the quality
	 * value has no effect.
	 */
	public void saveBitmap(String path, Bitmap bitmap) {
		File f = new File(path);
		if (f.exists()) {
			f.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	private void cropImageUri(Uri uri, int outputX, int outputY,
			int requestCode, Uri outUri) {
		// Asks a crop activity to write its result to outUri instead of returning the image data
		// in the Intent, since return-data is false.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// Equal aspect values give a square crop, scaled to outputX by outputY (600 by 600 here).
		intent.putExtra("aspectX", 2);
		intent.putExtra("aspectY", 2);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra("output", outUri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Builds a folder path on external storage and creates it on each call.
	 */
	public static String getStoragePath() {
		String storageDir = Environment.getExternalStorageDirectory()
				.getPath() + "/cct";
		File f = new File(storageDir);
		f.mkdirs();
		return storageDir;
	}

	private String generateCropImagePath() {
		String attPath = getStoragePath();
		attPath += "/appimages/";
		File fil = new File(attPath);
		if (!fil.exists()) {
			fil.mkdirs();
		}
		File noMedia = new File(attPath);
		if (!noMedia.exists()) {
			try {
				noMedia.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The file name starts with the current time in milliseconds, so crops made at different
		// moments do not overwrite each other.
		attPath += System.currentTimeMillis() + "456.png";
		return attPath;
	}

	/**
	 * 生成图片文件路径
	 * 
	 * @return
	 */
	private String generateAttImagePath(boolean isOut) {
		String attPath = getStoragePath();
		attPath += "/appimages";
		File fil = new File(attPath);
		if (!fil.exists()) {
			fil.mkdirs();
		}
		File noMedia = new File(attPath);
		if (!noMedia.exists()) {
			try {
				noMedia.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Two fixed names, chosen by isOut; the camera path calls this with false.
		if (isOut) {
			attPath += "/456.png";
		} else {
			attPath += "/123.png";
		}
		return attPath;
	}

	/**
	 * Converts the EXIF orientation tag to a clockwise angle; only the three pure rotations give a
	 * non-zero result, and flips, missing tags or read errors give 0.
	 */
	private int getBitmapDegree(String path) {
		int degree = 0;
		try {
			// 从指定路径下读取图片，并获取其EXIF信息
			ExifInterface exifInterface = new ExifInterface(path);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * For 90 or 270 degrees the new bitmap swaps width and height, e.g. 4000×3000 becomes
	 * 3000×4000.
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		Bitmap returnBm = null;
		// 根据旋转角度，生成旋转矩阵
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		try {
			// 将原始图片按照旋转矩阵进行旋转，并得到新的图片
			returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
					bm.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
		}
		// If the rotated copy could not be made for lack of memory, the original bitmap is
		// returned unchanged.
		if (returnBm == null) {
			returnBm = bm;
		}
		// The source is recycled only when a separate rotated copy was created, so the returned
		// bitmap is never recycled.
		if (bm != returnBm) {
			bm.recycle();
		}
		return returnBm;
	}
}
