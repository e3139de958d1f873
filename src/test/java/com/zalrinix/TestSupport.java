package com.zalrinix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalrinix.saiband.R;
import com.zalrinix.standin.WebServiceStandIn;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** What the tests share: the web service stand-in and waiting for the app's background work. */
public final class TestSupport {
	private TestSupport() {
	}

	public static WebServiceStandIn startServer() throws IOException {
		return new WebServiceStandIn(RuntimeEnvironment.getApplication().getString(R.string.user_no_exit));
	}

	/** A registered user with nothing else set, as AddUser leaves one. */
	public static Map<String, String> addUser(WebServiceStandIn server, String name, String password) {
		Map<String, String> user = new HashMap<String, String>();
		for (String field : new String[] { "name", "sex", "birthday", "weight", "height", "buchang", "deviceid", "type" }) {
			user.put(field, "");
		}
		user.put("username", name);
		user.put("password", password);
		server.users.put(name, user);
		return user;
	}

	/** Waits until every request the app sent has been answered: no thread of the app or its HTTP library is left and the main looper has run all they posted. */
	public static void awaitRequestsAnswered() {
		await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> thread.getClass().getName().startsWith("com.zalrinix.")
				|| thread.getClass().getName().startsWith("com.lidroid.")) && shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** Runs the main looper until condition holds, while background threads finish their work. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
