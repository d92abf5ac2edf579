/*
 * A form screen that adds a new member or edits an existing one, with helpers for picking,
 * rotating and cropping a photo. initView binds the views and initData fills them from an optional
 * "AddMember" intent extra. onActivityResult receives the region picked in AddressSelectDialog and
 * the photo results; the camera and gallery results are handed on to the system crop activity. On
 * submit, setMember copies the form into a new AddMember and checks it in a fixed order. Only when
 * every check passes does addMember send the request on a Server task, which finishes the screen
 * on code 0 or shows a toast for other codes.
 */
package com.nordetro.client.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetro.client.R;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.AddMember;
import com.nordetro.client.netWork.CuncResponse;
import com.nordetro.client.netWork.DistributorRegisterMember;
import com.nordetro.client.netWork.Server;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Form activity. It is its own click listener, so processClick handles the back button, the
 * address field, the submit button and both entries of the photo dialog.
 */
public class AddMemberActivity extends BaseActivity implements View.OnClickListener {
    private ImageView goback;
    private EditText mUserName;
    private EditText psw;
    private EditText rePsw;
    private EditText real_name;
    private EditText phone_num;
    private EditText email;
    private TextView address;
    private EditText street;
    private RadioGroup radioGroup;
    private Button submit;
    private RadioButton male;
    private RadioButton female;
    /**
     * Sex code sent to the server: 1 for male (the default when nothing is checked) and 2 for
     * female, kept in sync by SexChoosedListener.
     */
    private int sex = 1;
    private DisplayImageOptions options;
    private TextView title;
    /**
     * The member passed in for editing, or null when adding; setMember reads its userId from here.
     */
    AddMember mAddMember;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions loadOptions;
    /**
     * Photo source dialog; it is kept so processClick can dismiss it after either entry is chosen
     * and showSelectDialog can avoid stacking a second one.
     */
    Dialog selectDialog;
    /**
     * Camera output file; it is set before the capture intent starts and read again in
     * onActivityResult case 11, so both steps must use the same value.
     */
    private String photoPath = "";
    /**
     * Destination of the crop activity, with a fresh timestamped name for each crop.
     */
    private String outPhotoPath = "";
    //用来放省市区的字段
    String province_name;
    String city_name;
    String area_name;
    /**
     * These ids and names are only set by the 1009 address result, so in edit mode they stay null
     * unless the user picks a region again.
     */
    String city_id;
    String area_id;
    String province_id;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_add_member);
        // Square-cornered avatar options (radius 0) with no caching; the same placeholder covers
        // empty, failed and loading states.
        options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.mipmap.ic_pople_default_geren)
            .showImageOnFail(R.mipmap.ic_pople_default_geren)
            .showImageOnLoading(R.mipmap.ic_pople_default_geren)
            .resetViewBeforeLoading(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .displayer(new RoundedBitmapDisplayer(0))
            .build();
        // Same placeholder settings as options, but cached in memory and on disk and drawn with a
        // corner radius of 240.
        loadOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.mipmap.ic_pople_default_geren)
            .showImageOnFail(R.mipmap.ic_pople_default_geren)
            .showImageOnLoading(R.mipmap.ic_pople_default_geren)
            .resetViewBeforeLoading(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
            .cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
            .displayer(new RoundedBitmapDisplayer(240))// 是否设置为圆角，弧度为多少
            .build();
        title = (TextView) findViewById(R.id.title);
        goback = (ImageView) findViewById(R.id.goback);
        mUserName = (EditText) findViewById(R.id.user_name);
        psw = (EditText) findViewById(R.id.psw);
        rePsw = (EditText) findViewById(R.id.re_psw);
        real_name = (EditText) findViewById(R.id.real_name);
        phone_num = (EditText) findViewById(R.id.phone_num);
        email = (EditText) findViewById(R.id.email);
        address = (TextView) findViewById(R.id.address);
        street = (EditText) findViewById(R.id.street);
        radioGroup = (RadioGroup) findViewById(R.id.sex);
        submit = (Button) findViewById(R.id.submit);
        male = (RadioButton) findViewById(R.id.male);
        female = (RadioButton) findViewById(R.id.female);
        // Registered here so that the setChecked calls in initData also update sex through the
        // group.
        radioGroup.setOnCheckedChangeListener(new SexChoosedListener());


    }

    /**
     * 当RadioGroup的选择状态改变时会触发这个监听器
     */
    class SexChoosedListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Any other checkedId leaves sex unchanged.
            if (checkedId == R.id.male) {
                sex = 1;
            } else if (checkedId == R.id.female) {
                sex = 2;
            }


        }
    }

    /**
     * 把Bitmap压缩为PNG格式的byte数组
     */
    public byte[] Bitmap2Bytes(Bitmap bm) {
        // PNG is lossless, so the quality value 100 has no effect on the output.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    @Override
    protected void initData() {
        // Relies on initView having already bound the views, because every branch below writes to
        // them.
        mAddMember = (AddMember) getIntent()
            .getSerializableExtra("AddMember");
        //如果不为空的话，就要对activity进行稍微的修改
        if (mAddMember != null) {
            title.setText("编辑会员");
            mUserName.setText(mAddMember.userName);
            // The stored password goes into both fields, so the match check in setMember passes
            // when it is left unchanged.
            psw.setText(mAddMember.password);
            rePsw.setText(mAddMember.password);
            real_name.setText(mAddMember.realName);
            phone_num.setText(mAddMember.phoneNumber);
            email.setText(mAddMember.email);
            address.setText(mAddMember.areaInfo);
            street.setText(mAddMember.addressDetail);
            // Any stored sex other than 2, including 0, shows as male.
            if (mAddMember.sex == 2) {
                female.setChecked(true);
            } else {
                male.setChecked(true);
            }
        } else {
            title.setText("添加会员");
        }
    }

    @Override
    protected void setListenr() {
        goback.setOnClickListener(this);
        submit.setOnClickListener(this);
        address.setOnClickListener(this);
    }

    @Override
    protected void processClick(View view) {
        switch (view.getId()) {
            case R.id.goback:
                this.finish();
                break;
            case R.id.address:
                Intent intent = new Intent(this, AddressSelectDialog.class);
                // 1009 marks the address picker result, read in onActivityResult.
                startActivityForResult(intent, 1009);
                break;
            case R.id.submit:
                setMember();
                break;
            case R.id.selecte_local:
                Intent innerIntent = new Intent(); // "android.intent.action.GET_CONTENT"

                innerIntent.setType("image/*");
                innerIntent.setAction(Intent.ACTION_GET_CONTENT);
                // 13 marks a gallery pick; the chosen image URI comes back in the result intent.
                startActivityForResult(innerIntent,
                    13);
                if (selectDialog != null && selectDialog.isShowing()) {
                    selectDialog.dismiss();
                }
                break;
            case R.id.selecte_camera:
                Intent imageIntent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes to a fixed file, so each capture overwrites the previous one.
                photoPath = generateAttImagePath(false);
                imageIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(photoPath)));
                // 11 marks a camera capture; the image is read from photoPath, not from the result
                // intent.
                startActivityForResult(imageIntent, 11);
                if (selectDialog != null && selectDialog.isShowing()) {
                    selectDialog.dismiss();
                }

                break;
        }
    }


    /**
     * 选择图片的对话框显示
     */
    public void showSelectDialog() {
        // Builds a new dialog only when none is showing; each call inflates a fresh view and
        // rewires both entries to this activity.
        if (selectDialog == null || !selectDialog.isShowing()) {

            View view = LayoutInflater.from(this).inflate(
                R.layout.selecte_photo_dialog,
                null);
            TextView selecteLocal = (TextView) view.findViewById(R.id.selecte_local);
            TextView selecteCamera = (TextView) view.findViewById(R.id.selecte_camera);
            selecteLocal.setOnClickListener(this);
            selecteCamera.setOnClickListener(this);

            selectDialog = new Dialog(this, R.style.transparentFrameWindowStyle);

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            selectDialog.setContentView(view, new ViewGroup.LayoutParams(
                dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));
            Window window = selectDialog.getWindow();
            // 设置显示动画
            window.setWindowAnimations(R.style.main_menu_animstyle);
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.x = 0;
            // Setting y to the screen height pushes the full-width dialog down to the bottom edge.
            wl.y = getWindowManager().getDefaultDisplay().getHeight();
            // 设置显示位置
            selectDialog.onWindowAttributesChanged(wl);
            // 设置点击外围解散

            selectDialog.setCanceledOnTouchOutside(true);
            selectDialog.show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 如果取消了就不做任何处理
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Request codes: 11 camera, 13 gallery, 1009 address, and 12 for the crop started from the
        // first two.
        switch (requestCode) {
            // 调用相机拍照后的处理：先按EXIF方向旋转，再裁剪
            case 11:
                outPhotoPath = generateCropImagePath();

                // EXIF orientation is fixed first and the file is rewritten, so the crop activity
                // gets an upright image. At 0 degrees the file is left untouched.
                int du = getBitmapDegree(photoPath);
                if (du != 0) {
                    Bitmap headPic = readBitmap(photoPath);

                    Bitmap rotatedPic = rotateBitmapByDegree(headPic,
                        du);

                    saveBitmap(photoPath, rotatedPic);
                }
                try {
                    // Asks for a 600x300 result written to outPhotoPath; failures to start the
                    // crop are only logged.
                    cropImageUri(Uri.fromFile(new File(photoPath)), 600, 300,
                        12, Uri.fromFile(new File(outPhotoPath)));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            // 从相册选取图片后的处理
            case 13:
                // Reached only with RESULT_OK, so data is present.
                Uri uri = data.getData();
                outPhotoPath = generateCropImagePath();
                try {
                    cropImageUri(uri, 600, 300, 12,
                        Uri.fromFile(new File(outPhotoPath)));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 1009:
                // The three names make up the visible address text, and the ids go into
                // setMember's areaId, cityId and provinceId.
                province_name = data.getStringExtra("province_name");
                city_name = data.getStringExtra("city_name");
                area_name = data.getStringExtra("area_name");

                city_id = data.getStringExtra("city_id");
                area_id = data.getStringExtra("area_id");
                province_id = data.getStringExtra("province_id");
                address.setText(province_name + " " + city_name +
                    " " + area_name);
                break;
            // Crop results (code 12) arrive here and need no extra handling.
            default:
                break;
        }
    }

    private void cropImageUri(Uri uri, int outputX, int outputY,
                              int requestCode, Uri outUri) {
        // Crops with the system crop action, writing to outUri instead of returning the bitmap in
        // the result.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // The 2:1 ratio matches the 600x300 size passed by both callers.
        intent.putExtra("aspectX", 2);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, requestCode);
    }


    public static String getStoragePath() {
        // Creates the folder on every call and returns its path whether or not mkdirs succeeded.
        String path = Environment.getExternalStorageDirectory().getPath() + "/cct";
        File file = new File(path);
        file.mkdirs();
        return path;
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
        // The path ends with the current milliseconds followed by "456.png"; for example, 1000 ms
        // gives ".../appimages/1000456.png".
        return attPath + System.currentTimeMillis() + "456.png";
    }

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
        // Fixed names: isOut picks 456.png, otherwise 123.png. The camera flow passes false.
        if (isOut) {
            attPath += "/456.png";
        } else {
            attPath += "/123.png";
        }
        return attPath;
    }

    private int getBitmapDegree(String path) {
        int degree = 0;
        try {

            ExifInterface exifInterface = new ExifInterface(
                path);

            // Maps EXIF rotation tags to degrees. Normal, missing and flipped orientations all
            // give 0, as does an IOException while reading.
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

    public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
        Bitmap returnBm = null;

        Matrix matrix = new Matrix();
        matrix.postRotate(degree);

        try {
            // With the filter flag set to true, the image is smoothed while it rotates. For 90 or
            // 270 degrees the width and height swap, so a 400x300 input gives a 300x400 result.
            returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
        }
        if (returnBm == null) {
            returnBm = bm;
        }
        // The input is recycled only when a separate bitmap was made; after an OutOfMemoryError
        // the original is returned unrotated and stays usable.
        if (bm != returnBm) {
            bm.recycle();
        }
        return returnBm;
    }

    private static Bitmap readBitmap(String imgPath) {
        Bitmap bitmap = null;
        try {
            // decodeFile returns null when the file cannot be decoded, and the caller gets that
            // null.
            bitmap = BitmapFactory.decodeFile(imgPath);
        } catch (Exception e) {
        }
        return bitmap;
    }

    public void saveBitmap(String path, Bitmap bitmap) {
        File f = new File(path);

        if (f.exists()) {
            // Deletes any existing file and then writes over the same path, so the camera photo is
            // replaced in place.
            f.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(f);
            // The PNG format ignores the quality value of 90. Errors are logged and leave no file
            // behind if the stream failed to open.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void setMember() {
        // Builds the request object before checking anything; it is only sent if every check below
        // passes.
        AddMember addMember = new AddMember();
        addMember.userName = mUserName.getText().toString();
        addMember.password = psw.getText().toString();
        addMember.realName = real_name.getText().toString();
        addMember.phoneNumber = phone_num.getText().toString();
        addMember.email = email.getText().toString();
        //省市区拼装在一起作为地址
        addMember.areaInfo = address.getText().toString();
        addMember.addressDetail = street.getText().toString();
        addMember.sex = sex;
        addMember.inviteUserId = NordeTroApplication.getInstance().getUserId();
        if (mAddMember != null) {
            addMember.userId = mAddMember.userId;
        } else {
            // -1 marks a new member, while edit mode keeps the passed-in userId.
            addMember.userId = -1;
        }
        //省市区分别放在三个字段中
        addMember.areaId = area_id;
        addMember.cityId = city_id;
        addMember.provinceId = province_id;
        // Only the first failing check shows a toast, so the empty-field checks, in form order,
        // run before the format checks.
        if (TextUtils.isEmpty(mUserName.getText().toString())) {
            Toast.makeText(this, "用户名不能为空！", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(psw.getText().toString())) {
            Toast.makeText(this, "密码不能为空！", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(rePsw.getText().toString())) {
            Toast.makeText(this, "确认密码不能为空！", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(real_name.getText().toString())) {
            Toast.makeText(this, "真实姓名不能为空！", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(phone_num.getText().toString())) {
            Toast.makeText(this, "手机号码不能为空！", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(email.getText().toString())) {
            Toast.makeText(this, "邮箱不能为空！", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(address.getText().toString())) {
            Toast.makeText(this, "地区不能为空！", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(street.getText().toString())) {
            Toast.makeText(this, "详细地址不能为空！", Toast.LENGTH_LONG).show();
        } else if (!TextUtils.equals(psw.getText().toString(), rePsw
            .getText().toString())) {
            Toast
                .makeText(this, "确认密码跟密码不一致", Toast.LENGTH_LONG)
                .show();

        }
        //验证手机合法性
        else if (!(phone_num.getText().toString().matches("1\\d{10}$"))) {
            // With matches the whole string must fit, so it needs exactly 11 digits starting with
            // 1: "13800000000" passes, while "1380000000" (10 digits) and "23800000000" fail.
            Toast.makeText(this, "手机号码不合法", Toast.LENGTH_LONG).show();
        }
        //验证密码
        else if (psw.getText().toString().length() < 6) {
            // Only the lower bound is checked here: "abcde" is rejected and "abcdef" goes on to
            // the next check.
            Toast.makeText(this, "密码长度6-20个字符", Toast.LENGTH_LONG).show();
        } else if (psw.getText().toString().matches("^(?=.*[\u4E00-\u9FA5]).*$")) {
            // Rejects any password with a character in the U+4E00 to U+9FA5 CJK range anywhere in
            // it.
            Toast.makeText(this, " 密码：可由英文、数字及标点符号组成", Toast.LENGTH_LONG).show();
        }
        //验证用户名
        else if (mUserName.getText().toString().length() < 3) {
            // Only the minimum of 3 characters is checked here.
            Toast.makeText(this, "用户名长度3-15个字符", Toast.LENGTH_LONG).show();
        } else if (!(mUserName.getText().toString().matches("^[A-Za-z0-9_\\-\\u4e00-\\u9fa5]+$"))) {
            // The username must be made only of letters, digits, "_", "-" or CJK characters from
            // U+4E00 to U+9FA5, so "a b" fails because of the space.
            Toast.makeText(this, "用户名：可由中文、英文、数字及“_”、“-”组成", Toast.LENGTH_LONG).show();
        }
        else {
            // Only reached when every check above passes.
            addMember(addMember);

        }
    }

    private String image2String(ImageView imageView) {
        // 启用图片缓存
        imageView.setDrawingCacheEnabled(true);
        // The drawing cache must be on to get a bitmap of what the view shows; it is turned off
        // afterwards to free that cache.
        Bitmap bitmap = imageView.getDrawingCache();
        byte[] bits = Bitmap2Bytes(bitmap);
        // 此处需要关闭图片缓存
        imageView.setDrawingCacheEnabled(false);
        // The hex form is twice as long as the PNG bytes.
        return byte2hex(bits);

    }

    public static String byte2hex(byte[] b) {
        if (b == null)
            return "";
        StringBuffer sb = new StringBuffer();
        for (int n = 0; n < b.length; n++) {
            // Masking with 0xFF stops negative bytes from sign-extending: byte -1 gives "ff", and
            // 10 gives "a", which is padded to "0a".
            String stmp = Integer.toHexString(b[n] & 0xFF);
            if (stmp.length() == 1)
                sb.append("0" + stmp);
            else
                sb.append(stmp);
        }
        return sb.toString();
    }

    private void addMember(AddMember addMember) {
        // Server is subclassed with the AsyncTask-style methods doInBackground and onPostExecute:
        // the request runs in the first and the result is handled in the second.
        Server server = new Server(this, "正在获取数据……") {
            @Override
            protected Integer doInBackground(String... params) {
                Integer integer = null;

                DistributorRegisterMember registerMember = new
                    DistributorRegisterMember();
                try {
                    CuncResponse resp = registerMember.request(addMember);
                    // The server response code is passed to onPostExecute as it stands.
                    integer = resp.RespCode;
                } catch (Exception e) {
                    // Any failure in the request becomes -1, which ends up in the generic failure
                    // toast.
                    integer = -1;
                }
                return integer;

            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // 0 closes the form, 3, 5 and 15 name the duplicate field (username, phone number
                // or email), and any other code shows a general failure.
                if (result == 0) {
                    AddMemberActivity.this.finish();
                } else if (result == 3) {
                    Toast.makeText(AddMemberActivity.this, "用户名已存在", Toast
                        .LENGTH_LONG).show();
                } else if (result == 5) {
                    Toast.makeText(AddMemberActivity.this, "手机号已存在", Toast
                        .LENGTH_LONG).show();
                } else if (result == 15) {
                    Toast.makeText(AddMemberActivity.this, "邮箱已存在", Toast
                        .LENGTH_LONG).show();

                } else {
                    Toast.makeText(AddMemberActivity.this, "请求失败", Toast
                        .LENGTH_LONG)
                        .show();
                }

            }
        };
        server.execute("");

    }
}
