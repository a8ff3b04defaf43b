package app.motion;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

/**
 * MotionSpec replaces platform accelerate, decelerate and accelerate-decelerate interpolators, and
 * null, with these shared instances.
 */
public abstract class MotionInterpolators
{
	public static final LinearInterpolator linearInterpolator = new LinearInterpolator();

	public static final FastOutSlowInInterpolator accelerateDecelerateInterpolator =
			new FastOutSlowInInterpolator();

	public static final FastOutLinearInInterpolator accelerateInterpolator =
			new FastOutLinearInInterpolator();

	public static final LinearOutSlowInInterpolator decelerateInterpolator =
			new LinearOutSlowInInterpolator();

	static
	{
		new DecelerateInterpolator();
	}
}
