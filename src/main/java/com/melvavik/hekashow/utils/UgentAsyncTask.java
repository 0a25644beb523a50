package com.melvavik.hekashow.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small async task: onPreExecute runs on the calling thread, doInBackground on a pool thread
 * and onPostExecute with its result on the main thread. Tasks run at once, in parallel, rather
 * than queued behind other work.
 */
public abstract class UgentAsyncTask<Params, Progress, Result> {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	protected abstract Result doInBackground(Params... params);

	protected void onPreExecute() {
	}

	protected void onPostExecute(Result result) {
	}

	@SafeVarargs
	public final UgentAsyncTask<Params, Progress, Result> execute(final Params... params) {
		onPreExecute();
		final Handler handler = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {

			@Override
			public void run() {
				final Result result = doInBackground(params);
				handler.post(new Runnable() {

					@Override
					public void run() {
						onPostExecute(result);
					}
				});
			}
		});
		return this;
	}
}
