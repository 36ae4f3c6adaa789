/*
 * Fragment listing reminders read from the app's SQLite database, filtered by the active page (0,
 * 1 or 2). Creating the view, a "REMINDER.TO_PAGE_ACTIVITY" broadcast and a return from
 * ReminderActivity each start a new LoadReminders. It queries with the page's filter, then swaps
 * in a fresh ItemReminder adapter. Adding and editing happen in ReminderActivity, opened with a
 * mode extra (plus the reminder ID for edits), and its result code picks the Snackbar message.
 * mContext must be set from outside before onCreate; without it no receiver is registered and
 * onCreateView returns no view.
 */
package ru.ixbeza.reminder.Reminders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import ru.ixbeza.reminder.Lib.LoadFromSQLLite;
import ru.ixbeza.reminder.MainActivity;
import ru.ixbeza.reminder.R;
import ru.ixbeza.reminder.SQLLite.DBSQLLite;

public class RemindersActivity extends Fragment {

    /**
     * The list the adapter currently shows. Item clicks index into it, so it is replaced together
     * with the adapter in LoadPostExecute.
     */
    private List mRemindersList = new ArrayList();
    private ListView mListView;
    private ItemReminder mListAdapter = null;
    public Context mContext;
    /**
     * Last page index received by broadcast, reused by the reloads after view creation and after
     * activity results.
     */
    private int mActivePage=0;

    /**
     * The page comes from the "REMINDER.ACTIVE_PAGE" extra and defaults to 0 when absent; each
     * broadcast triggers a full reload.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            //В зависимости от точки входа выбираем тип страницы
            mActivePage = intent.getIntExtra("REMINDER.ACTIVE_PAGE",0);

            (new LoadReminders(getActivity(),mActivePage)).execute();
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is requested before the mContext check, so it applies even when no receiver
        // gets registered.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if(mContext==null) return;
        mContext.registerReceiver(mMessageReceiver, new IntentFilter("REMINDER.TO_PAGE_ACTIVITY"));
    }

    @Override
    public void onDestroy() {
        // Unregisters under the same non-null condition that guarded registration in onCreate.
        if(mContext!=null) mContext.unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if(mContext==null) return null;
        View view = inflater.inflate(R.layout.reminders_activity, container, false);

        FloatingActionButton fab = view.findViewById(R.id.RemindersButtonAdd);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext,ReminderActivity.class);
                intent.putExtra("REMINDER.MODE_REMINDER_ACTIVITY", MainActivity.MODE_ADD_REMINDER_ACTIVITY);
                // Add and edit both use request code 1; onActivityResult tells them apart by
                // resultCode only.
                startActivityForResult(intent,1);
            }
        });

        mListView = view.findViewById(R.id.listReminders);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                //Открываем будильник для редактирования
                REMINDER reminder = (REMINDER) mRemindersList.get(position);
                Intent intent = new Intent(mContext,ReminderActivity.class);
                intent.putExtra("REMINDER.MODE_REMINDER_ACTIVITY", MainActivity.MODE_CHANGE_REMINDER_ACTIVITY);
                // The reminder ID tells ReminderActivity which stored reminder to open for
                // editing.
                intent.putExtra("REMINDER.IDREMINDER", reminder.ID);
                startActivityForResult(intent,1);
            }
        });

        (new LoadReminders(getActivity(),mActivePage)).execute();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result codes other than these three show no Snackbar. The reload below still runs for
        // every result, including a plain return from ReminderActivity.
        switch (resultCode) {
            case MainActivity.RESULT_ADD_REMINDER: {
                Snackbar.make(mListView.getRootView(), R.string.add_reminder, Snackbar.LENGTH_LONG)
                        .setAction("AddedReminder", null).show();
                break;
            }
            case MainActivity.RESULT_CHANGE_REMINDER: {
                Snackbar.make(mListView.getRootView(), R.string.change_reminder, Snackbar.LENGTH_LONG)
                        .setAction("ChangedReminder", null).show();
                break;
            }
            case MainActivity.RESULT_DELETE_REMINDER: {
                Snackbar.make(mListView.getRootView(), R.string.delete_reminder, Snackbar.LENGTH_LONG)
                        .setAction("DeletedReminder", null).show();
                break;
            }
        }

        (new LoadReminders(getActivity(),mActivePage)).execute();

    }

    /**
     * LoadFromSQLLite subclass whose three hooks are overridden. The constructor fixes the query
     * filter from the page, LoadInBackground reads the rows and LoadPostExecute publishes them.
     */
    private class LoadReminders extends LoadFromSQLLite {

        private FragmentActivity mActivity;
        public Boolean Completed=false;
        public Boolean Now=false;
        private List mNewRemindersList = new ArrayList();
        private int ActivePage = 0;

        public LoadReminders(FragmentActivity activity, int currentActivePage){
            super(RemindersActivity.this.mContext);
            mActivity=activity;

            // Page to filter: 0 gives Completed=false and Now=true, 1 gives false and false, and 2
            // gives Completed=true and Now=false. Any other page keeps the field defaults, false
            // and false, the same as page 1.
            ActivePage = currentActivePage;

            //В зависимости от страницы задаём фильтр выборки
            if(ActivePage==0){
                Completed=false;
                Now=true;
            }
            else if (ActivePage==1){
                Completed=false;
                Now=false;
            }
            else if (ActivePage==2){
                Completed=true;
                Now=false;
            }
        }

        @Override
        public void LoadPreExecute(){

        }

        @Override
        public void LoadInBackground(){
            //Берем список будильников из внутренней базы данных
            DBSQLLite mDatabaseHelper = new DBSQLLite(mContext,"ru.ixbeza.reminder",null,MainActivity.VERSION_SQLLITE);
            // Connect, query and close run in this order within one load, and the result goes only
            // to mNewRemindersList until LoadPostExecute.
            mDatabaseHelper.ConnectDB();
            mNewRemindersList = mDatabaseHelper.GetReminders(Completed, Now, null);
            mDatabaseHelper.CloseDB();
        }

        @Override
        public void LoadPostExecute(){
            // The loaded rows are dropped when there is no activity or it is finishing, leaving
            // the previous list on screen.
            if(mActivity == null) return;
            if(mActivity.isFinishing()) return;

            // The new list and a new adapter are set together, so click positions always match the
            // rows shown.
            mRemindersList = mNewRemindersList;
            mListAdapter = new ItemReminder(mContext, R.layout.item_reminder, mRemindersList);
            mListView.setAdapter(mListAdapter);
        }
    }
}
