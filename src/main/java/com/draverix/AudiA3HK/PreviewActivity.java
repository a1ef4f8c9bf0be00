/*
 * Shows a screenshot JPEG from a fixed external-storage path and lets the user email it, share it,
 * move it into a DCIM gallery folder, or post it to Facebook. The path in m_path is shared state:
 * onCreate decodes it into m_sshot, the email and share actions attach whatever file it names, and
 * saving moves the file and repoints m_path. The Facebook post uploads the bitmap decoded in
 * onCreate, not the file. Login must come back through onActivityResult so the authorize listener
 * can store the token and post.
 */
package com.draverix.AudiA3HK;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PreviewActivity extends Activity {
	/**
	 * Decoded once in onCreate and null if the file is missing or cannot be decoded; fbPicShare
	 * checks for that.
	 */
	private Bitmap m_sshot;
	private final static String TAG = "PreviewActivity";
	/**
	 * Starts at the fixed screenshot location and is replaced by the gallery path after a
	 * successful save.
	 */
	private String m_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.draverix.AudiA3HK/files/sshot.jpg";
	Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	private SharedPreferences mPrefs;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);
		ImageView background = (ImageView) findViewById(R.id.preview_bg);
		
		Log.d(TAG,"loading image from path: "+m_path);
		//load image
		m_sshot = BitmapFactory.decodeFile(m_path);
		background.setImageBitmap(m_sshot);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG,"onActivityResult");
		// Passing the result to the Facebook object is what completes authorize, so its
		// DialogListener in fbButtonClicked can fire.
		facebook.authorizeCallback(requestCode, resultCode, data);
	}
	
	public void backButtonClicked(View v) {
		Log.d(TAG,"back clicked");
		finish();
	}

	public void sendButtonClicked(View v) {
		Log.d(TAG,"send clicked: "+m_path);
		Uri screenshotUri = Uri.parse("file://" + m_path);
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Audi A3 SG");
		emailIntent.putExtra(Intent.EXTRA_TEXT, "Here is my new Audi A3 Sportback!");  
		emailIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
		startActivity(Intent.createChooser(emailIntent, "Send email using:"));
	}
	
	public void shareButtonClicked(View v) {
	    Log.d(TAG,"send clicked");
		Uri screenshotUri = Uri.parse("file://" + m_path);
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		// The image/jpeg type lets any app that takes images appear in the chooser, where
		// sendButtonClicked's message/rfc822 narrows it to mail apps.
		emailIntent.setType("image/jpeg");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Audi A3 SG");
		emailIntent.putExtra(Intent.EXTRA_TEXT, "Here is my new Audi A3 Sportback!");  
		emailIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
		startActivity(Intent.createChooser(emailIntent, "Share image using:"));
	}
	
	public void saveButtonClicked(View v) {
	    Log.d(TAG,"save clicked");
		Date date = new Date() ;
		// The suffix has only second resolution, so two saves within the same second build the
		// same file name.
		SimpleDateFormat df = new SimpleDateFormat("-yyyy-MM-dd-HH-mm-ss") ;
		File directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/A3_Sportback");
		// The result of mkdirs is ignored; if the folder cannot be made, renameTo below fails and
		// the error toast is shown.
		directory.mkdirs();
		File picture = new File(directory, "a3_sportback_"+df.format(date)+".jpg");
		Log.d(TAG,"opening file: "+m_path);
		File origin = new File(m_path);
		// A picture already saved stays where it is. A failed move keeps m_path and says so.
		if (directory.equals(origin.getParentFile())) {
			picture = origin;
		} else if (!origin.renameTo(picture)) {
			Toast.makeText(getApplicationContext(), "Your image could not be saved!", Toast.LENGTH_LONG).show();
			return;
		}
		// Later sends, shares and saves use this path.
		m_path = picture.getAbsolutePath();
		Log.d(TAG,"saved");
		// When the scanner call goes through, no broadcast is sent; otherwise a media-mounted
		// broadcast for the whole storage root asks for a full rescan.
		boolean scanedFile = scanFile(m_path);
		if (!scanedFile)
		{
			Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory()));
			sendBroadcast(intent);
		}
		Log.d(TAG,"notified");
		Toast t = Toast.makeText(getApplicationContext(), "Your image has been saved to your Gallery!", Toast.LENGTH_LONG);
		t.show();
	}
	
	// Looked up by reflection so platforms without it fall back to the mount broadcast
	protected boolean scanFile(String fileName) {
		try
		{
			// getMethod throws NoSuchMethodException instead of returning null, so a missing
			// method reaches the catch and returns false. The method is static, hence the null
			// receiver, and with no listener true means the scan was requested, not finished.
			Method scanFileMethod = MediaScannerConnection.class.getMethod("scanFile", Context.class, String[].class, String[].class, MediaScannerConnection.OnScanCompletedListener.class);
			if (scanFileMethod != null)
			{
				scanFileMethod.invoke(null, this, new String[] { fileName }, null, null);
				return true;
		    }
		} catch (Exception e)
		    {
		    }
		    // fallback here
		    return false;
	}
	
	public void fbButtonClicked(View v) {
		Log.d(TAG,"facebook share clicked");
	    // The token and expiry are read again on each click; an expiry of 0 means none was stored.
	    mPrefs = getPreferences(MODE_PRIVATE);
        String access_token = mPrefs.getString("access_token", null);
        long expires = mPrefs.getLong("access_expires", 0);
        
        if(access_token != null) {
                facebook.setAccessToken(access_token);
        }
        if(expires != 0) {
                facebook.setAccessExpires(expires);
        }
        if(!facebook.isSessionValid()) {
        	Log.d(TAG, "Session is not valid, authorizing....");
            // Asks for publish_stream; on success the token and expiry are saved for later clicks
            // and the photo is posted. Errors and cancel are only logged, so the user sees
            // nothing.
            facebook.authorize(this,
                new String[] {"publish_stream"},
                new Facebook.DialogListener() {
                    public void onComplete(Bundle values) {
                    	Log.d(TAG, "Auth completed....");
                        SharedPreferences.Editor editor = mPrefs.edit();
                        editor.putString("access_token", facebook.getAccessToken());
                        editor.putLong("access_expires", facebook.getAccessExpires());
                        editor.commit();
                        Log.d(TAG, "Authorization completed");

                        fbPicShare();
                    }
       
                    public void onFacebookError(FacebookError error) {
                    	Log.d(TAG, "Auth failed...." + error);

                    }
       
                    public void onError(DialogError e) {
                    	Log.d(TAG, "Auth failed2...." + e);
                    	
                    }
                   
                    public void onCancel() {
                    	Log.d(TAG, "Auth cancelled");
                    }
                });
        } else {
        	Log.d(TAG, "Session is valid");
        	fbPicShare();
        }

	}
	
	/**
	 * Re-encodes the bitmap from onCreate as JPEG at quality 80 and uploads those bytes, so it
	 * works even after a save has moved the file.
	 */
	public void fbPicShare() {
		if (m_sshot == null) {
			Log.d(TAG, "no picture to share");
			return;
		}
       AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(facebook);
       
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		m_sshot.compress(Bitmap.CompressFormat.JPEG, 80, stream);
		byte[] byte_arr = stream.toByteArray();
        Bundle params = new Bundle();
        params.putString("message", "Hi everybody. Check out my new Audi!");
        params.putString("filename", "a3_sportback.jpg");
        params.putByteArray("picture", byte_arr);

		
        // The POST runs through AsyncFacebookRunner, and each callback only logs, so success or
        // failure is never shown to the user.
        mAsyncRunner.request("me/photos", params, "POST", new AsyncFacebookRunner.RequestListener() {

			@Override
			public void onComplete(String response, Object state) {
            	Log.d(TAG, "me/photos successeeded: " + response);

			}

			@Override
			public void onFileNotFoundException(FileNotFoundException e,
					Object state) {
				Log.d(TAG, "file error");
			}

			@Override
			public void onIOException(IOException e, Object state) {
				Log.d(TAG, "io error");
			}

			@Override
			public void onMalformedURLException(MalformedURLException e,
					Object state) {
				Log.d(TAG, "url error");
			}

			@Override
			public void onFacebookError(FacebookError e, Object state) {
				Log.d(TAG, "fb error");
			}
        	
        }, null);
	}

}
