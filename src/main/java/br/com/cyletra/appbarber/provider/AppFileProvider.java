/*
 * Subclasses the androidx FileProvider under the app's own class name, adding nothing to it.
 */
package br.com.cyletra.appbarber.provider;

import androidx.core.content.FileProvider;

public class AppFileProvider
        extends FileProvider {

}
