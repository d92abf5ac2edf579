/*
 * Opens the camera once the preview surface exists, receives each preview frame and tries to
 * decode a code in it with zxing. The first successful decode sets decoded, returns the text as
 * the "result" extra with RESULT_OK and finishes. Frames that arrive after that are ignored. The
 * camera is released both when the surface is destroyed and in onDestroy, and closeCamera does
 * nothing on a second call.
 */
package com.nordetro.client.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.nordetro.client.R;

/**
 * 扫一扫：相机预览帧交给zxing解码，扫到内容后以result返回
 */
public class CodeScannerActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private ImageView iv_back;
	private SurfaceView sv_preview;
	private Camera camera;
	private final MultiFormatReader reader = new MultiFormatReader();
	/**
	 * Set once a frame decodes, so callbacks already queued before finish cannot decode and return
	 * a result again.
	 */
	private boolean decoded = false;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_code_scanner);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		sv_preview = (SurfaceView) findViewById(R.id.sv_preview);
	}

	@Override
	protected void initData() {
		sv_preview.getHolder().addCallback(this);
	}

	@Override
	protected void setListenr() {
		iv_back.setOnClickListener(this);
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Opened here instead of in initView because setPreviewDisplay needs a ready
			// SurfaceHolder.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		closeCamera();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (decoded || data == null) {
			return;
		}
		// Frame size comes from the current preview size, and the whole frame is used as the crop
		// area.
		Camera.Size size = camera.getParameters().getPreviewSize();
		decode(data, size.width, size.height);
	}

	/**
	 * 解码一帧NV21预览数据，成功则返回结果并关闭页面
	 */
	private void decode(byte[] data, int width, int height) {
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		try {
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			decoded = true;
			Intent intent = new Intent();
			intent.putExtra("result", result.getText());
			setResult(RESULT_OK, intent);
			finish();
		} catch (Exception e) {
			//本帧没有二维码，等下一帧
		} finally {
			// reset runs after every attempt, whether it succeeds or fails, so each frame starts
			// with fresh reader state.
			reader.reset();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared before release so no more frames reach onPreviewFrame, and
			// setting camera to null turns the next call into a no-op.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	protected void onDestroy() {
		closeCamera();
		super.onDestroy();
	}
}
