/*
 * Shows the details of a single transaction. The Trans object either arrives whole as a
 * serializable intent extra, in which case SetValueView fills the screen at once, or only its ID
 * arrives and the inner LoadTrans task fetches it for the current user through GetTrans before
 * calling SetValueView. Both paths share the outer mTrans field: the load writes it and
 * SetValueView reads it, so the screen can only be filled after the load has finished. The back
 * button simply closes the activity.
 */
package ru.ixbeza.reminder.Transactions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ru.ixbeza.reminder.API.Select.GetTrans;
import ru.ixbeza.reminder.Lib.Lib;
import ru.ixbeza.reminder.Lib.LoadFromSQLLite;
import ru.ixbeza.reminder.MainActivity;
import ru.ixbeza.reminder.R;

public class ParentOperationTrans_Activity extends AppCompatActivity {


    private Context mContext;
    private LinearLayout mLayoutProgressBar;


    /**
     * Used only when no Trans extra was passed; the load task reads it from the outer instance.
     */
    private Float mIDTrans;//передаваемые данные
    private Trans mTrans;

    private LinearLayout mContainerMain;
    private LinearLayout mContainerMain2;
    private TextView mViewOperationName;
    private TextView mViewOperationDate;
    private TextView mViewOperationTime;
    private TextView mViewOperationAmount;//Количество монет
    private TextView mViewLabelTypeAmount;//Как была оплачена покупка?
    private TextView mViewConfirm;//Подтверждение действия:
    private LinearLayout mContainerFunc;
    private TextView mViewFuncName;
    private TextView mViewFuncDeadLine;

    private ImageView mIconPriceCoin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.parentoperation_trans_activity);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        Intent mainIntent = getIntent();
        // getFloatExtra returns a primitive that defaults to 0, so after boxing mIDTrans is never
        // null and a missing extra becomes ID 0.
        mIDTrans = mainIntent.getFloatExtra("REMINDER.ID_TRANS", 0);
        mTrans = (Trans) mainIntent.getSerializableExtra("Trans");
        mContext = this;

        mLayoutProgressBar = findViewById(R.id.LayoutProgressBar);
        mContainerMain = findViewById(R.id.MainView);
        mContainerMain2= findViewById(R.id.MainView2);
        mViewOperationName = findViewById(R.id.Operation_Name);
        mViewOperationDate = findViewById(R.id.OperationDate);
        mViewOperationTime = findViewById(R.id.OperationTime);
        mViewOperationAmount = findViewById(R.id.Operation_Amount);
        mViewLabelTypeAmount = findViewById(R.id.LabelTypeAmount);
        mViewConfirm = findViewById(R.id.Confirm);
        mContainerFunc = findViewById(R.id.ContainerFunc);
        mViewFuncName = findViewById(R.id.FuncName);
        mViewFuncDeadLine = findViewById(R.id.FuncDeadLine);
        mIconPriceCoin = findViewById(R.id.IconPriceCoin);

        // A passed Trans takes priority; the load by ID runs only when that extra is absent.
        if(mTrans==null){
            if(mIDTrans!=null) {
                new LoadTrans(mContext, this).execute();
            }
        } else {
            SetValueView();
        }

        ImageButton buttonBack = findViewById(R.id.Back);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    /**
     * Fills the labels from mTrans according to its Type and then reveals both main containers; it
     * does nothing while mTrans is null. Amounts are shown without sign through Math.abs, so a
     * spend stored as -30 coins is displayed as 30.
     */
    private void SetValueView(){

        int DecAmount;

        if(mTrans==null) return;

            switch (mTrans.Type) {//1->"Просмотр рекламы", 2->"Покупка функций", 3->"Бонус"
                case MainActivity.TRANS_LOOK_AD:
                    mViewOperationName.setText(getResources().getString(R.string.label_look_ad));
                    mViewLabelTypeAmount.setText(getResources().getString(R.string.Assessed));
                    mViewConfirm.setText(getResources().getString(R.string.Complete));
                    // Math.round on the Float gives an int, e.g. 2.6 becomes 3.
                    DecAmount=Math.round(mTrans.Amount);
                    mViewOperationAmount.setText(Integer.toString(Math.abs(DecAmount)));
                    mIconPriceCoin.setVisibility(View.VISIBLE);
                    break;
                case MainActivity.TRANS_SPEND:
                    mViewOperationName.setText(getResources().getString(R.string.PaidFunctions));

                    // Coin payments show the transaction's own Amount with the coin icon, while
                    // store payments show the purchase's price and currency instead.
                    if(mTrans.ParentPurch.IDTypePay==MainActivity.ID_PAY_NZ) {//1->"КОВ", 2->"Google Play", 3->"In Samsung", 4->"In Huawei"
                        mViewLabelTypeAmount.setText(getResources().getString(R.string.Spent));

                        if(mTrans.Amount!=null) {
                            DecAmount = Math.round(mTrans.Amount);
                            mViewOperationAmount.setText(Integer.toString(Math.abs(DecAmount)));
                            mIconPriceCoin.setVisibility(View.VISIBLE);
                        }
                    } else if(mTrans.ParentPurch.IDTypePay==MainActivity.ID_PAY_GOOGLE || mTrans.ParentPurch.IDTypePay==MainActivity.ID_PAY_SAMSUNG || mTrans.ParentPurch.IDTypePay==MainActivity.ID_PAY_HUAWEI){

                        if(mTrans.ParentPurch.IDTypePay==MainActivity.ID_PAY_GOOGLE) {
                            mViewLabelTypeAmount.setText(getResources().getString(R.string.Paid_in_GooglePlay));
                        } else if(mTrans.ParentPurch.IDTypePay==MainActivity.ID_PAY_SAMSUNG) {
                            mViewLabelTypeAmount.setText(getResources().getString(R.string.Paid_in_InSamsung));
                        } else if(mTrans.ParentPurch.IDTypePay==MainActivity.ID_PAY_HUAWEI) {
                            mViewLabelTypeAmount.setText(getResources().getString(R.string.Paid_in_InHuawei));
                        }

                        if(mTrans.ParentPurch.Amount !=null && mTrans.ParentPurch.Currency !=null) {
                            // A price with a fractional part is printed as a float: 4.99 minus its
                            // rounding 5 is nonzero, so Float.toString gives 4.99, while 5.0 minus
                            // 5 is zero and it is printed as the integer 5.
                            if ((mTrans.ParentPurch.Amount - Math.round(mTrans.ParentPurch.Amount)) != 0) {
                                mViewOperationAmount.setText(Float.toString(mTrans.ParentPurch.Amount) + " " + mTrans.ParentPurch.Currency);
                            } else {
                                DecAmount = Math.round(mTrans.ParentPurch.Amount);
                                mViewOperationAmount.setText(Integer.toString(Math.abs(DecAmount)) + " " + mTrans.ParentPurch.Currency);
                            }
                            // INVISIBLE rather than GONE is used, so the hidden coin icon still
                            // keeps its space in the layout.
                            mIconPriceCoin.setVisibility(View.INVISIBLE);
                        }
                    }

                    // Only these two statuses change the confirmation label; any other status
                    // leaves the layout's default text.
                    if(mTrans.ParentPurch!=null && mTrans.ParentPurch.Status==MainActivity.STATUS_PURCH_AD_FUNC){
                        mViewConfirm.setText(getResources().getString(R.string.Connected));
                    } else if(mTrans.ParentPurch!=null && mTrans.ParentPurch.Status==MainActivity.STATUS_PURCH_PROLONG_FUNC){
                        mViewConfirm.setText(getResources().getString(R.string.Prolonged));
                    }

                    // The purchased-function block is shown only for a positive function ID; an ID
                    // matching none of the cases leaves the name text as it was.
                    if(mTrans.ParentPurch.IDFunc>0){
                        mContainerFunc.setVisibility(View.VISIBLE);
                        //1->"Выключить рекламу",2->"Полная версия",3->"Выбор звука",4->"Выбор вибрации"
                        switch (mTrans.ParentPurch.IDFunc){
                            case MainActivity.ID_PAID_FUNC_AD_OFF:
                                mViewFuncName.setText(mContext.getResources().getString(R.string.PaidFuncAdOff));
                                break;
                            case MainActivity.ID_PAID_FUNC_FULL_VERSION:
                                mViewFuncName.setText(mContext.getResources().getString(R.string.PaidFuncFullVersion));
                                break;
                            case MainActivity.ID_PAID_FUNC_CHOOSE_SOUND:
                                mViewFuncName.setText(mContext.getResources().getString(R.string.PaidFuncChooseSound));
                                break;
                            case MainActivity.ID_PAID_FUNC_VIBRO:
                                mViewFuncName.setText(mContext.getResources().getString(R.string.reminder_activity_vibro));
                                break;
                        }

                        // A null DeadLine means the function never expires; otherwise the same
                        // value is formatted as a date and a time.
                        if(mTrans.ParentPurch.DeadLine==null) {
                            mViewFuncDeadLine.setText(mContext.getResources().getString(R.string.PeriodNoLimit));
                        } else {
                            mViewFuncDeadLine.setText(Lib.GetStrDate(mContext, mTrans.ParentPurch.DeadLine,0) + " " + Lib.SecondsToStrTime(mTrans.ParentPurch.DeadLine));
                        }

                    }

                    break;
                case MainActivity.TRANS_BONUS:
                    mViewOperationName.setText(getResources().getString(R.string.Bonus));
                    mViewLabelTypeAmount.setText(getResources().getString(R.string.Assessed));
                    mViewConfirm.setText(getResources().getString(R.string.Assessed));
                    DecAmount = Math.round(mTrans.Amount);
                    mViewOperationAmount.setText(Integer.toString(Math.abs(DecAmount)));
                    mIconPriceCoin.setVisibility(View.VISIBLE);
                    break;
            }

        // Date and time are set only when the transaction carries a timestamp.
        if(mTrans.UTC_Time!=null) {
            mViewOperationDate.setText(Lib.GetStrDate(mContext, mTrans.UTC_Time,0));
            mViewOperationTime.setText(Lib.SecondsToStrTime(mTrans.UTC_Time));
        }

        // The containers are made visible last, after every field for the chosen type has been
        // written.
        mContainerMain.setVisibility(View.VISIBLE);
        mContainerMain2.setVisibility(View.VISIBLE);

    }

    /**
     * Loads the transaction named by the outer mIDTrans into the outer mTrans and then displays
     * it, showing the progress bar while loading.
     */
    private class LoadTrans extends LoadFromSQLLite {

        AppCompatActivity mActivity;
        Context mContext;

        public LoadTrans (Context context, AppCompatActivity activity){

            super(context);

            mActivity = activity;
            mContext = context;

        }

        public void LoadInBackground(){

            // The user ID comes from Lib; the result of GetTrans replaces the outer mTrans even
            // when it is null.
            int mIDUser = Lib.GetIDUser(mContext,true,null,null,false);

            GetTrans mGetTrans = new GetTrans();
            mTrans = mGetTrans.Get(mIDUser, mIDTrans);

            // FlagResultOK is set only when GetTrans reports no error; this method never sets
            // FlagError.
            if(!mGetTrans.FlagError){
                FlagResultOK = true;
            }

        }

        public void LoadPostExecute(){
            // Nothing is touched once the activity is finishing, so the views of a closing screen
            // are not updated.
            if(mActivity.isFinishing()) return;

            // On success or on a flagged error the screen is filled, or closed if no transaction
            // came back, and the progress bar is hidden; otherwise a fresh LoadTrans retries,
            // carrying this attempt's CountTryAgain and StartTime.
            if(FlagResultOK || FlagError) {
                if(mTrans!=null) {
                    SetValueView();
                } else {
                    finish();
                }
                mLayoutProgressBar.setVisibility(View.GONE);

            } else {
                LoadTrans mLoadData = new LoadTrans(mContext, mActivity);
                mLoadData.RunAgain(CountTryAgain,StartTime);
            }

        }

        /**
         * Shows the progress bar that LoadPostExecute hides again once a final outcome is reached.
         */
        public void LoadPreExecute(){
            mLayoutProgressBar.setVisibility(View.VISIBLE);
        }

    }

}
