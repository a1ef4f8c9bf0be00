// Stand-in for the AR engine's player activity (not available here): a plain Activity, so that
// UnityActivity can start and run its callbacks without the engine.
package com.qualcomm.QCARUnityPlayer;

import android.app.Activity;

public class QCARPlayerActivity extends Activity {
}
