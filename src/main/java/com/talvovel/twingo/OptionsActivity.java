package com.talvovel.twingo;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.json.JSONObject;

/**
 * Lets the player pick a show's theme, dauber and sound. Every change is written at once to the
 * show's options file, which the other screens read.
 */
public class OptionsActivity extends AppCompatActivity {

    private String showName;
    private JSONObject optionInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options);
        if (getIntent() != null) {
            showName = getIntent().getStringExtra("show_name");
        }
        optionInfo = readOptions(this, showName);
        setupGroup(findViewById(R.id.themegroup), "theme", "Theme1");
        setupGroup(findViewById(R.id.daubergroup), "dauber", "Dauber 1");
        CheckBox sound = findViewById(R.id.sound);
        sound.setChecked(!optionInfo.optString("sound", "1").equals("0"));
        sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                writeOption("sound", isChecked ? "1" : "0");
            }
        });
    }

    /**
     * Each button's text is the value it stands for, e.g. "Theme2" or "Dauber 3".
     */
    private void setupGroup(final RadioGroup group, final String key, String defaultValue) {
        String current = optionInfo.optString(key, defaultValue);
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton button = (RadioButton) group.getChildAt(i);
            if (button.getText().toString().equals(current)) {
                group.check(button.getId());
            }
        }
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                RadioButton button = group.findViewById(checkedId);
                writeOption(key, button.getText().toString());
            }
        });
    }

    /**
     * Writes the options file as the other screens read it: one Java-serialized String of JSON.
     */
    private void writeOption(String key, String value) {
        try {
            optionInfo.put(key, value);
            ObjectOutputStream oos = new ObjectOutputStream(
                    openFileOutput("Twingo" + showName + "options", MODE_PRIVATE));
            oos.writeObject(optionInfo.toString());
            oos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The saved options of a show; a missing or unreadable file gives an empty object, so every
     * key takes its default.
     */
    public static JSONObject readOptions(Context context, String showName) {
        try {
            ObjectInputStream ois = new ObjectInputStream(context.openFileInput("Twingo" + showName + "options"));
            String json = (String) ois.readObject();
            ois.close();
            return new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
