package app.motion;

import android.animation.TimeInterpolator;

/**
 * The timing of one animated property of a {@link MotionSpec}.
 */
public final class MotionTiming
{
	/** Start delay in milliseconds. */
	public long delay;

	/** Duration in milliseconds. */
	public long duration;

	/** Interpolator of the animation. */
	public TimeInterpolator interpolator;

	/** Number of repeats. */
	public int repeatCount;

	/** Repeat mode, as in ValueAnimator. */
	public int repeatMode;
}
