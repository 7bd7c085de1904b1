/*
 * Shows the start screen for one show, named by the show_name intent extra, and opens the
 * instructions, jargon, options or game screen with that name passed on. onCreate reads the saved
 * options, wires the buttons, parses the show's twingogameinfo.txt for a title and theme colours,
 * then loads a background image. onResume rereads the options and repaints the theme, so a theme
 * picked in the options screen shows on return. The theme name, the themes array and the play
 * button are shared state: setTheme can colour anything only after play is assigned and themes is
 * parsed.
 */
package com.talvovel.twingo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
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
import java.io.InputStreamReader;
import java.io.ObjectInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartGame extends AppCompatActivity {
    private static final boolean AUTO_HIDE = true;


    private Button instructions;
    private Button jargon;
    private Button play;
    private Button options;
    /**
     * Inner twingogameinfo object of the show file; it stays an empty object when the file is
     * missing or malformed, so the later lookups throw JSONExceptions that are caught and logged.
     */
    private JSONObject gameInfo;
    private JSONObject optionInfo;
    /**
     * Theme colour entries from the show file; null until initTwingoGame finds a Themes array,
     * which is why onResume checks it before repainting.
     */
    private JSONArray themes;
    /**
     * Defaults used until readOptions finds a value in the saved options file; a key missing there
     * keeps whatever value the field already holds.
     */
    private String theme = "Theme1";
    private String dauber = "Dauber 1";
    private String soundon = "1";
    private String showName;
    private String showTitle;
    /**
     * Set by any of the four buttons and cleared only in onResume, so a second tap before the
     * launched screen returns starts nothing.
     */
    private  boolean buttonPressed = false;


    @Override
    public void onResume() {
        super.onResume();
        // Returning from a launched screen passes through onResume, so clearing the flag here
        // re-enables the buttons.
        buttonPressed = false;
        readOptions();
        // onResume also runs right after onCreate, so on first launch the theme is applied twice;
        // the null check covers a show file without a Themes array.
        if (themes != null) {
            setTheme(theme);
        }
    }


    /**
     * Looks first for the show's own background.png, then a shared one in the Twingo folder, both
     * decoded at half width and height (a 2000x1200 PNG becomes 1000x600); only when neither
     * decodes does it use the bundled background drawable.
     */
    private void getBackground() {
        Bitmap bitmap = null;
        String fullName = getStorageDirectory() + "/Twingo/" + showName + "/background.png";
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferQualityOverSpeed = true;
        options.inJustDecodeBounds = false;
        options.inDither = false; // Disable Dithering mode
        options.inSampleSize = 2;
        options.inScaled = false; // Treat resource as-is.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // decodeFile returns null for a missing or undecodable file, which moves on to the shared
        // image.
        if ((bitmap = BitmapFactory.decodeFile(fullName, options)) == null) {
            fullName = getStorageDirectory() + "/Twingo/background.png";
            bitmap = BitmapFactory.decodeFile(fullName, options);
        }
        if (bitmap != null) {
            ImageView img = findViewById(R.id.startbackground);
            img.setImageBitmap(bitmap);
        } else {
            options.inPreferQualityOverSpeed = true;
            options.inJustDecodeBounds = false;
            options.inDither = false; // Disable Dithering mode
            // Sample size 1 keeps the bundled image at full resolution, unlike the half-size files
            // above.
            options.inSampleSize = 1;
            options.inScaled = false; // Treat resource as-is.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.background, options);
            ImageView img = findViewById(R.id.startbackground);
            img.setImageBitmap(bitmap);

        }
    }



    /**
     * getDir prefixes the name with "app_" and creates the directory if needed.
     * Every show file lives under its Twingo subfolder.
     */
    private String getStorageDirectory()
    {
        return getDir("appdata", MODE_PRIVATE).toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_start_game);
        // Without the extra, showName stays null and string concatenation puts the word null into
        // every path built from it.
        if (this.getIntent() != null) {
            showName = getIntent().getStringExtra("show_name");
        }
        // readOptions must run before initTwingoGame, which paints the loaded theme, and
        // setupListeners must too, because setTheme recolours the play button through the play
        // field.
        readOptions();
        setupListeners();
        initTwingoGame();
        getBackground();
        TextView eventTitle = findViewById(R.id.game_title);

        // ShowText from the show file wins; without it the show name itself becomes the title.
        if (showTitle != null) {
            eventTitle.setText(showTitle);
        } else {
            eventTitle.setText(showName);
        }


    }

    private void setupListeners() {
        instructions = findViewById(R.id.instructions);
        instructions.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each button checks and sets the shared buttonPressed flag, so only the first of
                // several quick taps on any of the four starts an activity.
                if (buttonPressed)
                    return;
                synchronized (this) {
                buttonPressed = true;
                    Intent intent = new Intent(StartGame.this, InstructionActivity.class);
                    intent.putExtra("show_name", showName);
                    startActivity(intent);
                }
            }
        });
        jargon = findViewById(R.id.jargon);
        jargon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (buttonPressed)
                    return;

                synchronized (this) {
                    buttonPressed = true;
                    Intent intent = new Intent(StartGame.this, JargonActivity.class);
                    intent.putExtra("show_name", showName);
                    startActivity(intent);
                }
            }
        });
        options = findViewById(R.id.options);
        options.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (buttonPressed)
                    return;

                synchronized (this) {
                    buttonPressed = true;
                    Intent intent = new Intent(StartGame.this, OptionsActivity.class);
                    intent.putExtra("show_name", showName);
                    startActivity(intent);
                }
            }
        });
        play = findViewById(R.id.playgame);
        play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (buttonPressed)
                    return;

                synchronized (this) {
                    buttonPressed = true;
                    Intent intent = new Intent(StartGame.this, GameCard.class);
                    intent.putExtra("show_name", showName);
                    startActivity(intent);
                }
            }
        });

    }


    /**
     * Reads the whole file into one string, joining its lines with no separator; a missing or
     * unreadable file gives the empty string, which the caller's JSONObject constructor then
     * rejects.
     */
    private String jsonFromFile(String fname) {

        String ret = "";

        try {
            File confFile = new File(fname);

            FileInputStream inStream = new FileInputStream(confFile);
            InputStreamReader inputStreamReader = new InputStreamReader(inStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder stringBuilder = new StringBuilder();
            String receiveString = "";

            while ((receiveString = bufferedReader.readLine()) != null) {
                stringBuilder.append(receiveString);
            }
            inStream.close();
            ret = stringBuilder.toString();
        } catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        }

        return ret;
    }

    /**
     * Expects {"twingogameinfo": {"ShowText": ..., "Themes": [...]}}. Each lookup that fails is
     * logged and leaves its field unset; a missing or unparsable file leaves the empty objects
     * below.
     */
    private void initTwingoGame() {
        String jsonString = jsonFromFile(getStorageDirectory() + "/Twingo/" + showName + "/twingogameinfo.txt");
        Log.d("jsonString", jsonString);

        // Each step starts from an empty object, so a failed step makes the next lookup throw a
        // caught JSONException rather than a NullPointerException.
        JSONObject allObjects = new JSONObject();
        gameInfo = new JSONObject();
        try {
            allObjects = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            gameInfo = allObjects.getJSONObject("twingogameinfo");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            showTitle = gameInfo.getString("ShowText");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            themes = gameInfo.getJSONArray("Themes");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Applies the theme name that readOptions already loaded.
        setTheme(theme);

    }
    /**
     * Theme names map to array indexes: Theme2 to 1, Theme3 to 2, any other name to 0. Each entry
     * is an object keyed by that same name, holding decimal strings, e.g. {"Theme2": {"red":
     * "200", "green": "40", "blue": "90"}}. Without all three the screen keeps its layout colours.
     */
    private void setTheme(String selTheme) {
        String red =null;
        String green =null;
        String blue = null;

        int i = 0;

        if (selTheme.equals("Theme2")) {
            i = 1;
        } else if (selTheme.equals("Theme3")) {
            i = 2;
        }


        // With no themes array, red, green and blue stay null and the method returns before
        // touching any view.
        if (themes != null) {
            JSONObject theming = new JSONObject();

            try {
                // An index past the end of the array throws here and is caught, leaving empty
                // objects and no colour change.
                theming = themes.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject curTheme = new JSONObject();
            try {
                curTheme = theming.getJSONObject(selTheme);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                red = curTheme.getString("red");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                green = curTheme.getString("green");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                blue = curTheme.getString("blue");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (red == null || green == null || blue == null) {
            return;
        }
        // The strings must be decimal integers; parseInt throws NumberFormatException otherwise,
        // and nothing here catches it.
        int r = Integer.parseInt(red);

        int g = Integer.parseInt(green);

        int b = Integer.parseInt(blue);

        RelativeLayout layout = findViewById(R.id.initialview);
        // For 200, 40 and 90 getIntColor gives 0xFFC8285A, used for both the screen background and
        // the play button.
        int intColor = getIntColor(r, g, b);
        layout.setBackgroundColor(intColor);
        // The play button's current background must be a GradientDrawable for this cast; its
        // gradient holds the theme colour for two stops and then runs to white.
        GradientDrawable shape = (GradientDrawable) play.getBackground().getCurrent();
        shape.setColors(new int[]{intColor, intColor, getIntColor(255,255,255)});


    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Copies theme, dauber and sound from the per-show options file into the fields; a missing key
     * leaves its field as it was, and a missing file (an IOException) leaves all three unchanged.
     */
    private void readOptions() {


        String tTheme = null;
        String tDauber = null;
        String tSound = null;
        try {
            JSONObject allObjects = readJsonObject();
            try {
                tTheme = allObjects.getString("theme");
            } catch (JSONException e) {
            }
            try {
                tDauber = allObjects.getString("dauber");
            } catch (JSONException e) {
            }
            try {
                tSound = allObjects.getString("sound");
            } catch (JSONException e) {
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (tTheme != null)
            theme = tTheme;
        if (tDauber != null)
            dauber = tDauber;
        if (tSound != null)
            soundon = tSound;


    }

    /**
     * The per-show options file holds one Java-serialized String of JSON text in the app's
     * internal files. A missing file throws FileNotFoundException. Text that is not valid JSON
     * returns an empty object.
     */
    public JSONObject readJsonObject() throws IOException, ClassNotFoundException {

        JSONObject jsonObj = new JSONObject();

        // openFileInput looks only in the app's internal files directory, and the name has no
        // separators, so a show named MyShow reads TwingoMyShowoptions.
        FileInputStream fis = openFileInput("Twingo"+ showName + "options");

        ObjectInputStream is = new ObjectInputStream(fis);
        String json = (String) is.readObject();
        is.close();
        try {
            jsonObj = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;


    }

    /**
     * Packs r, g and b into an opaque ARGB int, keeping only the low 8 bits of each channel: 200,
     * 40, 90 gives 0xFFC8285A, and a red of 300 wraps to 44.
     */
    public int getIntColor (int r, int g, int b) {
        //For Android 0xff000000 is black. If you need other color then you can use your own color. For white color you can set 0xffffffff
        return 0xff000000 | ((r << 16) & 0xff0000)
                | ((g << 8) & 0xff00) | (b & 0xff);
    }


}
