/*
 * Supplies a two-page ViewPager of TabNovoItemProduto at position 0 and TabNovoItemServico at
 * position 1, titled from string resources. The comCodigo given to the constructor is passed, with
 * the page position, to each newly built fragment through its arguments Bundle.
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
import br.com.cyletra.appbarber.fragments.TabNovoItemProduto;
import br.com.cyletra.appbarber.fragments.TabNovoItemServico;

import java.util.ArrayList;
import java.util.List;

public class TabsNovoItemComandaAdapter extends FragmentStatePagerAdapter {

    private List<String> titulos = new ArrayList<>();
    private Context mContext;
    /**
     * Fixed for the life of the adapter, so every page receives the same comCodigo.
     */
    private String comCodigo;

    public TabsNovoItemComandaAdapter(@NonNull FragmentManager fm, Context mContext, String comCodigo){
        super(fm);
        this.mContext = mContext;
        this.comCodigo = comCodigo;
        titulos.add(mContext.getResources().getString(R.string.txtProduto));
        titulos.add(mContext.getResources().getString(R.string.txtServico));
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {

        Fragment frag = null;

        // The title order in the constructor matches these branches: txtProduto for 0 and
        // txtServico for 1.
        if (position == 0) {
            frag = new TabNovoItemProduto();
        } else if (position == 1) {
            frag = new TabNovoItemServico();
        }

        // FragmentStatePagerAdapter may destroy and recreate pages, so the values a page needs go
        // into its arguments, which are kept with its saved state.
        Bundle argument = new Bundle();
        argument.putInt("position",position);
        argument.putString("comCodigo", comCodigo);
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
