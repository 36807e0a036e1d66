/*
 * Drives a full round trip. MainActivity's settings button opens Settings, controls are changed,
 * save is clicked, and MainActivity is paused and resumed so that it rereads the preferences. The
 * test checks that the saved values shape the countdown, that a reopened Settings shows them
 * again, and that saving a past date hides the countdown. Only Joda's frozen clock is global, and
 * tearDown restores it.
 */
package fenvedex.tools.newyearcountdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@After
	public void tearDown() {
		DateTimeUtils.setCurrentMillisSystem();
	}

	/**
	 * Each call builds a fresh Settings from the intent the button started, so it reads the
	 * preferences as they stand at that moment.
	 */
	static Settings open(MainActivity main) {
		main.findViewById(R.id.settingsbutton).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(Settings.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(Settings.class, started).setup().get();
	}

	@Test
	public void savedSettingsShapeTheCountdownOnReturn() {
		// Same frozen instant as MainActivityTest, but no year is seeded here, so the picker must
		// show the default, the year after now.
		MainActivityTest.setNow(2026, 12, 29, 18, 29, 50);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();

		Settings s = open(main);
		assertEquals(2027, ((DatePicker) s.findViewById(R.id.date)).getYear());
		((TimePicker) s.findViewById(R.id.time)).setCurrentHour(0);
		((TimePicker) s.findViewById(R.id.time)).setCurrentMinute(0);
		((Spinner) s.findViewById(R.id.style)).setSelection(1);
		((CheckBox) s.findViewById(R.id.showDays)).setChecked(false);
		((Spinner) s.findViewById(R.id.theme)).setSelection(3);
		((Spinner) s.findViewById(R.id.textColor)).setSelection(2);
		// Saving commits the values and finishes Settings; isFinishing confirms the second half.
		s.findViewById(R.id.save).performClick();
		assertTrue(s.isFinishing());

		// With days hidden and the target at midnight, the 2 days 5 h fold into 53 hours. Text
		// color position 2 is expected to be D32F2F, and theme 3 is expected to be bg4.
		c.pause().resume();
		assertEquals("53 hours", ((TextView) main.findViewById(R.id.hours)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.days).getVisibility());
		assertEquals(Color.parseColor("#D32F2F"),
				((TextView) main.findViewById(R.id.hours)).getCurrentTextColor());
		assertEquals(R.drawable.bg4, shadowOf(((ImageView) main.findViewById(R.id.bgimage))
				.getDrawable()).getCreatedFromResId());

		s = open(main);
		assertEquals(1, ((Spinner) s.findViewById(R.id.style)).getSelectedItemPosition());
		assertFalse(((CheckBox) s.findViewById(R.id.showDays)).isChecked());
		// January is stored as 1 and shown back on the 0-based picker as 0.
		assertEquals(0, ((DatePicker) s.findViewById(R.id.date)).getMonth());
		assertEquals(2, ((Spinner) s.findViewById(R.id.textColor)).getSelectedItemPosition());
		((DatePicker) s.findViewById(R.id.date)).updateDate(2026, 0, 1);
		// A date already past at the frozen now makes the resumed MainActivity hide its countdown
		// container.
		s.findViewById(R.id.save).performClick();

		c.pause().resume();
		assertEquals(View.INVISIBLE, main.findViewById(R.id.relstylecontainer).getVisibility());
	}
}
