/*
 * Runs a show's bingo screen, which has a bundled background, a title, a looping frame animation,
 * looping sound and a button that shares an image file. onCreate sets the order of work.
 * readOptions picks the theme and the sound switch from the per-show options file, initTwingoGame
 * reads the show's game info and colours the layout, and then the frame paths are gathered. A
 * Timer posts one tick per frame to a Handler, which decodes and shows the next frame on the UI
 * thread. The MediaPlayer starts in audioPlayer, pauses in onPause and onStop, restarts in
 * onResume and is released in onDestroy.
 */
package com.talvovel.twingo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BingoActivity extends AppCompatActivity {

    /**
     * Fires TickClass at a fixed rate; cancelled in onStop.
     */
    private Timer _timer;
    /**
     * Tick count sent as each message's what value; ImageChanger does not read it and steps
     * imageIndex instead.
     */
    private int _index;
    private JSONObject optionInfo;
    private JSONObject gameInfo;
    private JSONArray themes;
    private String showTitle;
    private String showName;
    String theme = "Theme1";
    String dauber = "Dauber 1";
    String soundon = "1";
    String shareText;
    String share_path;
    ArrayList<Bitmap> images = null;
    ArrayList<String> animationFiles = null;
    /**
     * Seconds for one full pass over all frames, replaced by AnimationSpeed in initTwingoGame and
     * divided by the frame count to get the tick period.
     */
    double duration = 1.0;
    private ImageChanger changer;
    private ImageView imagView;
    /**
     * Next frame to show, read and advanced only inside ImageChanger, and wrapped to 0 once it
     * reaches the frame count.
     */
    int imageIndex;
    MediaPlayer mp;

    /**
     * Decodes the bundled bingo background at full size, with no subsampling and no density
     * scaling, in 32-bit ARGB.
     */
    private void getBackground(){
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inPreferQualityOverSpeed = true;
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inDither = false; //Disable Dithering mode
        bmOptions.inSampleSize = 1; //Sample size
        bmOptions.inScaled = false;
        bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap mbitmap = BitmapFactory.decodeResource(getResources(), R.drawable.twingobingoview, bmOptions);
        ImageView iView = findViewById(R.id.bingobackground);
        iView.setImageBitmap(mbitmap);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bingo);
        // The extras are read first because readOptions, initTwingoGame and the frame scans all
        // build file names from showName.
        if (getIntent()!= null){
            showName = getIntent().getStringExtra("show_name");
            share_path = getIntent().getStringExtra("share_path");
        }
        readOptions();
        initTwingoGame();
        imageIndex = 0;
        TextView textView = findViewById(R.id.game_title);
        getBackground();
        // ShowText from the game info takes priority, and the intent's show name is the fallback
        // title.
        if (showTitle != null){
            textView.setText(showTitle);
        } else {
            textView.setText(showName);
        }
        Button shareCardButton = findViewById(R.id.sharebingo);
        shareCardButton.setOnClickListener(shareCardClick);
        // Load the animation files
        loadAnimationFiles();
        // Frames are looked for first in the show's Animation subfolder and then directly in the
        // show folder; loadAnimationFiles always leaves a non-null list, so isEmpty is safe here.
        if (animationFiles.isEmpty()){
            loadRootAnimationFiles();
        }
        changer = new ImageChanger();
        imagView = findViewById(R.id.animation);
        _index = 0;
        _timer = new Timer();
        if ((animationFiles != null) && (animationFiles.size()>0)){
            // The period spreads one cycle over all frames, for example duration 2.0 with 40
            // frames gives 2000 / 40 = 50 ms per tick; the int cast truncates, so 1.0 s over 3
            // frames gives 333 ms. The first tick comes after 5 ms.
            int period = (int)(duration*1000.0/animationFiles.size());
            _timer.schedule(new TickClass(), 5 , period);
        }
        audioPlayer();
    }

    /**
     * Runs on the Timer's background thread, so it only posts a message and leaves all view work
     * to ImageChanger, which was created on the UI thread in onCreate.
     */
    private class TickClass extends TimerTask {

        @Override
        public void run() {
            changer.sendEmptyMessage(_index);
            _index++;
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        if (mp!=null){
            mp.start();
        }
    }

    @Override
    public void onStop(){
        super.onStop();
        // Paused, not stopped, so that onResume can start the sound again.
        if (mp!=null) {
            mp.pause();
        }
        // Stops further frame ticks once the screen is no longer visible.
        _timer.cancel();
    }

    @Override
    public void onPause(){
        super.onPause();
        if (mp!=null) {
            mp.pause();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if (mp!=null) {
            // Nulling after release makes the null checks in onResume and onPause skip the freed
            // player.
            mp.release();
            mp = null;
        }
    }

    /**
     * Any option value other than "0" enables sound. The track loops from the show folder; a
     * missing or unreadable file is logged and its player released.
     */
    private void audioPlayer() {
        //set up MediaPlayer
        if (soundon.equals("0")){
            return;
        }
        // For show "Demo" this is <app dir>/Twingo/Demo/twingo-bingo.aac inside the private
        // "appdata" directory.
        String localpath = getStorageDirectory() + "/Twingo/"+showName+"/twingo-bingo.aac";
        mp = new MediaPlayer();
        try {
            mp.setDataSource(localpath);
            // prepare is synchronous, so a missing file or an unsupported format throws here and
            // ends in the catch block.
            mp.prepare();
            mp.setLooping(true);
            mp.start();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the player is freed and left null, so the lifecycle methods do nothing
            // with it.
            mp.release();
            mp = null;
        }
    }

    /*
     * Access a local file and return a String of the Bingogameinfo parsed data.
     */
    private String jsonFromFile(String fileName)
    {
        String jsonString = "";
        try {
            InputStream stream = new FileInputStream(new File(fileName));
            InputStreamReader streamReader = new InputStreamReader(stream);
            BufferedReader bufferedReader = new BufferedReader(streamReader);
            StringBuilder stringBuilder = new StringBuilder();
            String receiveString;
            // readLine drops the line breaks, so lines are joined with nothing between them; this
            // keeps JSON valid as long as no string value spans a line break.
            while ((receiveString = bufferedReader.readLine()) != null) {
                stringBuilder.append(receiveString);
            }
            stream.close();

            jsonString = stringBuilder.toString();
        }
        catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        }

        return jsonString;
    }

    /**
     * Decodes the frame at this index from disk on every call, with no caching. Returns null for
     * an index past the list, a missing file or data BitmapFactory cannot decode.
     */
    private Bitmap getBitmap(int index){
        Bitmap retVal = null;
        if ((animationFiles == null) || (index>=animationFiles.size())){
            return retVal;
        }
        String filePath = animationFiles.get(index);
        File mFile = new File(filePath);
        //load bitmaps from file system
        FileInputStream stream1 = null;
        try {
            stream1 = new FileInputStream(mFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (stream1 != null){
            retVal = BitmapFactory.decodeStream(stream1);
            try {
                stream1.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return retVal;
    }

    private String getStorageDirectory(){
        return this.getDir("appdata", Context.MODE_PRIVATE).toString();
    }

    private void loadAnimationFiles(){
        images = new ArrayList<>();
        animationFiles = new ArrayList<>();
        // Frame names count up from 1 ("Animation 1.png", "Animation 2.png", …) and at most 199
        // are checked.
        for(int i = 1; i < 200; i++){
            String imString = getStorageDirectory()+"/Twingo/"+showName+"/Animation/Animation "+i+".png";

            File mFile1 = new File(imString);
            // stop at the first missing frame
            FileInputStream stream1 = null;
            try {
                stream1 = new FileInputStream(mFile1);
                animationFiles.add(imString);
                stream1.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // stream1 stays null only when opening threw, so the first gap ends the scan; with
            // frames 1, 2 and 4 present only 1 and 2 are used.
            if (stream1 == null){
                break;
            }
        }
    }

    /**
     * Same scan as loadAnimationFiles, but with frames placed directly in the show folder; it
     * replaces both lists.
     */
    private void loadRootAnimationFiles(){
        images = new ArrayList<>();
        animationFiles = new ArrayList<>();
        for(int i = 1; i < 200; i++){
            String imString = getStorageDirectory()+"/Twingo/"+showName+"/Animation "+i+".png";

            File mFile1 = new File(imString);
            // stop at the first missing frame
            FileInputStream stream1 = null;
            try {
                stream1 = new FileInputStream(mFile1);
                animationFiles.add(imString);
                stream1.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (stream1 == null){
                break;
            }
        }
    }


    // handles the actual visual animation
    private class ImageChanger extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // code for the handler to run when it is called
            if (imageIndex >= animationFiles.size()){
                imageIndex = 0;
            }
            Bitmap aBitmap = getBitmap(imageIndex);
            // A frame that fails to decode is skipped, but the index still advances so the next
            // tick tries the next frame.
            if (aBitmap != null){
                imagView.setImageBitmap(aBitmap);
                imagView.setVisibility(View.VISIBLE);
            }
            imageIndex++;
        }
    }

    /**
     * Load and parse the game information.
     */
    private void initTwingoGame() {
        // Reads twingogameinfo.txt from the show folder. Its "twingogameinfo" object supplies
        // ShowText, Themes, AnimationSpeed (seconds per cycle, as a decimal string) and ShareText.
        // Each missing key is logged and leaves its field unchanged. A missing or unparsable file
        // leaves the empty objects below, so every key is missing.
        String animationSpeed = null;
        String filePath = getStorageDirectory()+"/Twingo/"+showName+"/twingogameinfo.txt";
        String jsonString = jsonFromFile(filePath);
        Log.d("jsonString", jsonString);
        JSONObject jObject = new JSONObject();
        gameInfo = new JSONObject();
        try {
            jObject = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            gameInfo = jObject.getJSONObject("twingogameinfo");
        } catch (JSONException e2) {
            e2.printStackTrace();
        }

        try {
            showTitle = gameInfo.getString("ShowText");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        try {
            themes = gameInfo.getJSONArray("Themes");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        try {
            animationSpeed = gameInfo.getString("AnimationSpeed");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        try {
            shareText = gameInfo.getString("ShareText");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // Runs here because it needs the Themes array just parsed and the theme name chosen
        // earlier by readOptions.
        setTheme(theme);

        if (animationSpeed == null){
            return;
        }
        // A value such as "1.5" makes one cycle last 1.5 s; a value that is not a number throws
        // NumberFormatException from this line.
        duration = Double.parseDouble(animationSpeed);

    }

    /**
     * Theme1 to Theme3 map to Themes entries 0 to 2. Any other name uses entry 0 but still looks
     * up its own key there. Each entry is an object keyed by the theme name, whose red, green and
     * blue are decimal strings. Without all three the layout keeps its own background.
     */
    private void setTheme(String theme) {
        String colorRed = null;
        String colorGreen = null;
        String colorBlue = null;
        int index = 0;
        if (theme.equals("Theme1")){
            index = 0;
        } else if (theme.equals("Theme2")) {
            index = 1;
        } else if (theme.equals("Theme3")) {
            index = 2;
        }
        if (themes != null) {
            JSONObject themeEntry = new JSONObject();
            JSONObject themeColors = new JSONObject();
            try {
                // An index past the end of Themes throws and is logged, which leaves an empty
                // entry and therefore no colours.
                themeEntry = themes.getJSONObject(index);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            try {
                themeColors = themeEntry.getJSONObject(theme);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            try {
                colorRed = themeColors.getString("red");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            try {
                colorGreen = themeColors.getString("green");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            try {
                colorBlue = themeColors.getString("blue");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        if (colorRed == null || colorGreen == null || colorBlue == null) {
            return;
        }
        // For example "255", "128" and "0" give 0xFFFF8000 from getIntColor; a value that is not
        // an integer throws NumberFormatException here.
        int iR = Integer.parseInt(colorRed);
        int iG = Integer.parseInt(colorGreen);
        int iB = Integer.parseInt(colorBlue);
        int backgroundColor = getIntColor(iR, iG, iB);
        RelativeLayout bingoLayout = findViewById(R.id.bingoview);
        bingoLayout.setBackgroundColor(backgroundColor);
    }

    /*
  Read the options from the optionfile and populate the retreived values.
   */
    private void readOptions()
    {
        String intentTheme = null;
        String intentDauber = null;
        String intentSoundon = null;
        try {
            // A missing options file throws IOException, and theme, dauber and soundon keep their
            // defaults.
            optionInfo = readJsonObject();
            try {
                intentTheme = optionInfo.getString("theme");
            } catch (JSONException ignored) {

            }
            try {
                intentDauber = optionInfo.getString("dauber");
            } catch (JSONException ignored) {
            }
            try {
                intentSoundon = optionInfo.getString("sound");
            } catch (JSONException ignored) {
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // Only keys that were present override the field defaults.
        if (intentTheme != null){
            theme = intentTheme;
        }
        if (intentDauber != null){
            dauber = intentDauber;
        }
        if (intentSoundon != null){
            soundon = intentSoundon;
        }
    }

    /**
     * The options file lives in the app's files directory as "Twingo" + showName + "options" and
     * holds one Java-serialized String containing JSON. openFileInput throws when the file is
     * missing, and unparsable JSON yields an empty object.
     */
    public JSONObject readJsonObject() throws IOException, ClassNotFoundException {
        String optionFileName = "Twingo"+showName+"options";
        FileInputStream optionStream = openFileInput(optionFileName);
        ObjectInputStream ois = new ObjectInputStream(optionStream);
        // The file is expected to contain exactly one serialized String; any other object type
        // fails this cast.
        String jString = (String) ois.readObject();
        ois.close();
        JSONObject jObject = new JSONObject();
        try {
            jObject = new JSONObject(jString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObject;
    }

    /**
     * Counts the share, turns share_path into a content URI through the app's FileProvider
     * authority, and grants the receiving app read access to it. getUriForFile throws if the path
     * lies outside the provider's configured roots.
     */
    private final View.OnClickListener shareCardClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Twingo.gameShareCnt++; // increment the counter
            File mFile1 = new File(share_path);
            Uri imageUri = FileProvider.getUriForFile(getBaseContext(),
                    "com.talvovel.twingo.fileprovider", mFile1);

            Intent shareIntent = new Intent(); //Add new Intent
            shareIntent.setAction(Intent.ACTION_SEND); //Set intent action to sending data
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText); //Add the string

            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri); //Add the URI
            shareIntent.setType("image/png"); //Set type to png
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.send_to))); //Start an Intent Chooser Activity
        }
    };

    /**
     * Packs the channels into an opaque ARGB int, since & binds tighter than |. Each channel is
     * masked to 8 bits, so r=255, g=128, b=0 gives 0xFFFF8000, and a value such as 256 loses its
     * high bits and becomes 0.
     */
    public int getIntColor(int r, int g, int b){
        return 0xFF000000 |
                (r<<16)&0x00FF0000
                | (g<<8)&0x0000FF00
                | b&0x000000FF;
    }


}
