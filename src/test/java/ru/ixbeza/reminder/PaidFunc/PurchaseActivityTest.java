/*
 * Tests the paid-function screens against a local back end. FunctionsActivity lists the user's
 * purchases, PurchaseActivity sells a function for coins or through stores, and
 * ParentOperationTrans_Activity shows the resulting operation. Each test signs a user in first, so
 * the screens find the id in SQLite, and funds the user with server-side bonuses. OpenPurchase
 * builds the purchase screen from function, period and pay-method extras and waits for its
 * progress bar to hide. Message inspects the latest alert dialog, and Text reads a TextView from
 * an activity or a view.
 */
package ru.ixbeza.reminder.PaidFunc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.ixbeza.reminder.API.Insert.NewPurch;
import ru.ixbeza.reminder.Backend;
import ru.ixbeza.reminder.Device;
import ru.ixbeza.reminder.Lib.Lib;
import ru.ixbeza.reminder.MainActivity;
import ru.ixbeza.reminder.R;
import ru.ixbeza.reminder.Transactions.ParentOperationTrans_Activity;

@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {

    @Rule
    public Backend mBackend = new Backend();

    private final Context mContext = RuntimeEnvironment.getApplication();

    /** The user's functions with status, deadline and description; Prolong opens the purchase of that function. */
    @Test
    public void FunctionsShowTheirStateAndProlong() {
        int user = mBackend.SignedInUser(mContext);
        // 2100 coins cover both purchases, 100 + 2000, so the server balance also ends at 0,
        // matching the local value of 0 set below.
        mBackend.Server.AddBonus(user, 2100);
        new NewPurch(user, null, 1, 2, "NZ", 1, 100f).Save();
        new NewPurch(user, null, 2, 4, "NZ", 1, 2000f).Save();
        Lib.PutBalance(mContext, 0);

        FunctionsActivity screen = Robolectric.buildActivity(FunctionsActivity.class,
                new Intent(mContext, FunctionsActivity.class).putExtra(MainActivity.ID_USER, user)).setup().get();
        // The list fills after an asynchronous request, so the view may be missing or empty for a
        // while. Two children mean both purchases have arrived.
        Device.IdleUntil(() -> screen.findViewById(R.id.recyclerViewFunctions) != null
                && ((RecyclerView) screen.findViewById(R.id.recyclerViewFunctions)).getChildCount() == 2);
        RecyclerView list = screen.findViewById(R.id.recyclerViewFunctions);
        assertEquals("0", Text(screen, R.id.Functions_Balance));

        View adOff = list.getChildAt(0);
        assertEquals(mContext.getString(R.string.PaidFuncAdOff), Text(adOff, R.id.itemName));
        assertEquals(View.VISIBLE, adOff.findViewById(R.id.IconDiamont).getVisibility());
        // A click on the row expands its description section.
        adOff.performClick();
        assertEquals(View.VISIBLE, adOff.findViewById(R.id.ContainerDescription).getVisibility());
        assertEquals(mContext.getString(R.string.PaidFuncAdOffDescription), Text(adOff, R.id.Description));
        View fullVersion = list.getChildAt(1);
        assertEquals(mContext.getString(R.string.PeriodNoLimit), Text(fullVersion, R.id.itemDeadLine));
        // A function without a time limit has nothing to prolong, so its Prolong button is hidden.
        assertEquals(View.GONE, fullVersion.findViewById(R.id.ProlongFunc).getVisibility());

        // Prolong on the first row must start the purchase screen for that row's function, which
        // is function 1.
        adOff.findViewById(R.id.ProlongFunc).performClick();
        Intent purchase = shadowOf(screen).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        assertEquals(1, purchase.getIntExtra(MainActivity.ID_FUNCTION, 0));
    }

    /** Paying in coins is refused with a small balance and, with enough, turns the function on. */
    @Test
    public void PayInCoins() {
        int user = mBackend.SignedInUser(mContext);
        // This is function 3, period 2 and pay method 1, the coin path this test exercises; the
        // screen prices it at 100.
        PurchaseActivity screen = OpenPurchase(3, 2, 1);
        assertEquals("100", Text(screen, R.id.Price));

        // Ticking the parameters box confirms the choice. With all three values set it stays
        // ticked, and Buy can be pressed.
        Check(screen);
        screen.findViewById(R.id.Buy).performClick();
        // The new user has no coins, so Buy is refused with the small-balance dialog.
        Device.IdleUntil(() -> Message(mContext.getString(R.string.SmallBalance)));

        // 150 coins cover the price of 100 and leave 50, which the local balance must show once
        // the app has refreshed.
        mBackend.Server.AddBonus(user, 150);
        screen.findViewById(R.id.Buy).performClick();
        Device.IdleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(ParentOperationTrans_Activity.class.getName(), detail.getComponent().getClassName());
        // The enabled function and the new balance are written to preferences in the background,
        // so both are polled.
        Device.IdleUntil(() -> Lib.isEnablePaidFuncChooseSound(mContext) && Lib.GetBalancePreferences(mContext) == 50);

        // The detail screen loads the purchase from the back end
        ParentOperationTrans_Activity trans = Robolectric.buildActivity(ParentOperationTrans_Activity.class, detail).setup().get();
        // MainView stays hidden until the operation has loaded from the server.
        Device.IdleUntil(() -> trans.findViewById(R.id.MainView).getVisibility() == View.VISIBLE);
        assertEquals(mContext.getString(R.string.Spent), Text(trans, R.id.LabelTypeAmount));
        assertEquals("100", Text(trans, R.id.Operation_Amount));
        assertEquals(mContext.getString(R.string.PaidFuncChooseSound), Text(trans, R.id.FuncName));
        assertEquals(mContext.getString(R.string.Connected), Text(trans, R.id.Confirm));
    }

    /** A missing choice is refused, and no store pays: Google Play, Samsung and Huawei leave the user unpaid. */
    @Test
    public void MissingChoiceIsRefusedAndStoresStayUnpaid() {
        int user = mBackend.SignedInUser(mContext);
        PurchaseActivity screen = OpenPurchase(0, 0, 0);
        Check(screen);
        // With function, period and pay method all 0, the tick is undone at once and Buy stays
        // hidden.
        assertFalse(((CheckBox) screen.findViewById(R.id.CheckedParameters)).isChecked());
        assertTrue(Message(mContext.getString(R.string.Purchase_Activity_ChooseAllParameters)));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.Buy).getVisibility());

        // Pay methods 2 to 4 cover the three stores named in the test's description. After each
        // click the server must still hold no purchase, and full version must stay off.
        for (int pay = 2; pay <= 4; pay++) {
            PurchaseActivity store = OpenPurchase(2, 2, pay);
            Check(store);
            store.findViewById(R.id.Buy).performClick();
            // A fixed wait is used here, because success means that nothing happens and there is
            // no condition to poll.
            Device.Idle(300);
            assertEquals(0, mBackend.Server.CountPurchases(user));
            assertFalse(Lib.isFullVersion(mContext));
        }
    }

    private PurchaseActivity OpenPurchase(int function, int period, int pay) {
        PurchaseActivity screen = Robolectric.buildActivity(PurchaseActivity.class, new Intent(mContext, PurchaseActivity.class)
                .putExtra(MainActivity.ID_FUNCTION, function).putExtra(MainActivity.ID_PERIOD, period)
                .putExtra(MainActivity.ID_METHOD_PAY, pay)).setup().get();
        Device.IdleUntil(() -> screen.findViewById(R.id.ProgressBar).getVisibility() == View.GONE);
        return screen;
    }

    private static void Check(PurchaseActivity screen) {
        screen.findViewById(R.id.CheckedParameters).performClick();
    }

    private static boolean Message(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only a dialog still showing counts, so an earlier dismissed dialog with the same text
        // does not match.
        return dialog != null && dialog.isShowing() && text.equals(shadowOf(dialog).getMessage().toString());
    }

    private static String Text(Object parent, int id) {
        // The helper accepts a View or an Activity, so it can read row views and whole screens
        // alike; any other type fails the cast.
        View view = parent instanceof View ? ((View) parent).findViewById(id) : ((android.app.Activity) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
