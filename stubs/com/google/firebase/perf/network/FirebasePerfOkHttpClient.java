/*
 * Stand-in for com.google.firebase.perf.network.FirebasePerfOkHttpClient of firebase-perf
 * (Firebase Performance Monitoring), which the build does not take
 * from a registry. The real class times the
 * call and reports it to Firebase; this one only runs the call.
 */
package com.google.firebase.perf.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class FirebasePerfOkHttpClient {

  private FirebasePerfOkHttpClient() {
  }

  /** Runs the call synchronously and returns its response, as Call.execute() does. */
  public static Response execute(Call call) throws IOException {
    return call.execute();
  }
}
