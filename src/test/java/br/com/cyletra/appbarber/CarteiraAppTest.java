package br.com.cyletra.appbarber;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.cyletra.appbarber.backend.Gateways;

import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What a client does on the points, packages and wallet screens: drawer items, list rows, dialogs, toasts. */
public abstract class CarteiraAppTest extends ClientAppTest {

    /** The gateways start unpaid in every test, whatever an earlier one switched. */
    @Before
    @After
    public void unpaid() {
        Gateways.PAID = false;
    }

    /** Waits for the activity started to be of this class (passing over others, such as permission requests) and opens it. */
    protected static <T extends Activity> T opened(Activity from, Class<T> expected) throws Exception {
        Intent[] found = new Intent[1];
        await(expected.getSimpleName() + " to open", () -> {
            for (Intent next; found[0] == null && (next = shadowOf(from).getNextStartedActivity()) != null; ) {
                found[0] = next.getComponent() != null && next.getComponent().getClassName().equals(expected.getName()) ? next : null;
            }
            return found[0] != null;
        });
        return expected.cast(open(found[0]));
    }

    /** The intent of the activity this one started for a result, of this class (passing over others). */
    protected static Intent startedForResult(Activity from, String className) {
        for (ShadowActivity.IntentForResult next; (next = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
            if (next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(className)) {
                return next.intent;
            }
        }
        throw new AssertionError("nothing started for a result: " + className);
    }

    /** Waits for the row of a list under the view that shows this text, scrolling the list down to it, and answers it. */
    protected static View awaitRow(View view, String text) {
        View[] found = new View[1];
        await("a row showing " + text, () -> {
            found[0] = row(view, text);
            RecyclerView list = recycler(view);
            for (; found[0] == null && list != null && list.canScrollVertically(1); found[0] = row(view, text)) {
                list.scrollBy(0, list.getHeight() / 2);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits for a dialog that shows this text, and answers it. */
    protected static Dialog awaitDialog(String text) {
        await("a dialog showing " + text, () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text);
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the positive button of the dialog that shows this text ("Sim", "OK"). */
    protected static void confirm(String text) {
        Dialog dialog = awaitDialog(text);
        DialogActionExtKt.getActionButton((com.afollestad.materialdialogs.MaterialDialog) dialog, WhichButton.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a toast with this text. */
    protected static void awaitToast(String text) {
        await("the toast " + text, () -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }
}
