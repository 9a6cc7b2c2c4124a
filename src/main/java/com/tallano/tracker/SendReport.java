/*
 * Posts one JSON report to the tracker server on a background thread. It clears the local page
 * view, event and transaction tables only when the server replies with a JSON body whose msg is
 * ok. The form carries the report text, a CRC32 checksum of it, a compressed label and the tracker
 * version. When the post fails, the tables stay as they were, so the next report carries the same
 * records again.
 */
package com.tallano.tracker;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class SendReport extends AsyncTask<String, Integer, byte[]> {

	private Context mContext;
	private boolean debugMode;

	public SendReport(Context c, boolean debugMode) {
		mContext = c;
		this.debugMode = debugMode;
	}

	/**
	 * Takes the report as arg[0]; a null report does nothing, and the method always returns null.
	 */
	protected byte[] doInBackground(String... arg) {

		// Obtaining json string from tallanoReport function
		String test = arg[0];

		// Chceksum
		if (test != null) {
			CRC32 crc32 = new CRC32();
			// The checksum covers the string's bytes in the platform default charset; its decimal
			// value has only digits, so URL encoding leaves it unchanged.
			crc32.update(arg[0].getBytes(), 0, arg[0].getBytes().length);
			long checkSum = crc32.getValue();

			String data = arg[0];

			String crc = String.valueOf(checkSum);
			// URLEncoding crc
			try {
				crc = URLEncoder.encode(crc, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			if (debugMode)
				Log.i("TallanoAgent", "Data json lenght after encoding: " + String.valueOf(data.length()));

			// Connection timeouts
			HttpParams httpParameters = new BasicHttpParams();
			// Ten seconds to connect and fifteen seconds per socket read.
			int timeoutConnection = 10 * 1000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			int timeoutSocket = 15 * 1000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpPost httppost = new HttpPost("https://mob.tracker.example/sd/k.html");
			// Add your data
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
				nameValuePairs.add(new BasicNameValuePair("data", data));
				nameValuePairs.add(new BasicNameValuePair("compressed", "zlib"));
				nameValuePairs.add(new BasicNameValuePair("crc", crc));
				nameValuePairs.add(new BasicNameValuePair("sdk_version", TrackerVersion.VERSION));
				// The form body is encoded as UTF-8, so the JSON text travels percent-encoded.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

				HttpResponse response = null;
				try {
					// A timeout or I/O error is caught and leaves response null, which skips the
					// clearing below.
					response = httpclient.execute(httppost);
				} catch (SocketTimeoutException e1) {
					e1.printStackTrace();
				} catch (ConnectTimeoutException e1) {
					e1.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (response != null) {
					// Getting errors status
					String error = inputStreamToString(response.getEntity().getContent()).toString();
					if (debugMode) {
						Log.i("TallanoAgent", "SDK version: " + TrackerVersion.VERSION);
						Log.i("TallanoAgent", "Response status: " + String.valueOf(response.getStatusLine()));
						Log.i("TallanoAgent", "Error status: " + error);
					}

					try {
						// A body that is not JSON or lacks msg throws here and is caught, leaving
						// the tables in place.
						JSONObject errorObj = new JSONObject(error);
						// Clearing database if everything went well
						String msg = errorObj.getString("msg");
						if (msg.equals("ok")) {
							// Cleaning db
							TallanoSQLiteHelper dbHelper = TallanoSQLiteHelper.getInstance(mContext);
							dbHelper.clearPageViewsTable();
							dbHelper.clearEventsTable();
							dbHelper.clearTransactionsTable();

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				httpclient.getConnectionManager().shutdown();

			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
		}

		return null;
	}

	/**
	 * Joins the lines without their line breaks, decoding with the default charset; a read error
	 * returns whatever was read so far.
	 */
	private StringBuilder inputStreamToString(InputStream is) {
		String line = "";
		StringBuilder total = new StringBuilder();
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));

		try {
			while ((line = rd.readLine()) != null) {
				total.append(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return total;
	}

	@Override
	protected void onPostExecute(byte[] result) {
		super.onPostExecute(result);
	}

	/**
	 * Produces zlib-format deflate output of the string's default-charset bytes; the buffer starts
	 * sized to the string length.
	 */
	public static byte[] compress(String string) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream(string.length());
		DeflaterOutputStream gos = new DeflaterOutputStream(os);
		gos.write(string.getBytes());
		gos.close();
		byte[] compressed = os.toByteArray();
		os.close();
		return compressed;
	}

	/**
	 * Reverses compress by inflating in 32-byte reads until end of stream and decoding with the
	 * default charset.
	 */
	public static String decompress(byte[] compressed) throws IOException {
		final int BUFFER_SIZE = 32;
		ByteArrayInputStream is = new ByteArrayInputStream(compressed);
		InflaterInputStream gis = new InflaterInputStream(is);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] data = new byte[BUFFER_SIZE];
		int bytesRead;
		while ((bytesRead = gis.read(data)) != -1) {
			bytes.write(data, 0, bytesRead);
		}
		gis.close();
		is.close();
		return new String(bytes.toByteArray());
	}

}
