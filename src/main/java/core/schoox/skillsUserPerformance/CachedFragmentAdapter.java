/*
 * Pager adapter that records each fragment the pager instantiates in a position-keyed SparseArray,
 * so callers can reach the live fragment for a page. Entries are added in instantiateItem and
 * dropped in destroyItem, so the cache tracks the pages the parent class currently holds.
 */
package core.schoox.skillsUserPerformance;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * Keeps the instantiated fragments so they can be looked up with getCachedFragment(position).
 */
public abstract class CachedFragmentAdapter<T extends Fragment> extends FragmentStatePagerAdapter {

    /**
     * Holds a fragment only between instantiateItem and destroyItem for its position;
     * getCachedFragment returns null for any other position.
     */
    private SparseArray<T> fragmentCache = new SparseArray<>();

    public CachedFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed before delegating, so a page being destroyed is no longer returned by
        // getCachedFragment.
        fragmentCache.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment f = (Fragment) super.instantiateItem(container, position);
        fragmentCache.put(position, (T) f);
        return f;
    }

    public T getCachedFragment(int position) {
        return fragmentCache.get(position);
    }

}
