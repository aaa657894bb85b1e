package br.com.cyletra.appbarber;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What a user does on the client's screens: drawer items, dialogs, popup menus, list rows, a picked photo. */
public abstract class ClientAppTest extends AppTest {

    /**
     * Lets the app run, and its clock go on, until the condition holds (20 s at most): like AppTest.await, but time
     * also passes on the app's clock, so what the app or a library schedules for later (Picasso hands its decoded
     * images over after a short delay) happens too.
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Taps the drawer item with this name. */
    protected static void drawer(Activity activity, int name) {
        drawer(activity, activity.getString(name));
    }

    /** Forgets the screens an activity started so far, so that the next one asked for is the user's next step. */
    protected static void forgetStarted(Activity activity) {
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drained
        }
    }

    /** The newest dialog on screen that holds a view with this id, once shown. */
    protected static MaterialDialog dialogWith(int viewId) {
        MaterialDialog[] found = new MaterialDialog[1];
        waitFor("a dialog with " + viewId, () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof MaterialDialog && dialog.isShowing() && dialog.findViewById(viewId) != null) {
                    found[0] = (MaterialDialog) dialog;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The newest dialog on screen that shows this text. */
    protected static MaterialDialog dialogShowing(String text) {
        MaterialDialog[] found = new MaterialDialog[1];
        waitFor("a dialog showing " + text, () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof MaterialDialog && dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text)) {
                    found[0] = (MaterialDialog) dialog;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The newest platform alert dialog shown (the latest dialog of all may be another kind). */
    protected static AlertDialog alertDialog() {
        AlertDialog latest = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) {
                latest = (AlertDialog) dialog;
            }
        }
        assertNotNull("no alert dialog", latest);
        return latest;
    }

    /** Taps an item of the newest list dialog on screen (the platform's or AppCompat's AlertDialog). */
    protected static void chooseItem(int index) {
        android.widget.ListView list = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof androidx.appcompat.app.AlertDialog && ((androidx.appcompat.app.AlertDialog) dialog).getListView() != null) {
                list = ((androidx.appcompat.app.AlertDialog) dialog).getListView();
            } else if (dialog instanceof AlertDialog && ((AlertDialog) dialog).getListView() != null) {
                list = ((AlertDialog) dialog).getListView();
            }
        }
        assertNotNull("no list dialog", list);
        list.performItemClick(list.getChildAt(index), index, list.getAdapter().getItemId(index));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a button of a platform alert dialog. */
    protected static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void press(MaterialDialog dialog, WhichButton button) {
        DialogActionExtKt.getActionButton(dialog, button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the item with this title in the popup menu on screen. */
    protected static void popupItem(String title) {
        List<View> windows = windows();
        for (int w = windows.size() - 1; w >= 0; w--) {
            ListView list = listUnder(windows.get(w));
            if (list == null) {
                continue;
            }
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof MenuItemImpl && title.contentEquals(((MenuItemImpl) item).getTitle())) {
                    list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        fail("no popup item " + title);
    }

    /** The titles of the visible items of the popup menu on screen. */
    protected static List<String> popupItems() {
        List<View> windows = windows();
        List<String> titles = new ArrayList<>();
        for (int w = windows.size() - 1; w >= 0 && titles.isEmpty(); w--) {
            ListView list = listUnder(windows.get(w));
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                if (list.getAdapter().getItem(i) instanceof MenuItemImpl) {
                    titles.add(((MenuItemImpl) list.getAdapter().getItem(i)).getTitle().toString());
                }
            }
        }
        return titles;
    }

    /** The root views of the windows on screen (activities, dialogs, popups), oldest first. */
    private static List<View> windows() {
        Object global = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(ClientAppTest.class.getClassLoader(),
                "android.view.WindowManagerGlobal"), "getInstance");
        return new ArrayList<>(ReflectionHelpers.<List<View>>getField(global, "mViews"));
    }

    private static ListView listUnder(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = listUnder(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /** A photo on the device, as the gallery hands it over: a JPEG the stand-in also serves. */
    protected static Intent pickedPhoto(Activity activity) throws Exception {
        File photo = new File(activity.getCacheDir(), "galeria.jpg");
        try (InputStream in = ClientAppTest.class.getResourceAsStream("/s3/post-degrade.jpg")) {
            Files.copy(in, photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return new Intent().setData(android.net.Uri.fromFile(photo));
    }
}
