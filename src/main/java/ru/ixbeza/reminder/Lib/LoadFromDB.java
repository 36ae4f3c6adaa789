/*
 * Base AsyncTask that wraps subclass work with a try counter and an elapsed-time limit. Subclasses
 * override LoadPreExecute, LoadInBackground and LoadPostExecute. onPreExecute fills a missing
 * counter and start time and runs LoadPreExecute only on the first pass. doInBackground skips
 * LoadInBackground once time or tries run out, setting FlagError and CodeError instead.
 * onPostExecute shows the error if one is set and then always calls LoadPostExecute, while
 * RunAgain schedules execute after a pause with one try fewer and the same start time.
 */
package ru.ixbeza.reminder.Lib;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;

import java.util.Timer;
import java.util.TimerTask;

import ru.ixbeza.reminder.MainActivity;
import ru.ixbeza.reminder.R;

public class LoadFromDB extends AsyncTask<Void, Void, Void> {
	
	/**
	 * Tries left. It stays null until onPreExecute sets MainActivity.QUANTITY_TRY_CONNECT, and
	 * each RunAgain stores one less than the count it is given.
	 */
	public Integer CountTryAgain;
	/**
	 * elapsedRealtime of the first attempt; RunAgain keeps it so the time limit covers all retries
	 * together.
	 */
	public Long StartTime;
	private Context mContext;
	public Boolean FlagResultOK = false;
	public Boolean FlagError = false;
	public Integer CodeError;
	public Boolean FlagShowErrorMess = false;
	public Boolean FlagFirstExecute = true;

	public LoadFromDB(Context ParentContext, Boolean pFlagShowErrorMess) {
		mContext = ParentContext;
		FlagShowErrorMess = pFlagShowErrorMess;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		Long lActualTime;
		lActualTime = SystemClock.elapsedRealtime();
		
		// The comparison is strictly greater: with StartTime 1000, a pass at exactly 1000 plus the
		// limit still loads, but one a millisecond later sets the long-run error code.
		if (lActualTime - StartTime > MainActivity.MAX_TIME_SEVERAL_TRY_CONNECT) {
			FlagError = true;
			CodeError = MainActivity.API_ERROR_LONG_TIME_EXECUTE;
			return null;
		}
		
		// Zero or fewer tries left stops before loading; for example, RunAgain(1, t) stores 0, so
		// that pass ends with the too-many-tries code.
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
	    if (FlagError == true){
	    	ShowErrorMessage();
	    }

        //Вызываем переопределяемую функцию выполняемую проследней в asynk
        LoadPostExecute();
    }
    
	@Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (CountTryAgain == null){
        	CountTryAgain = MainActivity.QUANTITY_TRY_CONNECT;
        }
        
        if (StartTime == null){
        	StartTime = SystemClock.elapsedRealtime();
        }
        
        // RunAgain clears this flag, so preparation runs once per sequence of attempts rather than
        // on every attempt.
        if (FlagFirstExecute == true){
        	//Вызываем переопределяемую функцию подготовки
        	LoadPreExecute();
        }
    }
    
    /**
     * The caller passes the current count and the original start time; the timer fires once after
     * PAUSE_TIME_BETWEEN_TRY and then cancels its Timer.
     */
    public void RunAgain(int pCountTryAgain, long pStartTime){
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
    };
    
    /**
     * The message appears only when FlagShowErrorMess is true. The code is left out when CodeError
     * is null, and any exception raised while showing the message is ignored.
     */
    public void ShowErrorMessage(){
    	if (FlagError == true){
    		String sCodeError = "";
    		if (CodeError != null) sCodeError = Integer.toString(CodeError);

    		if (FlagShowErrorMess == true){
    			try {
        			Lib.ShowMessage(mContext, mContext.getString(R.string.request_activity_error_api) + " " + sCodeError, "");
        		} catch (Exception e) {
        		}	
    		}
    		
    	}
    }

    /**
     * Empty hooks here; subclasses supply the work by overriding them.
     */
    public void LoadInBackground(){};
    
    public void LoadPostExecute(){};
    
    public void LoadPreExecute(){};

}
