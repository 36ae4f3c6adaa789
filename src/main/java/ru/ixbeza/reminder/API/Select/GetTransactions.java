/*
 * Lists all transactions of one user from Trans/GetTransactions.php, building one Trans per answer
 * row. Each Trans gets a child LookAd, Purch or Bonus chosen by its type, read from the "l_", "p_"
 * and "b_" keys of the same row. Get() stores IDUser for the request, calls the inherited
 * RunMethod, and returns mTransactions only when that call returns true. Failures replace the list
 * with null, and FinishExecute is set only after every row has parsed.
 */
package ru.ixbeza.reminder.API.Select;

import java.util.ArrayList;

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

public class GetTransactions extends RunAPIMethod {
    public int IDUser;
    /**
     * The constructor creates this list empty and run() appends to it, so repeated runs on one
     * instance accumulate entries.
     */
    public ArrayList<Trans> mTransactions;

    public GetTransactions (){
        mTransactions = new ArrayList<>();
    }

    @Override
    public void run() {
        String TextQuery = "iduser=" + Integer.toString(IDUser);
        ConnectAPI Connect = new ConnectAPI();
        if (!Connect.Connect("Trans/GetTransactions.php", "POST", TextQuery)){
            setErrorConnect();
            mTransactions = null;
            return;
        }

        JSONArray JSONA = Connect.ReadAnswer();
        if (!isResultOK(JSONA)){
            mTransactions = null;
            return;
        }

        // These holders are reused across iterations, but each iteration assigns them freshly
        // constructed objects, so list entries never share a Trans or child.
        Trans T;
        Bonus B;
        Purch P;
        LookAd A;
        try {
            // The final array element is skipped, so an answer of 5 elements gives 4 transactions.
            for (int i = 0; i <= JSONA.length() - 2; i++){
                JSONObject Row = JSONA.getJSONObject(i);
                Float id = Lib.GetFloatValueFromJSON(Row, "id");
                Integer type = Lib.GetIntegerValueFromJSON(Row, "type");
                T = new Trans(id, type);
                T.Amount = Lib.GetFloatValueFromJSON(Row, "amount");
                Long DateTime = Lib.GetLongValueFromJSON(Row, "create_utc_seconds");
                if (DateTime != null){
                    // Only the Trans time is multiplied by 1000, for example 120 becomes 120000.
                    // The children below receive the DateTime value as read.
                    T.UTC_Time = DateTime * 1000;
                } else T.UTC_Time = null;
                // A row with a null type throws NullPointerException on unboxing, which aborts the
                // whole list. An unknown type still adds the Trans without any parent record.
                switch (type){
                    case MainActivity.TRANS_LOOK_AD:
                        // The LookAd starts from 0 and takes its database id from "l_id".
                        A = new LookAd(0);
                        A.IDmySQL = Lib.GetFloatValueFromJSON(Row, "l_id");
                        A.IDTrans = id;
                        A.Amount = Lib.GetIntegerValueFromJSON(Row, "l_amount");
                        A.UTC_Time = DateTime;
                        T.ParentLookAd = A;
                        break;
                    case MainActivity.TRANS_SPEND:
                        P = new Purch(Lib.GetFloatValueFromJSON(Row, "p_id"));
                        P.IDTrans = id;
                        P.IDFunc = Lib.GetIntegerValueFromJSON(Row, "p_idfunc");
                        P.Currency = Lib.GetStringValueFromJSON(Row, "p_idcurrency");
                        P.IDPeriod = Lib.GetIntegerValueFromJSON(Row, "p_idperiod");
                        P.IDTypePay = Lib.GetIntegerValueFromJSON(Row, "p_idtypepay");
                        // Deadline scaling matches the other purchase readers: the value is
                        // multiplied by 1000 when present and stays null otherwise.
                        P.DeadLine = Lib.GetLongValueFromJSON(Row, "p_deadline_utc_seconds");
                        if (P.DeadLine != null) {
                            P.DeadLine = P.DeadLine * 1000;
                        } else P.DeadLine = null;
                        P.Status = Lib.GetIntegerValueFromJSON(Row, "p_status");
                        P.Amount = Lib.GetFloatValueFromJSON(Row, "p_amount");
                        P.UTC_Time = DateTime;
                        T.ParentPurch = P;
                        break;
                    case MainActivity.TRANS_BONUS:
                        B = new Bonus(Lib.GetFloatValueFromJSON(Row, "b_id"));
                        B.IDTrans = id;
                        B.Amount = Lib.GetIntegerValueFromJSON(Row, "b_amount");
                        B.UTC_Time = DateTime;
                        T.ParentBonus = B;
                        break;
                }
                // The Trans is added only after its child is attached, so a row that throws midway
                // adds nothing.
                mTransactions.add(T);
            }
        } catch (Exception e){
            // Entries already added are dropped together with the failed row.
            setErrorGetResult();
            mTransactions = null;
            return;
        }
        FinishExecute = true;
    }
    public ArrayList<Trans> Get (int iduser){
        IDUser = iduser;
        if (RunMethod(5000)) return mTransactions;
        return null;
    }
}
