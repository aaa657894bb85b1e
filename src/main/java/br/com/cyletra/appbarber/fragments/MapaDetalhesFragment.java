/*
 * Shows the details of one entry of the static list held by MapaDetalhesAdapter, chosen by a
 * position passed in at creation. newInstance stores the position in the arguments, onCreateView
 * binds the views, and onActivityCreated reads the position back and fills them, so the list must
 * already hold that position when the fragment's activity is created. The left and right arrows
 * hide at the first and last positions.
 */
package br.com.cyletra.appbarber.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.cyletra.appbarber.R;
import br.com.cyletra.appbarber.adapters.MapaDetalhesAdapter;

public class MapaDetalhesFragment extends Fragment {

    private TextView title;
    private TextView endereco;
    private TextView telefone;
    private TextView cidade;
    private TextView email;
    private TextView distancia;
    private ImageView imgSetaLeft;
    private ImageView imgSetaRight;

    /**
     * Position in MapaDetalhesAdapter.detalhesList; stays 0 when the fragment has no arguments.
     */
    private int index;

    /**
     * Keeps the position in the arguments under "INDEX", which the fragment keeps when the system
     * recreates it.
     */
    public static MapaDetalhesFragment newInstance(int index){
        MapaDetalhesFragment frag = new MapaDetalhesFragment();
        Bundle args = new Bundle();
        args.putInt("INDEX", index);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState){
        View v = layoutInflater.inflate(R.layout.fragment_mapa_detalhes, viewGroup, false);
        title = (TextView) v.findViewById(R.id.title);
        endereco = (TextView) v.findViewById(R.id.mpEndereco);
        telefone = (TextView) v.findViewById(R.id.mpTelefone);
        cidade = (TextView) v.findViewById(R.id.mpCidade);
        email = (TextView) v.findViewById(R.id.mpEmail);
        distancia = (TextView) v.findViewById(R.id.mpDistancia);
        imgSetaLeft = (ImageView) v.findViewById(R.id.setaLeft);
        imgSetaRight = (ImageView) v.findViewById(R.id.setaRight);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if(args!=null)
            index = args.getInt("INDEX", 0);

        title.setText(MapaDetalhesAdapter.detalhesList.get(index).getNome());
        endereco.setText(MapaDetalhesAdapter.detalhesList.get(index).getEndereco());
        telefone.setText(MapaDetalhesAdapter.detalhesList.get(index).getTelefone());
        email.setText(MapaDetalhesAdapter.detalhesList.get(index).getEmail());
        cidade.setText(MapaDetalhesAdapter.detalhesList.get(index).getCidade());
        distancia.setText(MapaDetalhesAdapter.detalhesList.get(index).getDistancia());

        // Arrows only show where a neighbour exists: with three entries, position 0 hides the left
        // arrow, position 2 hides the right, position 1 shows both, and a single entry hides both.
        if(index==0){
            imgSetaLeft.setVisibility(View.GONE);
        } else {
            imgSetaLeft.setVisibility(View.VISIBLE);
        }
        if(index==MapaDetalhesAdapter.detalhesList.size()-1){
            imgSetaRight.setVisibility(View.GONE);
        } else {
            imgSetaRight.setVisibility(View.VISIBLE);
        }
    }

}
