/*
 * Adapter that shows a list of transactions, one row each with a label, an earned or paid amount,
 * and a date and time. The constructor keeps the list by reference, so changes the caller makes
 * later appear once the adapter is notified. Each ViewHolder reads its row labels when it is
 * created, through the static mRootView, so mRootView has to be set before the first row is
 * created. Tapping a bound row opens ParentOperationTrans_Activity with that transaction as the
 * "Trans" extra.
 */
package ru.ixbeza.reminder.Transactions;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.ixbeza.reminder.Lib.Lib;
import ru.ixbeza.reminder.MainActivity;
import ru.ixbeza.reminder.R;

public class ItemTrans extends RecyclerView.Adapter<ItemTrans.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView mViewName;

        private final TextView mViewAmountWork;
        private final TextView mViewAmountPay;

        private final TextView mViewDate;
        private final TextView mViewTime;

        public ItemTrans mParentObject;

        private Trans mTrans;

        /**
         * Field initialisers run right after super(v), so these three strings come from the
         * context of the static ItemTrans.mRootView, not from v.
         */
        private final String mLabelPayment = mRootView.getRootView().getContext().getString(R.string.PaidFunctions);

        private final String mLabelWork = mRootView.getRootView().getContext().getString(R.string.label_look_ad);

        private final String mLabelBonus = mRootView.getRootView().getContext().getString(R.string.Bonus);

        public ViewHolder(View v, ItemTrans parentObject) {
            super(v);

            mParentObject = parentObject;

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // mTrans is set in onBindViewHolder, so a row tapped before any bind does
                    // nothing.
                    if(mTrans != null) {
                        Context context = v.getContext();
                        Intent intent = new Intent(context, ParentOperationTrans_Activity.class);
                        intent.putExtra("Trans", mTrans);
                        context.startActivity(intent);
                    }
                }
            });

            mViewName = v.findViewById(R.id.itemTransName);

            mViewAmountWork = v.findViewById(R.id.itemTransAmountWork);
            mViewAmountPay = v.findViewById(R.id.itemTransAmountPay);

            mViewDate = v.findViewById(R.id.itemTransDate);
            mViewTime = v.findViewById(R.id.itemTransTime);
        }

        public TextView getViewName() {
            return mViewName;
        }

        public TextView getViewAmountWork() {
            return mViewAmountWork;
        }

        public TextView getViewAmountPay() {
            return mViewAmountPay;
        }

        public TextView getViewDate() {
            return mViewDate;
        }

        public TextView getViewTime() {
            return mViewTime;
        }

    }

    public ArrayList<Trans> mTransactions;

    public ItemTrans(ArrayList<Trans> transactions) {

        mTransactions = new ArrayList<Trans>();

        // mTransactions ends up referencing the caller's list itself. That list must not be null,
        // because getItemCount calls size on it.
        mTransactions = transactions;
    }

    private static final String TAG = "Transactions";

    /**
     * Static, so one value is shared by every adapter and every holder; holders read it during
     * construction.
     */
    public static View mRootView; // Root View return Context


    // Create view holder and show design list
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trans, parent, false);

        ViewHolder vh = new ViewHolder(v, this);

        return vh;
    }

    // Bind data in item trans
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Context context = holder.getViewDate().getContext();

        // The holder keeps its transaction so that the row's click handler can pass it on.
        holder.mTrans = mTransactions.get(position);

        if(holder.mTrans == null)
            return;

        String strTemp = "";

        if(holder.mTrans.UTC_Time != null) {
            // Set Date
            holder.getViewDate().setText(Lib.GetStrDate(context, holder.mTrans.UTC_Time, 0));

            // Set Time
            holder.getViewTime().setText(Lib.SecondsToStrTime(holder.mTrans.UTC_Time));
        }

        // Earned types (look-ad and bonus) write a plus-prefixed amount into the work column and
        // blank the pay column; spending does the opposite. A type that matches none of the three
        // cases leaves both columns untouched.
        switch (holder.mTrans.Type) {
            case MainActivity.TRANS_LOOK_AD:
                // Set label work
                holder.getViewName().setText(holder.mLabelWork);

                // Amount work
                if(holder.mTrans.Amount != null) {
                    // Math.round gives the nearest whole number; for example, an Amount of 12.6
                    // shows as "+ 13".
                    strTemp = "+ " + Integer.toString(Math.round(holder.mTrans.Amount));

                    holder.getViewAmountWork().setText(strTemp);
                }

                // Only the visibility of the column in use is set; the other column is emptied
                // rather than hidden.
                holder.getViewAmountWork().setVisibility(View.VISIBLE);

                // Amount payment
                holder.getViewAmountPay().setText("");

                break;
            case MainActivity.TRANS_SPEND:
                // Set description transaction
                holder.getViewName().setText(holder.mLabelPayment);

                // The payment type comes from ParentPurch. ID_PAY_NZ shows the transaction's own
                // rounded Amount, and ID_PAY_GOOGLE shows the purchase's Amount followed by its
                // currency. Other payment type ids set no pay text.
                if(holder.mTrans.ParentPurch.IDTypePay == MainActivity.ID_PAY_NZ) {

                    // Amount payment in bonus
                    if(holder.mTrans.Amount != null) {
                        strTemp = Integer.toString(Math.round(holder.mTrans.Amount));

                        holder.getViewAmountPay().setText(strTemp);
                    }
                }
                else if(holder.mTrans.ParentPurch.IDTypePay == MainActivity.ID_PAY_GOOGLE) {

                    // Amount payment in currency
                    if(holder.mTrans.ParentPurch.Amount != null && holder.mTrans.ParentPurch.Currency != null) {

                        strTemp = holder.mTrans.ParentPurch.Currency != null ?
                                holder.mTrans.ParentPurch.Currency : "";

                        // Fractional amounts keep their Float text, while whole ones print as an
                        // unsigned integer. For example, 4.5 with currency C gives "4.5 C", and
                        // 5.0 gives "5 C".
                        if((holder.mTrans.ParentPurch.Amount - Math.round(holder.mTrans.ParentPurch.Amount)) != 0) {
                            strTemp = Float.toString(holder.mTrans.ParentPurch.Amount) + " " + strTemp;
                        }
                        else strTemp = Integer.toString(Math.abs(Math.round(holder.mTrans.ParentPurch.Amount))) + " " + strTemp;

                        holder.getViewAmountPay().setText(strTemp);
                    }
                }

                holder.getViewAmountPay().setVisibility(View.VISIBLE);

                // Amount work
                holder.getViewAmountWork().setText("");

                break;
            case MainActivity.TRANS_BONUS:
                // Set label bonus
                holder.getViewName().setText(holder.mLabelBonus);

                // Amount bonus
                if(holder.mTrans.Amount != null) {
                    strTemp = "+ " + Integer.toString(Math.round(holder.mTrans.Amount));

                    holder.getViewAmountWork().setText(strTemp);
                }

                holder.getViewAmountWork().setVisibility(View.VISIBLE);

                // Amount payment
                holder.getViewAmountPay().setText("");

                break;
        }
    }

    // The number of elements in the list
    @Override
    public int getItemCount() {
        return mTransactions.size();
    }
}
