/*
 * Reaches Info the way a user does, by clicking MainActivity's info button and building Info from
 * the intent it started. It then checks the feedback text's mail link, the two buttons'
 * ACTION_VIEW intents and their toasts when no app handles them, and the up button. Intents are
 * only recorded by the Robolectric shadow and are never launched, so each button's result is read
 * back with getNextStartedActivity.
 */
package fenvedex.tools.newyearcountdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

	@Test
	public void infoShowsFeedbackLinksAndItsButtonsStartTheirIntents() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.infobutton).performClick();
		// getNextStartedActivity removes the intent from the shadow's queue, so later calls return
		// only intents started after this point.
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(Info.class.getName(), started.getComponent().getClassName());
		Info info = Robolectric.buildActivity(Info.class, started).setup().get();

		TextView feedback = (TextView) info.findViewById(R.id.feedback);
		URLSpan[] links = ((Spanned) feedback.getText()).getSpans(0, feedback.length(), URLSpan.class);
		// Checks only the first URLSpan; the text must hold at least one link, or the index
		// throws.
		assertTrue(links[0].getURL().startsWith("mailto:"));
		// Without LinkMovementMethod the span would be shown but not clickable.
		assertTrue(feedback.getMovementMethod() instanceof LinkMovementMethod);

		info.findViewById(R.id.moreButton).performClick();
		Intent more = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertEquals(Uri.parse("market://search?q=pub:Sample Apps Studio"), more.getData());

		info.findViewById(R.id.sendmail).performClick();
		Intent mail = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mail.getAction());
		assertEquals(Uri.parse("mailto:?subject=New Year Countdown 2017&to=feedback@developer.example"),
				mail.getData());

		// With checkActivities on, startActivity throws ActivityNotFoundException when no activity
		// resolves the intent, which is the case here. Each click below must therefore take Info's
		// no-handler path, shown by its toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		info.findViewById(R.id.sendmail).performClick();
		assertEquals("There is no email client installed.", ShadowToast.getTextOfLatestToast());
		info.findViewById(R.id.moreButton).performClick();
		assertEquals("There is no app store installed.", ShadowToast.getTextOfLatestToast());

		ActionBar bar = info.getActionBar();
		assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		// Simulates pressing the action bar's up arrow, which the display option checked above
		// enables.
		shadowOf(info).clickMenuItem(android.R.id.home);
		assertTrue(info.isFinishing());
	}
}
