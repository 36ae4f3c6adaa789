package ru.ixbeza.reminder.PaidFunc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.ixbeza.reminder.R;

/**
 * A Fragment that displays a list of paid functions.
 */
public class ListFunctions extends Fragment {
    /**
     * Set as the root view's tag in onCreateView.
     */
    private static final String TAG = "ListFunctions";

    /**
     * It's often useful to store which type of layout is currently in use, so the next
     * invocation knows which layout to use.
     */
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    /**
     * Key for saving the layout manager type and column count of the grid layout.
     */
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Number of columns used only in grid mode.
     */
    private static final int SPAN_COUNT = 2;

    public ArrayList<Func> mFunctions=new ArrayList<>();

    /**
     * Define a mAdapter and list of functions that hold information necessary for display
     */
    protected RecyclerView mRecyclerView;
    protected RecyclerView.LayoutManager mLayoutManager;
    public ItemFunc mAdapter;
    protected LayoutManagerType mCurrentLayoutManagerType;
    public View rootView;

    /**
     * The list is kept by reference and handed on to the adapter unchanged.
     */
    public ListFunctions(ArrayList<Func> Functions) {
        this.mFunctions=Functions;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.list_func, container, false);
        rootView.setTag(TAG);

        mRecyclerView = rootView.findViewById(R.id.recyclerViewFunctions);

        // LinearLayoutManager is used here, this will layout the elements in a similar fashion
        // to the way ListView would layout elements. The RecyclerView.LayoutManager defines how
        // elements are laid out.
        mLayoutManager = new LinearLayoutManager(getActivity());

        mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;

        // Saved state overrides the linear default, so a grid layout chosen earlier survives
        // recreation.
        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }
        // Called before the adapter is set. If no layout manager exists yet, the scroll position
        // starts at 0.
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        // Set ItemFunc as the adapter for RecyclerView.
        mAdapter = new ItemFunc(mFunctions);

        // Static field: every ItemFunc sees the root view of the most recently created fragment.
        mAdapter.mRootView=rootView;
        mRecyclerView.setAdapter(mAdapter);
        return rootView;
    }

    /**
     * Set RecyclerView's LayoutManager to the one given.
     *
     *
     * @param layoutManagerType Type of layout manager to switch to.
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (mRecyclerView.getLayoutManager() != null) {
            // The cast holds for both modes because GridLayoutManager extends LinearLayoutManager.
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
            default:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        mRecyclerView.setLayoutManager(mLayoutManager);
        // Keeps the first fully visible item after the swap.
        // findFirstCompletelyVisibleItemPosition returns -1 when no item is fully visible.
        mRecyclerView.scrollToPosition(scrollPosition);
    }

    /**
     * The layout type is stored so onCreateView can restore it on recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save currently selected layout manager.
        outState.putSerializable(KEY_LAYOUT_MANAGER, mCurrentLayoutManagerType);
        super.onSaveInstanceState(outState);
    }


}
