/*
 * Sends a referral request for a company to the service on a background thread. params are ordered
 * as the company's pescodigo, email, name and siscodigo. The reply is fetched but not read, and
 * the task always returns true.
 */
package br.com.cyletra.appbarber.processos;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import br.com.cyletra.appbarber.JSONParser;
import br.com.cyletra.appbarber.Utils;

public class ProcessoIndicaNaoCredenciado extends AsyncTask<String, String, Boolean> {

    private Context context;


    public ProcessoIndicaNaoCredenciado(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        String url;

        String pescodigoEmpresa = params[0];
        // Email and name are URL-encoded because they may hold spaces or symbols, while the two
        // codes are appended as given.
        String emailEmpresa = Uri.encode(params[1]);
        String nomeEmpresa = Uri.encode(params[2]);
        String siscodigo = params[3];

        JSONParser jsonParser = new JSONParser();

        url = Utils.HOST_URL_SSL + "/Service.php?metodo=insereSolicitacaoNovoCadastroIndicacao&pescodigoempresa=" + pescodigoEmpresa +
                "&emailempresa=" + emailEmpresa + "&nomeempresa=" + nomeEmpresa + "&siscodigo=" + siscodigo;

        Log.e("Url Log", "insereSolicitacaoNovoCadastroIndicacao: " + url);

        jsonParser.getJSONFromUrl(url);

        return true;
    }
}
