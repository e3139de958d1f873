// The app's start here, where no device runs it: under Robolectric, with the web service and
// band stand-ins running, it opens the launcher activity and prints what its screen shows.
// Run it with the README's start command.
package com.zalrinix.standin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrinix.saiband.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	@Test
	public void start() throws Exception {
		WebServiceStandIn server = new WebServiceStandIn(RuntimeEnvironment.getApplication().getString(R.string.user_no_exit));
		new BandStandIn("AA:BB:CC:DD:EE:01");
		try {
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
			Activity activity = Robolectric.buildActivity(
					Class.forName(info.activityInfo.name).asSubclass(Activity.class)).setup().get();
			System.out.println("== " + activity.getClass().getSimpleName() + " ==");
			print(activity.getWindow().getDecorView());
		} finally {
			server.stop();
		}
	}
}
