/*
 * Shows a live countdown to a target date and time read from shared preferences, which defaults to
 * midnight at the start of next year. onCreate loads the preferences, picks one of two layouts,
 * applies the background and text color, builds eventDate, and starts a thread that posts
 * updateTextView to the UI thread every sleeptime ms. updateTextView splits the remaining time
 * into the enabled units and hides the countdown once the target is reached. Buttons open Info and
 * Settings, share a JPEG snapshot of the background layout, or set the chosen background drawable
 * as the wallpaper. onResume reruns onCreate, so preference changes take effect on return.
 */
package fenvedex.tools.newyearcountdown;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import org.joda.time.DateTimeConstants;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.LocalDateTime;
import org.joda.time.Minutes;
import org.joda.time.Period;

public class MainActivity extends Activity {
	// textview for displaying the countdown
	TextView days, hours, minutes, seconds, months, names, until, eventdateTV, phrase, ldays, lhours, lmins, lsecs;
	RelativeLayout relbg, relstyle;
	RelativeLayout viewclassic;
	RelativeLayout viewtoConvert;

	TableLayout viewmodern;
	/**
	 * Unit toggles read from the showDays to showSecs keys. purchase holds the result of
	 * Misc.showAds; while it is false, getScreenshot hides adView during the capture.
	 */
	boolean showDays, showHours, showMins, showSecs, purchase;
	
	// event time
	
	int hour;

	int minute;

	int day;

	int weekendstartday;

	int year;

	int month;
	
	// calender object
	Calendar mCalendar;

	Button infobutton, qbutton, wbutton, settingsbutton, sharebutton;

	AdView adView;
	
	// context, event name, date time
	Context context;

	String name, eventdate, eventtime, couple, monthname;

	// countdown display style
	int countdownstyle;

	/**
	 * Target moment, rebuilt from the stored fields on each onCreate and read by the update
	 * thread's UI runnable.
	 */
	LocalDateTime eventDate;
	
	/**
	 * Year used when no "year" preference exists: the next one. With the other defaults (month 1,
	 * day 1, 0:00), the target is the coming new year's midnight.
	 */
	int currentYear = LocalDateTime.now().getYear() + 1;

	// time units
	int totalHours, totalMins, totalSecs;

	// sleep time in ms
	int sleeptime;

	ImageView bgImage;

	/**
	 * Drawable ids filled by setImgReferences. bg holds the one chosen by setUserTheme, and the
	 * wallpaper button installs that same id.
	 */
	int bg1, bg2, bg3, bg4, bg5, bg6, bg7, bg8, bg9, bg10, bg, bg11, bg12, bg13,
			bg14, bg15;

	int green, blue, pink, yellow, purple;

	SharedPreferences sP;
	
	Bitmap screenshot;
	
	/**
	 * Used both as the saved JPEG's file name and as the gallery entry's description.
	 */
	String appname;

	// the thread that updates the countdown every sleeptime ms
	Thread updateThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		context = this;
		sP = PreferenceManager.getDefaultSharedPreferences(this);
		
		appname = "newyearcountdown";
		 
		// One-second ticks, so the seconds field advances once per update.
		sleeptime = 1000;

		// When a key is absent, the defaults are style 0, all units shown, no name, and 1 January
		// of next year at 0:00.
		countdownstyle = sP.getInt("style", 0);
		showDays = sP.getBoolean("showDays", true);
		showHours = sP.getBoolean("showHours", true);
		showMins = sP.getBoolean("showMins", true);
		showSecs = sP.getBoolean("showSecs", true);
		couple = sP.getString("name", "");
		year = sP.getInt("year", currentYear);
		month = sP.getInt("month", 1);
		day = sP.getInt("day", 1);
		hour = sP.getInt("hour", 0);
		minute = sP.getInt("minute", 0);
		monthname = sP.getString("monthname", "");

		viewtoConvert = (RelativeLayout) findViewById(R.id.wrapper);
		viewclassic = (RelativeLayout) findViewById(R.id.relcountdown);
		viewmodern = (TableLayout) findViewById(R.id.tablecountdown);
		
		bgImage = (ImageView) findViewById(R.id.bgimage);
		relbg = (RelativeLayout) findViewById(R.id.relbg);
		relstyle = (RelativeLayout) findViewById(R.id.relstylecontainer);
		
		infobutton = (Button) findViewById(R.id.infobutton);
		settingsbutton = (Button) findViewById(R.id.settingsbutton);
		sharebutton = (Button) findViewById(R.id.share);
		qbutton = (Button) findViewById(R.id.qbutton);
		wbutton = (Button) findViewById(R.id.wbutton);
		adView = (AdView)findViewById(R.id.adView);
		ldays = (TextView) findViewById(R.id.labeldays);
		lhours = (TextView) findViewById(R.id.labelhours);
		lmins = (TextView) findViewById(R.id.labelmins);
		lsecs = (TextView) findViewById(R.id.labelseconds);
		
		// This must run before setTextColor and updateTextView, because it binds days, hours,
		// minutes and seconds to the views of the chosen layout.
		setCDStyle();
		
		purchase = Misc.showAds(adView,"purchased2017",sP,null,false);
		
		// Must precede setUserTheme, which copies one of the bgN ids filled here into bg.
		setImgReferences();
		setUserTheme();
		setTextColor();

		// LocalDateTime carries no time zone, so the countdown follows the device's local wall
		// clock, and LocalDateTime.now() in updateTextView does the same.
		eventDate = new LocalDateTime(year, month,
				day, hour, minute);

		// Filled once right away so the display is not blank during the thread's first one-second
		// sleep.
		updateTextView(eventDate);
		// update the text every "this" ms; onResume runs onCreate again, so the last thread stops
		if (updateThread != null)
			updateThread.interrupt();
		// Views may only be changed on the UI thread, so the thread only sleeps and posts a
		// runnable. An interrupt during sleep throws InterruptedException, which leaves the loop;
		// an interrupt at any other point is seen by the isInterrupted check.
		updateThread = new Thread() {
			@Override
			public void run() {
				try {
					while (!isInterrupted()) {
						Thread.sleep(sleeptime);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								updateTextView(eventDate);
							}
						});
					}
				} catch (InterruptedException e) {

				}
			}
		};
		updateThread.start();

		sharebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Captures relbg, the background container, so the saved image shows the backdrop
				// together with the countdown.
				Bitmap screenshot = getScreenshot(relbg);
				
				// Each share overwrites the same JPEG, written at quality 100 in the external
				// storage root, and the bitmap is also inserted into the MediaStore gallery.
				// FileNotFoundException aborts with a toast. Any other exception is only printed,
				// and sharing still goes ahead with the file.
				String extr = Environment.getExternalStorageDirectory()
						.toString();
				File file = new File(extr, appname + ".jpg");
				try {
					FileOutputStream fos = new FileOutputStream(file);
					screenshot.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.flush();
					fos.close();
	                 MediaStore.Images.Media.insertImage(getContentResolver(), screenshot, "Countdown", appname);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					Log.d("FILE NOT FOUND", "error " + e.getMessage());
					Toast.makeText(getApplicationContext(), "Failed to save image",
							Toast.LENGTH_LONG).show();
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}

				Uri uri = Uri.fromFile(file);
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_SUBJECT, "");
				intent.putExtra(
						Intent.EXTRA_TEXT,
						"Download New Year Countdown for Android: "+Uri.parse("https://play.google.com/store/apps/details?id="+context.getPackageName()));
				intent.putExtra(Intent.EXTRA_STREAM, uri);
				startActivity(Intent.createChooser(intent, "Share Image"));
			}

		});

		infobutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(v.getContext(), Info.class);
				startActivity(i);
			}

		});

		// Asks for confirmation first. On yes, setWallpaper gets the current theme's drawable id
		// from bg.
		wbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder1 = new AlertDialog.Builder(
						MainActivity.this);
				builder1.setTitle("Set Wallpaper");
				builder1.setMessage("Do you want to set the background image as your wallpaper?");
				builder1.setCancelable(true);
				builder1.setPositiveButton(
						android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								setWallpaper(bg);
							}
						});
				builder1.setNegativeButton(
						android.R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				AlertDialog alert11 = builder1.create();
				alert11.show();
			}
		});

		settingsbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(v.getContext(), Settings.class);
				startActivity(i);
			}

		});
	}

	private LocalDateTime calcWEstartDay(LocalDateTime ldtnow, int dayofweek) {
		int dayofthisw = ldtnow.getDayOfWeek();
		if (dayofthisw > dayofweek) {
			ldtnow = ldtnow.plusWeeks(1);
		}
		return(ldtnow.withDayOfWeek(dayofweek));
	}

	/**
	 * Style 0 shows the table layout and binds its tv* views. Style 1 shows the relative layout
	 * and binds its own views. The label views ldays to lsecs are bound in onCreate whatever the
	 * style.
	 */
	private void setCDStyle() {

		if (countdownstyle == 0) {
			viewclassic.setVisibility(View.GONE);
			viewmodern.setVisibility(View.VISIBLE);

			days = (TextView) findViewById(R.id.tvdays);
			hours = (TextView) findViewById(R.id.tvhours);
			minutes = (TextView) findViewById(R.id.tvmins);
			seconds = (TextView) findViewById(R.id.tvsecs);

		} else if (countdownstyle == 1) {
			viewclassic.setVisibility(View.VISIBLE);
			viewmodern.setVisibility(View.GONE);
			days = (TextView) findViewById(R.id.days);
			hours = (TextView) findViewById(R.id.hours);
			minutes = (TextView) findViewById(R.id.minutes);
			seconds = (TextView) findViewById(R.id.seconds);
		}
	}

	public void setImgReferences() {
		bg1 = R.drawable.bg;
		bg2 = R.drawable.bg2;
		bg3 = R.drawable.bg3;
		bg4 = R.drawable.bg4;
		bg5 = R.drawable.bg5;
		bg6 = R.drawable.bg6;
		bg7 = R.drawable.bg7;
		bg8 = R.drawable.bg8;
		bg9 = R.drawable.bg9;
		bg10 = R.drawable.bg10;

	}

	private void setTextColor() {
		// the stored color has no leading '#', it is prepended here
		String textColor = "#" + sP.getString("textColor", "000000");
		Log.d("textcolor", "------------"+textColor);
		// In style 0 only the unit labels take the color. In style 1 the value views, which carry
		// their own unit words, take it instead. For example, a stored "FF0000" becomes "#FF0000"
		// for Color.parseColor.
		if (countdownstyle==0){
			ldays.setTextColor(Color.parseColor(textColor));
			lhours.setTextColor(Color.parseColor(textColor));
			lmins.setTextColor(Color.parseColor(textColor));
			lsecs.setTextColor(Color.parseColor(textColor));
		}else {
			days.setTextColor(Color.parseColor(textColor));
			hours.setTextColor(Color.parseColor(textColor));
			minutes.setTextColor(Color.parseColor(textColor));
			seconds.setTextColor(Color.parseColor(textColor));
		}
	}
	
	/**
	 * Maps the stored theme index to one of the bg fields and shows it center-cropped. Because the
	 * result stays in bg, the wallpaper button reuses it.
	 */
	private void setUserTheme() {
		int themeID = sP.getInt("theme", 0);

		Log.d("themeID", "theme : " + themeID);
		if (themeID == 0)
			bg = bg1;
		else if (themeID == 1)
			bg = bg2;
		else if (themeID == 2)
			bg = bg3;
		else if (themeID == 3)
			bg = bg4;
		else if (themeID == 4)
			bg = bg5;
		else if (themeID == 5)
			bg = bg6;
		else if (themeID == 6)
			bg = bg7;
		else if (themeID == 7)
			bg = bg8;
		else if (themeID == 8)
			bg = bg9;
		else if (themeID == 9)
			bg = bg10;
		else if (themeID == 10)
			bg = bg11;
		else if (themeID == 11)
			bg = bg10;	
		else if (themeID == 12)
			bg = bg12;
		else if (themeID == 13)
			bg = bg13;
		else if (themeID == 14)
			bg = bg14;
		else if (themeID == 14)
			bg = bg15;

		bgImage.setImageResource(bg);
		bgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
	}

	private void savePreferences(String key, String value) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	private void updateTextView(LocalDateTime eventdate) {
		
		LocalDateTime ldtnow = LocalDateTime.now();
		// diff is -1 only while now is before the target. At or after it, the countdown container
		// becomes invisible and the share button is removed.
		int diff = ldtnow.compareTo(eventdate);

		if (diff == -1) {
			relstyle.setVisibility(View.VISIBLE);
			sharebutton.setVisibility(View.VISIBLE);
			
			// After normalizedStandard, hours, minutes and seconds are remainders within their
			// larger unit. For example, 2 days 5 h 7 min 9 s left gives getHours 5, getMinutes 7
			// and getSeconds 9.
			Period period = new Period(ldtnow, eventdate);
			period = period.normalizedStandard();

			if (showDays) {
				days.setVisibility(View.VISIBLE);
				ldays.setVisibility(View.VISIBLE);
				// Counts whole days between the two moments, so 40 days left shows 40 and is not
				// split into months or weeks as the Period would be.
				Days totaldaysD = Days.daysBetween(ldtnow, eventdate);
				int totaldays = totaldaysD.getDays();
				String daysStr;
				// In style 1 the unit word is appended and made singular for exactly 1, as in "1
				// day". Style 0 shows the bare number, since its separate label views name the
				// unit.
				if (countdownstyle == 1){
					daysStr = totaldays+ " days";
					if (totaldays == 1){
						daysStr = totaldays+ " day";
					}
				}else{
					daysStr = ""+totaldays;
				}
				days.setText(daysStr);
			} else {
				days.setVisibility(View.GONE);
				ldays.setVisibility(View.GONE);
			}

			// implement hours based on showDays
			if (showHours) {
				hours.setVisibility(View.VISIBLE);
				lhours.setVisibility(View.VISIBLE);
				// With days hidden, hours are the full total, so 2 days 5 h shows as 53 hours.
				// With days shown, only the remainder from the period is used.
				if (!showDays) {
					Hours totalhoursH = Hours.hoursBetween(ldtnow,
							eventdate);
					totalHours = totalhoursH.getHours();
				} else {
					totalHours = period.getHours();
				}
				if (countdownstyle == 1){
					hours.setText(totalHours + " hours");
					if (totalHours == 1)
						hours.setText(totalHours + " hour");
				}
				else
					hours.setText(""+totalHours);
			} else {
				hours.setVisibility(View.GONE);
				lhours.setVisibility(View.GONE);
			}

			if (showMins) {
				minutes.setVisibility(View.VISIBLE);
				lmins.setVisibility(View.VISIBLE);
				// With hours hidden, 1 h 30 min shows as 90 minutes. With days shown, the whole
				// days are left out of that total.
				if (!showHours) {
					Minutes totalMinsH = Minutes.minutesBetween(
							ldtnow, eventdate);
					totalMins = totalMinsH.getMinutes();
					// For 1 day 2 h 3 min, minutesBetween gives 1563, and 1563 % 1440 = 123.
					if (showDays)
						totalMins = totalMins % DateTimeConstants.MINUTES_PER_DAY;
				} else {
					totalMins = period.getMinutes();
				}
				if (countdownstyle == 1){
					minutes.setText(totalMins + " minutes");
					if (totalMins == 1)
						minutes.setText(totalMins
							+ " minute");
				}else
					minutes.setText(""+totalMins);

			} else {
				minutes.setVisibility(View.GONE);
				lmins.setVisibility(View.GONE);
			}

			// Seconds are always the period's remainder from 0 to 59, even when larger units are
			// hidden. For example, 2 min 5 s with minutes hidden still shows 5.
			if (showSecs) {
				seconds.setVisibility(View.VISIBLE);
				lsecs.setVisibility(View.VISIBLE);
				if (countdownstyle == 1){
					seconds.setText(period.getSeconds() + " seconds");
					if (period.getSeconds() == 1)
						seconds.setText(period.getSeconds()
							+ " second");
				}
				else seconds.setText(""+period.getSeconds());
		
			} else {
				seconds.setVisibility(View.GONE);
				lsecs.setVisibility(View.GONE);
			}
		} else {
			relstyle.setVisibility(View.INVISIBLE);
			sharebutton.setVisibility(View.GONE);
		}

	}

	/**
	 * The ad is set to GONE just before the drawing cache is read and set back to VISIBLE
	 * afterwards, but only while purchase is false.
	 */
	private Bitmap getScreenshot(View view) {
		view.setDrawingCacheEnabled(true);
		if (adView !=null && !purchase){
			adView.setVisibility(View.GONE);
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
		if (adView !=null && !purchase){
			adView.setVisibility(View.VISIBLE);
		}
		return bitmap;
	}

	/**
	 * Installs the raw drawable resource as the wallpaper and then suggests the current display
	 * size as its desired dimensions. An IOException from the wallpaper manager produces an error
	 * toast instead.
	 */
	private void setWallpaper(int bg) {
		try {
			WallpaperManager wallpaperManager = WallpaperManager
					.getInstance(this);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false;
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			int height = metrics.heightPixels;
			int width = metrics.widthPixels;
			wallpaperManager.setResource(bg);
			wallpaperManager.suggestDesiredDimensions(width, height);
			Toast.makeText(getApplicationContext(), "Wallpaper set",
					Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			Log.e("ERROR", "failed to set wallpaper");
			Toast.makeText(getApplicationContext(),
					"Failed to set wallpaper", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Reads the metrics on every call, so the value follows rotation.
	 */
	public int getScreenWidth() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int screenWidth = displaymetrics.widthPixels;
		return screenWidth;
	}

	public int getScreenHeight() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int screenHeight = displaymetrics.heightPixels;
		return screenHeight;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds all state and listeners from preferences every time the screen comes back,
		// including from Settings or Info.
		onCreate(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the ticking thread so it stops posting updates to a destroyed activity.
		updateThread.interrupt();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
}
