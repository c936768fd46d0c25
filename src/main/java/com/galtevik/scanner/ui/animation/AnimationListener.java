/*
 * Extends the platform animator listener with static no-op start and end handlers that take the
 * listener as an explicit receiver argument.
 */
package com.galtevik.scanner.ui.animation;

import android.animation.Animator;

public interface AnimationListener extends Animator.AnimatorListener {
	final class DefaultImpls {
		public static void onAnimationStart(AnimationListener $this, Animator animation) {
		}

		public static void onAnimationEnd(AnimationListener $this, Animator animation) {
		}
	}
}
