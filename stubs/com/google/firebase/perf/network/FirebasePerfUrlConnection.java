/*
 * Stand-in for com.google.firebase.perf.network.FirebasePerfUrlConnection of firebase-perf
 * (Firebase Performance Monitoring), which the build does not take
 * from a registry. The real class wraps the
 * connection to time it and report it to Firebase; this one hands back the connection itself and
 * reads content straight from the URL.
 */
package com.google.firebase.perf.network;

import java.io.IOException;
import java.net.URL;

public class FirebasePerfUrlConnection {

  private FirebasePerfUrlConnection() {
  }

  /** Returns the given connection (an URLConnection), ready to be used as it is. */
  public static Object instrument(Object connection) throws IOException {
    return connection;
  }

  /**
   * Opens the URL and returns its content as a stream, which is what URL.getContent() gives on
   * Android (a desktop JVM would turn images into AWT objects instead).
   */
  public static Object getContent(URL url) throws IOException {
    return url.openConnection().getInputStream();
  }
}
