/*
 * Reads a user's function records from Func/GetFunctions.php into a list of Func objects, each
 * holding an id, a status and a deadline. Get() stores IDUser, which run() uses for the request
 * body, then calls the inherited RunMethod and returns Functions only when that call returns true.
 * Any connection, answer or parse failure replaces Functions with null.
 */
package ru.ixbeza.reminder.API.Select;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.ixbeza.reminder.API.ConnectAPI;
import ru.ixbeza.reminder.API.RunAPIMethod;
import ru.ixbeza.reminder.Lib.Lib;
import ru.ixbeza.reminder.PaidFunc.Func;

public class GetUserFunc extends RunAPIMethod {
    private Context mContext;
    public int IDUser;
    /**
     * The constructor creates this list empty and run() appends to it, so repeated runs on one
     * instance accumulate entries.
     */
    public ArrayList<Func> Functions;
    public GetUserFunc (){
        Functions = new ArrayList<>();
    }
    @Override
    public void run() {
        String TextQuery = "iduser=" + Integer.toString(IDUser);
        ConnectAPI Connect = new ConnectAPI();
        if (!Connect.Connect("Func/GetFunctions.php", "POST", TextQuery)){
            setErrorConnect();
            Functions = null;
            return;
        }

        JSONArray JSONA = Connect.ReadAnswer();
        if (!isResultOK(JSONA)){
            Functions = null;
            return;
        }

        try {
            Func F;
            // The last array element is never read as a function; 2 elements give a single Func
            // from row 0.
            for (int i = 0; i <= JSONA.length() - 2; i++){
                JSONObject Row = JSONA.getJSONObject(i);
                F = new Func(Lib.GetIntegerValueFromJSON(Row, "id"));
                F.Status = Lib.GetIntegerValueFromJSON(Row, "status");
                // A present deadline is multiplied by 1000, so 3600 becomes 3600000. A missing one
                // simply stays null.
                F.DeadLine = Lib.GetLongValueFromJSON(Row, "deadline_utc_seconds");
                if (F.DeadLine != null) {
                    F.DeadLine = F.DeadLine * 1000;
                }
                Functions.add(F);
            }
        } catch (Exception e){
            // A single failing row discards the entire list, including the functions added before
            // it.
            setErrorGetResult();
            Functions = null;
            return;
        }
        FinishExecute = true;
    }

    public ArrayList<Func> Get (int iduser){
        IDUser = iduser;
        if (RunMethod(3000)) return Functions;
        return null;
    }
}
