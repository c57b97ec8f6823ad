/*
 * Compresses a byte array to gzip format in memory, logging rather than throwing on an I/O
 * failure.
 */
package com.quavatro.cyvozo.tracker.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class SafeGzip {

	private SafeGzip() {
	}

	/**
	 * gzip压缩
	 */
	public static byte[] gzip(byte[] sourceBytes) {

		ByteArrayOutputStream output = new ByteArrayOutputStream();
		GZIPOutputStream gzip = null;

		try {
			gzip = new GZIPOutputStream(output);
			gzip.write(sourceBytes);
			gzip.flush();
		} catch (IOException e) {
			TrackerLogger.w("Gzip压缩出现问题: " + e);
		} finally {
			if (gzip != null) {
				try {
					// Closing writes the gzip trailer, so the buffer is read only after this
					// finally block; flush alone leaves the stream incomplete.
					gzip.close();
				} catch (IOException ignored) {
				}
			}
		}

		// After a failure this returns whatever bytes reached the buffer; empty input still yields
		// a header and trailer.
		return output.toByteArray();
	}

}
