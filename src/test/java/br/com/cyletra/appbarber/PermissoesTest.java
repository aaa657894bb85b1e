package br.com.cyletra.appbarber;

import android.Manifest;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PermissoesTest extends EntryTest {

    /** PermissoesActivity, which nothing opens, works from its manifest entry: once the user allows the four permissions it notes so and opens Intro. */
    @Test
    public void allowedPermissionsAreNotedAndIntroOpens() throws Exception {
        PermissoesActivity screen = (PermissoesActivity) open(new Intent(RuntimeEnvironment.getApplication(), PermissoesActivity.class));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.findViewById(R.id.btnProsseguir).performClick();

        assertEquals("1", prefs().RecuperaPreferencias("permission"));
        assertEquals(Intro.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
