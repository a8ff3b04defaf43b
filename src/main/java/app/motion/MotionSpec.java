/*
 * Builds motion specs from animator resources: createFromResource inflates a resource and passes
 * its top-level animator, or an AnimatorSet's children, to createFromAnimators. That method
 * records each ObjectAnimator's values and timing under its property name. Each timing's
 * interpolator is swapped for one of the shared instances in MotionInterpolators. Equality and
 * hash code look only at the timings, not at the property values.
 */
package app.motion;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;

import androidx.collection.SimpleArrayMap;

/**
 * Describes the specification of a motion.  It has a dictionary of timing
 * elements keyed by a property name.
 */
public final class MotionSpec
{
	public final SimpleArrayMap<String, MotionTiming> timings = new SimpleArrayMap<>(0);

	// Key/value pairs which represent the values themselves of this Spec.
	public final SimpleArrayMap<String, PropertyValuesHolder[]> propertyValues = new SimpleArrayMap<>(0);

	/**
	 * Creates a MotionSpec by loading the Animators from {@code context} using the resource ID
	 * {@code id}.
	 */
	public static MotionSpec createFromResource(Context context, int id)
	{
		// Any failure here is logged with the resource ID in hex and turns into a null result
		// instead of an exception, including the IllegalArgumentException thrown by
		// createFromAnimators.
		try
		{
			Animator animator = AnimatorInflater.loadAnimator(context, id);

			// Only the direct children of a set are taken, so a nested AnimatorSet among them
			// makes createFromAnimators throw.
			if (animator instanceof AnimatorSet)
				return createFromAnimators(((AnimatorSet) animator).getChildAnimations());

			if (animator != null)
			{
				ArrayList<Animator> childAnimators = new ArrayList<>();

				childAnimators.add(animator);

				return createFromAnimators(childAnimators);
			}

			return null;
		}
		catch (Exception e)
		{
			Log.w("MotionSpec", "Can't load animation resource ID #0x" +
					Integer.toHexString(id), e);

			return null;
		}
	}

	/**
	 * Creates a MotionSpec from a list of {@link Animator}s.
	 *
	 * @throws IllegalArgumentException Every member of the list must be an {@link ObjectAnimator}.
	 */
	public static MotionSpec createFromAnimators(ArrayList<Animator> animators)
	{
		MotionSpec motionSpec = new MotionSpec();

		// Entries are keyed by property name, so a later animator for the same property replaces
		// the earlier values and timing.
		for (int i = 0, size = animators.size(); i < size; i++)
		{
			Animator animator = animators.get(i);

			if (!(animator instanceof ObjectAnimator))
				throw new IllegalArgumentException("Animator must be an ObjectAnimator: " +
						animator);

			ObjectAnimator objectAnimator = (ObjectAnimator)animator;

			motionSpec.propertyValues.put(objectAnimator.getPropertyName(), objectAnimator
					.getValues());

			long delay = objectAnimator.getStartDelay();
			long duration = objectAnimator.getDuration();
			TimeInterpolator interpolator = objectAnimator.getInterpolator();

			// Platform interpolators map to their Material counterparts: accelerate-decelerate or
			// none to fast-out-slow-in, accelerate to fast-out-linear-in, and decelerate to
			// linear-out-slow-in. Any other interpolator is kept as it is.
			if (interpolator instanceof AccelerateDecelerateInterpolator || interpolator == null)
				interpolator = MotionInterpolators.fastOutSlowInInterpolator;
			else if (interpolator instanceof AccelerateInterpolator)
				interpolator = MotionInterpolators.fastOutLinearInInterpolator;
			else if (interpolator instanceof DecelerateInterpolator)
				interpolator = MotionInterpolators.linearOutSlowInInterpolator;

			MotionTiming timing = new MotionTiming();
			timing.repeatCount = 0;
			timing.repeatMode = 1;
			timing.delay = delay;
			timing.duration = duration;
			timing.interpolator = interpolator;
			timing.repeatCount = objectAnimator.getRepeatCount();
			timing.repeatMode = objectAnimator.getRepeatMode();

			motionSpec.timings.put(objectAnimator.getPropertyName(), timing);
		}

		return motionSpec;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;

		if (!(o instanceof MotionSpec))
			return false;

		MotionSpec toCompare = (MotionSpec)o;

		return timings.equals(toCompare.timings);
	}

	@Override public int hashCode()
	{
		return timings.hashCode();
	}

	@Override public String toString()
	{
		// The identity hash in hex tells instances apart even when their timings are equal.
		return "\n" + getClass().getName() + '{' +
				Integer.toHexString(System.identityHashCode(this)) +
				" timings: " + timings + "}\n";
	}
}
