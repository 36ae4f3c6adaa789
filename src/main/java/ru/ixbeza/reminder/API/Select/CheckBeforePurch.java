/*
 * Asks Purch/CheckBeforePurch.php about one user and one function id, and exposes the integer
 * "result" from the first answer row. The constructor fixes both ids. run() sends the request and
 * parses the answer. Check() calls the inherited RunMethod and returns ResultAnswer only when that
 * call returns true. Every failure path in run() leaves ResultAnswer null and FinishExecute unset.
 */
package ru.ixbeza.reminder.API.Select;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.ixbeza.reminder.API.ConnectAPI;
import ru.ixbeza.reminder.API.RunAPIMethod;
import ru.ixbeza.reminder.Lib.Lib;

public class CheckBeforePurch extends RunAPIMethod {
    private int IDUser;
    private int IDFunc;
    public Integer ResultAnswer;
    public CheckBeforePurch (int iduser, int idfunc){
        IDUser = iduser;
        IDFunc = idfunc;
    }
    @Override
    public void run() {
        // Form-encoded request body; for example, user 7 and function 3 give "iduser=7&idfunc=3".
        String TextQuery = "iduser=" + Integer.toString(IDUser) + "&idfunc=" + Integer.toString(IDFunc);
        ConnectAPI Connect = new ConnectAPI();
        if (!Connect.Connect("Purch/CheckBeforePurch.php", "POST", TextQuery)){
            setErrorConnect();
            ResultAnswer = null;
            return;
        }

        JSONArray JSONA = Connect.ReadAnswer();
        if (!isResultOK(JSONA)){
            ResultAnswer = null;
            return;
        }

        try {
            JSONObject Row = JSONA.getJSONObject(0);
            ResultAnswer = Lib.GetIntegerValueFromJSON(Row, "result");
        } catch (Exception e){
            setErrorGetResult();
            ResultAnswer = null;
            return;
        }
        FinishExecute = true;
    }
    public Integer Check (){
        if (RunMethod(5000)) {
            return ResultAnswer;
        }
        return null;
    }
}
