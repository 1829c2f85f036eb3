package com.stream.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtil {
  public interface ProgressCallback {
    /**
     * Callback method to be notified on copy progress.
     *
     * @param done The number of bytes copied so far
     * @param total The estimated total bytes of the stream
     * @return True to continue; false asks to stop, which is honoured only below 75% progress
     */
    boolean onProgress(int done, int total);
  }

  public static void closeQuietly(Closeable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (Exception e) {
      }
    }
  }

  public static void drain(InputStream inputStream) {
    byte[] temp = new byte[32 * 1024];

    try {
      while (true) {
        int read = inputStream.read(temp, 0, temp.length);
        if (read == -1) {
          break;
        }
      }
    } catch (IOException e) {
    } finally {
      closeQuietly(inputStream);
    }
  }

  private static boolean shouldStop(ProgressCallback progressCallback,
      int done, int total) {
    // A false from the callback stops the copy only while done is under 75% of total. For example,
    // 400 of 500 gives 80, so the copy goes on. A null callback never stops it.
    return progressCallback != null
        && !progressCallback.onProgress(done, total)
        && done * 100 / total < 75;
  }

  public static boolean copy(InputStream from, OutputStream to,
      ProgressCallback callback, int bufferSize) throws IOException {
    // available() is only an estimate. When it is zero or negative, the fallback keeps total
    // positive for the percentage division in shouldStop.
    int available = from.available();
    if (available <= 0) {
      available = 500 * 1024; // fallback total when the size is unknown
    }
    byte[] temp = new byte[bufferSize];
    int done = 0;
    int read;
    // The callback is asked once with 0 done before any read, so it can cancel before anything is
    // written.
    if (shouldStop(callback, done, available)) {
      return false;
    }
    while ((read = from.read(temp, 0, bufferSize)) != -1) {
      to.write(temp, 0, read);
      done += read;
      if (shouldStop(callback, done, available)) {
        return false;
      }
    }
    to.flush();
    return true;
  }
}
