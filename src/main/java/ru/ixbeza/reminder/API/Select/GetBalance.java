/*
 * Reads a user's balance and use_seconds value from Login/GetBalance.php. Get() must store IDUser
 * before calling the inherited RunMethod, because run() builds the request body from that field.
 * run() fills both fields from the first answer row and sets FinishExecute only after both have
 * been read. A connection or parse failure sets both fields to null.
 */
package ru.ixbeza.reminder.API.Select;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.ixbeza.reminder.API.ConnectAPI;
import ru.ixbeza.reminder.API.RunAPIMethod;
import ru.ixbeza.reminder.Lib.Lib;

public class GetBalance extends RunAPIMethod {
    public int IDUser;
    public Integer Balance;
    public Long Use_Seconds;

    @Override
    public void run() {
        String TextQuery = "iduser=" + Integer.toString(IDUser);
        ConnectAPI Connect = new ConnectAPI();
        if (!Connect.Connect("Login/GetBalance.php", "POST", TextQuery)){
            setErrorConnect();
            Balance = null;
            Use_Seconds = null;
            return;
        }

        JSONArray JSONA = Connect.ReadAnswer();
        if (!isResultOK(JSONA)){
            //Нет результата
            Balance = 0;
            Use_Seconds = null;
            return;
        }

        try {
            JSONObject Row = JSONA.getJSONObject(0);
            Balance = Lib.GetIntegerValueFromJSON(Row, "balance");
            Use_Seconds = Lib.GetLongValueFromJSON(Row, "use_seconds");
        } catch (Exception e){
            setErrorGetResult();
            Balance = null;
            Use_Seconds = null;
            return;
        }
        FinishExecute = true;
    }
    public Integer Get (int iduser){
        IDUser = iduser;
        // Only Balance is returned; Use_Seconds from the same run stays readable on the field.
        if (RunMethod(3000))return Balance;
        return null;
    }
}
