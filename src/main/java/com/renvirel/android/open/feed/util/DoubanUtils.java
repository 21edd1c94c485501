/*
 * Builds mention strings made of an at sign, the name and a trailing space, e.g. "bob" gives "@bob
 * ". The User overload uses that user's uid field.
 */
package com.renvirel.android.open.feed.util;

import com.renvirel.android.open.feed.api.model.User;

public class DoubanUtils {
  private DoubanUtils() {
    //empty
  }

  public static String getAtUserString(String username) {
    final StringBuilder builder = new StringBuilder();
    builder.append("@").append(username).append(" ");
    return builder.toString();
  }

  public static String getAtUserString(User user) {
    return getAtUserString(user.uid);
  }
}
