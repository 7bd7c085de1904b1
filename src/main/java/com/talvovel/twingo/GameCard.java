/*
 * Builds a shuffled 5 x 5 card from a show's files and ends the game on a completed line. onCreate
 * reads the show name from the intent, then the show's saved options, then twingogameinfo.txt for
 * title and background colour, then the dauber drawable, and last the grid from jargon.txt. Each
 * square's click listener flips its slot in daubed, the array isBingo scans; a tap that completes
 * a line snapshots the card to a PNG and hands its path to BingoActivity.
 */
package com.talvovel.twingo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bingo card of one show: 5 x 5 squares of the show's jargon phrases, shuffled. A tap daubs or
 * undaubs a square; a full row, column or diagonal saves the card as a PNG and opens the bingo
 * screen with it.
 */
public class GameCard extends AppCompatActivity {

    /**
     * Side length of the card; daubed holds SIZE * SIZE = 25 flags, row-major, so square (row,
     * column) is index row * SIZE + column.
     */
    private static final int SIZE = 5;

    private String showName;
    private String theme = "Theme1";
    /**
     * From ShowText in twingogameinfo.txt; stays null when that key or the file is missing.
     */
    private String showTitle;
    private Drawable daub;
    private final boolean[] daubed = new boolean[SIZE * SIZE];
    private LinearLayout card;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_card);
        if (getIntent() != null) {
            // Must be set first: the options file name and every show path are built from it.
            showName = getIntent().getStringExtra("show_name");
        }
        JSONObject optionInfo = OptionsActivity.readOptions(this, showName);
        theme = optionInfo.optString("theme", theme);
        // Needs theme already set, and fills showTitle, which the next lines use.
        initTwingoGame();
        TextView title = findViewById(R.id.game_title);
        title.setText(showTitle != null ? showTitle : showName);
        // The show's own dauber image, else the bundled one, over a white square.
        Bitmap dauberImage = BitmapFactory.decodeFile(getShowDirectory() + "/" + optionInfo.optString("dauber", "Dauber 1") + ".png");
        // decodeFile gives null when the show has no such image or it can't be decoded, so the
        // bundled dauber is used.
        if (dauberImage == null) {
            dauberImage = BitmapFactory.decodeResource(getResources(), R.drawable.dauber);
        }
        // The white layer under the image keeps transparent parts of the dauber looking like an
        // undaubed square.
        daub = new LayerDrawable(new Drawable[]{new ColorDrawable(Color.WHITE),
                new BitmapDrawable(getResources(), dauberImage)});
        buildCard();
    }

    private String getShowDirectory() {
        // For show SampleShow this is <appdata dir>/Twingo/SampleShow, which holds jargon.txt,
        // twingogameinfo.txt and the dauber PNGs.
        return getDir("appdata", MODE_PRIVATE) + "/Twingo/" + showName;
    }

    /**
     * A missing or unreadable file gives no lines.
     */
    private List<String> readLines(String fileName) {
        List<String> lines = new ArrayList<String>();
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader(fileName));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                lines.add(line);
            }
            bufferedReader.close();
        } catch (IOException e) {
            // An error partway through keeps the lines already read.
            Log.e("GameCard", "Can not read file: " + e.toString());
        }
        return lines;
    }

    /**
     * Reads ShowText and the colour of the chosen theme from twingogameinfo.txt; Theme2 and Theme3
     * are entries 1 and 2 of Themes, any other name entry 0.
     */
    private void initTwingoGame() {
        StringBuilder json = new StringBuilder();
        // Lines are joined with no separator, so the JSON must not depend on its line breaks.
        for (String line : readLines(getShowDirectory() + "/twingogameinfo.txt")) {
            json.append(line);
        }
        try {
            JSONObject gameInfo = new JSONObject(json.toString()).getJSONObject("twingogameinfo");
            // A null here makes onCreate show the raw show name as the title.
            showTitle = gameInfo.optString("ShowText", null);
            JSONArray themes = gameInfo.getJSONArray("Themes");
            int index = theme.equals("Theme2") ? 1 : theme.equals("Theme3") ? 2 : 0;
            // Each Themes entry is an object keyed by its own theme name, so Themes[1] must hold a
            // Theme2 key.
            JSONObject colour = themes.getJSONObject(index).getJSONObject(theme);
            // The components are stored as strings and parsed to ints for Color.rgb.
            findViewById(R.id.gameview).setBackgroundColor(Color.rgb(
                    Integer.parseInt(colour.getString("red")),
                    Integer.parseInt(colour.getString("green")),
                    Integer.parseInt(colour.getString("blue"))));
        } catch (JSONException e) {
            // A JSON error stops at that step: showTitle may already be set, and the background
            // keeps its layout colour.
            e.printStackTrace();
        }
    }

    /**
     * The phrase field of each three-field line of jargon.txt, shuffled, one a square; with fewer
     * than 25 phrases the last squares stay blank.
     */
    private void buildCard() {
        List<String> phrases = new ArrayList<String>();
        for (String line : readLines(getShowDirectory() + "/jargon.txt")) {
            // split drops trailing empty strings, so a line ending in a tab with an empty last
            // field gives only two fields and is skipped.
            String[] fields = line.split("\t");
            if (fields.length == 3) {
                phrases.add(fields[1]);
            }
        }
        // Shuffled once per card, so each new card places the phrases differently.
        Collections.shuffle(phrases);
        card = findViewById(R.id.card);
        for (int row = 0; row < SIZE; row++) {
            LinearLayout rowView = new LinearLayout(this);
            // Height 0 with weight 1 splits the card's height evenly over the five rows.
            card.addView(rowView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            for (int column = 0; column < SIZE; column++) {
                // Row 2, column 3 is index 13; the variable is final so the click listener can
                // capture it.
                final int index = row * SIZE + column;
                final TextView square = new TextView(this);
                square.setText(index < phrases.size() ? phrases.get(index) : "");
                square.setGravity(Gravity.CENTER);
                square.setTextColor(Color.BLACK);
                square.setBackgroundColor(Color.WHITE);
                // Width 0 with weight 1 splits each row evenly; the 1-pixel margins leave a gap
                // between squares.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                params.setMargins(1, 1, 1, 1);
                rowView.addView(square, params);
                square.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // A second tap undaubs, so a square can be toggled any number of times.
                        daubed[index] = !daubed[index];
                        if (daubed[index]) {
                            square.setBackground(daub);
                        } else {
                            square.setBackgroundColor(Color.WHITE);
                        }
                        // Checked after every tap, undaubs included.
                        if (isBingo()) {
                            shareBingo();
                        }
                    }
                });
            }
        }
    }

    /**
     * True when any row, column or diagonal is fully daubed.
     */
    private boolean isBingo() {
        boolean diagonal = true;
        boolean antiDiagonal = true;
        for (int i = 0; i < SIZE; i++) {
            boolean row = true;
            boolean column = true;
            for (int j = 0; j < SIZE; j++) {
                row &= daubed[i * SIZE + j];
                // With i as the fixed line, row i reads indexes i*5 to i*5+4 and column i reads i,
                // i+5, up to i+20.
                column &= daubed[j * SIZE + i];
            }
            if (row || column) {
                return true;
            }
            diagonal &= daubed[i * SIZE + i];
            // The anti-diagonal index is i*5 + 4 - i: 4, 8, 12, 16, 20.
            antiDiagonal &= daubed[i * SIZE + SIZE - 1 - i];
        }
        return diagonal || antiDiagonal;
    }

    /**
     * Draws the card into a PNG in the app's files, where the FileProvider can share it, and
     * opens the bingo screen.
     */
    private void shareBingo() {
        // Uses the card's current laid-out size, so it must run after layout, as it does from a
        // tap.
        Bitmap bitmap = Bitmap.createBitmap(card.getWidth(), card.getHeight(), Bitmap.Config.ARGB_8888);
        card.draw(new Canvas(bitmap));
        // One file a show, e.g. TwingoSampleShowcard.png, overwritten by each later bingo.
        File shareFile = new File(getFilesDir(), "Twingo" + showName + "card.png");
        try {
            FileOutputStream fos = new FileOutputStream(shareFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Without a written file the bingo screen isn't opened.
            return;
        }
        Intent intent = new Intent(GameCard.this, BingoActivity.class);
        intent.putExtra("show_name", showName);
        intent.putExtra("share_path", shareFile.getPath());
        startActivity(intent);
    }
}
