package com.talvovel.twingo;

/**
 * Identifiers for the remote pool and bucket; each region must be where that resource was created.
 */
public class Constants {
    /*
     *  You should replace these values with your own.
     */
    public static final String COGNITO_POOL_ID = "YOUR_COGNITO_POOL_ID";

    /*
     *  You should replace these values with your own.
     */
    public static final String BUCKET_NAME = "YOUR_BUCKET_NAME";

    /*
     * Regions for your Cognito pool and your S3 bucket.
     * Make sure to change if your regions are different.
     */
    public static final String COGNITO_POOL_REGION = "us-east-2";
    public static final String BUCKET_REGION = "us-east-2";
}
