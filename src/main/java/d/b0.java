package d;

import d.g0.c_2;
import e.d_2;
import e.l;
import e.s;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Objects;

import javax.annotation.Nullable;

/** Content of an HTTP request body, with its media type and length. */
public abstract class b0 {

  /**
   * The body length is read from the file on each call to a(), so a file that changes before the
   * write will not match the declared length.
   */
  public static b0 c(final @Nullable v contentType, final File file) {
    Objects.requireNonNull(file, "file == null");

    return new b0() {
      @Override public @Nullable v b() {
        return contentType;
      }

      @Override public long a() {
        return file.length();
      }

      @Override public void g(d_2 sink) throws IOException {
        s source = null;
        try {
          source = l.f(file);
          sink.G(source);
        } finally {
          // Runs even when the write fails, so the source is released on both paths.
          c_2.g(source);
        }
      }
    };
  }
  
  /**
   * If the content type names no charset, the text is encoded as UTF-8 and "; charset=utf-8" is
   * added to the type so the receiver decodes it the same way.
   */
  public static b0 d(@Nullable v contentType, String content) {
    Charset charset = c_2.j;
    if (contentType != null) {
      charset = contentType.a();
      if (charset == null) {
        charset = c_2.j;
        contentType = v.d(contentType + "; charset=utf-8");
      }
    }
    byte[] bytes = content.getBytes(charset);
    return e(contentType, bytes);
  }

  public static b0 e(final @Nullable v contentType, final byte[] content) {
    return f(contentType, content, 0, content.length);
  }

  public static b0 f(final @Nullable v contentType, final byte[] content,
      final int offset, final int byteCount) {
    Objects.requireNonNull(content, "content == null");
    // Checks offset and byteCount against the array length before the body is built, so a bad
    // range fails here instead of at write time.
    c_2.f(content.length, offset, byteCount);
    return new b0() {
      @Override public @Nullable v b() {
        return contentType;
      }

      @Override public long a() {
        // The declared length is byteCount, the slice length, not the whole array's length.
        return byteCount;
      }

      @Override public void g(d_2 sink) throws IOException {
        sink.A(content, offset, byteCount);
      }
    };
  }

  public abstract long a() throws IOException;
  public abstract void g(d_2 sink) throws IOException;
  public abstract @Nullable v b();
}
