/*
 * Shows timeline posts from a list in RecyclerView cards and handles a popup menu for each post.
 * onBindViewHolder fills a card from mList and sets up three click paths: the card goes to the
 * registered RecyclerViewOnClickListenerHack, the post image opens Anexo, and the menu button
 * opens a popup to edit, delete, log or share the post. Delete runs the inner PocessoExcluirPosts
 * task, which calls the remote removePostagem service and, if it reports success, drops the
 * matching entries from mList on the UI thread. The user id read at construction and the
 * preference helper f are shared by the menu and that task.
 */
package br.com.cyletra.appbarber.adapters;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.cyletra.appbarber.Anexo;
import br.com.cyletra.appbarber.Funcoes;
import br.com.cyletra.appbarber.JSONParser;
import br.com.cyletra.appbarber.R;
import br.com.cyletra.appbarber.Timeline;
import br.com.cyletra.appbarber.TimelineEditPost;
import br.com.cyletra.appbarber.UtilKt;
import br.com.cyletra.appbarber.Utils;
import br.com.cyletra.appbarber.domain.PostsItemLV;
import br.com.cyletra.appbarber.interfaces.RecyclerViewOnClickListenerHack;
import br.com.cyletra.appbarber.processos.ProcessoInsereLog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.mikepenz.iconics.view.IconicsImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import customfonts.MyTextView;

import java.io.ByteArrayOutputStream;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The caller's list is kept by reference, not copied, so the caller and this adapter see the same
 * entries; changes made outside must still be followed by a notify call.
 */
public class PostsAdapter extends RecyclerView.Adapter<PostsAdapter.PostsHolder> {

    /**
     * Optional card-click listener; clicks are ignored while it is null.
     */
    private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;
    private LayoutInflater mLayoutInflater;
    List<PostsItemLV> mList;
    /**
     * Read from preferences once in the constructor and sent as the first parameter of every
     * delete request, so a later preference change is not seen by an adapter that already exists.
     */
    String id;
    Context context;
    Activity activity;
    private Funcoes f;
    /**
     * Kept in a field so the Picasso Target outlives the share click; Picasso holds targets only
     * weakly, and a collected target would never get onBitmapLoaded.
     */
    private Target shareTarget;

    public PostsAdapter(Activity activity,Context context, List<PostsItemLV> l){
        this.mList = l;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.activity = activity;

        f = new Funcoes(this.context);
        id = f.RecuperaPreferencias("id");
    }

    @Override
    public PostsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View v = mLayoutInflater.inflate(R.layout.view_timeline_post, parent, false);

        return new PostsHolder(v);
    }

    @Override
    public void onBindViewHolder(PostsHolder postsHolder, int position) {
        String fotousuario = mList.get(position).getFotousuario();
        String imagem = mList.get(position).getImagem();
        // usucadastro and codigo are captured at bind time, so owner checks, delete and log use
        // the post this row showed when bound, while edit, share and the image click look up the
        // current adapter position.
        final String usucadastro = mList.get(position).getUsucadastro();
        final String codigo = mList.get(position).getCodigo();
        final boolean isComImagem;
        String url_img = fotousuario;

        // An empty user photo is swapped for a fixed placeholder URL before Uri.parse.
        if (url_img.equals("")){
            url_img = "http://about:blank";
        }

        // Visibility is set on both branches because holders are recycled: a holder that showed an
        // image could otherwise keep thumbPost visible for a post without one.
        if (imagem.equals("")){
            postsHolder.thumbPost.setVisibility(View.GONE);
            isComImagem = false;
            imagem = "http://about:blank";
        } else {
            postsHolder.thumbPost.setVisibility(View.VISIBLE);
            isComImagem = true;
        }

        postsHolder.imgMenuPost.setOnClickListener(v -> {
            PopupMenu popup = new PopupMenu(context,v, Gravity.BOTTOM);
            popup.getMenuInflater().inflate(R.menu.menu_post, popup.getMenu());
            // The owner of the post, whose usucadastro equals the stored usucodigo, sees menu
            // items 0 to 2. Anyone else sees item 1 only when the "gestor" preference is "1".
            // Visibility of any later item is not changed here.
            if (usucadastro.equals(f.RecuperaPreferencias("usucodigo"))){
                popup.getMenu().getItem(0).setVisible(true);
                popup.getMenu().getItem(1).setVisible(true);
                popup.getMenu().getItem(2).setVisible(true);
            } else {
                if (f.RecuperaPreferencias("gestor").equals("1"))
                    popup.getMenu().getItem(1).setVisible(true);
                else
                    popup.getMenu().getItem(1).setVisible(false);

                popup.getMenu().getItem(0).setVisible(false);
                popup.getMenu().getItem(2).setVisible(false);
            }
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    boolean x = false;
                    switch (item.getItemId()) {
                        case R.id.menEditarPost:
                            Intent truYEditPost = new Intent();
                            // These extras read mList at click time, using the holder's current
                            // adapter position.
                            int pos = postsHolder.getAdapterPosition();
                            if (pos == RecyclerView.NO_POSITION) break;
                            truYEditPost.putExtra("poscodigo",mList.get(pos).getCodigo());
                            truYEditPost.putExtra("descricao",mList.get(pos).getDescricao());
                            truYEditPost.putExtra("imagem",mList.get(pos).getImagem());
                            truYEditPost.setClass(context, TimelineEditPost.class);
                            activity.startActivityForResult(truYEditPost, Timeline.NEWPOST_REQUEST);
                            break;
                        case R.id.menExcluirPost:
                            String msg = context.getString(R.string.excluir_postagem);
                            String m = context.getString(R.string.confirmar_exclusao);
                            String sim = context.getString(R.string.btn_sim);
                            String nao  = context.getString(R.string.btn_nao);

                            // The yes callback starts the delete task and the no callback only
                            // dismisses. The false argument is passed through unchanged to
                            // UtilKt.showAlertYesNo.
                            UtilKt.showAlertYesNo(context,
                                    m,
                                    msg,
                                    sim,
                                    nao,
                                    false,
                                    (Function1<MaterialDialog, Unit>) materialDialog -> {

                                        // Parameter order matters: index 0 is the user id and
                                        // index 1 is the post code, as read by doInBackground and
                                        // onProgressUpdate.
                                        PocessoExcluirPosts process = new PocessoExcluirPosts(context);
                                        process.execute(new String[]{id, codigo});

                                        materialDialog.dismiss();
                                        return null;
                                    },
                                    (Function1<MaterialDialog, Unit>) materialDialog -> {
                                        materialDialog.dismiss();
                                        return null;

                                    })
                                    .show();
                            break;
                        case R.id.menDenunciarPost:
                            // Sends the bound post code with the fixed value "7" to
                            // ProcessoInsereLog; no result is handled here.
                            ProcessoInsereLog pd = new ProcessoInsereLog(context);
                            pd.execute(new String[]{codigo, "7"});
                            break;
                        case R.id.menCompartilharPost:
                            int posShare = postsHolder.getAdapterPosition();
                            if (posShare == RecyclerView.NO_POSITION) break;
                            // Without storage permission this click only requests it, with request
                            // code 2145. Both branches make the same request and differ only in
                            // the log line, so the user must pick Share again once permission is
                            // granted.
                            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},2145);
                                    Log.e("Permissão","Já Negou");
                                } else {
                                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},2145);
                                    Log.e("Permissão","Nunca Permitiu");
                                }
                            } else if(isComImagem) {
                                // Assigning the anonymous Target to shareTarget in the same
                                // expression keeps a strong reference while Picasso loads the
                                // image.
                                Picasso.get().load(mList.get(posShare).getImagem()).into(shareTarget = new Target(){

                                    @Override
                                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                        shareIntent.setType("image/jpeg");
                                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                                        // The compressed bytes in this stream are not used
                                        // afterwards; the shared stream comes from the MediaStore
                                        // insert below.
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                                        // MediaStore.Images.Media.insertImage saves the bitmap to
                                        // the gallery with the description as its title and
                                        // returns a content URI string. That URI becomes
                                        // EXTRA_STREAM, which needs the storage permission checked
                                        // above.
                                        shareIntent.putExtra(android.content.Intent.EXTRA_STREAM,
                                                Uri.parse(MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, mList.get(posShare).getDescricao(), null
                                                ))
                                        );

                                        shareIntent.putExtra(Intent.EXTRA_TEXT, StringEscapeUtils.unescapeJava(mList.get(posShare).getDescricao()));
                                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        activity.startActivity(Intent.createChooser(shareIntent, "Selecione uma opção"));
                                    }

                                    @Override
                                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                        Log.e("onBitmapFailed","Falhou Imagem");
                                    }

                                    @Override
                                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                                    }
                                });
                            } else {
                                // Posts without an image are shared as plain text only, still
                                // unescaped as above.
                                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                shareIntent.setType("text/*");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, StringEscapeUtils.unescapeJava(mList.get(posShare).getDescricao()));
                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                activity.startActivity(Intent.createChooser(shareIntent, "Selecione uma opção"));
                            }

                            break;
                        default:
                            return onMenuItemClick(item);
                    }
                    // x is never set to true, so every handled item returns false.
                    return x;
                }
            });

            popup.show();
        });

        // imagem is already the placeholder URL when the post has no image, so this parse never
        // sees an empty string.
        Uri uriPhotoPost = Uri.parse(imagem);
        Uri uriPhotoUser = Uri.parse(url_img);
        postsHolder.thumbUser.setImageURI(uriPhotoUser);
        postsHolder.txtNome.setText(mList.get(position).getNome());
        postsHolder.txtData.setText(mList.get(position).getData());

        // Like the image, the text view's visibility is reset on every bind so recycled holders do
        // not keep stale text.
        if (mList.get(position).getDescricao().equals("")) {
            postsHolder.txtTimelinePost.setVisibility(View.GONE);
        } else {
            postsHolder.txtTimelinePost.setVisibility(View.VISIBLE);
            postsHolder.txtTimelinePost.setText(StringEscapeUtils.unescapeJava(mList.get(position).getDescricao()));
        }
        if (isComImagem) {
            postsHolder.thumbPost.setImageURI(uriPhotoPost);
        }
        // Reads the position at click time and does nothing if the holder has been detached
        // (NO_POSITION). The "nome" extra is always an empty string.
        postsHolder.thumbPost.setOnClickListener(v -> {
            int posAnexo = postsHolder.getAdapterPosition();
            if (posAnexo == RecyclerView.NO_POSITION) return;
            Intent truAnexo = new Intent();
            truAnexo.putExtra("url", mList.get(posAnexo).getImagem());
            truAnexo.putExtra("nome", "");
            truAnexo.setClass(context, Anexo.class);

            context.startActivity(truAnexo);
        });
    }

    /**
     * Holds the views of one post card; the row itself forwards clicks to the adapter's listener.
     */
    public class PostsHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        TextView txtTimelinePost;
        MyTextView txtData;
        MyTextView txtNome;
        TextView likethispost;
        SimpleDraweeView thumbUser;
        /**
         * Both images are Fresco SimpleDraweeViews, so setImageURI downloads and caches the image
         * off the main thread.
         */
        SimpleDraweeView thumbPost;
        IconicsImageView curtirPost;
        ImageView imgMenuPost;
        public CardView card;

        PostsHolder(View itemView) {
            super(itemView);

            card = (CardView)itemView.findViewById(R.id.card_timeline_post);
            txtData = (MyTextView) itemView.findViewById(R.id.txt_date_post);
            txtNome = (MyTextView) itemView.findViewById(R.id.txt_name_user);
            likethispost = (TextView) itemView.findViewById(R.id.likethispost);
            txtTimelinePost = (TextView) itemView.findViewById(R.id.txt_timeline_post);
            curtirPost = (IconicsImageView) itemView.findViewById(R.id.curtir_post);
            thumbUser = (SimpleDraweeView) itemView.findViewById(R.id.thumb_user);
            thumbPost = (SimpleDraweeView) itemView.findViewById(R.id.thumb_post);
            imgMenuPost = (ImageView) itemView.findViewById(R.id.imgMenuPost);

            // Registers the whole card, so taps not taken by the menu button or the post image
            // reach onClick.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mRecyclerViewOnClickListenerHack != null ){
                mRecyclerViewOnClickListenerHack.onClickListener(v, getPosition());
            }
        }

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setRecyclerViewOnClickListenerHack(RecyclerViewOnClickListenerHack r){
        mRecyclerViewOnClickListenerHack = r;
    }

    /**
     * Always appends to the end of mList, whatever position is passed; position is used only for
     * the insert notification.
     */
    public void addListItem(PostsItemLV c, int position){
        mList.add(c);
        notifyItemInserted(position);
    }

    /**
     * Removes by index and notifies RecyclerView so the row animates out; the index must be valid
     * for mList.
     */
    public void removeListItem(int position){
        mList.remove(position);
        notifyItemRemoved(position);
    }

    public PostsItemLV getItemPosts(int p){
        return mList.get(p);
    }

    /**
     * Inner (non-static) task, so onProgressUpdate can reach the adapter's mList and
     * removeListItem directly. Expects params {userId, postCode}. It shows a loading dialog, calls
     * the service in the background, reports the service reply on the UI thread, and closes the
     * dialog at the end.
     */
    public class PocessoExcluirPosts extends AsyncTask<String, String, Integer> {

        private Context context;
        private MaterialDialog progress;

        PocessoExcluirPosts(Context context){
            this.context = context;
        }

        @Override
        protected void onPreExecute () {
            // The dialog is created on the UI thread before doInBackground starts, and
            // onPostExecute dismisses it.
            progress = UtilKt.showAlertLoading(context,
                    context.getResources().getString(R.string.txt_aguarde),
                    context.getResources().getString(R.string.excluindo_item),
                    null,
                    null,
                    false,
                    null,
                    null);
            progress.show();

        }

        @Override
        protected Integer doInBackground(String... params) {

            String erro = "";
            String resultado = "";

            // Query values are concatenated into the URL without encoding; for params {"12",
            // "345"} the query ends in removePostagem&poscodigo=345&id=12.
            String url = Utils.HOST_URL_SSL + "/Service.php?metodo=removePostagem&poscodigo="+params[1]+"&id="+params[0];

            Log.e("url removePostagem", url);
            JSONParser jParser = new JSONParser();
            // Getting JSON from URL
            JSONObject json = jParser.getJSONFromUrl(url);

            if (json != null) {

                JSONArray items;
                try {
                    // Expects {"result":[{"erro":...,"resultado":...}, ...]}. If the array has
                    // several entries only the last one's values are kept; if it is empty both
                    // stay "".
                    items = json.getJSONArray("result");

                    for (int i = 0; i < items.length(); i++) {
                        JSONObject c = items.getJSONObject(i);

                        erro = c.getString("erro");
                        resultado = c.getString("resultado");

                    }

                    // Sends {erro, resultado, postCode} to onProgressUpdate. It is not reached
                    // when the response is null or a JSONException is thrown, so no toast appears
                    // and no row is removed in those cases.
                    publishProgress(new String[]{erro, resultado, params[1]});

                    // Waits 100 ms after publishing, which delays onPostExecute and the closing of
                    // the dialog by that amount.
                    try{
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                } catch (JSONException e) {
                    Log.e("catch", e.getMessage());
                    e.printStackTrace();
                }
            }
            // The result is always 1 and onPostExecute ignores it.
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result){
            // Any Throwable from dismiss, for example when the dialog's window is gone, is caught
            // and only printed.
            try {
                progress.dismiss();
            }catch (Throwable t) {
                t.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {

            // Shows the server's "resultado" text whatever the outcome.
            Toast.makeText(context,values[1],Toast.LENGTH_LONG).show();

            // An erro of "0" means success, and only then are rows whose codigo equals the deleted
            // post code removed from mList.
            if (values[0].equals("0")) {
                for(int i = 0; i < mList.size(); i++) {
                    if (mList.get(i).getCodigo().equals(values[2])) {
                        removeListItem(i);
                    }
                }
            }
        }
    }
}
