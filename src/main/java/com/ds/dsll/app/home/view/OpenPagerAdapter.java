/*
 * Fragment pager adapter that tracks each created page by its data, so pages keep their fragment
 * when items are added, removed or reordered. ViewPager drives it in the order startUpdate,
 * instantiateItem/destroyItem/setPrimaryItem, then finishUpdate. The adds and removes of one
 * update collect in a single transaction, which finishUpdate commits. mItemInfos maps each
 * position to the ItemInfo (fragment plus data) shown there. notifyDataSetChanged rebuilds that
 * map from the new data, and getItemPosition then reports each page's new index, or POSITION_NONE
 * for pages left without a slot.
 */
package com.ds.dsll.app.home.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 以数据定位页面的 Fragment PagerAdapter：数据增删、换位后 notifyDataSetChanged()，
 * 已创建的页面按 dataEquals / getDataPosition 找到新位置，数据已不在的页面被移除。
 */
public abstract class OpenPagerAdapter<T> extends PagerAdapter {

    private final FragmentManager mFragmentManager;
    /**
     * Created lazily by the first add or remove of an update, and set back to null after
     * finishUpdate commits it.
     */
    private FragmentTransaction mCurTransaction;
    /**
     * Only page whose menu is visible. Cleared when that page is destroyed, so a removed fragment
     * is not referenced.
     */
    private Fragment mCurrentPrimaryItem;
    /**
     * Slot i holds the page at position i, or null where none is created. The list can be shorter
     * than getCount().
     */
    private List<ItemInfo<T>> mItemInfos = new ArrayList<>();

    public OpenPagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    public abstract T getItemData(int position);

    /**
     * Compares a page's stored data with the data now at its old position. When true,
     * notifyDataSetChanged keeps the page in place without calling getDataPosition.
     */
    public abstract boolean dataEquals(T oldData, T newData);

    /**
     * Must give the page's current position for data. Any value outside 0..getCount()-1 makes
     * notifyDataSetChanged drop the page.
     */
    public abstract int getDataPosition(T data);

    @Override
    public void startUpdate(@NonNull ViewGroup container) {
        // Fragments are added to the container by its id, so a container without an id cannot host
        // pages.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // A page already recorded here, for example one moved here by notifyDataSetChanged, is
        // returned as is. No new fragment and no transaction are created for it.
        if (mItemInfos.size() > position) {
            ItemInfo<T> info = mItemInfos.get(position);
            if (info != null) {
                return info;
            }
        }
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        Fragment fragment = getItem(position);
        ItemInfo<T> info = new ItemInfo<>(fragment, getItemData(position));
        // Pads with nulls so set(position) works when pages are created out of order, for example
        // position 3 before 1.
        while (mItemInfos.size() <= position) {
            mItemInfos.add(null);
        }
        mItemInfos.set(position, info);
        // New pages start with their menu hidden. setPrimaryItem later shows the menu of the
        // current page only.
        fragment.setMenuVisibility(false);
        mCurTransaction.add(container.getId(), fragment);
        return info;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        ItemInfo<?> info = (ItemInfo<?>) object;
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // ItemInfo does not override equals, so indexOf matches by identity. A page that
        // notifyDataSetChanged dropped is no longer in the list, so only its fragment removal
        // runs.
        int index = mItemInfos.indexOf(info);
        if (index >= 0) {
            mItemInfos.set(index, null);
        }
        if (info.fragment == mCurrentPrimaryItem) {
            mCurrentPrimaryItem = null;
        }
        mCurTransaction.remove(info.fragment);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = ((ItemInfo<?>) object).fragment;
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
            }
            fragment.setMenuVisibility(true);
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        if (mCurTransaction != null) {
            // Runs the batched adds and removes at once instead of queueing them. It is also
            // allowed after the activity state was saved.
            mCurTransaction.commitNowAllowingStateLoss();
            mCurTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return ((ItemInfo<?>) object).fragment.getView() == view;
    }

    /**
     * 页面的当前位置（notifyDataSetChanged 时已按数据重排），数据已删除返回 POSITION_NONE
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        int index = mItemInfos.indexOf(object);
        return index >= 0 ? index : POSITION_NONE;
    }

    @Override
    public void notifyDataSetChanged() {
        // Starts with getCount() empty slots. Pages claim slots by their new positions, and
        // unclaimed slots are created later by instantiateItem.
        List<ItemInfo<T>> infos = new ArrayList<>();
        for (int i = 0; i < getCount(); i++) {
            infos.add(null);
        }
        for (int oldPosition = 0; oldPosition < mItemInfos.size(); oldPosition++) {
            ItemInfo<T> info = mItemInfos.get(oldPosition);
            if (info == null) {
                continue;
            }
            int newPosition = newPositionOf(info, oldPosition);
            // Only the first page mapped to a slot keeps it. Example: old [A, B] and new data [B,
            // C]. A fails dataEquals against B and gets getDataPosition(A) = -1, so it is dropped.
            // B moves to slot 0, and slot 1 stays null for a new C page.
            if (newPosition >= 0 && newPosition < infos.size() && infos.get(newPosition) == null) {
                // Stores the new data so the next rebuild compares against the current value.
                info.data = getItemData(newPosition);
                infos.set(newPosition, info);
            }
        }
        // 不再有位置的页面，由 ViewPager 经 getItemPosition 得到 POSITION_NONE 后 destroyItem
        mItemInfos = infos;
        // mItemInfos must already hold the new map, because ViewPager asks getItemPosition during
        // this call.
        super.notifyDataSetChanged();
    }

    private int newPositionOf(ItemInfo<T> info, int oldPosition) {
        if (oldPosition >= 0 && oldPosition < getCount() && dataEquals(info.data, getItemData(oldPosition))) {
            return oldPosition;
        }
        return getDataPosition(info.data);
    }

    /**
     * 该位置已创建的页面，未创建时为 null
     */
    @Nullable
    public Fragment getFragmentByPosition(int position) {
        // Positions past the list were never created, so they return null the same as empty slots.
        if (position < 0 || position >= mItemInfos.size()) {
            return null;
        }
        ItemInfo<T> info = mItemInfos.get(position);
        return info == null ? null : info.fragment;
    }

    @Nullable
    public Fragment getCurrentPrimaryItem() {
        return mCurrentPrimaryItem;
    }

    /**
     * Object that ViewPager stores as the page key. The same instance survives reorders while its
     * data is updated.
     */
    private static class ItemInfo<D> {
        final Fragment fragment;
        D data;

        ItemInfo(Fragment fragment, D data) {
            this.fragment = fragment;
            this.data = data;
        }
    }
}
