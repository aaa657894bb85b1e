/* Stand-in for the AWS Android SDK (com.amazonaws, aws-android-sdk-core/-s3): only the members the app calls; objects are stored on the project backend instead of S3. */
package com.amazonaws.services.s3.model;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/** A downloaded object: its key and its content (read fully, so the stream holds no connection). */
public class S3Object {

    private final String key;
    private final byte[] content;

    public S3Object(String key, byte[] content) {
        this.key = key;
        this.content = content;
    }

    public String getKey() {
        return key;
    }

    public InputStream getObjectContent() {
        return new ByteArrayInputStream(content);
    }
}
