// Stand-in for the afinal library's FinalHttp: GET, POST and file downloads over
// java.net.HttpURLConnection (so the JVM proxy settings apply), each on its own background thread,
// with every callback posted to the main looper; getSync is a GET on the calling thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalHttp {

	private static final String CHARSET = "UTF-8";
	private static final int TIMEOUT = 10 * 1000;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public <T> void get(String url, AjaxCallBack<T> callBack) {
		get(url, null, callBack);
	}

	/** The params are appended to the URL as a query string. */
	public <T> void get(String url, AjaxParams params, AjaxCallBack<T> callBack) {
		request(withQuery(url, params), null, callBack);
	}

	/** A GET as get() sends it, on the calling thread: the reply text, or null on failure. */
	public Object getSync(String url, AjaxParams params) {
		HttpURLConnection conn = null;
		try {
			conn = open(withQuery(url, params), null);
			return conn.getResponseCode() >= 400 ? null : readText(conn);
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String withQuery(String url, AjaxParams params) {
		String query = params == null ? "" : params.getParamString();
		return query.length() == 0 ? url : url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
	}

	/** The params are sent as an application/x-www-form-urlencoded body. */
	public <T> void post(String url, AjaxParams params, AjaxCallBack<T> callBack) {
		request(url, params == null ? "" : params.getParamString(), callBack);
	}

	/** Writes the reply body to target (parent folders created) and hands over new File(target). */
	public void download(String url, String target, AjaxCallBack<File> callBack) {
		download(url, target, false, callBack);
	}

	/** isResume is not used: the whole file is fetched again. */
	public void download(final String url, final String target, boolean isResume,
			final AjaxCallBack<File> callBack) {
		postStart(callBack);
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = new File(target);
				boolean writing = false;
				HttpURLConnection conn = null;
				try {
					conn = open(url, null);
					int status = conn.getResponseCode();
					if (status >= 400) {
						postFailure(callBack, new IOException("HTTP " + status + " for " + url),
								status, "HTTP " + status + " " + conn.getResponseMessage());
						return;
					}
					File parent = file.getParentFile();
					if (parent != null && !parent.isDirectory()) {
						parent.mkdirs();
					}
					InputStream in = conn.getInputStream();
					writing = true;
					OutputStream out = new FileOutputStream(file);
					try {
						copy(in, out);
					} finally {
						out.close();
						in.close();
					}
					postSuccess(callBack, new File(target));
				} catch (Exception e) {
					if (writing) {
						file.delete();
					}
					postFailure(callBack, e, 0, e.toString());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	/** body null: a GET; otherwise a form POST of body. The reply text is the success object. */
	private <T> void request(final String url, final String body, final AjaxCallBack<T> callBack) {
		postStart(callBack);
		new Thread(new Runnable() {
			@Override
			@SuppressWarnings("unchecked")
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = open(url, body);
					int status = conn.getResponseCode();
					if (status >= 400) {
						postFailure(callBack, new IOException("HTTP " + status + " for " + url),
								status, "HTTP " + status + " " + conn.getResponseMessage());
						return;
					}
					postSuccess(callBack, (T) readText(conn));
				} catch (Exception e) {
					postFailure(callBack, e, 0, e.toString());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	/** A connection to url; body null: a GET, otherwise a form POST of body, already sent. */
	private static HttpURLConnection open(String url, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		if (body != null) {
			byte[] bytes = body.getBytes(CHARSET);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=" + CHARSET);
			conn.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			out.close();
		}
		return conn;
	}

	private static String readText(HttpURLConnection conn) throws IOException {
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			copy(in, out);
		} finally {
			in.close();
		}
		return new String(out.toByteArray(), CHARSET);
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}

	private void postStart(final AjaxCallBack<?> callBack) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
	}

	private <T> void postSuccess(final AjaxCallBack<T> callBack, final T t) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(t);
			}
		});
	}

	private void postFailure(final AjaxCallBack<?> callBack, final Throwable t, final int errorNo,
			final String strMsg) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(t, errorNo, strMsg);
			}
		});
	}
}
