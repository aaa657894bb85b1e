/*
 * Part of the start (see Launcher): what Android, the app's host, does for an app before its first screen and
 * Robolectric leaves out. It creates the content providers of the app's manifest (PicassoProvider,
 * FacebookInitProvider, the FileProvider), as a device does when it starts the app's process, and gives the app a
 * native library folder, which every app has on a device and which Fresco needs. A new process also starts with
 * FileProvider's cache of shared folders empty, as each test's app does here.
 */
package br.com.cyletra.appbarber.start;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

public final class Host {
    private Host() {
    }

    public static void prepare() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
    }
}
