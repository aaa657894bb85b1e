/*
 * Shows the "more details" tab of one establishment: contact and amenity info, opening hours,
 * payment methods, a paged list of public reviews and, for a contact, the signed-in user's own
 * review with create, edit and delete actions. onCreateView reads the establishment code and the
 * isContato flag from the arguments, binds the views, wires the click handlers and starts the
 * fetch tasks. Each inner AsyncTask builds a Service.php query URL, parses its "result" array in
 * doInBackground and sends the values through a single publishProgress call, so the views are only
 * touched in onProgressUpdate on the main thread. The fields pages and isEndFeedBack drive review
 * paging across ProcessoBuscaComentarios and createListView. ProcessoBuscaMyFeedBack sets
 * codigoMyFeedback and hasMyFeedback, and the edit and delete actions read them.
 */
package br.com.cyletra.appbarber.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.cyletra.appbarber.Funcoes;
import br.com.cyletra.appbarber.JSONParser;
import br.com.cyletra.appbarber.R;
import br.com.cyletra.appbarber.UtilKt;
import br.com.cyletra.appbarber.Utils;
import br.com.cyletra.appbarber.adapters.FeedBackAdapter;
import br.com.cyletra.appbarber.domain.ComentarioItemLV;

import com.facebook.drawee.view.SimpleDraweeView;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.vlonjatg.progressactivity.ProgressLinearLayout;

import customfonts.MyEditText2;
import customfonts.MyTextView;
import customfonts.MyTextView2;

import es.dmoral.toasty.Toasty;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabMaisDetalhes extends Fragment {

    /**
     * Filled by ProcessoBuscaDetalhes.onProgressUpdate once the details response arrives; until
     * then they keep the layout's text.
     */
    private MyTextView txtEndereco, txtTelefone, txtEmail, txtApresentacao, txtFacebook, txtTwitter, txtInstagram;
    private MyTextView txtAcessoDef, txtAtendeCrianca, txtEstacionamento, txtWifi, txtVerNoMapa;
    /**
     * These two views hold the user's own review as last loaded, and the edit dialog pre-fills its
     * comment and stars from them rather than querying the server again.
     */
    private MyTextView2 txtHasFeedbackComment;
    /**
     * layHorarios and layFormaPagamento receive one inflated row per returned entry; edtNewFeed
     * (prompt to write a review) and edtHasFeed (card with the existing review) are shown one at a
     * time, toggled by ProcessoBuscaMyFeedBack.
     */
    private LinearLayout layHorarios, layFormaPagamento, edtNewFeed, layout_feedbacks;
    private RatingBar feedback_rating;
    private NestedScrollView nestedScrollView;
    private RecyclerView feedback_list;
    private FeedBackAdapter comentariosAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Boxed Booleans, so the constructor gives them values; without that the first unboxing in a
     * condition such as !isEndFeedBack would throw a NullPointerException.
     */
    private Boolean isEndFeedBack, hasMyFeedback, isContato;
    private Context context;
    private Funcoes funcoes;
    /**
     * txtLatitude and txtLongitude stay null until the details response is applied, which is why
     * the map handler checks for null before checking for empty. codigoMyFeedback starts empty and
     * is only assigned when the own-review query returns a non-empty Codigo.
     */
    private String codigo, ID, txtLatitude, txtLongitude, codigoMyFeedback = "";
    /**
     * One-based page number sent to the review query. createListView increments it after each
     * appended page: the first request goes out with pages=1, and after that page is shown the
     * next load-more request goes out with pages=2.
     */
    private int pages = 1;
    private CardView edtHasFeed;
    private ImageButton btnMenuFeedback;
    private ProgressLinearLayout progressActivity;
    private Drawable emptyDrawable;

    public TabMaisDetalhes() {
        isEndFeedBack = false;
        hasMyFeedback = false;
        isContato = false;
    }

    /**
     * The saved state goes to the SavedInstanceFragment helper instead of the framework Bundle.
     * The clone is taken before clear() so the pushed Bundle is a separate object from the one
     * being emptied.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        SavedInstanceFragment.getInstance(getFragmentManager()).pushData((Bundle) outState.clone());
        outState.clear();
    }

    /**
     * Swaps the framework-supplied Bundle, which onSaveInstanceState left empty, for the one
     * popped from the helper before handing it to the superclass.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        savedInstanceState = SavedInstanceFragment.getInstance(getFragmentManager()).popData();
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Builds the view and starts every network task. The fragment must be created with arguments:
     * getArguments() returning null would make the reads below throw.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // onCreateView runs before onViewStateRestored, so during each view creation this pop
        // happens before the pop in onViewStateRestored.
        Bundle bundle = SavedInstanceFragment.getInstance(getFragmentManager()).popData();

        super.onCreate(bundle);

        Bundle args = getArguments();

        // codigo is the establishment code passed to the details, hours, payment and review
        // queries. An absent key yields an empty string, not null.
        codigo = args.getString("codigo", "");
        // When false, both own-review panels are hidden below and the own-review query is never
        // started.
        isContato = args.getBoolean("isContato", false);

        View view = inflater.inflate(R.layout.tab_mais_detalhes, container, false);

        context = getActivity();
        funcoes = new Funcoes(context);

        setHasOptionsMenu(true);

        ID = funcoes.RecuperaPreferencias("id");

        /*
         * Referencia os componentes visuais
         * */

        layHorarios = (LinearLayout) view.findViewById(R.id.tabHorarios);
        edtNewFeed = (LinearLayout) view.findViewById(R.id.edtNewFeed);
        edtHasFeed = (CardView) view.findViewById(R.id.edtHasFeed);
        layout_feedbacks = view.findViewById(R.id.layout_feedbacks);
        layFormaPagamento = (LinearLayout) view.findViewById(R.id.tabFormasPagamento);
        txtEndereco = (MyTextView) view.findViewById(R.id.infoTxtEndereco);
        txtTelefone = (MyTextView) view.findViewById(R.id.infoTxtTelefone);
        txtEmail = (MyTextView) view.findViewById(R.id.infoTxtEmail);
        txtApresentacao = (MyTextView) view.findViewById(R.id.infoTxtApresentacao);
        txtFacebook = (MyTextView) view.findViewById(R.id.infoTxtFacebook);
        txtTwitter = (MyTextView) view.findViewById(R.id.infoTxtTwitter);
        txtInstagram = (MyTextView) view.findViewById(R.id.infoTxtInstagram);
        txtAcessoDef = (MyTextView) view.findViewById(R.id.infoTxtAcessoDeficiente);
        txtAtendeCrianca = (MyTextView) view.findViewById(R.id.infoTxtAtendeCrianca);
        txtEstacionamento = (MyTextView) view.findViewById(R.id.infoTxtEstacionamento);
        txtWifi = (MyTextView) view.findViewById(R.id.infoTxtWifi);
        txtVerNoMapa = (MyTextView) view.findViewById(R.id.infoTxtVerNoMapa);
        nestedScrollView = (NestedScrollView) view.findViewById(R.id.main_nested_scroll_view);
        btnMenuFeedback = (ImageButton) view.findViewById(R.id.btnMenuFeedback);
        txtHasFeedbackComment = (MyTextView2) view.findViewById(R.id.txtHasFeedbackComment);
        feedback_rating = (RatingBar) view.findViewById(R.id.feedback_rating);
        progressActivity = view.findViewById(R.id.progressActivityFeedback);

        // Icon shown by the progress layout's empty state when the first page of reviews comes
        // back empty.
        emptyDrawable = new IconicsDrawable(context, FontAwesome.Icon.faw_comment).colorRes(R.color.primary_color);

        feedback_list = view.findViewById(R.id.feedback_list);

        SimpleDraweeView imgFeedbackUsuario = (SimpleDraweeView) view.findViewById(R.id.imgFeedbackUsuario);
        SimpleDraweeView imgFeedbackNewUsuario = (SimpleDraweeView) view.findViewById(R.id.imgFeedbackNewUsuario);

        // The overflow button on the own-review card opens a popup whose edit and delete entries
        // both act on codigoMyFeedback. That value has to be loaded by ProcessoBuscaMyFeedBack
        // first, and the card is only made visible once that load finds a review.
        btnMenuFeedback.setImageDrawable(new IconicsDrawable(context, FontAwesome.Icon.faw_ellipsis_v).colorRes(R.color.md_grey_800));
        btnMenuFeedback.setOnClickListener(v -> {
            PopupMenu popup = new PopupMenu(context, v, Gravity.BOTTOM);
            popup.getMenuInflater().inflate(R.menu.menu_feedback, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    switch (menuItem.getItemId()) {
                        case R.id.menEditarFeedback: {
                            // A fresh dialog view is inflated on every click, so no rating or text
                            // carries over from an earlier dialog except what is pre-filled below.
                            View newFeedbackView = View.inflate(context, R.layout.view_novo_feedback, null);
                            RatingBar new_feedback_rating = newFeedbackView.findViewById(R.id.new_feedback_rating);
                            MyEditText2 new_feedback_comentario = newFeedbackView.findViewById(R.id.new_feedback_comentario);

                            // The listener is registered before the pre-fill on purpose. Any
                            // rating under one star, including a pre-filled 0 from an empty Nota,
                            // is pushed back to 1, so the dialog cannot submit a zero rating.
                            new_feedback_rating.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
                                if (rating < 1)
                                    ratingBar.setRating(1f);
                            });

                            new_feedback_rating.setRating(feedback_rating.getRating());
                            // The card already shows the unescaped comment, so the text being
                            // edited is plain text. It is escaped again when
                            // ProcessoAlteraMyFeedBack builds its URL.
                            new_feedback_comentario.setText(txtHasFeedbackComment.getText().toString());

                            // The confirm button sends the code, the rating and the comment, in
                            // that order, to ProcessoAlteraMyFeedBack. The rating goes out as
                            // String.valueOf(float), for example "4.0". The other button only
                            // dismisses.
                            UtilKt.showAlertCustomView(getActivity(), null, newFeedbackView, getActivity().getResources().getString(R.string.avaliar), getActivity().getResources().getString(R.string.fechar), false, dialog -> {
                                new ProcessoAlteraMyFeedBack(context).execute(codigoMyFeedback, String.valueOf(new_feedback_rating.getRating()), new_feedback_comentario.getText().toString());

                                dialog.dismiss();
                                return null;
                            }, dialog -> {
                                dialog.dismiss();
                                return null;
                            }, true).show();

                            return false;
                        }
                        case R.id.menExcluirFeedback: {
                            // Asks for confirmation before deleting. The confirm callback starts
                            // ProcessoRemoverMyFeedBack with the stored review code, and that task
                            // shows the server's message and refreshes both panels and the list.
                            UtilKt.showAlertYesNo(getActivity(), getActivity().getResources().getString(R.string.confirmar_exclusao), getActivity().getResources().getString(R.string.excluir_avaliacao), getActivity().getResources().getString(R.string.btn_sim), getActivity().getResources().getString(R.string.btn_nao), false, dialog -> {
                                new ProcessoRemoverMyFeedBack(context).execute(codigoMyFeedback);

                                return null;
                            }, dialog -> {
                                dialog.dismiss();
                                return null;
                            }).show();
                            break;
                        }
                        default:
                            return onMenuItemClick(menuItem);
                    }

                    return false;
                }
            });
            popup.show();
        });

        // The avatar URL is stored with "&" encoded as "%26", so it is decoded here. A missing or
        // empty preference falls back to a fixed URI so that Uri.parse still receives a non-empty
        // string.
        String imagemUser = funcoes.RecuperaPreferencias("imagemCliente");
        if (imagemUser == null || imagemUser.equals("")) {
            imagemUser = "http://about:blank";
        } else {
            imagemUser = imagemUser.replace("%26", "&");
        }
        // Both avatars, on the own-review card and on the new-review prompt, show the same user
        // image.
        imgFeedbackUsuario.setImageURI(Uri.parse(imagemUser));
        imgFeedbackNewUsuario.setImageURI(Uri.parse(imagemUser));

        mLayoutManager = new LinearLayoutManager(context);
        feedback_list.setLayoutManager(mLayoutManager);

        // itensV is the list the adapter displays. createListView appends to this same instance
        // and then notifies, so replacing the reference later would detach it from the adapter.
        itensV = new ArrayList<>();
        comentariosAdapter = new FeedBackAdapter(feedback_list, itensV, getActivity());
        feedback_list.setAdapter(comentariosAdapter);
        // The adapter calls this when more rows are needed. Once an empty page or a short first
        // page has set isEndFeedBack, no more requests go out. Each request uses the current value
        // of pages.
        comentariosAdapter.setOnLoadMoreListener(() -> {
            if (!isEndFeedBack)
                new ProcessoBuscaComentarios(context).execute(codigo);
        });

        // Callback para exibir a localização no mapa.
        txtVerNoMapa.setOnClickListener(v -> {
            // The coordinates come from ProcessoBuscaDetalhes. A tap before they arrive (null) and
            // a tap on an establishment without coordinates (empty) both give the same error
            // toast. For example, a latitude of -23.5 and a longitude of -46.6 build
            // "geo:0,0?q=-23.5,-46.6".
            if (txtLatitude != null && txtLongitude != null) {
                if (!txtLatitude.equals("") && !txtLongitude.equals("")) {

                    Uri latLngUri = Uri.parse("geo:0,0?q=" + txtLatitude + "," + txtLongitude);
                    Intent intent = new Intent(Intent.ACTION_VIEW, latLngUri);
                    // setPackage limits the intent to one maps app. If that app is missing,
                    // resolveActivity returns null and the tap does nothing, with no toast.
                    intent.setPackage("com.google.android.apps.maps");

                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        startActivity(intent);
                    }
                } else {
                    Toasty.error(context, context.getResources().getString(R.string.sem_localizacao), Toast.LENGTH_LONG).show();
                }
            } else {
                Toasty.error(context, context.getResources().getString(R.string.sem_localizacao), Toast.LENGTH_LONG).show();
            }
        });

        // The new-review dialog uses the same one-star minimum as the edit dialog.
        // ProcessoInsereComentario takes the comment first and the rating second, the reverse of
        // the order ProcessoAlteraMyFeedBack uses after its code argument.
        edtNewFeed.setOnClickListener(v -> {
            View newFeedbackView = View.inflate(context, R.layout.view_novo_feedback, null);
            RatingBar new_feedback_rating = newFeedbackView.findViewById(R.id.new_feedback_rating);
            MyEditText2 new_feedback_comentario = newFeedbackView.findViewById(R.id.new_feedback_comentario);

            new_feedback_rating.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
                if (rating < 1)
                    ratingBar.setRating(1f);
            });

            UtilKt.showAlertCustomView(getActivity(), null, newFeedbackView, getActivity().getResources().getString(R.string.avaliar), getActivity().getResources().getString(R.string.fechar), false, dialog -> {
                new ProcessoInsereComentario(context).execute(new_feedback_comentario.getText().toString(), String.valueOf(new_feedback_rating.getRating()));

                dialog.dismiss();
                return null;
            }, dialog -> {
                dialog.dismiss();
                return null;
            }, true).show();
        });

        // Inicio asyncs para buscar os dados do estabelecimento.
        new ProcessoBuscaDetalhes(context).execute(codigo);
        // With plain execute() these tasks share AsyncTask's default serial executor, so their
        // background work runs one at a time in this order. The own-review query started below
        // queues behind them.
        new ProcessoBuscaHorarioFuncionamento(context).execute(codigo);
        new ProcessoBuscaFormasPagamento(context).execute(codigo);
        new ProcessoBuscaComentarios(context).execute(codigo);

        // Only a contact gets the own-review query. Otherwise both review-entry panels are hidden
        // for good, because nothing else in this class shows them unless a review is inserted.
        if (isContato) {
            new ProcessoBuscaMyFeedBack(context).execute();
        } else {
            edtNewFeed.setVisibility(View.GONE);
            edtHasFeed.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Backing list of review rows. It only grows by appending, except for the single removal after
     * a successful delete.
     */
    private ArrayList<ComentarioItemLV> itensV;

    /**
     * Turns the seven index-aligned lists of one review page into ComentarioItemLV rows. vetor
     * sets the count, so each other list must be at least as long, which ProcessoBuscaComentarios
     * ensures by adding one entry to each list per result row. After appending it notifies the
     * adapter, calls setLoaded on it and advances pages. For example, 10 rows from page 1 leave
     * itensV with 10 items and pages at 2.
     */
    private void createListView(ArrayList<String> vetor, ArrayList<String> vetor1, ArrayList<String> vetor2, ArrayList<String> vetor3, ArrayList<String> vetor4, ArrayList<String> vetor5, ArrayList<String> vetor6) {
        for (int i = 0; i < vetor.size(); i++) {
            //Instanciar um objeto do tipo ComentarioItemLV
            ComentarioItemLV itensLv = new ComentarioItemLV(vetor.get(i), vetor1.get(i), vetor2.get(i), vetor3.get(i), vetor4.get(i), vetor5.get(i), vetor6.get(i));
            //adicionar o item no fim da lista
            itensV.add(itensLv);
        }

        comentariosAdapter.notifyDataSetChanged();
        comentariosAdapter.setLoaded();
        pages++;
    }

    /*
     * Inicio AsyncTask para montar as informações do estabelecimento
     * */

    public class ProcessoBuscaDetalhes extends AsyncTask<String, String, Integer> {
        /**
         * Response body of the details query, kept in a field only for the duration of the task.
         */
        private JSONObject json = null;
        private Context context;

        public ProcessoBuscaDetalhes(Context contexto) {
            context = contexto;
        }

        /**
         * Requests tipo=1 of buscaApresentacao for the code in args[0]. Replacing spaces with
         * "%20" is the only encoding applied to that code.
         */
        protected Integer doInBackground(String... args) {

            String nameCliente = "", Endereco = "", Telefone = "", Email = "", Facebook = "", Twitter = "", Instagram = "", Web = "", Latitude = "", Longitude = "", lembreteAcesso = "", espacoCrianca = "", estacionamento = "", wifi = "", apresentacao = "";

            String url = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaApresentacao&tipo=1&pescodigo=" + args[0];
            url = url.replace(" ", "%20");

            JSONParser jsonParser = new JSONParser();
            json = jsonParser.getJSONFromUrl(url);
            if (json != null) {
                try {
                    JSONArray result = json.getJSONArray("result");
                    // Each field is overwritten only by a non-empty value, so if several rows come
                    // back the last non-empty value of each field wins. A missing key throws
                    // JSONException, which stops the loop and keeps the values read so far.
                    if (result.length() > 0) {

                        for (int i = 0; i < result.length(); i++) {
                            JSONObject c = result.getJSONObject(i);

                            if (!c.getString("PAJ_Fantasia").isEmpty()) {
                                nameCliente = c.getString("PAJ_Fantasia");
                            }

                            if (!c.getString("Endereco").isEmpty()) {
                                Endereco = c.getString("Endereco");
                            }

                            if (!c.getString("PAJ_Telefone").isEmpty()) {
                                Telefone = c.getString("PAJ_Telefone");
                            }

                            if (!c.getString("PAJ_Email").isEmpty()) {
                                Email = c.getString("PAJ_Email");
                            }

                            if (!c.getString("PAJ_Facebook").isEmpty()) {
                                Facebook = c.getString("PAJ_Facebook");
                            }

                            if (!c.getString("PAJ_Twitter").isEmpty()) {
                                Twitter = c.getString("PAJ_Twitter");
                            }

                            if (!c.getString("PAJ_Instagram").isEmpty()) {
                                Instagram = c.getString("PAJ_Instagram");
                            }

                            if (!c.getString("PAJ_Web").isEmpty()) {
                                Web = c.getString("PAJ_Web");
                            }

                            if (!c.getString("PAJ_Latitude").isEmpty()) {
                                Latitude = c.getString("PAJ_Latitude");
                            }

                            if (!c.getString("PAJ_Longitude").isEmpty()) {
                                Longitude = c.getString("PAJ_Longitude");
                            }

                            if (!c.getString("PAJ_Acesso_Deficiente").isEmpty()) {
                                lembreteAcesso = c.getString("PAJ_Acesso_Deficiente");
                            }

                            if (!c.getString("PAJ_Atende_Crianca").isEmpty()) {
                                espacoCrianca = c.getString("PAJ_Atende_Crianca");
                            }

                            if (!c.getString("PAJ_Estacionamento").isEmpty()) {
                                estacionamento = c.getString("PAJ_Estacionamento");
                            }

                            if (!c.getString("PAJ_Wifi").isEmpty()) {
                                wifi = c.getString("PAJ_Wifi");
                            }

                            if (!c.getString("PAJ_Apresentacao").isEmpty()) {
                                apresentacao = c.getString("PAJ_Apresentacao");
                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Runs even when the response is null or parsing failed, so the views are always
            // updated, with empty strings in that case. The indexes are: 0 name, 1 address, 2
            // phone, 3 e-mail, 4–6 social handles, 7 web, 8 latitude, 9 longitude, 10
            // accessibility, 11 children, 12 parking, 13 wifi, 14 presentation. Index 0 and index
            // 7 are published but not displayed.
            publishProgress(nameCliente, Endereco, Telefone, Email, Facebook, Twitter, Instagram, Web, Latitude, Longitude, lembreteAcesso, espacoCrianca, estacionamento, wifi, apresentacao);
            return 1;
        }

        /**
         * Runs on the main thread with the fifteen strings from doInBackground, in the index order
         * listed there.
         */
        protected void onProgressUpdate(String... progress) {
            txtEndereco.setText(progress[1]);
            txtTelefone.setText(progress[2]);
            txtEmail.setText(progress[3]);
            // Stored in fields for the map click handler. An empty string here makes that handler
            // show the no-location toast.
            txtLatitude = progress[8];
            txtLongitude = progress[9];
            // Fragment.getResources() throws IllegalStateException once the fragment is detached.
            // The catch keeps a late response from crashing, but the labels after the failing line
            // are then left unset.
            try {
                if (!progress[4].equals("")) {

                    txtFacebook.setText("Facebook: " + progress[4]);
                } else {
                    txtFacebook.setText("Facebook: " + getResources().getString(R.string.detalhes_lembrete_informado));
                }
                if (!progress[5].equals("")) {

                    txtTwitter.setText("Twitter: " + progress[5]);
                } else {
                    txtTwitter.setText("Twitter: " + getResources().getString(R.string.detalhes_lembrete_informado));
                }
                if (!progress[6].equals("")) {

                    txtInstagram.setText("Instagram: " + progress[6]);
                } else {
                    txtInstagram.setText("Instagram: " + getResources().getString(R.string.detalhes_lembrete_informado));
                }
                // Accessibility, children and wifi are sent as "1" or "0". Parking is sent as text
                // ("Sim", "Não" or "Sim,Pago"). Any other value, including an empty one, shows the
                // not-informed text.
                if (progress[10].equals("1")) {

                    txtAcessoDef.setText(getResources().getString(R.string.acesso_deficiente) + ": " + getResources().getString(R.string.btn_sim));
                } else if (progress[10].equals("0")) {
                    txtAcessoDef.setText(getResources().getString(R.string.acesso_deficiente) + ": " + getResources().getString(R.string.btn_nao));
                } else {
                    txtAcessoDef.setText(getResources().getString(R.string.acesso_deficiente) + ": " + getResources().getString(R.string.detalhes_lembrete_informado));
                }
                if (progress[11].equals("1")) {

                    txtAtendeCrianca.setText(getResources().getString(R.string.espaco_crianca) + ": " + getResources().getString(R.string.btn_sim));
                } else if (progress[11].equals("0")) {
                    txtAtendeCrianca.setText(getResources().getString(R.string.espaco_crianca) + ": " + getResources().getString(R.string.btn_nao));
                } else {
                    txtAtendeCrianca.setText(getResources().getString(R.string.espaco_crianca) + ": " + getResources().getString(R.string.detalhes_lembrete_informado));
                }
                if (progress[12].equals("Sim")) {

                    txtEstacionamento.setText(getResources().getString(R.string.estacionamento) + ": " + getResources().getString(R.string.btn_sim));
                } else if (progress[12].equals("Não")) {
                    txtEstacionamento.setText(getResources().getString(R.string.estacionamento) + ": " + getResources().getString(R.string.btn_nao));
                } else if (progress[12].equals("Sim,Pago")) {
                    txtEstacionamento.setText(getResources().getString(R.string.estacionamento) + ": " + getResources().getString(R.string.sim_pago));
                } else {
                    txtEstacionamento.setText(getResources().getString(R.string.estacionamento) + ": " + getResources().getString(R.string.detalhes_lembrete_informado));
                }
                if (progress[13].equals("1")) {
                    txtWifi.setText("Wifi: " + getResources().getString(R.string.btn_sim));
                } else if (progress[13].equals("0")) {
                    txtWifi.setText("Wifi: " + getResources().getString(R.string.btn_nao));
                } else {
                    txtWifi.setText("Wifi: " + getResources().getString(R.string.detalhes_lembrete_informado));
                }

            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Outside the try block, so the presentation is set even when the labels above failed.
            // "__" in the stored text marks a line break, so "A__B" shows as two lines.
            txtApresentacao.setText(progress[14].replace("__", "\n"));
        }

    }/*Fim AsyncTask*/

    /**
     * Posts a new review for the signed-in user. The arguments are the comment and the rating
     * string, and both are echoed back through publishProgress.
     */
    public class ProcessoInsereComentario extends AsyncTask<String, String, Integer> {
        private JSONObject json = null;
        private Context context;

        public ProcessoInsereComentario(Context contexto) {
            context = contexto;
        }

        protected Integer doInBackground(String... args) {

            String erro = "", retorno = "";

            String url = Utils.HOST_URL_SSL + "/Service.php?metodo=inserePessoaAvaliacao&qtdestrela=" + args[1] + "&comentario=" + URLEncoder.encode(StringEscapeUtils.escapeJava(args[0])) + "&id=" + funcoes.RecuperaPreferencias("id");

            Log.e("urlInsereComent", url);

            JSONParser jsonParser = new JSONParser();
            json = jsonParser.getJSONFromUrl(url.replace(" ", "%20"));
            if (json != null) {
                try {
                    JSONArray result = json.getJSONArray("result");

                    Log.e("retorno", result.toString());

                    // An empty "erro" or an empty result array is turned into the failure code
                    // "1". When several rows come back, the last row's values are the ones kept.
                    if (result.length() > 0) {
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject c = result.getJSONObject(i);

                            if (!c.getString("erro").isEmpty()) {
                                erro = c.getString("erro");
                            } else {
                                erro = "1";
                            }

                            if (!c.getString("resultado").isEmpty()) {
                                retorno = c.getString("resultado");
                            } else {
                                retorno = "Falha ao inserir";
                            }

                        }
                    } else {
                        erro = "1";
                        retorno = "Falha ao inserir";
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            publishProgress(erro, retorno, args[0], args[1]);
            return 1;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // "0" means the insert succeeded. The own-review query then runs again, and finding
            // the new review makes it swap the prompt for the card. The public list is not
            // reloaded here.
            if (progress[0].equals("0")) {
                new ProcessoBuscaMyFeedBack(context).execute();
            } else {
                Toast.makeText(context, progress[1], Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Deletes the user's review identified by the code in args[0] and reports a status code and a
     * message to the UI.
     */
    public class ProcessoRemoverMyFeedBack extends AsyncTask<String, String, Integer> {
        private JSONObject json = null;
        private Context context;

        public ProcessoRemoverMyFeedBack(Context contexto) {
            context = contexto;
        }

        protected Integer doInBackground(String... args) {
            // retorno starts at "1", so a null response, a parse error or an empty result all
            // count as failure. Only the last row's "erro" can set it to "0".
            String codigo = args[0], retorno = "1";
            String mensagem = "";

            String url = Utils.HOST_URL_SSL + "/Service.php?metodo=removePessoaAvaliacao&codigo=" + codigo + "&id=" + funcoes.RecuperaPreferencias("id");

            Log.e("removePessoaAvaliacao", url);

            JSONParser jsonParser = new JSONParser();
            json = jsonParser.getJSONFromUrl(url.replace(" ", "%20"));
            if (json != null) {
                try {
                    JSONArray result = json.getJSONArray("result");
                    if (result.length() > 0) {
                        String erro = "";

                        for (int i = 0; i < result.length(); i++) {
                            JSONObject c = result.getJSONObject(i);

                            if (!c.getString("erro").isEmpty()) {
                                erro = c.getString("erro");
                            } else {
                                erro = "1";
                            }
                            if (!c.getString("resultado").isEmpty()) {
                                mensagem = c.getString("resultado");
                            } else {
                                mensagem = getString(R.string.falha_enviar).toString();
                            }
                        }
                        retorno = erro;
                    } else {
                        mensagem = getString(R.string.falha_enviar).toString();
                    }
                } catch (JSONException e) {
                    mensagem = getString(R.string.falha_enviar).toString();
                    e.printStackTrace();
                }
            } else {
                mensagem = getString(R.string.falha_enviar).toString();
            }

            publishProgress(retorno, mensagem);

            return 1;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // The message is always shown. On success the hasAppReview preference is cleared, the
            // own-review query runs again to bring back the new-review prompt, and the row whose
            // code equals codigoMyFeedback is removed from the list. That query only assigns
            // codigoMyFeedback when it finds a row, so the old code is still there when removeItem
            // reads it.
            Toast.makeText(context, progress[1], Toast.LENGTH_LONG).show();
            if (progress[0].equals("0")) {
                funcoes.GravaPreferenciasBool("hasAppReview", false);
                new ProcessoBuscaMyFeedBack(context).execute();

                comentariosAdapter.removeItem(codigoMyFeedback);
                comentariosAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Updates the user's review. The arguments are the code, the rating and the comment. The
     * result is read the same way as in ProcessoRemoverMyFeedBack, with "0" as the only success
     * value.
     */
    public class ProcessoAlteraMyFeedBack extends AsyncTask<String, String, Integer> {
        private JSONObject json = null;
        private Context context;

        public ProcessoAlteraMyFeedBack(Context contexto) {
            context = contexto;
        }

        protected Integer doInBackground(String... args) {
            String codigo = args[0], qtdestrela = args[1], comentario = args[2], retorno = "1";
            String mensagem = "";

            // The comment gets the same Java-escape and URL-encode treatment as in
            // ProcessoInsereComentario, so the display side can unescape both the same way.
            String url = Utils.HOST_URL_SSL + "/Service.php?metodo=alteraPessoaAvaliacao&codigo=" + codigo + "&qtdestrela=" + qtdestrela + "&comentario=" + URLEncoder.encode(StringEscapeUtils.escapeJava(comentario)) + "&tipo=5&id=" + funcoes.RecuperaPreferencias("id");

            Log.e("alteraPessoaAvaliacao", url);

            JSONParser jsonParser = new JSONParser();
            json = jsonParser.getJSONFromUrl(url.replace(" ", "%20"));
            if (json != null) {
                try {
                    JSONArray result = json.getJSONArray("result");
                    if (result.length() > 0) {
                        String erro = "";

                        for (int i = 0; i < result.length(); i++) {
                            JSONObject c = result.getJSONObject(i);

                            if (!c.getString("erro").isEmpty()) {
                                erro = c.getString("erro");
                            } else {
                                erro = "1";
                            }
                            if (!c.getString("resultado").isEmpty()) {
                                mensagem = c.getString("resultado");
                            } else {
                                mensagem = getString(R.string.falha_enviar).toString();
                            }
                        }
                        retorno = erro;
                    } else {
                        mensagem = getString(R.string.falha_enviar).toString();
                    }
                } catch (JSONException e) {
                    mensagem = getString(R.string.falha_enviar).toString();
                    e.printStackTrace();
                }
            } else {
                mensagem = getString(R.string.falha_enviar).toString();
            }

            publishProgress(retorno, mensagem);

            return 1;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            Toast.makeText(context, progress[1], Toast.LENGTH_LONG).show();
            // On success the card is refreshed by querying the review again. The matching row in
            // the public list keeps its old text and rating.
            if (progress[0].equals("0")) {
                new ProcessoBuscaMyFeedBack(context).execute();
            }
        }
    }

    /**
     * Loads the signed-in user's own review, keyed by the "id" preference with tipo=5, and
     * switches between the new-review prompt and the existing-review card.
     */
    public class ProcessoBuscaMyFeedBack extends AsyncTask<String, String, Integer> {
        private JSONObject json = null;
        private Context context;

        public ProcessoBuscaMyFeedBack(Context contexto) {
            context = contexto;
        }

        protected Integer doInBackground(String... args) {

            String codigo = "", Nota = "", Comentario = "", DataAvaliacao = "", Nome = "", imagem = "";

            String url = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaPessoaAvaliacao&tipo=5&id=" + funcoes.RecuperaPreferencias("id");

            Log.e("urlComentarios", url);

            JSONParser jsonParser = new JSONParser();
            json = jsonParser.getJSONFromUrl(url.replace(" ", "%20"));
            if (json != null) {
                try {
                    JSONArray result = json.getJSONArray("result");
                    Log.e("retorno myfeed", result.length() + "");
                    if (result.length() > 0) {

                        for (int i = 0; i < result.length(); i++) {
                            JSONObject c = result.getJSONObject(i);

                            // codigoMyFeedback is assigned here on the background thread. The menu
                            // handlers read it later on the main thread, after onProgressUpdate
                            // has shown the card.
                            if (!c.getString("Codigo").isEmpty()) {
                                codigo = c.getString("Codigo");
                                codigoMyFeedback = codigo;
                            } else {
                                codigo = "";
                            }

                            if (!c.getString("Nota").isEmpty()) {
                                Nota = c.getString("Nota");
                            } else {
                                Nota = "";
                            }

                            if (!c.getString("Comentario").isEmpty()) {
                                Comentario = c.getString("Comentario");
                            } else {
                                Comentario = "";
                            }

                            if (!c.getString("DataAvaliacao").isEmpty()) {
                                DataAvaliacao = c.getString("DataAvaliacao");
                            } else {
                                DataAvaliacao = "";
                            }

                            if (!c.getString("Nome").isEmpty()) {
                                Nome = c.getString("Nome");
                            } else {
                                Nome = "";
                            }

                            // Set to true for each row and to false only when the array is empty.
                            // A null response or a parse error leaves the value from the previous
                            // run.
                            hasMyFeedback = true;

                        }
                    } else {
                        hasMyFeedback = false;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("erro json", "erro: " + e.getMessage());
                }
            } else {
                Log.e("erro json", "erro");
            }
            // Index 5 (imagem) is never filled from the response, and only indexes 1 and 2 are
            // read by onProgressUpdate.
            publishProgress(codigo, Nota, Comentario, DataAvaliacao, Nome, imagem);
            return 1;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // The comment is unescaped to undo the escaping done on insert and update. A Nota of
            // "4.5" sets 4.5 stars, and an empty Nota sets 0.
            if (hasMyFeedback) {
                txtHasFeedbackComment.setText(StringEscapeUtils.unescapeJava(progress[2]));
                feedback_rating.setRating(progress[1].isEmpty() ? 0f : Float.parseFloat(progress[1]));
                edtNewFeed.setVisibility(View.GONE);
                edtHasFeed.setVisibility(View.VISIBLE);
            } else {
                edtNewFeed.setVisibility(View.VISIBLE);
                edtHasFeed.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fetches one page of public reviews for the establishment. Progress is published as seven
     * parallel lists rather than strings.
     */
    public class ProcessoBuscaComentarios extends AsyncTask<String, ArrayList<String>, Integer> {
        private JSONObject json = null;
        private Context context;

        public ProcessoBuscaComentarios(Context contexto) {
            context = contexto;
        }

        /**
         * pages is read here on the background thread. It is only advanced after the previous page
         * has been appended on the main thread.
         */
        protected Integer doInBackground(String... args) {

            String url = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaPessoaAvaliacao&tipo=1&pages=" + pages + "&empresa=" + args[0];
            url = url.replace(" ", "%20");

            ArrayList<String> Codigos = new ArrayList<String>();
            ArrayList<String> Notas = new ArrayList<String>();
            ArrayList<String> Comentarios = new ArrayList<String>();
            ArrayList<String> DatasAvaliacoes = new ArrayList<String>();
            ArrayList<String> Nomes = new ArrayList<String>();
            ArrayList<String> Imagens = new ArrayList<String>();
            ArrayList<String> Medias = new ArrayList<String>();

            JSONParser jsonParser = new JSONParser();
            json = jsonParser.getJSONFromUrl(url);
            if (json != null) {
                try {
                    JSONArray result = json.getJSONArray("result");
                    // An empty page marks the end of paging. This happens before publishing, so
                    // onProgressUpdate sees the flag already set.
                    if (result.length() > 0) {

                        for (int i = 0; i < result.length(); i++) {
                            JSONObject c = result.getJSONObject(i);

                            // Each result row adds exactly one entry to each of the seven lists,
                            // with "" for an empty field. This keeps the lists aligned by index
                            // for createListView.
                            if (!c.getString("Codigo").isEmpty()) {
                                Codigos.add(c.getString("Codigo"));
                            } else {
                                Codigos.add("");
                            }

                            if (!c.getString("Nota").isEmpty()) {
                                Notas.add(c.getString("Nota"));
                            } else {
                                Notas.add("");
                            }

                            if (!c.getString("Comentario").isEmpty()) {
                                Comentarios.add(c.getString("Comentario"));
                            } else {
                                Comentarios.add("");
                            }

                            if (!c.getString("DataAvaliacao").isEmpty()) {
                                DatasAvaliacoes.add(c.getString("DataAvaliacao"));
                            } else {
                                DatasAvaliacoes.add("");
                            }

                            if (!c.getString("Nome").isEmpty()) {
                                Nomes.add(c.getString("Nome"));
                            } else {
                                Nomes.add("");
                            }

                            if (!c.getString("Imagem").isEmpty()) {
                                Imagens.add(c.getString("Imagem"));
                            } else {
                                Imagens.add("");
                            }

                            if (!c.getString("Media").isEmpty()) {
                                Medias.add(c.getString("Media"));
                            } else {
                                Medias.add("");
                            }
                        }
                    } else {
                        isEndFeedBack = true;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            publishProgress(Codigos, Notas, Comentarios, DatasAvaliacoes, Nomes, Imagens, Medias);
            return 1;
        }

        @Override
        protected void onProgressUpdate(ArrayList<String>... progress) {

            // The empty-state message is shown only when the very first page comes back empty. A
            // first page with fewer than 10 rows (say 7) is shown and also ends paging. A full
            // first page keeps load-more active until some later page returns empty. An empty
            // later page, such as page 3, just stops paging and leaves the rows already shown.
            if (isEndFeedBack && pages == 1) {
                progressActivity.showEmpty(emptyDrawable, "Nenhuma Avaliação / Comentário", "Este estabelecimento não possui nenhuma Avaliação / Comentário.");
            } else {

                if (!isEndFeedBack) {
                    if (progress[0].size() < 10 && pages == 1) {
                        isEndFeedBack = true;
                    }

                    createListView(progress[0], progress[1], progress[2], progress[3], progress[4], progress[5], progress[6]);
                }
            }
        }

    }/*Fim AsyncTask*/

    /*
     * Inicio AsyncTask para montar os horários de funcionamento do estabelecimento
     * */

    public class ProcessoBuscaHorarioFuncionamento extends AsyncTask<String, ArrayList<String>, Integer> {

        /**
         * Response body of the opening-hours query.
         */
        private JSONObject json = null;
        private Context context;

        public ProcessoBuscaHorarioFuncionamento(Context contexto) {
            context = contexto;
        }

        /**
         * Requests tipo=3 of buscaApresentacao. For each result row it collects the day label, the
         * PHF_Dia value and four time fields into index-aligned lists.
         */
        @Override
        protected Integer doInBackground(String... params) {
            String url = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaApresentacao&tipo=3&pescodigo=" + params[0];

            ArrayList<String> Dias = new ArrayList<String>();
            ArrayList<String> PHF_Dias1 = new ArrayList<String>();
            ArrayList<String> PHF_Hora1 = new ArrayList<String>();
            ArrayList<String> PHF_Hora2 = new ArrayList<String>();
            ArrayList<String> PHF_Hora3 = new ArrayList<String>();
            ArrayList<String> PHF_Hora4 = new ArrayList<String>();

            JSONParser jsonParser = new JSONParser();
            json = jsonParser.getJSONFromUrl(url.replace(" ", "%20"));

            Log.e("UrlHorarios", url);

            if (json != null) {
                try {
                    JSONArray result = json.getJSONArray("result");
                    if (result.length() > 0) {

                        for (int i = 0; i < result.length(); i++) {
                            JSONObject c = result.getJSONObject(i);

                            if (!c.getString("Dia").isEmpty()) {
                                Dias.add(c.getString("Dia"));
                            } else {
                                Dias.add("");
                            }
                            if (!c.getString("PHF_Dia").isEmpty()) {
                                PHF_Dias1.add(c.getString("PHF_Dia"));
                            } else {
                                PHF_Dias1.add("");
                            }
                            if (!c.getString("PHF_Hora1").isEmpty()) {
                                PHF_Hora1.add(c.getString("PHF_Hora1"));
                            } else {
                                PHF_Hora1.add("");
                            }
                            if (!c.getString("PHF_Hora2").isEmpty()) {
                                PHF_Hora2.add(c.getString("PHF_Hora2"));
                            } else {
                                PHF_Hora2.add("");
                            }
                            if (!c.getString("PHF_Hora3").isEmpty()) {
                                PHF_Hora3.add(c.getString("PHF_Hora3"));
                            } else {
                                PHF_Hora3.add("");
                            }
                            if (!c.getString("PHF_Hora4").isEmpty()) {
                                PHF_Hora4.add(c.getString("PHF_Hora4"));
                            } else {
                                PHF_Hora4.add("");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            publishProgress(Dias, PHF_Dias1, PHF_Hora1, PHF_Hora2, PHF_Hora3, PHF_Hora4);
            return 1;
        }

        @Override
        protected void onPostExecute(Integer resultado) {
            try {
                this.finalize();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        /**
         * Rebuilds the hours container. Index 0 is the day label, index 1 (PHF_Dia) is not shown,
         * and indexes 2–5 are two opening intervals.
         */
        @Override
        protected void onProgressUpdate(ArrayList<String>... progress) {
            try {

                // The container is cleared first, so running this again replaces the rows instead
                // of adding copies, and the layout's own children are removed too.
                layHorarios.removeAllViews();

                if (progress[0].size() > 0) {
                    for (int i = 0; i < progress[0].size(); i++) {

                        View rowView = View.inflate(context, R.layout.view_mais_detalhes_horario_funcionamento, null);

                        TextView txtDia = (TextView) rowView.findViewById(R.id.txt_dia);
                        TextView txtHora = (TextView) rowView.findViewById(R.id.txt_horarios);

                        txtDia.setText(progress[0].get(i));
                        // The first interval is always built, as Hora1, the R.string.as text, then
                        // Hora2. The second interval is added on a new line only when Hora3 is
                        // non-empty, so a day with Hora3 empty shows one line.
                        String horario1 = progress[2].get(i) + " " + context.getString(R.string.as) + " " + progress[3].get(i);
                        String horario2 = "";

                        if (!progress[4].get(i).equals("")) {
                            horario2 = progress[4].get(i) + " " + context.getString(R.string.as) + " " + progress[5].get(i);
                        }

                        if (horario2.equals("")) {
                            txtHora.setText(horario1);
                        } else {
                            txtHora.setText(horario1 + "\n" + horario2);
                        }

                        layHorarios.addView(rowView);
                        layHorarios.setVisibility(View.VISIBLE);
                    }
                } else {
                    // With no rows, a single not-informed text is added instead. The container's
                    // visibility is left as the layout sets it, because only the row branch makes
                    // it visible.
                    MyTextView textView = new MyTextView(context);
                    textView.setText(context.getString(R.string.detalhes_lembrete_informado));
                    // Converts 10dp to pixels for the padding: at a density of 2.0 this gives 20px
                    // on each side.
                    int dp = (int) (10 * context.getResources().getDisplayMetrics().density);
                    textView.setPadding(dp, dp, dp, dp);
                    // setTextSize(float) uses sp units, so this is 16sp.
                    textView.setTextSize(16);
                    textView.setTextColor(getResources().getColor(R.color.primary_color));
                    layHorarios.addView(textView);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }/*Fim AsyncTask*/

    /*
     * Inicio AsyncTask para montar as formas de pagamento do estabelecimento
     * */

    public class ProcessoBuscaFormasPagamento extends AsyncTask<String, ArrayList<String>, Integer> {
        private JSONObject json = null;
        private Context context;

        public ProcessoBuscaFormasPagamento(Context contexto) {
            context = contexto;
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Requests tipo=2 of buscaApresentacao. It keeps Descricao and Tipo per row, and only
            // Descricao is displayed.
            String url = Utils.HOST_URL_SSL + "/Service.php?metodo=buscaApresentacao&tipo=2&pescodigo=" + params[0];
            url = url.replace(" ", "%20");

            ArrayList<String> Descricao = new ArrayList<String>();
            ArrayList<String> Tipo = new ArrayList<String>();

            JSONParser jsonParser = new JSONParser();
            json = jsonParser.getJSONFromUrl(url);
            if (json != null) {
                try {
                    JSONArray result = json.getJSONArray("result");
                    if (result.length() > 0) {

                        for (int i = 0; i < result.length(); i++) {
                            JSONObject c = result.getJSONObject(i);

                            if (!c.getString("Descricao").isEmpty()) {
                                Descricao.add(c.getString("Descricao"));
                            } else {
                                Descricao.add("");
                            }
                            if (!c.getString("Tipo").isEmpty()) {
                                Tipo.add(c.getString("Tipo"));
                            } else {
                                Tipo.add("");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            publishProgress(Descricao, Tipo);
            return 1;
        }

        @Override
        protected void onPostExecute(Integer resultado) {
            try {
                this.finalize();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        /**
         * Adds one inflated row per payment description to the container. The container is made
         * visible only when at least one row exists, so with no data it stays as the layout
         * defines it.
         */
        @Override
        protected void onProgressUpdate(ArrayList<String>... progress) {

            for (int i = 0; i < progress[0].size(); i++) {
                View rowView = View.inflate(context, R.layout.view_mais_detalhes_formas_pagamento, null);

                TextView descricao = (TextView) rowView.findViewById(R.id.txt_descricao);

                descricao.setText(progress[0].get(i));

                layFormaPagamento.addView(rowView);
                layFormaPagamento.setVisibility(View.VISIBLE);
            }
        }
    }/*Fim AsyncTask*/

}
