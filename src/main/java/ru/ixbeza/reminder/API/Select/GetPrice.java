/*
 * Loads price rows for one pay type from Purch/GetPrice.php into a list of Price objects. Get()
 * sets IDTypePay, which run() uses for the request body, then calls the inherited RunMethod and
 * returns Prices only when that call returns true. run() replaces Prices with null on a connection
 * failure, an answer rejected by isResultOK, or any parse exception.
 */
package ru.ixbeza.reminder.API.Select;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.ixbeza.reminder.API.ConnectAPI;
import ru.ixbeza.reminder.API.RunAPIMethod;
import ru.ixbeza.reminder.Lib.Lib;
import ru.ixbeza.reminder.PaidFunc.Price;

public class GetPrice extends RunAPIMethod {
    public int IDTypePay;
    /**
     * The constructor creates this list empty and run() appends to it. Calling Get twice on one
     * instance therefore adds the second batch after the first.
     */
    public ArrayList<Price> Prices;
    public GetPrice(){
        Prices = new ArrayList<>();
    }
    @Override
    public void run() {
        String TextQuery = "idtypepay=" + Integer.toString(IDTypePay);
        ConnectAPI Connect = new ConnectAPI();
        if (!Connect.Connect("Purch/GetPrice.php", "POST", TextQuery)){
            setErrorConnect();
            Prices = null;
            return;
        }

        JSONArray JSONA = Connect.ReadAnswer();
        if (!isResultOK(JSONA)){
            Prices = null;
            return;
        }

        try {
            Price P;
            // The last array element is never read as a price. An answer of 4 elements yields rows
            // 0 to 2, and an answer of 0 or 1 element yields none.
            for (int i = 0; i <= JSONA.length() - 2; i++){
                JSONObject Row = JSONA.getJSONObject(i);
                P = new Price();
                P.IDFunc = Lib.GetIntegerValueFromJSON(Row, "idfunc");
                P.IDPeriod = Lib.GetIntegerValueFromJSON(Row, "idperiod");
                P.IDTypePay = Lib.GetIntegerValueFromJSON(Row, "idtypepay");
                P.IDCurrency = Lib.GetStringValueFromJSON(Row, "idcurrency");
                P.Price = Lib.GetFloatValueFromJSON(Row, "price");
                Prices.add(P);
            }
        } catch (Exception e){
            // Any exception in any row, such as a non-object element, discards the rows already
            // added by nulling the whole list.
            setErrorGetResult();
            Prices = null;
            return;
        }
        FinishExecute = true;
    }
    public ArrayList<Price> Get(int idtypepay){
        IDTypePay = idtypepay;
        if (RunMethod(3000)) return Prices;
        return null;
    }
}
