package com.squareup.picasso;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

/**
 * Resolves images that are referenced by an Android resource, either through a numeric id or an
 * "android.resource" URI.
 */
class y extends x {
  private final Context a;

  y(Context context) {
    this.a = context;
  }

  /**
   * A non-zero resource id alone is enough to claim the request, whatever its URI holds.
   */
  @Override public boolean c(v data) {
    if (data.f != 0) return true;

    // If there is no resource id, the scheme may still be set.
    return "android.resource".equals(data.e.getScheme());
  }

  /**
   * The network policy is not used, because resources are read from the APK. The result is tagged
   * DISK.
   */
  @Override public x.a_2 f(v request, int networkPolicy) throws IOException {
    Resources res = d0.o(a, request);
    int id = d0.n(res, request);
    return new x.a_2(j(res, id, request), s.e_2.DISK);
  }

  /**
   * When x.g(options) is true, the resource is decoded twice. The first pass runs before x.b
   * adjusts the same options from data.i and data.j. The final decode then uses the adjusted
   * options.
   */
  private static Bitmap j(Resources resources, int id, v data) {
    final BitmapFactory.Options options = x.d(data);
    if (x.g(options)) {
      BitmapFactory.decodeResource(resources, id, options);
      x.b(data.i, data.j, options, data);
    }
    return BitmapFactory.decodeResource(resources, id, options);
  }
}
