/*
 * Checks StreamUtil against in-memory streams: copy with and without a progress callback, drain,
 * and closeQuietly. The copy tests vary the chunk size and give a callback that refuses once a
 * byte count is reached. Together they require copy to return true only when it writes every byte,
 * and to honour a stop request only while less than three quarters of the total has been copied.
 */
package com.stream.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;

import org.junit.Test;

public class StreamUtilTest {
	/**
	 * Each byte holds its own index 0 to 99, so a dropped, repeated or reordered byte makes the
	 * array comparison fail.
	 */
	private static final byte[] DATA = new byte[100];

	static {
		for (int i = 0; i < DATA.length; i++) {
			DATA[i] = (byte) i;
		}
	}

	/** Asks to stop from the given number of bytes on. */
	private static StreamUtil.ProgressCallback stopFrom(final int stopAt) {
		return new StreamUtil.ProgressCallback() {
			@Override
			public boolean onProgress(int done, int total) {
				// Returning false is the request to stop; with stopAt 50 and 25-byte chunks the
				// answers are true at 25 and false at 50.
				return done < stopAt;
			}
		};
	}

	@Test
	public void copyWritesEveryByte() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A chunk size of 7 does not divide 100, so after 14 full chunks (98 bytes) the last read
		// is a 2-byte remainder.
		assertTrue(StreamUtil.copy(new ByteArrayInputStream(DATA), out, null, 7));
		assertArrayEquals(DATA, out.toByteArray());
	}

	@Test
	public void stopBelowThreeQuartersIsHonoured() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// With stopAt 0 the first answer is already a refusal, so not a single byte may be
		// written.
		assertFalse(StreamUtil.copy(new ByteArrayInputStream(DATA), out, stopFrom(0), 25));
		assertEquals(0, out.size());

		out = new ByteArrayOutputStream();
		// Copying stops after the second 25-byte chunk, at 50 of the 100 bytes.
		assertFalse(StreamUtil.copy(new ByteArrayInputStream(DATA), out, stopFrom(50), 25));
		assertEquals(50, out.size());
	}

	@Test
	public void stopFromThreeQuartersIsNotHonoured() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Here the refusal comes at 75 bytes, exactly three quarters of 100, yet copy still
		// finishes and reports success.
		assertTrue(StreamUtil.copy(new ByteArrayInputStream(DATA), out, stopFrom(75), 25));
		assertArrayEquals(DATA, out.toByteArray());
	}

	@Test
	public void drainReadsToEndAndCloses() {
		final boolean[] closed = { false };
		// The close override records the call, because ByteArrayInputStream.close has no visible
		// effect of its own.
		ByteArrayInputStream in = new ByteArrayInputStream(DATA) {
			@Override
			public void close() {
				closed[0] = true;
			}
		};
		StreamUtil.drain(in);
		// Nothing left to read means drain consumed the stream to its end before closing it.
		assertEquals(0, in.available());
		assertTrue(closed[0]);
	}

	@Test
	public void closeQuietlySwallowsNullAndFailure() {
		StreamUtil.closeQuietly(null);
		// Neither the null argument nor the throwing Closeable may let an exception out; the test
		// passes just by returning.
		StreamUtil.closeQuietly(new Closeable() {
			@Override
			public void close() throws IOException {
				throw new IOException("close failed");
			}
		});
	}
}
