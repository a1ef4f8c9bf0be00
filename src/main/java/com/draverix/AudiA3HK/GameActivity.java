/*
 * Runs a sequence-memory game on ten tappable elements, with a chooser popup that leads to a score
 * toplist, a scripted practice or the real game. In the real game createSelection picks four of
 * the ten elements, and startNextLevel flashes the sequence through the Flash handler before it
 * enables taps. gameElementClicked then checks each tap against the sequence. levelFinished adds
 * the remaining points to the total and makes the sequence one longer, while levelFailed opens a
 * form whose submit posts the score through RequestTask and opens ResultsActivity with the
 * server's reply. Practice walks three scripted stages tracked by gameState and the
 * level1/level2/level3 indices. onCreate fills the static button and title lists that the static
 * Flash handler reads, so it must run before any flash is sent.
 */
package com.draverix.AudiA3HK;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class GameActivity extends Activity {

    /**
     * Enabled accepts taps in the real game and Disabled ignores every tap. Level1, Level2 and
     * Level3 are the practice stages. Level3Prepare marks that the select popup's OK should start
     * practice level 3 rather than a real game.
     */
    private enum GameState {Enabled, Disabled, Level1, Level2, Level3Prepare, Level3}

    /**
     * onResume reads this flag, clears it and closes the activity, so setting it makes the
     * activity close the next time it resumes.
     */
    public static boolean finish = false;

    /**
     * Static so that the static Flash handler can reach it; it shows the title image of the
     * element being flashed.
     */
    private static ImageButton taglineButton;

    // While "on", only the flashed element stays visible and its title is shown; "off" restores all elements.
    static class Flash extends Handler {
        final String TAG = "Flash";

        /**
         * Runs on the looper of the thread that built the Handler, which is the thread
         * constructing the activity, so the view changes happen there.
         */
        @Override
        public void handleMessage(Message msg) {
            // Every message sent to this handler in this class carries a FlashState; any other obj
            // would fail this cast.
            FlashState state = (FlashState)msg.obj;

            // state.index is an element number from 0 to 9, which is also its position in
            // gameButtons and gameTitles, so one number picks both the button and its title.
            if(state.on) {
                for (int i=0; i<gameButtons.size(); i++)
                {
                    ImageButton b = gameButtons.get(i);
                    if(i==state.index) {
                        b.setPressed(true);
                        taglineButton.setBackgroundResource(gameTitles.get(i));
                        taglineButton.setVisibility(View.VISIBLE);
                    }
                    else {
                        // Hiding the other buttons leaves only the flashed one on screen for the
                        // whole "on" period.
                        b.setVisibility(View.GONE);
                    }
                }
            }
            else {
                // The "off" message does not look at state.index; it restores every button and
                // hides the tagline.
                for (int i=0; i<gameButtons.size(); i++)
                {
                    ImageButton b = gameButtons.get(i);
                    b.setVisibility(View.VISIBLE);
                    b.setPressed(false);
                    taglineButton.setVisibility(View.GONE);
                }
            }

        }
    };

    /**
     * Posts or fetches scores off the UI thread. The caller must assign activity before execute(),
     * since onPreExecute builds the dialog over it and onPostExecute starts ResultsActivity from
     * it.
     */
    class RequestTask extends AsyncTask<String, String, String> {
        public GameActivity activity;
        private ProgressDialog progressDialog;
        /**
         * failedSubmitClicked keeps the default true to submit a score; chooserResultsClicked sets
         * it false to fetch the toplist only.
         */
        public boolean sendValues = true;
        /**
         * When true, the Intent to ResultsActivity gets the extra "Display" set to true; otherwise
         * that extra is left out.
         */
        public boolean displayPopups = true;

        /**
         * The progress dialog is indeterminate and cannot be cancelled, so it stays up until
         * onPostExecute dismisses it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(TAG,"pre-execute");
            //create ProgressDialog
            progressDialog = ProgressDialog.show(activity, null, "Sending score...", true, false);
        }

        /**
         * Posts to the score server. With sendValues false the body is empty, so the call only fetches
         * the toplist without submitting a score.
         */
        protected String doInBackground(String... uri) {
            // A new client is built for each request; none is kept between calls.
            HttpClient httpclient = new DefaultHttpClient();
            // The system property game.results.url, where set, points the request at another server.
            HttpPost httppost = new HttpPost(System.getProperty("game.results.url", "https://game-results.example/game_results"));

            HttpResponse response;
            try {

                if(sendValues) {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
                    nameValuePairs.add(new BasicNameValuePair("name", playerName.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("email", playerEmail.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("point", finishedPoints.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("time", finishedTime.getText().toString()));
                    // level holds the level that was being played when the player failed, since
                    // startNextLevel incremented it at that level's start. point and time come
                    // from the failed popup's texts, which levelFailed filled.
                    nameValuePairs.add(new BasicNameValuePair("level", Integer.valueOf(level).toString()));

                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                }

                // Blocks this background thread until the server answers or an IOException is
                // thrown.
                response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                InputStream is = entity.getContent();
                String response_string = convertStreamToString(is);
                Log.d(TAG,"response: "+response_string);

                // Any body containing the uppercase text "ERROR" anywhere counts as a failure.
                // Otherwise the trimmed body is the result, so a reply whose text is exactly
                // "error" would also be read as a failure downstream.
                if(response_string.trim().contains("ERROR")) {
                    Log.d(TAG,"response error");
                    return "error";
                }
                else {
                    Log.d(TAG,"response success");
                    return response_string.trim();
                }

            }
            catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached after either exception. It returns the same "error" marker as a server
            // error, so onPostExecute cannot tell the two apart.
            return "error";
        }

        /**
         * Runs on the UI thread after doInBackground, with its returned string.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d(TAG,"post-execute");
            progressDialog.dismiss();
            // Whatever the outcome, the failed popup closes and the chooser returns, so after a
            // submit the player is back at the main menu popup.
            failedPopup.setVisibility(View.GONE);
            chooserPopup.setVisibility(View.VISIBLE);

            // "error" is the marker from doInBackground; any other string is the trimmed server
            // body and is handed on as the "Toplist" extra.
            if(!result.equals("error")) {
                Log.d(TAG,"success, forwarding to toplist");
                Intent toplistIntent = new Intent(this.activity, ResultsActivity.class);
                toplistIntent.putExtra("Toplist", result);
                if(displayPopups)
                    toplistIntent.putExtra("Display", true);
                this.activity.startActivity(toplistIntent);
            }
            else {
                Log.d(TAG,"error");
                Toast toast = Toast.makeText(getApplicationContext(), "Error occured!",
                        Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }


    /**
     * Payload of every Flash message. on picks show or restore, and index is the element number (0
     * to 9) to show.
     */
    class FlashState {
        public boolean on;
        public int index;

        public FlashState(boolean p_on, int p_index) {
            on = p_on;
            index = p_index;
        }
    }

    final String TAG = "GameActivity";
    private CustomShapedViewGroup gameGroup;
    /**
     * These lists are static and shared with Flash. onCreate clears and refills them, so they hold
     * the views of the most recently created instance.
     */
    private static List<ImageButton> gameButtons = new ArrayList<ImageButton>();
    private static List<ImageButton> selectButtons = new ArrayList<ImageButton>();
    private static List<Integer> gameTitles = new ArrayList<Integer>();
    /**
     * The four elements chosen for the current game; levelFinished draws each new sequence entry
     * from them.
     */
    private static List<Integer> possibleElements = new ArrayList<Integer>();
    /**
     * The sequence the player must tap. It starts as the four chosen elements in shuffled order
     * and gains one entry per finished level.
     */
    private static List<Integer> gameElements = new ArrayList<Integer>();
    /**
     * Counts currentPoints down by 5 per 100 ms tick while a level is playable.
     */
    private CountDownTimer pointsCounter;
    /**
     * Animates the move of the level's remaining points into the total after a level is won.
     */
    private CountDownTimer rollCounter;
    /**
     * Built in onCreate with currentTime as its display; it is reset at level 1 and keeps running
     * across later levels.
     */
    private CustomStopwatch timeCounter;
    /**
     * Delays enabling taps until the flash sequence is over. It is kept in a field so
     * backButtonClicked can cancel it, and the practice handlers below are kept for the same
     * reason.
     */
    private Handler levelHandler;
    private  Handler practiceLevel1Handler;
    private  Handler practiceLevel2Handler;
    private  Handler practiceLevel3Handler;

    private RelativeLayout chooserPopup;
    private RelativeLayout selectPopup;
    private RelativeLayout levelFinishedPopup;
    private RelativeLayout failedPopup;
    private RelativeLayout practiceWelcome;
    private RelativeLayout practiceLevel2;
    private RelativeLayout practiceLevel2WellDone;
    private RelativeLayout practiceLevel2Sorry;
    private RelativeLayout practiceLevel3;
    private RelativeLayout practiceLevel3Sorry;
    private RelativeLayout practiceEnd;
    private TextView currentPoints;
    private TextView totalPoints;
    private TextView currentTime;
    private TextView totalPoints2;
    private TextView finishedPoints;
    private TextView finishedTime;
    private TextView levelCounter;
    private EditText playerName;
    private EditText playerEmail;
    private ImageButton levelFinishedOk;

    /**
     * startGame sets this to 0 and startNextLevel increments it before each level, so the first
     * level played is 1.
     */
    private int level = 1;
    /**
     * Index into gameElements of the next element the player must tap.
     */
    private int currentElement = 0;
    /**
     * current and total are the running values shown during the roll animation. finalCurrent and
     * finalTotal are the exact values that its onFinish writes at the end.
     */
    private int current;
    private int total;
    private int finalCurrent;
    private int finalTotal;

    /**
     * A single handler carries every flash message, so one removeCallbacksAndMessages(null) call
     * cancels all pending flashes.
     */
    final Flash flash = new Flash();
    /**
     * Each flashed element takes a slot of 1300 ms: "on" at 1300*i and "off" 1000 ms later. For
     * four elements the ons fall at 0, 1300, 2600 and 3900 ms, and the offs at 1000, 2300, 3600
     * and 4900 ms.
     */
    private int baseOnDuration = 1000;
    private int baseOffDuration = 300;

    /**
     * level1Steps and level2Steps are fixed practice scripts. level2Steps holds rounds, each a
     * list of elements, and level3Steps holds four random elements.
     */
    private List<Integer> level1Steps = new ArrayList<Integer>();
    private List<List<Integer>> level2Steps = new ArrayList<List<Integer>>();
    private List<Integer> level3Steps = new ArrayList<Integer>();
    private int level1Idx;
    private int level2Idx;
    private int level2SubIdx;
    /**
     * Starts each practice round as true and turns false on the first wrong tap. It stays false
     * until the round is shown again.
     */
    private boolean level2SubSuccess;
    private int level3Idx;

    private final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(
            "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
                    "\\@" +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
                    "(" +
                    "\\." +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
                    ")+"
    );

    /**
     * Starts Disabled, so taps do nothing until a real game or a practice stage enables them.
     */
    private GameState gameState = GameState.Disabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);


        gameGroup = (CustomShapedViewGroup)findViewById(R.id.gameElementsGroup);
        gameGroup.setHideOthers(true);
        // The lists are static and survive a recreated activity, so they are cleared before
        // filling. Without the clears the indices 0 to 9 would still point at the old views.
        gameButtons.clear();
        // The order g_01 to g_10 fixes the element numbers 0 to 9; gameTitles below must keep the
        // same order so each title matches its button.
        gameButtons.add((ImageButton)findViewById(R.id.g_01));
        gameButtons.add((ImageButton)findViewById(R.id.g_02));
        gameButtons.add((ImageButton)findViewById(R.id.g_03));
        gameButtons.add((ImageButton)findViewById(R.id.g_04));
        gameButtons.add((ImageButton)findViewById(R.id.g_05));
        gameButtons.add((ImageButton)findViewById(R.id.g_06));
        gameButtons.add((ImageButton)findViewById(R.id.g_07));
        gameButtons.add((ImageButton)findViewById(R.id.g_08));
        gameButtons.add((ImageButton)findViewById(R.id.g_09));
        gameButtons.add((ImageButton)findViewById(R.id.g_10));
        // createSelection and practiceLevel3OkClicked set one background per select button from
        // the first four sequence entries, so this list must not hold more entries than those
        // four.
        selectButtons.clear();
        selectButtons.add((ImageButton)findViewById(R.id.selectButton1));
        selectButtons.add((ImageButton)findViewById(R.id.selectButton2));
        selectButtons.add((ImageButton)findViewById(R.id.selectButton3));
        selectButtons.add((ImageButton)findViewById(R.id.selectButton4));
        taglineButton = (ImageButton)findViewById(R.id.taglineButton);
        gameTitles.clear();
        gameTitles.add(R.drawable.t_01);
        gameTitles.add(R.drawable.t_02);
        gameTitles.add(R.drawable.t_03);
        gameTitles.add(R.drawable.t_04);
        gameTitles.add(R.drawable.t_05);
        gameTitles.add(R.drawable.t_06);
        gameTitles.add(R.drawable.t_07);
        gameTitles.add(R.drawable.t_08);
        gameTitles.add(R.drawable.t_09);
        gameTitles.add(R.drawable.t_10);


        currentPoints = (TextView)findViewById(R.id.currentPoints);
        totalPoints = (TextView)findViewById(R.id.totalPoints);
        currentTime = (TextView)findViewById(R.id.currentTime);
        totalPoints2 = (TextView)findViewById(R.id.totalPoints2);
        finishedPoints = (TextView)findViewById(R.id.finishedPoints);
        finishedTime = (TextView)findViewById(R.id.finishedTime);
        levelCounter = (TextView)findViewById(R.id.levelCounter);
        playerName = (EditText)findViewById(R.id.playerName);
        playerEmail = (EditText)findViewById(R.id.playerEmail);
        levelFinishedOk = (ImageButton)findViewById(R.id.levelFinishedOk);

        chooserPopup = (RelativeLayout)findViewById(R.id.chooserPopup);
        selectPopup = (RelativeLayout)findViewById(R.id.selectPopup);
        levelFinishedPopup = (RelativeLayout)findViewById(R.id.levelFinishedPopup);
        failedPopup = (RelativeLayout)findViewById(R.id.failedPopup);
        practiceWelcome = (RelativeLayout)findViewById(R.id.practiceWelcome);
        practiceLevel2 = (RelativeLayout)findViewById(R.id.practiceLevel2);
        practiceLevel2WellDone = (RelativeLayout)findViewById(R.id.practiceLevel2WellDone);
        practiceLevel2Sorry = (RelativeLayout)findViewById(R.id.practiceLevel2Sorry);
        practiceLevel3 = (RelativeLayout)findViewById(R.id.practiceLevel3);
        practiceLevel3Sorry = (RelativeLayout)findViewById(R.id.practiceLevel3Sorry);
        practiceEnd = (RelativeLayout)findViewById(R.id.practiceEnd);

        // The stopwatch is given the currentTime view, which the level code also resets to
        // "00:00:00" by hand.
        timeCounter = new CustomStopwatch(currentTime);
    }

    @Override
    protected void onResume()
    {
        super.onResume();  // Always call the superclass method first

        // The flag is cleared before finish() so it closes the activity only once.
        if(finish) {
            finish = false;
            finish();
        }
    }

    public void backButtonClicked(View v) {
        // A hidden chooser means a game or practice flow is under way. Back then cancels every
        // pending flash, timer and delayed step and shows the chooser again instead of leaving.
        if(chooserPopup.getVisibility()==View.GONE) {
            Log.d(TAG, "bringing back chooser");
            chooserPopup.setVisibility(View.VISIBLE);
            if(flash!=null) flash.removeCallbacksAndMessages(null);
            if(pointsCounter!=null) pointsCounter.cancel();
            if(timeCounter!=null) timeCounter.stop();
            if(rollCounter!=null) rollCounter.cancel();
            if(levelHandler!=null) levelHandler.removeCallbacksAndMessages(null);
            if(practiceLevel1Handler!=null) practiceLevel1Handler.removeCallbacksAndMessages(null);
            if(practiceLevel2Handler!=null) practiceLevel2Handler.removeCallbacksAndMessages(null);
            if(practiceLevel3Handler!=null) practiceLevel3Handler.removeCallbacksAndMessages(null);
        }
        else {
            Log.d(TAG, "back clicked");
            // The chooser is already showing, so back closes the activity.
            finish();
        }
    }

    /**
     * Fetches the toplist without submitting a score, and leaves the "Display" extra out of the
     * Intent.
     */
    public void chooserResultsClicked(View v) {
        Log.d(TAG,"chooserResultsClicked");
        RequestTask request = new RequestTask();
        request.activity = this;
        request.sendValues = false;
        request.displayPopups = false;
        request.execute("");
    }

    public void chooserPracticeClicked(View v) {
        Log.d(TAG, "chooserPracticeClicked");
        chooserPopup.setVisibility(View.GONE);
        practiceWelcome.setVisibility(View.VISIBLE);
    }

    /**
     * createSelection only prepares and shows the select popup; the game starts when its OK is
     * pressed.
     */
    public void chooserPlayClicked(View v) {
        Log.d(TAG, "chooserPlayClicked");
        chooserPopup.setVisibility(View.GONE);
        createSelection();
    }

    /**
     * The same select popup serves the real game and practice level 3, and gameState tells
     * selectOkClicked which one to start.
     */
    public void selectOkClicked(View v) {
        Log.d(TAG, "selectOkClicked");
        selectPopup.setVisibility(View.GONE);


        Log.d(TAG,"state: "+gameState);
        if(gameState == GameState.Level3Prepare) {
            Log.d(TAG,"showing level3");
            showLevel3();
        }
        else {
            // startGame sets level to 0 so that startNextLevel begins at level 1.
            startGame();
            startNextLevel();
        }
    }

    public void gameElementClicked(View v) {
        // Relies on the tapped view's tag being its element number as an integer, the same
        // numbering as gameButtons; a tag that is not a number would throw here.
        int idx = Integer.parseInt(v.getTag().toString());

        switch(gameState) {
            case Enabled:
                Log.d(TAG,"searching for element#: "+currentElement);
                if(idx == gameElements.get(currentElement)) {
                    Log.d(TAG,"correct element selected: "+idx+" game size: "+gameElements.size());
                    // On the last element the level is won. currentElement is not advanced here
                    // because startNextLevel resets it.
                    if(currentElement == gameElements.size()-1) {
                        Log.d(TAG,"level finished: "+level);
                        levelFinished();
                    }
                    else {
                        currentElement++;
                    }
                }
                else {
                    Log.d(TAG,"game failed at: "+level);
                    // A single wrong tap ends the whole game, not just the level.
                    levelFailed();
                }
                break;
            // In practice stage 1 a wrong tap is ignored and the same target stays active.
            case Level1:
                if(idx == level1Steps.get(level1Idx)) {
                    if(level1Idx == level1Steps.size()-1) {
                        Log.d(TAG,"level 1 finished");
                        gameState = GameState.Disabled;
                        practiceLevel2.setVisibility(View.VISIBLE);
                    }
                    else {
                        level1Idx++;
                        showNextLevel1();
                    }
                }
                break;
            // Every tap advances level2SubIdx, right or wrong, so a round ends after as many taps
            // as it has steps. For steps [3,7,0] and taps 3,5,0, the index reaches 3 with the
            // success flag false, which opens the Sorry popup.
            case Level2:
                if(idx == level2Steps.get(level2Idx).get(level2SubIdx))
                    level2SubIdx++;
                else {
                    level2SubSuccess = false;
                    level2SubIdx++;
                }

                if(level2SubIdx == level2Steps.get(level2Idx).size()) {
                    if(level2SubSuccess) {
                        // The last round won moves on to practice level 3; an earlier round won
                        // opens the Well Done popup, whose OK advances level2Idx.
                        if(level2Idx == level2Steps.size()-1) {
                            Log.d(TAG,"level2 success");
                            gameState = GameState.Disabled;
                            practiceLevel3.setVisibility(View.VISIBLE);
                        }
                        else {
                            Log.d(TAG,"sublevel success");
                            gameState = GameState.Disabled;
                            practiceLevel2WellDone.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        Log.d(TAG,"sublevel failed");
                        gameState = GameState.Disabled;
                        practiceLevel2Sorry.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // Works like the real game over four random elements. A wrong tap stops the timers and
            // resets the displays to the values a new attempt starts from.
            case Level3:
                    if(idx == level3Steps.get(level3Idx)) {
                        if(level3Idx == level3Steps.size()-1) {
                            Log.d(TAG, "level3 finished");
                            pointsCounter.cancel();
                            timeCounter.stop();
                            gameState = GameState.Disabled;
                            practiceEnd.setVisibility(View.VISIBLE);
                        }
                        else {
                            level3Idx++;
                        }
                    }
                    else {
                        Log.d(TAG,"level3 failed, try again");
                        practiceLevel3Sorry.setVisibility(View.VISIBLE);
                        gameState = GameState.Disabled;
                        pointsCounter.cancel();
                        timeCounter.stop();
                        currentPoints.setText("1000");
                        totalPoints.setText("0");
                        currentTime.setText("00:00:00");
                    }
                    break;
            // Taps arriving while a sequence is flashing or a popup is open land here, or on
            // Level3Prepare, which has no case, and do nothing.
            case Disabled:
                break;
        }
    }

    /**
     * The OK button stays hidden until the roll animation has finished, so the next level cannot
     * start before the totals are final.
     */
    public void levelFinishedOkClicked(View v) {
        Log.d(TAG, "levelFinishedOkClicked");
        levelFinishedPopup.setVisibility(View.GONE);
        startNextLevel();
    }

    /**
     * Checks in order that the name is not empty, that the e-mail is not empty, and that the
     * e-mail matches the pattern. Only then does it post the score with the default RequestTask
     * settings, so the score is sent and the toplist opens with the "Display" extra.
     */
    public void failedSubmitClicked(View v) {
        Log.d(TAG, "failedOkClicked");
        if(playerName.getText().toString().equals("")) {
            Toast toast = Toast.makeText(getApplicationContext(), "Please enter your name!",
                    Toast.LENGTH_LONG);
            toast.show();
        }
        else if(playerEmail.getText().toString().equals("")) {
            Toast toast = Toast.makeText(getApplicationContext(), "Please enter your e-mail address!",
                    Toast.LENGTH_LONG);
            toast.show();
        }
        else if (!EMAIL_ADDRESS_PATTERN.matcher(playerEmail.getText().toString()).matches()) {
            Toast toast = Toast.makeText(getApplicationContext(), "Please enter a vaild e-mail address!",
                    Toast.LENGTH_LONG);
            toast.show();
        }
        else {
            RequestTask request = new RequestTask();
            request.activity = this;
            request.execute("");
        }
    }

    /**
     * Starts a new game with a fresh random selection; the sequence and level begin again once the
     * select popup's OK is pressed.
     */
    public void failedPlayAgainClicked(View v) {
        Log.d(TAG, "failedPlayAgainClicked");
        failedPopup.setVisibility(View.GONE);
        createSelection();
    }

    /**
     * Picks four distinct elements out of 0 to 9 by shuffling the ten and taking the first four.
     * possibleElements and gameElements start as the same four in the same order.
     */
    private void createSelection() {
        List<Integer> list = new ArrayList<Integer>();
        for(int i=0; i<10; i++) {
            list.add(i);
        }

        Collections.shuffle(list,new Random());

        possibleElements.clear();
        gameElements.clear();
        for(int i=0; i<4; i++) {
            possibleElements.add(list.get(i));
            gameElements.add(list.get(i));
        }

        Log.d(TAG, "generated elements: " + possibleElements.toString());
        // Each select button shows the title of the sequence entry at the same position, so the
        // popup previews the first sequence in order.
        for(int i=0; i<selectButtons.size(); i++) {
            selectButtons.get(i).setBackgroundResource(gameTitles.get(gameElements.get(i)));
        }

        selectPopup.setVisibility(View.VISIBLE);

        currentPoints.setText("0");
        totalPoints.setText("0");
        currentTime.setText("00:00:00");
    }

    private void startGame() {
        level = 0;
        totalPoints.setText("0");
        currentTime.setText("00:00:00");
    }

    /**
     * Flashes the whole current sequence, sets up the points countdown and schedules the moment
     * taps are accepted.
     */
    private void startNextLevel() {
        level++;
        Log.d(TAG, "starting level: "+level);

        currentElement = 0;

        Log.d(TAG, "displaying elements");
        // Taps are ignored while the sequence flashes, so a tap during the flashes cannot count.
        gameState = GameState.Disabled;
        for(int i=0; i<gameElements.size(); i++) {
            int element = gameElements.get(i);

            Message on = new Message();
            on.obj = new FlashState(true, element);
            flash.sendMessageDelayed(on, (baseOnDuration+baseOffDuration)*i);
            Message off = new Message();
            off.obj = new FlashState(false, element);
            flash.sendMessageDelayed(off, (baseOnDuration+baseOffDuration)*i + baseOnDuration);
        }

        Log.d(TAG, "elements to tap: " + gameElements.toString());

        // Each level is worth 200 more than the last: level 1 gives 1000 and level 3 gives 1400.
        int points = 1000+(level-1)*200;
        Log.d(TAG, "current points for this level: " + points);
        currentPoints.setText(Integer.valueOf(points).toString());

        // The duration is points/5 ticks of 100 ms, so taking 5 per tick reaches 0 when the timer
        // ends. For 1000 points that is 200 ticks, or 20000 ms.
        long tick = 100;
        long duration = (points/5)*tick;

        pointsCounter = new CountDownTimer(duration,tick) {
            @Override
            public void onTick(long millisUntilFinished) {
                int score = Integer.parseInt(currentPoints.getText().toString());
                score -= 5;
                currentPoints.setText(Integer.valueOf(score).toString());
            }

            @Override
            public void onFinish() {
                currentPoints.setText("0");
            }
        };

        // The delay is the sequence length times 1300 ms, so taps open after the last element's
        // "off" and its 300 ms gap; for four elements that is at 5200 ms.
        levelHandler = new Handler();
        levelHandler.postDelayed(new Runnable() {

                    public void run() {
                        pointsCounter.start();
                        // The stopwatch is reset only on level 1, so the time keeps adding up
                        // across levels; levelFinished stops it and it starts again here.
                        if(level == 1)
                            timeCounter.reset();
                        timeCounter.start();
                        gameState = GameState.Enabled;
                    }
                }, gameElements.size() * (baseOnDuration+baseOffDuration));
    }

    private void levelFinished() {
        pointsCounter.cancel();
        timeCounter.stop();
        gameState = GameState.Disabled;

        // current is what is left of the level's points and total the total before this level, so
        // finalTotal is their sum and finalCurrent ends at 0.
        current = Integer.parseInt(currentPoints.getText().toString());
        total = Integer.valueOf(totalPoints.getText().toString());
        finalCurrent = 0;
        finalTotal = current + total;

        levelFinishedOk.setVisibility(View.GONE);

        // Moves 5 points per tick for 4000 ms. The number of ticks is not tied to the points, so
        // onFinish overwrites both displays with finalCurrent and finalTotal.
        rollCounter = new CountDownTimer(4000, 1) {
            @Override
            public void onTick(long millisUntilFinished) {
                current-=5;
                total+=5;
                currentPoints.setText(Integer.valueOf(current).toString());
                totalPoints.setText(Integer.valueOf(total).toString());
                totalPoints2.setText(Integer.valueOf(total).toString());
            }

            @Override
            public void onFinish() {
                Log.d(TAG, "finished");
                currentPoints.setText(Integer.valueOf(finalCurrent).toString());
                totalPoints.setText(Integer.valueOf(finalTotal).toString());
                totalPoints2.setText(Integer.valueOf(finalTotal).toString());
                levelFinishedOk.setVisibility(View.VISIBLE);
            }
        };
        rollCounter.start();

        levelCounter.setText(Integer.valueOf(level).toString());
        levelFinishedPopup.setVisibility(View.VISIBLE);

        // Appends a random pick from the four chosen elements, which may repeat one already in the
        // sequence. For example [2,7,5,9] can become [2,7,5,9,7], and the next startNextLevel
        // flashes all five.
        Collections.shuffle(possibleElements);
        gameElements.add(possibleElements.get(0));
    }

    private void levelFailed() {
        pointsCounter.cancel();
        timeCounter.stop();
        gameState = GameState.Disabled;

        // The failed form shows the total points, not the unfinished level's points; RequestTask
        // later sends these two texts as "point" and "time".
        finishedPoints.setText(totalPoints.getText());
        finishedTime.setText(currentTime.getText());

        failedPopup.setVisibility(View.VISIBLE);
    }

    /**
     * Reads line by line with the platform default charset. The stream is closed in the finally
     * block even if reading throws, and a read IOException reaches doInBackground's catch, which
     * turns it into "error".
     */
    private static String convertStreamToString(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                // Each line gets a newline added, so the result ends with one. The error check
                // and the body handed on both trim it.
                sb.append(line + "\n");
            }
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Practice stage 1 uses a fixed four-step script and shows each step on its own.
     */
    public void practiceWelcomeOkClicked(View v) {
        Log.d(TAG,"practiceWelcomeOkClicked");
        practiceWelcome.setVisibility(View.GONE);
        level1Steps.clear();
        level1Steps.add(3);
        level1Steps.add(0);
        level1Steps.add(7);
        level1Steps.add(8);
        level1Idx = 0;
        showNextLevel1();
    }

    /**
     * Flashes the target twice, on at 0 and 1300 ms and off at 1000 and 2300 ms. At 2600 ms it
     * enables taps and shows the target's title in the tagline.
     */
    private void showNextLevel1() {
        gameState = GameState.Disabled;
        int element = level1Steps.get(level1Idx);
        for(int i=0; i<2; i++) {
            Message on = new Message();
            on.obj = new FlashState(true, element);
            flash.sendMessageDelayed(on, (baseOnDuration + baseOffDuration) * i);
            Message off = new Message();
            off.obj = new FlashState(false, element);
            flash.sendMessageDelayed(off, (baseOnDuration + baseOffDuration) * i + baseOnDuration);
        }
        practiceLevel1Handler = new Handler();
        practiceLevel1Handler.postDelayed(new Runnable() {

            public void run() {
                gameState = GameState.Level1;
                taglineButton.setBackgroundResource(gameTitles.get(level1Steps.get(level1Idx)));
                taglineButton.setVisibility(View.VISIBLE);
            }
        }, 2 * (baseOnDuration + baseOffDuration));
    }

    /**
     * Practice stage 2 has three fixed rounds of three elements each. The round's index, tap index
     * and success flag all start fresh.
     */
    public void practiceLevel2OkClicked(View v) {
        Log.d(TAG,"practiceLevel2OkClicked");
        practiceLevel2.setVisibility(View.GONE);
        level2Steps.clear();
        List<Integer> steps0 = new ArrayList<Integer>();
        steps0.add(3);
        steps0.add(7);
        steps0.add(0);
        level2Steps.add(steps0);
        List<Integer> steps1 = new ArrayList<Integer>();
        steps1.add(3);
        steps1.add(1);
        steps1.add(4);
        level2Steps.add(steps1);
        List<Integer> steps2 = new ArrayList<Integer>();
        steps2.add(4);
        steps2.add(5);
        steps2.add(2);
        level2Steps.add(steps2);
        level2Idx = 0;
        level2SubIdx = 0;
        level2SubSuccess = true;
        showNextLevel2();
    }

    /**
     * The enabling delay is fixed at three slots (3900 ms), which matches the round length because
     * every scripted round has three steps.
     */
    private void showNextLevel2() {
        gameState = GameState.Disabled;
        for(int i=0; i<level2Steps.get(level2Idx).size(); i++) {
            Integer element = level2Steps.get(level2Idx).get(i);

            Message on = new Message();
            on.obj = new FlashState(true, element);
            flash.sendMessageDelayed(on, (baseOnDuration+baseOffDuration)*i);
            Message off = new Message();
            off.obj = new FlashState(false, element);
            flash.sendMessageDelayed(off, (baseOnDuration+baseOffDuration)*i + baseOnDuration);
        }

        practiceLevel2Handler = new Handler();
        practiceLevel2Handler.postDelayed(new Runnable() {

            public void run() {
                Log.d(TAG,"enabling level2");
                gameState = GameState.Level2;
            }
        }, 3 * (baseOnDuration + baseOffDuration));
    }

    /**
     * Moves on to the next round with a fresh tap index and success flag.
     */
    public void practiceLevel2WellDoneOkClicked(View v) {
        Log.d(TAG,"practiceLevel2WellDoneOkClicked");
        practiceLevel2WellDone.setVisibility(View.GONE);
        level2Idx++;
        level2SubIdx = 0;
        level2SubSuccess = true;
        showNextLevel2();
    }

    /**
     * Replays the same round from its first step.
     */
    public void practiceLevel2SorryOkClicked(View v) {
        Log.d(TAG,"practiceLevel2SorryOkClicked");
        practiceLevel2Sorry.setVisibility(View.GONE);
        level2SubIdx = 0;
        level2SubSuccess = true;
        showNextLevel2();
    }

    /**
     * Sets Level3Prepare so that the select popup's OK runs showLevel3 and not a real game, then
     * picks four distinct random elements in the same way as createSelection.
     */
    public void practiceLevel3OkClicked(View v) {
        Log.d(TAG,"practiceLevel3OkClicked");
        practiceLevel3.setVisibility(View.GONE);
        gameState = GameState.Level3Prepare;

        List<Integer> list = new ArrayList<Integer>();
        for(int i=0; i<10; i++) {
            list.add(i);
        }

        Collections.shuffle(list,new Random());

        level3Steps.clear();
        for(int i=0; i<4; i++) {
            level3Steps.add(list.get(i));
        }
        level3Idx = 0;

        Log.d(TAG, "level3 generated elements: " + level3Steps.toString());
        for(int i=0; i<selectButtons.size(); i++) {
            selectButtons.get(i).setBackgroundResource(gameTitles.get(level3Steps.get(i)));
        }

        selectPopup.setVisibility(View.VISIBLE);

        // The points display must read "1000" because the countdown in showLevel3 subtracts from
        // the shown text.
        currentPoints.setText("1000");
        totalPoints.setText("0");
        currentTime.setText("00:00:00");
    }

    /**
     * Uses the same flash timing as the real game, with a fixed 1000-point countdown over 20000
     * ms. The stopwatch is reset on each attempt.
     */
    private void showLevel3() {
        Log.d(TAG,"showing level 3");
        gameState = GameState.Disabled;
        for(int i=0; i<level3Steps.size(); i++) {
            Integer element = level3Steps.get(i);

            Message on = new Message();
            on.obj = new FlashState(true, element);
            flash.sendMessageDelayed(on, (baseOnDuration+baseOffDuration)*i);
            Message off = new Message();
            off.obj = new FlashState(false, element);
            flash.sendMessageDelayed(off, (baseOnDuration+baseOffDuration)*i + baseOnDuration);
        }

        long tick = 100;
        long duration = (1000/5)*tick;

        pointsCounter = new CountDownTimer(duration,tick) {
            @Override
            public void onTick(long millisUntilFinished) {
                int score = Integer.parseInt(currentPoints.getText().toString());
                score -= 5;
                currentPoints.setText(Integer.valueOf(score).toString());
            }

            @Override
            public void onFinish() {
                currentPoints.setText("0");
            }
        };

        practiceLevel3Handler = new Handler();
        practiceLevel3Handler.postDelayed(new Runnable() {

            public void run() {
                pointsCounter.start();
                timeCounter.reset();
                timeCounter.start();
                Log.d(TAG,"enabling level3");
                gameState = GameState.Level3;
            }
        }, level3Steps.size() * (baseOnDuration+baseOffDuration));
    }

    /**
     * Replays the same four elements. level3Idx can be reset after showLevel3 because taps stay
     * ignored until its delayed step sets Level3.
     */
    public void practiceLevel3SorryOkClicked(View v) {
        Log.d(TAG,"practiceLevel3SorryOkClicked");
        practiceLevel3Sorry.setVisibility(View.GONE);
        showLevel3();

        level3Idx = 0;
    }

    /**
     * Sets static flags on LaunchMenuActivity and MenuActivity, then closes this activity.
     */
    public void practiceEndLearnClicked(View v) {
        Log.d(TAG,"practiceEndLearnClicked");
        LaunchMenuActivity.finish = true;
        MenuActivity.startInner = true;
        finish();
    }

    /**
     * Goes straight from the end of practice to a new random selection for the real game.
     */
    public void practiceEndPlayClicked(View v) {
        Log.d(TAG,"practiceEndPlayClicked");
        practiceEnd.setVisibility(View.GONE);
        createSelection();
    }
}
