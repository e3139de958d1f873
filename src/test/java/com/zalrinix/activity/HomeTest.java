/*
 * Robolectric tests cover the home screen: its first state, the slide menu and its entries, the
 * back key, the about and settings pages, log-out and the food screen. home, settings and
 * clickItem are shared with the other test classes, so they form the usual way to reach the home
 * screen, open its settings list and click an entry.
 */
package com.zalrinix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zalrinix.main.fragment.FootFragment;
import com.zalrinix.main.fragment.HeartFootFragment;
import com.zalrinix.main.fragment.SleepFragment;
import com.zalrinix.saiband.R;
import com.zalrinix.saiband.application.BaseApplication;
import com.zalrinix.service.UartService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Stores ann as the user before building, then runs the activity through its full lifecycle.
	 */
	static MainActivity home() {
		BaseApplication.getInstance().preferences.edit().putString("username", "ann").commit();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Clicks the view and takes the next started activity off the queue, so each call reads a
	 * fresh start.
	 */
	private static String started(MainActivity main, int id) {
		main.findViewById(id).performClick();
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void theHomeScreenShowsTodayAndTheStepTabFirst() {
		MainActivity main = home();
		assertEquals(main.getString(R.string.today), ((TextView) main.findViewById(R.id.tv_main_date)).getText().toString());
		assertTrue(main.getFragmentManager().findFragmentById(R.id.li_content) instanceof FootFragment);
		// Launching the home screen starts UartService.
		assertEquals(UartService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void eachChartIsBuiltAgainWhenItsFragmentGetsANewView() {
		MainActivity main = home();
		FragmentManager fragments = main.getFragmentManager();
		// Each chart fragment is shown, detached and attached again. Afterwards its chart
		// container must hold exactly one child, so a new view gets one chart, not zero or two.
		for (Fragment chart : new Fragment[] { new FootFragment(), new SleepFragment(), new HeartFootFragment() }) {
			fragments.beginTransaction().replace(R.id.li_content, chart).commitNow();
			fragments.beginTransaction().detach(chart).commitNow();
			fragments.beginTransaction().attach(chart).commitNow();
			assertEquals(1, ((FrameLayout) chart.getView().findViewById(R.id.layout_tendency_chart)).getChildCount());
		}
	}

	@Test
	public void theMenuTogglesAndEachEntryOpensItsScreen() {
		MainActivity main = home();
		View menu = main.findViewById(R.id.slideMenu);
		// btnSwitch toggles the menu: the first click shows it, the second hides it.
		main.findViewById(R.id.btnSwitch).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		main.findViewById(R.id.btnSwitch).performClick();
		assertEquals(View.GONE, menu.getVisibility());

		assertEquals(HistoryActivity.class.getName(), started(main, R.id.menu0));
		assertEquals(FoodActivity.class.getName(), started(main, R.id.menu2));
		assertEquals(UserInfoActivity.class.getName(), started(main, R.id.iv_manu_head));

		// With no version stored, the about page shows the no-device text.
		main.findViewById(R.id.menu4).performClick();
		shadowOf(main.getMainLooper()).idle();
		assertEquals(main.getString(R.string.bundle_no_device),
				((TextView) main.findViewById(R.id.tv_bin_version)).getText().toString());

		// Opening settings hides the menu; its back icon shows the menu again.
		main.findViewById(R.id.menu3).performClick();
		shadowOf(main.getMainLooper()).idle();
		assertTrue(main.getFragmentManager().findFragmentById(R.id.content) instanceof Fragment3);
		assertEquals(View.GONE, menu.getVisibility());
		main.findViewById(R.id.return_back_icon).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());

		main.findViewById(R.id.menu1).performClick();
		shadowOf(main.getMainLooper()).idle();
		assertTrue(main.getFragmentManager().findFragmentById(R.id.content) instanceof Fragment1);
	}

	@Test
	public void backOpensTheClosedMenuOverTheContentAndLeavesWithTheMenuOpen() {
		MainActivity main = home();
		main.findViewById(R.id.menu4).performClick();
		shadowOf(main.getMainLooper()).idle();
		View content = main.findViewById(R.id.content);
		int width = content.getWidth();
		main.onBackPressed();
		shadowOf(main.getMainLooper()).idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.slideMenu).getVisibility());
		assertEquals(width, content.getWidth());
		assertTrue(!main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void aboutShowsTheBandsVersionOnceKnown() {
		BaseApplication.getInstance().preferences.edit().putString("version", "V1.05-160621").commit();
		MainActivity main = home();
		main.findViewById(R.id.menu4).performClick();
		shadowOf(main.getMainLooper()).idle();
		assertEquals("V1.05-160621", ((TextView) main.findViewById(R.id.tv_bin_version)).getText().toString());
	}

	/**
	 * Menu entry 3 places Fragment3 in the content area; idling lets that fragment transaction
	 * run.
	 */
	static Fragment3 settings(MainActivity main) {
		main.findViewById(R.id.menu3).performClick();
		shadowOf(main.getMainLooper()).idle();
		return (Fragment3) main.getFragmentManager().findFragmentById(R.id.content);
	}

	/**
	 * The position is passed as the item id too; idling runs whatever the click posted.
	 */
	static void clickItem(Fragment3 settings, int position) {
		ListView list = settings.getListView();
		list.performItemClick(list.getChildAt(position), position, position);
		shadowOf(settings.getActivity().getMainLooper()).idle();
	}

	@Test
	public void logOutClearsTheUserAndReturnsToLogin() {
		MainActivity main = home();
		// Item 7 logs out. After confirming, username and mac read "" rather than the default "x",
		// the login screen starts and the home screen finishes.
		BaseApplication.getInstance().preferences.edit().putString("mac", "AA:BB:CC:DD:EE:01").commit();
		clickItem(settings(main), 7);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(main.getMainLooper()).idle();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertEquals("", BaseApplication.getInstance().preferences.getString("username", "x"));
		assertEquals("", BaseApplication.getInstance().preferences.getString("mac", "x"));
	}

	@Test
	public void foodChangesItsCaloriesWithTheSetAndThePortion() {
		FoodActivity food = Robolectric.buildActivity(FoodActivity.class).setup().get();
		TextView calories = (TextView) food.findViewById(R.id.tv_food_calorie);
		// The first set shows 1250 calories and tv_change switches to a set of 636.
		assertEquals("1250", calories.getText().toString());
		food.findViewById(R.id.tv_change).performClick();
		assertEquals("636", calories.getText().toString());
		assertEquals(food.getString(R.string.food_rice), ((TextView) food.findViewById(R.id.tv_food1)).getText().toString());
		NumberPicker portion = (NumberPicker) food.findViewById(R.id.food_number_pick);
		// setValue does not call the change listener, so the test calls it directly; going from 10
		// to 15 portions gives 636 × 15 / 10 = 954.
		portion.setValue(15);
		shadowOf(portion).getOnValueChangeListener().onValueChange(portion, 10, 15);
		assertEquals("954", calories.getText().toString());
	}
}
