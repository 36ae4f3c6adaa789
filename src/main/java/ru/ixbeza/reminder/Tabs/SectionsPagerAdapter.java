/*
 * Supplies a three-page tab pager in which every page is a new RemindersActivity fragment. getItem
 * builds the fragment for positions 0 to 2, hands it the adapter's Context through its public
 * mContext field and marks it retained across configuration changes; any other position yields
 * null. getPageTitle maps the same positions to string resources through tab_titles. The switch,
 * the array and getCount must therefore all stay at three entries.
 */
package ru.ixbeza.reminder.Tabs;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import ru.ixbeza.reminder.R;
import ru.ixbeza.reminder.Reminders.RemindersActivity;

// Adapter Tabs Fragment
public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Index order matches the page positions: 0 is Now, 1 is All, 2 is Complete.
     */
    @StringRes
    private static final int[] tab_titles = new int[]{R.string.tab_Now, R.string.tab_All, R.string.tab_Complete};
    private final Context mContext;

    public SectionsPagerAdapter(Context context, int behavior, FragmentManager fm) {

        super(fm);

        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {

        // getItem is called to instantiate the fragment for the given page.

        switch (position) {
            case 0:
                RemindersActivity remindersActivityNow = new RemindersActivity();
                // The three cases differ only in the local variable name; each fragment gets the
                // same Context and the same retain flag.
                remindersActivityNow.mContext = mContext;
                remindersActivityNow.setRetainInstance(true);
                return remindersActivityNow;
            case 1:
                RemindersActivity remindersActivity = new RemindersActivity();
                remindersActivity.mContext = mContext;
                remindersActivity.setRetainInstance(true);
                return remindersActivity;
            case 2:
                RemindersActivity remindersActivityInArchive = new RemindersActivity();
                remindersActivityInArchive.mContext = mContext;
                remindersActivityInArchive.setRetainInstance(true);
                return remindersActivityInArchive;
        }
        return null;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getResources().getString(tab_titles[position]);
    }

    @Override
    public int getCount() {
        // Show 3 total pages.
        return 3;
    }
}
