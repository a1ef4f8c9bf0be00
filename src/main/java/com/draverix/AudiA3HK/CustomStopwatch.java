package com.draverix.AudiA3HK;

import android.os.Handler;
import android.widget.TextView;

/**
 * Counts up from start() and writes mm:ss:cc to the given TextView on the main-thread Handler.
 */
public class CustomStopwatch {
	private TextView mView;
	
	private long startTime;
	private long elapsedTime;
	private long csecs;
	private long secs;
	private long mins;
	private long hrs;
	private String centiseconds;
	private String seconds;
	private String minutes;
	private String hours;
	
	private Handler mHandler = new Handler();
	private final int REFRESH_RATE = 30;
	private boolean stopped = false;

	//Constructor
	public CustomStopwatch(TextView v) {
		mView = v;
	}
	
	//Public functionalities
	public void start() {
		if(stopped) {
			// After stop(), start() resumes by backdating startTime by the elapsed time; reset()
			// clears that flag so the next start() begins from zero.
			startTime = System.currentTimeMillis() - elapsedTime;
		}
		else {
			startTime = System.currentTimeMillis();
		}
		// Removing first keeps a double start() from running two refresh loops.
		mHandler.removeCallbacks(startTimer);
		mHandler.postDelayed(startTimer, 0);
	}
	
	public void stop() {
		mHandler.removeCallbacks(startTimer);
		stopped = true;
	}
	
	public void reset() {
		stopped = false;
	}
	
	//Private render functionality
	private Runnable startTimer = new Runnable() {
		public void run() {
			elapsedTime = System.currentTimeMillis() - startTime;
			updateTimer(elapsedTime);
			// Reschedules itself every 30 ms until stop() removes it.
			mHandler.postDelayed(this, REFRESH_RATE);
		}
	};
	
	private void updateTimer(float time) {
		// Example: time=83456 ms gives csecs 8345→45, secs 83→23, mins 1, shown as 01:23:45.
		csecs = (long) (time / 10);
		secs = (long) (time / 1000);
		mins = (long) ((time / 1000) / 60);
		hrs = (long) (((time / 1000) / 60) / 60);
	
		/* Convert the centiseconds to String and 
		 * format to ensure it has a leading zero when required
		 */
		csecs = csecs % 100;
		centiseconds = String.valueOf(csecs);
		if (csecs == 0) {
			centiseconds = "00";
		}
		if(csecs < 10 && csecs > 0){
			centiseconds = "0"+centiseconds; 
		}
		
		/* Convert the seconds to String
		 * and format to ensure it has a leading zero when required
		 */
		secs = secs % 60;
		seconds = String.valueOf(secs);
		if(secs == 0){
			seconds = "00";
		}
		if(secs <10 && secs > 0){
			seconds = "0"+seconds;
		}
		
		/* Convert the minutes to String and format the String */
		mins = mins % 60;
		minutes = String.valueOf(mins);
		if(mins == 0){
			minutes = "00";
		}
		if(mins <10 && mins > 0){
			minutes = "0"+minutes;
		}
		
		/* Convert the hours to String and format the String */
		hours = String.valueOf(hrs);
		if(hrs == 0){
			hours = "00";
		}
		if(hrs <10 && hrs > 0){
			hours = "0"+hours;
	    }
		// Hours are computed but not shown; minutes wrap at 60.
		mView.setText(minutes + ":" + seconds + ":" + centiseconds);
	}
}
