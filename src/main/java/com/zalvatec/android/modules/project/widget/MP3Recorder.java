/*
 * Records from the microphone as mono 16-bit PCM and encodes it to an MP3 file while recording.
 * start() opens the AudioRecord and the output file, then starts a thread running record(), which
 * reads 0.1 s chunks, updates maxAmplitude and writes encoded frames. stop() clears the flag,
 * joins that thread so the file is finished, and releases the recorder. setFilePath must be called
 * before start(); the UI polls getVoiceLevel while recording.
 */
package com.zalvatec.android.modules.project.widget;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import de.sciss.jump3r.lowlevel.LameEncoder;

/**
 * 用AudioRecord录音(单声道16位)，边录边用jump3r编码写入MP3文件
 */
public class MP3Recorder {
	/** MP3码率(kbps) */
	private static final int BIT_RATE = 16;

	private final int sampleRate;
	private String filePath;
	private AudioStageListener listener;
	private AudioRecord audioRecord;
	private Thread recordThread;
	private volatile boolean isRecording = false;
	/** 最近一段录音的最大振幅 0..32767 */
	private volatile int maxAmplitude = 0;

	/**
	 * 录音准备好的回调
	 */
	public interface AudioStageListener {
		void wellPrepared();
	}

	public MP3Recorder(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	public void setOnAudioStageListener(AudioStageListener listener) {
		this.listener = listener;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * 开始录音，录音设备就绪后回调wellPrepared
	 */
	public synchronized void start() {
		// A second start() while a recording thread exists is ignored.
		if (recordThread != null) {
			return;
		}
		final File file = new File(filePath);
		file.getParentFile().mkdirs();
		// 每次读取0.1秒的数据
		final int readSize = sampleRate / 10 * 2;
		// The buffer is the larger of the platform minimum and two reads, which is 6400 bytes at
		// 16000 Hz.
		int bufferSize = Math.max(AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT), readSize * 2);
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		// If the device fails to initialize, the recorder is released and start returns without
		// calling wellPrepared.
		if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			audioRecord.release();
			audioRecord = null;
			return;
		}
		final FileOutputStream out;
		try {
			out = new FileOutputStream(file);
		} catch (IOException e) {
			e.printStackTrace();
			audioRecord.release();
			audioRecord = null;
			return;
		}
		audioRecord.startRecording();
		// The flag is set before the thread starts, so the read loop cannot see a stale false and
		// quit at once.
		isRecording = true;
		maxAmplitude = 0;
		recordThread = new Thread(new Runnable() {
			@Override
			public void run() {
				record(out, readSize);
			}
		});
		recordThread.start();
		if (listener != null) {
			// wellPrepared runs on the thread that called start(), after recording has begun.
			listener.wellPrepared();
		}
	}

	/**
	 * 录音线程：读取PCM，编码写入文件，直到stop
	 */
	private void record(FileOutputStream out, int readSize) {
		// The encoder's input format matches the AudioRecord settings: the same sample rate, 16
		// bits, one channel, signed, little-endian.
		LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(sampleRate, 16, 1, true, false),
				BIT_RATE, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
		byte[] pcm = new byte[readSize];
		byte[] mp3 = new byte[encoder.getMP3BufferSize()];
		try {
			while (isRecording) {
				int read = audioRecord.read(pcm, 0, pcm.length);
				if (read > 0) {
					int max = 0;
					// Each sample is built little-endian from two bytes. The bytes 0x00, 0x80 give
					// -32768, whose absolute value as an int is 32768.
					for (int i = 0; i + 1 < read; i += 2) {
						max = Math.max(max, Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8))));
					}
					// Capping at 32767 keeps that -32768 case inside the documented 0..32767
					// range.
					maxAmplitude = Math.min(max, 32767);
					// read & ~1 drops a stray odd byte, so only whole 16-bit samples are encoded.
					out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, read & ~1, mp3));
				}
			}
			// encodeFinish writes the encoder's last buffered frames once the loop has ended.
			out.write(mp3, 0, encoder.encodeFinish(mp3));
		} catch (IOException e) {
			// On a write error the loop flag and the level are cleared, but stop() is still needed
			// to release the AudioRecord.
			isRecording = false;
			maxAmplitude = 0;
			e.printStackTrace();
		} finally {
			encoder.close();
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 停止录音，返回时MP3文件已写完；未在录音时不做任何事
	 */
	public synchronized void stop() {
		if (recordThread == null) {
			return;
		}
		isRecording = false;
		try {
			// The join waits for the final frames and for out.close(), so the MP3 file is complete
			// when stop() returns.
			recordThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		recordThread = null;
		// The recorder is stopped only after the thread has ended, so it is never stopped while
		// read() is still using it.
		audioRecord.stop();
		audioRecord.release();
		audioRecord = null;
	}

	/**
	 * 当前音量等级 1..7
	 */
	public int getVoiceLevel() {
		// The integer math gives 0 → 1, 16384 → 1 + 98304/32767 = 4, and 32767 → 7. The largest
		// product, 196602, fits in an int.
		return 1 + 6 * maxAmplitude / 32767;
	}
}
