/*
 * Adapter that lists a reminder's tasks from either its before list or its after list, chosen by
 * mType. Nothing is copied: getItemCount and onBindViewHolder read the live TasksListBefore or
 * TasksListAfter of the mReminder held by a parent. The ReminderActivity parent is preferred, and
 * the SettingsActivity is used only when the first is null. Each bound row shows the task name and
 * minutes. Its delete button removes the task through the reminder and refreshes the whole list.
 * Its change button hands the minute value, its TextView, the type and the position to the
 * reminder's AnswerMinute.
 */
package ru.ixbeza.reminder.Tasks;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.ixbeza.reminder.MainActivity;
import ru.ixbeza.reminder.R;
import ru.ixbeza.reminder.Reminders.ReminderActivity;
import ru.ixbeza.reminder.Settings.SettingsActivity;

public class ItemTask extends RecyclerView.Adapter<ItemTask.ViewHolder> {

    private RecyclerView mListView;
    /**
     * Parents are held directly, so their current mReminder is read at every bind and every count.
     */
    private ReminderActivity mParentActivity;
    private SettingsActivity mParentSettingsActivity;
    public View mRootView;
    /**
     * Selects the list: TYPE_BEFORE or TYPE_AFTER. A value of 0, or any other value, gives an
     * empty list because getItemCount returns 0.
     */
    private int mType;

    private static final String TAG = "ItemTask";

    public static class ViewHolder extends RecyclerView.ViewHolder  {

        private View mRootView;
        private TextView mViewNameTask;
        private TextView mViewMinute;
        private ImageView mButtonDelete;
        private ImageView mButtonChange;

        public ViewHolder(View v) {
            super(v);
            // Row taps get an empty handler; only the delete and change icons act.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            mViewNameTask = v.findViewById(R.id.name);
            mViewMinute = v.findViewById(R.id.minute);
            mButtonDelete = v.findViewById(R.id.button_delete);
            mButtonChange = v.findViewById(R.id.button_change);
        }

        public TextView getViewName() {
            return mViewNameTask;
        }

        public TextView getViewMinute() {
            return mViewMinute;
        }

        public ImageView getButtonDelete() {
            return mButtonDelete;
        }

        public ImageView getButtonChange() {
            return mButtonChange;
        }
    }

    // Carry on type, parent Activity

    // Type:
    // 1 - task before reminder
    // 2 - task after reminder

    public ItemTask(RecyclerView ListView,
                    ReminderActivity parentActivity,
                    SettingsActivity parentSettingsActivity,
                    int type) {

        // Either parent may be null. If both are null the list is empty, because every lookup is
        // guarded.
        mType = type;
        mListView = ListView;
        mParentActivity = parentActivity;
        mParentSettingsActivity = parentSettingsActivity;

    }

    // Create view holder and show design list
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        // Inflated with attachToRoot set to false, since RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task, parent, false);

        ViewHolder vh = new ViewHolder(v);

        return vh;
    }

    // Get data for single view holder a in possition
    @Override
    public void onBindViewHolder(final ViewHolder holder,
                                 final int position) {

        // Copies the adapter's public mRootView, which callers can set after construction, into
        // the holder on every bind.
        holder.mRootView = mRootView;

        // Stays null for type 0, an unknown type, or a missing parent, reminder or list. In that
        // case the row's text and click handlers are not set here.
        Task mTask = null;

        // Set Data in label(item_task)
        switch (mType) {
            case 0:
                break;
            // position is in range here only because getItemCount read the size of this same list;
            // for example, three tasks give positions 0 to 2.
            case MainActivity.TYPE_BEFORE:
                if(mParentActivity != null) {
                    if(mParentActivity.mReminder != null && mParentActivity.mReminder.TasksListBefore != null)
                        mTask = mParentActivity.mReminder.TasksListBefore.get(position);
                }
                else if(mParentSettingsActivity != null) {
                        if(mParentSettingsActivity.mReminder != null && mParentSettingsActivity.mReminder.TasksListBefore != null)
                            mTask = mParentSettingsActivity.mReminder.TasksListBefore.get(position);
                }
                break;
            case MainActivity.TYPE_AFTER:
                if(mParentActivity != null) {
                    if(mParentActivity.mReminder != null && mParentActivity.mReminder.TasksListAfter != null)
                        mTask = mParentActivity.mReminder.TasksListAfter.get(position);
                }
                else if(mParentSettingsActivity != null) {
                        if(mParentSettingsActivity.mReminder != null && mParentSettingsActivity.mReminder.TasksListAfter != null)
                            mTask = mParentSettingsActivity.mReminder.TasksListAfter.get(position);
                }
                break;
        }

        if(mTask != null) {

            // Set name task
            holder.getViewName().setText(mTask.Name);
            // Set minute
            holder.getViewMinute().setText(Integer.toString(mTask.Minute));

            // Listen Click Button
            holder.getButtonDelete().setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {

                     // The delete handler captures the bound position. notifyDataSetChanged
                     // afterwards rebinds every row, so the remaining handlers pick up their
                     // shifted positions. For example, deleting position 0 of three rebinds the
                     // old row 1 as position 0.
                     switch (mType) {
                         case 0:
                             break;
                         case MainActivity.TYPE_BEFORE:
                             if(mParentActivity != null) {
                                 if(mParentActivity.mReminder != null)
                                     mParentActivity.mReminder.RemoveTaskBefore(position);
                             }
                             else if(mParentSettingsActivity != null) {
                                     if(mParentSettingsActivity.mReminder != null)
                                         mParentSettingsActivity.mReminder.RemoveTaskBefore(position);
                             }
                             break;
                         case MainActivity.TYPE_AFTER:
                             if(mParentActivity != null) {
                                 if(mParentActivity.mReminder != null)
                                     mParentActivity.mReminder.RemoveTaskAfter(position);
                             }
                             else if(mParentSettingsActivity != null) {
                                     if(mParentSettingsActivity.mReminder != null)
                                         mParentSettingsActivity.mReminder.RemoveTaskAfter(position);
                             }
                             break;
                     }

                     notifyDataSetChanged();
                 }
             });

            // mTask is reassigned in the switch, so it is not effectively final; this copy lets
            // the anonymous listener capture it.
            Task finalTask = mTask;
            holder.getButtonChange().setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {

                     // Passes the minute value from bind time together with the live minute
                     // TextView. It uses the same parent preference as the rest of the adapter.
                     if(mParentActivity != null) {
                         if (mParentActivity.mReminder != null)
                             mParentActivity.mReminder.AnswerMinute(view.getContext(),
                                     finalTask.Minute,
                                     holder.getViewMinute(),
                                     mType,
                                     position);
                     }
                     else if(mParentSettingsActivity != null) {
                             if(mParentSettingsActivity.mReminder != null)
                                 mParentSettingsActivity.mReminder.AnswerMinute(view.getContext(),
                                         finalTask.Minute,
                                         holder.getViewMinute(),
                                         mType,
                                         position);
                     }
                 }
             });
         }
    }

    // The number of elements in the list
    @Override
    public int getItemCount() {

        // Must follow the same parent and list choice as onBindViewHolder; otherwise get(position)
        // could be asked for an index the list lacks.
        int count = 0;

        switch (mType) {
            case 0:
                break;
            case MainActivity.TYPE_BEFORE:
                if(mParentActivity != null) {
                    if(mParentActivity.mReminder != null && mParentActivity.mReminder.TasksListBefore != null)
                        count = mParentActivity.mReminder.TasksListBefore.size();
                }
                else if(mParentSettingsActivity != null) {
                        if(mParentSettingsActivity.mReminder != null && mParentSettingsActivity.mReminder.TasksListBefore != null)
                            count = mParentSettingsActivity.mReminder.TasksListBefore.size();
                }
                break;
            case MainActivity.TYPE_AFTER:
                if(mParentActivity != null) {
                    if(mParentActivity.mReminder != null && mParentActivity.mReminder.TasksListAfter != null)
                        count = mParentActivity.mReminder.TasksListAfter.size();
                }
                else if(mParentSettingsActivity != null) {
                        if(mParentSettingsActivity.mReminder != null && mParentSettingsActivity.mReminder.TasksListAfter != null)
                            count = mParentSettingsActivity.mReminder.TasksListAfter.size();
                }
                break;
        }
        return count;
    }

    /**
     * Public refresh hook for callers that change the reminder's task lists outside this adapter,
     * since the lists are read live.
     */
    public void updateData() {
        notifyDataSetChanged();
    }
}
