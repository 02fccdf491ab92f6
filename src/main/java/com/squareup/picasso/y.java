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
class y extends RequestHandler {
  private final Context context;

  y(Context context) {
    this.context = context;
  }

  /**
   * A non-zero resource id alone is enough to claim the request, whatever its URI holds.
   */
  @Override public boolean canHandleRequest(Request data) {
    if (data.resourceId != 0) return true;

    // If there is no resource id, the scheme may still be set.
    return "android.resource".equals(data.uri.getScheme());
  }

  /**
   * The network policy is not used, because resources are read from the APK. The result is tagged
   * DISK.
   */
  @Override public RequestHandler.Result load(Request request, int networkPolicy) throws IOException {
    Resources res = Utils.getResources(context, request);
    int id = Utils.getResourceId(res, request);
    return new RequestHandler.Result(decodeResource(res, id, request), Picasso.LoadedFrom.DISK);
  }

  /**
   * When requiresInSampleSize(options) is true, the resource is decoded twice. The first pass runs
   * before calculateInSampleSize adjusts the same options from data.targetWidth and
   * data.targetHeight. The final decode then uses the adjusted
   * options.
   */
  private static Bitmap decodeResource(Resources resources, int id, Request data) {
    final BitmapFactory.Options options = RequestHandler.createBitmapOptions(data);
    if (RequestHandler.requiresInSampleSize(options)) {
      BitmapFactory.decodeResource(resources, id, options);
      RequestHandler.calculateInSampleSize(data.targetWidth, data.targetHeight, options, data);
    }
    return BitmapFactory.decodeResource(resources, id, options);
  }
}
