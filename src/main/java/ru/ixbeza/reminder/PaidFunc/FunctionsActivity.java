/*
 * Shows the user's balance and paid functions, loading them again whenever the screen returns.
 * onCreate reads the user ID from the "REMINDER.ID_USER" extra and, when it is positive, runs a
 * LoadFunc task. onStart runs the same load on later visits but skips the call that directly
 * follows onCreate. LoadFunc reads the balance from preferences and the function list through
 * GetUserFunc into the shared mFunctions field. On the UI side it retries when it got no result
 * and no error; otherwise it filters the list and swaps in a new ListFunctions fragment.
 */
package ru.ixbeza.reminder.PaidFunc;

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

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import ru.ixbeza.reminder.API.Insert.NewError;
import ru.ixbeza.reminder.API.Select.GetUserFunc;
import ru.ixbeza.reminder.Lib.Lib;
import ru.ixbeza.reminder.Lib.LoadFromDB;
import ru.ixbeza.reminder.R;

public class FunctionsActivity extends AppCompatActivity {

    private Context mContext;
    private int mIDUser;
    /**
     * Overwritten by GetUserFunc.Get on each load and possibly null, which is why LoadPostExecute
     * checks it before filtering.
     */
    private ArrayList<Func> mFunctions = new ArrayList<>();
    private LinearLayout mLayoutProgressBar;
    /**
     * True only until the first onStart, so the load already started in onCreate is not repeated.
     */
    private Boolean mFlagFirstExecute = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.functions_activity);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Intent intent = getIntent();
        // A missing extra gives 0, and any ID of 0 or below means neither onCreate nor onStart
        // starts a load.
        this.mIDUser = intent.getIntExtra("REMINDER.ID_USER", 0);
        mContext = this;

        this.mLayoutProgressBar = findViewById(R.id.ProgressBar);

        ImageButton buttonBack=findViewById(R.id.BackFunctions);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FunctionsActivity.this.finish();
            }
        });
        FloatingActionButton buttonAdd=findViewById(R.id.FunctionsButtonAdd);
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the purchase screen without a function ID, unlike the prolong button in
                // ItemFunc, which passes REMINDER.ID_FUNCTION.
                Intent intent = new Intent(mContext, PurchaseActivity.class);
                startActivity(intent);
            }
        });
        if (mIDUser > 0) {
            LoadFunc db = new LoadFunc(this, this, mIDUser);
            db.execute();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!mFlagFirstExecute) {   //метод onStart() срабатывает после onCreate(). Что бы повторно не загружать менюшки то пропускаем первый вход

            //Перезагружаем данные при возврате на экран
            if (mIDUser > 0) {
                LoadFunc db = new LoadFunc(this, this, mIDUser);
                db.execute();
            }
        }
        mFlagFirstExecute=false;
    }

    private void RefreshBalance(int Balance) {
        TextView db=findViewById(R.id.Functions_Balance);
        db.setText(Integer.toString(Balance));
    }

    /**
     * Declared as a non-static inner class so the task can write mFunctions and call
     * RefreshBalance and getSupportFragmentManager on the activity.
     */
    private class LoadFunc extends LoadFromDB {

        Context mContext;
        int IDUser;
        AppCompatActivity mActivity;
        int mBalance=0;

        public LoadFunc(Context context, AppCompatActivity activity, int id_user) {
            super(context, true);
            this.mContext=context;
            this.mActivity=activity;
            this.IDUser=id_user;
        }

        @Override
        public void LoadInBackground() {
            //Сперва достаем баланс
            mBalance=Lib.GetBalancePreferences(mContext);
            //Достаем список функций доступных пользователю
            GetUserFunc SelectUserFunc = new GetUserFunc();
            // Assigns the activity's field directly, and LoadPostExecute later reads that same
            // field.
            mFunctions=SelectUserFunc.Get(IDUser);
            // FlagResultOK is set only when GetUserFunc reports no error; otherwise it keeps the
            // base class's value for the retry check below.
            if (!SelectUserFunc.FlagError) {
                FlagResultOK=true;
            }
        }

        @Override
        public void LoadPostExecute() {
            // Nothing is updated once the activity is closing.
            if (mActivity.isFinishing()) {
                return;
            }

            // The balance is shown before the retry decision, so it also updates on runs that are
            // then repeated.
            RefreshBalance(mBalance);

            // A fresh LoadFunc carries the base's CountTryAgain and StartTime into RunAgain, and
            // the progress bar stays visible on this path because only the else branch hides it.
            if ((!FlagResultOK) && (!FlagError)) {  //Результат не получен, но ошибки не зафиксировано
                // Повторяем запрос
                LoadFunc db=new LoadFunc(mContext, mActivity, IDUser);
                db.RunAgain(CountTryAgain, StartTime);
            } else {
                if (mFunctions!=null) {
                    //Неактивные функции без срока действия не показываем пользователю
                    for (int i=mFunctions.size()-1;i>=0;i--) {
                        Func FuncCheck=mFunctions.get(i);
                        // Inactive entries that have a DeadLine are kept, so the user can still
                        // prolong them.
                        if ((FuncCheck.Status==2) && (FuncCheck.DeadLine==null)) {
                            mFunctions.remove(i);
                        }
                    }

                    FragmentManager fm = getSupportFragmentManager();
                    if (fm!=null) {
                        // The fragment receives the same list object that was just filtered.
                        ListFunctions newFragment = new ListFunctions(mFunctions);

                        FragmentTransaction transaction = fm.beginTransaction();    //Начало транзакции
                        transaction.replace(R.id.list_fragment_Functions, newFragment);    //Заменяем фрагмент
                        try {
                            // The commit is skipped if the manager is already destroyed; any
                            // exception from the commit is recorded through NewError with the
                            // device ID, and the screen is then closed.
                            if (!fm.isDestroyed()) {
                                transaction.commit();    //Подтверждаем транзакцию
                            }
                        } catch (Exception e) {
                            NewError saveError=new NewError(this.IDUser, Lib.DeviceID(mContext), "FunctionsActivity:" + e.toString());
                            saveError.Save();
                            FunctionsActivity.this.finish();
                        }
                    }
                };
                // Hidden after any final result, including a null list or a load that ended with
                // an error.
                mLayoutProgressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void LoadPreExecute() {
            mLayoutProgressBar.setVisibility(View.VISIBLE);
        }

    }


}
