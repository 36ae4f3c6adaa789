/*
 * Two Robolectric tests drive MainActivity against the back end: one with shadows that replace the
 * HMS rewarded and interstitial ads, one without them. The helpers open MainActivity for a
 * signed-in user and find a window added outside the activity by a view id. They also read look-ad
 * records from the app's SQLite database, so the tests can wait on local state as well as on the
 * back end's balance.
 */
package ru.ixbeza.reminder.Ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.InterstitialAd;
import com.huawei.hms.ads.reward.Reward;
import com.huawei.hms.ads.reward.RewardAd;
import com.huawei.hms.ads.reward.RewardAdLoadListener;
import com.huawei.hms.ads.reward.RewardAdStatusListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

import ru.ixbeza.reminder.API.Select.GetBalance;
import ru.ixbeza.reminder.Backend;
import ru.ixbeza.reminder.Device;
import ru.ixbeza.reminder.Lib.Lib;
import ru.ixbeza.reminder.MainActivity;
import ru.ixbeza.reminder.R;
import ru.ixbeza.reminder.SQLLite.DBSQLLite;
import ru.ixbeza.reminder.StartActivity;

/**
 * instrumentedPackages makes Robolectric instrument the HMS ads classes; without it the shadows
 * below could not replace their methods.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.huawei.hms.ads")
public class AdTest {

    @Rule
    public Backend mBackend = new Backend();

    private final Context mContext = RuntimeEnvironment.getApplication();

    /** The test's own ad network: it always has a rewarded ad and an interstitial to show. */
    @Implements(RewardAd.class)
    public static class ShadowRewardAd {
        @Implementation
        protected void loadAd(AdParam adParam, RewardAdLoadListener listener) {
            // Posted rather than called, so the app sees the load complete later, when the main
            // looper runs.
            new Handler(Looper.getMainLooper()).post(listener::onRewardedLoaded);
        }

        @Implementation
        protected boolean isLoaded() {
            return true;
        }

        @Implementation
        protected void show(Activity activity, RewardAdStatusListener listener) {
            // Opened, rewarded and closed are reported synchronously in this order, all within the
            // call that shows the ad.
            listener.onRewardAdOpened();
            listener.onRewarded(new Reward() {});
            listener.onRewardAdClosed();
        }
    }

    @Implements(InterstitialAd.class)
    public static class ShadowInterstitialAd {
        /**
         * Static because Robolectric creates the shadow instances itself; the test resets it
         * before counting.
         */
        static int sShown = 0;

        @Implementation
        protected boolean isLoaded() {
            return true;
        }

        @Implementation
        protected void show() {
            sShown++;
        }
    }

    /** A rewarded ad pays 10 coins through the back end; interstitials follow Settings and Transactions. */
    @Test
    @Config(shadows = {ShadowRewardAd.class, ShadowInterstitialAd.class})
    public void RewardedAdPaysCoinsThroughTheBackEnd() {
        Device.GrantAll();
        int user = mBackend.SignedInUser(mContext);
        // The device plays the coins' sound
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        MainActivity main = OpenMain(user);
        View plus = main.findViewById(R.id.PlusShowAd);
        Device.IdleUntil(() -> plus.getVisibility() == View.VISIBLE);

        plus.performClick();
        // The prompt lives in its own window, so it is searched for in the window manager and not
        // in the activity's views.
        View prompt = Window(main, R.id.ContainerAnswerShowRewardedVideo);
        prompt.findViewById(R.id.Look).performClick();
        // First a local look-ad record with status 1 must appear, then the back end must report 10
        // coins; the shown balance is checked only after both.
        Device.IdleUntil(() -> LookAds(1) != null);
        Device.IdleUntil(() -> Integer.valueOf(10).equals(new GetBalance().Get(user)));
        assertEquals("10", ((TextView) main.findViewById(R.id.balance)).getText().toString());

        // The next start sends nothing twice, and the balance comes from the back end
        Lib.PutBalance(mContext, 0);
        Robolectric.buildActivity(StartActivity.class).setup();
        MainActivity next = OpenMain(user);
        Device.IdleUntil(() -> "10".equals(((TextView) next.findViewById(R.id.balance)).getText().toString()));
        assertEquals(10, (int) new GetBalance().Get(user));

        ShadowInterstitialAd.sShown = 0;
        // Each drawer item starts an activity for a result; the test answers with the code that
        // makes MainActivity show an interstitial, so two items give two shows.
        for (int item : new int[]{R.id.nav_Settings, R.id.nav_Trans}) {
            ((NavigationView) next.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
            shadowOf(next).receiveResult(shadowOf(next).getNextStartedActivityForResult().intent,
                    item == R.id.nav_Settings ? MainActivity.RESULT_SHOW_AD_AFTER_SETTINGS : MainActivity.RESULT_SHOW_AD_AFTER_TRANS, new Intent());
        }
        assertEquals(2, ShadowInterstitialAd.sShown);
    }

    /** Without an ad (the stand-in's default) the button stays hidden and no coins come. */
    @Test
    public void NoAdNoButtonNoCoins() {
        Device.GrantAll();
        int user = mBackend.SignedInUser(mContext);
        MainActivity main = OpenMain(user);
        Device.Idle(300);
        // INVISIBLE rather than GONE, so the click below still reaches the view and must change
        // nothing.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.PlusShowAd).getVisibility());
        main.findViewById(R.id.PlusShowAd).performClick();
        Device.Idle(300);
        assertTrue(LookAds(0) == null && LookAds(1) == null);
        assertEquals(0, (int) new GetBalance().Get(user));
    }

    private MainActivity OpenMain(int user) {
        Lib.PutLastOfferFullVersion(mContext, Lib.CurrentTime(0));
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(mContext, MainActivity.class).putExtra(MainActivity.ID_USER, user)).setup().get();
    }

    /**
     * Searches every root view the window manager holds and returns the first that contains id;
     * the AssertionError fails the test when none does.
     */
    private static View Window(Activity activity, int id) {
        for (View view : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow
                .extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews())
            if (view.findViewById(id) != null)
                return view;
        throw new AssertionError("no window");
    }

    private java.util.ArrayList<LookAd> LookAds(int status) {
        // Opens and closes the database on each call, so every poll reads the rows as they are
        // now.
        DBSQLLite db = new DBSQLLite(mContext, "ru.ixbeza.reminder", null, 26);
        db.ConnectDB();
        java.util.ArrayList<LookAd> ads = db.GetLookAds(status);
        db.CloseDB();
        return ads;
    }
}
