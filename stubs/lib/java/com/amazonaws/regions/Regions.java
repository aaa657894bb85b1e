/* Stand-in for the AWS Android SDK (com.amazonaws, aws-android-sdk-core/-s3): only the members the app calls; objects are stored on the project backend instead of S3. */
package com.amazonaws.regions;

/** AWS regions the app names. */
public enum Regions {
    US_WEST_2
}
