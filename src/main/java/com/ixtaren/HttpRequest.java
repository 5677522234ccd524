/*
 * Runs one HTTP exchange per thread. Through Http.SendHttpEvent it reports 0 once connected, 1
 * with the whole body on success, and 2 on any failure, so a request that fails after connecting
 * reports 0 and then 2. A request with a non-empty body is sent as a POST, otherwise as a GET.
 */
package com.ixtaren;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

class HttpRequest extends Thread {
	public int httpID;
	public String myURL;
	public byte[] data;
	public int timeout;
	public boolean throughWap;
	
	public int contentType=0;//0 text/plain //1 application/json

	
	public void run() {
		URL url = null;
		try {
			url = new URL(myURL);
		} catch (Exception e) {
			// A malformed URL reports 2 and leaves url null, so nothing else runs.
			Http.SendHttpEvent(httpID, 2, null);
		}

		if (url != null) {
			try {

				HttpURLConnection conn = null;

				if (url.getProtocol().toLowerCase().equals("https")) {
					conn = (HttpsURLConnection) url.openConnection();

				} else {
					conn = (HttpURLConnection) url.openConnection();
				}

				boolean hasData = (data != null && data.length > 0);

				if (hasData) {
					conn.setDoOutput(true);
				}
				conn.setDoInput(true);
				conn.setRequestMethod(hasData ? "POST" : "GET");
				conn.setUseCaches(false);
				conn.setInstanceFollowRedirects(true);
				conn.setRequestProperty("Connection", "close");
				// Any contentType other than 0 or 1 sends no Content-Type header.
				if(contentType==0){
					conn.setRequestProperty("Content-Type", "text/plain");
				}else if(contentType==1){
					conn.setRequestProperty("Content-Type", "application/json");
				}
				// The connect timeout is fixed at 10 s; the caller's timeout, in seconds, bounds
				// each read of the response.
				conn.setConnectTimeout(10 * 1000);
				conn.setReadTimeout(timeout * 1000);
				conn.connect();

				Http.SendHttpEvent(httpID, 0, null);

				OutputStream outs = null;
				if (hasData) {
					outs = conn.getOutputStream();
					outs.write(data);
					outs.flush();
				}

				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				// HttpURLConnection throws here for error statuses such as 404, which reaches the
				// catch and reports 2.
				InputStream is = conn.getInputStream();

				byte[] temp = new byte[1024];
				int size = 0;

				// read returns -1 at the end of the stream, and the whole body is kept in memory.
				while ((size = is.read(temp)) > 0) {
					bout.write(temp, 0, size);
				}

				if (hasData) {
					outs.close();
				}
				
				is.close();
				conn.disconnect();

				
				Http.SendHttpEvent(httpID, 1, bout.toByteArray());
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("http测试！：2 Exception=" + e.toString());
				
				Http.SendHttpEvent(httpID, 2, null);
			}
		}
	}
	
}
