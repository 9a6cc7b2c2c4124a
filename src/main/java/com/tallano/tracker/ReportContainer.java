/*
 * Records page views, events and transactions into the local database, stamping each with session
 * times, and assembles them with device and app details into one JSON report that it hands to
 * SendReport. The constructor loads the session and writes an installation note plus a firstRun
 * event when none exists. While the first-run preference is still true and no send is underway, it
 * also starts the first-launch report. That report runs as a chain: a background fetch of JSON
 * holding HTML, a hidden WebView that loads it, a JavaScript bridge that reads the page body back
 * as JSON, and a thread that sends the install request. The static sendingFirstLaunchNow flag is
 * set before the chain starts and cleared again when the chain ends in a send, a load error, or a
 * body without a usable url.
 */
package com.tallano.tracker;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class ReportContainer {

	/**
	 * Timeouts in milliseconds for the two first-launch HTTP calls: 100 000 ms to connect and 150
	 * 000 ms to wait for data, far longer than the 10 s and 15 s used by SendReport.
	 */
	private static int timeoutConnection = 100 * 1000;
	private static int timeoutSocket = 150 * 1000;

	private String appId;
	/**
	 * Session times in whole seconds since the epoch, filled by loadSession and advanced by
	 * updateSession; a firstRunTime of 0 means no session has been saved yet.
	 */
	private long currentTime;
	private long previousTime;
	private long firstRunTime;
	private boolean debugMode;
	/**
	 * Read only by buildPhoneAndNetworkReport; false by default, so both Bluetooth fields report
	 * unknown until setSendBluetoothState(true) is called.
	 */
	private boolean isSendBluetoothState;
	/**
	 * Created only in the constructor when a first-launch send starts and null otherwise, which
	 * makes runJavascriptInWebview and onPageFinished do nothing.
	 */
	private WebView tallanoWebView;
	// kept in memory only: a send cut off with its process must not hold back the next start
	private static volatile boolean sendingFirstLaunchNow;

	private final String Log_tag = "TallanoAgent";

	private Context mContext;
	private final TallanoSQLiteHelper dbHelper;

	public ReportContainer(Context c, String appId) {
		this(c, appId, false);
	}

	public ReportContainer(Context c, String pId, boolean isDebugMode) {

		debugMode = isDebugMode;
		appId = pId;
		mContext = c;
		dbHelper = TallanoSQLiteHelper.getInstance(mContext);

		dbHelper.setDebugMode(debugMode);
		if (debugMode)
			Log.i(Log_tag, "Tallano Tracker version: " + TrackerVersion.VERSION);
		// Fills the session fields so buildApplicationReport has firstRunTime even if this
		// instance never records anything.
		loadSession();
		// Sprawdz czy są już jakieś wpisy w tabeli Installation Notes reprezentujące zainstalowaną aplikacje
		if (!dbHelper.isInstallationNoteCreated()) {
			if (debugMode)
				Log.i(Log_tag, "Installation note not present, creating...");
			// Jeśli nie ma, stworz i zapisz do bazy uuid
			DeviceUuidFactory deviceIdFactory = new DeviceUuidFactory(c);
			String uuid = deviceIdFactory.getDeviceUuid().toString();
			dbHelper.addInstallationNote(appId, uuid);
			// if it's first run, add first run event
			addEvent("Application", "firstRun", "Tallano");
		} else {
			if (debugMode)
				Log.i(Log_tag, "Installation note present");
		}
		SharedPreferences settings = mContext.getSharedPreferences("TallanoTrackerPrefs", 0);

		// The preference turns false only after a first-launch request gets status 200, so a
		// failed attempt is retried by the next construction; the static flag stops a second
		// instance in the same process from starting a parallel chain while one is still running.
		if (settings.getBoolean("TallanoTrackerFirstRun", true) && !sendingFirstLaunchNow) {
			sendingFirstLaunchNow = true;
			// Check if its first run, if yes setup install report
			if (debugMode)
				Log.i(Log_tag, "First run");
			// stuff needed by new firstLaunch system
			tallanoWebView = new WebView(mContext);
			// The fetch runs on a background thread, and onPostExecute then hands its result to
			// the WebView on the main thread, where WebView calls must be made.
			new SendFirstLaunchReportTask().execute("");

		} else {
			if (debugMode)
				Log.i(Log_tag, "Not first run");
		}
	}

	private class SendFirstLaunchReportTask extends AsyncTask<String, Integer, String> {
		protected String doInBackground(String... test) {
			// Yields an empty string if the fetch fails or the reply has no js key; the WebView
			// then loads an empty page, and its empty body fails JSON parsing in processHTML,
			// which releases the flag.
			return fetchJavascriptSrc();
		}

		protected void onPostExecute(String javaScript) {
			runJavascriptInWebview(javaScript);

		}
	}

	/**
	 * Runs on a plain thread started by processHTML because it blocks on network I/O. The argument
	 * is a query string from the page, placed after the app id and followed by the stored user id;
	 * for example, a=1 with app id X gives .../inst/X?a=1&uuid= followed by that id.
	 */
	private void sendFirstLaunchReport(String url) {
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);

			url = "https://mob.tracker.example/inst/" + appId + "?" + url + "&uuid=" + dbHelper.getUserId();

			if (debugMode)
				Log.i(Log_tag, "First launch url = " + url);

			HttpGet httpget = new HttpGet(url);

			HttpResponse httpResponse = httpclient.execute(httpget);

				if (httpResponse != null) {
					if (debugMode)
						Log.i(Log_tag, "First launch report status = " + httpResponse.getStatusLine().getStatusCode());
					// Only status 200 marks the first run as done; any other status leaves the
					// preference true, so a later construction retries.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						SharedPreferences settings = mContext.getSharedPreferences("TallanoTrackerPrefs", 0);
						settings.edit().putBoolean("TallanoTrackerFirstRun", false).commit();
					}
				} else
					Log.i(Log_tag, "First launch report status = error");
			httpclient.getConnectionManager().shutdown();
			// Released whatever the status was, so a later construction in this process can start
			// another attempt.
			sendingFirstLaunchNow = false;

		} catch (Exception e) {
			e.printStackTrace();
			sendingFirstLaunchNow = false;

		}
	}

	private class TallanoWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView follow any navigation itself instead of handing it
			// to another app.
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (debugMode)
				Log.i(Log_tag, "Page finished");
			if (tallanoWebView != null)
				tallanoWebView.loadUrl("javascript:HTMLOUT.processHTML(document.getElementsByTagName('body')[0].innerHTML)");
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// A load error ends the chain without reaching processHTML, so the flag has to be
			// released here.
			sendingFirstLaunchNow = false;
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}

	private class TallanoJavaScriptInterface {

		@JavascriptInterface
		public void processHTML(String html) {
			if (debugMode)

				Log.i(Log_tag, "Process Html " + html);

			try {
				JSONObject jsonObj = new JSONObject(html);
				if (jsonObj.has("url")) {
					final String url = Html.fromHtml(jsonObj.getString("url")).toString();

					Thread thread = new Thread() {
						public void run() {
							try {
								sendFirstLaunchReport(url);
							} catch (Exception e) {
								e.printStackTrace();
								sendingFirstLaunchNow = false;
							}
						}
					};

					thread.start();
				} else {
					sendingFirstLaunchNow = false;
				}

			} catch (Exception e) {
				e.printStackTrace();
				sendingFirstLaunchNow = false;
			}
		}
	}

	public void addPageEvent(String pageEventName) {

		// Each record call reloads the session from the database before advancing it, so instances
		// sharing the database keep one time sequence. The stored record carries the three session
		// times, the current time in seconds and the screen width and height in pixels.
		loadSession();
		updateSession();
		dbHelper.addPageViewReport(appId, pageEventName, firstRunTime, previousTime, currentTime,
				System.currentTimeMillis() / 1000, mContext.getResources().getDisplayMetrics().widthPixels, mContext
						.getResources().getDisplayMetrics().heightPixels);

	}

	public void addEvent(String category, String event, String eventData) {
		// Same session handling and stamps as addPageEvent, for a categorised event.
		loadSession();
		updateSession();
		dbHelper.addEventReport(appId, category, event, eventData, firstRunTime, previousTime, currentTime,
				System.currentTimeMillis() / 1000, mContext.getResources().getDisplayMetrics().widthPixels, mContext
						.getResources().getDisplayMetrics().heightPixels);

	}

	public void addTransaction(String productId, String transactionIdentifier, String price, String noteId, String Data) {
		// Same session handling and stamps as addPageEvent, for a purchase record.
		loadSession();
		updateSession();
		dbHelper.addTransactionReport(appId, productId, transactionIdentifier, price, noteId, Data, firstRunTime, previousTime,
				currentTime, System.currentTimeMillis() / 1000, mContext.getResources().getDisplayMetrics().widthPixels, mContext
						.getResources().getDisplayMetrics().heightPixels);

	}

	public void loadSession() {
		TallanoSession tallanoSession = dbHelper.fetchSession();
		firstRunTime = tallanoSession.getFirstRunTime();
		previousTime = tallanoSession.getPreviousTime();
		currentTime = tallanoSession.getCurrentTime();

	}

	public void updateSession() {
		// The first call after no session was saved sets all three times to now.
		if (firstRunTime == 0) {
			firstRunTime = System.currentTimeMillis() / 1000;
			previousTime = firstRunTime;
			currentTime = firstRunTime;
		} else {

			previousTime = currentTime;
			currentTime = System.currentTimeMillis() / 1000;
			// Keeps currentTime strictly increasing: two calls in the same second, with
			// previousTime 1000 and now 1000, give a currentTime of 1001.
			if (currentTime <= previousTime)
				currentTime = previousTime + 1;
		}
		dbHelper.saveSession(firstRunTime, previousTime, currentTime);
	}

	/**
	 * Builds and sends only when the device is online; otherwise the records stay in the database
	 * until a later call. The tables are cleared only by SendReport, after the server answers ok.
	 */
	public void reportBuilder() {
		if (TallanoTools.isDeviceOnline(mContext)) {
			// Check if device is online
			JSONObject tallanoReport = new JSONObject();

			JSONArray transactionReports = dbHelper.buildTransactionReports();
			JSONArray eventsReports = dbHelper.buildEventReports();
			JSONArray pageViewsReports = dbHelper.buildPageViewReports();
			JSONObject phoneAndNetworkReports = buildPhoneAndNetworkReport();
			JSONObject applicationReports = buildApplicationReport();

			try {
				tallanoReport.put("transactionReports", transactionReports);
				tallanoReport.put("eventReports", eventsReports);
				tallanoReport.put("applicationReport", applicationReports);
				tallanoReport.put("phoneAndNetworkReport", phoneAndNetworkReports);
				tallanoReport.put("pageViewReports", pageViewsReports);

			} catch (Exception e) {
				e.printStackTrace();

			}
			try {
				String json = tallanoReport.toString();

				// Sending is skipped when all three record tables are empty, even though the phone
				// and application parts would still have content.
				if (dbHelper.fetchPlacesCountPageViews() == 0 && dbHelper.fetchPlacesCountEvents() == 0
						&& dbHelper.fetchPlacesCountTransactions() == 0) {
					if (debugMode)
						Log.i(Log_tag, "No reports to send");
				} else {
					if (debugMode)
						Log.i(Log_tag, "Original json  " + tallanoReport.toString(1));

					// Runs as a background task; nothing here waits for its result.
					new SendReport(mContext, debugMode).execute(json);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// No internet, we'll wait till next
			// update to check our connection.

			if (debugMode)
				Log.w(Log_tag, "No internet connection");
		}
	}

	/**
	 * Fields whose source is null become unknown. The Bluetooth fields are true or false only when
	 * the option is on, an adapter exists and BLUETOOTH permission is granted; each other case
	 * sets both to unknown.
	 */
	public JSONObject buildPhoneAndNetworkReport() {
		JSONObject phoneFeatures = new JSONObject();
		if (debugMode)
			Log.i(Log_tag, "Building phone and network report");

		String PhoneModel = android.os.Build.MODEL;
		String PhoneManufacturer = android.os.Build.MANUFACTURER;
		String AndroidVersion = android.os.Build.VERSION.RELEASE;

		try {
			// Features
			phoneFeatures.put("os", "Android");
			if (PhoneModel != null) {
				phoneFeatures.put("phoneModel", PhoneModel);
			} else {
				phoneFeatures.put("phoneModel", "unknown");
			}
			if (PhoneManufacturer != null) {
				phoneFeatures.put("phoneManufacturer", PhoneManufacturer);
			} else {
				phoneFeatures.put("phoneManufacturer", "unknown");
			}
			if (AndroidVersion != null) {
				phoneFeatures.put("osVersion", AndroidVersion);
			} else {
				phoneFeatures.put("osVersion", "unknown");
			}

			TelephonyManager tMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			if (tMgr.getSimOperatorName() != null) {
				phoneFeatures.put("operator", tMgr.getSimOperatorName());
			} else {
				phoneFeatures.put("operator", "unknown");
			}
			if (isSendBluetoothState) {

				BluetoothAdapter mBluetoothAdapter;
				mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

				if (mBluetoothAdapter == null) {
					// Device does not support Bluetooth
					phoneFeatures.put("bluetooth_on", "unknown");
					phoneFeatures.put("bluetooth_le", "unknown");
				} else {
					if (mContext.checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED) {
						if (mBluetoothAdapter.isEnabled()) {
							// bluetooth is enabled
							phoneFeatures.put("bluetooth_on", "true");
						} else {
							// bluetooth is disabled
							phoneFeatures.put("bluetooth_on", "false");
						}

						// Tells whether the device supports Bluetooth LE, not whether it is
						// switched on.
						if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
							phoneFeatures.put("bluetooth_le", "true");
						} else {
							phoneFeatures.put("bluetooth_le", "false");
						}
					} else {
						phoneFeatures.put("bluetooth_on", "unknown");
						phoneFeatures.put("bluetooth_le", "unknown");
					}

				}
			} else {
				phoneFeatures.put("bluetooth_on", "unknown");
				phoneFeatures.put("bluetooth_le", "unknown");

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return phoneFeatures;
	}

	public JSONObject buildApplicationReport() {

		JSONObject applicationReport = new JSONObject();

		String packageName = null;
		int versionCode = -1;
		String versionName = null;

		PackageManager manager = mContext.getPackageManager();

		try {
			// If this lookup throws, the catch returns an empty object, because every put comes
			// after it.
			PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
			packageName = info.packageName;
			versionCode = info.versionCode;
			versionName = info.versionName;

			if (packageName != null) {
				applicationReport.put("packageName", packageName);
			} else {
				applicationReport.put("packageName", "unknown");
			}
			if (versionName != null) {
				applicationReport.put("versionName", versionName);
			} else {
				applicationReport.put("versionName", "unknown");
			}
			applicationReport.put("versionCode", versionCode);
			// The value last loaded or updated in this instance, in seconds.
			applicationReport.put("firstTime", firstRunTime);
			applicationReport.put("appId", appId);
			applicationReport.put("userId", dbHelper.getUserId());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return applicationReport;
	}

	public void setDebugMode(boolean _debugMode) {
		this.debugMode = _debugMode;
		dbHelper.setDebugMode(debugMode);
	}

	public void setSendBluetoothState(boolean sendBluetoothState) {

		this.isSendBluetoothState = sendBluetoothState;
	}

	/**
	 * The bridge is added before the load so that the page's scripts and the call made in
	 * onPageFinished can reach HTMLOUT.
	 */
	private void runJavascriptInWebview(String javascript) {
		if (tallanoWebView != null) {
			tallanoWebView.setWebViewClient(new TallanoWebViewClient());
			tallanoWebView.getSettings().setJavaScriptEnabled(true);
			tallanoWebView.addJavascriptInterface(new TallanoJavaScriptInterface(), "HTMLOUT");
			tallanoWebView.loadDataWithBaseURL(null, javascript, "text/html", "utf-8", null);
		}
	}

	/**
	 * Expects a JSON reply with a js string, whose value is later loaded into the WebView as
	 * text/html.
	 */
	private String fetchJavascriptSrc() {
		String javaScript = "";
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);

			String url = "https://mob.tracker.example/inst_js.html";

			HttpGet httpget = new HttpGet(url);

			HttpResponse httpResponse = httpclient.execute(httpget);

			if (httpResponse != null) {
				String response = readString(httpResponse.getEntity().getContent());
				JSONObject json = new JSONObject(response);
				if (json.has("js")) {
					javaScript = json.getString("js");
				}
			}
			httpclient.getConnectionManager().shutdown();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return javaScript;
	}

	/**
	 * Reads to the end of the stream in 4 KB chunks, stops when read returns 0 or -1, and decodes
	 * the bytes as UTF-8. The input stream is left open.
	 */
	public static String readString(InputStream is) throws IOException {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];

		int bytesRead;
		while ((bytesRead = is.read(buffer)) > 0) {
			byteArrayOutputStream.write(buffer, 0, bytesRead);
		}
		byteArrayOutputStream.close();
		return new String(byteArrayOutputStream.toByteArray(), "UTF-8");
	}
}
