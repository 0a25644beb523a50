// Part of the Qiniu stand-in (no class of the SDK): the one form upload that UploadManager.put and
// the older IO.putFile share. It sends a multipart/form-data POST of the fields token, key and file
// to the upload host through java.net.HttpURLConnection and keeps the status and the JSON reply.
package com.qiniu.android.storage;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FormUploader {

	public static final String UPLOAD_HOST = "http://upload.qiniu.com/";
	private static final String CHARSET = "UTF-8";
	private static final String CRLF = "\r\n";

	/** The HTTP status, or -1 when an exception ended the upload. */
	public int statusCode = -1;
	/** The parsed JSON reply, or null when there was none or it was not JSON. */
	public JSONObject response;
	/** The exception that ended the upload, or null. */
	public Exception error;

	/** Uploads file under key with token, on the calling thread. */
	public static FormUploader upload(File file, String key, String token) {
		FormUploader result = new FormUploader();
		String boundary = "----qiniu" + System.currentTimeMillis();
		HttpURLConnection conn = null;
		try {
			ByteArrayOutputStream form = new ByteArrayOutputStream();
			writeField(form, boundary, "token", token);
			writeField(form, boundary, "key", key);
			form.write(("--" + boundary + CRLF
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName()
					+ "\"" + CRLF
					+ "Content-Type: application/octet-stream" + CRLF + CRLF).getBytes(CHARSET));
			InputStream in = new FileInputStream(file);
			try {
				copy(in, form);
			} finally {
				in.close();
			}
			form.write((CRLF + "--" + boundary + "--" + CRLF).getBytes(CHARSET));
			byte[] bytes = form.toByteArray();

			conn = (HttpURLConnection) new URL(UPLOAD_HOST).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// Not in streaming mode: the connection then keeps the body of a 401 reply readable.
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			out.close();

			result.statusCode = conn.getResponseCode();
			InputStream body = result.statusCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (body != null) {
				ByteArrayOutputStream text = new ByteArrayOutputStream();
				try {
					copy(body, text);
				} finally {
					body.close();
				}
				try {
					result.response = new JSONObject(new String(text.toByteArray(), CHARSET));
				} catch (Exception e) {
					result.response = null;
				}
			}
		} catch (Exception e) {
			result.statusCode = -1;
			result.error = e;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	private static void writeField(OutputStream out, String boundary, String name, String value)
			throws IOException {
		out.write(("--" + boundary + CRLF
				+ "Content-Disposition: form-data; name=\"" + name + "\"" + CRLF + CRLF
				+ value + CRLF).getBytes(CHARSET));
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
