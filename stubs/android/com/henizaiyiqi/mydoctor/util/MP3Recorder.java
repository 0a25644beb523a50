// Stand-in for the MP3Recorder class (com.henizaiyiqi.mydoctor.util), which records the microphone
// into an MP3 file. The microphone is a device, so the stand-in counts the time recorded (pauses
// left out) and on stop writes at the path a WAV file of silence that long: 16-bit mono PCM at the
// sample rate, so the recording exists and can be played. It sends the handler no level messages.
package com.henizaiyiqi.mydoctor.util;

import android.os.Handler;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MP3Recorder {

	/** Fewest samples written, so that even an instant recording is a playable file. */
	private static final int MIN_SAMPLES = 16;

	private final String filePath;
	private final int sampleRate;
	private Handler handler;
	private boolean isRecording = false;
	private boolean isPause = false;
	private long startTime;
	private long recordedMillis;

	public MP3Recorder(String filePath, int sampleRate) {
		this.filePath = filePath;
		this.sampleRate = sampleRate;
	}

	public void setHandle(Handler handler) {
		this.handler = handler;
	}

	public void start() {
		if (isRecording) {
			return;
		}
		recordedMillis = 0;
		startTime = System.currentTimeMillis();
		isPause = false;
		isRecording = true;
	}

	public void pause() {
		if (isRecording && !isPause) {
			recordedMillis += System.currentTimeMillis() - startTime;
			isPause = true;
		}
	}

	public void restore() {
		if (isRecording && isPause) {
			startTime = System.currentTimeMillis();
			isPause = false;
		}
	}

	public boolean isPaus() {
		return isPause;
	}

	/** Ends the recording and writes the WAV file at the path. */
	public void stop() {
		if (!isRecording) {
			return;
		}
		if (!isPause) {
			recordedMillis += System.currentTimeMillis() - startTime;
		}
		isRecording = false;
		isPause = false;
		try {
			writeSilentWav(Math.max(MIN_SAMPLES, recordedMillis * sampleRate / 1000));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void writeSilentWav(long samples) throws IOException {
		int dataLength = (int) (samples * 2);
		OutputStream out = new FileOutputStream(filePath);
		try {
			out.write(new byte[] { 'R', 'I', 'F', 'F' });
			writeInt(out, 36 + dataLength);
			out.write(new byte[] { 'W', 'A', 'V', 'E', 'f', 'm', 't', ' ' });
			writeInt(out, 16); // fmt chunk size
			writeShort(out, 1); // PCM
			writeShort(out, 1); // mono
			writeInt(out, sampleRate);
			writeInt(out, sampleRate * 2); // byte rate
			writeShort(out, 2); // block align
			writeShort(out, 16); // bits per sample
			out.write(new byte[] { 'd', 'a', 't', 'a' });
			writeInt(out, dataLength);
			byte[] zeros = new byte[8192];
			int left = dataLength;
			while (left > 0) {
				int n = Math.min(left, zeros.length);
				out.write(zeros, 0, n);
				left -= n;
			}
		} finally {
			out.close();
		}
	}

	private static void writeInt(OutputStream out, int v) throws IOException {
		out.write(v & 0xff);
		out.write((v >> 8) & 0xff);
		out.write((v >> 16) & 0xff);
		out.write((v >> 24) & 0xff);
	}

	private static void writeShort(OutputStream out, int v) throws IOException {
		out.write(v & 0xff);
		out.write((v >> 8) & 0xff);
	}
}
