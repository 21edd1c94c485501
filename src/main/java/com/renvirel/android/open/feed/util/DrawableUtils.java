/*
 * Builds a rectangular gradient scrim whose color fades from fully transparent to the given color
 * along a direction chosen by gravity. Stop alphas follow a cubic curve, and a shader factory
 * builds the gradient when the drawable learns its size.
 */
package com.renvirel.android.open.feed.util;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.Gravity;

public class DrawableUtils {
	private DrawableUtils() {
		// empty
	}

	public static Drawable makeScrimDrawable(final int toColor, final int numStops,
                                             final int gravity) {
		// At least two stops are needed, so the division by numStops minus one below is never by
		// zero.
		final int numStopsFinal = Math.max(numStops, 2);
		final PaintDrawable paintDrawable = new PaintDrawable();
		paintDrawable.setShape(new RectShape());
		final int[] stopColors = new int[numStopsFinal];
		int red = Color.red(toColor);
		int green = Color.green(toColor);
		int blue = Color.blue(toColor);
		int alpha = Color.alpha(toColor);

		for (int i = 0; i < numStopsFinal; i++) {
			// With 9 stops, stop 4 has x = 0.5 and opacity 0.125, so an alpha of 255 becomes 31.
			float x = i * 1f / (numStopsFinal - 1f);
			float opacity = MathUtils.clamp((float) Math.pow(x, 3), 0, 1);
			stopColors[i] = Color.argb((int) (alpha * opacity), red, green, blue);
		}

		float x0;
		float x1;
		float y0;
		float y1;

		// The gradient runs from start to end and is opaque at the end; LEFT runs x from 1 to 0 so
		// the color builds toward the left edge, while no horizontal gravity keeps x fixed at 0.
		switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
			case Gravity.LEFT:
				x0 = 1f;
				x1 = 0f;
				break;
			case Gravity.RIGHT:
				x0 = 0f;
				x1 = 1f;
				break;
			default:
				x0 = 0f;
				x1 = 0f;
				break;
		}

		switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
			case Gravity.TOP:
				y0 = 1f;
				y1 = 0f;
				break;
			case Gravity.BOTTOM:
				y0 = 0f;
				y1 = 1f;
				break;
			default:
				y0 = 0f;
				y1 = 0f;
				break;
		}

		final float startX = x0;
		final float startY = y0;
		final float endX = x1;
		final float endY = y1;

		paintDrawable.setShaderFactory(new ShapeDrawable.ShaderFactory() {
			@Override
			public Shader resize(int width, int height) {
				return new LinearGradient(startX * width, startY * height, endX * width,
						endY * height, stopColors, null, Shader.TileMode.CLAMP);
			}
		});
		// The whole scrim is then drawn at 40 percent, i.e. alpha 102.
		paintDrawable.setAlpha(Math.round(255 * 0.4f));
		return paintDrawable;
	}

	public static Drawable makeScrimDrawable(final int gravity) {
		// Opaque black with nine stops.
		return makeScrimDrawable(0xFF000000, 9, gravity);
	}

	public static Drawable makeScrimDrawable() {
		// default to a scrim that darkens towards the bottom
		return makeScrimDrawable(Gravity.BOTTOM);
	}
}
