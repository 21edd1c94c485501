/*
 * Holds one shared Gson instance that writes null fields and prefixes its output with a
 * non-executable JSON marker; get() returns that same instance on every call.
 */
package com.renvirel.android.open.feed.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonHelper {
  private static final Gson GSON = new GsonBuilder()
                                       .serializeNulls()
                                       .generateNonExecutableJson()
                                       .create();

  private GsonHelper() {
    //empty
  }

  public static Gson get() {
    return GSON;
  }
}
