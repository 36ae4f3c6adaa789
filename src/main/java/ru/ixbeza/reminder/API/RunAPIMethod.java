/*
 * Base class that runs one API call on its own thread and lets the calling thread wait for it.
 * Subclasses implement run, and their Save methods call RunMethod, which starts the thread and
 * spins until run sets FinishExecute or the timeout passes. The helper methods record error codes
 * from MainActivity and also set FinishExecute, so the wait ends early. Because RunMethod calls
 * start, each instance can be run only once.
 */
package ru.ixbeza.reminder.API;

import android.os.SystemClock;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.ixbeza.reminder.MainActivity;

/*Запуск API-метода*/
public class RunAPIMethod extends Thread
{
    /*Public*/
    /**
     * Закончено ли выполнение
     */
    public Boolean FinishExecute = false;

    /**
     * Код ошибки:
     * 1 - Не удалось установить соединение с сервером или разобрать результат.
     * 2 - Пустой ответ сервера.
     * 3 - Не получен результат с сервера.
     * 5 - Достижение таймаута выполнения API-метода.
     * 8 - Ошибка парсинга JSON-объекта.
     */
    public Integer CodeError;

    /**
     * Read by RunMethod as its result; set by the helpers or by the timeout.
     */
    public Boolean FlagError = false;

    /*Constructor*/
    public RunAPIMethod(){
        super();
    }

    public Boolean RunMethod(int Timeout)
    {
        this.start();
        // elapsedRealtime is monotonic, so wall-clock changes do not affect the timeout.
        Long dt = SystemClock.elapsedRealtime();
        // The loop spins without sleeping; with Timeout 5000 it stops once more than 5000 ms have
        // elapsed.
        while(!FinishExecute)
        {
            if(SystemClock.elapsedRealtime() - dt > Timeout)
            {
                FlagError = true;
                CodeError = MainActivity.API_ERROR_LONG_TIME_TRY_EXECUTE;
                // The worker thread is not stopped and keeps running after the caller gives up.
                break;
            }
        }
        // FlagError may already have been set by run, e.g. through setErrorConnect, before
        // FinishExecute ended the loop.
        return !FlagError;
    }

    public void setErrorConnect()
    {
        FlagError = true;
        FinishExecute = true;
        CodeError = MainActivity.API_ERROR_CONNECT;
    }

    public void setErrorGetResult()
    {
        FlagError = true;
        FinishExecute = true;
        // Uses the literal 1, matching code 1 in the list above.
        CodeError = 1;
    }

    public Boolean isResultOK(JSONArray JSONResult)
    {
        // Each check sets FinishExecute along with the error, so RunMethod stops waiting at once.
        if(JSONResult == null)
        {
            FlagError = true;
            CodeError = MainActivity.API_ERROR_NULL_RESULT;
            FinishExecute = true;
            return false;
        };

        if(JSONResult.length() < 1)
        {
            FlagError = true;
            CodeError = MainActivity.API_ERROR_SMALL_LENGTH_RESULT;
            FinishExecute = true;
            return false;
        };

        if(JSONResult.length() == 1)
        {
            try {
                JSONObject json;
                json = JSONResult.getJSONObject(0);
                if (json == null) {
                    FlagError = true;
                    CodeError = MainActivity.API_ERROR_NULL_RESULT;
                    FinishExecute = true;
                    return false;
                } else {
                    FinishExecute = true;
                    return false;
                }
            }
            catch (Exception ex)
            {
                FlagError = true;
                CodeError = MainActivity.API_ERROR_IN_RUN_API;
                FinishExecute = true;
                return false;
            }
        };
        // Only arrays with more than one element reach this point.
        return true;
    }
};
