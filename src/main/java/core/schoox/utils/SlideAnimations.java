/*
 * Caches one slide-in and one slide-out TranslateAnimation, each 400 ms long and sized to a view's
 * measured height. Either one is rebuilt only when a view of a different height asks for it. The
 * cache is static, so views of equal height share the same Animation object.
 */
package core.schoox.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

final class SlideAnimations {

  private static Animation slideInAnimation, slideOutAnimation;

  private static int inHeight, outHeight;

  private static boolean matchesHeight(int height, View view) {
    return (height == view.getMeasuredHeight());
  }

  private static boolean matchesInHeight(View view) {
    return matchesHeight(inHeight, view);
  }

  private static boolean matchesOutHeight(View view) {
    return matchesHeight(outHeight, view);
  }

  /**
   * The first call always builds, because the animation is null. A 120-px view gets a slide from
   * y=-120 to 0, and a later 120-px view reuses that object.
   */
  static Animation getSlideInAnimation(View view) {
    if (!matchesInHeight(view) || slideInAnimation == null) {
      slideInAnimation = new TranslateAnimation(0, 0, -view.getMeasuredHeight(), 0);
      slideInAnimation.setDuration(400);
      setInHeight(view.getMeasuredHeight());
    }
    return slideInAnimation;
  }

  static Animation getSlideOutAnimation(View view) {
    if (!matchesOutHeight(view) || slideOutAnimation == null) {
      slideOutAnimation = new TranslateAnimation(0, 0, 0, -view.getMeasuredHeight());
      slideOutAnimation.setDuration(400);
      setOutHeight(view.getMeasuredHeight());
    }
    return slideOutAnimation;
  }

  private static void setInHeight(int height) {
    inHeight = height;
  }

  private static void setOutHeight(int height) {
    outHeight = height;
  }
}
