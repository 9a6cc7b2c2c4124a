/*
 * Public entry point that forwards record calls to one ReportContainer and, when built with an
 * interval, sends reports on a repeating Handler timer. The runnable builds a report and then
 * posts itself again after interval seconds, so the loop runs until stopAgent removes it.
 */
package com.tallano.tracker;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

public class TallanoAgent {

	/**
	 * Seconds between timed sends, kept within 1 to 600 by setInterval.
	 */
	private int interval;
	private Handler handler;
	private Runnable runnable;
	private String tag = "TallanoAgent";
	private boolean debugMode;

	ReportContainer reportContainer;

	/**
	 * Without an interval no handler is created, so sendReports and sendReportsImmediately do
	 * nothing and no timed sends happen.
	 */
	public TallanoAgent(Context c, String appId) {
		reportContainer = new ReportContainer(c, appId, false);
	}

	public TallanoAgent(Context c, String appId, int interval) {
		this(c, appId, interval, false);
	}

	public TallanoAgent(Context c, String appId, boolean debugMode) {
		reportContainer = new ReportContainer(c, appId, debugMode);
	}

	public TallanoAgent(Context c, String appId, int interval, boolean debugMode) {
		this.debugMode = debugMode;
		reportContainer = new ReportContainer(c, appId, debugMode);
		setInterval(interval);
		setupHandlerAndRunnable();
		// The first send happens one interval from now, not at once.
		sendReports(); // start the sending
	}

	private void setupHandlerAndRunnable() {
		// This Handler binds to the calling thread's Looper, so this constructor needs a thread
		// that has one, such as the main thread.
		handler = new Handler();
		runnable = new Runnable() {
			public void run() {
				if (debugMode)
					Log.i(tag, "Try send reports");

				reportContainer.reportBuilder();

				sendReports();
			}
		};
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		// Values out of range are replaced: -5 becomes 60 and 900 becomes 600.
		if (interval <= 0) {
			this.interval = 60; // 60 seconds default
		} else if (interval > 600) {
			this.interval = 600; // at most 10 minutes
		} else {
			this.interval = interval;
		}
	}

	public void setDebugMode(boolean v) {
		this.debugMode = v;
		reportContainer.setDebugMode(debugMode);
	}

	public void setSendBluetoothStatus(boolean v) {
		reportContainer.setSendBluetoothState(v);
	}

	public void reportPageView(String pageName) {
		reportContainer.addPageEvent(pageName);
	}

	public void reportEvent(String category, String event, String eventData) {
		reportContainer.addEvent(category, event, eventData);
	}

	public void reportTransaction(String productId, String transactionIdentifier, String price, String noteId, String Data) {
		reportContainer.addTransaction(productId, transactionIdentifier, price, noteId, Data);
	}

	public void stopAgent() {
		if (handler != null) {
			// Drops the pending run; a later sendReports restarts the loop.
			handler.removeCallbacks(runnable);
		}
	}

	public void sendReports() {
		// handler exists only when the agent was created with an interval
		if (handler != null && runnable != null)
			handler.postDelayed(runnable, interval * 1000); // interval is in seconds
	}

	public void sendReportsImmediately() {
		if (debugMode)
			Log.i(tag, "Sending reports immediately");
		if (handler != null && runnable != null) {
			handler.removeCallbacks(runnable); // the runnable posts the next send itself
			handler.post(runnable);
		}
	}
}
