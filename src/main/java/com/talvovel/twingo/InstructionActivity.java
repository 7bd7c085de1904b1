/*
 * Shows the instructions page in a WebView, coloured by the show's theme. onCreate calls
 * readOptions to get the theme name, then initTwingoGame loads ShowText and Themes and calls
 * setTheme. setTheme paints the layout background and stores themeColor, which is then formatted
 * into the page's CSS text colour. The HTML comes from a downloaded Instructions.html, or from a
 * bundled raw resource when that file cannot be read. A link tapped in the page does not navigate;
 * it opens a support e-mail that carries device details.
 */
package com.talvovel.twingo;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstructionActivity extends AppCompatActivity {

    private JSONObject gameInfo;
    private JSONArray themes;
    private String showTitle;
    private String showName;
    private String theme = "Theme1";
    private String dauber = "Dauber 1";
    private String soundon = "1";
    /**
     * Stays 0 when no theme colour is found, which formats as "#000000", so the page text is
     * black.
     */
    private int themeColor = 0;
    /**
     * Tries the show's own background, then a shared one in the Twingo folder, both halved in each
     * dimension by inSampleSize 2. If neither decodes, it uses the bundled image.
     */
    private void getBackground(){
        String localpath = getStorageDirectory() + "/Twingo/"+showName+"/background.png";
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inPreferQualityOverSpeed = true;
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inDither = false; //Disable Dithering mode
        bmOptions.inSampleSize = 2; //Sample size
        bmOptions.inScaled = false;
        bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap showbitmap = BitmapFactory.decodeFile(localpath, bmOptions);
        if (showbitmap == null){
            showbitmap = BitmapFactory.decodeFile(getStorageDirectory() + "/Twingo/background.png", bmOptions);
        }
        if (showbitmap != null){
            ImageView iView = findViewById(R.id.instructionbackground);
            iView.setImageBitmap(showbitmap);
        } else {
            // fall back to the bundled background
            bmOptions.inPreferQualityOverSpeed = true;
            bmOptions.inJustDecodeBounds = false;
            bmOptions.inDither = false; //Disable Dithering mode
            // The bundled image is decoded at full size, unlike the downloaded ones.
            bmOptions.inSampleSize = 1; //Sample size
            bmOptions.inScaled = false;
            bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap mbitmap = BitmapFactory.decodeResource(getResources(), R.drawable.background, bmOptions);
            ImageView iView = findViewById(R.id.instructionbackground);
            iView.setImageBitmap(mbitmap);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruction);
        // showName must be set before readOptions and initTwingoGame, because both build file
        // names from it.
        if (getIntent()!= null){
            showName = getIntent().getStringExtra("show_name");
        }
        readOptions();
        initTwingoGame();
        // The mask drops the alpha byte and %06X pads to six hex digits, so 0xFFFF8000 becomes
        // "#FF8000".
        String hexColor = String.format("#%06X", (0xFFFFFF & themeColor));

        WebView webView = findViewById(R.id.webtext);
        String html = readInstructionFile();
        // readInstructionFile returns null when the file is missing or reading it fails.
        if (html == null){
            html = readTxt(R.raw.instructions2);
        }
        // The loaded markup is placed right after the head element, and the inline style sets the
        // body's text colour to the theme colour on a white background.
        String wrappedHTML = "<html><head>"
                + "<style type=\"text/css\">body{color: " + hexColor + "; background-color: #ffffff}"
                + "</style></head>"
                + html + "</html>";
        // loadData would take the colour's '#' as the start of a fragment and drop the rest.
        webView.loadDataWithBaseURL(null, wrappedHTML, "text/html", "UTF-8", null);
        // Colour 0 is fully transparent, so the WebView itself paints no background.
        webView.setBackgroundColor(0);
        webView.setClipChildren(true);
        webView.setClipToOutline(true);

        // The default font size comes from an integer resource, so it can differ by device
        // configuration.
        webView.getSettings().setDefaultFontSize(getResources().getInteger(R.integer.instructiontxtvalue));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // isURLMatching returns true for every URL, so each tapped link opens the e-mail
                // intent and the WebView never navigates. The super call is reached only if a
                // subclass overrides isURLMatching.
                if (isURLMatching(url)) {
                    openNextActivity();
                    // Swallow the URL so it won't be loaded
                    return true;
                }
                return super.shouldOverrideUrlLoading(webView, url);
            }
        });
    }

    protected boolean isURLMatching(String url) {
        // every link opens the support e-mail
        return true;
    }


    /**
     * Builds the support e-mail, with blank lines left for the user's text followed by the device
     * model, the OS release and the app version string. ACTION_SENDTO with a mailto URI targets
     * mail apps only, and if no app can handle it the ActivityNotFoundException is only logged.
     */
    protected void openNextActivity() {

        String spacer = "\n";
        String deviceInfo = "Device information " + spacer
                + "Model: " + getDeviceName() + spacer
                + "OS Version: " + Build.VERSION.RELEASE + spacer
                + "App Version: 1.0.9";
        String defaultMessageBody = "Plesee describe your Twingo issue here:" + spacer + spacer + spacer + spacer + spacer + deviceInfo;
        String subject = "Twingo Support Request";
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, defaultMessageBody);
        emailIntent.setData(Uri.parse("mailto:support@helpdesk.example"));
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(emailIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * When the model already starts with the maker's name (ignoring case) only the model is used.
     * For example "samsung" with "samsung SM-G9" gives "Samsung SM-G9", and "Google" with "Pixel
     * 3" gives "Google Pixel 3".
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases only the first character and leaves the rest as it is; null or empty input gives
     * "".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
    private String getStorageDirectory(){
        return this.getDir("appdata", Context.MODE_PRIVATE).toString();
    }

    /**
     * Reads the shared Instructions.html from the Twingo folder, which is the same for every show,
     * one byte at a time. Returns null if the file is missing or a read fails.
     */
    private String readInstructionFile(){
        // read the html file
        String instruction = null;
        String localPath = getStorageDirectory()+"/Twingo/Instructions.html";
        File mFile = new File(localPath);
        InputStream stream1 = null;
        ByteArrayOutputStream textStream = new ByteArrayOutputStream();
        try {
            stream1 = new FileInputStream(mFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (stream1 != null){
            // read data from the stream
            int a = 0;
            try {
                a = stream1.read();
                while (a != -1) {
                    textStream.write(a);
                    a = stream1.read();
                }
                stream1.close();
                // toString() decodes with the platform default charset, which is UTF-8 on Android.
                instruction = textStream.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return instruction;
    }

    /*
 Reads a text file stored as a raw resource.
 @param resourceId the id of the resource in the R file
 */
    private String readTxt(int resourceId){
        InputStream inputStream = getResources().openRawResource(resourceId);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int i;
        try {
            i = inputStream.read();
            while (i != -1)
            {
                byteArrayOutputStream.write(i);
                i = inputStream.read();
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return byteArrayOutputStream.toString();
    }

    /**
     * Theme1 to Theme3 map to Themes entries 0 to 2; other names use entry 0 but look up their own
     * key. The packed colour is kept in themeColor for the page text; without all three channels
     * nothing is themed.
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
        // For example "0", "0" and "128" give 0xFF000080, which becomes both the layout background
        // and, through themeColor, the page text colour.
        int iR = Integer.parseInt(colorRed);
        int iG = Integer.parseInt(colorGreen);
        int iB = Integer.parseInt(colorBlue);
        themeColor = getIntColor(iR, iG, iB);
        RelativeLayout webLayout = findViewById(R.id.instructionview);
        webLayout.setBackgroundColor(themeColor);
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
            // A missing options file throws IOException and the defaults stay; only theme is used
            // on this screen.
            JSONObject optionInfo = readJsonObject();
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
     * Reads the options file "Twingo" + showName + "options" from the app's files directory: one
     * Java-serialized String holding JSON. A missing file throws, and bad JSON yields an empty
     * object.
     */
    public JSONObject readJsonObject() throws IOException, ClassNotFoundException {
        String optionFileName = "Twingo"+showName+"options";
        FileInputStream optionStream = openFileInput(optionFileName);
        ObjectInputStream ois = new ObjectInputStream(optionStream);
        // The file must contain exactly one serialized String; any other object type fails this
        // cast.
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

    /*
  Access a local file and return a String of the Bingogameinfo parsed data.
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
            // Lines are joined without separators, which keeps the JSON valid as long as no string
            // value spans a line break.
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

    /*
   Load and parse the game information.
   */
    private void initTwingoGame() {
        // Reads ShowText and Themes from the show's twingogameinfo.txt, then applies the theme.
        // Missing keys are logged and leave their fields unchanged; a missing or unparsable file
        // leaves the empty objects below, so every key is missing.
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
        // This must finish before onCreate formats themeColor, otherwise the page text would fall
        // back to black.
        setTheme(theme);
    }

    /**
     * Packs the channels into an opaque ARGB int, each masked to 8 bits, so r=255, g=128, b=0
     * gives 0xFFFF8000.
     */
    public int getIntColor(int r, int g, int b){
        return 0xFF000000 |
                (r<<16)&0x00FF0000
                | (g<<8)&0x0000FF00
                | b&0x000000FF;
    }
}
