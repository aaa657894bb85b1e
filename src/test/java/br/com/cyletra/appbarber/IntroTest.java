package br.com.cyletra.appbarber;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class IntroTest extends EntryTest {

    /** Job 1: the launcher is the five-page tour, and "Entrar" asks for the Login screen. */
    @Test
    public void tourPagesThroughFivePagesAndEntrarOpensLogin() throws Exception {
        Activity intro = launch();
        assertEquals(Intro.class, intro.getClass());
        ViewPager pager = intro.findViewById(R.id.main_scrolllayout);
        int[] texts = {R.string.txt_intro_01, R.string.txt_intro_02, R.string.txt_intro_03, R.string.txt_intro_04, R.string.txt_intro_05};
        assertEquals(5, pager.getAdapter().getCount());
        for (int page = 0; page < texts.length; page++) {
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(intro.getString(texts[page]), ((TextView) shownPage(pager).findViewById(R.id.text)).getText().toString());
        }

        intro.findViewById(R.id.btnIntroLogin).performClick();
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
    }

    /** Job 1, "Salões": with the location allowed, a newcomer (no pre-registration yet) is asked to sign up first. */
    @Test
    public void salonsButtonLeadsANewcomerToSignUp() throws Exception {
        allowLocation();
        Activity intro = launch();
        intro.findViewById(R.id.btnIntroSaloes).performClick();
        follow(intro, SignUp.class);
    }

    /** The page the pager scrolled to: its child laid out at the pager's scroll position. */
    private static View shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == pager.getScrollX() && child.findViewById(R.id.text) != null) {
                return child;
            }
        }
        throw new AssertionError("no page shown");
    }
}
