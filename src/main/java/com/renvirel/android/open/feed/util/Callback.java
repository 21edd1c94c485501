/*
 * Single-method callback that receives one value of type T.
 */
package com.renvirel.android.open.feed.util;

public interface Callback<T> {
	public void onValue(T value);
}
