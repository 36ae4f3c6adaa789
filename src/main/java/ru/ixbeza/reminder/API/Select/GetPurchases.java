/*
 * Fetches a user's purchases from Purch/GetPurchases.php and turns each answer row into a Purch.
 * Get() stores IDUser, which run() puts into the request body, then calls the inherited RunMethod
 * and returns mPurchases only when that call returns true. run() copies ids, status, currency,
 * transaction id and amount from each row. It scales both time values by 1000 and sets
 * FinishExecute only after every row has parsed.
 */
package ru.ixbeza.reminder.API.Select;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.ixbeza.reminder.API.ConnectAPI;
import ru.ixbeza.reminder.API.RunAPIMethod;
import ru.ixbeza.reminder.Lib.Lib;
import ru.ixbeza.reminder.PaidFunc.Purch;

public class GetPurchases extends RunAPIMethod {
    public int IDUser;
    /**
     * The constructor creates this list empty and run() appends to it, so repeated runs on one
     * instance accumulate rows. Any failure replaces the list with null.
     */
    public ArrayList<Purch> mPurchases;

    public GetPurchases (){
        mPurchases = new ArrayList<>();
    }

    @Override
    public void run() {
        String TextQuery = "iduser=" + Integer.toString(IDUser);
        ConnectAPI Connect = new ConnectAPI();
        if (!Connect.Connect("Purch/GetPurchases.php", "POST", TextQuery)){
            setErrorConnect();
            mPurchases = null;
            return;
        }

        JSONArray JSONA = Connect.ReadAnswer();
        if (!isResultOK(JSONA)){
            mPurchases = null;
            return;
        }

        try {
            Purch P;
            // The loop stops before the last array element, so 3 elements give purchases from rows
            // 0 and 1 only.
            for (int i = 0; i <= JSONA.length() - 2; i++){
                JSONObject Row = JSONA.getJSONObject(i);
                // The purchase id is read as a Float and passed to the Purch constructor rather
                // than assigned afterwards.
                P = new Purch(Lib.GetFloatValueFromJSON(Row, "id"));
                P.Num = Lib.GetStringValueFromJSON(Row, "num");
                P.IDFunc = Lib.GetIntegerValueFromJSON(Row, "idfunc");
                P.IDPeriod = Lib.GetIntegerValueFromJSON(Row, "idperiod");
                P.IDTypePay = Lib.GetIntegerValueFromJSON(Row, "idtypepay");
                P.Currency = Lib.GetStringValueFromJSON(Row, "idcurrency");
                P.IDTrans = Lib.GetFloatValueFromJSON(Row, "idtrans");
                // The deadline is multiplied by 1000, so 86400 becomes 86400000. A missing value
                // stays null.
                P.DeadLine = Lib.GetLongValueFromJSON(Row, "deadline_utc_seconds");
                if (P.DeadLine != null) {
                    P.DeadLine = P.DeadLine * 1000;
                } else P.DeadLine = null;
                P.Status = Lib.GetIntegerValueFromJSON(Row, "status");
                P.Amount = Lib.GetFloatValueFromJSON(Row, "amount");
                // The creation time gets the same scaling by 1000, with null kept as null.
                P.UTC_Time = Lib.GetLongValueFromJSON(Row, "create_utc_seconds");
                if (P.UTC_Time != null) {
                    P.UTC_Time = P.UTC_Time * 1000;
                } else P.UTC_Time = null;
                mPurchases.add(P);
            }
        } catch (Exception e){
            // One bad row drops the whole result, including the purchases already added.
            setErrorGetResult();
            mPurchases = null;
            return;
        }
        FinishExecute = true;
    }
    public ArrayList<Purch> Get (int iduser){
        IDUser = iduser;
        if (RunMethod(5000)) return mPurchases;
        return null;
    }
}
