package com.zenriza.ui.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP compression of stored data.
 */
public class GzipUtil {

	/**
	 * @return the stream's bytes, GZIP compressed; the stream is read to its end, not closed
	 */
	public static byte[] zip(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Closing the GZIP stream writes its trailer, so the bytes are taken only after the try
		// block. Taken inside it, they would be cut short.
		try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
			in.transferTo(gzip);
		}
		return bytes.toByteArray();
	}

	private GzipUtil() {
	}
}
