/*
 * Solves the cubic Bézier by bisecting its x for the input and returning the y at that parameter.
 * getInstance hands out one shared instance, which holds no state.
 */
package cn.dallavo.edu.app.util;

import android.view.animation.Interpolator;

/**
 * Material's standard curve, cubic-bezier(0.4, 0, 0.2, 1): quick start, gentle stop.
 */
public class MaterialInterpolator implements Interpolator {
    private static final MaterialInterpolator INSTANCE = new MaterialInterpolator();
    private static final float X1 = 0.4f, Y1 = 0f, X2 = 0.2f, Y2 = 1f;

    public static MaterialInterpolator getInstance() {
        return INSTANCE;
    }

    private static float bezier(float t, float p1, float p2) {
        float u = 1 - t;
        // Endpoints fixed at 0 and 1: B(t) = 3u²t·p1 + 3ut²·p2 + t³, where u = 1 − t.
        return 3 * u * u * t * p1 + 3 * u * t * t * p2 + t * t * t;
    }

    @Override
    public float getInterpolation(float x) {
        // Bisection for the curve parameter whose x matches, then its y.
        float lo = 0f, hi = 1f, t = x;
        // Twenty halvings pin t to within 2⁻²⁰ of the root, finer than an animation frame can
        // show.
        for (int i = 0; i < 20; i++) {
            t = (lo + hi) / 2;
            if (bezier(t, X1, X2) < x) {
                lo = t;
            } else {
                hi = t;
            }
        }
        return bezier(t, Y1, Y2);
    }
}
