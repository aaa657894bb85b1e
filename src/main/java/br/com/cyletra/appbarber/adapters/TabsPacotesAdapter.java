/*
 * Supplies a two-page ViewPager of TabPacotesDisponiveis and TabMeusPacotes with fixed uppercase
 * titles. getItem builds a new fragment for each request and gives it its position as an argument.
 */
package br.com.cyletra.appbarber.adapters;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import br.com.cyletra.appbarber.fragments.TabMeusPacotes;
import br.com.cyletra.appbarber.fragments.TabPacotesDisponiveis;

import java.util.ArrayList;
import java.util.List;

public class TabsPacotesAdapter extends FragmentStatePagerAdapter {

    /**
     * A final list whose two entries fix getCount at 2.
     */
    private final List<String> titulos = new ArrayList<>();

    public TabsPacotesAdapter(@NonNull FragmentManager fm, Context ctx){
        super(fm);
        titulos.add("DISPONÍVEIS");
        titulos.add("MEUS PACOTES");
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {

        Fragment frag = null;

        // Position 0 pairs with the first title, "DISPONÍVEIS", and position 1 with the second.
        if (position == 0) {
            frag = new TabPacotesDisponiveis();
        } else if (position == 1){
            frag = new TabMeusPacotes();
        }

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
