/*
 * Acts as the launch activity on top of the QCAR Unity player: on creation it clears the
 * "IntroShown" preference, records itself in a static field and opens MenuActivity. The static
 * methods use that recorded instance to open the menu or preview screens, or forward a scene name
 * to Unity, so they work only after onCreate has run.
 */
package com.draverix.AudiA3HK;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.qualcomm.QCARUnityPlayer.QCARPlayerActivity;
import com.unity3d.player.UnityPlayer;

public class UnityActivity extends QCARPlayerActivity {
	private static final String TAG = "UnityActivity";
	
	/**
	 * Read by Back(); it must be non-null then, and only the value "main" has an effect.
	 */
	public static String backTo;
	public static String sceneName;
	public static String stateString;
	 
	private static SharedPreferences prefs;
	
	/**
	 * Set in onCreate and used by every static method that starts an activity; holds the most
	 * recently created instance.
	 */
	public static UnityActivity currentActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		prefs=getSharedPreferences("default",MODE_PRIVATE);
	    // commit() writes synchronously, so the key is already removed when MenuActivity starts.
	    prefs.edit().remove("IntroShown").commit();
		currentActivity=this;
        Intent i=new Intent(this,MenuActivity.class);         
        startActivity(i);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public static void BackToMenu() {
		Log.d(TAG,"going back to menu");
		Intent menu=new Intent(currentActivity.getApplicationContext(),MenuActivity.class);
		menu.putExtra("FromUnity", true);
        currentActivity.startActivity(menu);
	}

	public static void Back() {
		Log.d(TAG,"Back called: "+backTo);
		if(backTo.equals("main")) {
			Log.d(TAG,"BackToMain");
			BackToMenu();
		}
	}
	
	public static void LoadScene(String scene) {
		sceneName=scene;
		Log.d(TAG,"Unity getting state: "+sceneName);
		// UnitySendMessage calls LoadSceneNow on the Unity object named LoaderObject, passing the
		// scene name as its string argument.
		UnityPlayer.UnitySendMessage("LoaderObject", "LoadSceneNow", sceneName);
	}	
	
	public static void PhotoTaken() {
		Intent start=new Intent(currentActivity.getApplicationContext(),PreviewActivity.class);   
		currentActivity.startActivity(start);
	}
}
