/*
 * Lists the transactions of the user whose ID comes in the intent, together with the current
 * balance. For a positive ID the inner LoadTrans task reads the balance from preferences and the
 * list through GetTransactions, then shows the balance and puts a ListTransactions fragment into
 * the list container. Both the back button and the system back key return
 * RESULT_SHOW_AD_AFTER_TRANS to the caller.
 */
package ru.ixbeza.reminder.Transactions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import ru.ixbeza.reminder.API.Insert.NewError;
import ru.ixbeza.reminder.API.Select.GetTransactions;
import ru.ixbeza.reminder.Lib.Lib;
import ru.ixbeza.reminder.Lib.LoadFromSQLLite;
import ru.ixbeza.reminder.MainActivity;
import ru.ixbeza.reminder.R;

public class TransactionsActivity extends AppCompatActivity {


    private Context mContext;
    private ArrayList<Trans> mTransactions = new ArrayList<>();
    private LinearLayout mLayoutProgressBar;
    private int mIDUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.transactions_activity);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Intent mainIntent = getIntent();
        // A missing user ID defaults to 0, and since loading needs an ID above 0 the screen then
        // gets no list.
        mIDUser = mainIntent.getIntExtra("REMINDER.ID_USER",0);
        mContext = this;

        mLayoutProgressBar = findViewById(R.id.TransactionsLayoutProgressBar);

        ImageButton buttonBack = findViewById(R.id.BackTransactions);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentData = new Intent();
                // Same result code as onBackPressed, so the caller sees one outcome however the
                // screen is left.
                setResult(MainActivity.RESULT_SHOW_AD_AFTER_TRANS, intentData);
                finish();
            }
        });

        if(mIDUser>0) {
            new LoadTrans(this, this, mIDUser).execute();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();


    }

    @Override
    public void onBackPressed() {
        Intent intentData = new Intent();
        setResult(MainActivity.RESULT_SHOW_AD_AFTER_TRANS, intentData);
        super.onBackPressed();
    }

    private class LoadTrans extends LoadFromSQLLite {

        AppCompatActivity mActivity;
        Context mContext;
        int IDUser;
        int mBalance;

        public LoadTrans (Context context, AppCompatActivity activity, int idUser){

            super(context);

            mActivity = activity;
            mContext = context;
            IDUser = idUser;

        }

        public void LoadInBackground(){

            // The balance is read before the list so that LoadPostExecute can show it whatever the
            // outcome; the fetched list replaces the outer mTransactions even when null.
            mBalance = Lib.GetBalancePreferences(mContext);
            GetTransactions mGetTrans = new GetTransactions();
            mTransactions = mGetTrans.Get(IDUser);

            if(!mGetTrans.FlagError){
                FlagResultOK = true;
            }

        }

        public void LoadPostExecute(){
            if(mActivity.isFinishing()) return;


            // The balance is refreshed on every post-execute, including attempts that are then
            // retried.
            RefreshBalance(mBalance);

            if(FlagResultOK || FlagError) {

                // A null list skips the fragment replacement, but the progress bar is still
                // hidden.
                if(mTransactions!=null) {

                    FragmentManager mFM = getSupportFragmentManager();

                    if (mFM != null) {

                        ListTransactions newListTransactions = new ListTransactions(mTransactions);
                        FragmentTransaction mTrans = mFM.beginTransaction();

                        mTrans.replace(R.id.list_fragment_Transactions, newListTransactions);

                        try {

                            // The commit is skipped when the fragment manager is destroyed; any
                            // exception from it is saved as an error with the user and device IDs,
                            // and the screen is closed.
                            if (!mFM.isDestroyed()) {
                                mTrans.commit();
                            }

                        } catch (Exception e) {
                            NewError mError = new NewError(IDUser, Lib.DeviceID(mContext), "TransactionsActivity:" + e.toString());
                            mError.Save();
                            finish();
                        }

                    }

                }

                mLayoutProgressBar.setVisibility(View.GONE);

            } else {
                // Retries through a new task for the same user, passing on the attempt count and
                // start time.
                LoadTrans mLoadData = new LoadTrans(mContext, mActivity, IDUser);
                mLoadData.RunAgain(CountTryAgain,StartTime);
            }

        }

        public void LoadPreExecute(){
            mLayoutProgressBar.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Writes the balance as a plain integer into the balance label.
     */
    private void RefreshBalance(int balance){
        TextView labelBalance = findViewById(R.id.Transactions_Balance);
        labelBalance.setText(Integer.toString(balance));
    }
}
