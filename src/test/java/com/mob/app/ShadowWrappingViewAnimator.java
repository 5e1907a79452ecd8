package com.mob.app;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewAnimator;

/**
 * Host fix: Robolectric's ViewAnimator shadow does not wrap the displayed index as Android does, so
 * a page added at index 0 of an empty ViewFlipper was hidden. This wraps it as the framework does.
 */
@Implements(ViewAnimator.class)
public class ShadowWrappingViewAnimator extends ShadowViewAnimator {
	@RealObject
	private ViewAnimator animator;

	@Implementation
	@Override
	protected void setDisplayedChild(int whichChild) {
		int count = animator.getChildCount();
		super.setDisplayedChild(whichChild >= count ? 0 : whichChild < 0 ? count - 1 : whichChild);
	}
}
