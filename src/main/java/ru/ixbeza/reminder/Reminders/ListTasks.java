/*
 * Fragment showing tasks of one type, mType, in a RecyclerView through an ItemTask adapter, with
 * an add button above. It works through whichever parent was passed to the constructor, a
 * ReminderActivity or a SettingsActivity, and prefers ReminderActivity when both are set. Both the
 * add button and the adapter go through that parent. The chosen layout manager type is written to
 * the saved state and read back in onCreateView.
 */
package ru.ixbeza.reminder.Reminders;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ru.ixbeza.reminder.R;
import ru.ixbeza.reminder.Settings.SettingsActivity;
import ru.ixbeza.reminder.Tasks.ItemTask;

public class ListTasks extends Fragment {

    /**
     * Task type handed both to ItemTask and to AddNewTask, so new tasks and the shown list use the
     * same type.
     */
    public int mType;

    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    protected LayoutManagerType mCurrentLayoutManagerType;

    protected RecyclerView mRecyclerView;
    public ItemTask mAdapter;
    protected RecyclerView.LayoutManager mLayoutManager;

    private static final String TAG = "ListTasks";
    /**
     * Number of columns used only when the grid layout is chosen.
     */
    private static final int SPAN_COUNT = 2;
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";

    private Context mContext;

    private ReminderActivity mParentActivity;
    private SettingsActivity mParentSettingsActivity;
    public View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Used when the system restores the fragment; the screen then replaces it with a new one.
     */
    public ListTasks() {
    }

    /**
     * With both parents null, the add button does nothing and onCreateView creates no adapter.
     */
    public ListTasks(ReminderActivity mParentActivity, SettingsActivity mParentSettingsActivity, int Type) {
        this.mParentActivity = mParentActivity;
        this.mParentSettingsActivity = mParentSettingsActivity;
        this.mType = Type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.list_tasks, container, false);
        rootView.setTag(TAG);
        mContext = rootView.getContext();

        mRecyclerView = rootView.findViewById(R.id.recyclerViewList);

        ImageView b = rootView.findViewById(R.id.button_add);
        b.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ReminderActivity is checked first. The RecyclerView is passed to AddNewTask
                // together with the context and this fragment's type.
                if (mParentActivity != null) {
                    mParentActivity.mReminder.AddNewTask(mContext, mType, mRecyclerView);
                } else if (mParentSettingsActivity!=null) {
                    mParentSettingsActivity.mReminder.AddNewTask(mContext, mType, mRecyclerView);
                }
            }
        });

        // Linear is the default. It is replaced below only when a saved state exists.
        mLayoutManager = new LinearLayoutManager(getActivity());
        mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;

        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }
        // The RecyclerView has no layout manager yet at this point, so the scroll position carried
        // over is 0.
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);
        // mAdapter stays null when neither parent is set, and setAdapter(null) then leaves the
        // list empty.
        if(mParentActivity!=null) {
            mAdapter = new ItemTask(mRecyclerView, mParentActivity, null, mType);
        }
        else if (mParentSettingsActivity!=null) {
            mAdapter = new ItemTask(mRecyclerView, null, mParentSettingsActivity, mType);
        }
        mRecyclerView.setAdapter(mAdapter);


        return rootView;
    }

    /**
     * Replaces the layout manager while keeping the first fully visible item in view. The cast to
     * LinearLayoutManager holds for both choices because GridLayoutManager extends
     * LinearLayoutManager.
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (mRecyclerView.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                mLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
                mCurrentLayoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            // Any other value falls back to the linear layout.
            default:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        mRecyclerView.setLayoutManager(mLayoutManager);
        // The position read from the old manager is applied to the new one, so switching layouts
        // does not jump back to the top.
        mRecyclerView.scrollToPosition(scrollPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the layout manager type is saved; the scroll position is not.
        outState.putSerializable(KEY_LAYOUT_MANAGER, mCurrentLayoutManagerType);
        super.onSaveInstanceState(outState);
    }
}
