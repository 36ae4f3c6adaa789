/*
 * Seeds the back end through the Backend rule with one user, an ad view of 10, a bonus of 5 and a
 * purchase, and stores a local balance of 5. It then opens TransactionsActivity for that user
 * under Robolectric, waits for the list, and checks the balance and the three rows. It taps the ad
 * view row, builds the detail screen from the intent that tap starts, and ends by checking the
 * result code the back button leaves.
 */
package ru.ixbeza.reminder.Transactions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.ixbeza.reminder.API.Insert.NewLookAd;
import ru.ixbeza.reminder.API.Insert.NewPurch;
import ru.ixbeza.reminder.Ad.LookAd;
import ru.ixbeza.reminder.Backend;
import ru.ixbeza.reminder.Device;
import ru.ixbeza.reminder.Lib.Lib;
import ru.ixbeza.reminder.MainActivity;
import ru.ixbeza.reminder.R;

@RunWith(RobolectricTestRunner.class)
public class TransactionsActivityTest {

    /**
     * As a JUnit rule it runs around each test; here it supplies new user ids and reaches the
     * server through its Server field.
     */
    @Rule
    public Backend mBackend = new Backend();

    private final Context mContext = RuntimeEnvironment.getApplication();

    /** The user's transactions, newest first, with the balance; a tap opens the detail of that one. */
    @Test
    public void ListsTransactionsAndOpensTheirDetail() {
        int id = mBackend.NewUser();
        LookAd ad = new LookAd(1);
        // The amount 10 set here is what the detail screen must later show as Operation_Amount.
        ad.IDExt = id + "_1_1700000000000_10";
        ad.ControlID = "x";
        ad.Amount = 10;
        new NewLookAd(id, ad).Save();
        mBackend.Server.AddBonus(id, 5);
        new NewPurch(id, null, 1, 1, "NZ", 1, 10f).Save();
        // The screen is expected to show exactly this stored value, 5, in Transactions_Balance.
        Lib.PutBalance(mContext, 5);

        TransactionsActivity screen = Robolectric.buildActivity(TransactionsActivity.class,
                new Intent(mContext, TransactionsActivity.class).putExtra(MainActivity.ID_USER, id)).setup().get();
        // The rows appear only after setup returns, so checks wait until the recycler exists and
        // holds all three; checking at once could see an empty list.
        Device.IdleUntil(() -> screen.findViewById(R.id.recyclerViewTransactions) != null
                && ((RecyclerView) screen.findViewById(R.id.recyclerViewTransactions)).getChildCount() == 3);
        assertEquals("5", ((TextView) screen.findViewById(R.id.Transactions_Balance)).getText().toString());
        RecyclerView list = screen.findViewById(R.id.recyclerViewTransactions);
        // Saved in the order ad view, bonus, purchase and listed newest first, so the purchase is
        // row 0, the bonus row 1 and the ad view row 2.
        assertEquals(mContext.getString(R.string.PaidFunctions), Text(list.getChildAt(0), R.id.itemTransName));
        assertEquals(mContext.getString(R.string.Bonus), Text(list.getChildAt(1), R.id.itemTransName));
        assertEquals("+ 5", Text(list.getChildAt(1), R.id.itemTransAmountWork));
        assertEquals(mContext.getString(R.string.label_look_ad), Text(list.getChildAt(2), R.id.itemTransName));

        list.getChildAt(2).performClick();
        // Robolectric records the started intent instead of launching it, so the detail activity
        // is built from that intent by hand.
        Intent detail = shadowOf(screen).getNextStartedActivity();
        ParentOperationTrans_Activity trans = Robolectric.buildActivity(ParentOperationTrans_Activity.class, detail).setup().get();
        assertEquals(View.VISIBLE, trans.findViewById(R.id.MainView).getVisibility());
        assertEquals(mContext.getString(R.string.label_look_ad), Text(trans.findViewById(R.id.MainView), R.id.Operation_Name));
        assertEquals("10", Text(trans.findViewById(R.id.MainView2), R.id.Operation_Amount));

        screen.findViewById(R.id.BackTransactions).performClick();
        assertEquals(MainActivity.RESULT_SHOW_AD_AFTER_TRANS, shadowOf(screen).getResultCode());
    }

    /**
     * Throws if the parent has no view with that id or that view is not a TextView.
     */
    private static String Text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
