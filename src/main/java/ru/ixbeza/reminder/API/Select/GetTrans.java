/*
 * Fetches a single transaction by user id and transaction id from Trans/GetTrans.php and builds a
 * Trans from the first answer row. The row's type chooses one child record to attach: a LookAd
 * from "l_" keys, a Purch from "p_" keys, or a Bonus from "b_" keys. Get() stores both ids, which
 * run() needs for the request, then calls the inherited RunMethod and returns mTrans only when
 * that call returns true. All failures leave mTrans null.
 */
package ru.ixbeza.reminder.API.Select;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.ixbeza.reminder.API.ConnectAPI;
import ru.ixbeza.reminder.API.RunAPIMethod;
import ru.ixbeza.reminder.Ad.LookAd;
import ru.ixbeza.reminder.Lib.Lib;
import ru.ixbeza.reminder.MainActivity;
import ru.ixbeza.reminder.PaidFunc.Purch;
import ru.ixbeza.reminder.Transactions.Bonus;
import ru.ixbeza.reminder.Transactions.Trans;

public class GetTrans extends RunAPIMethod {
    public int IDUser;
    /**
     * Must be non-null before run(). Float.toString takes a primitive float, so a null here throws
     * NullPointerException while building the query, outside the try block.
     */
    public Float IDTrans;
    public Trans mTrans;

    @Override
    public void run() {
        // A Float id is sent in Float.toString form, for example 12.0f goes out as "idtrans=12.0".
        String TextQuery = "iduser=" + Integer.toString(IDUser) + "&idtrans=" + Float.toString(IDTrans);
        ConnectAPI Connect = new ConnectAPI();
        if (!Connect.Connect("Trans/GetTrans.php", "POST", TextQuery)){
            setErrorConnect();
            mTrans = null;
            return;
        }

        JSONArray JSONA = Connect.ReadAnswer();
        if (!isResultOK(JSONA)){
            mTrans = null;
            return;
        }

        try {
            JSONObject Row = JSONA.getJSONObject(0);
            Float id = Lib.GetFloatValueFromJSON(Row, "id");
            Integer type = Lib.GetIntegerValueFromJSON(Row, "type");
            mTrans = new Trans(id, type);
            mTrans.Amount = Lib.GetFloatValueFromJSON(Row, "amount");
            // DateTime keeps the value as read. Only mTrans.UTC_Time is multiplied by 1000, for
            // example 60 becomes 60000, while each child gets DateTime unchanged.
            Long DateTime = Lib.GetLongValueFromJSON(Row, "create_utc_seconds");
            if (DateTime != null){
                mTrans.UTC_Time = DateTime * 1000;
            } else mTrans.UTC_Time = null;
            // A null type throws NullPointerException when unboxed here and is handled by the
            // catch below as a parse failure. A type matching none of the three cases leaves every
            // parent field unset.
            switch (type){
                case MainActivity.TRANS_LOOK_AD:
                    // The LookAd is constructed with 0 and then given its database id from "l_id".
                    LookAd A = new LookAd(0);
                    A.IDmySQL = Lib.GetFloatValueFromJSON(Row, "l_id");
                    A.IDTrans = id;
                    A.Amount = Lib.GetIntegerValueFromJSON(Row, "l_amount");
                    A.UTC_Time = DateTime;
                    mTrans.ParentLookAd = A;
                    break;
                case MainActivity.TRANS_SPEND:
                    Purch P = new Purch(Lib.GetFloatValueFromJSON(Row, "p_id"));
                    P.IDTrans = id;
                    P.Currency = Lib.GetStringValueFromJSON(Row, "p_idcurrency");
                    P.IDFunc = Lib.GetIntegerValueFromJSON(Row, "p_idfunc");
                    P.IDPeriod = Lib.GetIntegerValueFromJSON(Row, "p_idperiod");
                    P.IDTypePay = Lib.GetIntegerValueFromJSON(Row, "p_idtypepay");
                    // The purchase deadline is scaled by 1000, with null kept as null.
                    P.DeadLine = Lib.GetLongValueFromJSON(Row, "p_deadline_utc_seconds");
                    if (P.DeadLine != null) {
                        P.DeadLine = P.DeadLine * 1000;
                    } else P.DeadLine = null;
                    P.Status = Lib.GetIntegerValueFromJSON(Row, "p_status");
                    P.Amount = Lib.GetFloatValueFromJSON(Row, "p_amount");
                    P.UTC_Time = DateTime;
                    mTrans.ParentPurch = P;
                    break;
                case MainActivity.TRANS_BONUS:
                    Bonus B = new Bonus(Lib.GetFloatValueFromJSON(Row, "b_id"));
                    B.IDTrans = id;
                    B.Amount = Lib.GetIntegerValueFromJSON(Row, "b_amount");
                    B.UTC_Time = DateTime;
                    mTrans.ParentBonus = B;
                    break;
            }
        } catch (Exception e){
            // Any parse exception discards the partly built Trans by nulling mTrans.
            setErrorGetResult();
            mTrans = null;
            return;
        }
        FinishExecute = true;
    }
    public Trans Get(int iduser, Float idtrans){
        IDUser = iduser;
        IDTrans = idtrans;
        if (RunMethod(5000))return mTrans;
        return null;
    }
}
