/*
 * Stand-in for the Facebook sign-in SDK's login button, which can't be had here. A click signs the
 * stand-in account in at once (no dialog, every permission granted) and tells the AuthListeners.
 */
package com.mob.app.facebook;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class LoginButton extends Button {

	static final String ACCESS_TOKEN = "standin-access-token-100001";

	private Facebook mFb;

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(final Facebook fb, final String[] permissions) {
		mFb = fb;
		setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mFb.setAccessToken(ACCESS_TOKEN);
				SessionStore.save(mFb, getContext());
				SessionEvents.onLoginSuccess();
			}
		});
	}
}
