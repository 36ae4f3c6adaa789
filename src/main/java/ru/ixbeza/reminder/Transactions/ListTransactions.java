/*
 * onCreateView inflates list_trans and gives its RecyclerView a vertical LinearLayoutManager and
 * an ItemTrans adapter over the list passed to the constructor.
 */
package ru.ixbeza.reminder.Transactions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.ixbeza.reminder.R;

/**
 * A Fragment that displays the list of transactions.
 */
public class ListTransactions extends Fragment {

    public ArrayList<Trans> mTransactions = new ArrayList<>();

    protected RecyclerView mRecyclerView;
    public ItemTrans mAdapter;
    public View rootView;

    /**
     * The list is kept by reference and handed on to the adapter unchanged.
     */
    public ListTransactions(ArrayList<Trans> Transactions) {
        this.mTransactions = Transactions;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.list_trans, container, false);

        mRecyclerView = rootView.findViewById(R.id.recyclerViewTransactions);
        // getActivity() is the host here, since onCreateView runs only while the fragment is
        // attached.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mAdapter = new ItemTrans(mTransactions);

        // Static field: the holders read their labels through it, so it is set before the adapter
        // creates the first one.
        ItemTrans.mRootView = rootView;
        mRecyclerView.setAdapter(mAdapter);
        return rootView;
    }
}
