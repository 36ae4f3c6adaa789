/*
 * Adapts a List of REMINDER objects into ListView rows built from the item_reminder layout.
 * getView reuses or inflates a row and colours it by whether Status equals STATUS_REMINDER_ON. It
 * fills in name, time, date and weekday from the REMINDER's own formatting methods, then sets the
 * alarm icon from the gap between Lib.CurrentTime(0) and the reminder's UTC_Time. The list
 * reference passed to the constructor is read directly by getCount, getItem and getView, and a
 * null list yields zero rows.
 */
package ru.ixbeza.reminder.Reminders;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import ru.ixbeza.reminder.Lib.Lib;
import ru.ixbeza.reminder.MainActivity;
import ru.ixbeza.reminder.R;

public class ItemReminder extends ArrayAdapter {

    private Context mContext;
    /**
     * Raw List: getItem and getView cast each element to REMINDER, so an element of any other type
     * fails with ClassCastException when its row is shown.
     */
    private List RemindersList = null;
    private PackageManager packageManager = null;

    public ItemReminder(Context context, int textViewResourceId, List objects) {
        super(context, textViewResourceId, objects);
        mContext = context;
        RemindersList = objects;
        packageManager = context.getPackageManager();

    }

    @Override
    public int getCount() {
        // A null list is reported as empty, so the ListView asks for no rows instead of failing on
        // size().
        return (null != RemindersList ? RemindersList.size() : 0);
    }

    @Override
    public REMINDER getItem(int position) {
        return (null != RemindersList ? (REMINDER)RemindersList.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so an id does not follow a reminder when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position,
                        View view,
                        ViewGroup parent) {
        View v = view;
        // Inflate only when the ListView offers no recycled row. A recycled row still carries the
        // background, colours and icon state of the reminder it last showed, which is why every
        // branch below sets all of them again.
        if (null == view) {
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.item_reminder, null);
        }
        // With no list the row is returned as inflated or recycled, with nothing filled in.
        if(null == RemindersList)
            return v;
        REMINDER reminder = (REMINDER)RemindersList.get(position);

        //Получаем разметку для будильника
        if (reminder != null) {
            LinearLayout mLinearLayout = v.findViewById(R.id.LinearItemReminder);
            TextView  mTextViewTime = v.findViewById(R.id.ReminderTime);
            TextView  mTextViewName = v.findViewById(R.id.ReminderName);
            TextView  mTextViewDate = v.findViewById(R.id.ReminderDate);
            TextView  mTextViewDayOfWeek = v.findViewById(R.id.ReminderDayOfWeek);
            ImageView mImageViewAlarm = v.findViewById(R.id.IconAlarm);

            //Если будильник включен
            if(reminder.Status==MainActivity.STATUS_REMINDER_ON) {
                //Оформление включённого будильника
                mLinearLayout.setBackground(mContext.getResources().getDrawable(R.drawable.reminder_on));
                // All four text views get the same colour in both branches, so a recycled row
                // never keeps one view in the other state's colour.
                mTextViewTime.setTextColor(mContext.getResources().getColor(R.color.colorTimeOnReminder));
                mTextViewDate.setTextColor(mContext.getResources().getColor(R.color.colorTimeOnReminder));
                mTextViewDayOfWeek.setTextColor(mContext.getResources().getColor(R.color.colorTimeOnReminder));
                mTextViewName.setTextColor(mContext.getResources().getColor(R.color.colorTimeOnReminder));
            } else {
                //Оформление выключенного будильника

                mLinearLayout.setBackground(mContext.getResources().getDrawable(R.drawable.reminder_off));
                mTextViewTime.setTextColor(mContext.getResources().getColor(R.color.colorTimeOffReminder));
                mTextViewDate.setTextColor(mContext.getResources().getColor(R.color.colorTimeOffReminder));
                mTextViewDayOfWeek.setTextColor(mContext.getResources().getColor(R.color.colorTimeOffReminder));
                mTextViewName.setTextColor(mContext.getResources().getColor(R.color.colorTimeOffReminder));
            }

            // Date and weekday text are produced by the REMINDER with the adapter's Context passed
            // in; name and time need no Context.
            mTextViewName.setText(reminder.Name);
            mTextViewTime.setText(reminder.GetStrTime());
            mTextViewDate.setText(reminder.GetStrDate(mContext));
            mTextViewDayOfWeek.setText(reminder.GetStrDayOfWeek(mContext));

            // For an enabled reminder the icon has three states. If the current time is past
            // UTC_Time, the icon shows with the shake animation. If the time left is under
            // SOON_REMINDER_TIME, it shows still. Otherwise it is hidden. For instance, if
            // SOON_REMINDER_TIME were 300000 ms, a reminder 120000 ms ahead gives 300000 > 120000
            // and a still icon, while one 600000 ms ahead is hidden.
            if(reminder.Status==MainActivity.STATUS_REMINDER_ON){

                //Если уже сработал, а метка не убрана
                if(Lib.CurrentTime(0).compareTo(reminder.UTC_Time)>0) {
                    //Будильник, анимация
                    mImageViewAlarm.setVisibility(View.VISIBLE);
                    //Получаем анимацию для будильника
                    ShowAnimationAlarm(mImageViewAlarm);
                }
                else if(Long.valueOf(MainActivity.SOON_REMINDER_TIME).compareTo(reminder.UTC_Time-Lib.CurrentTime(0))>0) {
                    //Будильник
                    mImageViewAlarm.setVisibility(View.VISIBLE);
                    // Stops a shake left on this recycled row by a past-due reminder it showed
                    // before.
                    mImageViewAlarm.clearAnimation();
                }
                else{
                    mImageViewAlarm.setVisibility(View.INVISIBLE);
                    // Hidden icons are also cleared of animation, for the same recycled-row
                    // reason.
                    mImageViewAlarm.clearAnimation();
                }
            }
            else{
                // A disabled reminder never shows the icon, even when its time has passed.
                mImageViewAlarm.setVisibility(View.INVISIBLE);
                mImageViewAlarm.clearAnimation();
            }
        }

        return v;
    }

    /**
     * Loads shake_alarm afresh on each call and starts it on the icon; getView calls this every
     * time it binds a past-due enabled reminder.
     */
    private void ShowAnimationAlarm(ImageView mImageViewAlarm) {
        Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake_alarm);
        //Starts the defined animation on that view.
        mImageViewAlarm.startAnimation(shake); //Applied animation to image
    }
}
