/*
 * Click callback that receives the clicked View and its integer position.
 */
package br.com.cyletra.appbarber.interfaces;

import android.view.View;

public interface RecyclerViewOnClickListenerHack {
    void onClickListener(View view, int position);
}
