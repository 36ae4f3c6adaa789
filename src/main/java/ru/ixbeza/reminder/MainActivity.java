/*
 * Provides the app's main screen and, through its public static finals, a shared table of
 * constants: preference and intent-extra keys, status and type codes, timeouts, overlay positions
 * and store product identifiers. On creation the activity reads the user id from its intent and
 * builds the rewarded-ad helper, the navigation drawer, the tab pager and the balance display. It
 * then registers a receiver that lets broadcasts switch pages, refresh the balance, show the
 * premium icon or ask for a rewarded ad. Page changes go out as ID_TO_PAGE_ACTIVITY broadcasts.
 * Drawer items open the transaction, paid-function and settings screens, and their result codes
 * choose which ad call follows.
 */
package ru.ixbeza.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import ru.ixbeza.reminder.Ad.Ad;
import ru.ixbeza.reminder.Lib.Lib;
import ru.ixbeza.reminder.PaidFunc.FunctionsActivity;
import ru.ixbeza.reminder.Settings.SettingsActivity;
import ru.ixbeza.reminder.Tabs.SectionsPagerAdapter;
import ru.ixbeza.reminder.Transactions.TransactionsActivity;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Kept as a field so the listeners and the receiver can pass the activity to Lib and Ad
     * without qualifying this.
     */
    final Context mContext = this;
    /**
     * Stays null unless ads were enabled and a positive user id was present in onCreate, so every
     * use below checks it for null first.
     */
    private Ad mAd;
    private ImageView mIconDiamont;
    private  DrawerLayout   drawer;
    private NavigationView  navigationView;
    private View            mRootView; // для показа внизу snackbar
    /**
     * Read from the ID_USER extra with a default of 0, and only values above 0 count as a
     * logged-in user; ID_NOT_LOGIN_USER (-100) and a missing extra both fail those checks.
     */
    private int             mIDUser;

    public static final String ENCRYPT_KEY = "ENCRYPT_KEY_PLACEHOLDER";
    /**
     * Marker strings kept with the encryption key so that encrypt and decrypt failures have fixed
     * values to compare against.
     */
    public static final String ERROR_ENCRYPT = "ErrorEncrypt";
    public static final String ERROR_DECRYPT = "ErrorDecrypt";
    public static final int ID_REPEART_ALARM = 123456;

    public static final String URL_SERVER_API = "http://203.0.113.10/API/REMINDER/";
    public static final String API_ENCRYPT_KEY = "API_ENCRYPT_KEY_PLACEHOLDER";
    public static final String IP_SERVER_MYSQL = "203.0.113.10";
    public static final String PORT_SERVER_MYSQL = "3306";
    /**
     * The interval is in milliseconds, and the two counts beside it set how many bad or successful
     * checks in a row are tallied.
     */
    public static final int INTERVAL_CHECK_INTERNET = 1000; // интервалы мс проверки подключения к интернету
    public static final int QUANTITY_CHECK_BAD_INTERNET = 1;
    public static final int QUANTITY_CHECK_SUCCESS_INTERNET = 3;
    public static final int INTERVAL_CHECK_SETTINGS = 10000;
    /**
     * The try timeouts are all in milliseconds, with the large select and insert variants given
     * 5000 instead of 3000 for bigger payloads such as audio.
     */
    public static final int MAX_TIME_TRY_CONNECT = 3000;       // в мс, выполнять try-catch когда прошло слишком длительное время, с одной попытки соединения
    public static final int MAX_TIME_SEVERAL_TRY_CONNECT = 10000;       // в мс, определяет кол-во попыток, сколько "скорее всего" плохой интернет
    public static final int MAX_TIME_TRY_SELECT = 3000;       // в мс, выполнять try-catch когда прошло слишком длительное время
    public static final int MAX_TIME_TRY_LARGE_SELECT = 5000; // в мс, выполнять try-catch когда прошло слишком длительное время выполнения запроса с большим результатом (несколько мб)
    public static final int MAX_TIME_TRY_INSERT = 3000;       // в мс, выполнять try-catch когда прошло слишком длительное время
    public static final int MAX_TIME_TRY_LARGE_INSERT = 5000; // в мс, выполнять try-catch когда прошло слишком длительное время загрузки аудиофайла (до 1 мб)
    public static final int MAX_TIME_TRY_UPDATE = 2000;       // в мс, выполнять try-catch когда прошло слишком длительное время
    public static final int MAX_TIME_TRY_DELETE = 3000;       // в мс, выполнять try-catch когда прошло слишком длительное время
    /**
     * With up to 10 attempts and a 500 ms pause between them, a retried operation waits at least
     * 4500 ms in pauses alone (9 gaps × 500) before any attempt time is counted.
     */
    public static final int QUANTITY_TRY_CONNECT = 10;
    public static final int PAUSE_TIME_BETWEEN_TRY = 500; // пауза в мс, между попытками выполнить операцию с базой данных

    /**
     * API error codes run from 1 to 9 and must stay distinct, since a single int carries which
     * failure happened.
     */
    public static final int API_ERROR_CONNECT = 1;
    public static final int API_ERROR_NULL_RESULT = 2;
    public static final int API_ERROR_SMALL_LENGTH_RESULT = 3;
    public static final int API_ERROR_GET_RESULT = 4;
    public static final int API_ERROR_LONG_TIME_TRY_EXECUTE = 5;
    public static final int API_ERROR_LONG_TIME_EXECUTE = 6;
    public static final int API_ERROR_MANY_QUANTITY_TRY_EXECUTE = 7;
    public static final int API_ERROR_IN_RUN_API = 8; // в этом значении функция runAPI не закончила выполняться
    public static final int API_ERROR_EXECUTE_IN_PURCHASE_ACTIVITY = 9;

    public static final int USERISLOGIN = 10;
    public static final int REPEAT_ALARM = 1;

    /**
     * Preference file and key names are stored on the device, so renaming one makes previously
     * saved values unreadable under the new name.
     */
    public final static String APP_PREFERENCES = "ReminderSettings";
    public final static String APP_PREFERENCES_FULL_VERSION = "ReminderSettingsFullVersion";
    public final static String APP_PREFERENCES_LAST_OFFER_FULL_VERSION = "ReminderSettingsLastOfferFullVersion";
    public final static String APP_PREFERENCES_STICKER_PLACE1 = "ReminderSettingsStickerPlace1";

    public final static String APP_PREFERENCES_STICKER_PLACE2 = "ReminderSettingsStickerPlace2";
    public final static String APP_PREFERENCES_STICKER_PLACE3 = "ReminderSettingsStickerPlace3";
    public final static String APP_PREFERENCES_STICKER_PLACE4 = "ReminderSettingsStickerPlace4";
    public final static String APP_PREFERENCES_STICKER_PLACE5 = "ReminderSettingsStickerPlace5";
    public final static String APP_PREFERENCES_STICKER_PLACE6 = "ReminderSettingsStickerPlace6";
    public final static String APP_PREFERENCES_STICKER_PLACE7 = "ReminderSettingsStickerPlace7";
    public final static String APP_PREFERENCES_STICKER_PLACE8 = "ReminderSettingsStickerPlace8";
    public final static String APP_PREFERENCES_STICKER_PLACE9 = "ReminderSettingsStickerPlace9";
    public final static String APP_PREFERENCES_STICKER_PLACE10 = "ReminderSettingsStickerPlace10";

    public final static String APP_PREFERENCES_PAID_FUNC_CHOOSE_SOUND = "ReminderSettingsPaidFuncChooseSound";
    public final static String APP_PREFERENCES_PAID_FUNC_VIBRO        = "ReminderSettingsPaidFuncVibro";
    public final static String APP_PREFERENCES_PAID_FUNC_DISABLE_AD   = "ReminderSettingsPaidFuncDisableAd";
    public final static String APP_PREFERENCES_ADVERTISING    = "ReminderSettingsAdvertising";
    public final static String APP_PREFERENCES_FORMAT_DATE    = "ReminderSettingsFormatDate";
    /**
     * 25200000 ms is 7 × 3600000, that is seven hours, matching MILLISECONDS_IN_HOUR below.
     */
    public final static long MIN_TIME_REPEAT_TIME = 25200000; // 7 часов
    /**
     * Key for the operating mode, paired with the codes 1 to 11 that follow; each code must stay
     * unique.
     */
    public final static String MODE_SERVICE = "REMINDER.MODE_SERVICE"; // режим работы сервиса
    public final static int MODE_SERVICE_ADD_WINDOW = 1;
    public final static int MODE_SERVICE_ADD_STICKER = 2;
    public final static int MODE_SERVICE_REMOVE_WINDOW = 3;
    public final static int MODE_SERVICE_REMOVE_STICKER = 4;
    public final static int MODE_SERVICE_CHECK_VIEWS = 5;
    public final static int MODE_SERVICE_CANCEL_REMINDER = 6;
    public final static int MODE_SERVICE_CHECK_TASKS = 7;
    public final static int MODE_SERVICE_CHECK_ALARM_REMINDERS = 8;
    public final static int MODE_SERVICE_UPDATE_VIEWS_BY_REMINDER = 9;
    public final static int MODE_SERVICE_REMOVE_VISIBLE_OBJECTS = 10;
    public final static int MODE_SERVICE_DELETE_REMINDER = 11;

    /**
     * Places 1 to 4 step down 150 at a time (80, 230, 380, 530), places 5 to 10 step 20 at a time
     * from 550 to 650, and DEFAULT_TOP_OVERLAY continues that step at 670, all at the same left
     * offset of 50.
     */
    public final static int PLACE1_TOP_OVERLAY  = 80;
    public final static int PLACE1_LEFT_OVERLAY = 50;
    public final static int PLACE2_TOP_OVERLAY  = 230;
    public final static int PLACE2_LEFT_OVERLAY = 50;
    public final static int PLACE3_TOP_OVERLAY  = 380;
    public final static int PLACE3_LEFT_OVERLAY = 50;
    public final static int PLACE4_TOP_OVERLAY  = 530;
    public final static int PLACE4_LEFT_OVERLAY = 50;
    public final static int PLACE5_TOP_OVERLAY  = 550;
    public final static int PLACE5_LEFT_OVERLAY = 50;
    public final static int PLACE6_TOP_OVERLAY  = 570;
    public final static int PLACE6_LEFT_OVERLAY = 50;
    public final static int PLACE7_TOP_OVERLAY  = 590;
    public final static int PLACE7_LEFT_OVERLAY = 50;
    public final static int PLACE8_TOP_OVERLAY  = 610;
    public final static int PLACE8_LEFT_OVERLAY = 50;
    public final static int PLACE9_TOP_OVERLAY  = 630;
    public final static int PLACE9_LEFT_OVERLAY = 50;

    public final static int PLACE10_TOP_OVERLAY  = 650;
    public final static int PLACE10_LEFT_OVERLAY = 50;

    public final static int DEFAULT_LEFT_OVERLAY = 50;
    public final static int DEFAULT_TOP_OVERLAY = 670;

    /**
     * Threshold for movement on a touch, used to tell a tap from a drag.
     */
    public final static int SENSIVITY_TOUCH = 10; // порог смещения при касании

    /**
     * Intent extra keys share the REMINDER. prefix, so a sender and a receiver must use these
     * constants and not retype the literals.
     */
    public final static String ID_REMINDER = "REMINDER.IDREMINDER";
    public final static String MODE_REMINDER_ACTIVITY = "REMINDER.MODE_REMINDER_ACTIVITY";
    public final static String ID_USER = "REMINDER.ID_USER";
    public final static String ID_TRANS = "REMINDER.ID_TRANS";
    /**
     * Extra whose value is one of the four ID_PERIOD_* codes directly below.
     */
    public final static String ID_PERIOD = "REMINDER.ID_PERIOD"; // период, на который приобретаем функцию, возможное значение ID_PERIOD_ONE_DAY, ID_PERIOD_NO_LIMIT, ID_PERIOD_YEAR, ID_PERIOD_MONTH
    public final static int ID_PERIOD_ONE_DAY = 1;
    public final static int ID_PERIOD_MONTH = 2;
    public final static int ID_PERIOD_YEAR = 3;
    public final static int ID_PERIOD_NO_LIMIT = 4;

    /**
     * Request modes and result codes are separate sets, and onActivityResult below switches on the
     * RESULT_* values.
     */
    public final static int MODE_ADD_REMINDER_ACTIVITY = 1;
    public final static int MODE_CHANGE_REMINDER_ACTIVITY = 2;
    public final static int RESULT_ADD_REMINDER       = 1;
    public final static int RESULT_CHANGE_REMINDER    = 2;
    public final static int RESULT_DELETE_REMINDER    = 3;
    public final static int RESULT_ERROR_SERVER       = 4;
    public final static int RESULT_SHOW_AD_AFTER_SETTINGS = 5;
    public final static int RESULT_SHOW_AD_AFTER_TRANS    = 6;

    /**
     * Derived times: MINUTE is 60 × 1000 = 60000, DEFAULT_INC_CURRENT_TIME is 15 × 60000 = 900000
     * and SOON_REMINDER_TIME is 5 × 60000 = 300000.
     */
    public static final long SECOND = 1000;
    public static final long MINUTE = 60 * SECOND;
    public static final long DEFAULT_INC_CURRENT_TIME = 15 * (60 * 1000); // 15 минут
    public static final long SOON_REMINDER_TIME = 5 * (60 * 1000); // 5 минут
    /**
     * 28800000 ms is 8 × 3600000, eight hours, and MILLISECONDS_IN_DAY is 24 × 3600000 = 86400000.
     */
    public static final long REPEAT_TIME_IF_NOT_SOON_REMINDER = 28800000; // 8 часов
    public static final long MILLISECONDS_IN_HOUR = 3600000; // 1 час
    public static final long MILLISECONDS_IN_DAY = 86400000; // 24 часа

    public static final int CONTROL_NUMBER_FOR_ENCRYPT = 212; // контрольное число для шифрования
    /**
     * Number of the newest table structure, to be raised whenever the schema changes.
     */
    public static final int VERSION_SQLLITE = 26; // последняя версия структуры таблиц
    /**
     * The default alarm id is the string "0" and not an int, so it is compared as text.
     */
    public static final String NULL_VALUE_ID_ALARM = "0"; // значение idalarm по умолчанию

    /**
     * Reminder and task statuses use the same three values: 0 off, 1 on, 2 complete.
     */
    public static final int STATUS_REMINDER_OFF = 0;
    public static final int STATUS_REMINDER_ON = 1;
    public static final int STATUS_REMINDER_COMPLETE = 2;

    public static final int STATUS_TASK_OFF = 0;
    public static final int STATUS_TASK_ON = 1;
    public static final int STATUS_TASK_COMPLETE = 2;

    /**
     * Reminder types from one-time (1) to yearly (7), each repeat period with its own code.
     */
    public static final int TYPE_REMINDER_ONETIME    = 1;
    public static final int TYPE_REMINDER_EVERYHOUR  = 2;
    public static final int TYPE_REMINDER_EVERYDAY   = 3;
    public static final int TYPE_REMINDER_EVERYWEEK  = 4;
    public static final int TYPE_REMINDER_EVERYMONTH = 5;
    public static final int TYPE_REMINDER_EVERYQUARTER = 6;
    public static final int TYPE_REMINDER_EVERYYEAR  = 7;
    public static final int TYPE_REMINDER_TASKS      = 3;

    public static final int SEND_REMINDER_IN_LAST_DAY_OF_MONTH = 1;

    /**
     * Function status uses 1 for on and 2 for off, so 0 is not a valid status here.
     */
    public static final int STATUS_FUNC_ON  = 1;
    public static final int STATUS_FUNC_OFF = 2;

    /**
     * Payment sources: ID_PAY_NZ means paying with the in-app currency named by
     * ID_VIRTUAL_CURRENCY, and the others mean the store billing systems.
     */
    public static final int ID_PAY_NZ = 1;
    public static final int ID_PAY_GOOGLE = 2;
    public static final int ID_PAY_SAMSUNG = 3;
    public static final int ID_PAY_HUAWEI = 4;

    public static final String ID_VIRTUAL_CURRENCY = "NZ";

    /**
     * Paid function ids; they line up with the APP_PREFERENCES_PAID_FUNC_* and full-version
     * preference keys above.
     */
    public static final int ID_PAID_FUNC_AD_OFF     = 1;
    public static final int ID_PAID_FUNC_FULL_VERSION = 2;
    public static final int ID_PAID_FUNC_CHOOSE_SOUND = 3;
    public static final int ID_PAID_FUNC_VIBRO        = 4;

    /**
     * Codes for the permission and capability checks, spaced by ten so they don't collide with
     * each other.
     */
    public static final int ENABLED_INTERNET = 20;
    public static final int ENABLED_READ_PHONE = 30;
    public static final int ENABLED_STORAGE = 40;
    public static final int ENABLED_OVERLAY = 50;
    public static final int ENABLED_ACCESSIBILITY = 60;

    public static final int TYPE_BEFORE = 1;
    public static final int TYPE_AFTER  = 2;

    // -------------------------------- начало блока переменных для работы с задачами
    public static final int TYPE_TASK_STICKER       = 1;
    /**
     * Task type codes are not in numeric order (window is 5, screen-on is 4), so code that
     * compares them must match values and not positions.
     */
    public static final int TYPE_TASK_NOTIFICATION  = 2;
    public static final int TYPE_TASK_SOUND         = 3;
    public static final int TYPE_TASK_WINDOW        = 5;
    public static final int TYPE_TASK_SCREEN_ON     = 4;
    public static final int TYPE_TASK_VIBRO         = 6;

    public static final long INTERVAL_CONTROL_EXECUTE_TIME_TASK_SERVICE_HANDLER = 1 * SECOND; // интервал контроля за работой функции
    /**
     * 30 × MINUTE gives 1800000 ms, and the visibility times below give 9000, 14000 and 10000 ms.
     */
    public static final long TIME_WAIT_CREATE_ALARM_OBJECTS = 30 * MINUTE;
    public static final long TIME_VISIBLE_OFFER_WINDOW = 9 * SECOND; // сколько будет видиться предложение функции
    public static final long TIME_VISIBLE_ANSWER_SHOW_REWARDED_VIDEO = 14 * SECOND;
    public static final long TIME_VISIBLE_CONTAINER_BUTTONS = 10 * SECOND; // сколько будет видно контейнер с кнопками - Дальше и Завершить
    // -------------------------------- конец блока переменных для работы с задачами

    public static final String ID_AMOUNT_BALANCE = "REMINDER.AMOUNT_BALANCE";
    public static final String ID_METHOD_PAY = "REMINDER.ID_METHOD_PAY";
    public static final String ID_FUNCTION = "REMINDER.ID_FUNCTION";
    public static final String ID_ACTIVE_PAGE = "REMINDER.ACTIVE_PAGE";
    public static final String ID_REFRESH_PAGE_NOW = "REMINDER.REFRESH_PAGE_NOW";
    public static final String ID_NEW_ACTIVE_PAGE = "REMINDER.NEW_ACTIVE_PAGE";
    public static final String ID_TO_PAGE_ACTIVITY    = "REMINDER.TO_PAGE_ACTIVITY";
    public static final String ID_NEW_PAGE_TO_ACTIVITY = "REMINDER.NEW_PAGE_TO_ACTIVITY";
    public static final String TO_SERVICE               = "REMINDER.TO_REMINDER_SERVICE";
    public static final String SHOW_ADVERTISING_TO_ACTIVITY= "REMINDER.SHOW_ADVERTISING_TO_ACTIVITY";
    public static final String ID_SHOW_DIAMONT = "REMINDER.SHOW_DIAMONT";
    public static final String ID_SHOW_ADVERTISING = "REMINDER.SHOW_ADVERTISING";
    public static final String ID_ANSWER_SHOW_ADVERTISING = "REMINDER.ANSWER_SHOW_ADVERTISING";
    public static final String TIME_ALARM_EVENT = "REMINDER.TIME_ALARM_EVENT";
    public static final String REFRESH_BALANCE_TO_ACTIVITY= "REMINDER.REFRESH_BALANCE_TO_ACTIVITY";
    public static final String ID_CHANEL_NOTIFICATIONS = "REMINDER.NOTIFICATIONS";

    public static final String SHOW_DIAMONT_TO_ACTIVITY   = "REMINDER.SHOW_DIAMONT_TO_ACTIVITY";

    /**
     * Purchase results above zero mean success or an existing no-limit purchase, and results below
     * zero mean the purchase did not go through.
     */
    public static final int RESULT_NEW_PURCH_FUNC_ADD                  = 1; //  1 - добавлена новая функция за плату
    public static final int RESULT_NEW_PURCH_FUNC_PROLONG              = 2; //  2 - добавлено продление функции за плату
    public static final int RESULT_NEW_PURCH_EXIST_NO_LIMIT_FUNC       = 3; //  3 - уже существует покупка, приобретенная НАВСЕГДА
    public static final int RESULT_NEW_PURCH_CHECK_OK                  = 4; //  4 - результат проверки - все Ок
    public static final int RESULT_NEW_PURCH_SMALL_BALANCE             = -2;//  -2 - недостаточно баланса
    public static final int RESULT_NEW_PURCH_NOT_ADD_PURCH             = -1;// -1 - покупка не добавлена

    public static final int RESULT_NEW_LOOK_AD_ADD                     = 1; // 1 - Посмотрел рекламу, добавил к балансу

    public static final int  STATUS_LOOK_AD_NEW                        = 0;// 0 - просмотр добавлен новый
    /**
     * An exported view is no longer in the local table, so status 1 rows are not expected to be
     * found locally.
     */
    public static final int  STATUS_LOOK_AD_EXPORTED                   = 1; // 1 - просмотр экспортирован в MySQL (удален из SQLite)

    public static final int  STATUS_PURCH_AD_FUNC                      = 1;
    public static final int  STATUS_PURCH_PROLONG_FUNC                 = 2; // 2 - продление функции

    /**
     * 15000 ms, fifteen seconds after a reminder is added.
     */
    public static final long AFTER_REMINDER_ADD_CONTROL_TIME = 15000; // 15 секунд
    public static final int ID_NOT_LOGIN_USER = -100;
    /**
     * Notification ids must differ from each other so one notification does not replace another.
     */
    public static final int ID_NOTIFICATION_NOT_ENABLED_OVERLAY = 3000; // уведомление о том, что не случет разрешения отображать поверх окон других приложений
    public static final int ID_NOTIFICATION_NOT_ENABLED_STORAGE = 2000; // уведомление о том, что не случет разрешения хранение файлов
    public static final int ID_NOTIFICATION_NOT_ENABLED_ACCESSIBILITYSERVICE = 4000; // уведомление о том, что нужно включить разрешительную службу для показа специальных окон
    public static final String ADMOB_ID = "ADMOB_APP_ID_PLACEHOLDER"; // id рекламы

    public static final Long    NULL_VALUE_MIN_TIME_ALARM   = 11L;
    /**
     * Shares the same Long as NULL_VALUE_MIN_TIME_ALARM, so the two "empty" markers always hold
     * the same value.
     */
    public static final Long    NULL_VALUE_UTC_TIME   = NULL_VALUE_MIN_TIME_ALARM;
    public static final String  FLAG_REPEAT_ALARM = "REMINDER.FLAG_REPEAT_ALARM";

    public static final String  APP_PREFERENCES_IS_REVIEW  = "ReminderSettingsIS_REVIEW";
    public static final int     CURRENT_VERSION = 1;
    public static final int     MAX_AUDIO_PAY_IN_ONE_TIME = 1;
    public static final String  APP_PREFERENCES_BALANCE    = "UserBalanceReminderSettings";
    /**
     * 90000 ms caps sound playback at ninety seconds.
     */
    public static final long MAX_TIME_PLAY_SOUND = 90000; // максимальное время воспроизведения звука 90 сек
    public static final String  FLAG_AD_OFF = "REMINDER.FLAG_AD_OFF";
    public static final String  FILE_NAME_IDUSER = "backupid.txt";

    /**
     * Build flavours by distribution channel, where 1 is the default free build.
     */
    public static final int     VERSION_ALL = 1; // бесплатная версия, которая по умолчанию
    public static final int     VERSION_GOOGLE_PLAY = 2;
    public static final int     VERSION_SAMSUNG     = 3;
    public static final int     VERSION_HUAWEI     = 4;
    /**
     * The chained defaults make choose-sound and ad-off start with the same value as the full
     * version, false, while advertising defaults to true.
     */
    public static final Boolean  DEFAULT_VALUE_FULL_VERSION      = false;
    public static final Boolean  DEFAULT_VALUE_CHOOSE_SOUND      = DEFAULT_VALUE_FULL_VERSION;
    public static final Boolean  DEFAULT_VALUE_DISABLE_AD        = DEFAULT_VALUE_CHOOSE_SOUND;
    public static final Boolean  DEFAULT_VALUE_ADVERTISING       = true;

    public static final String PACKAGE_NAME = "ru.ixbeza.reminder"; // путь
    public static final int CODE_ANSWER_AFTER_PAY_HUAWEI = 4001;

    // -------- начало блока переменных по оценке программы
    public static final long PERIOD_USE_BY_REVIEW = 432000; // минимальное время использования перед запросом оценить программу 5 суток.
    public static final String APP_PREFERENCES_NEED_REVIEW = "ReminderSettingsNeedAskReview"; // нужно ли запросить оценить программу, к этому моменту прошли уже 5 суток использования программы
    // -------- конец блока переменных по оценке программы

    // --------начало блока переменных для хранения данных о ЧЕСТНОЙ проверке покупки
    public static final String  ID_GOOGLE_PURCH_ITEM_FULLVERSION_NOLIMIT    = "fullversion_nolimittime";
    public static final String  ID_GOOGLE_PURCH_ITEM_CHOOSESOUND_NOLIMIT    = "choosesound_nolimit";
    public static final String  ID_GOOGLE_PURCH_ITEM_ADOFF_NOLIMIT          = "adoff_nolimittime";
    public static final String  ID_GOOGLE_PURCH_ITEM_FULLVERSION_YEAR       = "fullversion_year";
    public static final String  ID_GOOGLE_PURCH_ITEM_CHOOSESOUND_YEAR       = "choosesound_year";
    public static final String  ID_GOOGLE_PURCH_ITEM_ADOFF_YEAR             = "adoff_year";
    public static final String  ID_GOOGLE_PURCH_ITEM_FULLVERSION_MONTH      = "fullversion_month2";
    public static final String  ID_GOOGLE_PURCH_ITEM_CHOOSESOUND_MONTH      = "choosesound_month";
    public static final String  ID_GOOGLE_PURCH_ITEM_ADOFF_MONTH            = "adoff_month";

    // --------конец блока переменных для хранения данных о ЧЕСТНОЙ проверке покупки

    // --------начало блока переменных для хранения данных о ЧЕСТНОЙ проверке покупки в Samsung Store
    public static final String  ID_GALAXYSTORE_PURCH_ITEM_FULLVERSION_NOLIMIT    = "fullversion_nolimittime";
    public static final String  ID_GALAXYSTORE_PURCH_ITEM_CHOOSESOUND_NOLIMIT    = "choosesound_nolimit";
    public static final String  ID_GALAXYSTORE_PURCH_ITEM_ADOFF_NOLIMIT          = "adoff_nolimittime";
    public static final String  ID_GALAXYSTORE_PURCH_ITEM_FULLVERSION_YEAR       = "fullversion_year";
    public static final String  ID_GALAXYSTORE_PURCH_ITEM_CHOOSESOUND_YEAR       = "choosesound_year";
    public static final String  ID_GALAXYSTORE_PURCH_ITEM_ADOFF_YEAR             = "adoff_year";
    public static final String  ID_GALAXYSTORE_PURCH_ITEM_FULLVERSION_MONTH      = "fullversion_month";
    public static final String  ID_GALAXYSTORE_PURCH_ITEM_CHOOSESOUND_MONTH      = "choosesound_month";
    public static final String  ID_GALAXYSTORE_PURCH_ITEM_ADOFF_MONTH            = "adoff_month";
    /**
     * Status value that means a consume call succeeded.
     */
    public static final int SAMSUNG_CONSUME_STATUS_SUCCESS = 0;
    // --------конец блока переменных для хранения данных о ЧЕСТНОЙ проверке покупки в Samsung Store

    // --------начало блока переменных для хранения данных о ЧЕСТНОЙ проверке покупки в AppGallery
    public static final String  ID_APPGALLERY_PURCH_ITEM_FULLVERSION_NOLIMIT    = "fullversion_nolimittime";
    public static final String  ID_APPGALLERY_PURCH_ITEM_CHOOSESOUND_NOLIMIT    = "choosesound_nolimit";
    public static final String  ID_APPGALLERY_PURCH_ITEM_ADOFF_NOLIMIT          = "adoff_nolimittime";
    public static final String  ID_APPGALLERY_PURCH_ITEM_FULLVERSION_YEAR       = "fullversion_year_";
    public static final String  ID_APPGALLERY_PURCH_ITEM_CHOOSESOUND_YEAR       = "choosesound_year_";
    public static final String  ID_APPGALLERY_PURCH_ITEM_ADOFF_YEAR             = "adoff_year_";
    public static final String  ID_APPGALLERY_PURCH_ITEM_FULLVERSION_MONTH      = "fullversion_month_";
    public static final String  ID_APPGALLERY_PURCH_ITEM_CHOOSESOUND_MONTH      = "choosesound_month_";
    public static final String  ID_APPGALLERY_PURCH_ITEM_ADOFF_MONTH            = "adoff_month_";
    // --------конец блока переменных для хранения данных о ЧЕСТНОЙ проверке покупки в AppGallery

    // -------- начало блока переменных для предложения платной версии
    public static final long  PERIOD_OFFER_FULL_VERSION = 604800000;// период в 7 суток. Предлагать платную версию лишь раз в 7 суток
    public static final String APP_PREFERENCES_MIN_TIME_ALARM  = "MinTimeAlarmReminderSettings";
    public static final String APP_PREFERENCES_DEFAULT_SOUND = "DefauultSoundReminderSettings";
    public static final String APP_PREFERENCES_DEFAULT_COUNT_SOUND = "DefaultCountSoundReminderSettings";
    public static final String APP_PREFERENCES_DEFAULT_COUNT_VIBRO = "DefaultCountVibroReminderSettings";
    public static final String APP_PREFERENCES_AD_AUTOLOAD = "AutoLoad_Ad_ReminderSettings";
    /**
     * Holds the database version number for which an upgrade still has to run.
     */
    public static final String APP_PREFERENCES_UPGRATE_DB = "UpgrateDBReminderSettings"; // содержит номер версии БД а которую нужно выполнить Upgrate
    public static final String APP_PREFERENCES_ID_REPEAT_ALARM = "RepeatAlarmReminderSettings";
    public static final int DEFAULT_MINUTE = 5;
    public static final int DEFAULT_FORMAT_DATE = 1;
    public static final int DEFAULT_SOUND = 8;
    public static final int DEFAULT_COUNT_SOUND = 1; // по умолчанию звучит всегда 1 звук
    public static final int DEFAULT_COUNT_VIBRO = 1; // по умолчанию всегда 1 вибрация
    /**
     * A vibration plays for 1000 ms and then pauses for 2000 ms before it repeats.
     */
    public static final long VIBRO_PLAY_TIME = 1*SECOND; // длительность проигрывания вибро при напоминании
    public static final long VIBRO_PAUSE_TIME = 2*SECOND; // длительность паузы вибро при повторном напоминании

        /**
         * Transaction kinds stored with each balance change: 1 ad view, 2 spending on a function,
         * 3 bonus.
         */
        public final static int TRANS_LOOK_AD = 1; // вид транзакции - просмотр рекламы
        public final static int TRANS_SPEND   = 2; // вид транзакции - принадлежит приобретению функции
        public final static int TRANS_BONUS   = 3; // вид транзакции - Бонус

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // A missing extra gives 0, which skips both the server balance refresh and the ad setup
        // below.
        mIDUser    = getIntent().getIntExtra(ID_USER,0);
        if(mIDUser > 0) Lib.RefreshBalanceFrommySQL(this,mIDUser);
        // The button must be looked up before the ad branch, because the else branch and onStart
        // use it even when no Ad exists.
        mButtonLookAd = findViewById(R.id.PlusShowAd);
        if(Lib.isEnableAd(mContext) && mIDUser > 0) {
            // создаем просмотр рекламы
            this.mAd = new Ad(mContext,this,Lib.isAutoLoadAd(mContext),mIDUser);
            this.mAd.InitButtonLookAd(this.mButtonLookAd);
        }else{
            this.mButtonLookAd.setVisibility(View.INVISIBLE);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);

        // mIconDiamont is assigned before ShowDiamont runs; if that call came first, ShowDiamont
        // would return early and leave the icon in its layout state.
        mIconDiamont = navigationView.getHeaderView(0).findViewById(R.id.icon_diamont);
        ShowDiamont();
        ((TextView)navigationView.getHeaderView(0).findViewById(R.id.version)).setText("1.4.0");
        if(mIDUser > 0) ((TextView)navigationView.getHeaderView(0).findViewById(R.id.iduser)).setText(Integer.toString(mIDUser));
        // The adapter receives the user id, so every tab is built for the same user as this
        // activity.
        SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(this,mIDUser, getSupportFragmentManager());

        mViewPager = findViewById(R.id.view_pager);
        mViewPager.setAdapter(sectionsPagerAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Each page selection goes out as an ID_TO_PAGE_ACTIVITY broadcast with the page
            // index, so listeners learn of swipes and of tab taps alike.
            @Override
            public void onPageSelected(int position) {
                    Intent intent = new Intent(ID_TO_PAGE_ACTIVITY);
                    intent.putExtra(ID_ACTIVE_PAGE,position);
                    sendBroadcast(intent);
                }
        });
        TabLayout tabs = findViewById(R.id.tabs);
        // Binding the tabs after the adapter is set lets the tabs take their titles and count from
        // it.
        tabs.setupWithViewPager(mViewPager);

        // One receiver handles four actions, and onReceive decides mostly by extras and not by
        // action; RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
        IntentFilter filter = new IntentFilter(ID_NEW_PAGE_TO_ACTIVITY);
        filter.addAction(SHOW_ADVERTISING_TO_ACTIVITY);
        filter.addAction(REFRESH_BALANCE_TO_ACTIVITY);
        filter.addAction(SHOW_DIAMONT_TO_ACTIVITY);
        ContextCompat.registerReceiver(this, mMessageReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // The root view of the toolbar is the anchor for the server-error snackbar in
        // onActivityResult.
        mRootView = toolbar.getRootView();

        // ------------ начало шага проверки баланса
        Lib.RefreshBalance(this); // очень важно, чтобы баланс проверялся при появлении нового экрана, иначе получим проблемы в покупке
        // ------------ конец шага проверки баланса

        // предлагаем полную версию не чаще раза в PERIOD_OFFER_FULL_VERSION
        if ( !(Lib.isFullVersion(mContext)) && !(Lib.isEnablePaidFuncChooseSound(mContext)) ) {
            // The offer shows only when the last offer time is earlier than now minus seven days;
            // for example, with now at 1000000000000 the cutoff is 999395200000, so a stored
            // 999000000000 shows the offer and stores the new time.
            if( (Lib.GetLastOfferFullVersion(mContext) ).compareTo(Lib.CurrentTime(0) - PERIOD_OFFER_FULL_VERSION) < 0 ) {
                Lib.OfferFullVersion offerFullVersion = new Lib.OfferFullVersion(mContext);
                offerFullVersion.Show();
                Lib.PutLastOfferFullVersion(mContext,Lib.CurrentTime(0));
            }
        }


    }

    @Override
    protected void onStart() {
        // Ads can be switched off while another screen is open, so the button is hidden again each
        // time the activity becomes visible.
        if(!(Lib.isEnableAd(mContext)) && this.mButtonLookAd.isShown()) this.mButtonLookAd.setVisibility(View.INVISIBLE);
        super.onStart();
    }

    @Override
    public void onResume(){
        // Rewarded-ad state follows the activity lifecycle: resumed here and paused in onPause,
        // only when an Ad was created.
        if (this.mAd != null) this.mAd.ResumeRewarded();
        super.onResume();
    }

    @Override
    public void onPause(){
        if (this.mAd != null) this.mAd.PauseRewarded();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; the receiver is registered exactly once per
        // instance, so it is removed exactly once.
        unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles the actions registered in onCreate, in order: premium icon, then rewarded ads, then
     * balance, then page refresh, then page switch.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive (Context context, Intent intent) {
            if(intent.getBooleanExtra(ID_SHOW_DIAMONT,false) == true) ShowDiamont();
            if(SHOW_ADVERTISING_TO_ACTIVITY.equals(intent.getAction())){
                // The ad calls need both the action and the flag, and they are skipped if ads were
                // turned off after the Ad was created.
                if(intent.getBooleanExtra(ID_SHOW_ADVERTISING,false) == true && mAd != null && (Lib.isEnableAd(context))) mAd.ShowRewarded();
                if(intent.getBooleanExtra(ID_ANSWER_SHOW_ADVERTISING,false) == true && mAd != null && (Lib.isEnableAd(context))) mAd.AnswerShowRewarded(context);
            }

            // The default of -1 marks a missing balance, so a real balance of 0 still updates the
            // display.
            int iBalance = intent.getIntExtra(ID_AMOUNT_BALANCE,-1);
            if(iBalance >= 0) RefreshBalance(iBalance);

            // A refresh request rebroadcasts page 0 and returns, so a new-page extra in the same
            // intent is ignored.
            if(intent.getBooleanExtra(ID_REFRESH_PAGE_NOW,false) == true){
                    Intent intent1 = new Intent(ID_TO_PAGE_ACTIVITY);
                    intent1.putExtra(ID_ACTIVE_PAGE,0);
                    sendBroadcast(intent1);
                    return;
            }

            int iNewActivePage = intent.getIntExtra(ID_NEW_ACTIVE_PAGE,-1);
            // Switching the pager and then broadcasting the index tells the page listeners which
            // page is active, the same way a swipe does.
            if(iNewActivePage >= 0){
                mViewPager.setCurrentItem(iNewActivePage);
                Intent intent1 = new Intent(ID_TO_PAGE_ACTIVITY);
                intent1.putExtra(ID_ACTIVE_PAGE,iNewActivePage);
                sendBroadcast(intent1);
            }

        }
    };

    @Override
    public boolean onNavigationItemSelected (MenuItem item) {
        int id = item.getItemId();

        // Selecting the main item starts a new MainActivity for the same user on top of this one
        // and does not reuse this instance.
        if (id == R.id.nav_Main) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra(ID_USER,this.mIDUser);
            startActivity(intent);

        } else if (id == R.id.nav_Trans) {
            // The ad is loaded before the screen opens so that it can be shown when that screen
            // returns RESULT_SHOW_AD_AFTER_TRANS.
            if( (Lib.isEnableAd(mContext)) && this.mAd != null){
                this.mAd.LoadAfterTrans();
            }
            Intent intent = new Intent(this, TransactionsActivity.class);
            intent.putExtra(ID_USER,this.mIDUser);
            // All three screens use request code 1, and onActivityResult decides only by result
            // code.
            startActivityForResult(intent,1);

        } else if (id == R.id.nav_PaidFunc) {
            Intent intent = new Intent(this, FunctionsActivity.class);
            intent.putExtra(ID_USER,this.mIDUser);
            startActivityForResult(intent,1);
        } else if (id == R.id.nav_Settings) {
            // Same as for transactions: load now, show on RESULT_SHOW_AD_AFTER_SETTINGS. The
            // settings intent is the only one that carries no user id.
            if( (Lib.isEnableAd(mContext)) && this.mAd != null){
                this.mAd.LoadAfterSettings();
            }
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivityForResult(intent,1);
        }

        // Every item closes the drawer, including ones not matched above, and returning true marks
        // the item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result codes come from the child screens; any other code, including the standard ones,
        // falls through with no action.
        switch (resultCode) {
            // The snackbar text ends with the result code itself, which here is always 4.
            case RESULT_ERROR_SERVER: Snackbar.make(mRootView, getString(R.string.RESULT_ERROR_SERVER) + " " + Integer.toString(resultCode), Snackbar.LENGTH_LONG)
                    .setAction("ErrorServerReminder", null).show();
                break;
            case RESULT_SHOW_AD_AFTER_SETTINGS:
                if( (Lib.isEnableAd(mContext)) && this.mAd != null){
                    this.mAd.ShowAfterSettings();
                }
                // Settings may have turned ads off, so the button's animation is stopped and the
                // button hidden right away, without waiting for the next onStart.
                if( !(Lib.isEnableAd(mContext)) ) {
                    this.mButtonLookAd.clearAnimation();
                    this.mButtonLookAd.setVisibility(View.INVISIBLE);
                }
                break;
            case RESULT_SHOW_AD_AFTER_TRANS:
                if( (Lib.isEnableAd(mContext)) && this.mAd != null){
                    this.mAd.ShowAfterTrans();
                }
                break;
        }
    }

    /**
     * Receives the balance already parsed from the broadcast and only writes it to the text view;
     * any value of 0 or more is shown.
     */
    private void RefreshBalance(int BalanceNZ) {
        ((TextView)findViewById(R.id.balance)).setText(Integer.toString(BalanceNZ));
    }

    /**
     * Shows the icon only for the full version, and uses GONE instead of INVISIBLE so the hidden
     * icon takes no space in the header.
     */
    private void ShowDiamont(){
        if( mIconDiamont == null ) return;
        if(Lib.isFullVersion(mContext)) { mIconDiamont.setVisibility(View.VISIBLE);}
        else{ mIconDiamont.setVisibility(View.GONE);}
    }

    /**
     * Assigned in onCreate; the receiver and the page listener reach these through the activity
     * instance.
     */
    private ViewPager mViewPager;
    private ImageView mButtonLookAd;


}
