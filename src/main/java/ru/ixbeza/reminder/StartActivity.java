/*
 * Keeps the user out of MainActivity until storage, overlay and accessibility permissions are all
 * enabled. It opens one settings screen at a time and shows a check image for each permission
 * already granted. Once storage is on, it identifies the device user, first by looking up a stored
 * ID in TryAuth and otherwise by registering through NewUser; the resulting IDUser is shared by
 * every later step. OpenMenu then saves a newly registered ID, fills default preferences, records
 * the visit and reconciles store purchases before handing the ID to MainActivity. Reconciliation
 * queries Google Play Billing and Huawei IAP, and background tasks save to the server every store
 * order that is missing from the server's purchase list.
 */
package ru.ixbeza.reminder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.material.snackbar.Snackbar;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import ru.ixbeza.reminder.API.Insert.NewPurch;
import ru.ixbeza.reminder.API.Insert.NewUser;
import ru.ixbeza.reminder.API.Insert.NewVisit;
import ru.ixbeza.reminder.API.Select.GetPurchases;
import ru.ixbeza.reminder.Error.ErrorToDB;
import ru.ixbeza.reminder.Lib.Lib;
import ru.ixbeza.reminder.Lib.LoadFromDB;
import ru.ixbeza.reminder.PaidFunc.Purch;
import ru.ixbeza.reminder.Settings.AccessibilityServiceActivity;
import ru.ixbeza.reminder.Settings.CheckSettings;
import ru.ixbeza.reminder.Settings.OverlayActivity;
import ru.ixbeza.reminder.Settings.StorageActivity;

public class StartActivity extends Activity {
    /**
     * Created in CheckPurchasesGoogle; handlePurchase and GetPurchasesGoogle use it, so they must
     * only run after that method has built it.
     */
    private BillingClient mBillingClient;
    /**
     * Check images, one per permission, made visible when the matching flag is true.
     */
    ImageView mImageEnabledStorage, mImageEnabledOverlay, mImageEnabledAccessibility;
    private Button mButtonNext;
    private LinearLayout mContainerPermissions;
    CheckSettings mCheckSettings;
    public Context mContext;
    TextView mTextDisableInternet;

    /**
     * Flags shared across the login and permission flow. mFlagLogin is true once IDUser holds a
     * positive ID. mFlagNeedSaveID is set only after a fresh registration, so that OpenMenu saves
     * the new ID. mStartedActivity is true while a settings screen launched for a result is open,
     * which keeps CheckAllPermissions from stacking a second one.
     */
    Boolean
            mFlagLogin = false,
            mFlagEnableStorage = false,
            mFlagEnableOverlay = false,
            mFlagEnableAccessibility = false,
            mFlagErrorDB = false,
            mFirstExecute = false,
            mFlagNeedSaveID=false,
            mStartedActivity=false;
    private LinearLayout mProgressBar;

    /**
     * Starts at MainActivity.ID_NOT_LOGIN_USER; every step treats only values above zero as a
     * logged-in user, so all per-user server calls are skipped while it stays at or below zero.
     */
    int IDUser = MainActivity.ID_NOT_LOGIN_USER;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_activity);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mContext=this;

        mCheckSettings=new CheckSettings(null, this);

        // Reads each permission's state once at creation; after this, the flags change only
        // through onActivityResult.
        mFlagEnableStorage = CheckSettings.CheckEnableStorage(false, this);
        mFlagEnableOverlay = CheckSettings.CheckEnableOverlay(false, this);
        mFlagEnableAccessibility = CheckSettings.CheckEnableAccessibilityService(false, this);


        mContainerPermissions=findViewById(R.id.ContainerPermissions);
        mButtonNext = findViewById(R.id.MainNext);
        mProgressBar=findViewById(R.id.StartProgressBar);

        //хранилище
        mImageEnabledStorage = findViewById(R.id.EnabledStorage);
        // Authorization runs here only when storage is already on; otherwise it waits until
        // CheckAllPermissions reaches its storage-enabled branch.
        if (mFlagEnableStorage) {
            mImageEnabledStorage.setVisibility(View.VISIBLE);
            if (!TryAuth()) {    //регистрируем пользователя при включении хранилища, если он не был зарегистрирован ранее
                RegisterUser();
            }
            // Created after TryAuth or RegisterUser, so the saved error files are sent with the
            // resolved IDUser rather than the initial value.
            ErrorToDB mErrorToDB = new ErrorToDB(IDUser, this);
            mErrorToDB.SaveAllFilesErrorToDB();
        }

        //отображение поверх других приложений
        mImageEnabledOverlay = findViewById(R.id.EnabledOverlay);
        if (mFlagEnableOverlay)
            mImageEnabledOverlay.setVisibility(View.VISIBLE);

        //спец возможности
        mImageEnabledAccessibility = findViewById(R.id.EnabledAccessibility);
        if (mFlagEnableAccessibility)
            mImageEnabledAccessibility.setVisibility(View.VISIBLE);

        // When everything is already granted, the activity goes straight to OpenMenu and finishes
        // without ever showing the Next button.
        if (mFlagEnableStorage && mFlagEnableOverlay && mFlagEnableAccessibility) {
            OpenMenu();
        } else {
            mButtonNext.setVisibility(View.VISIBLE);
        }

        mButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flags are re-read on each tap because onActivityResult may have set them since
                // onCreate. If something is still missing, the snackbar says so and the next
                // missing permission screen opens, unless one is already open.
                if (mFlagEnableStorage && mFlagEnableOverlay && mFlagEnableAccessibility) {
                    OpenMenu();

                } else {
                    Snackbar.make(view, StartActivity.this.getString(R.string.start_activity_need_permissions), Snackbar.LENGTH_LONG)
                            .setAction("NotPermissions", null).show();

                    if (!mStartedActivity)
                        CheckAllPermissions();
                }
            }
        });
    }


    /**
     * Replaces the permission list and Next button with the progress indicator while OpenMenu does
     * its login and setup work; each view is null-checked before use.
     */
    private void ShowProgressBar()
    {
        if (mProgressBar!=null)
            mProgressBar.setVisibility(View.VISIBLE);
        if (mContainerPermissions!=null)
            mContainerPermissions.setVisibility(View.GONE);
        if (mButtonNext!=null)
            mButtonNext.setVisibility(View.GONE);
    }

    /**
     * Order matters here: SaveIDUser and InitSettings both read IDUser, so login must finish
     * first. Example: on a first launch where TryAuth fails and NewUser returns 42, IDUser becomes
     * 42 and mFlagNeedSaveID is set. The ID is then saved, settings are filled, and MainActivity
     * receives 42.
     */
    private void OpenMenu()
    {
        ShowProgressBar();

        // Login may already have happened in onCreate or CheckAllPermissions; mFlagLogin prevents
        // a second lookup or registration.
        if (!mFlagLogin)
            if (!TryAuth())
                RegisterUser();

        if (mFlagNeedSaveID)
            SaveIDUser();

        InitSettings();

        Intent mIntent = new Intent(StartActivity.this, MainActivity.class);
        // CLEAR_TOP clears whatever sits above an existing MainActivity, and finish removes this
        // screen, so back navigation does not return here.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The extra can carry a non-positive ID if both lookup and registration failed.
        mIntent.putExtra("REMINDER.ID_USER", IDUser);
        startActivity(mIntent);
        finish();
    }

    /**
     * Writes a positive IDUser to both the SQLite cache and a file through two Lib helpers,
     * started with execute and start; a non-positive ID is never written.
     */
    private void SaveIDUser()
    {
        if (IDUser>0)
        {
            //сохраняем ID в кэш
            Lib.SaveIDToSQLLite mIDToSQLLite = new Lib.SaveIDToSQLLite(this, IDUser);
            mIDToSQLLite.execute();

            //сохраняем ID в файл
            Lib.SaveIDToFile mIDToFile = new Lib.SaveIDToFile(this, IDUser);
            mIDToFile.start();
        }

    }


    /**
     * The result code, not the request code, decides which permission was granted. Any return
     * clears mStartedActivity, so the next tap on Next can open the following screen. Any other
     * result code leaves all three flags unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mStartedActivity=false;

        if (resultCode == MainActivity.ENABLED_STORAGE) { //хранилище
            mFlagEnableStorage=true;
            mStartedActivity=false;

            if (mFlagEnableStorage) {
                mImageEnabledStorage.setVisibility(View.VISIBLE);
                }
        }

        if (resultCode == MainActivity.ENABLED_OVERLAY) { //отображение поверх других приложений
            mFlagEnableOverlay=true;
            mStartedActivity=false;

            if (mFlagEnableOverlay)
                mImageEnabledOverlay.setVisibility(View.VISIBLE);
        }

        if (resultCode == MainActivity.ENABLED_ACCESSIBILITY) { //специальные возможности
            mFlagEnableAccessibility=true;
            mStartedActivity=false;

            if (mFlagEnableAccessibility)
                mImageEnabledAccessibility.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Opens at most one settings screen per call, in a fixed order: storage, then overlay, then
     * accessibility. Example: with storage on and overlay off, OverlayActivity opens even if
     * accessibility is also off; accessibility is reached on a later tap, after overlay returns.
     */
    private void CheckAllPermissions() {
        if (mStartedActivity)
            return;

        if (!mFlagEnableStorage) {
            mStartedActivity=true;
            Intent mIntent = new Intent(this, StorageActivity.class);
            startActivityForResult(mIntent, MainActivity.ENABLED_STORAGE);
        }
        else {
            // Once storage is on, the user is authorized or registered before the remaining
            // screens, matching the storage-first path in onCreate.
            if (!mFlagLogin)
                if (!TryAuth())
                    RegisterUser();

            if (!mFlagEnableOverlay)
            {
                mStartedActivity=true;
                Intent mIntent = new Intent(this, OverlayActivity.class);
                startActivityForResult(mIntent, MainActivity.ENABLED_OVERLAY);
            }
            else
            if (!mFlagEnableAccessibility) {
                mStartedActivity=true;
                Intent mIntent = new Intent(this, AccessibilityServiceActivity.class);
                startActivityForResult(mIntent, MainActivity.ENABLED_ACCESSIBILITY);
            }
        }
    }

    /**
     * Sends the device ID, country ID and device info to the server through NewUser. On failure it
     * returns early, leaving mFlagLogin false and IDUser at the non-positive value TryAuth left.
     * OpenMenu then still proceeds, but InitSettings skips every per-user call.
     */
    public void RegisterUser()
    {
        String mDeviceID=Lib.DeviceID(this.mContext);
        String mCountryID=Lib.CountryID(this.mContext);
        String mDeviceInfo=Lib.GetDeviceInfo();

        // A missing country is sent as an empty string instead of null.
        if (mCountryID==null) mCountryID="";

        NewUser mNewUser = new NewUser(mDeviceID, mCountryID, mDeviceInfo);
        boolean mFlagOK = mNewUser.Save();

        if (!mFlagOK)
            return;

        // The positive result becomes the shared ID; IDs found by TryAuth never set
        // mFlagNeedSaveID, so only fresh registrations are saved by OpenMenu.
        IDUser=mNewUser.ResultID;

        mFlagLogin=true;
        mFlagNeedSaveID=true;
    }

    /**
     * Looks up the stored user ID for this device through Lib.GetIDUser and overwrites IDUser with
     * whatever it returns. A positive result marks the user as logged in and passes the ID to
     * Lib.CheckFileIDUSer. Zero or a negative value clears mFlagLogin and returns false, so
     * callers fall back to RegisterUser.
     */
    private Boolean TryAuth()
    {
        mFlagErrorDB=false;

        String mDeviceID=Lib.DeviceID(this);

        IDUser=Lib.GetIDUser(this, true, mDeviceID, null, false);

        if (IDUser>0) {
            mFlagLogin=true;

            Lib.CheckFileIDUSer(this, IDUser);

            return true;
        }
        else {
            mFlagLogin = false;
            return false;
        }
    }

    /**
     * Starts the database upgrade helper, then fills every missing key in the private
     * ReminderSettings preferences with its default through one editor. A key that already exists
     * keeps its stored value, so earlier choices survive. Key names are used exactly as written:
     * renaming one would make contains miss the old entry and write the default again.
     */
    private void InitSettings()
    {
        boolean mFlagNeedUpdate=false;

        Lib.UpgrateDB mUpgrateDB = new Lib.UpgrateDB(mContext);
        mUpgrateDB.execute();

        SharedPreferences mSharedPrefs = mContext.getSharedPreferences("ReminderSettings", Context.MODE_PRIVATE);

        SharedPreferences.Editor mEditor = mSharedPrefs.edit();

        if (!mSharedPrefs.contains("ReminderSettingsFullVersion"))
        {
            mFlagNeedUpdate=true;
            mEditor.putBoolean("ReminderSettingsFullVersion", MainActivity.DEFAULT_VALUE_FULL_VERSION);
        }

        if (!mSharedPrefs.contains("DefauultSoundReminderSettings"))
        {
            mFlagNeedUpdate=true;
            mEditor.putInt("DefauultSoundReminderSettings", MainActivity.DEFAULT_SOUND);
        }

        if (!mSharedPrefs.contains("DefaultCountSoundReminderSettings"))
        {
            mFlagNeedUpdate=true;
            mEditor.putInt("DefaultCountSoundReminderSettings", MainActivity.DEFAULT_COUNT_SOUND);
        }

        if (!mSharedPrefs.contains("DefaultCountVibroReminderSettings"))
        {
            mFlagNeedUpdate=true;
            mEditor.putInt("DefaultCountVibroReminderSettings", MainActivity.DEFAULT_COUNT_VIBRO);
        }

        if (!mSharedPrefs.contains("ReminderSettingsAdvertising"))
        {
            mFlagNeedUpdate=true;
            mEditor.putBoolean("ReminderSettingsAdvertising", MainActivity.DEFAULT_VALUE_ADVERTISING);
        }
        if (!mSharedPrefs.contains("ReminderSettingsPaidFuncChooseSound"))
        {
            mFlagNeedUpdate=true;
            mEditor.putBoolean("ReminderSettingsPaidFuncChooseSound", MainActivity.DEFAULT_VALUE_CHOOSE_SOUND);
        }
        if (!mSharedPrefs.contains("ReminderSettingsPaidFuncVibro"))
        {
            mFlagNeedUpdate=true;
            mEditor.putBoolean("ReminderSettingsPaidFuncVibro", false);
        }

        if (!mSharedPrefs.contains("ReminderSettingsPaidFuncDisableAd"))
        {
            mFlagNeedUpdate=true;
            mEditor.putBoolean("ReminderSettingsPaidFuncDisableAd", MainActivity.DEFAULT_VALUE_DISABLE_AD);
        }

        if (!mSharedPrefs.contains("ReminderSettingsFormatDate"))
        {
            mFlagNeedUpdate=true;
            mEditor.putInt("ReminderSettingsFormatDate", MainActivity.DEFAULT_FORMAT_DATE);
        }

        if (!mSharedPrefs.contains("ReminderSettingsLastOfferFullVersion"))
        {
            mFlagNeedUpdate=true;
            mEditor.putLong("ReminderSettingsLastOfferFullVersion", 1);
        }
        if (!mSharedPrefs.contains("ReminderSettingsIS_REVIEW"))
        {
            mFlagNeedUpdate=true;
            mEditor.putBoolean("ReminderSettingsIS_REVIEW", false);
        }
        if (!mSharedPrefs.contains("ReminderSettingsNeedAskReview"))
        {
            mFlagNeedUpdate=true;
            mEditor.putBoolean("ReminderSettingsNeedAskReview", false);
        }
        if (!mSharedPrefs.contains("AutoLoad_Ad_ReminderSettings"))
        {
            mFlagNeedUpdate=true;
            mEditor.putBoolean("AutoLoad_Ad_ReminderSettings", true);
        }

        // A full version forces the three paid-function flags to true on every launch, even when
        // they were stored as false.
        if (Lib.isFullVersion(this)) {
            mFlagNeedUpdate = true;
            mEditor.putBoolean("ReminderSettingsPaidFuncChooseSound", true);

            mEditor.putBoolean("ReminderSettingsPaidFuncVibro", true);

            mEditor.putBoolean("ReminderSettingsPaidFuncDisableAd", true);
        }

        // Example: on first run every key is missing, so all defaults are queued and written by
        // one apply; on a later run with all keys present and no full version, nothing is written.
        if (mFlagNeedUpdate)
            mEditor.apply();

        // Visit recording, ad export, function refresh and both store checks are each passed
        // IDUser, so they run only for a positive ID.
        if (IDUser>0)
        {

            NewVisit mNewVisit = new NewVisit(IDUser);
            mNewVisit.Save();

            Lib.ExportLookAds(this, IDUser);

            Lib.RefreshEnabledFunc(this, IDUser);

            // The two store checks start independently; each reports back through its own callback
            // and saves missing orders on its own.
            CheckPurchasesGoogle();
            CheckPurchasesHuawei();
        }
    }



    /**
     * Builds the Play Billing client, routing every purchase update to handlePurchase, then
     * connects. The owned-purchase query runs only inside the setup callback, after the connection
     * reports OK.
     */
    private void CheckPurchasesGoogle()
    {

        mBillingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                            for (Purchase purchase : purchases) {
                                handlePurchase(purchase);
                            }
                        }
                    }
                })
                .build();


        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Any setup result other than OK ends the Play check for this launch.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.

                    List<Purchase> mPurchasesGoogle = GetPurchasesGoogle();

                    // A null or empty list, or a user who is not logged in, ends the check without
                    // contacting the server.
                    if (mPurchasesGoogle!=null && mPurchasesGoogle.size()>0 && IDUser>0) {
                        CheckPurchasesGoogle mCheckPurchasesGoogle = new CheckPurchasesGoogle(mContext, IDUser, mPurchasesGoogle);
                        mCheckPurchasesGoogle.execute();
                    }

                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });


    }

    /**
     * Returns the in-app purchases reported by queryPurchases; the list can be null, and the setup
     * callback checks for that.
     */
    private List<Purchase> GetPurchasesGoogle() {
        Purchase.PurchasesResult queryPurchases = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);

        List<Purchase> mPurchases=queryPurchases.getPurchasesList();

        return mPurchases;
    }



    /**
     * Background task that downloads the user's server-side purchase list and saves every Play
     * order missing from it. LoadInBackground fills mPurchases, and LoadPostExecute compares order
     * IDs against it.
     */
    private class CheckPurchasesGoogle extends LoadFromDB {
        Context mContext;
        int IDUser;
        List<Purchase> mPurchasesGoogle;
        ArrayList<Purch> mPurchases;


        public CheckPurchasesGoogle(Context context, int IDUser, List<Purchase> mPurchasesGoogle) {
            super(context, false);

            this.mContext = context;
            this.IDUser = IDUser;
            this.mPurchasesGoogle = mPurchasesGoogle;
        }

        @Override
        public void LoadInBackground() {
            if (IDUser > 0) {
                GetPurchases mGetPurchases = new GetPurchases();
                mPurchases = mGetPurchases.Get(this.IDUser);

                // FlagResultOK stays false on a GetPurchases error, which makes LoadPostExecute
                // retry unless the base class's FlagError is set.
                if (!mGetPurchases.FlagError)
                    FlagResultOK = true;
            }
        }

        @Override
        public void LoadPostExecute() {
            // With neither success nor a base-class error, a fresh task is started through
            // RunAgain and given this task's CountTryAgain and StartTime.
            if (!FlagResultOK && !FlagError) {
                new CheckPurchasesGoogle(mContext, IDUser, mPurchasesGoogle).RunAgain(CheckPurchasesGoogle.this.CountTryAgain, CheckPurchasesGoogle.this.StartTime);

                return;
            }

            if (mPurchasesGoogle == null) {
                return;
            }

            // A missing server list counts as empty, so every Play purchase is then saved.
            if (mPurchases==null)
                mPurchases = new ArrayList<>();

            for (int i = 0; i < mPurchasesGoogle.size(); i++) {
                boolean mFlagPurchInDb = false;

                String mOrderID = mPurchasesGoogle.get(i).getOrderId();
                String mSKU = mPurchasesGoogle.get(i).getSku();

                // Num.matches treats the order ID as a regular expression that must match the
                // whole stored number; one hit marks the order as already recorded.
                for (int i2 = 0; i2 < mPurchases.size(); i2++) {
                    Purch mPurch = mPurchases.get(i2);

                    if (mPurch != null)
                        if (mPurch.Num.matches(mOrderID)) {
                            mFlagPurchInDb=true;
                            break;
                        }
                }

                if (mFlagPurchInDb) continue;

                int mTypeInDB = 0,
                    mPeriodInDB = 0;

                // Maps the product ID to a type and period pair. Example: fullversion_year gives
                // type 2 and period 3, and adoff_month gives type 1 and period 2. An unlisted
                // product ID keeps both at 0 and is still saved.
                switch (mSKU)
                {
                    case "fullversion_month2":
                        mTypeInDB=2;
                        mPeriodInDB=2;
                        break;
                    case "fullversion_year":
                        mTypeInDB=2;
                        mPeriodInDB=3;
                        break;
                    case "fullversion_nolimittime":
                        mTypeInDB=2;
                        mPeriodInDB=4;
                        break;
                    case "adoff_month":
                        mTypeInDB=1;
                        mPeriodInDB=2;
                        break;
                    case "adoff_year":
                        mTypeInDB=1;
                        mPeriodInDB=3;
                        break;
                    case "adoff_nolimittime":
                        mTypeInDB=1;
                        mPeriodInDB=4;
                        break;
                    case "choosesound_month":
                        mTypeInDB=3;
                        mPeriodInDB=2;
                        break;
                    case "choosesound_year":
                        mTypeInDB=3;
                        mPeriodInDB=3;
                        break;
                    case "choosesound_nolimit":
                        mTypeInDB=3;
                        mPeriodInDB=4;
                        break;
                }

                // Play records are saved with a fixed zero price, the currency literal XXX and the
                // constant 2 in the NewPurch call; the Huawei task passes 4 there, along with the
                // store's own price and currency.
                Float mPriceMicrosInDB = 0.0F;
                String mCurrencyInDB = "XXX";

                NewPurch mNewPurch = new NewPurch(IDUser, mOrderID, mTypeInDB, mPeriodInDB, mCurrencyInDB, 2, mPriceMicrosInDB);
                mNewPurch.Save();

            }
        }

        @Override
        public void LoadPreExecute() {
        }
    }


    /**
     * Consumes the given purchase by its token through consumeAsync. Only purchase updates
     * delivered to the billing listener reach here, not the purchases found by the startup query.
     */
    void handlePurchase(Purchase purchase) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                billingResult.getResponseCode();
            }
        };

        mBillingClient.consumeAsync(consumeParams, listener);
    }




    /**
     * Huawei counterpart of CheckPurchasesGoogle, with the same fetch, retry and matching steps;
     * it reads order and product IDs from InAppPurchaseData and saves the store's own price and
     * currency.
     */
    private class CheckPurchasesHuawei extends LoadFromDB {
        Context mContext;
        int IDUser;
        /**
         * The empty-list initializer is always replaced by the constructor argument, which may be
         * null.
         */
        List<InAppPurchaseData> mPurchasesHuawei=new ArrayList<>();
        ArrayList<Purch> mPurchases;


        public CheckPurchasesHuawei(Context context, int IDUser, List<InAppPurchaseData> mPurchasesHuawei) {
            super(context, false);
            this.mContext = context;
            this.IDUser = IDUser;
            this.mPurchasesHuawei = mPurchasesHuawei;
            }

        @Override
        public void LoadInBackground() {
            if (IDUser > 0) {
                GetPurchases mGetPurchases=new GetPurchases();
                mPurchases=mGetPurchases.Get(this.IDUser);

                if (!mGetPurchases.FlagError)
                    FlagResultOK=true;
                }
        }

        @Override
        public void LoadPostExecute() {
            // Same retry rule as the Play task: no success and no base-class error starts a new
            // task carrying the current retry count and start time.
            if (!FlagResultOK && !FlagError) {
                new CheckPurchasesHuawei(mContext, IDUser, mPurchasesHuawei).RunAgain(CheckPurchasesHuawei.this.CountTryAgain, CheckPurchasesHuawei.this.StartTime);

                return;
            }

            // A null store list ends the task; a null server list is treated as empty, as in the
            // Play task.
            if (mPurchasesHuawei==null)
                return;

            if (mPurchases==null)
                mPurchases = new ArrayList<>();

            for (int i=0; i<mPurchasesHuawei.size(); i++)
            {
                boolean mFlagPurchInDb=false;

                InAppPurchaseData mPuchHuawei=mPurchasesHuawei.get(i);
                String mOrderID=mPuchHuawei.getOrderID();
                String mProductId=mPuchHuawei.getProductId();

                for (int i2=0; i2<mPurchases.size(); i2++)
                {
                    Purch mPurch=mPurchases.get(i2);
                    if (mPurch!=null)
                        if (mPurch.Num.matches(mOrderID)) {
                            mFlagPurchInDb=true;
                            break;
                        }
                }

                if (mFlagPurchInDb) continue;

                int mTypeInDB=0,
                    mPeriodInDB=0;

                // Huawei product IDs differ from the Play ones: the month and year IDs end with an
                // underscore, for example adoff_month_, while the nolimit IDs are the same strings
                // as on Play. Unlisted IDs leave type and period at 0.
                switch (mProductId)
                {
                    case "adoff_month_":
                        mTypeInDB=1;
                        mPeriodInDB=2;
                        break;
                    case "adoff_year_":
                        mTypeInDB=1;
                        mPeriodInDB=3;
                        break;
                    case "adoff_nolimittime":
                        mTypeInDB=1;
                        mPeriodInDB=4;
                        break;
                    case "choosesound_month_":
                        mTypeInDB=3;
                        mPeriodInDB=2;
                        break;
                    case "choosesound_year_":
                        mTypeInDB=3;
                        mPeriodInDB=3;
                        break;
                    case "choosesound_nolimit":
                        mTypeInDB=3;
                        mPeriodInDB=4;
                        break;
                    case "fullversion_month_":
                        mTypeInDB=2;
                        mPeriodInDB=2;
                        break;
                    case "fullversion_year_":
                        mTypeInDB=2;
                        mPeriodInDB=3;
                        break;
                    case "fullversion_nolimittime":
                        mTypeInDB=2;
                        mPeriodInDB=4;
                        break;
                }

                // The long price is converted to a float through its decimal string, for example
                // 9900 becomes 9900.0f, and it is stored as given, with no unit conversion.
                Float mPriceMicrosInDB=Float.parseFloat(Long.toString(mPuchHuawei.getPrice()));
                String mCurrencyInDB=mPuchHuawei.getCurrency();

                NewPurch mNewPurch = new NewPurch(IDUser, mOrderID, mTypeInDB, mPeriodInDB, mCurrencyInDB, 4, mPriceMicrosInDB);
                mNewPurch.Save();

            }

        }

        @Override
        public void LoadPreExecute() {
        }

    }


    /**
     * Asks Huawei IAP for the owned purchase records. On success, it parses each JSON entry into
     * InAppPurchaseData and hands the parsed list to a CheckPurchasesHuawei task.
     */
    private void CheckPurchasesHuawei() {

        OwnedPurchasesReq mOwnedPurchasesReq=new OwnedPurchasesReq();
        // consumable in-app products
        mOwnedPurchasesReq.setPriceType(0);
        Task<OwnedPurchasesResult> task= Iap.getIapClient(this).obtainOwnedPurchaseRecord(mOwnedPurchasesReq);
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                List<InAppPurchaseData> mList=new ArrayList<>();

                if (result != null){
                    // Entries that fail to parse as JSON are skipped, so one bad record does not
                    // stop the rest from being checked.
                    for (int i=0;i<result.getInAppPurchaseDataList().size();i++){
                        String mPurchaseJson = result.getInAppPurchaseDataList().get(i);
                        String mPurchaseSign = result.getInAppSignature().get(i);

                        try{
                            InAppPurchaseData mInAppPurchaseData=new InAppPurchaseData(mPurchaseJson);

                            mList.add(mInAppPurchaseData);

                       } catch (JSONException e){
                        }
                    }

                    // The task starts only if at least one entry parsed and the user is logged in.
                    if (mList.size()>0 && IDUser>0) {
                        CheckPurchasesHuawei mCheckPurchasesHuawei = new CheckPurchasesHuawei(mContext, IDUser, mList);
                        mCheckPurchasesHuawei.execute();
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException){
                    IapApiException iapApiException = (IapApiException)e;
                    int returnCode=iapApiException.getStatusCode();
                }
            }
        });

    }


}
