/*
 * One test takes a single new user through every API class in turn: create, visit, error, balance,
 * price, a refused purchase, ten ad credits, a paid purchase, then the lists of functions,
 * purchases and transactions. Each step relies on the state earlier steps left on the back end, so
 * the steps cannot be reordered or split.
 */
package ru.ixbeza.reminder.API;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.ixbeza.reminder.API.Insert.NewError;
import ru.ixbeza.reminder.API.Insert.NewLookAd;
import ru.ixbeza.reminder.API.Insert.NewPurch;
import ru.ixbeza.reminder.API.Insert.NewUser;
import ru.ixbeza.reminder.API.Insert.NewVisit;
import ru.ixbeza.reminder.API.Select.CheckBeforePurch;
import ru.ixbeza.reminder.API.Select.GetBalance;
import ru.ixbeza.reminder.API.Select.GetPrice;
import ru.ixbeza.reminder.API.Select.GetPurchases;
import ru.ixbeza.reminder.API.Select.GetTrans;
import ru.ixbeza.reminder.API.Select.GetTransactions;
import ru.ixbeza.reminder.API.Select.GetUserFunc;
import ru.ixbeza.reminder.Ad.LookAd;
import ru.ixbeza.reminder.Backend;
import ru.ixbeza.reminder.PaidFunc.Func;
import ru.ixbeza.reminder.PaidFunc.Price;
import ru.ixbeza.reminder.PaidFunc.Purch;
import ru.ixbeza.reminder.Transactions.Trans;

/**
 * The app's API classes against the back end on 127.0.0.1: every path answers in a form their own
 * parsing accepts, and the ledger rules hold (an ad view is credited once, coins pay, a small
 * balance is refused).
 */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    /**
     * The rule supplies the back end the API classes talk to; its Server also records what was
     * posted to it.
     */
    @Rule
    public Backend mBackend = new Backend();

    @Test
    public void EveryPathAnswersTheAppsParsing() {
        NewUser newUser = new NewUser("android_id_test", "RU", "BRAND: x MANUFACTURER: y MODEL: z PRODUCT: w");
        assertTrue(newUser.Save());
        // This ID feeds every later call.
        int id = newUser.ResultID;
        assertTrue(id > 0);

        assertTrue(new NewVisit(id).Save());
        new NewError(id, "android_id_test", "java.lang.Error: a&b=c").Save();
        // The & and = arrive unchanged, so the text survives the request's encoding.
        assertEquals("java.lang.Error: a&b=c", mBackend.Server.Errors.get(0).get("text_error"));
        assertEquals(0, (int) new GetBalance().Get(id));
        assertEquals(16, new GetPrice().Get(1).size());

        // A new user owns nothing, and coins he does not have buy nothing
        assertEquals(4, (int) new CheckBeforePurch(id, 2).Check());
        // A price of 100 against a balance of 0 yields no transaction id.
        NewPurch tooExpensive = new NewPurch(id, null, 1, 2, "NZ", 1, 100f);
        assertNull(tooExpensive.Save());
        assertEquals(-2, (int) tooExpensive.ResultAnswer);

        // Ten ad views of 10 coins; the first is posted twice and credited once
        for (int i = 1; i <= 10; i++) {
            LookAd ad = new LookAd(i);
            // IDExt differs for each view, while the second post of view 1 repeats the same IDExt.
            ad.IDExt = id + "_" + i + "_1700000000000_10";
            ad.ControlID = "AbC+/x==";
            ad.Amount = 10;
            assertTrue(new NewLookAd(id, ad).Save());
            if (i == 1) assertTrue(new NewLookAd(id, ad).Save());
        }
        // 10 views × 10 coins = 100, so the repeated post of view 1 added nothing.
        assertEquals(100, (int) new GetBalance().Get(id));

        NewPurch purch = new NewPurch(id, null, 1, 2, "NZ", 1, 100f);
        Float idTrans = purch.Save();
        assertEquals(1, (int) purch.ResultAnswer);
        // The purchase takes the whole 100, leaving 0.
        assertEquals(0, (int) new GetBalance().Get(id));

        ArrayList<Func> functions = new GetUserFunc().Get(id);
        assertEquals(1, functions.size());
        assertEquals(1, functions.get(0).ID);
        assertEquals(1, functions.get(0).Status);

        ArrayList<Purch> purchases = new GetPurchases().Get(id);
        assertEquals(1, purchases.size());
        assertEquals(2, purchases.get(0).IDPeriod);

        ArrayList<Trans> transactions = new GetTransactions().Get(id);
        // 10 ad credits + 1 purchase = 11, newest first: index 0 has the purchase's type, as
        // GetTrans confirms below, and index 10 the first ad's.
        assertEquals(11, transactions.size());
        assertEquals(2, transactions.get(0).Type);
        assertEquals(1, transactions.get(10).Type);

        // Save gave the purchase's transaction id as a Float, which GetTrans takes back unchanged.
        Trans trans = new GetTrans().Get(id, idTrans);
        assertEquals(2, trans.Type);
        assertEquals(1, trans.ParentPurch.IDFunc);
        assertFalse(trans.ParentPurch.DeadLine == null);
    }
}
