/* Stand-in for the EasyImage 2.x library (pl.aprilapps.easyphotopicker), not served by Maven Central: only the members the app calls. */
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the camera, the gallery or a chooser of both, and turns the result into files in the
 * cache dir. The request codes are the ones the app's onActivityResult filters on. The camera
 * writes into a MediaStore entry made for it (no FileProvider is needed); the picture is copied
 * into a file and the entry removed. The int "type" given when opening comes back in the
 * callbacks; it and the camera entry are kept in preferences in case the activity is recreated.
 */
public final class EasyImage {

    /**
     * The library also has a DOCUMENTS source, which this enum lacks.
     */
    public enum ImageSource {GALLERY, CAMERA}

    public interface Callbacks {
        void onImagePickerError(Exception e, ImageSource source, int type);

        void onImagesPicked(List<File> imageFiles, ImageSource source, int type);

        void onCanceled(ImageSource source, int type);
    }

    static final int REQ_CAMERA = 9068;
    static final int REQ_GALLERY = 4972;
    static final int REQ_CHOOSER = 32768;

    private static final String PREFS = "pl.aprilapps.easyphotopicker";
    private static final String KEY_TYPE = "type";
    private static final String KEY_CAMERA_URI = "camera_uri";

    private EasyImage() {
    }

    public static void openCameraForImage(Activity activity, int type) {
        remember(activity, type);
        activity.startActivityForResult(cameraIntent(activity), REQ_CAMERA);
    }

    public static void openGallery(Activity activity, int type) {
        remember(activity, type);
        activity.startActivityForResult(galleryIntent(), REQ_GALLERY);
    }

    public static void openChooserWithGallery(Activity activity, String chooserTitle, int type) {
        remember(activity, type);
        Intent chooser = Intent.createChooser(galleryIntent(), chooserTitle);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent(activity)});
        activity.startActivityForResult(chooser, REQ_CHOOSER);
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, Callbacks callbacks) {
        if (requestCode != REQ_CAMERA && requestCode != REQ_GALLERY && requestCode != REQ_CHOOSER) return;
        SharedPreferences prefs = prefs(activity);
        int type = prefs.getInt(KEY_TYPE, 0);
        String stored = prefs.getString(KEY_CAMERA_URI, null);
        Uri cameraUri = stored == null ? null : Uri.parse(stored);

        ImageSource source;
        if (requestCode == REQ_GALLERY) {
            source = ImageSource.GALLERY;
        } else if (requestCode == REQ_CAMERA) {
            source = ImageSource.CAMERA;
        } else {
            boolean picked = data != null && ((data.getData() != null && !data.getData().equals(cameraUri)) || data.getClipData() != null);
            source = picked ? ImageSource.GALLERY : ImageSource.CAMERA;
        }

        try {
            if (resultCode == Activity.RESULT_CANCELED) {
                callbacks.onCanceled(source, type);
            } else if (resultCode != Activity.RESULT_OK) {
                callbacks.onImagePickerError(new IOException("Picker ended with result " + resultCode), source, type);
            } else {
                List<File> files;
                try {
                    files = source == ImageSource.CAMERA ? fromCamera(activity, cameraUri, data) : fromGallery(activity, data);
                } catch (Exception e) {
                    callbacks.onImagePickerError(e, source, type);
                    return;
                }
                callbacks.onImagesPicked(files, source, type);
            }
        } finally {
            if (cameraUri != null) {
                try {
                    activity.getContentResolver().delete(cameraUri, null, null);
                } catch (Exception ignored) {
                    // The entry may already be gone.
                }
            }
            prefs.edit().remove(KEY_CAMERA_URI).apply();
        }
    }

    private static Intent galleryIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }

    /** A capture intent writing into a new MediaStore entry, or returning a thumbnail if none can be made. */
    private static Intent cameraIntent(Context context) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri output = null;
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "EasyImage_" + System.currentTimeMillis() + ".jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // The library has the camera write to a file of its own shared through a FileProvider;
            // here the picture goes into an entry of the shared external images collection, which
            // only handleActivityResult deletes.
            output = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception ignored) {
            // No writable media store: fall back to the thumbnail in the result.
        }
        SharedPreferences.Editor editor = prefs(context).edit();
        if (output != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            editor.putString(KEY_CAMERA_URI, output.toString());
        } else {
            editor.remove(KEY_CAMERA_URI);
        }
        editor.apply();
        return intent;
    }

    private static List<File> fromCamera(Context context, Uri output, Intent data) throws IOException {
        List<File> files = new ArrayList<>();
        IOException failure = null;
        if (output != null) {
            try {
                File file = copy(context, output, 0);
                if (file.length() > 0) {
                    files.add(file);
                    return files;
                }
                file.delete();
            } catch (IOException e) {
                failure = e;
            }
        }
        // Some camera apps ignore the output entry and return only a thumbnail.
        Bundle extras = data == null ? null : data.getExtras();
        Object thumbnail = extras == null ? null : extras.get("data");
        if (!(thumbnail instanceof Bitmap)) {
            throw failure != null ? failure : new IOException("The camera returned no picture");
        }
        File file = newFile(context, ".jpg", 0);
        try (OutputStream out = new FileOutputStream(file)) {
            ((Bitmap) thumbnail).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        files.add(file);
        return files;
    }

    private static List<File> fromGallery(Context context, Intent data) throws IOException {
        List<Uri> uris = new ArrayList<>();
        if (data != null && data.getClipData() != null) {
            ClipData clip = data.getClipData();
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) uris.add(clip.getItemAt(i).getUri());
            }
        }
        if (uris.isEmpty() && data != null && data.getData() != null) uris.add(data.getData());
        if (uris.isEmpty()) throw new IOException("No image was picked");
        List<File> files = new ArrayList<>();
        for (int i = 0; i < uris.size(); i++) files.add(copy(context, uris.get(i), i));
        return files;
    }

    private static File copy(Context context, Uri uri, int index) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        String extension = null;
        String mime = resolver.getType(uri);
        if (mime != null) extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
        File file = newFile(context, extension == null ? ".jpg" : "." + extension, index);
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) throw new IOException("Cannot read " + uri);
            byte[] buffer = new byte[16384];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        } catch (IOException | RuntimeException e) {
            file.delete();
            throw e;
        }
        return file;
    }

    private static File newFile(Context context, String extension, int index) throws IOException {
        File dir = new File(context.getCacheDir(), "EasyImage");
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
        return new File(dir, "IMG_" + System.currentTimeMillis() + "_" + index + extension);
    }

    private static void remember(Context context, int type) {
        prefs(context).edit().putInt(KEY_TYPE, type).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
