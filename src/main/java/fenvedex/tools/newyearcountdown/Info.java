/*
 * Shows the app's information screen: HTML feedback text with tappable links, a button that
 * searches the app store for the publisher's apps, and a button that opens an email draft for
 * feedback. Both buttons fire ACTION_VIEW intents and show a short toast when no installed app can
 * handle them. The action bar's up arrow closes the screen and returns to the activity that
 * started it.
 */
package fenvedex.tools.newyearcountdown;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class Info extends Activity {
	
	private ActionBar actionBar;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		TextView infotext = (TextView)findViewById(R.id.feedback);
		// The string resource holds HTML. Html.fromHtml turns its tags into spans, and the
		// LinkMovementMethod set below makes its link spans respond to taps.
		infotext.setText(Html.fromHtml(getResources().getString(R.string.feedback)));
		infotext.setClickable(true);
	    infotext.setMovementMethod(LinkMovementMethod.getInstance());
	    Button sendmail = (Button) findViewById(R.id.sendmail);
	    Button more = (Button) findViewById(R.id.moreButton);
	    more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	Intent intent = new Intent(Intent.ACTION_VIEW);
		        // A market: search URI. If no store app can handle it, startActivity throws
		        // ActivityNotFoundException, which is caught below.
		        intent.setData(Uri.parse("market://search?q=pub:Sample Apps Studio" ));
		        try {
		        	startActivity(intent);
		        }
		        catch (ActivityNotFoundException e) {
		        	Toast.makeText(Info.this, "There is no app store installed.", Toast.LENGTH_SHORT).show();
		        }
			}
		});
	    sendmail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendEmail("New Year Countdown 2017");
				
			}
		});
	}


    /**
     * Builds a mailto URI with the subject and recipient as query parameters and opens it with
     * ACTION_VIEW. The subject is concatenated into the URI exactly as given.
     */
    protected void sendEmail(String subject) {
        String TO = "feedback@developer.example";
        Intent emailIntent = new Intent(Intent.ACTION_VIEW);   
        Uri data = Uri.parse("mailto:?subject=" + subject + "&to=" + TO);
        emailIntent.setData(data);
        try {
        	startActivity(emailIntent);
        }
        catch (ActivityNotFoundException e) {
        	Toast.makeText(this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // android.R.id.home is the up arrow enabled in onCreate, and finishing pops back to the
	    // caller. Any other item goes to the superclass, and its result is returned.
	    boolean result = true;

	    switch (item.getItemId()) {
	        case android.R.id.home:
	        	finish();
	            break;
	        default:
	        	result = super.onOptionsItemSelected(item);  

	    }
	    return result;
	}

}
