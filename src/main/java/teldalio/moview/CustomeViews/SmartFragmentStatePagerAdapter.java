/*
 * Mirrors the pager's live pages. Each fragment the pager instantiates is recorded under its
 * position, and the entry is dropped when the pager destroys that item. Subclasses still supply
 * the pages and their count.
 */
package teldalio.moview.CustomeViews;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * A FragmentStatePagerAdapter that keeps the fragments it currently holds by position.
 */
public abstract class SmartFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Keyed by page position; a position missing here has no live fragment.
     */
    private final SparseArray<Fragment> registeredFragments = new SparseArray<>();

    public SmartFragmentStatePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base may hand back a fragment it already holds for this position, so put simply
        // overwrites the entry.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed before the base destroys the fragment, so the map never holds a destroyed page.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }
}
