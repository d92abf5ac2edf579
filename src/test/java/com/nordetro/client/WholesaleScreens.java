/*
 * Helpers that drive Robolectric activities for the wholesale tests. open builds and starts a
 * screen, and type and click act on its views. The wait helpers idle the main looper and poll
 * until a text, toast or alert appears. texts flattens a view tree, list rows included, into one
 * string that shown, row and the waits search. next reads the intent a screen started, so a test
 * can follow navigation and open the next screen itself.
 */
package com.nordetro.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** Driving screens in WholesaleTest: open, type, click, wait for what shows, follow what starts (PartnerTest pulls lists too). */
class WholesaleScreens {
	/**
	 * setup() takes the activity through create, start and resume, so its views exist when the
	 * caller gets it.
	 */
	static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * An Integer value becomes an int extra and any other value a String extra. From more, only
	 * one String key and one String value are read; for example, with("classId", "1101", "from",
	 * "category") gives two String extras.
	 */
	static Intent with(String key, Object value, Object... more) {
		Intent intent = value instanceof Integer ? new Intent().putExtra(key, (Integer) value)
				: new Intent().putExtra(key, (String) value);
		return more.length == 0 ? intent : intent.putExtra((String) more[0], (String) more[1]);
	}

	/**
	 * Polls up to 200 times with 50 ms sleeps, about 10 seconds in all. It idles the main looper
	 * before each check, so posted callbacks can update the views first.
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			if (done.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("never happened");
	}

	/** All texts under the view (list rows too), joined by "|". */
	static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		if (view instanceof TextView) {
			sb.append(((TextView) view).getText()).append('|');
		}
		// A list is checked before ViewGroup because a list is also a ViewGroup whose children are
		// only its laid-out rows; building each row from the adapter includes every item.
		if (view instanceof AbsListView) {
			ListAdapter a = ((AbsListView) view).getAdapter();
			for (int i = 0; a != null && i < a.getCount(); i++) {
				sb.append(texts(a.getView(i, null, (ViewGroup) view)));
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/**
	 * Depth-first, in child order, this returns the first TextView whose whole text equals text,
	 * or null. Unlike texts, it walks only attached children.
	 */
	static View findText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = findText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	static View shown(Activity a, String text) throws Exception {
		waitFor(() -> texts(root(a)).contains(text));
		return root(a);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Idles the looper after the click, so work the listener posted has run before the caller
	 * checks.
	 */
	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Robolectric hands out each started intent once, so each call returns the next one, or null
	 * when none is left.
	 */
	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	static Intent next(Activity a, Class<?> type) {
		Intent intent = next(a);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static void waitToast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The row of the list (or pull-to-refresh list) whose texts contain text. */
	static View row(Activity a, int listId, String text) throws Exception {
		// A pull-to-refresh wrapper is unwrapped to its inner list. After the wait, rows are built
		// again from the adapter, and the first whose texts contain text is returned.
		View view = a.findViewById(listId);
		AbsListView list = view instanceof AbsListView ? (AbsListView) view
				: ((PullToRefreshListView) view).getRefreshableView();
		waitFor(() -> texts(list).contains(text));
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).contains(text)) {
				return row;
			}
		}
		throw new AssertionError(text);
	}

	/** Pulls the list up as a finger does: it turns to refreshing, then its refresh listener runs. */
	@SuppressWarnings("unchecked")
	static void pull(PullToRefreshListView list) throws Exception {
		// Enters the refreshing state first, then reads the listener from the library's private
		// field and calls it directly, as a drag would.
		list.setRefreshing(false);
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		listener.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener<ListView>) listener.get(list)).onRefresh(list);
	}

	/** The message of the alert shown once it holds text (not the loading dialog before it). */
	static String alert(String text) throws Exception {
		// A loading dialog shown earlier also counts as an alert, so the wait checks the latest
		// alert's message, not merely that an alert exists.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(text));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static void confirmDialog(String text) throws Exception {
		alert(text);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}
}
