/*
 * Declares one no-argument callback method, onChangeItemListListener, for implementers to
 * override.
 */
package br.com.cyletra.appbarber.interfaces;

public interface OnChangeItemListListener {
    void onChangeItemListListener();
}
