/*
 * Exercises Util on the JVM: an S3 download answered by AwsStandIn from a local bucket folder, the
 * map built from its transfer, copying a content Uri into app storage, and byte formatting.
 */
package com.talvovel.twingo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AwsStandIn;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void downloadsFromTheTwingoBucketAndMapsTheTransfer() throws Exception {
        File jargon = new File("src/test/resources/shows/SampleShow/jargon.txt");
        File buckets = new File(context.getCacheDir(), "buckets");
        // The folder under buckets is the bucket, and the rest is the key. The download of
        // "SampleShow/jargon.txt" is served from the copy placed here.
        new File(buckets, "twingobingomixed/SampleShow").mkdirs();
        Files.copy(jargon.toPath(), new File(buckets, "twingobingomixed/SampleShow/jargon.txt").toPath());
        AwsStandIn.install(buckets);
        File target = new File(context.getCacheDir(), "jargon.txt");
        // A one-element array lets the anonymous listener store the latest state for the polling
        // loop.
        final TransferState[] state = new TransferState[1];
        TransferObserver observer = new Util().getTransferUtility(context).download("SampleShow/jargon.txt", target, new TransferListener() {
            public void onStateChanged(int id, TransferState newState) {
                state[0] = newState;
            }

            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            }

            public void onError(int id, Exception ex) {
            }
        });
        // The transfer runs off the test thread, so this polls up to 100 times 50 ms, about 5 s.
        // It idles the main looper each round so that listener callbacks are delivered.
        for (int i = 0; i < 100 && state[0] != TransferState.COMPLETED; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(TransferState.COMPLETED, observer.getState());
        assertArrayEquals(Files.readAllBytes(jargon.toPath()), Files.readAllBytes(target.toPath()));

        // An English locale fixes the decimal point in "0.28", where some locales would give a
        // comma.
        Locale.setDefault(Locale.ENGLISH);
        Map<String, Object> map = new HashMap<String, Object>();
        new Util().fillMap(map, observer, true);
        assertEquals(observer.getId(), map.get("id"));
        assertEquals(target.getAbsolutePath(), map.get("fileName"));
        assertEquals(100, map.get("progress"));
        assertEquals("100%", map.get("percentage"));
        // Current and total bytes match because the transfer has completed.
        assertEquals("0.28 KB/0.28 KB", map.get("bytes"));
    }

    @Test
    public void copiesAContentUriIntoANewFile() throws Exception {
        File source = new File(context.getCacheDir(), "card.png");
        Files.write(source.toPath(), new byte[]{1, 2, 3, 4});
        File copy = new Util().copyContentUriToFile(context, Uri.fromFile(source));
        // Only the folder is checked: the copy lands in the app's private SampleImagesDir. Its
        // file name is not asserted.
        assertEquals(context.getDir("SampleImagesDir", Context.MODE_PRIVATE), copy.getParentFile());
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void bytesAreShownInTheLargestUnitUnder512() {
        Locale.setDefault(Locale.ENGLISH);
        // 600000 bytes is 585.94 KB, which is not under 512, so it goes to MB: 600000 / 1048576 is
        // about 0.572, giving "0.57". 1024 bytes is exactly 1.00 KB.
        assertEquals("0.57 MB", new Util().getBytesString(600000));
        assertEquals("1.00 KB", new Util().getBytesString(1024));
    }
}
