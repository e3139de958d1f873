/*
 * Robolectric tests for registering and logging in against a local web service object, started
 * before each test and stopped after it. The helpers build an activity, fill its form fields and
 * click confirm. Replies arrive asynchronously, so tests wait with await until the activity
 * finishes or an expected toast appears. They then check the server's users map, the toasts, the
 * next started activity, saved preferences and the local user_table row.
 */
package com.zalrinix.activity;

import static com.zalrinix.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import com.zalrinix.TestSupport;
import com.zalrinix.db.DatabaseHelper;
import com.zalrinix.saiband.R;
import com.zalrinix.saiband.application.BaseApplication;
import com.zalrinix.standin.WebServiceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private WebServiceStandIn server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void type(android.app.Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private RegisterActivity register(String name, String password, String again) {
		RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(activity, R.id.et_login_name, name);
		type(activity, R.id.et_login_pwd, password);
		type(activity, R.id.et_login_pwd_2, again);
		activity.findViewById(R.id.btn_login_confirm).performClick();
		return activity;
	}

	@Test
	public void registerAddsTheUserAndATakenNameIsRefused() {
		RegisterActivity activity = register("ann", "secret", "secret");
		// A successful registration finishes the activity, so this waits for the reply to be
		// handled.
		await(activity::isFinishing);
		assertEquals("secret", server.users.get("ann").get("password"));
		// Registration records the user with type "local".
		assertEquals("local", server.users.get("ann").get("type"));

		RegisterActivity again = register("ann", "other", "other");
		String taken = again.getString(R.string.user_exsit);
		await(() -> taken.equals(ShadowToast.getTextOfLatestToast()));
		// The password is still the first one, which shows the second registration with a taken
		// name changed nothing.
		assertEquals("secret", server.users.get("ann").get("password"));
	}

	@Test
	public void registerRefusesPasswordsThatDiffer() {
		RegisterActivity activity = register("ann", "secret", "secreT");
		// Differing passwords are refused before any request, so the toast is there without
		// waiting and the server's users map stays empty.
		assertEquals(activity.getString(R.string.pwd_not_equal), ShadowToast.getTextOfLatestToast());
		assertTrue(server.users.isEmpty());
	}

	@Test
	public void aRegistrationWithTheServiceUnreachableClosesItsProgress() {
		// Stopping the server first makes the request fail. The test then checks that the failure
		// toast shows and the progress dialog is closed.
		server.stop();
		register("ann", "secret", "secret");
		String failed = RuntimeEnvironment.getApplication().getString(R.string.internet_failed);
		await(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private LoginActivity logIn(String name, String password) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(activity, R.id.et_login_name, name);
		type(activity, R.id.et_login_pwd, password);
		activity.findViewById(R.id.btn_login_confirm).performClick();
		return activity;
	}

	@Test
	public void logInStoresTheUserWithDefaultsAndOpensTheHomeScreen() {
		// Only name, height and deviceid are filled on the server record, and the other fields
		// stay blank.
		Map<String, String> user = TestSupport.addUser(server, "ann", "secret");
		user.put("name", "Ann");
		user.put("height", "160");
		user.put("deviceid", "AA:BB:CC:DD:EE:01");
		LoginActivity activity = logIn("ann", "secret");
		await(activity::isFinishing);

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The logged-in name is saved under "username" and the server's deviceid under "mac".
		assertEquals("ann", BaseApplication.getInstance().preferences.getString("username", ""));
		assertEquals("AA:BB:CC:DD:EE:01", BaseApplication.getInstance().preferences.getString("mac", ""));
		// Nickname and height come from the server. Weight 65, footLength 75, aim 10000 and the
		// expected birthday are defaults filled in for the blank fields.
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication(), null, null, 2);
		Cursor cursor = db.select("user_table", new String[] { "nickname", "height", "weight", "footLength", "aim", "birthday" },
				"name = ?", new String[] { "ann" }, null, null, null, null);
		assertTrue(cursor.moveToFirst());
		assertEquals("Ann", cursor.getString(0));
		assertEquals(160, cursor.getInt(1));
		assertEquals(65, cursor.getInt(2));
		assertEquals(75, cursor.getInt(3));
		assertEquals(10000, cursor.getInt(4));
		assertEquals("1987-02-14", cursor.getString(5));
		cursor.close();
		db.close();
	}

	@Test
	public void aWrongPasswordIsRefused() {
		TestSupport.addUser(server, "ann", "secret");
		LoginActivity activity = logIn("ann", "wrong");
		String refused = activity.getString(R.string.error_login);
		await(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
		// A refused login opens no other activity.
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Calling HttpRequest.Login directly with wrong details, the test then waits until some
		// broadcast with action "internet_failed" has been sent.
		com.zalrinix.http.HttpRequest.Login("ann", "wrong", activity);
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(intent -> "internet_failed".equals(intent.getAction())));
	}

	@Test
	public void aLogInWithTheServiceUnreachableSaysTheNetworkFailed() {
		server.stop();
		LoginActivity activity = logIn("ann", "secret");
		String failed = activity.getString(R.string.internet_failed);
		await(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
		// Even when the service cannot be reached, the progress dialog must be dismissed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
