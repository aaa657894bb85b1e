/*
 * Supplies a three-page ViewPager of TabMaisDetalhes, TabMaisDetalhesServicos and
 * TabMaisDetalhesProfissionais, titled from string resources. Every page receives the same codigo
 * and isContato values from the constructor through its arguments Bundle. It extends
 * FragmentPagerAdapter, which keeps each created fragment in the FragmentManager and only detaches
 * it when it goes off screen.
 */
package br.com.cyletra.appbarber.adapters;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import br.com.cyletra.appbarber.R;
import br.com.cyletra.appbarber.fragments.TabMaisDetalhes;
import br.com.cyletra.appbarber.fragments.TabMaisDetalhesProfissionais;
import br.com.cyletra.appbarber.fragments.TabMaisDetalhesServicos;

import java.util.ArrayList;
import java.util.List;

public class TabsMaisDetalhesAdapter extends FragmentPagerAdapter {

    private List<String> titulos = new ArrayList<>();
    private Context mContext;
    private String codigo;
    /**
     * Boxed Boolean that putBoolean unboxes, so it must not be null when getItem runs.
     */
    private Boolean isContato;

    public TabsMaisDetalhesAdapter(@NonNull FragmentManager fm, Context mContext, String codigo, Boolean isContato){
        super(fm);
        this.mContext = mContext;
        this.codigo = codigo;
        this.isContato = isContato;
        titulos.add(mContext.getString(R.string.detalhes));
        titulos.add(this.mContext.getString(R.string.servicos));
        titulos.add(this.mContext.getString(R.string.profissionais));
    }

    @Override
    public Fragment getItem(int position) {

        Fragment frag = null;

        if(position == 0){
            frag = new TabMaisDetalhes();
        } else if (position == 1){
            frag = new TabMaisDetalhesServicos();
        } else if (position == 2){
            frag = new TabMaisDetalhesProfissionais();
        }

        // No position is passed here; the fragments receive only codigo and isContato.
        Bundle argument = new Bundle();
        argument.putString("codigo", codigo);
        argument.putBoolean("isContato", isContato);
        frag.setArguments(argument);

        return frag;
    }

    @Override
    public int getCount() {
        return this.titulos.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titulos.get(position);
    }
}
