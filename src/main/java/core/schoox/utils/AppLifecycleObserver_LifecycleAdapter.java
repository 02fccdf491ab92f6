/*
 * Routes lifecycle events to an AppLifecycleObserver through callMethods. ON_START runs
 * onEnterForeground, ON_STOP runs onEnterBackground, and every other event is ignored.
 */
package core.schoox.utils;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppLifecycleObserver_LifecycleAdapter implements GeneratedAdapter {

  final AppLifecycleObserver mReceiver;

  AppLifecycleObserver_LifecycleAdapter(AppLifecycleObserver receiver) {
    this.mReceiver = receiver;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    // Neither handler listens for ON_ANY, so the pass flagged onAny has nothing to call.
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_START) {
      // A non-null logger decides whether the call goes ahead; with no logger the handler always
      // runs.
      if (!hasLogger || logger.approveCall("onEnterForeground", 1)) {
        mReceiver.onEnterForeground();
      }
      return;
    }
    if (event == Lifecycle.Event.ON_STOP) {
      if (!hasLogger || logger.approveCall("onEnterBackground", 1)) {
        mReceiver.onEnterBackground();
      }
      return;
    }
  }
}
