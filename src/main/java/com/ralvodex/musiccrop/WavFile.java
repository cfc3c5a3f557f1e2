package com.ralvodex.musiccrop;

import java.io.BufferedOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A 16-bit PCM WAV sound: RecorderService writes its header, AudioEditActivity reads it and
 * writes the part it keeps.
 */
public class WavFile {
	public static final int HEADER_SIZE = 44;

	public int sampleRate;
	public int channels;
	/** The PCM samples, little-endian, channels interleaved. */
	public byte[] data;

	public int getFrameSize() {
		return channels * 2;
	}

	/** How long length bytes of this sound's PCM play, in milliseconds. */
	public long getDuration(int length) {
		return length * 1000L / (sampleRate * getFrameSize());
	}

	/**
	 * The largest magnitude of the 16-bit samples in pcm[from, to).
	 */
	public static int peak(byte[] pcm, int from, int to) {
		int peak = 0;
		for (int i = from; i + 1 < to; i += 2) {
			peak = Math.max(peak, Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8))));
		}
		return peak;
	}

	/**
	 * Writes the 44-byte RIFF header for dataSize bytes of 16-bit PCM.
	 */
	public static void writeHeader(DataOutput out, int sampleRate, int channels, int dataSize) throws IOException {
		ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
		header.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVEfmt ".getBytes());
		header.putInt(16).putShort((short) 1).putShort((short) channels).putInt(sampleRate);
		header.putInt(sampleRate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16);
		header.put("data".getBytes()).putInt(dataSize);
		out.write(header.array());
	}

	public static void write(File file, int sampleRate, int channels, byte[] data, int offset, int length) throws IOException {
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
		try {
			writeHeader(out, sampleRate, channels, length);
			out.write(data, offset, length);
		} finally {
			out.close();
		}
	}

	/**
	 * Returns null when the file is not a 16-bit PCM WAV.
	 */
	public static WavFile read(File file) throws IOException {
		RandomAccessFile in = new RandomAccessFile(file, "r");
		byte[] bytes = new byte[(int) in.length()];
		try {
			in.readFully(bytes);
		} finally {
			in.close();
		}
		ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		if (bytes.length < 12 || !"RIFF".equals(new String(bytes, 0, 4)) || !"WAVE".equals(new String(bytes, 8, 4))) {
			return null;
		}
		WavFile wav = new WavFile();
		int pcmFormat = 0, bits = 0;
		for (int pos = 12, chunk; pos + 8 <= bytes.length && wav.data == null; pos += 8 + chunk + (chunk & 1)) {
			String id = new String(bytes, pos, 4);
			chunk = Math.min(buffer.getInt(pos + 4), bytes.length);
			if (chunk < 0) {
				return null;
			}
			int size = Math.min(chunk, bytes.length - pos - 8);
			if (id.equals("fmt ") && size >= 16) {
				pcmFormat = buffer.getShort(pos + 8);
				wav.channels = buffer.getShort(pos + 10);
				wav.sampleRate = buffer.getInt(pos + 12);
				bits = buffer.getShort(pos + 22);
			} else if (id.equals("data")) {
				wav.data = new byte[size - size % Math.max(wav.channels * 2, 1)];
				System.arraycopy(bytes, pos + 8, wav.data, 0, wav.data.length);
			}
		}
		if (pcmFormat != 1 || bits != 16 || wav.channels < 1 || wav.sampleRate < 1 || wav.data == null) {
			return null;
		}
		return wav;
	}
}
