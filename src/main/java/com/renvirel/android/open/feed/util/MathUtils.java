package com.renvirel.android.open.feed.util;

public class MathUtils {
	private MathUtils() {
		// empty
	}

	/**
	 * The value held within [min, max].
	 */
	public static float clamp(float value, float min, float max) {
		return Math.max(min, Math.min(max, value));
	}
}
