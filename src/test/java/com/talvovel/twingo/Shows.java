package com.talvovel.twingo;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.robolectric.RuntimeEnvironment;

/**
 * Test and launcher helper: lays show folders into the app's appdata/Twingo, where the screens
 * read them.
 */
final class Shows {
    static final String SAMPLE = "SampleShow";

    private Shows() {
    }

    static File twingoDir() {
        return new File(RuntimeEnvironment.getApplication().getDir("appdata", Context.MODE_PRIVATE), "Twingo");
    }

    /** Copies each folder under from (default: the sample show) into Twingo. */
    static File install(String from) throws IOException {
        File source = new File(from == null || from.isEmpty() ? "src/test/resources/shows" : from);
        copy(source, twingoDir());
        return twingoDir();
    }

    private static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            for (String name : from.list()) {
                copy(new File(from, name), new File(to, name));
            }
            return;
        }
        InputStream in = new FileInputStream(from);
        OutputStream out = new FileOutputStream(to);
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
        in.close();
        out.close();
    }

    /** An intent for a screen of the sample show, as StartGame sends it. */
    static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("show_name", SAMPLE);
    }
}
