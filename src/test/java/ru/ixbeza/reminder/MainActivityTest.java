/*
 * Drives MainActivity against a local back end. Reminders seeded straight into SQLite must appear
 * on the three pager tabs, and the balance and the full-version diamond must come from the server.
 * Each drawer item must start its screen, and no broadcast receivers may remain after destroy. A
 * second test counts how often onCreate adds the full-version offer window, steered by the stored
 * time of the last offer. AddReminder writes rows with its own connection, and Names reads back
 * the list a tab shows.
 */
package ru.ixbeza.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import ru.ixbeza.reminder.API.Insert.NewPurch;
import ru.ixbeza.reminder.Lib.Lib;
import ru.ixbeza.reminder.PaidFunc.FunctionsActivity;
import ru.ixbeza.reminder.Reminders.REMINDER;
import ru.ixbeza.reminder.SQLLite.DBSQLLite;
import ru.ixbeza.reminder.Settings.SettingsActivity;
import ru.ixbeza.reminder.Transactions.TransactionsActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public Backend mBackend = new Backend();

    /** Balance from the back end, the three tabs from SQLite, and the drawer with its four items. */
    @Test
    public void ShowsBalanceTabsAndDrawer() {
        Context context = RuntimeEnvironment.getApplication();
        // Storing now as the last offer time keeps the offer window from appearing during this
        // test.
        Lib.PutLastOfferFullVersion(context, Lib.CurrentTime(0));
        int user = mBackend.NewUser();
        mBackend.Server.AddBonus(user, 30);
        long now = Lib.CurrentTime(0);
        // The time is set to 23:59 of the current day, so the reminder belongs to today and stays
        // ahead of now except in the day's last minute.
        AddReminder(context, "Today", Lib.TimeBeginDay() + 23 * 3600000L + 59 * 60000L, 1);
        AddReminder(context, "Later", now + 3 * 86400000L, 1);
        AddReminder(context, "Done", now - 86400000L, 2);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra(MainActivity.ID_USER, user)).setup();
        MainActivity main = controller.get();
        // The balance arrives asynchronously after a request to the server, so the test polls the
        // label instead of reading it right after setup.
        Device.IdleUntil(() -> "30".equals(((TextView) main.findViewById(R.id.balance)).getText().toString()));

        ViewPager pager = main.findViewById(R.id.view_pager);
        // Tab 0 shows only today's reminder, tab 1 both active ones, and tab 2 only the one with
        // status 2. Pages not yet visited may not be built, hence the waits after each
        // setCurrentItem.
        assertEquals("Today", Names(pager, 0));
        pager.setCurrentItem(1);
        Device.IdleUntil(() -> "Today,Later".equals(Names(pager, 1)));
        pager.setCurrentItem(2);
        Device.IdleUntil(() -> "Done".equals(Names(pager, 2)));

        NavigationView nav = main.findViewById(R.id.nav_view);
        View header = nav.getHeaderView(0);
        assertEquals("1.4.0", ((TextView) header.findViewById(R.id.version)).getText().toString());
        assertEquals(Integer.toString(user), ((TextView) header.findViewById(R.id.iduser)).getText().toString());
        assertEquals(View.GONE, header.findViewById(R.id.icon_diamont).getVisibility());
        // The full version, once bought, shows the diamond
        mBackend.Server.AddBonus(user, 2000);
        // The purchase goes to the server directly, so the screen learns of it only through
        // RefreshEnabledFunc. Its answer arrives in the background, which is why the test waits
        // for the diamond.
        new NewPurch(user, null, 2, 4, "NZ", 1, 2000f).Save();
        Lib.RefreshEnabledFunc(main, user);
        Device.IdleUntil(() -> header.findViewById(R.id.icon_diamont).getVisibility() == View.VISIBLE);

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        int[] items = {R.id.nav_Main, R.id.nav_Trans, R.id.nav_PaidFunc, R.id.nav_Settings};
        Class<?>[] screens = {MainActivity.class, TransactionsActivity.class, FunctionsActivity.class, SettingsActivity.class};
        for (int i = 0; i < items.length; i++) {
            // The drawer opens without animation before each item. getNextStartedActivity consumes
            // each intent, so every check sees only the screen that item started, including
            // MainActivity itself.
            drawer.openDrawer(Gravity.START, false);
            nav.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        // Once closed, neither the screen nor its pages listen for broadcasts
        controller.pause().stop().destroy();
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(MainActivity.SHOW_DIAMONT_TO_ACTIVITY)).size());
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(MainActivity.ID_TO_PAGE_ACTIVITY)).size());
    }

    /** The full-version offer shows on the first start and not again within 7 days. */
    @Test
    public void OffersFullVersionAtMostOnceInSevenDays() {
        assertNotNull(OfferShownByNewMainScreen());
        assertNull(OfferShownByNewMainScreen());

        // Setting the last offer one millisecond before the period expires it, so the third screen
        // shows the offer again.
        Lib.PutLastOfferFullVersion(RuntimeEnvironment.getApplication(), Lib.CurrentTime(0) - MainActivity.PERIOD_OFFER_FULL_VERSION - 1);
        assertNotNull(OfferShownByNewMainScreen());
    }

    /** The offer window that a new main screen adds in onCreate, if any. */
    private static View OfferShownByNewMainScreen() {
        // Only create runs, because the offer window is added from onCreate. The window manager
        // shadow then lists the views attached to it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        View offer = null;
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(main.getSystemService(Context.WINDOW_SERVICE))).getViews())
            if (view.findViewById(R.id.ContainerOffer) != null)
                offer = view;
        // The offer window closes itself after 9 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        return offer;
    }

    static void AddReminder(Context context, String name, long time, int status) {
        REMINDER reminder = new REMINDER(0);
        reminder.Name = name;
        reminder.UTC_Time = time;
        reminder.Status = status;
        reminder.Type = 1;
        // Each call opens and closes its own connection, so the row is committed before the
        // activity reads the database.
        DBSQLLite db = new DBSQLLite(context, "ru.ixbeza.reminder", null, 26);
        db.ConnectDB();
        db.NewReminder(reminder);
        db.CloseDB();
    }

    /** The names the page's list shows, joined by commas. */
    public static String Names(ViewPager pager, int page) {
        // The page's fragment must already have its view, so the page must have been shown or kept
        // by the pager.
        Fragment fragment = (Fragment) pager.getAdapter().instantiateItem(pager, page);
        ListView list = fragment.getView().findViewById(R.id.listReminders);
        StringBuilder names = new StringBuilder();
        // A list without an adapter yet yields an empty string, so IdleUntil keeps polling instead
        // of failing with a null pointer.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            names.append(i > 0 ? "," : "").append(((REMINDER) list.getAdapter().getItem(i)).Name);
        return names.toString();
    }
}
