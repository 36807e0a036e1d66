/*
 * Loads the countdown preferences into spinners, check boxes and date and time pickers when the
 * screen is created. When save is clicked, it writes each control back under the same key and
 * finishes the screen. Two values are converted on the way. The month is stored as 1-12 but shown
 * on a 0-based picker. The text color is stored as a hex string but chosen by spinner position
 * through the colors array.
 */
package fenvedex.tools.newyearcountdown;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TimePicker;

import java.util.Arrays;

import org.joda.time.LocalDateTime;

/**
 * Settings screen. It shows the preferences MainActivity reads, with the same defaults, and the
 * save button writes them back and closes the screen.
 */
public class Settings extends Activity {

	/**
	 * Shared with the save listener, which writes back to the same preferences that onCreate read.
	 */
	SharedPreferences sP;

	Spinner style, theme, textColor;

	CheckBox showDays, showHours, showMins, showSecs;

	DatePicker date;

	TimePicker time;

	// stored text colors, hex without '#', in the order of the color list
	String[] colors;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		sP = PreferenceManager.getDefaultSharedPreferences(this);
		// Must be loaded before the textColor selection below and before any save, since both
		// index into it by spinner position.
		colors = getResources().getStringArray(R.array.color_values);

		style = (Spinner) findViewById(R.id.style);
		showDays = (CheckBox) findViewById(R.id.showDays);
		showHours = (CheckBox) findViewById(R.id.showHours);
		showMins = (CheckBox) findViewById(R.id.showMins);
		showSecs = (CheckBox) findViewById(R.id.showSecs);
		date = (DatePicker) findViewById(R.id.date);
		time = (TimePicker) findViewById(R.id.time);
		theme = (Spinner) findViewById(R.id.theme);
		textColor = (Spinner) findViewById(R.id.textColor);

		style.setSelection(sP.getInt("style", 0));
		showDays.setChecked(sP.getBoolean("showDays", true));
		showHours.setChecked(sP.getBoolean("showHours", true));
		showMins.setChecked(sP.getBoolean("showMins", true));
		showSecs.setChecked(sP.getBoolean("showSecs", true));
		// The preferences count months 1-12 as Joda does, the date picker from 0. The default
		// year is MainActivity's currentYear, the next one.
		date.updateDate(sP.getInt("year", LocalDateTime.now().getYear() + 1),
				sP.getInt("month", 1) - 1, sP.getInt("day", 1));
		// In the 24-hour view the stored hour 0-23 maps straight to the picker with no AM/PM
		// split.
		time.setIs24HourView(true);
		time.setCurrentHour(sP.getInt("hour", 0));
		time.setCurrentMinute(sP.getInt("minute", 0));
		theme.setSelection(sP.getInt("theme", 0));
		// indexOf returns -1 when the stored hex is not in colors, and Math.max turns that into
		// the first entry. For example, a stored "ABCDEF" that is not in the array gives -1, and
		// the spinner shows position 0.
		textColor.setSelection(Math.max(0,
				Arrays.asList(colors).indexOf(sP.getString("textColor", "000000"))));

		Button save = (Button) findViewById(R.id.save);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// commit writes synchronously before finish, so MainActivity already reads the new
				// values when it resumes.
				SharedPreferences.Editor editor = sP.edit();
				editor.putInt("style", style.getSelectedItemPosition());
				editor.putBoolean("showDays", showDays.isChecked());
				editor.putBoolean("showHours", showHours.isChecked());
				editor.putBoolean("showMins", showMins.isChecked());
				editor.putBoolean("showSecs", showSecs.isChecked());
				editor.putInt("year", date.getYear());
				// Converts the picker's 0-based month back to 1-12; January is 0 on the picker and
				// is stored as 1.
				editor.putInt("month", date.getMonth() + 1);
				editor.putInt("day", date.getDayOfMonth());
				editor.putInt("hour", time.getCurrentHour());
				editor.putInt("minute", time.getCurrentMinute());
				editor.putInt("theme", theme.getSelectedItemPosition());
				// Stores the hex string at the selected position rather than the position itself,
				// which is the form MainActivity parses.
				editor.putString("textColor", colors[textColor.getSelectedItemPosition()]);
				editor.commit();
				finish();
			}
		});
	}
}
