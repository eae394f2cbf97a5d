/*
 * A single shared tracker queues hit strings between start and stop and sends them in batches.
 * Every public method synchronizes on the instance, so hits keep their order and each batch is
 * sent once.
 */
package com.syledor.tapatalktshirtforums.util;

import android.content.Context;
import android.os.SystemClock;

import java.util.ArrayList;

import standin.analytics.AnalyticsClient;

/**
 * The app's analytics tracker: page views and events are queued under the account code and
 * handed to the analytics client by dispatch(), which also runs by itself once the dispatch
 * period (seconds) has passed since the last one.
 */
public class CustomTracker {
	private static CustomTracker instance;
	private String accountCode;
	private int dispatchPeriod;
	private long lastDispatch;
	private boolean started = false;
	private ArrayList<String> hits = new ArrayList<String>();

	public static synchronized CustomTracker getInstance() {
		if (instance == null) {
			instance = new CustomTracker();
		}
		return instance;
	}

	public synchronized void start(String accountCode, int dispatchPeriod, Context context) {
		this.accountCode = accountCode;
		this.dispatchPeriod = dispatchPeriod;
		// The timer starts only on the first start. A repeated start replaces the account code and
		// period but keeps the running interval.
		if (!started) {
			lastDispatch = SystemClock.elapsedRealtime();
		}
		started = true;
	}

	public synchronized void trackPageView(String path) {
		queue("pageview " + path);
	}

	public synchronized void trackEvent(String category, String action, String label, int value) {
		queue("event " + category + "/" + action + "/" + label + "/" + value);
	}

	public synchronized void dispatch() {
		if (started && hits.size() > 0) {
			AnalyticsClient.send(accountCode, new ArrayList<String>(hits));
			hits.clear();
		}
		// The timer resets even when nothing was sent, so the next automatic dispatch is a full
		// period away.
		lastDispatch = SystemClock.elapsedRealtime();
	}

	public synchronized void stop() {
		dispatch();
		started = false;
	}

	private void queue(String hit) {
		// Hits made before start or after stop are dropped, not kept for later.
		if (!started) {
			return;
		}
		hits.add(hit);
		// The period is in seconds. Multiplying by 1000L keeps the product a long, so 30 becomes
		// 30000 ms. A period of 0 or less never dispatches on its own.
		if (dispatchPeriod > 0 && SystemClock.elapsedRealtime() - lastDispatch >= dispatchPeriod * 1000L) {
			dispatch();
		}
	}
}
