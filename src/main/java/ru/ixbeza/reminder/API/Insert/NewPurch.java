/*
 * Creates a purchase on the server by posting user, function, period, payment type, currency,
 * amount and an optional number to Purch/NewPurch.php from a worker thread. run fills
 * ResultAnswer, ResultIDPurch and ResultIDTrans from the first object of the JSON reply. Save
 * starts the thread, waits up to five seconds and returns the transaction id, or null if the call
 * failed or timed out.
 */
package ru.ixbeza.reminder.API.Insert;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.ixbeza.reminder.API.ConnectAPI;
import ru.ixbeza.reminder.API.RunAPIMethod;
import ru.ixbeza.reminder.Lib.Lib;

/*Создание покупки*/
public class NewPurch extends RunAPIMethod
{
    /*Private*/
    private int IDUser;
    private int IDFunc;
    private int IDPeriod;
    private String IDCurrency;
    private int IDTypePay;
    private Float Amount;
    /**Номер покупки, передается только если задан*/
    private String Num = null;

    /*Public*/
    public Integer ResultAnswer;
    public Float ResultIDTrans;
    public Float ResultIDPurch;

    public NewPurch(int IDUser, String Num, int IDFunc, int IDPeriod, String IDCurrency, int IDTypePay, float Amount)
    {
        super();
        this.IDUser = IDUser;
        this.Num = Num;
        this.IDFunc = IDFunc;
        this.IDPeriod = IDPeriod;
        this.IDCurrency = IDCurrency;
        this.IDTypePay = IDTypePay;
        this.Amount = Amount;
    }

    @Override
    public void run()
    {
        // Float.toString gives Java's own notation, e.g. 150.0f becomes "150.0", and values of ten
        // million or more come out in exponent form such as "1.0E7".
        String params = "iduser=" + Integer.toString(IDUser) + "&idfunc=" + Integer.toString(IDFunc) + "&idperiod=" + Integer.toString(IDPeriod) + "&idtypepay=" + Integer.toString(IDTypePay) + "&idcurrency=" + IDCurrency + "&amount=" + Float.toString(Amount);
        // The num parameter is left out entirely when no purchase number was given.
        if(Num != null)
            params += "&num=" + Num;

        ConnectAPI connect = new ConnectAPI();

        /*Подключаемся*/
        if(!connect.Connect("Purch/NewPurch.php", "POST", params))
        {
            setErrorConnect();
            // Only ResultIDTrans is cleared on failure, since it is the value Save returns; the
            // other results stay unset.
            ResultIDTrans = null;
            return;
        };

        /*Получаем ответ сервера*/
        JSONArray JSONResult = connect.ReadAnswer();

        /*Проверка корректности получения ответа*/
        if(!isResultOK(JSONResult))
        {
            ResultIDTrans = null;
            return;
        };

        /*Парсинг результата*/
        try
        {
            JSONObject json = JSONResult.getJSONObject(0);
            ResultAnswer = Lib.GetIntegerValueFromJSON(json,"result");
            ResultIDPurch = Lib.GetFloatValueFromJSON(json,"id");
            ResultIDTrans = Lib.GetFloatValueFromJSON(json,"idtrans");
            // Set last, after all three values are stored, which ends RunMethod's wait loop.
            FinishExecute = true;
        }
        catch (Exception ex)
        {
            setErrorGetResult();
            ResultIDTrans = null;
        };
    }

    public Float Save()
    {
        if(RunMethod(5000))
        {
            // A timeout makes RunMethod return false, so a reply arriving later never reaches the
            // caller through this call.
            return ResultIDTrans;
        };
        return null;
    }
}
