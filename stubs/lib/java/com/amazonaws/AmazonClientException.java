/* Stand-in for the AWS Android SDK (com.amazonaws, aws-android-sdk-core/-s3): only the members the app calls; objects are stored on the project backend instead of S3. */
package com.amazonaws;

/** Thrown when a request cannot be sent or the backend refuses it. */
public class AmazonClientException extends RuntimeException {

    public AmazonClientException(String message) {
        super(message);
    }

    public AmazonClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
