/*
 * Lets the user pick a paid function, a period and a payment method, shows the matching price, and
 * records the purchase on the app's server once it is paid. The three choices live in mFunction,
 * mPeriod and mMethodPay (each 1 to 4, or 0 when unset). Every radio click recomputes them and
 * calls SetPrice, which also resolves the store product id and fills mAmount and mCurrency. Method
 * 1 pays from the in-app balance straight through CreatePurch. Method 2 runs PurchInGoogle,
 * PayInGooglePlay, onPurchasesUpdated, handlePurchase and then CreatePurch, while method 4 runs
 * PurchInHuawei, PayInHuawei, onActivityResult, ConfirmPurchHuawei and then CreatePurch. LoadPrice
 * must finish first because it supplies mIDUser and the price table, and every server task skips
 * its work while the user id is below 1.
 */
package ru.ixbeza.reminder.PaidFunc;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import ru.ixbeza.reminder.API.Insert.NewPurch;
import ru.ixbeza.reminder.API.Select.CheckBeforePurch;
import ru.ixbeza.reminder.API.Select.GetPrice;
import ru.ixbeza.reminder.Lib.Lib;
import ru.ixbeza.reminder.Lib.LoadFromDB;
import ru.ixbeza.reminder.R;
import ru.ixbeza.reminder.Transactions.ParentOperationTrans_Activity;

/**
 * Its inner LoadFromDB tasks and the store callbacks read and write the activity's fields
 * directly, so each of them sees the selection as it stands when its callback runs, not as it was
 * when the task was started.
 */
public class PurchaseActivity extends AppCompatActivity {
    private Context mContext;
    /**
     * Passed to the Huawei IAP client, and used as the activity that receives the 4001 payment
     * result.
     */
    private AppCompatActivity mActivity;

    /**
     * Progress overlay: every LoadFromDB task shows it in LoadPreExecute and hides it once its
     * result has been handled.
     */
    private LinearLayout mLayoutProgressBar;
    /**
     * Raw list of Price rows that LoadPrice fills from GetPrice.Get(1). For method 1, SetPrice
     * casts each element to Price and matches it on function, payment type and period.
     */
    private List mPrices = new ArrayList<>();

    /**
     * Values 1 to 4 follow FuncAdOff, FuncFullVersion, FuncChooseSound and FuncVibro, and 0 means
     * none. The value is seeded from the intent and then kept in step with the radio buttons by
     * SetFunc.
     */
    private int mFunction = 0;
    /**
     * Values 1 to 4 follow PeriodOneDay, PeriodMonth, PeriodYear and PeriodNoLimit, and 0 means
     * none. SetMethodPay can reset it to 0.
     */
    private int mPeriod = 0;
    /**
     * Values 1 to 4 follow PayNZ, PayGooglePay, PaySamsung and PayHuawei, and 0 means none. The
     * buy button dispatches on this value.
     */
    private int mMethodPay = 0;
    /**
     * Server user id. It stays 0 until LoadPrice succeeds, and CreatePurch and the check tasks do
     * nothing while it is below 1.
     */
    private int mIDUser;
    /**
     * Intent flag that pre-ticks mCheckBoxAdOff. GoodResultAfterPurch reads that box to switch ads
     * off after a successful purchase.
     */
    private Boolean mAddOff = false;

    private RadioButton mRadioButtonFuncAdOff;
    private RadioButton mRadioButtonFuncFullVersion;
    private RadioButton mRadioButtonFuncChooseSound;
    private RadioButton mRadioButtonFuncVibro;
    private RadioButton mRadioButtonPeriodOneDay;
    private RadioButton mRadioButtonPeriodMonth;
    private RadioButton mRadioButtonPeriodYear;
    private RadioButton mRadioButtonPeriodNoLimit;
    private RadioButton mRadioButtonPayNZ;
    private RadioButton mRadioButtonPayGooglePay;
    private RadioButton mRadioButtonPaySamsung;
    private RadioButton mRadioButtonPayHuawei;

    private LinearLayout mContainerAdOff;
    private LinearLayout mContainerFullVersion;
    private LinearLayout mContainerChooseSound;
    private LinearLayout mContainerVibro;
    private LinearLayout mContainerPayMoney;
    private CheckBox mCheckBoxAdOff;

    private Button mButtonBuy;
    private CheckBox mCheckBoxCheckedParameters;

    private ScrollView mScroll;
    /**
     * Price of the current selection as computed by SetPrice. It is a balance price for method 1,
     * a number parsed from the store's formatted price for methods 2 and 4, and 0 when nothing
     * matches. CreatePurch saves nothing unless it is above 0.
     */
    private Float mAmount = (float) 0;
    /**
     * Store currency code for methods 2 and 4, and null otherwise. Method 1 passes the literal
     * "NZ" to CreatePurch instead of this field.
     */
    private String mCurrency = null;

    private TextView mViewPrice;
    private ImageView mIconCoin;

    private BillingClient mBillingClient;
    /**
     * SkuDetails returned by the Play query in GetItemsGooglePlay, replaced on every response.
     * SetPrice and PayInGooglePlay both look products up here by SKU.
     */
    private List<SkuDetails> mAvaibleItemGooglePlay = new ArrayList<>();

    /**
     * Set by SetEnableHuawei together with showing or hiding the PayHuawei option.
     */
    boolean mFlagEnablePurchHuawei = false;

    /**
     * ProductInfo entries that GetItemsHuawei appends on success. SetPrice looks them up by
     * product id.
     */
    private List<ProductInfo> mAvaibleItemHuawei = new ArrayList<>();
    public int mCurrentPriceTypeHuawei = 0; //0 - consumable, 1 - subscription
    /**
     * Huawei product id chosen by SetCurrentProductHuawei for the current function and period, or
     * null when none applies. The buy button does nothing for method 4 while it is null.
     */
    public String mCurrentIDProductHuawei;
    /**
     * Play SKU chosen by SetCurrentSKU. It is null unless method 2 is selected with a function
     * that has SKUs.
     */
    public String mCurrentIDSKU;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the preselection extras, binds the views and starts billing. InitElements runs
        // before InitToolBarButtons, so mButtonBuy is still null while the preselection is
        // applied.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.purchase_activity);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Intent intent = getIntent();

        // Each extra defaults to 0, meaning nothing is preselected. A value outside 1 to 4 also
        // selects nothing, because the switches in InitElements have no matching case for it.
        mFunction = intent.getIntExtra("REMINDER"+".ID_FUNCTION", 0);
        mPeriod = intent.getIntExtra("REMINDER"+".ID_PERIOD", 0);
        mMethodPay = intent.getIntExtra("REMINDER"+".ID_METHOD_PAY", 0);
        mAddOff = intent.getBooleanExtra("REMINDER"+".FLAG_AD_OFF", false);

        mContext = this;
        mActivity = this;

        mLayoutProgressBar = findViewById(R.id.ProgressBar);

        InitElements();

        InitToolBarButtons();

        InitBilling();

    }

    @Override
    protected void onStart(){
        // Runs on every start, including a return from the transaction screen, so the user id,
        // balance and prices are reloaded each time under the progress overlay.
        super.onStart();
        new LoadPrice(mContext, this).execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4001 - result of the Huawei purchase page started in PayInHuawei
        if (requestCode == 4001) {
            // An empty result carries no purchase data to parse.
            if (data == null) {
                return;
            }
            // Splits the payment page's result intent into a return code and the purchase JSON.
            PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(this).parsePurchaseResultInfoFromIntent(data);
            if (purchaseResultInfo.getReturnCode() == 0) {
                // pay success.
                String inAppPurchaseData = purchaseResultInfo.getInAppPurchaseData();
                purchaseResultInfo.getInAppDataSignature();
                InAppPurchaseData inAppPurchaseDataBean = null;
                // A JSON error leaves the bean null, and the result is then dropped without being
                // confirmed.
                try {
                    inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseData);
                } catch (JSONException ignored) {
                }
                if (inAppPurchaseDataBean == null) {
                    return;
                }
                String productId = inAppPurchaseDataBean.getProductId();
                // Only the product that SetCurrentProductHuawei last chose is confirmed, and a
                // result for any other id is ignored. matches treats the id as a pattern, but the
                // ids in use contain only letters and underscores, so it compares them exactly.
                if ( !(productId.matches(mCurrentIDProductHuawei) && (mCurrentPriceTypeHuawei >= 0)) ){
                    return;
                }
                // Consumes the purchase and, when that succeeds, saves it on the server with the
                // current selection.
                ConfirmPurchHuawei(inAppPurchaseData);
            }
        }
    }

    /**
     * Binds the views, attaches the listeners and applies the preselection. The function and
     * period buttons call SetFunc or SetPeriod, which read every button in the group rather than
     * the clicked one, so each field reflects whatever is checked.
     */
    private void InitElements(){

        mScroll = findViewById(R.id.ScrollPurch);

        mViewPrice = findViewById(R.id.Price);

        mIconCoin = findViewById(R.id.IconCoin);

        mContainerAdOff = findViewById(R.id.ContainerAdOff);
        mContainerFullVersion = findViewById(R.id.ContainerFullVersion);
        mContainerChooseSound = findViewById(R.id.ContainerChooseSound);
        mContainerVibro = findViewById(R.id.ContainerVibro);

        mRadioButtonFuncAdOff = findViewById(R.id.FuncAdOff);
        mRadioButtonFuncAdOff.setOnClickListener(new View.OnClickListener(){
            public void onClick(View V){
                SetFunc();
            }
        });

        mRadioButtonFuncFullVersion = findViewById(R.id.FuncFullVersion);
        mRadioButtonFuncFullVersion.setOnClickListener(new View.OnClickListener(){
            public void onClick(View V){
                SetFunc();
            }
        });

        mRadioButtonFuncChooseSound = findViewById(R.id.FuncChooseSound);
        mRadioButtonFuncChooseSound.setOnClickListener(new View.OnClickListener(){
            public void onClick(View V){
                SetFunc();
            }
        });

        mRadioButtonFuncVibro = findViewById(R.id.FuncVibro);
        mRadioButtonFuncVibro.setOnClickListener(new View.OnClickListener(){
            public void onClick(View V){
                SetFunc();
            }
        });


        mRadioButtonPeriodOneDay = findViewById(R.id.PeriodOneDay);
        mRadioButtonPeriodOneDay.setOnClickListener(new View.OnClickListener(){
            public void onClick(View V){
                SetPeriod();
            }
        });

        mRadioButtonPeriodMonth = findViewById(R.id.PeriodMonth);
        mRadioButtonPeriodMonth.setOnClickListener(new View.OnClickListener(){
            public void onClick(View V){
                SetPeriod();
            }
        });

        mRadioButtonPeriodYear = findViewById(R.id.PeriodYear);
        mRadioButtonPeriodYear.setOnClickListener(new View.OnClickListener(){
            public void onClick(View V){
                SetPeriod();
            }
        });

        mRadioButtonPeriodNoLimit = findViewById(R.id.PeriodNoLimit);
        mRadioButtonPeriodNoLimit.setOnClickListener(new View.OnClickListener(){
            public void onClick(View V){
                SetPeriod();
            }
        });

        mRadioButtonPayNZ = findViewById(R.id.PayNZ);
        mRadioButtonPayNZ.setOnClickListener(new View.OnClickListener(){
            public void onClick(View V){
                // The pay buttons are cleared by hand in these listeners. Choosing PayNZ unchecks
                // the other three and brings back the FuncVibro option, which only this method
                // offers.
                RadioButton radioButtonPayGooglePay = findViewById(R.id.PayGooglePay);
                radioButtonPayGooglePay.setChecked(false);

                RadioButton radioButtonPaySamsung = findViewById(R.id.PaySamsung);
                radioButtonPaySamsung.setChecked(false);

                RadioButton radioButtonPayHuawei = findViewById(R.id.PayHuawei);
                radioButtonPayHuawei.setChecked(false);

                mRadioButtonFuncVibro.setVisibility(View.VISIBLE);

                SetMethodPay();
            }
        });

        mRadioButtonPayGooglePay = findViewById(R.id.PayGooglePay);
        mRadioButtonPayGooglePay.setOnClickListener(new View.OnClickListener(){
            public void onClick(View V){
                // Choosing a store method unchecks PayNZ, then unchecks and hides FuncVibro and
                // its container, so function 4 can only be chosen together with method 1.
                RadioButton radioButtonPayNZ = findViewById(R.id.PayNZ);
                radioButtonPayNZ.setChecked(false);

                mContainerVibro.setVisibility(View.INVISIBLE);
                mRadioButtonFuncVibro.setChecked(false);
                mRadioButtonFuncVibro.setVisibility(View.INVISIBLE);

                SetMethodPay();
            }
        });

        mRadioButtonPaySamsung = findViewById(R.id.PaySamsung);
        mRadioButtonPaySamsung.setOnClickListener(new View.OnClickListener(){
            public void onClick(View V){
                RadioButton radioButtonPayNZ = findViewById(R.id.PayNZ);
                radioButtonPayNZ.setChecked(false);

                mContainerVibro.setVisibility(View.INVISIBLE);
                mRadioButtonFuncVibro.setChecked(false);
                mRadioButtonFuncVibro.setVisibility(View.INVISIBLE);

                SetMethodPay();
            }
        });

        mRadioButtonPayHuawei = findViewById(R.id.PayHuawei);
        mRadioButtonPayHuawei.setOnClickListener(new View.OnClickListener(){
            public void onClick(View V){
                RadioButton radioButtonPayNZ = findViewById(R.id.PayNZ);
                radioButtonPayNZ.setChecked(false);

                mContainerVibro.setVisibility(View.INVISIBLE);
                mRadioButtonFuncVibro.setChecked(false);

                mRadioButtonFuncVibro.setVisibility(View.INVISIBLE);

                SetMethodPay();
            }
        });

        mContainerPayMoney = findViewById(R.id.ContainerPayMoney);

        mCheckBoxCheckedParameters = findViewById(R.id.CheckedParameters);
        // Confirmation box that gates the buy button. Ticking it re-reads all three groups through
        // CheckChooseParameters; if any group is unset, the box unticks itself, shows the prompt
        // and keeps the button hidden.
        mCheckBoxCheckedParameters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mCheckBoxCheckedParameters.isChecked()) {

                    if (!CheckChooseParameters()){
                        mCheckBoxCheckedParameters.setChecked(false);
                        Lib.ShowMessage(v.getContext(), v.getContext().getResources().getString(R.string.Purchase_Activity_ChooseAllParameters), "");
                        mButtonBuy.setVisibility(View.INVISIBLE);
                        return;
                    }
                    mButtonBuy.setVisibility(View.VISIBLE);
                }
                else {
                    mButtonBuy.setVisibility(View.INVISIBLE);
                }

            }
        });

        // When the intent preset all three choices, the form scrolls 150 pixels down straight
        // away.
        if ((mFunction > 0) && (mPeriod > 0) && (mMethodPay > 0) && (mScroll != null)) {
            mScroll.scrollBy(0, 150);
        }

        mCheckBoxAdOff = findViewById(R.id.AdOff);

        // mButtonBuy is not bound until InitToolBarButtons runs after this method. Each preset
        // case checks a button before calling its setter, so the computed field is at least 1 and
        // the setter never reaches its mButtonBuy branch; this order has to be kept.
        switch (mFunction) {
            case 1:
                mRadioButtonFuncAdOff.setChecked(true);
                SetFunc();
                break;
            case 2:
                mRadioButtonFuncFullVersion.setChecked(true);
                SetFunc();
                break;
            case 3:
                mRadioButtonFuncChooseSound.setChecked(true);
                SetFunc();
                break;
            case 4:
                mRadioButtonFuncVibro.setChecked(true);
                SetFunc();
                break;
        }

        switch (mPeriod) {
            case 1:
                mRadioButtonPeriodOneDay.setChecked(true);
                SetPeriod();
                break;
            case 2:
                mRadioButtonPeriodMonth.setChecked(true);
                SetPeriod();
                break;
            case 3:
                mRadioButtonPeriodYear.setChecked(true);
                SetPeriod();
                break;
            case 4:
                mRadioButtonPeriodNoLimit.setChecked(true);
                SetPeriod();
                break;
        }

        // setChecked does not fire the click listeners above, so a preset store method does not
        // hide FuncVibro. It does get SetMethodPay's effect on PeriodOneDay.
        switch (mMethodPay) {
            case 1:
                mRadioButtonPayNZ.setChecked(true);
                SetMethodPay();
                break;
            case 2:
                mRadioButtonPayGooglePay.setChecked(true);
                SetMethodPay();
                break;
            case 3:
                mRadioButtonPaySamsung.setChecked(true);
                SetMethodPay();
                break;
            case 4:
                mRadioButtonPayHuawei.setChecked(true);
                SetMethodPay();
                break;
        }

        if(mAddOff){
            mCheckBoxAdOff.setChecked(true);
        }

    }

    /**
     * Derives mFunction from whichever function button is checked (0 if none), shows only the
     * matching details container, then refreshes the price. With no function it also hides the buy
     * button and unticks the confirmation box, so buying needs a fresh confirmation.
     */
    private void SetFunc(){

        if (mRadioButtonFuncAdOff.isChecked()){
            mFunction = 1;
        } else if (mRadioButtonFuncFullVersion.isChecked()){
            mFunction = 2;
        } else if (mRadioButtonFuncChooseSound.isChecked()){
            mFunction= 3;
        } else if (mRadioButtonFuncVibro.isChecked()){
            mFunction= 4;
        } else {
            mFunction= 0;
        }

        if (mFunction < 1){
            mButtonBuy.setVisibility(View.INVISIBLE);
            mCheckBoxCheckedParameters.setChecked(false);
        }

        switch (mFunction) {
            case 1:
                mContainerAdOff.setVisibility(View.VISIBLE);
                mContainerFullVersion.setVisibility(View.GONE);
                mContainerChooseSound.setVisibility(View.GONE);
                mContainerVibro.setVisibility(View.GONE);
                mContainerPayMoney.setVisibility(View.VISIBLE);
                break;
            case 2:
                mContainerAdOff.setVisibility(View.GONE);
                mContainerFullVersion.setVisibility(View.VISIBLE);
                mContainerChooseSound.setVisibility(View.GONE);
                mContainerVibro.setVisibility(View.GONE);
                mContainerPayMoney.setVisibility(View.VISIBLE);
                break;
            case 3:
                mContainerAdOff.setVisibility(View.GONE);
                mContainerFullVersion.setVisibility(View.GONE);
                mContainerVibro.setVisibility(View.GONE);
                mContainerChooseSound.setVisibility(View.VISIBLE);
                mContainerPayMoney.setVisibility(View.VISIBLE);
                break;
            // Function 4 hides the price container mContainerPayMoney, which the other functions
            // show.
            case 4:
                mContainerAdOff.setVisibility(View.GONE);
                mContainerFullVersion.setVisibility(View.GONE);
                mContainerChooseSound.setVisibility(View.GONE);
                mContainerVibro.setVisibility(View.VISIBLE);
                mContainerPayMoney.setVisibility(View.INVISIBLE);
                break;
            // With no function the details containers are removed, while mContainerPayMoney keeps
            // its last visibility.
            default:
                mContainerAdOff.setVisibility(View.GONE);
                mContainerFullVersion.setVisibility(View.GONE);
                mContainerChooseSound.setVisibility(View.GONE);
                mContainerVibro.setVisibility(View.GONE);
                break;
        }

        if ((mScroll != null) && (mFunction > 0)) {
            mScroll.scrollBy(0, 150);
        }

        SetPrice();

    }

    /**
     * Same pattern for the period group. A set period scrolls the form 150 pixels down; an unset
     * one hides the buy button and clears the confirmation.
     */
    private void SetPeriod(){

        if (mRadioButtonPeriodOneDay.isChecked()){
            mPeriod = 1;
        } else if (mRadioButtonPeriodMonth.isChecked()){
            mPeriod = 2;
        } else if (mRadioButtonPeriodYear.isChecked()){
            mPeriod= 3;
        }else if (mRadioButtonPeriodNoLimit.isChecked()){
            mPeriod= 4;
        } else {
            mPeriod= 0;
        }

        if (mPeriod < 1){
            mButtonBuy.setVisibility(View.INVISIBLE);
            mCheckBoxCheckedParameters.setChecked(false);
        } else if ((mScroll != null)) {
            mScroll.scrollBy(0, 150);
        }

        SetPrice();
    }

    /**
     * Derives mMethodPay. The store methods disable PeriodOneDay, and if it was checked they also
     * clear it and set mPeriod to 0. For example, period 1 followed by PayGooglePay gives mPeriod
     * 0 and mCurrentIDSKU null, the price shows 0.0, and the confirmation box will refuse until
     * another period is chosen.
     */
    private void SetMethodPay(){

        if (mRadioButtonPayNZ.isChecked()){
            mMethodPay = 1;
            // Only PayNZ re-enables PeriodOneDay, undoing the disable applied by the store
            // methods.
            mRadioButtonPeriodOneDay.setEnabled(true);
        }else if (mRadioButtonPayGooglePay.isChecked()) {
            mMethodPay = 2;
            if (mRadioButtonPeriodOneDay.isChecked()) {
                mPeriod = 0;
                mRadioButtonPeriodOneDay.setChecked(false);
            }
            mRadioButtonPeriodOneDay.setEnabled(false);
        }else if (mRadioButtonPaySamsung.isChecked()){
            mMethodPay = 3;
            if (mRadioButtonPeriodOneDay.isChecked()) {
                mPeriod = 0;
                mRadioButtonPeriodOneDay.setChecked(false);
            }
            mRadioButtonPeriodOneDay.setEnabled(false);
        }else if (mRadioButtonPayHuawei.isChecked()){
            mMethodPay = 4;
            if (mRadioButtonPeriodOneDay.isChecked()) {
                mPeriod = 0;
                mRadioButtonPeriodOneDay.setChecked(false);
            }
            mRadioButtonPeriodOneDay.setEnabled(false);
        } else {
            mMethodPay= 0;
        }

        if (mMethodPay < 1){
            mButtonBuy.setVisibility(View.INVISIBLE);
            mCheckBoxCheckedParameters.setChecked(false);
        } else if ((mScroll != null)) {
            mScroll.scrollBy(0, 150);
        }

        SetPrice();
    }

    /**
     * Re-reads all three groups and reports true only when function, period and method are all
     * non-zero. Each setter refreshes the price, so one call runs SetPrice three times.
     */
    private Boolean CheckChooseParameters(){

        SetFunc();
        SetPeriod();
        SetMethodPay();

        if ((mFunction != 0) && (mPeriod != 0) && (mMethodPay != 0)){
            return true;
        }
        return false;
    }

    /**
     * Binds the buy and back buttons. Buy starts the path chosen by mMethodPay: method 1 saves
     * straight from the balance, and methods 2 and 4 first ask the server through a check task
     * that launches the store payment only on answer 4.
     */
    private void InitToolBarButtons(){

        mButtonBuy = findViewById(R.id.Buy);
        mButtonBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Re-checks the confirmation box at tap time instead of relying on the button's
                // visibility alone.
                if (!mCheckBoxCheckedParameters.isChecked()){
                    Lib.ShowMessage(v.getContext(), v.getContext().getResources().getString(R.string.Purchase_Activity_ChooseAllParameters), "");
                    return;
                }

                switch (mMethodPay) {
                    case 1:
                        // Balance purchase with no order number, currency "NZ" and the amount from
                        // SetPrice. If mAmount is 0 or mIDUser is still 0, CreatePurch sends
                        // nothing.
                        new PurchaseActivity.CreatePurch(mContext, mIDUser, null, mFunction, mPeriod, mMethodPay, "NZ", mAmount).execute();
                        break;
                    case 2:
                        // Null when no SKU maps to the selection, for example function 4, so there
                        // is nothing to buy.
                        if(mCurrentIDSKU == null){
                            return;
                        }
                        new PurchInGoogle(mContext, mIDUser, mFunction, mCurrentIDSKU).execute();
                        break;
                    case 3:
                        break;
                    case 4:
                        if(mCurrentIDProductHuawei == null){
                            return;
                        }
                        new PurchInHuawei(mContext, mIDUser, mFunction, mCurrentIDProductHuawei).execute();
                        break;
                }
            }
        });

        if (mCheckBoxCheckedParameters.isChecked()) {
            mButtonBuy.setVisibility(View.VISIBLE);
        }

        ImageButton buttonBack = findViewById(R.id.Back);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Called once prices have loaded, so the fields and the displayed price are recomputed from
     * the radio buttons against the fresh price table.
     */
    private void SetValueElements(){
        CheckChooseParameters();
    }

    /**
     * Recomputes mAmount and mCurrency for the current selection and writes the price text. Both
     * store ids are resolved first because methods 2 and 4 find their product by those ids. Method
     * 3 leaves mAmount and mCurrency as they were.
     */
    private void SetPrice() {

        SetCurrentSKU();
        SetCurrentProductHuawei();

        switch (mMethodPay) {
            case 1:
                mCurrency = null;
                if (mPrices != null) {
                    // price keeps the last row examined even when nothing matches, which is why
                    // FlagExist, not price != null, decides. Example: rows (func 1, pay 1, period
                    // 2) and (func 2, pay 1, period 2) with a selection of function 2, method 1,
                    // period 2 stop at the second row and take its Price.
                    Price price = null;
                    boolean FlagExist = false;
                    for (int i = 0; i < mPrices.size(); i++) {
                        price = (Price) mPrices.get(i);
                        if ((price.IDFunc == mFunction) && (price.IDTypePay == mMethodPay) && (price.IDPeriod == mPeriod)) {
                            FlagExist = true;
                            break;
                        }
                    }

                    if ((price != null) && FlagExist) {
                        mAmount = price.Price;
                    } else {
                        mAmount = (float) 0;
                    }
                } else {
                    mAmount = (float) 0;
                }
                break;
            case 2:
                mAmount = (float) 0;
                mCurrency = null;
                if ((mAvaibleItemGooglePlay != null)&&(mFunction > 0)&&(mPeriod > 0)) {
                    for (int i = 0; i < mAvaibleItemGooglePlay.size(); i++) {
                        SkuDetails price = mAvaibleItemGooglePlay.get(i);
                        // The SKUs here hold only letters, digits and underscores, so matches
                        // works as an exact comparison.
                        if ((price != null)&&price.getSku().matches(mCurrentIDSKU)) {
                            try {
                                // Only digits, commas, dots and spaces are kept, then commas
                                // become dots. "4,99 €" becomes "4.99 " and parses to 4.99,
                                // because parseFloat ignores surrounding whitespace. Anything that
                                // cannot be parsed falls back to 0.
                                mAmount = Float.parseFloat(price.getPrice()
                                        .replaceAll("[^,.0-9 ]", "")
                                        .replace(",", "."));
                            } catch (Exception e) {
                                mAmount = (float) 0;
                            }
                            mCurrency = price.getPriceCurrencyCode();
                            break;
                        }
                    }
                }
                break;
            case 3:
                break;
            case 4:
                mAmount = (float) 0;
                mCurrency = null;
                if ((mAvaibleItemHuawei != null)&&(mFunction > 0)&&(mPeriod > 0)) {
                    for (int i = 0; i < mAvaibleItemHuawei.size(); i++) {
                        ProductInfo price = mAvaibleItemHuawei.get(i);
                        if ((price != null)&&price.getProductId().matches(mCurrentIDProductHuawei)) {
                            try {
                                // Applies the same cleanup to the Huawei price string before
                                // parsing it.
                                String String = price.getPrice().toString().replaceAll("[^,.0-9 ]", "").replace(",", ".");
                                mAmount = Float.parseFloat(String);
                            } catch (Exception e) {
                                mAmount = (float) 0;
                            }
                            mCurrency = price.getCurrency();
                            break;
                        }
                    }
                }
                break;
            default:
                mAmount = (float) 0;
                break;
        }

        // Method 1 shows a rounded whole number next to the coin icon, so 49.6 shows as 50. Store
        // methods append the currency code and keep decimals only when the amount is above its
        // rounded value: 4.2 shows "4.2 EUR" and 149.0 shows "149 EUR".
        if (mAmount > 0) {
            if (mMethodPay == 1) {
                mViewPrice.setText(Integer.toString(Math.round(mAmount)));
                mIconCoin.setVisibility(View.VISIBLE);
            }else {
                mIconCoin.setVisibility(View.GONE);
                if ((mMethodPay == 2)||(mMethodPay == 3)||(mMethodPay == 4)) {
                    if (mCurrency == null){
                        mViewPrice.setText("0");
                    } else {
                        if ((mAmount - (Math.round(mAmount)) > 0)) {
                            mViewPrice.setText(Float.toString(mAmount) + " " + mCurrency);
                        } else {
                            Integer Num = Math.abs(Math.round(mAmount));
                            mViewPrice.setText(Integer.toString(Num) + " " + mCurrency);
                        }
                    }
                }
            }
        }
        else {
            // Zero or unmatched amounts show "0.0" and hide the coin icon.
            mViewPrice.setText(Float.toString((float) 0));
            mIconCoin.setVisibility(View.GONE);
        }
    }

    /**
     * Maps function and period to the Play SKU for method 2; function 2 with period 3 gives
     * "fullversion_year". The ids must be among those queried in GetItemsGooglePlay, or SetPrice
     * and PayInGooglePlay find no details. Function 4, any other method, or an unset function or
     * period gives null.
     */
    private void SetCurrentSKU(){
        if ((mMethodPay == 2)&&(mPeriod >= 1)&&(mFunction >= 1)) {
            switch (mFunction) {
                case 1: //adoff
                    if (mPeriod == 2){
                        mCurrentIDSKU = "adoff_month";
                    } else if (mPeriod == 3) {
                        mCurrentIDSKU = "adoff_year";
                    } else if (mPeriod == 4) {
                        mCurrentIDSKU = "adoff_nolimittime";
                    }
                    break;
                case 2: //fullversion
                    if (mPeriod == 2){
                        mCurrentIDSKU = "fullversion_month2";
                    } else if (mPeriod == 3) {
                        mCurrentIDSKU = "fullversion_year";
                    } else if (mPeriod == 4) {
                        mCurrentIDSKU = "fullversion_nolimittime";
                    }
                    break;
                case 3: //choosesound
                    if (mPeriod == 2){
                        mCurrentIDSKU = "choosesound_month";
                    } else if (mPeriod == 3) {
                        mCurrentIDSKU = "choosesound_year";
                    } else if (mPeriod == 4) {
                        mCurrentIDSKU = "choosesound_nolimit";
                    }
                    break;
                default:
                    mCurrentIDSKU = null;
            }

        } else {
            mCurrentIDSKU = null;
        }
    }

    private void RefreshBalance(int Balance) {
        // Shows the balance that LoadPrice read from preferences.
        TextView ViewBalance = findViewById(R.id.PaidFunc_Balance);
        ViewBalance.setText(Integer.toString(Balance));
    }

    /**
     * Runs after CreatePurch has saved a transaction. It applies the ad-off choice, asks Lib to
     * refresh the enabled functions and balance for mIDUser, then opens
     * ParentOperationTrans_Activity for the new transaction. This activity stays open, so onStart
     * reloads everything when the user comes back.
     */
    public void GoodResultAfterPurch(Float IDNewTrans) {

        if (IDNewTrans == null) {
            return;
        }

        if (mCheckBoxAdOff.isChecked()) {
            Lib.setEnableAd(mContext, false);
        }

        Lib.RefreshEnabledFunc(PurchaseActivity.this, mIDUser);

        Lib.RefreshBalanceFrommySQL(PurchaseActivity.this, mIDUser);

        Intent intent = new Intent(mContext, ParentOperationTrans_Activity.class);

        // A Float argument binds to the Serializable overload of putExtra, so the receiver has to
        // read it with getSerializableExtra, not getFloatExtra.
        intent.putExtra("REMINDER"+".ID_TRANS", IDNewTrans);

        startActivity(intent);

    }
    /**
     * Loads the user id, cached balance and price table in the background. Its post step either
     * closes the activity with result 1 when the user or the prices are missing, or publishes
     * mIDUser and recomputes the selection. Its mContext and mActivity fields shadow the outer
     * ones.
     */
    private class LoadPrice extends LoadFromDB {
        Context mContext;
        int IDUser;
        AppCompatActivity mActivity;
        int mBalance;

        public LoadPrice(Context context, AppCompatActivity Activity){
            super(context, false);
            mActivity = Activity;
            mContext = context;
        }

        public void LoadInBackground() {
            Boolean FlagRegistered =true;

            // Lib.GetIDUser gets the device id with FlagRegistered true. A result below 1 makes
            // the post step close the activity.
            IDUser = Lib.GetIDUser(mContext, FlagRegistered, Lib.DeviceID(mContext), null, false);

            mBalance = Lib.GetBalancePreferences(mContext);

            GetPrice Price = new GetPrice();
            // Assigns the outer mPrices directly, replacing the empty list it was initialised
            // with.
            mPrices = Price.Get(1);
            // FlagResultOK is set only when the price request reported no error. Otherwise the
            // post step decides between closing and retrying.
            if (!Price.FlagError) {
                FlagResultOK= true;
            }
        }

        public void LoadPostExecute(){

            // The activity may have been closed while the load ran; in that case no views are
            // touched.
            if (mActivity.isFinishing()) {
                return;
            }

            // The balance is shown even when the load failed, using the value cached in
            // preferences.
            RefreshBalance(mBalance);

            // FlagResultOK or FlagError ends the attempt. With neither flag set, a fresh LoadPrice
            // is retried using the base class's retry count and start time.
            if (FlagResultOK || FlagError) {

                // Missing prices or no valid user id leave the form unusable, so the activity
                // returns result code 1 to its caller and closes.
                if ((mPrices == null) || (IDUser < 1)) {

                    Intent intent = new Intent();
                    setResult(1, intent);

                    finish();
                    return;
                }

                mIDUser= IDUser;

                SetValueElements();

                mLayoutProgressBar.setVisibility(View.GONE);
            }else{
                new LoadPrice(mContext, mActivity).RunAgain(CountTryAgain, StartTime);
            }
        }

        @Override
        public void LoadPreExecute() {
            mLayoutProgressBar.setVisibility(View.VISIBLE);
        }

    }

    private void InitBilling(){
        // Creates the Play client with pending purchases enabled and a purchase listener, then
        // connects. GetItemsGooglePlay runs only after a successful setup, so until then method 2
        // shows a price of 0.0.
        mBillingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        // Each purchase in an OK update goes to handlePurchase. Cancelled or
                        // failed flows and a null list are ignored.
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
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    GetItemsGooglePlay();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private List<Purchase> GetPurchasesGoogle() {
        Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        return purchasesResult.getPurchasesList();
    }

    /**
     * Queries details for all nine one-time (INAPP) SKUs. The list is cleared on every response,
     * so a failed query empties it without refreshing the displayed price; only a successful query
     * calls SetPrice.
     */
    private void GetItemsGooglePlay(){

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        List<String> skuList = new ArrayList<> ();

        skuList.add("adoff_month");
        skuList.add("adoff_year");
        skuList.add("adoff_nolimittime");

        skuList.add("choosesound_month");
        skuList.add("choosesound_year");
        skuList.add("choosesound_nolimit");

        skuList.add("fullversion_month2");
        skuList.add("fullversion_year");
        skuList.add("fullversion_nolimittime");

        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        mBillingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        if(mAvaibleItemGooglePlay != null) {
                            mAvaibleItemGooglePlay.clear();
                        } else {
                            mAvaibleItemGooglePlay = new ArrayList<>();
                        }
                        if ((billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)&&(skuDetailsList != null)) {
                            for (SkuDetails skuDetails : skuDetailsList) {
                                mAvaibleItemGooglePlay.add(skuDetails);
                            }
                            SetPrice();
                        }
                    }
                });

    }

    /**
     * Launches the Play purchase sheet for the SKU that the server check approved. It returns
     * silently when the SKU has no loaded details, for example before GetItemsGooglePlay has
     * answered. The outcome arrives in the PurchasesUpdatedListener set in InitBilling.
     */
    public void PayInGooglePlay(String SKU){

        if (! ((SKU != null)&&(mAvaibleItemGooglePlay != null))){
           return;
        }

        SkuDetails skuDetailsPay = null;

        for(int i = 0; i < mAvaibleItemGooglePlay.size(); i++){

            SkuDetails skuDetails = mAvaibleItemGooglePlay.get(i);

            if(skuDetails.getSku().matches(SKU)){
                skuDetailsPay = skuDetails;
                break;
            }
        }

        if (skuDetailsPay == null) {
            return;
        }

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetailsPay)
                .build();
        mBillingClient.launchBillingFlow(PurchaseActivity.this, billingFlowParams);
    }

    /**
     * Consumes the purchase so the same one-time product can be bought again. Only when
     * consumption reports OK is the purchase recorded through CreatePurch with the Play order id.
     * Function, period, method, currency and amount are read from the activity fields when the
     * consume callback runs.
     */
    void handlePurchase(Purchase purchase) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                    new CreatePurch(mContext, mIDUser, purchase.getOrderId(), mFunction, mPeriod, mMethodPay, mCurrency, mAmount).execute();
            }
        };

        mBillingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Server pre-check for a Play purchase through CheckBeforePurch with the user and function
     * ids. Answer 4 launches the Play flow, answer 3 shows the
     * Purchase_Activity_isExistFuncNoLimitPeriod message, and anything else shows the API error
     * with code 9.
     */
    private class PurchInGoogle extends LoadFromDB {
        Context mContext;
        int IDFunc;
        int IDUser;
        String IDSKU;
        Integer ResultAnswer;

        public PurchInGoogle(Context context, int OurUserID, int OurFunction, String OurSKU){
            super(context, true);
            mContext = context;
            IDUser = OurUserID;
            IDFunc = OurFunction;
            IDSKU = OurSKU;
        }

        public void LoadInBackground() {

            if ((IDUser > 0)&&(IDFunc > 0)) {
                CheckBeforePurch CheckB = new CheckBeforePurch(IDUser, IDFunc);

                // On error the value returned by Check() is kept; on success it is replaced by
                // CheckB.ResultAnswer.
                ResultAnswer = CheckB.Check();

                if (!CheckB.FlagError) {
                    FlagResultOK = true;
                    ResultAnswer = CheckB.ResultAnswer;
                }
            }
        }

        public void LoadPostExecute(){

            if ((FlagResultOK || FlagError)) {

                mLayoutProgressBar.setVisibility(View.GONE);

                // A null answer ends the task without any message.
                if (ResultAnswer == null){
                    return;
                }

                switch (ResultAnswer) {

                    // The default label comes first, but Java still matches case 3 and case 4
                    // before falling back to it.
                    default: {
                        Lib.ShowMessage(mContext, mContext.getResources().getString(R.string.request_activity_error_api)
                                + " " + Integer.toString(9), "");
                    }
                    break;
                    case 3: {
                        Lib.ShowMessage(mContext, mContext.getResources().getString(R.string.Purchase_Activity_isExistFuncNoLimitPeriod), "");
                    }
                    break;
                    case 4:
                        PayInGooglePlay(IDSKU);
                        break;

                }
            }else{
                // With neither flag set, the check is retried through a new instance carrying the
                // same arguments.
                new PurchInGoogle(mContext, IDUser, IDFunc, IDSKU).RunAgain(CountTryAgain, StartTime);
            }

        }

        @Override
        public void LoadPreExecute() {
            mLayoutProgressBar.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Saves a purchase on the server through NewPurch and reacts to the answer. All three payment
     * paths use it: Num is null for balance purchases and holds the store order id otherwise.
     */
    private class CreatePurch extends LoadFromDB {
        Context mContext;
        String Currency = null;
        int IDUser;
        int IDFunc;
        int IDPeriod;
        String Num;
        int IDTypePay;
        Float Amount;
        Float IDNewTrans;
        Integer ResultAnswer;

        public CreatePurch(Context context, int OurUserID, String OurNum, int OurFunction, int OurPeriod, int OurIDTypePay, String OurCurrency, Float OurAmount){
            super(context, true);
            mContext = context;
            IDUser = OurUserID;
            IDFunc = OurFunction;
            IDPeriod = OurPeriod;
            IDTypePay = OurIDTypePay;
            Currency = OurCurrency;
            Amount = OurAmount;
            Num = OurNum;
        }

        public void LoadInBackground() {
            // Nothing is sent unless every id is positive, a currency is given and the amount is
            // above 0, so a selection whose price resolved to 0 is never saved.
            if ((IDUser > 0)&&(IDFunc > 0)&&(IDPeriod > 0)&&(IDTypePay > 0)&&(Currency != null)&&(Amount > 0)) {
                NewPurch CheckB = new NewPurch(IDUser, Num, IDFunc, IDPeriod, Currency, IDTypePay, Amount);

                IDNewTrans = CheckB.Save();

                if (!CheckB.FlagError) {
                    FlagResultOK = true;
                    ResultAnswer = CheckB.ResultAnswer;
                }
            }
        }

        public void LoadPostExecute(){

            if ((FlagResultOK || FlagError)) {

                mLayoutProgressBar.setVisibility(View.GONE);

                if (ResultAnswer == null){
                    return;
                }

                // Answer -2 shows SmallBalance and -1 shows the API error. Answers 1 and 2 go on
                // to GoodResultAfterPurch when a transaction id came back, and 3 shows the
                // isExistFuncNoLimitPeriod message. Any other value shows nothing.
                switch (ResultAnswer) {

                    case -2:
                        Lib.ShowMessage(mContext, mContext.getResources().getString(R.string.SmallBalance), "");

                        break;
                    case -1:
                        Lib.ShowMessage(mContext, mContext.getResources().getString(R.string.request_activity_error_api)
                                + " " + Integer.toString(9), "");

                        break;
                    case 1:
                        if (IDNewTrans != null) {
                            GoodResultAfterPurch(IDNewTrans);
                        } else {
                            Lib.ShowMessage(mContext, mContext.getResources().getString(R.string.request_activity_error_api)
                                    + " " + Integer.toString(9), "");
                        }
                        break;
                    case 2:
                        if (IDNewTrans != null) {
                            GoodResultAfterPurch(IDNewTrans);
                        } else {
                            Lib.ShowMessage(mContext, mContext.getResources().getString(R.string.request_activity_error_api)
                                    + " " + Integer.toString(9), "");
                        }

                        break;
                    case 3:
                        Lib.ShowMessage(mContext, mContext.getResources().getString(R.string.Purchase_Activity_isExistFuncNoLimitPeriod), "");

                        break;
                }
            }else{
                // Retries only while no transaction id has come back, so a save that already
                // produced one is not sent again.
                if (IDNewTrans == null) {
                    new PurchaseActivity.CreatePurch(mContext, IDUser, Num, IDFunc, IDPeriod, IDTypePay, Currency, Amount).RunAgain(CountTryAgain, StartTime);
                }
            }
        }

        @Override
        public void LoadPreExecute() {
            mLayoutProgressBar.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Clears and reloads Huawei product info for nine ids, all requested as consumables. The month
     * and year ids end in an underscore, unlike the Play SKUs, and must match those in
     * SetCurrentProductHuawei.
     */
    private void GetItemsHuawei() {

        mAvaibleItemHuawei.clear();
        List<String> productList = new ArrayList<>();

        productList.add("fullversion_nolimittime");
        productList.add("choosesound_nolimit");
        productList.add("adoff_nolimittime");

        productList.add("fullversion_month_");
        productList.add("fullversion_year_");
        productList.add("adoff_year_");
        productList.add("adoff_month_");
        productList.add("choosesound_year_");
        productList.add("choosesound_month_");

        ProductInfoReq req = new ProductInfoReq();
        // priceType: 0: consumable; 1: subscription
        req.setPriceType(0);
        req.setProductIds(productList);

        Task<ProductInfoResult> task = Iap.getIapClient(mActivity).obtainProductInfo(req);
        task.addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
            @Override
            public void onSuccess(ProductInfoResult result) {
                // Obtain the product information.
                List<ProductInfo> productList = result.getProductInfoList();
                // A null or empty result leaves the list empty and the previously displayed price
                // unchanged.
                if ((productList != null)&&(productList.size()>0)) {
                    for (ProductInfo product : productList) {
                        mAvaibleItemHuawei.add(product);
                    }
                    SetPrice();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    apiException.getStatusCode();
                }

            }
        });

    }

    /**
     * Huawei counterpart of SetCurrentSKU; function 1 with period 2 gives "adoff_month_". Every
     * product uses price type 0, which ConfirmPurchHuawei later consumes. Function 4, any other
     * method, or an unset choice gives null.
     */
    private void SetCurrentProductHuawei() {
        if  ((mMethodPay == 4)&&(mPeriod >= 1)&&(mFunction >= 1)) {
            switch (mFunction) {
                case 1: //adoff
                    if (mPeriod == 2){
                        mCurrentIDProductHuawei = "adoff_month_";
                        mCurrentPriceTypeHuawei = 0;
                    } else if (mPeriod == 3) {
                        mCurrentIDProductHuawei = "adoff_year_";
                        mCurrentPriceTypeHuawei = 0;
                    } else if (mPeriod == 4) {
                        mCurrentIDProductHuawei = "adoff_nolimittime";
                        mCurrentPriceTypeHuawei = 0;
                    }
                    break;
                case 2: //fullversion
                    if (mPeriod == 2){
                        mCurrentIDProductHuawei = "fullversion_month_";
                        mCurrentPriceTypeHuawei = 0;
                    } else if (mPeriod == 3) {
                        mCurrentIDProductHuawei = "fullversion_year_";
                        mCurrentPriceTypeHuawei = 0;
                    } else if (mPeriod == 4) {
                        mCurrentIDProductHuawei = "fullversion_nolimittime";
                        mCurrentPriceTypeHuawei = 0;
                    }
                    break;
                case 3: //choosesound
                    if (mPeriod == 2){
                        mCurrentIDProductHuawei = "choosesound_month_";
                        mCurrentPriceTypeHuawei = 0;
                    } else if (mPeriod == 3) {
                        mCurrentIDProductHuawei = "choosesound_year_";
                        mCurrentPriceTypeHuawei = 0;
                    } else if (mPeriod == 4) {
                        mCurrentIDProductHuawei = "choosesound_nolimit";
                        mCurrentPriceTypeHuawei = 0;
                    }
                    break;
                default:
                    mCurrentIDProductHuawei = null;
                    break;
            }
        } else {
            mCurrentIDProductHuawei = null;
        }
    }

    // Huawei
    public void PayInHuawei(String pID) {

        // Asks Huawei IAP for a purchase intent for pID with the current price type. When the
        // status carries a resolution, the payment page opens with request code 4001 and its
        // result comes back through onActivityResult.
        if (pID == null)
            return;

        PurchaseIntentReq req = new PurchaseIntentReq();

        req.setProductId(pID);
        req.setPriceType(mCurrentPriceTypeHuawei);
        Task<PurchaseIntentResult> task = Iap.getIapClient(mActivity).createPurchaseIntent(req);
        task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                // Obtain the payment result.
                Status status = result.getStatus();
                // Without a resolution no page opens and the purchase goes no further.
                if (status.hasResolution()) {
                    try {
                        // Pull up the page for in-app purchases.
                        status.startResolutionForResult(mActivity, 4001);
                    } catch (IntentSender.SendIntentException exp) {
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    apiException.getStatus();
                    apiException.getStatusCode();
                }
            }
        });
    }

    /**
     * Consumes the paid Huawei purchase by its token, then records it. The consume result supplies
     * the order id and currency, while function, period, method and amount come from the activity
     * fields at callback time.
     */
    private void ConfirmPurchHuawei(String inAppPurchaseData) {

        String purchaseToken = "";
        try {
            purchaseToken = new InAppPurchaseData(inAppPurchaseData).getPurchaseToken();
        } catch (JSONException e) {
        }

        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        // Use the purchaseToken from the InAppPurchaseData of the successful payment.
        req.setPurchaseToken(purchaseToken);

        Task<ConsumeOwnedPurchaseResult> task = Iap.getIapClient(mActivity).consumeOwnedPurchase(req);
        task.addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(ConsumeOwnedPurchaseResult result) {
                // Obtain the consumption result.
                InAppPurchaseData inAppPurchaseData = null;
                try {
                    inAppPurchaseData = new InAppPurchaseData(result.getConsumePurchaseData());
                } catch (JSONException ignored) {
                }
                if (inAppPurchaseData == null) {
                    return;
                }

                String OrderID = inAppPurchaseData.getOrderID();
                String Currency = inAppPurchaseData.getCurrency();

                //create purch
                if((!(mIDUser > 0))||
                    (OrderID == null)||
                    (!(mFunction > 0))||
                    (!(mPeriod > 0))||
                    (!(mMethodPay > 0))||
                    (Currency == null)||
                    (mAmount == null)){
                    return;
                }

                // The saved amount is mAmount, which was parsed earlier from the product's
                // displayed price rather than read from the purchase data.
                new CreatePurch(mContext, mIDUser, OrderID, mFunction, mPeriod, mMethodPay, Currency, mAmount).execute();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    apiException.getStatus();
                    apiException.getStatusCode();
                }
            }
        });

    }

    /**
     * Same server pre-check as PurchInGoogle, except that answer 4 opens the Huawei payment
     * through PayInHuawei. The constructor argument OurIDPurch is stored as the function id.
     */
    private class PurchInHuawei extends LoadFromDB {
        Context mContext;
        int IDFunc;
        int IDUser;
        String IDProduct;
        Integer ResultAnswer;

        public PurchInHuawei(Context context, int OurUserID, int OurIDPurch, String OurIDProduct){
            super(context, true);
            mContext = context;
            IDUser = OurUserID;
            IDFunc = OurIDPurch;
            IDProduct = OurIDProduct;
        }

        public void LoadInBackground() {

            if ((IDUser > 0)&&(IDFunc > 0)) {
                CheckBeforePurch CheckB = new CheckBeforePurch(IDUser, IDFunc);

                ResultAnswer = CheckB.Check();

                if (!CheckB.FlagError) {
                    FlagResultOK = true;
                    ResultAnswer = CheckB.ResultAnswer;
                }
            }
        }

        public void LoadPostExecute(){

            if ((FlagResultOK || FlagError)) {

                mLayoutProgressBar.setVisibility(View.GONE);

                if (ResultAnswer == null){
                    return;
                }

                switch (ResultAnswer) {

                    default: {
                        Lib.ShowMessage(mContext, mContext.getResources().getString(R.string.request_activity_error_api)
                                + " " + Integer.toString(9), "");
                    }
                    break;
                    case 3: {
                        Lib.ShowMessage(mContext, mContext.getResources().getString(R.string.Purchase_Activity_isExistFuncNoLimitPeriod), "");
                    }
                    break;
                    case 4:
                        PayInHuawei(IDProduct);
                        break;

                }
            }else{
                new PurchInHuawei(mContext, IDUser, IDFunc, IDProduct).RunAgain(CountTryAgain, StartTime);
            }

        }

        @Override
        public void LoadPreExecute() {
            mLayoutProgressBar.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Records whether Huawei payment is offered. Enabling loads the products and shows PayHuawei;
     * disabling disables PayHuawei and removes it from the layout with GONE.
     */
    private void SetEnableHuawei(boolean Enable){

        mFlagEnablePurchHuawei = Enable;

        if (Enable) {
            GetItemsHuawei();
            mRadioButtonPayHuawei.setEnabled(true);
            mRadioButtonPayHuawei.setVisibility(View.VISIBLE);
        } else {
            mRadioButtonPayHuawei.setEnabled(false);
            mRadioButtonPayHuawei.setVisibility(View.GONE);
        }

    }

    private void SetAdOff(){
    }
}
