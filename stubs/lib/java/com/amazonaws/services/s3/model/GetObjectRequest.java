/* Stand-in for the AWS Android SDK (com.amazonaws, aws-android-sdk-core/-s3): only the members the app calls; objects are stored on the project backend instead of S3. */
package com.amazonaws.services.s3.model;

/** Download of the object under a bucket and key. */
public class GetObjectRequest {

    private final String bucketName;
    private final String key;

    public GetObjectRequest(String bucketName, String key) {
        this.bucketName = bucketName;
        this.key = key;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getKey() {
        return key;
    }
}
