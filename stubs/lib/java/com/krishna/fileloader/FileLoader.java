/* Stand-in for the File-Loader library (com.krishna.fileloader), not served by Maven Central: only the members the app calls. */
package com.krishna.fileloader;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.krishna.fileloader.listener.FileRequestListener;
import com.krishna.fileloader.pojo.FileResponse;
import com.krishna.fileloader.request.FileLoadRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads a URL into a file on a background thread and reports to the listener on the main
 * thread. Directory types: 1 = internal files dir, 2 = cache dir, anything else (the app passes 4)
 * = the app's external files dir (falling back to the internal one when there is no external
 * storage). The file keeps the URL's last path segment as its name.
 */
public class FileLoader {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Context context;
    private String uri;
    private String directoryName = "";
    private int directoryType = 4;

    private FileLoader(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static FileLoader with(Context context) {
        return new FileLoader(context);
    }

    public FileLoader load(String uri) {
        this.uri = uri;
        return this;
    }

    public FileLoader fromDirectory(String directoryName, int directoryType) {
        this.directoryName = directoryName == null ? "" : directoryName;
        this.directoryType = directoryType;
        return this;
    }

    public void asFile(final FileRequestListener<File> listener) {
        final FileLoadRequest request = new FileLoadRequest(uri, directoryName, directoryType);
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final File file = download(request);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLoad(request, new FileResponse<>(file));
                        }
                    });
                } catch (final Throwable t) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(request, t);
                        }
                    });
                }
            }
        });
    }

    private File download(FileLoadRequest request) throws IOException {
        if (request.getUri() == null || request.getUri().isEmpty()) throw new IOException("No URL to load");
        File dir = directory(request);
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
        String name = Uri.parse(request.getUri()).getLastPathSegment();
        if (name == null || name.isEmpty()) name = "download";
        name = name.replaceAll("[^A-Za-z0-9._-]", "_");
        File target = new File(dir, name);
        File partial = new File(dir, name + ".part");

        URLConnection connection = new URL(request.getUri()).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try {
            if (connection instanceof HttpURLConnection) {
                int code = ((HttpURLConnection) connection).getResponseCode();
                if (code < 200 || code > 299) throw new IOException("HTTP " + code + " for " + request.getUri());
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[16384];
                int n;
                while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            partial.delete();
            throw e;
        } finally {
            if (connection instanceof HttpURLConnection) ((HttpURLConnection) connection).disconnect();
        }
        if (target.exists() && !target.delete()) throw new IOException("Cannot replace " + target);
        if (!partial.renameTo(target)) throw new IOException("Cannot write " + target);
        return target;
    }

    private File directory(FileLoadRequest request) {
        String name = request.getDirectoryName();
        switch (request.getDirectoryType()) {
            case 1:
                return new File(context.getFilesDir(), name);
            case 2:
                return new File(context.getCacheDir(), name);
            default:
                File external = context.getExternalFilesDir(name.isEmpty() ? null : name);
                return external != null ? external : new File(context.getFilesDir(), name);
        }
    }
}
