/*
 * Bundles helpers that many screens share around one Context, and optionally an Activity: private
 * key-value storage, the side navigation drawer, permission-gated photo and SMS actions,
 * notifications and the launcher badge, blocking HTTP calls, bitmap export and logout. Nearly
 * every method reads or writes the same private preferences file. The keys saved by
 * GravaPreferenciasLogin (tipoperfil, gestor, pcacodigo, imagemCliente, pescodigoempresa and
 * others) later decide which drawer header and menu items CriaNavigationDrawer builds, and where
 * mudaTelaIdentifier sends each tap. Methods that request runtime permissions, open the image
 * picker or show the Play Services dialog use the activity field, which only the two-argument
 * constructor sets.
 */
package br.com.cyletra.appbarber;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import br.com.cyletra.appbarber.provider.AppFileProvider;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.material.snackbar.Snackbar;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.holder.BadgeStyle;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileSettingDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.mikepenz.materialdrawer.util.AbstractDrawerImageLoader;
import com.mikepenz.materialdrawer.util.DrawerImageLoader;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang.StringEscapeUtils;

import pl.aprilapps.easyphotopicker.EasyImage;

/**
 * Apart from the context references, instances keep no state that lasts beyond a call. Each
 * preference call reopens the same file by name, so separate instances see the same values.
 */
public class Funcoes {

    /**
     * Name of the single preferences file that every getter and setter here opens in MODE_PRIVATE.
     * Renaming it would orphan all values already saved under the old name.
     */
    private final String PREFS_PRIVATE = "PREFS_PRIVATE";
    /**
     * Scratch reference that each preference call reassigns; no method relies on it keeping a
     * value between calls.
     */
    private SharedPreferences sharedPreferences;
    private Context context;
    /**
     * Null when the one-argument constructor was used. Permission requests, the photo picker,
     * sendSMS and checkPlayServices pass it to the platform, so those methods need a real Activity
     * here.
     */
    private Activity activity;
    /**
     * The storage, camera and gallery permission requests all share this code, so their results
     * come back under 12 and the handler must check the permission names to tell them apart.
     */
    private static final int REQUEST_PERMITION_CODE = 12;
    /**
     * Identifiers given to drawer items and matched again in mudaTelaIdentifier. Each must stay
     * unique, since a duplicate would send two entries to the same screen.
     */
    private static final int MENU_PRINCIPAL = 1;
    private static final int MENU_AGENDAR = 2;
    private static final int MENU_MINHA_AGENDA = 3;
    private static final int MENU_PERFIL = 4;
    private static final int MENU_NOTICIAS = 5;
    private static final int MENU_HISTORICO = 6;
    private static final int MENU_REDE_SOCIAL = 7;
    private static final int MENU_PROGRAMA_FIDELIDADE = 8;
    private static final int MENU_CONTATO = 9;
    private static final int MENU_AJUDA = 10;
    private static final int MENU_SAIR = 11;
    private static final int MENU_COMANDAS = 13;
    private static final int MENU_SOLICITACOES = 14;
    private static final int MENU_COMISSOES = 15;
    private static final int MENU_AGENDA = 16;
    private static final int MENU_CLIENTES = 17;
    private static final int MENU_CAIXA = 18;
    private static final int MENU_CUPONS = 19;
    private static final int MENU_SERVICOS = 20;
    private static final int MENU_PACOTES = 21;
    /**
     * Identifier of the account-header entry that asks for a new salon registration. It is a long
     * because profile identifiers are longs. Salon codes also become profile identifiers, so a
     * salon whose code is 0 would be handled as this entry.
     */
    private static final long MENU_SOLICITAR_CADASTRO = 0;
    private int numNotification = 0;
   /**
    * Request code passed with the Play Services error dialog in checkPlayServices.
    */
   private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;


    /**
     * With no Activity, only the methods that need just a Context are usable.
     */
    public Funcoes(Context ctx) {
        context = ctx;
    }

    /**
     * Use this constructor whenever any method that needs the activity field will be called.
     */
    public Funcoes(Context ctx, Activity atv) {
        context = ctx;
        activity = atv;
    }

    /**
     * Returns "" for an absent key, so callers compare with equals("") rather than with null. The
     * drawer relies on this for tipoperfil, pcacodigo and codigoSalaoSet.
     */
    public String RecuperaPreferencias(String preferencia) {
        sharedPreferences = context.getSharedPreferences(PREFS_PRIVATE, Context.MODE_PRIVATE);
        String ValorPreferenciaAux = sharedPreferences.getString(preferencia, "");
        sharedPreferences = null;
        return ValorPreferenciaAux;
    }

    /**
     * apply() writes to disk in the background, but it updates the shared in-memory preferences at
     * once, so a read right after already misses the key.
     */
    public void RemovePreferencias(String preferencia) {
        sharedPreferences = context.getSharedPreferences(PREFS_PRIVATE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = sharedPreferences.edit();
        editPrefs.remove(preferencia);
        editPrefs.apply();
    }

    public void GravaPreferenciasBool(String preferencia, Boolean value) {
        sharedPreferences = context.getSharedPreferences(PREFS_PRIVATE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = sharedPreferences.edit();
        editPrefs.putBoolean(preferencia, value);
        editPrefs.apply();
    }

    public void GravaPreferenciasLong(String preferencia, long value) {
        sharedPreferences = context.getSharedPreferences(PREFS_PRIVATE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = sharedPreferences.edit();
        editPrefs.putLong(preferencia, value);
        editPrefs.apply();
    }

    /**
     * An absent key reads as 0 here and in RecuperaPreferenciasLong, and as false in
     * RecuperaPreferenciasBool, so a stored 0 or false looks the same as a missing entry. A key
     * must be read with the getter that matches the type it was written with; reading a string key
     * here throws ClassCastException.
     */
    public int RecuperaPreferenciasInt(String preferencia) {
        sharedPreferences = context.getSharedPreferences(PREFS_PRIVATE, Context.MODE_PRIVATE);
        int ValorPreferenciaAux = sharedPreferences.getInt(preferencia, 0);
        sharedPreferences = null;
        return ValorPreferenciaAux;
    }

    public long RecuperaPreferenciasLong(String preferencia) {
        sharedPreferences = context.getSharedPreferences(PREFS_PRIVATE, Context.MODE_PRIVATE);
        long ValorPreferenciaAux = sharedPreferences.getLong(preferencia, 0);
        sharedPreferences = null;
        return ValorPreferenciaAux;
    }

    public Boolean RecuperaPreferenciasBool(String preferencia) {
        sharedPreferences = context.getSharedPreferences(PREFS_PRIVATE, Context.MODE_PRIVATE);
        Boolean ValorPreferenciaAux = sharedPreferences.getBoolean(preferencia, false);
        sharedPreferences = null;
        return ValorPreferenciaAux;
    }

    /**
     * Values written here are read back with RecuperaPreferencias. GravaPreferenciasLogin uses the
     * same file but writes many keys through a single editor.
     */
    public void GravaPreferencias(String preferencia, String value) {
        sharedPreferences = context.getSharedPreferences(PREFS_PRIVATE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = sharedPreferences.edit();
        editPrefs.putString(preferencia, value);
        editPrefs.apply();
    }

    public void GravaPreferenciasInt(String preferencia, int value) {
        sharedPreferences = context.getSharedPreferences(PREFS_PRIVATE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = sharedPreferences.edit();
        editPrefs.putInt(preferencia, value);
        editPrefs.apply();
    }

    /**
     * Builds the side menu in three stages. First it picks a header from tipoperfil and pcacodigo,
     * then it adds items based on tipoperfil and gestor, and finally it always appends a divider
     * and the exit entry. Example: tipoperfil "1" with an empty pcacodigo gives the photo header
     * plus the client menu, while tipoperfil "3" with gestor "1" gives the photo header plus the
     * full professional menu. toolbar may be null; the builder is then simply not given one.
     */
    public Drawer CriaNavigationDrawer(Activity activity, Toolbar toolbar) {
        Drawer drawer = null;
        String usunome = RecuperaPreferencias("usunome");
        final Typeface font = Typeface.createFromAsset(context.getAssets(), Utils.FONT_APP_PATH_REGULAR);
        final Typeface fontBold = Typeface.createFromAsset(context.getAssets(), Utils.FONT_APP_PATH_BOLD);
        LayoutInflater inflater = activity.getLayoutInflater();
        // The inflated header view shows the stored user name. Every branch attaches it as the
        // drawer header except the account-switcher branch, where it is inflated but not attached.
        final View view = inflater.inflate(R.layout.custom_view, null);
        final TextView txtCustom = view.findViewById(R.id.txtHeader);
        txtCustom.setText(usunome);


        // Only on API 19 exactly is the toolbar shifted down, by the height that
        // getStatusBarHeight returns.
        if (toolbar != null && Build.VERSION.SDK_INT == 19) {
            toolbar.setPadding(0, getStatusBarHeight(), 0, 0);
        }

        // Registers a loader, process-wide for the drawer library, that fetches profile icons
        // given as URLs. Picasso neither reads nor writes its memory cache, so a changed photo at
        // the same URL is fetched again. Any load failure shows the sem_usuario drawable; the
        // empty callbacks add nothing.
        DrawerImageLoader.init(new AbstractDrawerImageLoader() {
            @Override
            public void set(ImageView imageView, Uri uri, Drawable placeholder) {
                try {
                    Picasso.get().load(uri)
                            .error(R.drawable.sem_usuario)
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // tipoperfil "1" chooses between two headers. An empty pcacodigo gives the single-user
        // photo header; any other value gives an account switcher that lists the stored salons.
        if (RecuperaPreferencias("tipoperfil").equals("1")) {
            if (RecuperaPreferencias("pcacodigo").equals("")) {
                if (toolbar != null) {
                    // Each builder call here forwards the tapped item's identifier to
                    // mudaTelaIdentifier. Returning false leaves the tap unconsumed, so the
                    // library closes the drawer as usual. The variants differ only in whether a
                    // toolbar is attached.
                    drawer = new DrawerBuilder().withActivity(activity)
                            .withToolbar(toolbar)
                            .withTranslucentStatusBar(false)
                            .withDrawerGravity(Gravity.LEFT)
                            .withSelectedItem(-1)
                            .withOnDrawerItemClickListener((view1, position, drawerItem) -> {
                                // Identifiers are longs in the library; the cast is exact for the
                                // small menu constants used here.
                                int identificador = (int) drawerItem.getIdentifier();
                                mudaTelaIdentifier(position, identificador);
                                return false;
                            }).build();
                } else {
                    drawer = new DrawerBuilder().withActivity(activity)
                            .withTranslucentStatusBar(false)
                            .withDrawerGravity(Gravity.LEFT)
                            .withSelectedItem(-1)
                            .withOnDrawerItemClickListener((view1, position, drawerItem) -> {
                                int identificador = (int) drawerItem.getIdentifier();
                                mudaTelaIdentifier(position, identificador);
                                return false;
                            })
                            .build();
                }
                drawer.setHeader(view);


                final SimpleDraweeView fotoCliente = view.findViewById(R.id.fotoCliente);
                String url = RecuperaPreferencias("imagemCliente");
                url = url != null ? !url.equals("") ? url.replace("%26", "&") : "http://about:blank" : "http://about:blank";
                fotoCliente.setImageURI(Uri.parse(url));
                // Tapping the header opens the photo options in menuImagemPerfil.
                view.setOnClickListener(v -> menuImagemPerfil());

            } else {

                // These three keys hold bracketed, comma-separated lists, and all three must have
                // the same number of elements. Index i of the code list is also used to read the
                // name and image lists.
                String codigoSet = RecuperaPreferencias("codigoSalaoSet");
                String nomeSet = RecuperaPreferencias("nomeSalaoSet");
                String imagemSet = RecuperaPreferencias("imagemSalaoSet");
                String[] codigoSalaoSet;
                String[] nomeSalaoSet;
                String[] imagemSalaoSet;

                ArrayList<IProfile> profileArrayList = new ArrayList<>();

                if (!codigoSet.equals("")) {
                    // The first and last characters are cut off and the text is split on commas.
                    // Example: "[12, 34]" becomes "12, 34", then "12,34" once spaces are removed,
                    // then {"12","34"}. Names keep their spaces, so "[Alpha, Beta]" yields "Alpha"
                    // and " Beta"; images are trimmed below. Each code must parse as a long, or
                    // Long.parseLong throws.
                    codigoSalaoSet = codigoSet.substring(1, codigoSet.length() - 1).replace(" ", "").split(",");
                    nomeSalaoSet = nomeSet.substring(1, nomeSet.length() - 1).split(",");
                    imagemSalaoSet = imagemSet.substring(1, imagemSet.length() - 1).split(",");


                    for (int i = 0; i < codigoSalaoSet.length; i++) {

                        // A salon with no image of its own falls back to the user's photo, which
                        // is read again on each pass of the loop.
                        String imagem = RecuperaPreferencias("imagemCliente");
                        if (imagemSalaoSet[i] != null && !imagemSalaoSet[i].trim().equals("")) {
                            imagem = imagemSalaoSet[i].trim();
                        }

                        profileArrayList.add(new ProfileSettingDrawerItem()
                                .withTypeface(font)
                                .withIcon(imagem)
                                .withName(nomeSalaoSet[i])
                                .withIdentifier(Long.parseLong(codigoSalaoSet[i])));

                    }


                } else {
                    // With no stored salon list, the header shows only the current company,
                    // identified by pescodigoempresa, which must then parse as a long.
                    profileArrayList.add(new ProfileSettingDrawerItem()
                            .withTypeface(font)
                            .withIdentifier(Long.parseLong(RecuperaPreferencias("pescodigoempresa")))
                            .withName(RecuperaPreferencias("empresa"))
                            .withIcon(RecuperaPreferencias("imagemCliente")));
                }

                // Added last, so the registration entry always follows the salons in the profile
                // list.
                ProfileSettingDrawerItem solicitarCadastro = new ProfileSettingDrawerItem()
                        .withIdentifier(MENU_SOLICITAR_CADASTRO)
                        .withName(context.getResources().getString(R.string.txtSolicitarCad))
                        .withIcon(FontAwesome.Icon.faw_plus);
                profileArrayList.add(solicitarCadastro);

                // Compact header that hides the current profile from its list, so the list shows
                // the other salons plus the registration entry.
                AccountHeader headerNavigationDrawer = new AccountHeaderBuilder()
                        .withActivity(activity)
                        .withCompactStyle(true)
                        .withHeaderBackground(R.drawable.side_nav_bar)
                        .withCurrentProfileHiddenInList(true)
                        .addProfiles(profileArrayList.toArray(new IProfile[profileArrayList.size()]))
                        .withOnAccountHeaderListener((view12, profile, current) -> {

                            // There are three outcomes. The registration entry opens the salon
                            // list screen with origem "0" and empty title and message. Picking
                            // another salon starts a login for that salon. Picking the current
                            // salon opens the photo options.
                            if (profile.getIdentifier() == MENU_SOLICITAR_CADASTRO) {
                                Intent intent = new Intent();
                                intent.setClass(context, Saloes.class);
                                intent.putExtra("origem", "0");
                                intent.putExtra("titulo", "");
                                intent.putExtra("mensagem", "");
                                context.startActivity(intent);

                            } else if (!current) {
                                // If facebookid is empty, the stored usuario and ususenha go
                                // through the e-mail login task together with the chosen salon
                                // code. Otherwise the Facebook id and the salon code go through
                                // the Facebook login task.
                                if (RecuperaPreferencias("facebookid").equals("")) {
                                    new AlternarUsuario.ProcessoLoginEmail(context).execute(RecuperaPreferencias("usuario"),
                                            RecuperaPreferencias("ususenha"), String.valueOf(profile.getIdentifier()));
                                } else {
                                    new AlternarUsuario.ProcessoLoginFacebook(context).execute(RecuperaPreferencias("facebookid"), String.valueOf(profile.getIdentifier()));
                                }


                            } else {
                                menuImagemPerfil();
                            }

                            return false;
                        })
                        .build();

                // Marks as current the profile whose identifier equals pescodigoempresa, which is
                // the same kind of code the profiles above were built from.
                headerNavigationDrawer.setActiveProfile(Long.parseLong(RecuperaPreferencias("pescodigoempresa")));


                if (toolbar != null) {
                    drawer = new DrawerBuilder().withActivity(activity)
                            .withAccountHeader(headerNavigationDrawer)
                            .withToolbar(toolbar)
                            .withTranslucentStatusBar(false)
                            .withDrawerGravity(Gravity.LEFT)
                            .withSelectedItem(-1)
                            .withOnDrawerItemClickListener((view1, position, drawerItem) -> {
                                int identificador = (int) drawerItem.getIdentifier();
                                mudaTelaIdentifier(position, identificador);
                                return false;
                            }).build();


                } else {
                    drawer = new DrawerBuilder().withActivity(activity)
                            .withAccountHeader(headerNavigationDrawer)
                            .withTranslucentStatusBar(false)
                            .withDrawerGravity(Gravity.LEFT)
                            .withSelectedItem(-1)
                            .withOnDrawerItemClickListener((view1, position, drawerItem) -> {
                                int identificador = (int) drawerItem.getIdentifier();
                                mudaTelaIdentifier(position, identificador);
                                return false;
                            })
                            .build();
                }

            }
        } else {
            // For any tipoperfil other than "1", the photo header is used and the builder is not
            // told anything about a translucent status bar.
            if (toolbar != null) {
                drawer = new DrawerBuilder().withActivity(activity)
                        .withToolbar(toolbar)
                        .withDrawerGravity(Gravity.LEFT)
                        .withSelectedItem(-1)
                        .withOnDrawerItemClickListener((view1, position, drawerItem) -> {
                            int identificador = (int) drawerItem.getIdentifier();
                            mudaTelaIdentifier(position, identificador);
                            return false;
                        }).build();
            } else {
                drawer = new DrawerBuilder().withActivity(activity)
                        .withDrawerGravity(Gravity.LEFT)
                        .withSelectedItem(-1)
                        .withOnDrawerItemClickListener((view1, position, drawerItem) -> {
                            int identificador = (int) drawerItem.getIdentifier();
                            mudaTelaIdentifier(position, identificador);
                            return false;
                        })
                        .build();
            }

            drawer.setHeader(view);

            final SimpleDraweeView fotoCliente = view.findViewById(R.id.fotoCliente);
            String url = RecuperaPreferencias("imagemCliente");
            url = url != null ? !url.equals("") ? url.replace("%26", "&") : "http://about:blank" : "http://about:blank";
            fotoCliente.setImageURI(Uri.parse(url));

            view.setOnClickListener(v -> menuImagemPerfil());
        }

        // The menu items depend on tipoperfil alone: "3" gives the professional menu, and every
        // other value, including "1", gives the client menu.
        if (RecuperaPreferencias("tipoperfil").equals("3")) {
            // A gestor value of "1" shows every professional item. Otherwise, whether the clients
            // and commissions items appear depends on stored parameters.
            if (RecuperaPreferencias("gestor").equals("1")) {
                drawer.addItem(new PrimaryDrawerItem().withName(context.getString(R.string.menu_principal))
                        .withIcon(R.drawable.ic_menu_principal).withIdentifier(MENU_PRINCIPAL).withTypeface(font));

                drawer.addItem(new PrimaryDrawerItem().withName(context.getString(R.string.menu_agenda))
                        .withIcon(R.drawable.ic_agendar).withIdentifier(MENU_AGENDA).withTypeface(font));

                drawer.addItem(new PrimaryDrawerItem().withName(context.getString(R.string.menu_clientes))
                        .withIcon(R.drawable.ic_people_black_48dp).withIdentifier(MENU_CLIENTES).withTypeface(font));

                drawer.addItem(new PrimaryDrawerItem().withName(context.getString(R.string.menu_servicos))
                        .withIcon(R.drawable.ic_content_cut_black_48dp).withIdentifier(MENU_SERVICOS).withTypeface(font));

                drawer.addItem(new PrimaryDrawerItem().withName(context.getString(R.string.menu_caixa))
                        .withIcon(GoogleMaterial.Icon.gmd_local_atm).withIdentifier(MENU_CAIXA).withTypeface(font));

                drawer.addItem(new PrimaryDrawerItem().withName(context.getString(R.string.menu_cupons))
                        .withIcon(FontAwesome.Icon.faw_ticket_alt).withIdentifier(MENU_CUPONS).withTypeface(font));

                drawer.addItem(new PrimaryDrawerItem().withName(context.getString(R.string.menu_comissoes))
                        .withIcon(R.drawable.ic_attach_money_black_48dp).withIdentifier(MENU_COMISSOES).withTypeface(font));

                drawer.addItem(new PrimaryDrawerItem().withName(context.getString(R.string.menu_comandas))
                        .withIcon(R.drawable.ic_comanda).withIdentifier(MENU_COMANDAS).withTypeface(font));

                drawer.addItem(new PrimaryDrawerItem().withName(context.getString(R.string.menu_solicitacoes))
                        .withIcon(R.drawable.ic_noticias).withIdentifier(MENU_SOLICITACOES).withTypeface(font)
                        .withBadgeStyle(new BadgeStyle().withTextColor(Color.WHITE).withColorRes(R.color.md_red_700)));

                drawer.addItem(new PrimaryDrawerItem().withName(context.getString(R.string.menu_perfil))
                        .withIcon(R.drawable.ic_perfil).withIdentifier(MENU_PERFIL).withTypeface(font));

                drawer.addItem(new PrimaryDrawerItem().withName(context.getString(R.string.menu_social))
                        .withIcon(R.drawable.ic_public_black_48dp).withIdentifier(MENU_REDE_SOCIAL).withTypeface(font));

                drawer.addItem(new PrimaryDrawerItem().withName(context.getString(R.string.menu_ajuda))
                        .withIcon(R.drawable.ic_help_black_48dp).withIdentifier(MENU_AJUDA).withTypeface(font));
            } else {
                drawer.addItem(new PrimaryDrawerItem().withName(context.getString(R.string.menu_principal))
                        .withIcon(R.drawable.ic_menu_principal).withIdentifier(MENU_PRINCIPAL).withTypeface(font));

                drawer.addItem(new PrimaryDrawerItem().withName(context.getString(R.string.menu_agenda))
                        .withIcon(R.drawable.ic_agendar).withIdentifier(MENU_AGENDA).withTypeface(font));

                // Clients appears when parameter "44" or "45" is "1". mudaTelaIdentifier uses the
                // same two checks to choose between the client list, the new-client form and the
                // main menu.
                if (UtilKt.buscaParametro(context, "44").equals("1") || UtilKt.buscaParametro(context, "45").equals("1")) {
                    drawer.addItem(new PrimaryDrawerItem().withName(context.getString(R.string.menu_clientes))
                            .withIcon(R.drawable.ic_people_black_48dp).withIdentifier(MENU_CLIENTES).withTypeface(font));
                }

                // Commissions is hidden when parameter "67" is "1" and also when it is null; any
                // other value shows it.
                if (UtilKt.buscaParametro(context, "67") != null && !UtilKt.buscaParametro(context, "67").equals("1")) {
                    drawer.addItem(new PrimaryDrawerItem().withName(context.getString(R.string.menu_comissoes))
                            .withIcon(R.drawable.ic_attach_money_black_48dp).withIdentifier(MENU_COMISSOES).withTypeface(font));

                }

                drawer.addItem(new PrimaryDrawerItem().withName(context.getString(R.string.menu_comandas))
                        .withIcon(R.drawable.ic_comanda).withIdentifier(MENU_COMANDAS).withTypeface(font));

                drawer.addItem(new PrimaryDrawerItem().withName(context.getString(R.string.menu_solicitacoes))
                        .withIcon(R.drawable.ic_noticias).withIdentifier(MENU_SOLICITACOES).withTypeface(font)
                        .withBadgeStyle(new BadgeStyle().withTextColor(Color.WHITE).withColorRes(R.color.md_red_700)));

                drawer.addItem(new PrimaryDrawerItem().withName(context.getString(R.string.menu_perfil))
                        .withIcon(R.drawable.ic_perfil).withIdentifier(MENU_PERFIL).withTypeface(font));

                drawer.addItem(new PrimaryDrawerItem().withName(context.getString(R.string.menu_social))
                        .withIcon(R.drawable.ic_public_black_48dp).withIdentifier(MENU_REDE_SOCIAL).withTypeface(font));

                drawer.addItem(new PrimaryDrawerItem().withName(context.getString(R.string.menu_ajuda))
                        .withIcon(R.drawable.ic_help_black_48dp).withIdentifier(MENU_AJUDA).withTypeface(font));
            }


        } else {
            drawer.addItem(new PrimaryDrawerItem().withName(context.getString(R.string.menu_principal))
                    .withIcon(R.drawable.ic_menu_principal).withIdentifier(MENU_PRINCIPAL).withTypeface(font));

            drawer.addItem(new PrimaryDrawerItem().withName(context.getString(R.string.menu_agendar))
                    .withIcon(R.drawable.ic_agendar).withIdentifier(MENU_AGENDAR).withTypeface(font));

            drawer.addItem(new PrimaryDrawerItem().withName(context.getString(R.string.menu_minha_agenda))
                    .withIcon(R.drawable.ic_ver_agenda).withIdentifier(MENU_MINHA_AGENDA).withTypeface(font));

            drawer.addItem(new PrimaryDrawerItem().withName(context.getString(R.string.menu_perfil))
                    .withIcon(R.drawable.ic_perfil).withIdentifier(MENU_PERFIL).withTypeface(font));

            drawer.addItem(new PrimaryDrawerItem().withName(context.getString(R.string.menu_noticias))
                    .withIcon(R.drawable.ic_noticias).withIdentifier(MENU_NOTICIAS).withTypeface(font)
                    .withBadgeStyle(new BadgeStyle().withTextColor(Color.WHITE).withColorRes(R.color.md_red_700)));

            drawer.addItem(new PrimaryDrawerItem().withName(context.getString(R.string.menu_pacotes))
                    .withIcon(R.drawable.ic_bonus).withIdentifier(MENU_PACOTES).withTypeface(font));

            drawer.addItem(new PrimaryDrawerItem().withName(context.getString(R.string.menu_historico))
                    .withIcon(R.drawable.ic_historico).withIdentifier(MENU_HISTORICO).withTypeface(font));

            drawer.addItem(new PrimaryDrawerItem().withName(context.getString(R.string.menu_social))
                    .withIcon(R.drawable.ic_public_black_48dp).withIdentifier(MENU_REDE_SOCIAL).withTypeface(font));

            drawer.addItem(new PrimaryDrawerItem().withName(context.getString(R.string.menu_programa_fidelidade))
                    .withIcon(R.drawable.ic_baseline_monetization_on_24px).withIdentifier(MENU_PROGRAMA_FIDELIDADE).withTypeface(font));

            drawer.addItem(new PrimaryDrawerItem().withName(context.getString(R.string.menu_contato))
                    .withIcon(R.drawable.ic_contato).withIdentifier(MENU_CONTATO).withTypeface(font));

            drawer.addItem(new PrimaryDrawerItem().withName(context.getString(R.string.menu_ajuda))
                    .withIcon(R.drawable.ic_help_black_48dp).withIdentifier(MENU_AJUDA).withTypeface(font));
        }

        // The divider and the exit entry are appended for every profile type, so exit always sits
        // at the bottom of the list.
        drawer.addItem(new DividerDrawerItem());

        drawer.addItem(new PrimaryDrawerItem().withName(context.getString(R.string.menu_sair))
                .withIcon(GoogleMaterial.Icon.gmd_input).withIdentifier(MENU_SAIR).withTypeface(font));

        return drawer;

    }

    /**
     * Turns a drawer identifier into a screen change. Exit asks for confirmation instead of
     * navigating; every other identifier fills one Intent, which is started after the switch.
     */
    private void mudaTelaIdentifier(int position, int identificatifier) {

        if (identificatifier == MENU_SAIR) {
            mostraDialogo();
        } else {
            Intent intent = new Intent();
            switch (identificatifier) {
                case MENU_PRINCIPAL:
                    intent.setClass(context, MenuPrincipal.class);
                    break;

                case MENU_AGENDAR:
                    intent.setClass(context, MenuSelecao.class);
                    break;
                case MENU_MINHA_AGENDA:
                    intent.setClass(context, MinhaAgenda.class);
                    break;
                case MENU_PERFIL:
                    intent.setClass(context, PerfilGeral.class);
                    break;

                case MENU_NOTICIAS:
                    intent.setClass(context, Noticias.class);
                    break;

                case MENU_HISTORICO:
                    intent.setClass(context, Historico.class);
                    break;

                case MENU_REDE_SOCIAL:
                    intent.setClass(context, Timeline.class);
                    break;

                case MENU_PROGRAMA_FIDELIDADE:
                    intent.setClass(context, Rewards.class);
                    break;
                // The contact screen is reused for the current company. Only the name, image and
                // code come from preferences, the other fields are sent empty, and isContato is
                // true.
                case MENU_CONTATO:
                    intent.setClass(context, MaisDetalhes.class);
                    intent.putExtra("nome",RecuperaPreferencias("empresa"));
                    intent.putExtra("endereco","");
                    intent.putExtra("telefone","");
                    intent.putExtra("cidade","");
                    intent.putExtra("latitude","");
                    intent.putExtra("longitude","");
                    intent.putExtra("email","");
                    intent.putExtra("imagem",RecuperaPreferencias("imagem"));
                    intent.putExtra("distancia","");
                    intent.putExtra("codigo",RecuperaPreferencias("pescodigoempresa"));
                    intent.putExtra("isContato",true);
                    break;
                case MENU_AJUDA:
                    intent.setClass(context, Ajuda.class);
                    break;
                case MENU_COMANDAS:
                    intent.setClass(context, Comandas.class);
                    break;
                case MENU_SOLICITACOES:
                    intent.setClass(context, Solicitacoes.class);
                    break;

                case MENU_COMISSOES:
                    intent.setClass(context, Commission.class);
                    break;
                case MENU_AGENDA:
                    intent.setClass(context, Agenda.class);
                    break;
                case MENU_CLIENTES:
                    // Gestor users, and users with parameter "44" set to "1", get the client list.
                    // Parameter "45" alone leads to the new-client form, and with neither the tap
                    // goes to the main menu.
                    if (RecuperaPreferencias("gestor").equals("1") || UtilKt.buscaParametro(context, "44").equals("1")) {
                        intent.setClass(context, Cliente.class);
                    } else {
                        if (UtilKt.buscaParametro(context, "45").equals("1")) {
                            intent.setClass(context, NovoCliente.class);
                        } else {
                            intent.setClass(context, MenuPrincipal.class);
                        }
                    }

                    break;
                case MENU_CAIXA:
                    intent.setClass(context, CaixaActivity.class);
                    break;
                case MENU_CUPONS:
                    intent.setClass(context, Cupom.class);
                    break;
                case MENU_SERVICOS:
                    intent.setClass(context, Servicos.class);
                    break;
                case MENU_PACOTES:
                    intent.setClass(context, Pacotes.class);
                    break;
                default:
                    break;

            }
            context.startActivity(intent);
        }
    }

    /**
     * Write-storage permission is required first. If it is not yet granted, showRequestPermission
     * asks for it and no dialog appears, so the user has to tap again after granting. In the
     * dialog, choice 0 is the camera, 1 the gallery, 2 a full view of the current photo, and
     * anything else cancels.
     */
    private void menuImagemPerfil() {
        final String url = RecuperaPreferencias("imagemCliente");
        final String usunome = RecuperaPreferencias("usunome");
        if (showRequestPermission()) {
            new AlertDialog.Builder(context).setItems(R.array.itensFoto, (dialog, which) -> {
                try {
                    if (which == 0) {
                        // Both branches of the rationale check make the same request, and on a tap
                        // where the camera permission is missing the camera is not opened.
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                                    Manifest.permission.CAMERA)) {
                                ActivityCompat.requestPermissions(activity,
                                        new String[]{Manifest.permission.CAMERA},
                                        REQUEST_PERMITION_CODE);
                            } else {
                                ActivityCompat.requestPermissions(activity,
                                        new String[]{Manifest.permission.CAMERA},
                                        REQUEST_PERMITION_CODE);
                            }
                        } else {
                            // The integer passed here and to openChooserWithGallery is handed back
                            // by EasyImage with the picked image, which is delivered to the
                            // activity rather than to this method.
                            EasyImage.openCameraForImage(activity, 9068);
                        }

                    } else if (which == 1) {
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                ActivityCompat.requestPermissions(activity,
                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                        REQUEST_PERMITION_CODE);
                            } else {
                                ActivityCompat.requestPermissions(activity,
                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                        REQUEST_PERMITION_CODE);
                            }
                        } else {
                            EasyImage.openChooserWithGallery(activity, "Escolha uma imagem", 4972);
                        }

                    } else if (which == 2) {
                        // Option 2 opens Anexo with the stored photo URL and the user name. The
                        // URL is passed as stored, with any "&" still written as "%26".
                        Intent intent = new Intent();
                        intent.setClass(context, Anexo.class);
                        intent.putExtra("url", url);
                        intent.putExtra("nome", usunome);
                        context.startActivity(intent);
                    } else {
                        dialog.cancel();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }).show();
        }
    }

    /**
     * Without SEND_SMS, the method only requests it with code 154 and returns, so nothing is sent
     * on that call. With the permission, divideMessage splits the message once and the same parts
     * go to each number. One toast reports success after all the sends; the first exception stops
     * the loop and its message is shown instead.
     */
    public void sendSMS(ArrayList<String> telefones, String mensagem) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.SEND_SMS)) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.SEND_SMS},
                        154);
            } else {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.SEND_SMS},
                        154);
            }
        } else {
            try {
                SmsManager smsManager = SmsManager.getDefault();
                ArrayList<String> partes = smsManager.divideMessage(mensagem);
                for (String tel : telefones) {
                    smsManager.sendMultipartTextMessage(tel, null, partes, null, null);
                }
                android.widget.Toast.makeText(context, "Message Sent",
                        android.widget.Toast.LENGTH_LONG).show();
            } catch (Exception ex) {
                android.widget.Toast.makeText(context, ex.getMessage(),
                        android.widget.Toast.LENGTH_LONG).show();
                ex.printStackTrace();

            }
        }

    }

    /**
     * Only the yes button logs out, by starting ProcessoLogout; both buttons close the dialog. The
     * callbacks return null because the helper's callback type requires a return value.
     */
    public void mostraDialogo() {
        UtilKt.showAlertYesNo(context,
                context.getString(R.string.menu_sair),
                context.getString(R.string.msg_sair),
                context.getString(R.string.btn_sim),
                context.getString(R.string.btn_nao),
                false,
                dialog -> {
                    new ProcessoLogout(context).execute();
                    dialog.dismiss();
                    return null;
                },
                dialog -> {
                    dialog.dismiss();
                    return null;
                }).show();
    }

    /**
     * Returns true only when write-storage is already granted. Otherwise it starts a request,
     * whose answer later reaches the activity, and returns false at once. Any exception, such as
     * one caused by a null activity, is also reported as false.
     */
    private boolean showRequestPermission() {

        try {
            if (ContextCompat.checkSelfPermission(context,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_PERMITION_CODE);
                } else {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_PERMITION_CODE);
                }
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Mostra snackbar personalizado
     *
     * @param texto           texto
     * @param corFundo        cor de fundo
     * @param corTexto        cor do texto
     * @param coordinatorView local da tela onde a barra sera mostrada
     */
    public void mostraSnackBarColor(String texto, int corFundo, int corTexto, View coordinatorView) {
        // corFundo and corTexto are color resource ids, not ARGB values, because both go through
        // ContextCompat.getColor. The message text is found by the Material snackbar_text id so it
        // can be recolored too.
        final Snackbar snackbar = Snackbar.make(coordinatorView, texto, Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(ContextCompat.getColor(context, corTexto));
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(ContextCompat.getColor(context, corFundo));
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(context, corTexto));
        snackbar.show();
    }

    /**
     * Retorna o nome do dia da semana conforme o valor inteiro
     *
     * @param numero dia da semana de domingo(1) a sabado(7)
     * @return o nome do dia da semana referente ao dia informado
     */
    public String nomeDiaSemana(int numero) {
        // Uses the same numbering as java.util.Calendar.DAY_OF_WEEK, where Sunday is 1, so
        // Calendar values can be passed directly. Any value outside 1 to 7, such as 0 or 8, gives
        // "".
        String retorno;
        switch (numero) {
            case 1:
                retorno = context.getString(R.string.domingo);
                break;
            case 2:
                retorno = context.getString(R.string.segunda);
                break;
            case 3:
                retorno = context.getString(R.string.terca);
                break;
            case 4:
                retorno = context.getString(R.string.quarta);
                break;
            case 5:
                retorno = context.getString(R.string.quinta);
                break;
            case 6:
                retorno = context.getString(R.string.sexta);
                break;
            case 7:
                retorno = context.getString(R.string.sabado);
                break;
            default:
                retorno = "";
                break;
        }
        return retorno;
    }

    /**
     * Verifica se existe conexao com a Internet
     *
     * @return true se houver conexao
     */
    public boolean verificaConexao(Context context) {
        // Uses the context argument rather than the field. The result is true only when an active
        // network exists and reports itself both available and connected.
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Activity.CONNECTIVITY_SERVICE);
        return (cm.getActiveNetworkInfo() != null) && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected();
    }

    /**
     * Builds a notification without a channel; sendNotification sends API 26 and later to
     * createNotificationOreo, which assigns one. numNotification must be a decimal integer string
     * because it is parsed into the notification id, and reusing an id replaces the earlier
     * notification.
     */
    public void geraNotificacao(String titulo, String msg, String numNotification, String summaryText, boolean statusImagem, Bitmap image, Intent intent) {

        // Turns Java escape sequences in the text into real characters, so a message containing a
        // backslash followed by n shows a line break.
        String msgTexto = StringEscapeUtils.unescapeJava(msg);

        // Keeps the low 28 bits of the clock, so the request code is a non-negative int that
        // changes every millisecond and notifications built at different times get distinct
        // PendingIntents. Example: millis 0x18F00000001 masked with 0xFFFFFFF gives 1.
        int idPendingIntent = (int) (System.currentTimeMillis() & 0xfffffff);
        int flags;

        // API 23 and later get an immutable PendingIntent. Older releases use FLAG_UPDATE_CURRENT,
        // so a matching earlier PendingIntent has its extras replaced.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = PendingIntent.FLAG_IMMUTABLE;
        } else {

            flags = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        PendingIntent contentIntent = PendingIntent.getActivity(context, idPendingIntent,
                intent, flags);
        NotificationCompat.Builder mNotificationBuilder = new NotificationCompat.Builder(context)
                .setContentTitle(titulo)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentText(msgTexto)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(contentIntent)
                .setCategory(Notification.CATEGORY_ALARM)
                .setAutoCancel(true);

        // Nougat and later get the dedicated notification icon, an accent color, high priority
        // and, when statusImagem is set and a bitmap is given, a big-picture style. Older releases
        // get the app logo with expandable text only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mNotificationBuilder.setSmallIcon(R.drawable.logo_notification);
                // context.getColor exists from API 23, which this Nougat-only branch guarantees.
                mNotificationBuilder.setColor(context.getColor(R.color.primary_color_light));
                mNotificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

                if (statusImagem && image != null) {
                    NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle()
                            .bigPicture(image)
                            .setBigContentTitle(titulo)
                            .setSummaryText(msgTexto);
                    mNotificationBuilder.setStyle(bigPictureStyle);

                } else {
                    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle().bigText(msgTexto);
                    mNotificationBuilder.setStyle(bigTextStyle);
                }
            } else {

                mNotificationBuilder.setSmallIcon(R.drawable.logo);
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle().bigText(msgTexto);
                mNotificationBuilder.setStyle(bigTextStyle);
            }

        } else {
            mNotificationBuilder.setSmallIcon(R.drawable.logo);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle().bigText(msgTexto);
            mNotificationBuilder.setStyle(bigTextStyle);
        }

        Notification notification = mNotificationBuilder.build();

        // Integer.parseInt throws NumberFormatException for a non-numeric id, and nothing is
        // posted in that case.
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Build the notification and issues it with notification manager.

        notificationManager.notify(Integer.parseInt(numNotification), notification);
    }

    /**
     * Cria a notificaçao para o Android Oreo
     */
    public void createNotificationOreo(String titulo, String msg, String numNotification, String summaryText, Intent intent) {

        // Unescapes the text and sets up the PendingIntent the same way geraNotificacao does;
        // every call posts to one fixed channel.
        String msgTexto = StringEscapeUtils.unescapeJava(msg);
        int idPendingIntent = (int) (System.currentTimeMillis() & 0xfffffff);

        int flags;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = PendingIntent.FLAG_IMMUTABLE;
        } else {

            flags = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        PendingIntent contentIntent = PendingIntent.getActivity(context, idPendingIntent,
                intent, flags);

        // The builder and the channel created below must use this same id for the notification to
        // be routed to that channel.
        String CHANNEL_ID = "181187";

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);
        notificationBuilder.setSmallIcon(R.drawable.logo_notification);

        notificationBuilder.setContentTitle(titulo)
                .setContentText(msgTexto)
                .setAutoCancel(true)
                .setSound(android.provider.Settings.System.DEFAULT_NOTIFICATION_URI)
                .setContentIntent(contentIntent);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle().bigText(msgTexto);
        notificationBuilder.setStyle(bigTextStyle);
        notificationBuilder.setColorized(true);
        notificationBuilder.setColor(context.getResources().getColor(R.color.primary_color_light));

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel is created on every call on API 26 and later. Once a channel exists,
        // creating it again does not change its importance, lights or vibration, so edits to these
        // settings only reach installs where the channel does not exist yet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_NAME = context.getResources().getString(R.string.app_name);
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);

            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            // The pattern alternates off and on durations in milliseconds, starting with a 100 ms
            // pause before the first 200 ms vibration.
            long[] vibrate_effect =
                    {100, 200, 300, 400, 500, 400, 300, 200, 400};
            notificationChannel.setVibrationPattern(vibrate_effect);

            notificationBuilder.setChannelId(CHANNEL_ID);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Notification notification = notificationBuilder.build();

        notificationManager.notify(Integer.parseInt(numNotification), notification);
    }

    /**
     * Envia notificacao para o android
     */
    public void sendNotification(String title, String message, String numNotification, String summaryText, Intent intent) {

        // Routes by API level, because only createNotificationOreo sets up the channel that API 26
        // and later need. Older releases get geraNotificacao with statusImagem false, so they show
        // plain expandable text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationOreo(title, message, numNotification, summaryText, intent);
        } else {
            geraNotificacao(title, message, numNotification, summaryText, false, null, intent);
        }
    }

    /**
     * notifyId must be the integer that the send methods parsed from numNotification, so that this
     * cancels the same notification.
     */
    public static void cancelNotification(Context ctx, int notifyId) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(ns);
        nMgr.cancel(notifyId);
    }

    /**
     * Atualiza o badge da notificao do app
     */
    public void atualizaBadge(String value) {
        // "0" clears the launcher badge. Any other value must be a decimal integer, or parseInt
        // throws.
        if (value.equals("0")) {
            ShortcutBadger.removeCount(context);
        } else {
            ShortcutBadger.applyCount(context, Integer.parseInt(value));
        }

    }

    /**
     * Pega o Height da status bar no toolbar
     *
     * @return Height da status bar
     */
    public int getStatusBarHeight() {
        // Looks up the platform's status_bar_height dimension by name. If the lookup finds
        // nothing, the result stays 0, so callers get no padding rather than an error.
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public boolean isValidEmail(CharSequence target) {
        // Null or empty input returns false before the pattern is applied; otherwise the whole
        // string must match the platform e-mail pattern.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Gera um MD5 conforme a String passada
     *
     * @param plainText a String a ser convertida
     * @return o retorno em MD5
     */
    public String MD5(String plainText) {
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            // The text is encoded with the platform default charset before hashing, so the same
            // text hashes the same only under the same encoding.
            byte[] md5bytes = m.digest(plainText.getBytes());
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < md5bytes.length; i++) {
                // Each byte becomes two lowercase hex digits: ORing in 0x100 forces a three-digit
                // value, and substring drops the leading 1. Example: 0x0A gives 0x10A, then "10a",
                // then "0a"; the byte -1 masks to 0xFF, giving 0x1FF, then "1ff", then "ff". The
                // result is always 32 characters.
                hexString.append(Integer.toHexString(0xFF & md5bytes[i] | 0x100).substring(1, 3));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            // Null comes back only if the platform lacks MD5, so callers may receive null.
            return null;
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    public boolean checkPlayServices() {
        // Returns true only on SUCCESS. For a recoverable error it also shows the Play Services
        // dialog on the activity field, which must then be set; any other error is only logged.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("LOG", "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    /**
     * Same test as the one-argument version but against the field context; a null manager or any
     * exception gives false.
     */
    public boolean verificaConexao() {
        boolean conectado = false;
        try {

            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Activity.CONNECTIVITY_SERVICE);
            if (cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected()) {
                conectado = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return conectado;
    }

    /**
     * Blocking, form-encoded POST; call it off the main thread, where Android throws
     * NetworkOnMainThreadException for network use. URLs matching the first host check use a
     * default OkHttp client, and all others go through CustomTrust, which is told whether the URL
     * contains the app's own domain. An IOException during the call yields "", and otherwise the
     * body is returned whatever the HTTP status.
     */
    public String restPost(String url, String body) {
        String retorno;
        OkHttpClient client;
        if (url.contains("pagar.me")) {
            client = new OkHttpClient();
        } else {
            boolean isAppBarber = url.contains("studio.example");
            CustomTrust customTrust = new CustomTrust(context, isAppBarber);
            client = customTrust.getClient();
        }

        MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");
        // body is sent exactly as given, so it must already be url-encoded, for example "a=1&b=2".
        RequestBody body2 = RequestBody.create(mediaType, body);
        Request request = new Request.Builder()
                .url(url)
                .post(body2)
                .addHeader("content-type", "application/x-www-form-urlencoded")
                .addHeader("cache-control", "no-cache")
                .build();
        try {
            Response response = client.newCall(request).execute();
            // string() reads the whole body into memory and closes the response.
            retorno = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            retorno = "";
        }
        return retorno;
    }

    public String restGet(String url) {
        String retorno;

        OkHttpClient client;
        // Chooses the client the same way restPost does, except that the CustomTrust flag is true
        // only for four specific API host names rather than any URL on the domain. Besides
        // IOException, any other exception thrown during the call, such as one from a missing
        // body, also yields "".
        if (url.contains("pagar.me")) {
            client = new OkHttpClient();
        } else {
            boolean isApi = url.contains("wstst.studio.example") || url.contains("ws.studio.example") || url.contains("api.studio.example") || url.contains("apitst.studio.example");
            CustomTrust customTrust = new CustomTrust(context, isApi);
            client = customTrust.getClient();
        }

        Request request = new Request.Builder()
                .url(url)
                .get()
                .addHeader("cache-control", "no-cache")
                .build();
        try {
            Response response = client.newCall(request).execute();
            retorno = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            retorno = "";
        } catch (Exception e) {
            e.printStackTrace();
            retorno = "";
        }
        return retorno;
    }

    /**
     * Blocking fetch of the device's public IP from a public echo service; the response text is
     * stored under "ip". On any failure it returns early, leaving the previously stored value in
     * place.
     */
    public void restGetIP() {
        String retorno;
        OkHttpClient client;
        client = new OkHttpClient();

        Request request = new Request.Builder()
                .url("http://checkip.amazonaws.com/")
                .get()
                .build();
        try {
            Response response = client.newCall(request).execute();
            retorno = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        GravaPreferencias("ip", retorno);
    }

    /**
     * The requestCode argument is passed to setResult, so the caller receives it as the result
     * code. When a bundle is given, its entries travel as extras of the result Intent.
     */
    public void finishWithResult(Activity activity, int requestCode, Bundle bundle) {
        Intent resultIntent = new Intent();
        if (bundle != null) {
            resultIntent.putExtras(bundle);
        }
        activity.setResult(requestCode, resultIntent);
        activity.finish();
    }

    public void showSettingsAlert() {
        UtilKt.showAlertYesNo(context,
                context.getString(R.string.gps_desativado),
                context.getString(R.string.gps_ativar),
                context.getString(R.string.btn_sim),
                context.getString(R.string.btn_nao), false, dialog -> {
                    // Yes opens the system location settings screen; both buttons close the
                    // dialog.
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    context.startActivity(intent);
                    dialog.dismiss();
                    return null;
                }, dialog -> {
                    dialog.dismiss();
                    return null;
                }).show();
    }

    /**
     * With CLEAR_TOP, if the main menu is already in the task, the screens above it are closed;
     * otherwise a main menu is started as usual.
     */
    public void recarregaTela() {
        Intent intent = new Intent();
        intent.setClass(context, MenuPrincipal.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Saves the whole login through one editor and one apply, so the in-memory values change
     * together. These keys drive the drawer: tipoperfil and gestor pick the menu, pescodigoempresa
     * picks the active salon, and imagemCliente is the header photo.
     */
    public void GravaPreferenciasLogin(
            String usuario,
            String id,
            String imagem,
            String pescodigo,
            String pescodigoempresa,
            String usunome,
            String imagemCliente,
            String empresa,
            String usucodigo,
            String ususenha,
            String tipoperfil,
            String gestor,
            String wizard,
            String isFacebook,
            String facebookid,
            String usufacebookid,
            String cardid,
            String recebedor,
            String txrecebedor
    ) {
        sharedPreferences = context.getSharedPreferences(PREFS_PRIVATE, android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = sharedPreferences.edit();

        // Null or empty image URLs fall back to the host URL, so these two keys are never stored
        // empty.
        imagem = (imagem == null || imagem.equals("")) ? Utils.HOST_URL_SSL : imagem;
        imagemCliente = (imagemCliente == null || imagemCliente.equals("")) ? Utils.HOST_URL_SSL : imagemCliente;
        editPrefs.putString("usuario", usuario);
        editPrefs.putString("ususenha", ususenha);
        editPrefs.putString("id", id);
        // "&" is stored as "%26"; the drawer turns it back before loading the header photo.
        editPrefs.putString("imagem", imagem.replace("&", "%26"));
        editPrefs.putString("pescodigo", pescodigo);
        editPrefs.putString("pescodigoempresa", pescodigoempresa);
        editPrefs.putString("usunome", usunome);
        editPrefs.putString("imagemCliente", imagemCliente.replace("&", "%26"));
        editPrefs.putString("empresa", empresa);
        editPrefs.putString("usucodigo", usucodigo);
        editPrefs.putString("tipoperfil", tipoperfil);
        editPrefs.putString("gestor", gestor);
        editPrefs.putString("wizard", wizard);
        editPrefs.putString("isFacebook", isFacebook);
        editPrefs.putString("facebookid", facebookid);
        editPrefs.putString("usufacebookid", usufacebookid);
        editPrefs.putString("cardid", cardid);
        editPrefs.putString("recebedor", recebedor);
        editPrefs.putString("txrecebedor", txrecebedor);
        // Derives a folder name from the company name. NFD splits accented letters into a base
        // letter plus a mark, then the marks and any other non-ASCII characters are removed, then
        // the spaces. Example: "Café Centro" becomes "CafeCentro". empresa must be non-null here.
        editPrefs.putString("pastaFotos", Normalizer.normalize(empresa, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").replaceAll(" ", ""));
        editPrefs.apply();


    }

    /**
     * Writes the bitmap as a PNG in the app's external pictures folder and returns a content URI
     * from the app's provider authority, or null if writing throws IOException. PNG is lossless,
     * so the quality value 90 has no effect. The authority string must match the provider's
     * configured authority.
     */
    public Uri getLocalBitmapUri(Bitmap bmp) {
        Uri bmpUri = null;
        try {
            // The timestamp keeps earlier exports; two calls in the same millisecond write to the
            // same file.
            File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            bmpUri = AppFileProvider.getUriForFile(context, "br.com.cyletra.appbarber.provider", file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    /**
     * Like getLocalBitmapUri, but it writes a JPEG at quality 60 and returns the File. If either
     * side exceeds 1000 pixels, both sides are halved once: 1200x800 becomes 600x400, while
     * 3000x2000 becomes 1500x1000 and stays above the limit.
     */
    public File getLocalBitmapToFile(Bitmap bmp) {
        File file = null;
        try {
            file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);

            // Get the dimensions of the bitmap
            int imageWidth = bmp.getWidth();
            int imageHeight = bmp.getHeight();
            int PicturelWidthLimit = 1000;
            int PicturelHeightLimit = 1000;
            if (imageHeight > PicturelHeightLimit || imageWidth > PicturelWidthLimit) {
                imageWidth = (int) (imageWidth * 0.5F);
                imageHeight = (int) (imageHeight * 0.5F);
            }

            Bitmap myBitmap = Bitmap.createScaledBitmap(bmp, imageWidth, imageHeight, true);
            myBitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;

    }

    /**
     * Logs out locally. It signs out of Google if an account is signed in, blanks the password,
     * the Facebook id, the third-party ids, pcacodigo and isNewRegister, then opens Login. Other
     * keys, such as usuario, tipoperfil and pescodigoempresa, are kept.
     */
    public void limpaDicionarioLogout() {

        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_PRIVATE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = sharedPref.edit();


        //Google
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account != null) {
            // signOut returns a Task that is not awaited, so the Login screen may open before the
            // sign-out finishes.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                    .requestEmail()
                    .build();

            GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(context, gso);
            mGoogleSignInClient.signOut();
        }

        editPrefs.putString("ususenha", "");
        editPrefs.putString("facebookid", "");
        editPrefs.putString("idTerceiro", "");
        editPrefs.putString("tipoTerceiro", "");
        // With pcacodigo blank, the next drawer built for a tipoperfil "1" user uses the
        // single-user photo header.
        editPrefs.putString("pcacodigo", "");
        editPrefs.putString("isNewRegister", "");
        editPrefs.apply();
        Intent intent = new Intent();
        intent.setClass(context, Login.class);
        // CLEAR_TOP together with SINGLE_TOP reuses a Login already in the task and closes
        // everything above it; if there is none, a new Login is started.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);

    }
}
