/*
 * Shows the jargon list for one show, built from files in the app's private "appdata" directory.
 * onCreate takes the show name from the "show_name" extra and then runs three steps in order.
 * readOptions loads the saved theme, dauber and sound settings. getBackground sets the background
 * image. initTwingoGame reads the game info JSON, colours the layout through setTheme, and then
 * fills a scrolling text view through getJargon. The show name must be set before any step runs,
 * because every file path includes it. readOptions must run before initTwingoGame so that the
 * saved theme, not the default, picks the colour.
 */
package com.talvovel.twingo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.StyleSpan;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JargonActivity extends AppCompatActivity {
    /**
     * Defaults used when the options file or one of its keys is missing; readOptions overwrites
     * each one it finds.
     */
    private String theme = "Theme1";
    private String dauber = "Dauber 1";
    private String soundon = "1";
    /**
     * Stays null until initTwingoGame finds a "Themes" array; while it is null, setTheme returns
     * without changing anything.
     */
    private JSONArray themes;
    private JSONObject gameInfo;
    private String showName;
    List<String> phrases = null;
    List<String> results = null;
    List<String> descriptions = null;
    List<String> optphrases = null;
    List<String> optdescriptions = null;
    private String showTitle;
    /**
     * Zero means no theme colour was applied. Any colour from getIntColor has alpha 0xff, so it is
     * never zero, and getJargon can use this test to decide whether to recolour the text.
     */
    private int themeColor = 0;
    private JSONObject optionInfo;

    /**
     * Three sources are tried in turn: background.png in the show folder, then background.png
     * directly under Twingo, then the bundled drawable. decodeFile returns null for a missing or
     * undecodable file, and that null is what moves the search to the next source.
     */
    private void getBackground() {
        String filename = getStorageDirectory() + "/Twingo/" + showName + "/background.png";
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferQualityOverSpeed = true;
        options.inJustDecodeBounds = false;
        options.inDither = false;
        // Halves each dimension while decoding, so a 1080x1920 file becomes 540x960 and needs a
        // quarter of the memory.
        options.inSampleSize = 2;
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap myBitmap = BitmapFactory.decodeFile(filename, options);
        if(myBitmap == null) {
            filename = getStorageDirectory() + "/Twingo/background.png";
            myBitmap = BitmapFactory.decodeFile(filename, options);
        }
        if(myBitmap != null) {
            ImageView myImageView = findViewById(R.id.jargonbackground);
            myImageView.setImageBitmap(myBitmap);
        } else {
            // Fresh options, so that only the bundled resource is decoded at full size
            // (inSampleSize 1).
            options = new BitmapFactory.Options();
            options.inPreferQualityOverSpeed = true;
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inSampleSize = 1;
            options.inScaled = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.background, options);
            ImageView myImageView = findViewById(R.id.jargonbackground);
            myImageView.setImageBitmap(myBitmap);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jargon);
        Intent intent = getIntent();
        // If the extra is absent, showName stays null, and string concatenation then puts the text
        // "null" into every path built from it.
        if(intent!= null) {
            showName = intent.getStringExtra("show_name");
        }
        readOptions();
        getBackground();
        initTwingoGame();
    }

    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);


    }

    private String getStorageDirectory(){
        return getDir("appdata", MODE_PRIVATE).toString();
    }
    /**
     * Theme2 maps to index 1, Theme3 to 2, and any other name to 0. The array entry there must be
     * an object keyed by the same theme name, holding red, green and blue as numeric strings.
     * Without all three, themeColor stays 0 and the layout keeps its colours.
     */
    private void setTheme(String themename) {
        JSONObject jsonObject = new JSONObject();
        JSONObject themeObject = new JSONObject();
        String Colorred = null;
        String Colorgreen = null;
        String Colorblue = null;
        int i;
        if(themename.equals("Theme2"))
            i = 1;
        else
            if(themename.equals("Theme3")) {
                i = 2;
            } else i = 0;
        // Each lookup has its own try. If one fails, the next lookup works on an empty object or
        // gets a null, so any gap ends with at least one colour null and the early return below.
        if (themes != null) {
            try {
                jsonObject = themes.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                themeObject = jsonObject.getJSONObject(themename);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                Colorred = themeObject.getString("red");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                Colorgreen = themeObject.getString("green");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                Colorblue = themeObject.getString("blue");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        if (Colorred == null || Colorgreen == null || Colorblue == null) {
            return;
        }
        // The colour strings must hold plain decimal integers; parseInt throws
        // NumberFormatException for anything else, and nothing here catches it.
        int red = Integer.parseInt(Colorred);
        int green = Integer.parseInt(Colorgreen);
        int blue = Integer.parseInt(Colorblue);
        RelativeLayout jargonview = findViewById(R.id.jargonview) ;
        // For example, red "255", green "128" and blue "0" give 0xFFFF8000, which becomes the
        // background of the whole jargon view.
        themeColor = getIntColor( red ,green, blue);
        jargonview.setBackgroundColor(themeColor);
    }
    /**
     * A missing key leaves its default in place because each read has its own try. A missing or
     * unreadable options file ends in the IOException catch, so all three defaults stay.
     */
    private void readOptions(){
        try {
            JSONObject newJsonObject = readJsonObject(); // read json file
            try {
                theme = newJsonObject.getString("theme");
            } catch (JSONException e) {
            }
            try {
                dauber = newJsonObject.getString("dauber");
            } catch (JSONException e) {
            }
            try {
                soundon = newJsonObject.getString("sound");
            } catch (JSONException e) {
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }
    /**
     * The options file holds one Java-serialized String of JSON, stored in the app's private files
     * as "Twingo" + showName + "options". Text that is not valid JSON gives an empty object.
     */
    public JSONObject readJsonObject() throws IOException, ClassNotFoundException {
        JSONObject jsonObject = new JSONObject();
        // openFileInput reads from the app's private files directory, not from the appdata
        // directory, and throws FileNotFoundException when the file is absent.
        FileInputStream fis = openFileInput("Twingo" + showName + "options");
        ObjectInputStream ois = new ObjectInputStream(fis);
        String inString = (String) ois.readObject();
        ois.close();
        try {
            jsonObject = new JSONObject(inString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Returns the whole file as one string, or an empty string when the file is missing or
     * unreadable. An empty string then fails JSON parsing in initTwingoGame, which leaves the
     * empty objects there.
     */
    private String jsonFromFile(String filename) {
        String jstring = "";
        try {
            FileInputStream fis = new FileInputStream(new File(filename));
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // readLine strips line terminators, so the lines are joined directly; JSON needs
                // no whitespace between tokens.
                sb.append(line);
            }
            fis.close();
            jstring = sb.toString();
        } catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        }

        return jstring;
    }

    /**
     * Themes must be loaded before setTheme runs, and setTheme must run before getJargon so the
     * text picks up themeColor. A missing or unparsable file leaves the empty objects below.
     */
    private void initTwingoGame() {

        String filePath = getStorageDirectory() + "/Twingo/" + showName + "/twingogameinfo.txt";
        String jsonString = jsonFromFile(filePath);
        Log.d("jsonString",jsonString);
        JSONObject jsonObject = new JSONObject();
        // Starting from an empty object, rather than null, means a missing "twingogameinfo" makes
        // the later lookups throw caught JSONExceptions.
        gameInfo = new JSONObject();

        try {
            jsonObject = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            gameInfo = jsonObject.getJSONObject("twingogameinfo");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // showTitle stays null when "ShowText" is absent.
            showTitle =  gameInfo.getString("ShowText");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            themes =  gameInfo.getJSONArray("Themes");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setTheme(theme);
        getJargon();

    }


    /**
     * Each line must hold exactly three tab-separated fields, and the first field is ignored. For
     * example, the line "7\tBingo\tFive in a row" appends "Bingo" in bold, a newline, "Five in a
     * row" and a blank line. Text is appended, so the view's existing text stays in front.
     */
    private void getJargon() {
        String filename = getStorageDirectory() + "/Twingo/" + showName + "/jargon.txt";
        BufferedReader bufferedReader;
        phrases = new ArrayList<String>();
        descriptions = new ArrayList<String>();
        try {
            File jargonFile = new File(filename);
            bufferedReader = new BufferedReader(new FileReader(jargonFile));
            String input;
            String[] fields;
            TextView jargonText = findViewById(R.id.jargontext);
            // The colour is set only after the file opens, so a missing jargon file also leaves
            // the text in its layout colour.
            if(themeColor !=0)
                jargonText.setTextColor(themeColor);
            while ((input = bufferedReader.readLine()) != null) {
                // String.split drops trailing empty fields. The line "7\tBingo\t" therefore yields
                // only two fields and is skipped, just as lines with extra tabs are skipped.
                fields = input.split("\t");
                if(fields.length == 3) {
                    String phrase = fields[1];
                    String description = fields[2];
                    SpannableString boldstring = new SpannableString(phrase);
                    boldstring.setSpan(new StyleSpan(Typeface.BOLD), 0, boldstring.length(), 0);
                    jargonText.append(boldstring);
                    jargonText.append("\n");
                    jargonText.append(description);
                    jargonText.append("\n\n");
                }
            }
            // Lets the TextView scroll its own text without an enclosing ScrollView.
            jargonText.setMovementMethod(new ScrollingMovementMethod());
            bufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Packs three components into an opaque ARGB int. Each mask keeps only the low 8 bits, so 256
     * acts as 0 and 300 acts as 44. For example, (255, 128, 0) gives 0xFFFF8000.
     */
    public int getIntColor(int red, int green, int blue)
    {
       return 0xff000000 | ((red << 16) & 0x00ff0000) | ((green<< 8) & 0x0000ff00) | (blue & 0x000000ff);
    }
}
