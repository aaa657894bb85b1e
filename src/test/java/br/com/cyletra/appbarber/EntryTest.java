package br.com.cyletra.appbarber;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.list.DialogListExtKt;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the entry and sign-in tests: preferences, dialogs, the drawer and the texts a screen shows. */
public abstract class EntryTest extends AppTest {

    /** The app's saved preferences (PREFS_PRIVATE), as its screens read them. */
    protected static Funcoes prefs() {
        return new Funcoes(RuntimeEnvironment.getApplication());
    }

    /** Opens Login from the app's start (Intro, "Entrar"). */
    protected static Login openLogin() throws Exception {
        Activity intro = launch();
        intro.findViewById(R.id.btnIntroLogin).performClick();
        return follow(intro, Login.class);
    }

    /** Waits for the activity to start one of the expected class, and opens it. */
    protected static <T extends Activity> T awaitNext(Activity from, Class<T> expected) throws Exception {
        return expected.cast(open(awaitStarted(from, expected)));
    }

    /**
     * Waits for the activity to start one of the expected class, and answers its intent. What it started before
     * without naming a class (the system's permission prompt) or for a result (the sign-in services) is passed over.
     */
    protected static Intent awaitStarted(Activity from, Class<? extends Activity> expected) {
        Intent[] found = new Intent[1];
        await(from.getClass().getSimpleName() + " to open " + expected.getSimpleName(), () -> {
            Intent next;
            while (found[0] == null && (next = shadowOf(from).peekNextStartedActivity()) != null) {
                String started = next.getComponent() == null ? null : next.getComponent().getClassName();
                if (started != null && !started.equals(expected.getName()) && !started.startsWith("com.google.android.gms.")) {
                    break;
                }
                shadowOf(from).getNextStartedActivity();
                found[0] = expected.getName().equals(started) ? next : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Answers the Google sign-in that the activity asked for, as the sign-in service does when the user picks an
     * account: the account with this id, e-mail and name, and a photo kept by the stand-in's S3.
     */
    protected static void answerGoogleSignIn(Activity activity, String id, String email, String givenName, String familyName) throws Exception {
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("Google sign-in was not asked", signIn);
        // The SDK's own reader of a stored account (its JSON form) builds the account the service would answer.
        GoogleSignInAccount account = GoogleSignInAccount.zaa(new JSONObject().put("id", id).put("email", email)
                .put("displayName", givenName + " " + familyName).put("givenName", givenName).put("familyName", familyName)
                .put("photoUrl", Utils.HOST_S3 + id + ".jpg").put("expirationTime", "4102444800").put("obfuscatedIdentifier", id)
                .put("grantedScopes", new JSONArray().put("profile").put("email")).toString());
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
    }

    /** The user allows the location permission and the device has its network location on. */
    protected static void allowLocation() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /** One row of the stand-in's store. */
    protected JSONObject row(String sql, Object... args) throws Exception {
        JSONObject row = backend.db.row(sql, args);
        assertNotNull("no row for " + sql, row);
        return row;
    }

    /** The dialog shown last, once it shows the text. */
    protected static MaterialDialog dialogShowing(String text) {
        await("a dialog showing " + text, () -> shownDialog(text) != null);
        return shownDialog(text);
    }

    /** The showing dialog with the text, the latest first: the home may show its own prompts at the same time. */
    private static MaterialDialog shownDialog(String text) {
        java.util.List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            android.app.Dialog dialog = shown.get(i);
            if (dialog instanceof MaterialDialog && dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text)) {
                return (MaterialDialog) dialog;
            }
        }
        return null;
    }

    /** Taps one of the dialog's buttons. */
    protected static void press(MaterialDialog dialog, WhichButton button) {
        DialogActionExtKt.getActionButton(dialog, button).performClick();
    }

    /** Taps the row of the dialog's list that shows the text. */
    protected static void choose(MaterialDialog dialog, String text) {
        tapRow(DialogListExtKt.getRecyclerView(dialog), text);
    }

    /** Taps the row of a list that shows the text (give or take spaces around it). */
    protected static void tapRow(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            layout(list);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && texts(holder.itemView).stream().anyMatch(shown -> shown.trim().equals(text))) {
                holder.itemView.performClick();
                return;
            }
        }
        fail("no row showing " + text + " in " + texts(list));
    }

    /** The texts of every row of a list. */
    protected static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            layout(list);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null) {
                rows.addAll(texts(holder.itemView));
            }
        }
        return rows;
    }

    /** Every text shown in the view and its children. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Waits until the activity's screen shows the text (a snackbar, a message). */
    protected static void awaitText(Activity activity, String text) {
        await("the screen to show " + text, () -> texts(activity.getWindow().getDecorView()).contains(text));
    }

    /** The names of the drawer's items, in order. */
    protected static List<String> drawerItems(Activity activity) {
        FastAdapter<IDrawerItem> adapter = drawerAdapter(activity);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof Nameable && ((Nameable<?>) adapter.getItem(i)).getName() != null) {
                names.add(((Nameable<?>) adapter.getItem(i)).getName().getText(activity));
            }
        }
        return names;
    }

    /** Opens the drawer and taps the item with that name. */
    protected static void tapDrawerItem(Activity activity, String name) {
        tapRow(drawerList(activity), name);
    }

    /** Opens the drawer and taps its account header, which lists the user's other salons in place of the items. */
    protected static void tapDrawerHeader(Activity activity) {
        // The salons listed there take the user's photo URL as their icon. A device's content resolver can't open an
        // https URL (it throws, and the item shows no icon); Robolectric's answers a stream that throws another
        // exception when read, so it gets an empty one here instead.
        Uri icon = Uri.parse(prefs().RecuperaPreferencias("imagemCliente"));
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(icon, () -> new ByteArrayInputStream(new byte[0]));
        RecyclerView list = drawerList(activity);
        View header = activity.getWindow().getDecorView().findViewById(
                activity.getResources().getIdentifier("material_drawer_account_header", "id", activity.getPackageName()));
        assertNotNull("the drawer has no account header", header);
        header.performClick();
        layout(list);
    }

    @SuppressWarnings("unchecked")
    private static FastAdapter<IDrawerItem> drawerAdapter(Activity activity) {
        return (FastAdapter<IDrawerItem>) drawerList(activity).getAdapter();
    }

    private static RecyclerView drawerList(Activity activity) {
        DrawerLayout drawer = find(activity.getWindow().getDecorView(), DrawerLayout.class, v -> true);
        assertNotNull("the screen has no drawer", drawer);
        drawer.openDrawer(Gravity.LEFT);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = find(activity.getWindow().getDecorView(), RecyclerView.class, v -> v.getAdapter() instanceof FastAdapter);
        assertNotNull("the screen has no drawer", list);
        return list;
    }

    private static void layout(View view) {
        int width = Math.max(view.getWidth(), 1080);
        int height = Math.max(view.getHeight(), 1920);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getLeft() + width, view.getTop() + height);
    }
}
