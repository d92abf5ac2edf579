/*
 * Wraps whatever adapter is set in LoopAdapter, which reports Integer.MAX_VALUE items for two or
 * more images and maps each position back by modulo, then starts the selection near the middle so
 * scrolling runs far in either direction. The selection and click listeners installed in init
 * apply the same modulo before calling ItemChange or OnItemClick. A main-thread Runnable advances
 * one item per interval by simulating a right key press; startTimer and cancelTimer control it,
 * touches pause it, and detaching removes it.
 */
package com.nordetro.client.codescan.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

/**
 * 首页轮播图：无限循环的Gallery，每隔一段时间自动翻到下一张；手指按住时暂停。
 * 传入的适配器按真实图片数给出getCount()，循环由这里完成；回调里的位置都是0到图片数-1。
 */
@SuppressWarnings("deprecation")
public class ShufflingGallery extends Gallery {

	/**
	 * 当前显示的图片改变
	 */
	public interface ItemChange {
		void change(int position);
	}

	/**
	 * 点击了某张图片
	 */
	public interface OnItemClick {
		void click(int position);
	}

	/**
	 * Bound to the main looper, so autoNext always runs on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Milliseconds between automatic advances and before the first one; a new value takes effect
	 * at the next post.
	 */
	private int autoInterval = 5000;
	/**
	 * Whether auto-play is on; a touch release only restarts the timer while this is true, so
	 * after cancelTimer touches do not restart it.
	 */
	private boolean timerStarted;
	/**
	 * The caller's adapter with the real image count used in every modulo; the Gallery itself only
	 * sees the LoopAdapter wrapper.
	 */
	private SpinnerAdapter realAdapter;
	private ItemChange itemChange;
	private OnItemClick itemClick;

	private final Runnable autoNext = new Runnable() {
		@Override
		public void run() {
			// With zero or one image nothing moves, yet the runnable still reposts itself every
			// interval until removed.
			if (getRealCount() > 1) {
				// A right key press makes Gallery step to the next item with its own selection
				// handling instead of setting the position directly.
				onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
			}
			handler.postDelayed(this, autoInterval);
		}
	};

	public ShufflingGallery(Context context) {
		super(context);
		init();
	}

	public ShufflingGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		super.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Example: with 3 images, virtual position 1073741824 gives 1073741824 % 3 = 1;
				// the count check avoids a modulo by zero.
				if (itemChange != null && getRealCount() > 0) {
					itemChange.change(position % getRealCount());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		super.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The count check prevents a modulo by zero when no adapter or an empty one is
				// set.
				if (itemClick != null && getRealCount() > 0) {
					itemClick.click(position % getRealCount());
				}
			}
		});
	}

	public void setAutoInterval(int autoInterval) {
		this.autoInterval = autoInterval;
	}

	public void setOnItemChanged(ItemChange itemChange) {
		this.itemChange = itemChange;
	}

	public void setOnItemClick(OnItemClick itemClick) {
		this.itemClick = itemClick;
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		realAdapter = adapter;
		// realAdapter is stored before wrapping, because getRealCount below and both listeners
		// read it.
		super.setAdapter(new LoopAdapter(adapter));
		int count = getRealCount();
		if (count > 1) {
			// 从中间开始，两个方向都能一直翻
			int middle = Integer.MAX_VALUE / 2;
			// Subtracting the remainder lands on a multiple of count, so the first shown item is
			// real index 0: with 4 images, 1073741823 % 4 = 3 gives 1073741820, which maps to 0.
			setSelection(middle - middle % count);
		}
	}

	private int getRealCount() {
		return realAdapter == null ? 0 : realAdapter.getCount();
	}

	/**
	 * 开始自动轮播
	 */
	public void startTimer() {
		// Cancelling first leaves at most one pending autoNext, so repeated calls never speed up
		// the rotation.
		cancelTimer();
		timerStarted = true;
		handler.postDelayed(autoNext, autoInterval);
	}

	/**
	 * 停止自动轮播
	 */
	public void cancelTimer() {
		timerStarted = false;
		handler.removeCallbacks(autoNext);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Pressing pauses rotation without clearing timerStarted, so releasing can resume it.
			handler.removeCallbacks(autoNext);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (timerStarted) {
				// Removing before reposting restarts the wait at a full interval after the finger
				// lifts.
				handler.removeCallbacks(autoNext);
				handler.postDelayed(autoNext, autoInterval);
			}
			break;
		default:
			break;
		}
		// Gallery still receives every touch, so dragging and tapping keep working.
		return super.onTouchEvent(event);
	}

	// 一次滑动只翻一张
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Positive velocityX means the finger moved right, which shows the previous item;
		// returning true skips Gallery's own fling movement.
		int keyCode = velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		onKeyDown(keyCode, null);
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Pending advances are dropped when the view leaves the window; timerStarted is left
		// unchanged, so nothing reposts until startTimer runs or a touch is released.
		handler.removeCallbacks(autoNext);
		super.onDetachedFromWindow();
	}

	/**
	 * 把真实图片数的适配器变成首尾相接的无限列表
	 */
	private static class LoopAdapter implements SpinnerAdapter {
		private final SpinnerAdapter adapter;

		LoopAdapter(SpinnerAdapter adapter) {
			this.adapter = adapter;
		}

		private int real(int position) {
			// Maps a virtual position back to a real one; for example, position 7 with 3 images
			// gives 1.
			return position % adapter.getCount();
		}

		@Override
		public int getCount() {
			int count = adapter.getCount();
			// A single image is not looped: a count of 1 stays 1, so the Gallery cannot scroll
			// past it, and 0 stays 0.
			return count > 1 ? Integer.MAX_VALUE : count;
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(real(position));
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(real(position));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return adapter.getView(real(position), convertView, parent);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return adapter.getDropDownView(real(position), convertView, parent);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(real(position));
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Observers go to the real adapter, so its notifyDataSetChanged reaches the Gallery
			// through the wrapper.
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}
	}
}
