/*
 * Marks the app as foreground or background by passing true or false to setInForeground on
 * Application_Schoox when the observed lifecycle starts or stops.
 */
package core.schoox.utils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class AppLifecycleObserver implements LifecycleObserver {

  /**
   * ON_STOP arrives once the owner is no longer visible, so the flag is cleared.
   */
  @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
  public void onEnterBackground() {
    Application_Schoox.getInstance().setInForeground(false);
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  public void onEnterForeground() {
    Application_Schoox.getInstance().setInForeground(true);
  }
}
