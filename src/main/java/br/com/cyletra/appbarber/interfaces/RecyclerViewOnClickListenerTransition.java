/*
 * Click callback that receives the clicked View, its position and an ImageView.
 */
package br.com.cyletra.appbarber.interfaces;

import android.view.View;
import android.widget.ImageView;

public interface RecyclerViewOnClickListenerTransition {
    void onClickListener(View view, int position, ImageView ivUserPhoto);
}
