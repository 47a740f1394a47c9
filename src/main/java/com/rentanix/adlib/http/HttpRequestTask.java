/*
 * Runs one form POST per request call on a new plain thread and hands the outcome to the given
 * Handler as a Message, so it is processed on the handler's thread, not the caller's.
 * ExchangeAdLoader and AdPlatform use it with main-looper handlers and treat what == 2 as success.
 */
package com.rentanix.adlib.http;

import android.os.Handler;
import android.os.Message;

import com.rentanix.adlib.platform.AdlibConstants;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs a form to a URL on a background thread. The handler gets message 2 with the response
 * body, or message 1 with the error.
 */
public final class HttpRequestTask {

	private final Handler handler;

	public HttpRequestTask(Handler handler) {
		this.handler = handler;
	}

	public final void request(final String url, final HttpEntity entity) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
					con.setConnectTimeout(AdlibConstants.HTTP_CONNECTION_TIMEOUT);
					con.setReadTimeout(AdlibConstants.HTTP_READ_TIMEOUT);
					con.setRequestMethod("POST");
					con.setDoOutput(true);
					// The Content-Type comes from the entity; a UrlEncodedFormEntity gives
					// application/x-www-form-urlencoded with its charset.
					con.setRequestProperty("Content-Type", entity.getContentType().getValue());
					OutputStream out = con.getOutputStream();
					entity.writeTo(out);
					out.close();
					int status = con.getResponseCode();
					// Any status other than 200, including other 2xx codes, becomes a failure
					// whose text contains, for example, HTTP 404.
					if (status != HttpURLConnection.HTTP_OK) {
						throw new IOException("HTTP " + status);
					}
					InputStream in = con.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					int size;
					// Reads until read returns -1 at end of stream; the body is then decoded as
					// UTF-8 whatever charset the response declares.
					while ((size = in.read(buf)) > 0) {
						body.write(buf, 0, size);
					}
					in.close();
					handler.sendMessage(Message.obtain(handler, 2, body.toString("UTF-8")));
				} catch (Exception e) {
					// Every failure, whether a timeout, a bad status or an I/O error, becomes
					// message 1, carrying only the exception's text.
					handler.sendMessage(Message.obtain(handler, 1, e.toString()));
				}
			}
		}).start();
	}
}
