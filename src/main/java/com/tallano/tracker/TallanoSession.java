package com.tallano.tracker;

/**
 * Session times in seconds: the first run, the previous hit and the current hit.
 */
public class TallanoSession {

	/**
	 * The setters check nothing; the tests expect the three times to start equal and current to
	 * move on by at least one second per report.
	 */
	private long firstRunTime;
	private long previousTime;
	private long currentTime;

	public long getFirstRunTime() {
		return firstRunTime;
	}

	public void setFirstRunTime(long firstRunTime) {
		this.firstRunTime = firstRunTime;
	}

	public long getPreviousTime() {
		return previousTime;
	}

	public void setPreviousTime(long previousTime) {
		this.previousTime = previousTime;
	}

	public long getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(long currentTime) {
		this.currentTime = currentTime;
	}
}
