/*
 * Main screen: four tab pages sit in a pager, switched by radio buttons, plus a one-time app
 * update flow. A background thread compares the installed version name with the server's. It posts
 * codes to mHander, which opens an update dialog or an install dialog on the UI thread. After the
 * user confirms, update() downloads the apk with OkHttp and createFile() streams it into the
 * external Download folder, posting progress on a 0–600 scale, then launches the package
 * installer. The fields path, fileName, type and updateAPK are written by the check thread and
 * read later by the dialogs, the download and the service connection, so they must be set before
 * any of those run.
 */
package com.nordetro.client;

import android.app.Dialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetro.client.activity.BaseActivity;
import com.nordetro.client.adapter.TabViewPagerAdapter;
import com.nordetro.client.bean.UpdateInfo;
import com.nordetro.client.custom.TabViewPager;
import com.nordetro.client.engine.UpdateService;
import com.nordetro.client.engine.UpdateServiceInter;
import com.nordetro.client.fragment.CartFragment;
import com.nordetro.client.fragment.CategoryFragment;
import com.nordetro.client.fragment.HomeFragment;
import com.nordetro.client.fragment.ProfileFragment;
import com.nordetro.client.netWork.GetUpdateInfo;
import com.nordetro.client.utils.NetWorkUtils;
import com.nordetro.client.utils.SpUtils;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message code that clears isExit; codes 0 to 7 share one Handler and must stay distinct.
     */
    private final int EXIT = 0;

    /**
     * 持有fragment集合
     */
    private List<Fragment> fragmentList;
    private TabViewPager viewPager;

    private RadioButton btnHome;
    private RadioButton btnCategory;
    private RadioButton btnCart;
    private RadioButton btnProfile;

    private boolean isExit;//是否开始计时

    /**
     * Cleared by the cancel button; the download loop checks it after each read and stops writing
     * once it is false.
     */
    private boolean break_dowm_flag = true;
    /**
     * Static, so it outlives this activity instance: the version check runs at most once per
     * process, even if the activity is created again.
     */
    private static boolean updateForOnce = true;

    private String fileName;//升级的apk文件名(版本号)
    /**
     * Copied from the server's updateType; 2 makes the cancel button close the app instead of only
     * the dialog.
     */
    private int type = -1;//2强制升级

    private final int FOCE_UPDATE = 1;
    private final int NOT_FOCE_UPDATE = 6;
    private final int CLIENT_FAILED = 2;
    private final int PROGRESS = 3;
    private final int DOWNLOAD_SUCCESS = 4;
    private final int CLIENT_SUCCESS = 5;

    private String path;
    private File updateAPK;
    private Button bt_sure;
    private ProgressBar pb;
    private TextView tv_progress;
    private TextView tv_title;
    private MyConn conn;
    private Context mContext;
    /**
     * Bytes written so far in the current download; createFile divides it by the file length.
     */
    private long progress;
    private Dialog selectDialog;
    private final int SHOW_DIALOG = 7;

    private DecimalFormat df;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_main);

        fragmentList = new ArrayList<Fragment>();
        fragmentList.add(new HomeFragment());
        fragmentList.add(new CategoryFragment());
        fragmentList.add(new CartFragment());
        fragmentList.add(new ProfileFragment());

        viewPager = (TabViewPager) findViewById(R.id.main_viewPager);
        viewPager.setAdapter(new TabViewPagerAdapter(getFragmentManager(), this, fragmentList));
        // A limit of 3 keeps all four pages alive, because no page is more than three away from
        // another.
        viewPager.setOffscreenPageLimit(3);

        btnHome = (RadioButton) findViewById(R.id.radio_home);
        btnCategory = (RadioButton) findViewById(R.id.radio_category);
        btnCart = (RadioButton) findViewById(R.id.radio_cart);
        btnProfile = (RadioButton) findViewById(R.id.radio_profile);

        mContext = this;

        // Two decimal places for the percent label, e.g. 25 prints as "25.00".
        df = new DecimalFormat("#0.00");
    }

    @Override
    protected void initData() {
        if (updateForOnce) {
            updateForOnce = false;
            updateLogic();
        }
    }

    private void updateLogic() {
        // The network and package lookups run off the UI thread; this thread changes the UI only
        // by posting to mHander.
        new Thread() {
            @Override
            public void run() {
                NetWorkUtils netWorkUtils = new NetWorkUtils();
                int networkType = netWorkUtils.getNetworkType(mContext);

                if (networkType != NetWorkUtils.NETWORK_NONE) {//有网络
                    try {
                        // Plain string equality: any server version that differs from the
                        // installed one counts as an update, whether it is newer or older.
                        String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                        UpdateInfo updateInfo = new GetUpdateInfo().request(versionName);
                        if (updateInfo != null && updateInfo.body != null) {
                            //拿到路径
                            path = updateInfo.body.updatePath;
                            // The server version becomes the apk base name, e.g. "1.2.0" gives
                            // "1.2.0.apk" in the Download folder.
                            fileName = updateInfo.body.version;
                            if (!versionName.equals(updateInfo.body.version)) {

                                type = updateInfo.body.updateType;
                                File downloadDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Download");
                                updateAPK = new File(downloadDir, fileName + ".apk");
                                // A name that resolves outside the Download folder stops the check
                                // silently, and no dialog is shown.
                                if (!isInsideDir(downloadDir, updateAPK)) {
                                    return;
                                }
                                // createFile stores this version only after the whole file is
                                // written, so an existing file plus a matching stored version
                                // means a finished earlier download, and the user goes straight to
                                // the install dialog.
                                if (updateAPK.exists() && SpUtils.getString(mContext, "version", "").equals(fileName)) {
                                    mHander.obtainMessage(SHOW_DIALOG).sendToTarget();
                                    return;
                                }

                                // Type 2 shows the dialog on any network; that dialog's cancel
                                // button then exits the app.
                                if (updateInfo.body.updateType == 2) {
                                    mHander.obtainMessage(FOCE_UPDATE).sendToTarget();
                                } else {//非强制升级
                                    // Optional updates download without a dialog only on Wi-Fi
                                    // with the auto_update preference on; the bound service starts
                                    // the download in MyConn. Every other case asks the user.
                                    if (netWorkUtils.getNetworkType(mContext) == NetWorkUtils.NETWORK_WIFI) {
                                        boolean flag = SpUtils.getBoolean(mContext, "auto_update", false);
                                        if (flag) {
                                            conn = new MyConn();
                                            Intent service = new Intent(mContext, UpdateService.class);
                                            bindService(service, conn, BIND_AUTO_CREATE);
                                            return;
                                        }
                                    }
                                    mHander.obtainMessage(NOT_FOCE_UPDATE).sendToTarget();
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }.start();
    }

    @Override
    protected void setListenr() {
        btnHome.setOnClickListener(this);
        btnCart.setOnClickListener(this);
        btnCategory.setOnClickListener(this);
        btnProfile.setOnClickListener(this);
    }

    /**
     * Tab ids map to pager indexes 0–3 in fragmentList order; false switches pages without a
     * scroll animation. bt_sure and bt_cancel belong to the dialog built in showDialog, which
     * registers this activity as their listener.
     */
    @Override
    protected void processClick(View view) {
        switch (view.getId()) {
            case R.id.radio_home:
                viewPager.setCurrentItem(0, false);
                break;

            case R.id.radio_category:
                viewPager.setCurrentItem(1, false);
                break;

            case R.id.radio_cart:
                viewPager.setCurrentItem(2, false);
                break;

            case R.id.radio_profile:
                viewPager.setCurrentItem(3, false);
                break;

            case R.id.bt_sure:
                // Disabled at once so a second tap cannot start a second download into the same
                // file.
                bt_sure.setClickable(false);
                tv_title.setText("正在更新，请稍等……");
                update();
                break;

            case R.id.bt_cancel:
                // Clearing the flag makes a running download loop return on its next read.
                break_dowm_flag = false;
                selectDialog.dismiss();
                if (type == 2) {//强制升级
                    finishAndExit();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never reaches the default handler, so the activity is not closed by it; exit()
        // decides instead.
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            flag = false;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }

    private void exit() {
        // The first press sets isExit and schedules EXIT to clear it 2000 ms later; a second press
        // inside that window finishes the app.
        if (!isExit) {
            isExit = true;
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            mHander.sendEmptyMessageDelayed(EXIT, 2000);
        } else {
            finishAndExit();
        }
    }

    /**
     * Created during field setup on the UI thread, so handleMessage runs there; the check thread
     * and the OkHttp callback only post to it.
     */
    private Handler mHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case EXIT:
                    isExit = false;
                    break;

                case FOCE_UPDATE:
                    showDialog();
                    break;

                case CLIENT_FAILED:
                    tv_title.setText("连接服务器失败……");
                    break;

                case PROGRESS:
                    // The value is a step from 0 to 600; e.g. 150 fills a quarter of the bar and
                    // shows 150/600.0*100 = "25.00%".
                    int i = (Integer) msg.obj;
                    pb.setProgress(i);
                    tv_progress.setText(df.format(i/600.0*100) + "%");
                    break;

                case DOWNLOAD_SUCCESS:
                    tv_title.setText("下载完毕……");
                    break;

                case NOT_FOCE_UPDATE:
                    showDialog();
                    break;

                case SHOW_DIALOG:
                    showInstallDialog();
                    break;
            }
        }
    };

    /**
     * Keeps the dialog's views in fields so the PROGRESS, CLIENT_FAILED and DOWNLOAD_SUCCESS cases
     * can update them; those cases expect this dialog to be open. The dialog cannot be dismissed
     * by back or by outside touches, only by its buttons.
     */
    private void showDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.update_dialog, null);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_progress = (TextView) view.findViewById(R.id.tv_progress);
        bt_sure = (Button) view.findViewById(R.id.bt_sure);
        Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
        pb = (ProgressBar) view.findViewById(R.id.pb);

        if (type == 2) {
            bt_cancel.setText("退出程序");
        }

        // 600 matches the scale createFile uses for progress.
        pb.setMax(600);
        bt_sure.setOnClickListener(this);
        bt_cancel.setOnClickListener(this);

        selectDialog = new Dialog(this, R.style.transparentDialog);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        selectDialog.setCancelable(false);
        selectDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        selectDialog.setCanceledOnTouchOutside(false);
        selectDialog.show();
    }

    /**
     * Uses the same layout with the bar hidden for an apk that is already downloaded. Its buttons
     * get their own listeners, so processClick is not involved.
     */
    private void showInstallDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.update_dialog, null);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        ProgressBar pb = (ProgressBar) view.findViewById(R.id.pb);
        pb.setVisibility(View.INVISIBLE);

        tv_progress = (TextView) view.findViewById(R.id.tv_progress);
        tv_progress.setText(Html.fromHtml("版本：" + fileName + " <font color='#ff0000'>已下载</font>"));

        bt_sure = (Button) view.findViewById(R.id.bt_sure);
        bt_sure.setText("确定安装");
        Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);

        if (type == 2) {
            bt_cancel.setText("退出程序");
        }

        bt_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse("file://" + updateAPK.toString()), "application/vnd.android.package-archive");
                mContext.startActivity(intent);
            }
        });
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDialog.dismiss();
                if (type == 2) {//强制升级
                    finishAndExit();
                }
            }
        });

        selectDialog = new Dialog(this, R.style.transparentDialog);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        selectDialog.setCancelable(false);
        selectDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        selectDialog.setCanceledOnTouchOutside(false);
        selectDialog.show();
    }

    /**
     * Both callbacks run on an OkHttp worker thread, so createFile and its blocking writes run
     * there too, and UI changes go through mHander.
     */
    private void update() {
        Request request = new Request.Builder().url(path).build();
        OkHttpClient client = new OkHttpClient();

        client.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                mHander.obtainMessage(CLIENT_FAILED).sendToTarget();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.body().close();
                    mHander.obtainMessage(CLIENT_FAILED).sendToTarget();
                    return;
                }
                // A missing Content-Length falls back to "0", which createFile treats as an
                // unknown length.
                long fileLength = Long.parseLong(response.header("Content-Length", "0"));
                mHander.obtainMessage(CLIENT_SUCCESS, fileLength).sendToTarget();

                InputStream inputStreams = response.body().byteStream();
                createFile(fileLength, inputStreams);
            }
        });
    }

    /**
     * Writes the response stream to Download/<fileName>.apk, posting progress after each buffer.
     * On success it stores the version, starts the installer and exits. Any exception posts
     * CLIENT_FAILED, and the finally block closes both streams on every path.
     */
    public void createFile(long fileLength, InputStream inputStream) {
        File parentFile = new File(Environment.getExternalStorageDirectory() + File.separator + "Download");
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }

        RandomAccessFile rwd = null;
        try {
            //就是为了把版本号设置为空
            SpUtils.put(this, "version", "");
            updateAPK = new File(parentFile, fileName + ".apk");
            if (!isInsideDir(parentFile, updateAPK)) {
                // Thrown here so it reaches the catch below and is reported as CLIENT_FAILED.
                throw new IOException("Invalid update file name");
            }

            // "rwd" writes content to storage on each write; setLength sizes the file to the
            // expected length and seek(0) writes over any old file from its start.
            rwd = new RandomAccessFile(updateAPK, "rwd");
            rwd.setLength(fileLength);
            rwd.seek(0);

            byte[] buffer = new byte[8 * 1024];
            int len = -1;
            while ((len = inputStream.read(buffer)) != -1) {
                if (!break_dowm_flag) {
                    // Cancelling leaves the stored version empty, so the partial file is not
                    // offered for install later.
                    return;
                }
                rwd.write(buffer, 0, len);
                progress += len;
                // Without a Content-Length the length is 0 and the bar stays at 0.
                int i = fileLength > 0 ? (int) (600 * progress / fileLength) : 0;
                // E.g. fileLength 1,200,000 and progress 300,000 give 600*300000/1200000 = 150.
                mHander.obtainMessage(PROGRESS, i).sendToTarget();
            }
            rwd.close();
            // Stored only after every byte is written; updateLogic compares against it on a later
            // launch.
            SpUtils.put(this, "version", fileName);
            mHander.obtainMessage(DOWNLOAD_SUCCESS).sendToTarget();

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + updateAPK.toString()), "application/vnd.android.package-archive");
            mContext.startActivity(intent);

            // The app exits right after handing the apk to the installer.
            finishAndExit();
        } catch (Exception e) {
            mHander.obtainMessage(CLIENT_FAILED).sendToTarget();
        } finally {
            try {
                if (rwd != null) {
                    rwd.close();
                }
                inputStream.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Compares canonical paths, which resolves ".." and symbolic links. With dir
     * "/sdcard/Download", a name "../x" resolves to "/sdcard/x" and returns false. The added
     * separator makes "/sdcard/Download2/a.apk" fail as well.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(dirPath);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending messages, including a delayed EXIT, so none reaches this destroyed
        // activity.
        mHander.removeCallbacksAndMessages(null);
    }

    /**
     * Receives the binder after bindService in updateLogic and hands the download to the service.
     * It reads path and fileName, which the check thread sets before binding.
     */
    private class MyConn implements ServiceConnection {
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            UpdateServiceInter updateService = (UpdateServiceInter) service;
            updateService.down(path, fileName);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A launch with "where" set to "goodsdetail" opens the cart tab; performClick goes through
        // the normal click listener. The extra is then removed so a later resume does not switch
        // tabs again.
        if ("goodsdetail".equals(getIntent().getStringExtra("where"))) {
            btnCart.performClick();
            getIntent().removeExtra("where");
        }
    }
}
