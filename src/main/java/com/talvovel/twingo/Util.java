/*
 * Builds AWS clients on first use and keeps them in this Util object: an S3 client in us-east-2
 * and an SNS client in us-west-2, both with Cognito caching credentials, plus a TransferUtility
 * bound to the twingobingomixed bucket. Other helpers format byte counts, copy a content Uri into
 * a private file, fill one transfer row's map from a TransferObserver, and register a push token
 * with SNS. The cache lives in instance fields, so each new Util makes its own clients, and
 * createPlatformEndpoint needs getSNSClient to have run on the same object first.
 */
package com.talvovel.twingo;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.UUID;

public class Util {

    private CognitoCachingCredentialsProvider sCredProvider;
    private AmazonS3Client sS3Client;
    private AmazonSNSClient snsClient;
    private TransferUtility sTransferUtility;

    /**
     * Makes a new provider on every call and replaces sCredProvider; the getters call it only
     * while their own client is still unbuilt.
     */
    private CognitoCachingCredentialsProvider getCredProvider(Context context) {
        sCredProvider = new CognitoCachingCredentialsProvider(
                context.getApplicationContext(),
                "us-east-2:YOUR_IDENTITY_POOL_ID",
                Regions.US_EAST_2);
        return sCredProvider;
    }

    public AmazonS3Client getS3Client(Context context) {
        if (sS3Client == null) {
            CognitoCachingCredentialsProvider credentialsProvider = getCredProvider(context);
            sS3Client = new AmazonS3Client(credentialsProvider);
            sS3Client.setRegion(Region.getRegion(Regions.fromName("us-east-2")));
        }
        return sS3Client;
    }

    public AmazonSNSClient getSNSClient(Context context) {
        if (snsClient == null) {
            CognitoCachingCredentialsProvider credentialsProvider = getCredProvider(context);
            snsClient = new AmazonSNSClient(credentialsProvider);
            // SNS uses us-west-2, the region of the ARNs in createPlatformEndpoint, while S3 uses
            // us-east-2.
            snsClient.setRegion(Region.getRegion(Regions.US_WEST_2));
        }
        return snsClient;
    }

    public TransferUtility getTransferUtility(Context context) {
        if (sTransferUtility == null) {
            // The default bucket lets transfers started from this utility omit a bucket name;
            // getS3Client builds the S3 client here if it does not exist yet.
            sTransferUtility = TransferUtility.builder()
                    .context(context.getApplicationContext())
                    .s3Client(getS3Client(context.getApplicationContext()))
                    .defaultBucket("twingobingomixed")
                    .build();
        }
        return sTransferUtility;
    }

    /**
     * Gets the string of bytes in KB/MB/GB/TB
     *
     * @param bytes Size in Bytes
     * @return Size in KB/MB/GB/TB
     */
    public String getBytesString(long bytes) {
        // Divides by 1024 once per unit and stops at the first value under 512, so 600 bytes gives
        // 0.59 KB and 1048576 gives 1.00 MB (1024 KB is not under 512); 512 TB or more returns the
        // empty string.
        String[] quantifiers = new String[]{
                "KB", "MB", "GB", "TB"
        };
        double speedNum = bytes;
        for (int i = 0; i < quantifiers.length; i++) {
            speedNum /= 1024;
            if (speedNum < 512) {
                return String.format("%.2f", speedNum) + " " + quantifiers[i];
            }
        }
        return "";
    }

    /**
     * Copies the contents of a Uri into a new file
     *
     * @param contentUri
     * @return File
     * @throws IOException
     */
    public File copyContentUriToFile(Context context, Uri contentUri)
            throws IOException {
        final ContentResolver contentResolver = context.getContentResolver();
        final InputStream inputStream = contentResolver.openInputStream(contentUri);
        // A random UUID name keeps each copy distinct inside the private SampleImagesDir folder;
        // nothing here deletes the file, so the caller owns it.
        final File targetFile = new File(
                context.getDir("SampleImagesDir", Context.MODE_PRIVATE),
                UUID.randomUUID().toString());

        targetFile.createNewFile();
        final FileOutputStream targetOutputStream = new FileOutputStream(targetFile);
        final byte buffer[] = new byte[2046];
        int read;

        // The finally block closes both streams whether the copy finishes or a read or write
        // throws.
        try {
            while ((read = inputStream.read(buffer)) != -1) {
                targetOutputStream.write(buffer, 0, read);
            }

            targetOutputStream.flush();
        } finally {
            targetOutputStream.close();
            inputStream.close();
        }

        return targetFile;
    }

    public void fillMap(Map<String, Object> map, TransferObserver observer, boolean isChecked) {
        // Percent done, e.g. 250 of 1000 bytes gives 25 and the text 25%; with a total of zero the
        // double division gives NaN or Infinity, which the int cast turns into 0 or
        // Integer.MAX_VALUE.
        int progress = (int) ((double) observer.getBytesTransferred() * 100 / observer.getBytesTotal());
        map.put("id", observer.getId());
        map.put("checked", isChecked);
        map.put("fileName", observer.getAbsoluteFilePath());
        map.put("progress", progress);
        map.put("bytes",
                getBytesString(observer.getBytesTransferred()) + "/"
                        + getBytesString(observer.getBytesTotal()));
        map.put("state", observer.getState());
        map.put("percentage", progress + "%");
    }


    /**
     * Registers the device token with the SNS platform application, then subscribes the new
     * endpoint to a topic; snsClient must already exist from getSNSClient, and a null result skips
     * the subscription.
     */
    public CreatePlatformEndpointResult createPlatformEndpoint(String customData, String platformToken) {
        CreatePlatformEndpointRequest platformEndpointRequest = new CreatePlatformEndpointRequest();
        platformEndpointRequest.setToken(platformToken);
        platformEndpointRequest.setPlatformApplicationArn("arn:aws:sns:us-west-2:000000000000:app/GCM/Twingo");
        // Pins the client to the us-west-2 service URL, matching the region in the ARNs used here.
        snsClient.setEndpoint("https://sns.us-west-2.amazonaws.com");
        CreatePlatformEndpointResult endpointResult = snsClient.createPlatformEndpoint(platformEndpointRequest);
        if (endpointResult != null) {
            String endpointArn = endpointResult.getEndpointArn();
            Log.d("TwingoEndpoint", endpointArn);
            String bucket = "twingobingomixed";
            if (bucket.endsWith("sandbox")) {
                Log.d("TwingoTopicTesters", endpointArn);
                snsClient.subscribe("arn:aws:sns:us-west-2:000000000000:Testers", "application", endpointArn);
            } else {
                Log.d("TwingoTopicPush", endpointArn);
                snsClient.subscribe("arn:aws:sns:us-west-2:000000000000:TwingoPush", "application", endpointArn);
            }


        }
        return endpointResult;
    }

}
