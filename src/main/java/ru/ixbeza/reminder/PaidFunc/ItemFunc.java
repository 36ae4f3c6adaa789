/*
 * This RecyclerView adapter binds each Func in the list it is given to an item_func row.
 * onBindViewHolder sets the deadline text, uses the Status to choose the background, date colour,
 * icon and prolong button, and uses the ID to choose the name and description strings from the
 * MainActivity constants. Each ViewHolder toggles its description container when the row is
 * tapped. Its prolong button opens PurchaseActivity with the ID of the Func that is bound at click
 * time. The list is the same object that ListFunctions and FunctionsActivity hold.
 */
package ru.ixbeza.reminder.PaidFunc;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.ixbeza.reminder.Lib.Lib;
import ru.ixbeza.reminder.MainActivity;
import ru.ixbeza.reminder.R;

public class ItemFunc extends RecyclerView.Adapter<ItemFunc.ViewHolder> {
    private static final String TAG = "Functions";

    /**
     * The initializer is replaced by the constructor's argument, and getItemCount calls size() on
     * it, so the list passed in must be non-null.
     */
    public ArrayList<Func> mFunctions=new ArrayList<>();
    /**
     * This field is static, so it is shared by all adapters; ListFunctions assigns it, and this
     * class never reads it.
     */
    public static View mRootView;

    public ItemFunc(ArrayList<Func> Functions) {
        this.mFunctions=Functions;
    }


    @Override
    public ItemFunc.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_func, parent, false);

        ItemFunc.ViewHolder vh = new ItemFunc.ViewHolder(view, this);
        return vh;
    }

    @Override
    public void onBindViewHolder(ItemFunc.ViewHolder holder, int position) {
        // The context is taken from the row's own view, so the strings, drawables and colours come
        // from the hosting activity's resources.
        final Context context=holder.getViewName().getContext();
        //Заполняем все необходимые поля
        holder.mFunc=mFunctions.get(position);
        // A null entry returns early, so a recycled row keeps the texts and visibility from its
        // previous binding.
        if (holder.mFunc==null) {return;}

        // The same DeadLine value is formatted twice, first as a date by GetStrDate and then as a
        // time by SecondsToStrTime, and the two are joined with a space.
        if (holder.mFunc.DeadLine!=null) {
            holder.getViewDate().setText(Lib.GetStrDate(context, holder.mFunc.DeadLine,0)+ " "+ Lib.SecondsToStrTime(holder.mFunc.DeadLine));
        } else {
            holder.getViewDate().setText(context.getResources().getString(R.string.PeriodNoLimit));
        }
        // Active rows show the prolong button only when they have a deadline, inactive rows always
        // show it, and any other status leaves the row's appearance as it was.
        switch (holder.mFunc.Status) {
            case MainActivity.STATUS_FUNC_ON:     //Функция активна
                holder.getViewIconDiamont().setVisibility(View.VISIBLE);
                holder.getViewContainerFunc().setBackground(context.getResources().getDrawable(R.drawable.reminder_on));
                holder.getViewDate().setTextColor(context.getResources().getColor(R.color.colorFuncON));
                if (holder.mFunc.DeadLine!=null) {
                    holder.getButtonProlong().setVisibility(View.VISIBLE);
                }
                break;
            case MainActivity.STATUS_FUNC_OFF:     //Функция неактивна
                holder.getViewIconDiamont().setVisibility(View.INVISIBLE);
                holder.getViewContainerFunc().setBackground(context.getResources().getDrawable(R.drawable.reminder_off));
                holder.getViewDate().setTextColor(context.getResources().getColor(R.color.colorFuncOFF));
                holder.getButtonProlong().setVisibility(View.VISIBLE);
                break;
        }
        // An ID that matches none of the four constants leaves the name and description texts
        // untouched.
        switch (holder.mFunc.ID) {
            case MainActivity.ID_PAID_FUNC_AD_OFF:
                holder.getViewName().setText(context.getResources().getString(R.string.PaidFuncAdOff));
                holder.getViewDescription().setText(context.getResources().getString(R.string.PaidFuncAdOffDescription));
                break;
            case MainActivity.ID_PAID_FUNC_FULL_VERSION:
                holder.getViewName().setText(context.getResources().getString(R.string.PaidFuncFullVersion));
                holder.getViewDescription().setText(context.getResources().getString(R.string.PaidFuncFullVersionDescription));
                break;
            case MainActivity.ID_PAID_FUNC_CHOOSE_SOUND:
                holder.getViewName().setText(context.getResources().getString(R.string.PaidFuncChooseSound));
                holder.getViewDescription().setText(context.getResources().getString(R.string.PaidFuncChooseSoundDescription));
                break;
            case MainActivity.ID_PAID_FUNC_VIBRO:
                holder.getViewName().setText(context.getResources().getString(R.string.reminder_activity_vibro));
                holder.getViewDescription().setText(context.getResources().getString(R.string.PaidFuncVibroDescription));
                break;

        }

    }

    @Override
    public int getItemCount() {
        return mFunctions.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder  {

        public ItemFunc mParentObject;
        /**
         * Reassigned on every bind, so the prolong click reads the function currently shown in
         * this row rather than the one the row was created for.
         */
        private Func mFunc;
        private final TextView mViewName;
        private final TextView mViewDate;
        private final ImageView mViewIconDiamont;
        private final LinearLayout mContainerFunc;
        private final LinearLayout mContainerDescription;
        private final TextView mViewDescription;
        private final Button mButtonProlong;

        public ViewHolder(View itemView, ItemFunc parent) {
            super(itemView);
            mParentObject = parent;

            // onBindViewHolder never sets the description's visibility, so the expanded or
            // collapsed state stays with the recycled view rather than with the list item.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getViewContainerDescription().getVisibility()== View.VISIBLE) {
                        getViewContainerDescription().setVisibility(View.GONE);
                    } else {
                        getViewContainerDescription().setVisibility(View.VISIBLE);
                    }
                }
            });

            mViewName=itemView.findViewById(R.id.itemName);
            mViewDate=itemView.findViewById(R.id.itemDeadLine);
            mViewIconDiamont=itemView.findViewById(R.id.IconDiamont);
            mContainerFunc=itemView.findViewById(R.id.ContainerFunc);
            mContainerDescription=itemView.findViewById(R.id.ContainerDescription);
            mViewDescription=itemView.findViewById(R.id.Description);
            mButtonProlong=itemView.findViewById(R.id.ProlongFunc);
            mButtonProlong.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Context context=view.getContext();
                    Intent intent = new Intent(view.getContext(), PurchaseActivity.class);
                    // The ID of the row's function is passed under REMINDER.ID_FUNCTION for the
                    // purchase screen.
                    intent.putExtra("REMINDER.ID_FUNCTION", mFunc.ID);
                    context.startActivity(intent);
                }
            });
        }

        public TextView getViewName() {return mViewName;}
        public TextView getViewDate() {return mViewDate;}
        public ImageView getViewIconDiamont() {return mViewIconDiamont;}
        public LinearLayout getViewContainerFunc() {return mContainerFunc;}
        public LinearLayout getViewContainerDescription() {return mContainerDescription;}
        public Button getButtonProlong() {return mButtonProlong;}

        public TextView getViewDescription() {return mViewDescription;}

    }
}
