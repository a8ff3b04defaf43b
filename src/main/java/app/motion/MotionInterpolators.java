package app.motion;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import w0.a_2;

/**
 * MotionSpec replaces platform accelerate, decelerate and accelerate-decelerate interpolators, and
 * null, with these shared instances.
 */
public abstract class MotionInterpolators
{
	public static final LinearInterpolator linearInterpolator = new LinearInterpolator();

	public static final a_2 accelerateDecelerateInterpolator =
			new a_2(a_2.d);

	public static final a_2 accelerateInterpolator = new a_2(a_2.c);

	public static final a_2 decelerateInterpolator = new a_2(a_2.e);

	static
	{
		new DecelerateInterpolator();
	}
}
