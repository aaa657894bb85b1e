/*
 * Fills a details screen for one entry of the static list held by MapaDetalhesTodosAdapter, chosen
 * by the position passed to newInstance. The position travels in the arguments bundle and views
 * are bound in onCreateView. onActivityCreated then reads the position and copies the entry's name
 * into the toolbar title and its address, phone, e-mail, city and distance into the text views.
 */
package br.com.cyletra.appbarber.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import br.com.cyletra.appbarber.R;
import br.com.cyletra.appbarber.adapters.MapaDetalhesTodosAdapter;

public class MapaDetalhesTodosFragment extends Fragment {

    private TextView endereco;
    private TextView telefone;
    private TextView cidade;
    private TextView email;
    private TextView distancia;
    private Toolbar toolbar;

    /**
     * Position in MapaDetalhesTodosAdapter.detalhesList; defaults to 0 if the fragment has no
     * arguments.
     */
    private int index;

    public static MapaDetalhesTodosFragment newInstance(int index){
        MapaDetalhesTodosFragment frag = new MapaDetalhesTodosFragment();
        Bundle args = new Bundle();
        args.putInt("INDEX", index);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState){
        View v = layoutInflater.inflate(R.layout.fragment_mapa_detalhes_todos, viewGroup, false);
        toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        endereco = (TextView) v.findViewById(R.id.mpEndereco);
        telefone = (TextView) v.findViewById(R.id.mpTelefone);
        cidade = (TextView) v.findViewById(R.id.mpCidade);
        email = (TextView) v.findViewById(R.id.mpEmail);
        distancia = (TextView) v.findViewById(R.id.mpDistancia);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if(args!=null)
            index = args.getInt("INDEX", 0);

        // getView() is the root returned by onCreateView, which has already run at this point.
        // ViewCompat.setElevation takes pixels, so these are 10px and 4px rather than dp, and it
        // has no visible effect below API 21.
        ViewCompat.setElevation(getView(), 10.0f);
        ViewCompat.setElevation(toolbar, 4.0f);
        toolbar.setTitle(MapaDetalhesTodosAdapter.detalhesList.get(index).getNome());
        endereco.setText(MapaDetalhesTodosAdapter.detalhesList.get(index).getEndereco());
        telefone.setText(MapaDetalhesTodosAdapter.detalhesList.get(index).getTelefone());
        email.setText(MapaDetalhesTodosAdapter.detalhesList.get(index).getEmail());
        cidade.setText(MapaDetalhesTodosAdapter.detalhesList.get(index).getCidade());
        distancia.setText(MapaDetalhesTodosAdapter.detalhesList.get(index).getDistancia());
    }
}
