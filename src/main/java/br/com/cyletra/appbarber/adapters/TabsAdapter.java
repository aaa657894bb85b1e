/*
 * Supplies a one-page ViewPager holding a TabCredenciados fragment, titled from the credenciados
 * string resource. Each getItem call builds a new fragment and passes it the page position and
 * pcacodigo through its arguments Bundle.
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
import br.com.cyletra.appbarber.fragments.TabCredenciados;

import java.util.ArrayList;
import java.util.List;

public class TabsAdapter extends FragmentStatePagerAdapter {

    /**
     * The page count is the size of this list, so the single title added in the constructor makes
     * position 0 the only page requested.
     */
    private List<String> titulos = new ArrayList<>();
    private Fragment frag = null;
    private String pcacodigo;

    public TabsAdapter(@NonNull FragmentManager fm, Context mContext){
        super(fm);
        titulos.add(mContext.getString(R.string.credenciados));
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {

        if(position == 0){
            // A new fragment is created on each call. Because frag is a field, the adapter keeps a
            // reference to the last fragment it handed out.
            frag = new TabCredenciados();
        }

        Bundle argument = new Bundle();
        argument.putInt("position",position);
        argument.putString("pcacodigo", pcacodigo);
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
