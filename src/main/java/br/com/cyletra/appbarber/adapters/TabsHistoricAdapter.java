/*
 * Supplies a two-page ViewPager of TabHistoricAgendamentos and TabHistoricDespesas, titled from
 * the pontos and menuComandaItens string resources. getItem creates a new fragment for each
 * request and passes only its position in the arguments Bundle.
 */
package br.com.cyletra.appbarber.adapters;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import br.com.cyletra.appbarber.R;
import br.com.cyletra.appbarber.fragments.TabHistoricAgendamentos;
import br.com.cyletra.appbarber.fragments.TabHistoricDespesas;

import java.util.ArrayList;
import java.util.List;

public class TabsHistoricAdapter extends FragmentStatePagerAdapter {

    /**
     * Two titles are added, so getCount returns 2 and getItem is only asked for positions 0 and 1.
     */
    private List<String> titulos = new ArrayList<>();

    public TabsHistoricAdapter(@NonNull FragmentManager fm, Context ctx){
        super(fm);
        titulos.add(ctx.getResources().getString(R.string.pontos));
        titulos.add(ctx.getResources().getString(R.string.menuComandaItens));
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {

        Fragment frag = null;

        if (position == 0) {
            frag = new TabHistoricAgendamentos();
        } else if (position == 1) {
            frag = new TabHistoricDespesas();
        }

        // The position is the only value sent, so both fragments receive the same Bundle shape: 0
        // for the first tab and 1 for the second.
        Bundle argument = new Bundle();
        argument.putInt("position",position);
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
