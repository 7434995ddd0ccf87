/*
 * Supplies a fragment pager with Medicamentos_Fragment, Historial_Fragment and Pruebas_Fragment at
 * positions 0 to 2, each with a title from string resources. numOfTabs from the constructor sets
 * how many pages the pager shows. Positions outside 0 to 2 return null for both the fragment and
 * the title.
 */
package minovan.maangata.com.minovan;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class TabsPagerAdapter extends FragmentPagerAdapter {
    /**
     * The default of 1 is always replaced by the constructor argument.
     */
    private int numOfTabs = 1;
    private Context mContext;

    public TabsPagerAdapter(FragmentManager fm, int numOfTabsRec, Context contexto){
        super(fm);
        numOfTabs = numOfTabsRec;
        mContext = contexto;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new Medicamentos_Fragment();
            case 1:
                return new Historial_Fragment();
            case 2:
                return new Pruebas_Fragment();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return numOfTabs;
    }

    @Override
    public String getPageTitle(int position) {
        switch(position) {
            case 0: return mContext.getString(R.string.medicamentos);
            case 1: return mContext.getString(R.string.historial);
            case 2: return mContext.getString(R.string.pruebas);
            default:    return null;
        }
    }

}
