/* Stand-in for the AWS Android SDK (com.amazonaws, aws-android-sdk-core/-s3): only the members the app calls; objects are stored on the project backend instead of S3. */
package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;

/**
 * Takes the identity pool and region the app names, but makes no Cognito call: the backend that
 * stores the objects needs no AWS credentials. The S3 client reaches the app's resources through
 * the Context kept here.
 */
public class CognitoCachingCredentialsProvider {

    private final Context context;

    public CognitoCachingCredentialsProvider(Context context, String identityPoolId, Regions region) {
        if (context == null) throw new IllegalArgumentException("context is null");
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The app Context (stand-in only: the S3 client reads the backend certificate through it). */
    public Context getContext() {
        return context;
    }
}
