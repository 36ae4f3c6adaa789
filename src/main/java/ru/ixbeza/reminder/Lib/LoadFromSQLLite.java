/*
 * Same retrying AsyncTask frame as LoadFromDB, but with fixed limits of 10 tries and a 10000 ms
 * window from the first attempt. onPreExecute sets the defaults and runs LoadPreExecute only on
 * the first pass. doInBackground skips LoadInBackground once a limit is passed and records the
 * error code, and onPostExecute always ends with LoadPostExecute. ShowErrorMessage displays
 * nothing here, so errors are visible only through FlagError and CodeError.
 */
package ru.ixbeza.reminder.Lib;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;

import java.util.Timer;
import java.util.TimerTask;

import ru.ixbeza.reminder.MainActivity;

public class LoadFromSQLLite extends AsyncTask<Void, Void, Void> {

    public Integer CountTryAgain;
    public Long StartTime;
    private Context mContext;
    public Boolean FlagResultOK = false;
    public Boolean FlagError = false;
    public Integer CodeError;
    public Boolean FlagFirstExecute = true;

    public LoadFromSQLLite(Context ParentContext) {
        mContext = ParentContext;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Long lActualTime;
        lActualTime = SystemClock.elapsedRealtime();

        // elapsedRealtime counts milliseconds, so an attempt starting more than ten seconds after
        // StartTime sets the long-run error instead of loading.
        if (lActualTime - StartTime > 10000) {
            FlagError = true;
            CodeError = MainActivity.API_ERROR_LONG_TIME_EXECUTE;
            return null;
        }

        // With the default of 10, RunAgain can be chained until the count passed in is 1; that
        // call stores 0, and the next pass stops here.
        if (CountTryAgain <= 0) {
            FlagError = true;
            CodeError = MainActivity.API_ERROR_MANY_QUANTITY_TRY_EXECUTE;
            return null;
        }

        //Вызываем переопределяемую функцию скачивания
        LoadInBackground();

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        //Вывод сообщения
        if (FlagError == true) {
            ShowErrorMessage();
        }

        //Вызываем переопределяемую функцию выполняемую проследней в asynk
        LoadPostExecute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (CountTryAgain == null) {
            CountTryAgain = 10;
        }

        if (StartTime == null) {
            StartTime = SystemClock.elapsedRealtime();
        }

        // Retries through RunAgain set FlagFirstExecute to false, so LoadPreExecute is not
        // repeated.
        if (FlagFirstExecute == true) {
            //Вызываем переопределяемую функцию подготовки
            LoadPreExecute();
        }
    }

    /**
     * Decrements the given count and keeps the original start time so the ten-second window spans
     * all tries, then runs execute from a one-shot Timer after
     * MainActivity.PAUSE_TIME_BETWEEN_TRY.
     */
    public void RunAgain(int pCountTryAgain, long pStartTime) {
        CountTryAgain = pCountTryAgain - 1;
        StartTime = pStartTime;

        Timer t = new Timer();
        t.schedule(new TimerTask() {

            @Override
            public void run() {
                FlagFirstExecute = false;
                execute();
                t.cancel();
            }
        }, MainActivity.PAUSE_TIME_BETWEEN_TRY);
    }

    ;

    /**
     * Builds the code text but displays nothing, so callers of this class must read FlagError and
     * CodeError themselves.
     */
    public void ShowErrorMessage() {
        if (FlagError == true) {
            String sCodeError = "";
            if (CodeError != null) sCodeError = Integer.toString(CodeError);

        }
    }

    /**
     * Empty hooks; subclasses put the actual work here by overriding them.
     */
    public void LoadInBackground() {
    }

    ;

    public void LoadPostExecute() {
    }

    ;

    public void LoadPreExecute() {
    }

    ;

}
