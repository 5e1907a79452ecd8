/*
 * Stand-in for the Facebook sign-in SDK (com.facebook.android.AsyncFacebookRunner), which can't be
 * had here. The app only creates one.
 */
package com.mob.app.facebook;

public class AsyncFacebookRunner {

	Facebook fb;

	public AsyncFacebookRunner(Facebook fb) {
		this.fb = fb;
	}
}
