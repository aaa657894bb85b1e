/* Stand-in for the File-Loader library (com.krishna.fileloader), not served by Maven Central: only the members the app calls. */
package com.krishna.fileloader.request;

/** What was asked for: the URL and the directory to store it in. */
public class FileLoadRequest {

    private final String uri;
    private final String directoryName;
    private final int directoryType;

    public FileLoadRequest(String uri, String directoryName, int directoryType) {
        this.uri = uri;
        this.directoryName = directoryName;
        this.directoryType = directoryType;
    }

    public String getUri() {
        return uri;
    }

    public String getDirectoryName() {
        return directoryName;
    }

    public int getDirectoryType() {
        return directoryType;
    }
}
