/*
 * Logs the user out on a worker thread. When an id and a tokenGCM are stored and isNewRegister is
 * not "1", it first tells the server that this device is no longer connected. Otherwise it skips
 * the request and treats the logout as successful. doInBackground reports the outcome once through
 * publishProgress. On erro "0", onProgressUpdate calls limpaDicionarioLogout on the UI thread; on
 * anything else it shows an error toast. onPostExecute only closes the dialog kept in progress.
 */
package br.com.cyletra.appbarber;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import es.dmoral.toasty.Toasty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcessoLogout extends AsyncTask<String, String, Boolean> {

    private Context context;
    private Funcoes funcoes;
    private MaterialDialog progress;

    ProcessoLogout(Context context){
        this.context = context;
        this.funcoes = new Funcoes(context);
    }

    @Override
    protected void onPreExecute() {

        progress = UtilKt.showAlertLoading(context,this.context.getResources().getString(R.string.txt_aguarde),
                this.context.getResources().getString(R.string.realizando_logout),null,null,false,null,null);
        progress.show();
    }

    @Override
    protected Boolean doInBackground(String... params) {

        String xml = "1";
        String msg = "0";
        String url;
        JSONObject result;

        // Any one of these three conditions means the server is not contacted at all.
        if(funcoes.RecuperaPreferencias("id").equals("")
                || funcoes.RecuperaPreferencias("tokenGCM").equals("")
                || funcoes.RecuperaPreferencias("isNewRegister").equals("1")){

            // Nothing to notify on the server: log out locally
            xml = "0";

        }
        else{

            // The id and device token are added to the query string without URL encoding.
            url = Utils.HOST_URL_SSL + "/Service.php?metodo=atualizaUsuarioConectado" +
                    "&conectado=0" +
                    "&id=" + funcoes.RecuperaPreferencias("id") +
                    "&devicetoken=" + funcoes.RecuperaPreferencias("tokenGCM");

            JSONParser jParser = new JSONParser();

            result = jParser.getJSONFromUrl(url);

            if(null != result){
                // These are cleared so that a JSON error or an empty array leaves xml null, which
                // counts as failure.
                xml = null;
                msg = null;
                try {
                    JSONArray jArray = result.getJSONArray("result");
                    // Only the last element's erro and resultado survive the loop.
                    for(int i =0; i < jArray.length(); i++){
                        JSONObject jbjc =  jArray.getJSONObject(i);
                        xml = jbjc.getString("erro");
                        msg = jbjc.getString("resultado");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else {
                // xml stays "1" here, so this is reported as a failure; the toast text comes from
                // onProgressUpdate, not from msg.
                msg = context.getString(R.string.falha_logout);
            }

        }

        publishProgress(xml,msg);

        // The Boolean result is always true, and onPostExecute ignores it.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {

        try {
            progress.cancel();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {

        // The constant comes first so that a null xml simply counts as failure instead of
        // throwing.
        if("0".equals(values[0])){
            try{
                funcoes.limpaDicionarioLogout();
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        else{
            Toasty.error(context,context.getString(R.string.falha_logout),Toast.LENGTH_LONG).show();
        }
    }
}
