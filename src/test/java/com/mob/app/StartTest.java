/*
 * Launches MainActivity through the app's launcher intent under Robolectric and checks which page
 * the details ViewFlipper shows before and after idling.
 */
package com.mob.app;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {
	@Test
	public void launcherShowsSplashThenInfoPage() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.mob.app");
		MainActivity main = start(MainActivity.class, launch);
		ViewFlipper flipper = (ViewFlipper) main.findViewById(R.id.details);
		assertEquals(MainActivity.pageSplash, flipper.getDisplayedChild());
		idleFor(4);
		assertEquals(MainActivity.pageInfo, flipper.getDisplayedChild());
		// Once the info page shows, each of the login, sign-up and Facebook buttons must report
		// VISIBLE.
		for (int id : new int[] { R.id.LoginBtn, R.id.SignupBtn, R.id.FacebookLogin }) {
			assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
		}
	}
}
