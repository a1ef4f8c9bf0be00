/*
 * Shows a ten-row leaderboard built from the comma-separated "Toplist" intent extra, highlights
 * the current player's row in red, and shows a countdown to a fixed deadline in two text views.
 * onCreate does all the work. It binds the layout views into four parallel lists indexed by row
 * and fills them from the parsed entries. It then computes the countdown and, when a "Display"
 * extra is present and the deadline is still ahead, reveals the success or sorry popup depending
 * on the player's row. The click handlers only hide a popup or close the activity.
 */
package com.draverix.AudiA3HK;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ResultsActivity extends Activity {
	final String TAG = "ResultsActivity";
	
    /**
     * Four parallel lists, each holding the ten row views in display order, so index i across all
     * four is one leaderboard row.
     */
    private List<TextView> nums=new ArrayList<TextView>();
    private List<TextView> names=new ArrayList<TextView>();
    private List<TextView> points=new ArrayList<TextView>();
    private List<TextView> times=new ArrayList<TextView>();
    
    private RelativeLayout successPopup;
    private RelativeLayout sorryPopup;
    
    private TextView timeDiff1;
    private TextView timeDiff2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_results);

        successPopup=(RelativeLayout)findViewById(R.id.successPopup);
        sorryPopup=(RelativeLayout)findViewById(R.id.sorryPopup);
        
        timeDiff1=(TextView)findViewById(R.id.timeDiff1);
        timeDiff2=(TextView)findViewById(R.id.timeDiff2);
        
		// The extra must be present, because the split below needs a non-null string.
		String results=getIntent().getStringExtra("Toplist");
		
		nums.add((TextView)findViewById(R.id.t1Num));
		nums.add((TextView)findViewById(R.id.t2Num));
		nums.add((TextView)findViewById(R.id.t3Num));
		nums.add((TextView)findViewById(R.id.t4Num));
		nums.add((TextView)findViewById(R.id.t5Num));
		nums.add((TextView)findViewById(R.id.t6Num));
		nums.add((TextView)findViewById(R.id.t7Num));
		nums.add((TextView)findViewById(R.id.t8Num));
		nums.add((TextView)findViewById(R.id.t9Num));
		nums.add((TextView)findViewById(R.id.t10Num));
		
		names.add((TextView)findViewById(R.id.t1Name));
		names.add((TextView)findViewById(R.id.t2Name));
		names.add((TextView)findViewById(R.id.t3Name));
		names.add((TextView)findViewById(R.id.t4Name));
		names.add((TextView)findViewById(R.id.t5Name));
		names.add((TextView)findViewById(R.id.t6Name));
		names.add((TextView)findViewById(R.id.t7Name));
		names.add((TextView)findViewById(R.id.t8Name));
		names.add((TextView)findViewById(R.id.t9Name));
		names.add((TextView)findViewById(R.id.t10Name));
		
		points.add((TextView)findViewById(R.id.t1Points));
		points.add((TextView)findViewById(R.id.t2Points));
		points.add((TextView)findViewById(R.id.t3Points));
		points.add((TextView)findViewById(R.id.t4Points));
		points.add((TextView)findViewById(R.id.t5Points));
		points.add((TextView)findViewById(R.id.t6Points));
		points.add((TextView)findViewById(R.id.t7Points));
		points.add((TextView)findViewById(R.id.t8Points));
		points.add((TextView)findViewById(R.id.t9Points));
		points.add((TextView)findViewById(R.id.t10Points));

		times.add((TextView)findViewById(R.id.t1Time));
		times.add((TextView)findViewById(R.id.t2Time));
		times.add((TextView)findViewById(R.id.t3Time));
		times.add((TextView)findViewById(R.id.t4Time));
		times.add((TextView)findViewById(R.id.t5Time));
		times.add((TextView)findViewById(R.id.t6Time));
		times.add((TextView)findViewById(R.id.t7Time));
		times.add((TextView)findViewById(R.id.t8Time));
		times.add((TextView)findViewById(R.id.t9Time));
		times.add((TextView)findViewById(R.id.t10Time));
		
		// each entry: points;name;level;time;isCurrentPlayer
		int currentRow=1000;
		// Entry i fills row i, so the string may hold at most ten entries and each needs at least
		// five semicolon-separated fields; the third field (level) is never shown.
		String[] players=results.split(",");
		for(int i=0;i<players.length;i++) {
			String[] curr=players[i].split(";");
			names.get(i).setText(curr[1]);
			points.get(i).setText(curr[0]);
			times.get(i).setText(curr[3]);
			// Only the exact lowercase string "true" marks the current player. If several rows
			// match, currentRow keeps the last one; if none match, currentRow stays at 1000, which
			// counts as not placing.
			if(curr[4].equals("true")) {
				Log.d(TAG,"coloring row");
				currentRow=i;
				// The rank number is recoloured too, although its text is never set here.
				nums.get(i).setTextColor(Color.RED);
				names.get(i).setTextColor(Color.RED);
				points.get(i).setTextColor(Color.RED);
				times.get(i).setTextColor(Color.RED);
			}
		}
		
		// time remaining until 2013/09/05 00:00
        Date date1 = new Date();
        // The pattern carries no time zone, so the deadline is parsed in the device's default
        // zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");  
        Date date2 = new Date();
		// If parsing fails, date2 keeps the time taken just after date1, so difference is zero or
		// a few milliseconds and no popup is shown.
		try {
			date2 = sdf.parse("2013/09/05 00:00");
		} catch (ParseException e) {
			e.printStackTrace();
			Log.d(TAG,"cannot parse");
		}
        // Milliseconds until the deadline; once it has passed this is negative, and so are the
        // hour, minute and second parts printed below.
        long difference = date2.getTime() - date1.getTime();       
        
		Log.d(TAG,"date1: "+date1.toString());
		Log.d(TAG,"date2: "+date2.toString());
		Log.d(TAG,"difference: "+difference);
		
        // Splits the milliseconds into whole hours, leftover minutes and leftover seconds; for
        // example 3,725,000 ms gives 1 hour, then (3,725,000 - 3,600,000) / 60,000 = 2 min, then
        // (125,000 - 120,000) / 1,000 = 5 sec.
        int hours = (int) (difference / (1000*60*60));
        int min = (int) (difference - (1000*60*60*hours)) / (1000*60);
        int sec= (int) (difference - (1000*60*60*hours) - (1000*60*min)) / 1000;
        
        String datestring=hours+" hour "+min+" min "+sec+" sec";
        timeDiff1.setText(datestring);
        timeDiff2.setText(datestring);
     
		// Only the presence of the "Display" extra is checked, not its value, and a zero or
		// negative difference shows neither popup.
		if(getIntent().hasExtra("Display")&&difference>0) {
			// Rows 0 to 5, the first six places, get the success popup; row 6 or later, or no
			// marked row (1000), gets the sorry popup.
			if(currentRow<6) {
				successPopup.setVisibility(View.VISIBLE);
			} else sorryPopup.setVisibility(View.VISIBLE);
		}
	}
	
	public void backButtonClicked(View v) {
		Log.d(TAG,"back");
		finish();
	}
		
	public void sorryOkClicked(View v) {
		Log.d(TAG,"sorryOkClicked");
		sorryPopup.setVisibility(View.GONE);
	}
		
	public void successOkClicked(View v) {
		Log.d(TAG,"successOkClicked");
		successPopup.setVisibility(View.GONE);
	}
		
	/**
	 * Closes the activity exactly as the back button does.
	 */
	public void playAgainClicked(View v) {
		Log.d(TAG,"playAgainClicked");
		finish();
	}
	
	public void learnClicked(View v) {
		Log.d(TAG,"learnClicked");
		// Raises static flags on three other activities before closing; what they cause is decided
		// by those classes.
		GameActivity.finish=true;
		LaunchMenuActivity.finish=true;
		MenuActivity.startInner=true;
		finish();
	}
}
