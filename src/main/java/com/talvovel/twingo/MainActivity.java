/*
 * Lists the shows found as folders under Twingo in the app's private storage as covers, and shows
 * the latest push message. onCreate fills movieList once, in sorted folder order, and the cover
 * flow's positions index that list when a cover is tapped. Push text comes two ways: onResume
 * reloads the last push saved to pushprops.txt, and while resumed the receiver takes each new
 * push-event broadcast; both paths end in showPush.
 */
package com.talvovel.twingo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import it.moondroid.coverflow.components.ui.containers.FeatureCoverFlow;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * The launcher: a cover flow of the shows found under Twingo in the app's storage, and the last
 * push message. Tapping a cover opens that show's StartGame.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Filled once in onCreate; positions in the cover flow are indexes into this list.
     */
    private List<Movie> movieList;
    private TextView pushMessage;
    private TextView pushLink;

    /**
     * PushIntentService broadcasts each message's fields as "push-event" extras.
     */
    private final BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An absent extra arrives as null, which showPush skips.
            showPush(intent.getStringExtra("title"), intent.getStringExtra("message"),
                    intent.getStringExtra("linktext"), intent.getStringExtra("linkurl"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        pushMessage = findViewById(R.id.pushmessage);
        pushLink = findViewById(R.id.pushlink);
        // One cover a show folder, in name order, showing the show's background.png.
        movieList = new ArrayList<Movie>();
        // listFiles gives null when the Twingo folder doesn't exist yet, leaving the list empty.
        File[] shows = new File(getStorageDirectory() + "/Twingo").listFiles();
        if (shows != null) {
            // Sorts by path, so AnotherShow comes before SampleShow.
            Arrays.sort(shows);
            for (File show : shows) {
                // Plain files, such as pushprops.txt, get no cover.
                if (show.isDirectory()) {
                    movieList.add(new Movie(show.getName(), show + "/background.png"));
                }
            }
        }
        FeatureCoverFlow coverFlow = findViewById(R.id.coverflow);
        coverFlow.setAdapter(new MovieAdapter(movieList, this));
        coverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MainActivity.this, StartGame.class);
                intent.putExtra("show_name", movieList.get(position).getName());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume so a push saved while this screen was away is shown on return.
        readLastPush();
        // Registered only while resumed; onPause unregisters, so each registration is matched.
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, new IntentFilter("push-event"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
    }

    private String getStorageDirectory() {
        return getDir("appdata", MODE_PRIVATE).toString();
    }

    /**
     * pushprops.txt holds one Java-serialized String of JSON, as PushIntentService writes it. A
     * missing or unreadable file leaves the message as it is.
     */
    private void readLastPush() {
        try {
            ObjectInputStream ois = new ObjectInputStream(
                    new FileInputStream(getStorageDirectory() + "/Twingo/pushprops.txt"));
            // A non-String object fails the cast and is caught like a missing file.
            JSONObject push = new JSONObject((String) ois.readObject());
            ois.close();
            showPush(push.optString("title", null), push.optString("message", null),
                    push.optString("linktext", null), push.optString("linkurl", null));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Title and message share one TextView; the link text shows only when a link comes with it.
     */
    private void showPush(String title, String message, String linkText, final String linkURL) {
        StringBuilder text = new StringBuilder();
        if (title != null) text.append(title);
        // The newline goes in only when both parts are present: title Tonight with message New
        // show at 8 gives two lines, a title alone gives one.
        if (title != null && message != null) text.append("\n");
        if (message != null) text.append(message);
        pushMessage.setText(text);
        // A link text without a URL, or the reverse, hides the link.
        if (linkText == null || linkURL == null) {
            pushLink.setVisibility(View.GONE);
            return;
        }
        pushLink.setText(linkText);
        pushLink.setVisibility(View.VISIBLE);
        // The listener is replaced on each push, so a tap opens the latest URL.
        pushLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkURL)));
            }
        });
    }
}
