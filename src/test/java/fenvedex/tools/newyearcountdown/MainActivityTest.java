/*
 * Runs MainActivity under Robolectric with Joda's clock frozen and a target year seeded, then
 * checks what the screen shows and does. It covers both display styles, carrying hidden units, a
 * past target, the default year, the update thread's lifecycle, the paid flag, sharing and the
 * wallpaper dialog. The frozen clock is static state, so tearDown restores it after every test.
 * SettingsTest reuses setNow.
 */
package fenvedex.tools.newyearcountdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;

import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	SharedPreferences sP;

	/**
	 * Converts a local date-time in the default zone to epoch millis and freezes Joda's clock
	 * there. Every Joda now() call returns that instant until setCurrentMillisSystem, and the
	 * month runs 1-12.
	 */
	static void setNow(int year, int month, int day, int hour, int minute, int second) {
		DateTimeUtils.setCurrentMillisFixed(new LocalDateTime(year, month, day, hour, minute,
				second).toDateTime().getMillis());
	}

	@Before
	public void setUp() {
		// 2 days 5 h 30 min 10 s before the event, 1 January 2027 at 0:00
		setNow(2026, 12, 29, 18, 29, 50);
		sP = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// Only the year is seeded; month, day, hour and minute fall back to MainActivity's
		// defaults, which makes the target New Year at midnight.
		sP.edit().putInt("year", 2027).commit();
	}

	@After
	public void tearDown() {
		// Without this, the frozen clock would leak into other test classes running in the same
		// JVM.
		DateTimeUtils.setCurrentMillisSystem();
	}

	static String text(MainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * setup drives create, start and resume, so the countdown has been computed once on return.
	 */
	static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void classicStyleSpellsOutTheCountdownOnTheTheme() {
		// Style 1 is the classic spelled-out layout. The assertions below pair theme 2 with
		// drawable bg3.
		sP.edit().putInt("style", 1).putInt("theme", 2).putString("textColor", "D32F2F").commit();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = c.get();
		assertEquals("2 days", text(a, R.id.days));
		assertEquals("5 hours", text(a, R.id.hours));
		assertEquals("30 minutes", text(a, R.id.minutes));
		assertEquals("10 seconds", text(a, R.id.seconds));
		assertEquals(View.GONE, a.findViewById(R.id.tablecountdown).getVisibility());
		assertEquals(Color.parseColor("#D32F2F"),
				((TextView) a.findViewById(R.id.days)).getCurrentTextColor());
		assertEquals(R.drawable.bg3, shadowOf(((ImageView) a.findViewById(R.id.bgimage))
				.getDrawable()).getCreatedFromResId());

		// Moves the clock to 1 day 1 h 1 min 1 s before the target; pause and resume make
		// MainActivity recompute, which checks the singular unit labels.
		setNow(2026, 12, 30, 22, 58, 59);
		c.pause().resume();
		assertEquals("1 day", text(a, R.id.days));
		assertEquals("1 hour", text(a, R.id.hours));
		assertEquals("1 minute", text(a, R.id.minutes));
		assertEquals("1 second", text(a, R.id.seconds));
	}

	@Test
	public void tableStyleShowsBareNumbersWithColoredLabels() {
		// No style is set, so the default style 0 shows the table layout.
		sP.edit().putString("textColor", "1976D2").commit();
		MainActivity a = start();
		assertEquals("2", text(a, R.id.tvdays));
		assertEquals("5", text(a, R.id.tvhours));
		assertEquals("30", text(a, R.id.tvmins));
		assertEquals("10", text(a, R.id.tvsecs));
		assertEquals(View.GONE, a.findViewById(R.id.relcountdown).getVisibility());
		assertEquals(Color.parseColor("#1976D2"),
				((TextView) a.findViewById(R.id.labeldays)).getCurrentTextColor());
	}

	@Test
	public void aHiddenUnitCarriesItsTotalIntoTheNext() {
		// With days hidden, the 2 days fold into hours: 2 × 24 + 5 = 53. With hours also hidden,
		// 53 × 60 + 30 = 3210 minutes.
		sP.edit().putBoolean("showDays", false).commit();
		MainActivity a = start();
		assertEquals(View.GONE, a.findViewById(R.id.tvdays).getVisibility());
		assertEquals("53", text(a, R.id.tvhours));
		assertEquals("30", text(a, R.id.tvmins));

		// showDays stays false from above, because preferences persist within a test, so both
		// units are now hidden.
		sP.edit().putBoolean("showHours", false).commit();
		a = start();
		assertEquals(View.GONE, a.findViewById(R.id.tvhours).getVisibility());
		assertEquals("3210", text(a, R.id.tvmins));
	}

	@Test
	public void aPastTargetHidesTheCountdown() {
		// The stored year's New Year already lies before the frozen now, so the remaining time is
		// negative.
		sP.edit().putInt("year", 2026).commit();
		MainActivity a = start();
		assertEquals(View.INVISIBLE, a.findViewById(R.id.relstylecontainer).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.share).getVisibility());
	}

	@Test
	public void withNoStoredYearItCountsToTheNextNewYear() {
		// Without a stored year, MainActivity targets the year after now, which is the same target
		// as the seeded one, giving the same 2 days.
		sP.edit().remove("year").commit();
		assertEquals("2", text(start(), R.id.tvdays));
	}

	@Test
	public void eachResumeStopsTheUpdateThreadBeforeItAndDestroyStopsTheLast() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// Reads MainActivity's package-visible updateThread; the 2000 ms joins bound the wait so
		// that a thread that never stops fails the assertion instead of hanging the test.
		Thread first = c.get().updateThread;
		c.pause().resume();
		first.join(2000);
		assertFalse(first.isAlive());
		Thread last = c.get().updateThread;
		c.pause().stop().destroy();
		last.join(2000);
		assertFalse(last.isAlive());
	}

	@Test
	public void thePaidFlagHidesTheAdAlsoAfterAShare() {
		assertEquals(View.VISIBLE, start().findViewById(R.id.adView).getVisibility());

		// The paid flag is read under this key; the share click checks the ad stays hidden after
		// the view work sharing does.
		sP.edit().putBoolean("purchased2017", true).commit();
		MainActivity a = start();
		assertEquals(View.GONE, a.findViewById(R.id.adView).getVisibility());
		a.findViewById(R.id.share).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.adView).getVisibility());
	}

	@Test
	public void shareSendsAJpegOfTheCountdown() throws Exception {
		MainActivity a = start();
		a.findViewById(R.id.share).performClick();

		// The share writes this file under external storage; bytes FF D8 are the JPEG
		// start-of-image marker.
		File file = new File(Environment.getExternalStorageDirectory(), "newyearcountdown.jpg");
		try (FileInputStream in = new FileInputStream(file)) {
			assertEquals(0xFF, in.read());
			assertEquals(0xD8, in.read());
		}
		// The send intent is wrapped in a chooser and carried in its EXTRA_INTENT.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void wallpaperIsSetOnYesOnly() {
		// Theme 4 is expected to become drawable bg5 as wallpaper, and not the base bg.
		sP.edit().putInt("theme", 4).commit();
		MainActivity a = start();
		WallpaperManager wm = WallpaperManager.getInstance(a);

		a.findViewById(R.id.wbutton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE)
				.performClick();
		// Idling the main looper runs any work posted by the dialog click before the wallpaper is
		// checked; id 0 means nothing was set.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, wm.getWallpaperId(WallpaperManager.FLAG_SYSTEM));

		a.findViewById(R.id.wbutton).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Set Wallpaper", shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, wm.getWallpaperId(WallpaperManager.FLAG_SYSTEM));
		assertTrue(wm.hasResourceWallpaper(R.drawable.bg5));
		assertFalse(wm.hasResourceWallpaper(R.drawable.bg));
		assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
	}
}
