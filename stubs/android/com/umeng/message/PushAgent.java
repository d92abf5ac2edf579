package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for Umeng push's PushAgent (a remote push service that can't be had here): it keeps
 * whether push was enabled and the app started; nothing is ever pushed.
 */
public class PushAgent {
	private static PushAgent instance;
	private boolean enabled;
	private boolean started;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void enable() {
		enabled = true;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void onAppStart() {
		started = true;
	}
}
