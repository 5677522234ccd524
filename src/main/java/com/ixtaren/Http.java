/*
 * Static bridge for native HTTP. SendDataByUrl starts one HttpRequest thread per call, and
 * SendHttpEvent queues each result on mainView so that native HttpEvent runs from that queue.
 */
package com.ixtaren;

public class Http {

	private static boolean isInited = false;

	public static void SendDataByUrl(int httpID, String url, byte[] data, int timeout, boolean throughWap,int contentType) {
		HttpRequest request = new HttpRequest();
		request.httpID = httpID;
		// Every space is removed, so "a b" becomes "ab".
		request.myURL = url.replace(" ", "");
		request.data  = data;
		request.timeout = timeout;
		request.throughWap = throughWap;
		request.contentType=contentType;
		request.start();
	}

	static void init() {
		if (isInited) {
			return;
		}
	}

	public static void SendHttpEvent(final int httpID, final int eventID, final byte[] data) {
		GameGLSurfaceView.mainView.queueEvent(new Runnable() {
			public void run() {
				Http.HttpEvent(httpID, eventID, data);
			}
		});
	}

	public native static void HttpEvent(int httpID, int eventID, byte[] data);
}
