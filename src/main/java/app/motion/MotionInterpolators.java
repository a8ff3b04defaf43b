/*
 * Holds one shared instance of each of four interpolators as static constants, so callers such as
 * the interpolator mapping in MotionSpec reuse them rather than allocate new ones.
 */
package app.motion;

import android.view.animation.LinearInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

/**
 * Declared abstract, so it can't be instantiated directly; its members are all static.
 */
public abstract class MotionInterpolators
{
	public static final LinearInterpolator linearInterpolator = new LinearInterpolator();

	public static final FastOutSlowInInterpolator fastOutSlowInInterpolator =
			new FastOutSlowInInterpolator();

	public static final FastOutLinearInInterpolator fastOutLinearInInterpolator =
			new FastOutLinearInInterpolator();

	public static final LinearOutSlowInInterpolator linearOutSlowInInterpolator =
			new LinearOutSlowInInterpolator();
}
