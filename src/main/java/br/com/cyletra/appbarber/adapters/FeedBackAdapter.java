/*
 * Shows comments with a name, date, text, star rating and photo, and supports endless scrolling. A
 * null entry in the list stands for a loading row: getItemViewType maps it to VIEW_TYPE_LOADING,
 * onCreateViewHolder inflates view_loading for it, and onBindViewHolder starts its progress bar.
 * The scroll listener added in the constructor calls onLoadMore once the last visible row is
 * within visibleThreshold of the end. It then sets isLoading, so no further request is made until
 * setLoaded is called. addItem and removeItem only edit the list; neither notifies RecyclerView.
 */
package br.com.cyletra.appbarber.adapters;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.cyletra.appbarber.R;
import br.com.cyletra.appbarber.domain.ComentarioItemLV;
import br.com.cyletra.appbarber.interfaces.OnLoadMoreListener;
import br.com.cyletra.appbarber.interfaces.RecyclerViewOnClickListenerHack;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;

public class FeedBackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ComentarioItemLV> mList;
    private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private OnLoadMoreListener onLoadMoreListener;
    private Activity activity;

    /**
     * True from the moment a load is requested until setLoaded runs; read and written by the
     * scroll listener and reset only by setLoaded.
     */
    private boolean isLoading;
    /**
     * Number of rows from the end at which the next page is requested.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;


    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public int getItemViewType(int position) {
        return mList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        }
    }

    public FeedBackAdapter(RecyclerView recyclerView, List<ComentarioItemLV> l, Activity a) {
        mList = l;
        activity = a;

        // The RecyclerView must already have a LinearLayoutManager; another kind of manager throws
        // ClassCastException here, and a missing one makes the first scroll throw
        // NullPointerException.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                .getLayoutManager();

        // Requests the next page when the list is scrolled close to its end
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager
                        .findLastVisibleItemPosition();
                // With 20 items and the last visible row at position 15, 20 <= 15 + 5 holds and a
                // load starts; at position 14 it does not. isLoading is set even when no listener
                // is registered, so paging stays blocked until setLoaded.
                if (!isLoading
                        && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                    isLoading = true;
                }
            }
        });
    }

    public void setRecyclerViewOnClickListenerHack(RecyclerViewOnClickListenerHack r){
        mRecyclerViewOnClickListenerHack = r;
    }

    private class FeedbackViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView feedNome;
        TextView feedComentario;
        SimpleDraweeView feedImg;
        TextView feedData;
        RatingBar feedRating;

        public FeedbackViewHolder(View itemView) {
            super(itemView);
            feedImg = (SimpleDraweeView) itemView.findViewById(R.id.feedback_imagem);
            feedNome = (TextView) itemView.findViewById(R.id.feedback_name);
            feedData = (TextView) itemView.findViewById(R.id.feedback_date);
            feedComentario = (TextView) itemView.findViewById(R.id.feedback_comentario);
            feedRating = (RatingBar) itemView.findViewById(R.id.feedback_rating);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mRecyclerViewOnClickListenerHack != null){
                mRecyclerViewOnClickListenerHack.onClickListener(v, getPosition());
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(activity).inflate(R.layout.list_comentarios, parent, false);

            vh = new FeedbackViewHolder(v);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View v = LayoutInflater.from(activity)
                    .inflate(R.layout.view_loading, parent, false);

            vh = new LoadingViewHolder(v);
        } else {
            // Any other view type gets no holder; getItemViewType only returns 0 or 1.
            vh = null;
        }
        return vh;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof FeedbackViewHolder) {
            FeedbackViewHolder feedbackViewHolder = (FeedbackViewHolder) holder;
            feedbackViewHolder.feedData.setText(mList.get(position).getData());
            feedbackViewHolder.feedComentario.setText(StringEscapeUtils.unescapeJava(mList.get(position).getComentario()));
            feedbackViewHolder.feedNome.setText(mList.get(position).getNome());
            // The rating string must parse as a float, such as "4.5"; anything else throws
            // NumberFormatException while binding.
            feedbackViewHolder.feedRating.setRating(Float.parseFloat(mList.get(position).getNota()));


            String imageUrl = "";

            // An empty image address is replaced by a fixed placeholder URI before parsing; a null
            // address throws NullPointerException here.
            if (!mList.get(position).getImagem().equals("")) {
                imageUrl = mList.get(position).getImagem();
            } else {
                imageUrl = "http://about:blank";
            }

            Uri imageUri = Uri.parse(imageUrl);
            feedbackViewHolder.feedImg.setImageURI(imageUri);

        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    /**
     * The item goes at the end, and a null item adds the loading row; nothing is notified, so the
     * caller has to call a notify method afterwards.
     */
    public void addItem(ComentarioItemLV feedItem) {
        mList.add(feedItem);
    }

    @Override
    public int getItemCount() {

        // A null list counts as empty instead of throwing.
        return mList == null ? 0 : mList.size();
    }

    public void setLoaded() {
        isLoading = false;
    }

    /**
     * Removes only the first entry whose codigo equals id and does nothing if none matches; a null
     * entry (the loading row) met before the match throws NullPointerException.
     */
    public void removeItem(String id) {
        for(int i=0; i< mList.size(); i++) {
            if(mList.get(i).getCodigo().equals(id)) {
                mList.remove(i);
                break;
            }
        }
    }

}
