/*
 * Wraps HMS Ads for one screen: a reward video that grants coins, plus two interstitials shown
 * after the settings and transaction screens. The outer class holds the UI pieces (the look-ad
 * button and the main progress bar) and the auto-load flag. The inner Ad_Huawei owns the ad
 * objects, and its load and status listeners call back into the outer class's button, progress bar
 * and reward methods. In auto-load mode a loaded reward ad only makes the button pulse; otherwise
 * a finished load opens the watch dialog at once. Each interstitial must be loaded with
 * LoadAfterSettings or LoadAfterTrans before its Show method does anything.
 */
package ru.ixbeza.reminder.Ad;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.HwAds;
import com.huawei.hms.ads.InterstitialAd;
import com.huawei.hms.ads.reward.Reward;
import com.huawei.hms.ads.reward.RewardAd;
import com.huawei.hms.ads.reward.RewardAdLoadListener;
import com.huawei.hms.ads.reward.RewardAdStatusListener;

import ru.ixbeza.reminder.Lib.Lib;
import ru.ixbeza.reminder.R;

public class Ad {

    /**
     * Must be non-null for AnswerShowRewarded, the pause, resume and destroy methods and
     * HideProgressBar, which all call isFinishing on it.
     */
    private AppCompatActivity mActivity;
    private Context mContext;

    private ImageView mButtonLookAd;
    private LinearLayout mProgressBar;
    /**
     * Defaults to 0; Ad_Huawei.LoadRewarded refuses to load anything while this is below 1.
     */
    private int mIDUser = 0;
    /**
     * When true, a loaded reward ad only reveals the button; when false, the load callback opens
     * the confirmation dialog directly.
     */
    private boolean mAutoLoad = false;

    private Animation mAnimationPuls;

    private Ad_Huawei mAd_Huawei;

    public Ad(Context Context, AppCompatActivity activity, boolean AutoLoad, int IDUser) {
        mContext = Context;
        mActivity = activity;
        mIDUser = IDUser;
        this.mAutoLoad = AutoLoad;
        // Pulse animation that ShowButton starts and HideButton clears.
        mAnimationPuls = AnimationUtils.loadAnimation(mContext, R.anim.puls);

        // Without an activity the progress bar stays null, and the show and hide helpers then skip
        // it.
        if (mActivity != null)
            mProgressBar = mActivity.findViewById(R.id.MainProgressBar);

        // The Ad_Huawei constructor initialises HwAds and the ad objects, so it must run before
        // the auto-load below, which goes through mAd_Huawei.
        mAd_Huawei = new Ad_Huawei();

        if ((this.mAutoLoad) && (Lib.isEnableAd(mContext)))
            LoadAddCoins();


    }

    /**
     * Called from onRewarded. It records the view through Lib.InsertLookAd, then adds the award to
     * the stored balance (for example 40 becomes 50) and refreshes the displayed balance.
     */
    private void Rewarded () {
        Integer CoinsAward = 10;

        HideButton();

        Lib.InsertLookAd(mContext, CoinsAward);

        int balance = Lib.GetBalancePreferences(mContext);
        Lib.PutBalance(mContext, balance + CoinsAward);
        Lib.RefreshBalance(this.mContext);

    }

    /**
     * Only starts the load; the outcome arrives later in Ad_Huawei's load listener.
     */
    public void LoadAddCoins() {
        if (Lib.isEnableAd(mContext) == false) return;
        if (mAd_Huawei != null) {
            mAd_Huawei.LoadRewarded();
        }
    }

    /**
     * Публичные функции для работы с рекламой Huawei
     */
    public void ShowRewarded() {
        if (mAd_Huawei != null) {
            mAd_Huawei.ShowRewarded();
        }
    };

    /**
     * Each check returns quietly, so calling this before the interstitial has finished loading
     * simply shows nothing.
     */
    public void ShowAfterSettings () {
        if (mAd_Huawei == null) return;
        if (mAd_Huawei.mInterstitialAdAfterSettings == null) return;
        if (!mAd_Huawei.mInterstitialAdAfterSettings.isLoaded()) return;

        mAd_Huawei.mInterstitialAdAfterSettings.show();
    };

    public void ShowAfterTrans () {
        if (mAd_Huawei == null) return;
        if (mAd_Huawei.mInterstitialAdAfterTrans == null) return;
        if (!mAd_Huawei.mInterstitialAdAfterTrans.isLoaded()) return;

        mAd_Huawei.mInterstitialAdAfterTrans.show();
    };

    /**
     * Opens Lib's confirmation dialog for the reward video. It does nothing if the activity is
     * closing, if ads are disabled or if no reward ad is loaded yet.
     */
    public void AnswerShowRewarded (Context context) {

        if (mActivity.isFinishing()) return;

        if (Lib.isEnableAd(context) == false) return;

        if (mAd_Huawei == null) return;
        if (!mAd_Huawei.isLoadedRewarded()) return;

        Lib.AnswerShowRewardedVideo answerShowRewardedVideo =
                new Lib.AnswerShowRewardedVideo(context);

        answerShowRewardedVideo.Show();

    }

    /**
     * Pause and Resume pass the activity lifecycle on to the reward ad. Both do nothing until the
     * first LoadRewarded has created mRewardAd.
     */
    public void PauseRewarded () {

        if (mActivity.isFinishing()) return;

        if (mAd_Huawei == null) return;
        if (mAd_Huawei.mRewardAd == null) return;

        mAd_Huawei.mRewardAd.pause(mContext);
    }

    public void ResumeRewarded () {

        if (mActivity.isFinishing()) return;

        if (mAd_Huawei == null) return;
        if (mAd_Huawei.mRewardAd == null) return;

        mAd_Huawei.mRewardAd.resume(mContext);
    }

    public void DestroyRewarded () {

        if (mActivity.isFinishing()) return;

        if (mAd_Huawei != null) {
            if (mAd_Huawei.mRewardAd != null) {
                mAd_Huawei.mRewardAd.destroy(mContext);
            }
        }
        // Also stops the button's pulse, even while the activity is not finishing.
        HideButton();

    }

    public void LoadAfterSettings () {
        if (Lib.isEnableAd(mContext) == false) return;
        if (mAd_Huawei != null) {
            mAd_Huawei.LoadAfterSettings();
        }
    }

    public void LoadAfterTrans () {
        if (Lib.isEnableAd(mContext) == false) return;
        if (mAd_Huawei != null) {
            mAd_Huawei.LoadAfterTrans();
        }
    }

    /**
     * In auto-load mode the button starts invisible and ShowButton reveals it once an ad loads. A
     * click with a loaded ad opens the dialog and turns auto-load off, both here and in stored
     * preferences via Lib.PutAutoLoadAd, so later loads go straight to the dialog. A click without
     * a loaded ad starts a load instead.
     */
    public void InitButtonLookAd(ImageView ButtonAddCoins) {
        if (ButtonAddCoins !=null) {
            mButtonLookAd = ButtonAddCoins;
            if (mAutoLoad)
                mButtonLookAd.setVisibility(View.INVISIBLE);

            mButtonLookAd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    HideButton();
                    if (Lib.isEnableAd(v.getContext()) == false) return;
                    if (mAd_Huawei != null) {
                        if (mAd_Huawei.isLoadedRewarded()) {
                            AnswerShowRewarded(v.getContext());
                            mAutoLoad = false;
                            Lib.PutAutoLoadAd(mContext, false);
                        } else
                            mAd_Huawei.LoadRewarded();
                    } else {
                        mAd_Huawei.LoadRewarded();
                    }
                }
            });
        }
    }

    /**
     * The button becomes visible and pulses only when every prerequisite exists and a reward ad is
     * actually loaded.
     */
    private void ShowButton() {
        if (mContext == null) return;
        if (mButtonLookAd == null) return;
        if (!Lib.isEnableAd(mContext)) return;
        if (mAd_Huawei == null) return;

        if (mAd_Huawei.isLoadedRewarded() ) {
            mButtonLookAd.setVisibility(View.VISIBLE);
            mButtonLookAd.startAnimation(mAnimationPuls);
        }
    }

    /**
     * Функции для управления кнопкой получения монет
     *
     */

    private void HideButton() {
        if (mContext == null) return;
        if (mButtonLookAd == null) return;

        // Only the pulse animation is stopped; visibility is left unchanged.
        mButtonLookAd.clearAnimation();

    }

    /**
     * Функции для управления ProgressBar кнопки
     */

    private void ShowProgressBar() {
        if (mProgressBar == null) return;
        mProgressBar.setVisibility(View.VISIBLE);
    }

    private void HideProgressBar() {
        // Ad callbacks can arrive after the activity has started finishing, hence this guard; the
        // method also skips a bar that is already hidden.
        if (mActivity.isFinishing()) return;
        if (mProgressBar == null) return;
        if (!mProgressBar.isShown()) return;
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Holds the HMS ad objects. Its listeners read the outer Ad's fields and call its methods, so
     * it exists only inside an Ad instance.
     */
    private class Ad_Huawei {

        private InterstitialAd mInterstitialAdAfterTrans;

        private InterstitialAd mInterstitialAdAfterSettings;

        private RewardAd mRewardAd;
        private RewardAdLoadListener mListenerRewardAdHuawei;

        /**
         * Процедуры для работы с рекламой Huawei
         */

        public Ad_Huawei () {
            // HwAds.init runs before any ad object is created.
            HwAds.init(mContext);

            mInterstitialAdAfterTrans = new InterstitialAd(mContext);
            mInterstitialAdAfterTrans.setAdId("YOUR_AD_ID_AFTER_TRANS");

            mInterstitialAdAfterTrans.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    Lib.isEnableAd(mContext);
                }
            });

            mInterstitialAdAfterSettings = new InterstitialAd(mContext);
            mInterstitialAdAfterSettings.setAdId("YOUR_AD_ID_AFTER_SETTINGS");

            mInterstitialAdAfterSettings.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                }
            });

            // Created up front, so the lazy creation in LoadRewarded finds it already set.
            mListenerRewardAdHuawei = new RewardAdLoadListener() {
                @Override
                public void onRewardedLoaded() {

                    // In auto-load mode the ad waits behind the pulsing button; otherwise the user
                    // asked for it, so the dialog opens at once.
                    HideProgressBar();

                    if (mAutoLoad)
                        ShowButton();
                    else
                        AnswerShowRewarded(mContext);
                }

                @Override
                public void onRewardAdFailedToLoad(int i) {

                    // On failure both indicators are reset and no retry is scheduled.
                    HideProgressBar();
                    HideButton();


                }
            };
        }

        public void LoadAfterSettings () {
            if (Lib.isEnableAd(mContext) == false) return;
            // Each call requests a fresh interstitial with a default AdParam.
            if (mInterstitialAdAfterSettings != null)
                mInterstitialAdAfterSettings.loadAd(new AdParam.Builder().build());
        }

        public void LoadAfterTrans () {
            if (Lib.isEnableAd(mContext) == false) return;
            if (mInterstitialAdAfterTrans != null)
                mInterstitialAdAfterTrans.loadAd(new AdParam.Builder().build());
        }

        public void LoadRewarded() {

            // The progress bar appears only for loads the user started. A user ID below 1 (for
            // example 0) or disabled ads stop the method after this UI step, so no load listener
            // runs to hide the bar.
            if (!mAutoLoad)
                ShowProgressBar();

            HideButton();

            if (mIDUser < 1) return;
            if (Lib.isEnableAd(mContext) == false) return;

            // Created once and reused for later loads until onRewarded clears it.
            if (mRewardAd == null)
                mRewardAd = new RewardAd(mContext, "YOUR_REWARD_AD_ID");

            if (mListenerRewardAdHuawei == null)
                mListenerRewardAdHuawei = new RewardAdLoadListener() {
                    @Override
                    public void onRewardedLoaded() {

                        HideProgressBar();

                        if (mAutoLoad)
                            ShowButton();
                        else
                            AnswerShowRewarded(mContext);
                    }

                    @Override
                    public void onRewardAdFailedToLoad(int i) {

                        HideProgressBar();
                        HideButton();
                    }
                };

            if (mRewardAd == null) return;
            if (mListenerRewardAdHuawei == null) return;

            // The result arrives asynchronously in mListenerRewardAdHuawei.
            mRewardAd.loadAd(new AdParam.Builder().build(), mListenerRewardAdHuawei);

        }

        public void ShowRewarded() {
            // The ad is shown only when it is loaded; the status callbacks below handle the reward
            // and the reload.
            if ((mActivity != null) && (mActivity.isFinishing())) return;
            if (mRewardAd != null) {
                if (mRewardAd.isLoaded()) {
                    mRewardAd.show(mActivity, new RewardAdStatusListener() {
                        @Override
                        public void onRewardAdOpened() {
                            HideButton();
                        }

                        @Override
                        public void onRewardAdFailedToShow(int i) {

                            HideProgressBar();
                            HideButton();
                        }

                        @Override
                        public void onRewardAdClosed() {
                            //If we autoloaded ad we need to refresh Ad

                            if (mAutoLoad) {
                                // Reloading after close lets the button reappear for the next
                                // view.
                                LoadRewarded();
                            }

                        }

                        @Override
                        public void onRewarded(Reward reward) {
                            Rewarded();
                            // Clearing the ad makes isLoadedRewarded report false and makes the
                            // next LoadRewarded build a new RewardAd.
                            mRewardAd = null;
                        }
                    });

                }
            }

            // Runs whether or not the ad was shown.
            HideButton();

        }

        public boolean isLoadedRewarded () {
            if (mRewardAd == null)
                return false;
            else
                return mRewardAd.isLoaded();
        }

    }

}
