/*
 * Supplies a three-page ViewPager of TabComissao, TabVales and TabComissaoComanda for one
 * professional code and date range. The constructor stores the start date, end date and
 * professional code. getItem builds a fresh fragment for the requested page and hands it those
 * values, with the page position, in an arguments Bundle. The titles are fixed strings, and their
 * count sets the page count.
 */
package br.com.cyletra.appbarber.adapters;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import br.com.cyletra.appbarber.fragments.TabComissao;
import br.com.cyletra.appbarber.fragments.TabComissaoComanda;
import br.com.cyletra.appbarber.fragments.TabVales;

import java.util.ArrayList;
import java.util.List;

public class TabsCommissionsAdapter extends FragmentStatePagerAdapter {

    private List<String> titulos = new ArrayList<>();
    private Context mContext;
    /**
     * dataini, datafim and profCodigo are set only in the constructor, so a different range or
     * professional needs a new adapter.
     */
    private String pcacodigo, datafim, dataini, profCodigo;

    public TabsCommissionsAdapter(@NonNull FragmentManager fm, Context mContext, String dataini, String datafim, String prof){
        super(fm);
        this.mContext = mContext;
        this.dataini = dataini;
        this.datafim = datafim;
        this.profCodigo = prof;
        titulos.add("Comissões");
        titulos.add("Vales");
        titulos.add("Comandas");
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {

        Fragment frag = null;

        // Positions 0, 1 and 2 line up with the titles at the same index, and getCount keeps
        // requested positions within that range.
        if (position == 0) {
            frag = new TabComissao();
            Log.e("Change Tab", titulos.get(position));
        } else if (position == 1) {
            frag = new TabVales();
            Log.e("Change Tab", titulos.get(position));
        } else if (position == 2) {
            frag = new TabComissaoComanda();
            Log.e("Change Tab", titulos.get(position));
        }

        // The keys dataini, datafim and profCodigo are the names the tab fragments must read back
        // from their arguments.
        Bundle argument = new Bundle();
        argument.putInt("position",position);
        argument.putString("dataini", dataini);
        argument.putString("datafim", datafim);
        argument.putString("profCodigo", profCodigo);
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
