/*
 * Records an ad view by posting the user id and the LookAd's external id, control id and amount to
 * LookAd/NewLookAd.php on a worker thread. run stores the server's integer "result" in
 * ResultAnswer, or null on any failure. Save starts the thread, waits up to five seconds and
 * reports success only when that value is 1.
 */
package ru.ixbeza.reminder.API.Insert;

import org.json.JSONArray;

import ru.ixbeza.reminder.API.ConnectAPI;
import ru.ixbeza.reminder.API.RunAPIMethod;
import ru.ixbeza.reminder.Ad.LookAd;
import ru.ixbeza.reminder.Lib.Lib;

public class NewLookAd extends RunAPIMethod
{
    /*Private*/
    private LookAd mLookAd;
    private int mIDUser;

    /*Public*/
    public Integer ResultAnswer;

    public NewLookAd(int IDUser, LookAd LookAd)
    {
        super();
        mIDUser = IDUser;
        mLookAd = LookAd;
    }

    @Override
    public void run()
    {
        String params = "iduser=" + Integer.toString(mIDUser) + "&idlookad=" + mLookAd.IDExt + "&controlid=" + mLookAd.ControlID + "&amount=" + Integer.toString(mLookAd.Amount);
        ConnectAPI connect = new ConnectAPI();

        /*Підключаємося*/
        if(!connect.Connect("LookAd/NewLookAd.php", "POST", params))
        {
            setErrorConnect();
            // ResultAnswer is null on every failure path, so Save can tell a missing answer from a
            // real code.
            ResultAnswer = null;
            return;
        };

        /*Получаем ответ сервера*/
        JSONArray JSONResult = connect.ReadAnswer();

        /*Проверка корректности получения ответа*/
        if(!isResultOK(JSONResult))
        {
            ResultAnswer = null;
            return;
        };

        /*Парсинг результата*/
        try
        {
            // Reads the "result" key of the first array element; any exception here counts as a
            // result error, and FinishExecute is set only after the value is stored, releasing
            // RunMethod's wait.
            ResultAnswer = Lib.GetIntegerValueFromJSON(JSONResult.getJSONObject(0),"result");
            FinishExecute = true;
        }
        catch (Exception ex)
        {
            setErrorGetResult();
            ResultAnswer = null;
        };
    }

    public boolean Save()
    {
        if(RunMethod(5000))
        {
            // The null check comes first because comparing a null Integer with 1 would unbox it
            // and throw.
            if(ResultAnswer==null)
                return false;

            // Any other result, e.g. 0, is treated as not saved.
            if(ResultAnswer == 1)
                return true;
        };
        return false;
    }
}
