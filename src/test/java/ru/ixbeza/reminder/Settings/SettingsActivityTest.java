/*
 * Checks the settings screen: what it shows without paid functions, how Save writes the chosen
 * options to the preferences and the default tasks, and how a paid option unlocks once the fake
 * back end reports a purchase. The Backend rule supplies that server and new user ids. The screen
 * loads its model in the background, so Open waits for it before any view is read. Results are
 * checked by reading the database again after the screen finishes.
 */
package ru.ixbeza.reminder.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.ixbeza.reminder.API.Insert.NewPurch;
import ru.ixbeza.reminder.Backend;
import ru.ixbeza.reminder.Device;
import ru.ixbeza.reminder.Lib.Lib;
import ru.ixbeza.reminder.MainActivity;
import ru.ixbeza.reminder.PaidFunc.PurchaseActivity;
import ru.ixbeza.reminder.R;
import ru.ixbeza.reminder.SQLLite.DBSQLLite;
import ru.ixbeza.reminder.Tasks.Task;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsActivityTest {

    /**
     * JUnit rule giving each test its own fake back end, used to create users, add bonus coins and
     * answer purchase checks.
     */
    @Rule
    public Backend mBackend = new Backend();

    private final Context mContext = RuntimeEnvironment.getApplication();

    /** Settings opened from the drawer are saved to the preferences and the default tasks. */
    @Test
    public void SettingsFromTheDrawerAreSaved() {
        int user = mBackend.NewUser();
        // Stamps the last full-version offer with the current time before the main screen is
        // built, as the reminder tests do.
        Lib.PutLastOfferFullVersion(mContext, Lib.CurrentTime(0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(mContext, MainActivity.class).putExtra(MainActivity.ID_USER, user)).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_Settings, 0);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        SettingsActivity settings = Open(request.intent);

        // Without paid functions the paid options are locked and offer to buy them
        assertTrue(((RadioButton) settings.findViewById(R.id.TypeSound8)).isChecked());
        assertEquals("1", ((TextView) settings.findViewById(R.id.CountSound)).getText().toString());
        assertFalse(settings.findViewById(R.id.SeekBarCountSound).isEnabled());
        assertFalse(settings.findViewById(R.id.ReminderVibro).isEnabled());
        assertFalse(settings.findViewById(R.id.Advertising).isEnabled());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.AdBuy).getVisibility());

        settings.findViewById(R.id.TypeDate5).performClick();
        // Choosing date format 5 updates the sample at once to today's date in that format.
        assertEquals(Lib.GetStrDate(mContext, Lib.CurrentTime(0), 5), ((TextView) settings.findViewById(R.id.SimpleFormatDate)).getText().toString());
        ((SwitchCompat) settings.findViewById(R.id.ReminderWindow)).setChecked(false);
        // Sizes are read before editing, so the saved defaults can be checked as one task fewer
        // before and one more after.
        int before = settings.mReminder.TasksListBefore.size();
        int after = settings.mReminder.TasksListAfter.size();
        settings.findViewById(R.id.ButtonDownNewReminder).performClick();
        settings.findViewById(R.id.ButtonDownBeforeParameters).performClick();
        RecyclerView beforeList = settings.findViewById(R.id.list_before).findViewById(R.id.recyclerViewList);
        Device.IdleUntil(() -> beforeList.getChildCount() == before);
        // The before-list must lay out all its rows before row 0 can be found and deleted.
        beforeList.getChildAt(0).findViewById(R.id.button_delete).performClick();
        settings.findViewById(R.id.list_after).findViewById(R.id.button_add).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Every row is laid out, also below the screen's height
        settings.findViewById(R.id.ButtonDownAfterParameters).performClick();
        RecyclerView afterList = settings.findViewById(R.id.list_after).findViewById(R.id.recyclerViewList);
        // Expanding the after-list lays out every row, even those below the 640 dp screen, so the
        // count reaches after + 1 with the added task.
        Device.IdleUntil(() -> afterList.getChildCount() == after + 1);

        settings.findViewById(R.id.Save).performClick();
        // Save finishes the screen asynchronously; the preferences and default tasks are checked
        // only once it is finishing.
        Device.IdleUntil(settings::isFinishing);
        assertEquals(MainActivity.RESULT_SHOW_AD_AFTER_SETTINGS, shadowOf(settings).getResultCode());
        assertEquals(5, Lib.GetFormatDate(mContext));
        assertEquals(before - 1, DefaultTasks(1).size());
        assertEquals(after + 1, DefaultTasks(2).size());
        // The task added with dialog item 1 must be saved as TypeTask 2 at minute 5, and after
        // ReminderWindow was turned off every type 3 default task with TypeTask 5 must have status
        // 0.
        assertTrue(DefaultTasks(2).stream().anyMatch(task -> task.TypeTask == 2 && task.Minute == 5));
        assertTrue(DefaultTasks(3).stream().filter(task -> task.TypeTask == 5).allMatch(task -> task.Status == 0));
        // Hands the show-ad result back to MainActivity with the intent it started.
        shadowOf(main).receiveResult(request.intent, MainActivity.RESULT_SHOW_AD_AFTER_SETTINGS, new Intent());
    }

    /** Paid options unlock only when the back end says they are paid; a locked one leads to the purchase screen. */
    @Test
    public void PaidOptionsUnlockOnlyWhenTheBackEndSaysSo() throws Exception {
        int user = mBackend.NewUser();
        SettingsActivity settings = Open(new Intent(mContext, SettingsActivity.class));
        // Tapping the locked vibration option opens PurchaseActivity with function id 4 and closes
        // the settings screen.
        settings.findViewById(R.id.VibroBuy).performClick();
        Intent purchase = shadowOf(settings).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        assertEquals(4, purchase.getIntExtra(MainActivity.ID_FUNCTION, 0));
        assertTrue(settings.isFinishing());

        // The user buys "choose sound" for a month with coins, and the app asks the back end
        mBackend.Server.AddBonus(user, 100);
        new NewPurch(user, null, 3, 2, "NZ", 1, 100f).Save();
        // Asks the back end for the enabled functions; the answer arrives later, so the test waits
        // for the choose-sound flag.
        Lib.RefreshEnabledFunc(mContext, user);
        Device.IdleUntil(() -> Lib.isEnablePaidFuncChooseSound(mContext));

        settings = Open(new Intent(mContext, SettingsActivity.class));
        // Only choose sound was bought: the count bar is enabled and its buy link gone, while
        // vibration stays locked.
        assertTrue(settings.findViewById(R.id.SeekBarCountSound).isEnabled());
        assertEquals(View.GONE, settings.findViewById(R.id.SoundBuy).getVisibility());
        assertFalse(settings.findViewById(R.id.ReminderVibro).isEnabled());

        // The chosen sound is previewed
        settings.findViewById(R.id.TypeSound3).performClick();
        settings.findViewById(R.id.button_play).performClick();
        // The sound pool is a private field, read by reflection to reach its Robolectric shadow.
        java.lang.reflect.Field pool = SettingsActivity.class.getDeclaredField("mSoundPool");
        pool.setAccessible(true);
        // The load of htc_3, the sound of TypeSound3, is reported only after Play was pressed, and
        // the assertion expects it to have been played by then.
        shadowOf((SoundPool) pool.get(settings)).notifyResourceLoaded(R.raw.htc_3, true);
        assertTrue(shadowOf((SoundPool) pool.get(settings)).wasResourcePlayed(R.raw.htc_3));
    }

    private SettingsActivity Open(Intent intent) {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // Waits until the model has its sound count, the sign that loading has finished.
        Device.IdleUntil(() -> settings.mReminder.CountSound != null);
        return settings;
    }

    private ArrayList<Task> DefaultTasks(int type) {
        // Opens the database with the same name and version as the other tests and returns the
        // stored default tasks of one type: 1 for before, 2 for after, 3 for the main list.
        DBSQLLite db = new DBSQLLite(mContext, "ru.ixbeza.reminder", null, 26);
        db.ConnectDB();
        ArrayList<Task> tasks = db.GetDefaultTasks(type);
        db.CloseDB();
        return tasks;
    }
}
