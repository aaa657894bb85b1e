/* Stand-in for the File-Loader library (com.krishna.fileloader), not served by Maven Central: only the members the app calls. */
package com.krishna.fileloader.pojo;

/** The result of a load: its body is the loaded object (here the downloaded File). */
public class FileResponse<T> {

    private final T body;

    public FileResponse(T body) {
        this.body = body;
    }

    public T getBody() {
        return body;
    }
}
