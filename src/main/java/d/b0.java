/*
 * Builds request bodies for OkHttp from a file, a string or a byte range. Each create overload
 * returns an anonymous b0 that reports a media type and a length and writes its content to a sink.
 * The string and whole-array overloads both end in the byte-range overload.
 */
package d;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Objects;

import javax.annotation.Nullable;

/** Content of an HTTP request body, with its media type and length. */
public abstract class b0 extends RequestBody {

  /**
   * The body length is read from the file on each call to contentLength(), so a file that changes before the
   * write will not match the declared length.
   */
  public static b0 create(final @Nullable MediaType contentType, final File file) {
    Objects.requireNonNull(file, "file == null");

    return new b0() {
      @Override public @Nullable MediaType contentType() {
        return contentType;
      }

      @Override public long contentLength() {
        return file.length();
      }

      // Opens a new file source on each call, so the body can be written more than once, and
      // closes it even if the write throws.
      @Override public void writeTo(BufferedSink sink) throws IOException {
        Source source = null;
        try {
          source = Okio.source(file);
          sink.writeAll(source);
        } finally {
          Util.closeQuietly(source);
        }
      }
    };
  }
  
  public static b0 create(@Nullable MediaType contentType, String content) {
    // Strings are encoded as UTF-8 when no charset is given. A type that lacks one is rewritten to
    // declare it, so text/plain becomes text/plain; charset=utf-8.
    Charset charset = Util.UTF_8;
    if (contentType != null) {
      charset = contentType.charset();
      if (charset == null) {
        charset = Util.UTF_8;
        contentType = MediaType.parse(contentType + "; charset=utf-8");
      }
    }
    byte[] bytes = content.getBytes(charset);
    return create(contentType, bytes);
  }

  public static b0 create(final @Nullable MediaType contentType, final byte[] content) {
    return create(contentType, content, 0, content.length);
  }

  public static b0 create(final @Nullable MediaType contentType, final byte[] content,
      final int offset, final int byteCount) {
    Objects.requireNonNull(content, "content == null");
    // Throws before any body is built if offset or byteCount falls outside the array, so writeTo
    // never reads past its end.
    Util.checkOffsetAndCount(content.length, offset, byteCount);
    return new b0() {
      @Override public @Nullable MediaType contentType() {
        return contentType;
      }

      @Override public long contentLength() {
        // Reports the length of the slice, not of the array: for offset 2 and byteCount 3 on a
        // 10-byte array it returns 3.
        return byteCount;
      }

      @Override public void writeTo(BufferedSink sink) throws IOException {
        sink.write(content, offset, byteCount);
      }
    };
  }

  @Override public abstract long contentLength() throws IOException;
  @Override public abstract void writeTo(BufferedSink sink) throws IOException;
  @Override public abstract @Nullable MediaType contentType();
}
