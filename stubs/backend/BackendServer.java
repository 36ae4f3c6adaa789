/*
 * Stand-in for the app's own back end (the PHP API under /API/REMINDER/ that ConnectAPI posts to).
 * The real server cannot be had, so this small server keeps users, visits, errors, ad views,
 * purchases, bonuses and transactions in memory and computes balances and function states from
 * them. Start it with `java stubs/backend/BackendServer.java PORT` from the project root; prices are
 * read from stubs/backend/prices.csv. Answers follow the app's convention: a JSON array of the data
 * rows followed by one trailing {} ("[{}]" means no data).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * All state lives in the collections below and is read or changed only through the synchronized
 * Answer, AddBonus and CountPurchases, so requests and test calls never interleave; the helpers
 * take no lock of their own.
 */
public class BackendServer {

    public static final String BASE_PATH = "/API/REMINDER/";

    /**
     * Transaction types: Balance adds the amount of TRANS_LOOK_AD and TRANS_BONUS and subtracts
     * that of a TRANS_SPEND paid with PAY_NZ.
     */
    static final int TRANS_LOOK_AD = 1, TRANS_SPEND = 2, TRANS_BONUS = 3;
    static final int PAY_NZ = 1;
    /**
     * A purchase with this period gets a null DeadLine and makes NewPurch refuse later purchases
     * of that function; every other period sets a deadline through PeriodSeconds.
     */
    static final int PERIOD_NO_LIMIT = 4;
    static final int STATUS_FUNC_ON = 1, STATUS_FUNC_OFF = 2;
    static final int STATUS_PURCH_ADD_FUNC = 1, STATUS_PURCH_PROLONG_FUNC = 2;
    /**
     * Sent back as the result field; the negative values come with nothing stored.
     */
    static final int RESULT_FUNC_ADD = 1, RESULT_FUNC_PROLONG = 2, RESULT_EXIST_NO_LIMIT_FUNC = 3,
            RESULT_CHECK_OK = 4, RESULT_SMALL_BALANCE = -2, RESULT_NOT_ADD_PURCH = -1;

    /**
     * Times in these records are Unix seconds from Now; a null Purchase.DeadLine means no limit,
     * and each IDTrans is the ID of the record's Transaction.
     */
    static class User { int ID; String IDDevice, IDCountry, DeviceInfo; long Created; }
    static class Purchase { int ID, IDUser, IDFunc, IDPeriod, IDTypePay, Status, IDTrans; String Num, Currency; float Amount; Long DeadLine; long Created; }
    static class LookAd { int ID, IDUser, Amount, IDTrans; String IDLookAd, ControlID; long Created; }
    static class Bonus { int ID, IDUser, Amount, IDTrans; long Created; }
    static class Transaction { int ID, IDUser, Type, IDParent; float Amount; long Created; }
    static class Price { int IDFunc, IDPeriod, IDTypePay; String Currency; float Price; }

    private final HttpServer mServer;
    private final List<Price> mPrices;
    private final Map<Integer, User> mUsers = new LinkedHashMap<>();
    /**
     * Each record's ID is its list size plus one at creation and nothing is removed, so the record
     * with ID n sits at index n - 1; TransactionRow and Balance find parents by that rule.
     */
    private final List<Purchase> mPurchases = new ArrayList<>();
    private final List<LookAd> mLookAds = new ArrayList<>();
    private final List<Bonus> mBonuses = new ArrayList<>();
    private final List<Transaction> mTransactions = new ArrayList<>();
    /**
     * The raw parameter maps of each visit and error request, in arrival order, for callers to
     * inspect.
     */
    public final List<Map<String, String>> Visits = new ArrayList<>();
    public final List<Map<String, String>> Errors = new ArrayList<>();

    /**
     * Prices are read before the socket is bound, so a bad price file fails construction; a port
     * of 0 lets the system pick a free one, and nothing is served until Start.
     */
    public BackendServer(int port, Path prices) throws IOException {
        mPrices = ReadPrices(prices);
        // Bound to the loopback address only, so only clients on the same machine can connect.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext(BASE_PATH, this::Handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer server = new BackendServer(port, Path.of(args.length > 1 ? args[1] : "stubs/backend/prices.csv"));
        server.Start();
        System.out.println("Back-end stand-in on " + server.GetBaseUrl());
    }

    public void Start() {
        mServer.start();
    }

    public void Stop() {
        mServer.stop(0);
    }

    /** The base URL the app's reminder.api.url setting is pointed at. */
    public String GetBaseUrl() {
        // Reads the bound port, so the URL is right even when port 0 was asked for.
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + BASE_PATH;
    }

    /** Bonuses are granted by the server's operator only; no app request creates one. */
    public synchronized void AddBonus(int idUser, int amount) {
        Bonus b = new Bonus();
        b.ID = mBonuses.size() + 1;
        b.IDUser = idUser;
        b.Amount = amount;
        b.Created = Now();
        // The transaction is created before the bonus joins the list; b.ID already equals its
        // future index plus one, so the parent lookup works once add runs.
        b.IDTrans = AddTransaction(idUser, TRANS_BONUS, amount, b.ID);
        mBonuses.add(b);
    }

    /** How many purchases the server holds for a user. */
    public synchronized long CountPurchases(int idUser) {
        return mPurchases.stream().filter(b -> b.IDUser == idUser).count();
    }

    private void Handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // The context matches by prefix, so every path under BASE_PATH lands here; the remainder
        // goes to Answer, whose paths are case-sensitive ("login/NewUser.php" but
        // "Login/GetBalance.php").
        String answer = Answer(exchange.getRequestURI().getPath().substring(BASE_PATH.length()), ParseBody(body));
        // A null answer means an unknown path and becomes a 404 with plain text; any other answer
        // is a 200 with JSON.
        byte[] bytes = (answer == null ? "Not found" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer == null ? "text/plain" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The app joins its values into the body without URL encoding and appends "&key=...". The key
     * is dropped, and text_error, always the last field, keeps every '&' and '=' it holds.
     */
    static Map<String, String> ParseBody(String body) {
        Map<String, String> params = new HashMap<>();
        // Example: "iduser=3&text_error=a=b&c&key=k" loses "&key=k", text_error gets "a=b&c", and
        // only "iduser=3" is split into pairs.
        int key = body.lastIndexOf("&key=");
        if (key >= 0) body = body.substring(0, key);
        int text = body.indexOf("text_error=");
        if (text >= 0) {
            params.put("text_error", body.substring(text + "text_error=".length()));
            // text - 1 also drops the '&' before text_error; when text_error leads the body,
            // nothing is left to split.
            body = text > 0 ? body.substring(0, text - 1) : "";
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            // Pairs without '=' or with an empty name are dropped, a name given twice keeps its
            // last value, and values are not URL-decoded.
            if (eq > 0) params.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return params;
    }

    /**
     * Runs one request at a time under the instance lock; visits and errors are only recorded and
     * are always answered with result 1.
     */
    synchronized String Answer(String path, Map<String, String> p) {
        switch (path) {
            case "login/NewUser.php": return NewUser(p);
            case "login/NewVisit.php": Visits.add(p); return Rows(Row("result", 1));
            case "errors/newerror.php": Errors.add(p); return Rows(Row("result", 1));
            case "LookAd/NewLookAd.php": return NewLookAd(p);
            case "Purch/NewPurch.php": return NewPurch(p);
            case "Purch/CheckBeforePurch.php": return CheckBeforePurch(p);
            case "Login/GetBalance.php": return GetBalance(p);
            case "Purch/GetPrice.php": return GetPrice(p);
            case "Purch/GetPurchases.php": return GetPurchases(p);
            case "Trans/GetTransactions.php": return GetTransactions(p);
            case "Trans/GetTrans.php": return GetTrans(p);
            case "Func/GetFunctions.php": return GetFunctions(p);
            default: return null;
        }
    }

    /**
     * Every call makes a new user, even for a device already known; IDs start at 1 and the fields
     * are stored unchecked.
     */
    private String NewUser(Map<String, String> p) {
        User u = new User();
        u.ID = mUsers.size() + 1;
        u.IDDevice = p.get("iddevice");
        u.IDCountry = p.get("idcountry");
        u.DeviceInfo = p.get("deviceinfo");
        u.Created = Now();
        mUsers.put(u.ID, u);
        return Rows(Row("id", u.ID));
    }

    /** An ad view already known by its idlookad is answered 1 again but credited once only. */
    private String NewLookAd(Map<String, String> p) {
        User u = GetUser(p);
        String idLookAd = p.get("idlookad");
        Integer amount = ParseInt(p.get("amount"));
        // The amount must be a whole number above zero: "10.0" passes, while "10.5" or a missing
        // value gets -1.
        if (u == null || idLookAd == null || amount == null || amount <= 0)
            return Rows(Row("result", -1));

        // The same idlookad sent for another user counts as a separate view.
        for (LookAd known : mLookAds)
            if (known.IDUser == u.ID && known.IDLookAd.equals(idLookAd))
                return Rows(Row("result", 1));

        LookAd l = new LookAd();
        l.ID = mLookAds.size() + 1;
        l.IDUser = u.ID;
        l.IDLookAd = idLookAd;
        l.ControlID = p.get("controlid");
        l.Amount = amount;
        l.Created = Now();
        l.IDTrans = AddTransaction(u.ID, TRANS_LOOK_AD, amount, l.ID);
        mLookAds.add(l);
        return Rows(Row("result", 1));
    }

    /**
     * Buys or prolongs a function with coins. The price comes from the price list, not from the
     * request. A payment in a store cannot be confirmed here, so only coins are accepted.
     */
    private String NewPurch(Map<String, String> p) {
        User u = GetUser(p);
        Integer idFunc = ParseInt(p.get("idfunc")), idPeriod = ParseInt(p.get("idperiod")), idTypePay = ParseInt(p.get("idtypepay"));
        if (u == null || idFunc == null || idPeriod == null || idTypePay == null || idTypePay != PAY_NZ)
            return Rows(Row("result", RESULT_NOT_ADD_PURCH));
        // Checks run in this order, so a user who already has the function without limit gets
        // RESULT_EXIST_NO_LIMIT_FUNC before price or balance are looked at.
        if (HasNoLimit(u.ID, idFunc))
            return Rows(Row("result", RESULT_EXIST_NO_LIMIT_FUNC));

        Price price = FindPrice(idFunc, idPeriod, idTypePay);
        if (price == null)
            return Rows(Row("result", RESULT_NOT_ADD_PURCH));
        // Example: an ad view of 10 plus a bonus of 5 gives 15; a price of 10 passes and leaves 5,
        // a price of 20 gets -2 and stores nothing.
        if (Balance(u.ID) < price.Price)
            return Rows(Row("result", RESULT_SMALL_BALANCE));

        long now = Now();
        Long deadLine = Deadline(u.ID, idFunc);
        // Prolonging needs the function's latest deadline still ahead; an expired one is treated
        // as a new purchase.
        boolean prolong = deadLine != null && deadLine > now;

        Purchase b = new Purchase();
        b.ID = mPurchases.size() + 1;
        b.IDUser = u.ID;
        b.Num = p.get("num") == null ? "" : p.get("num");
        b.IDFunc = idFunc;
        b.IDPeriod = idPeriod;
        b.IDTypePay = idTypePay;
        b.Currency = price.Currency;
        b.Amount = price.Price;
        b.Status = prolong ? STATUS_PURCH_PROLONG_FUNC : STATUS_PURCH_ADD_FUNC;
        // Example with period 2: a deadline D still ahead becomes D + 2592000, an expired one
        // restarts at now + 2592000; period 4 stores null.
        b.DeadLine = idPeriod == PERIOD_NO_LIMIT ? null : (prolong ? deadLine : now) + PeriodSeconds(idPeriod);
        b.Created = now;
        // The transaction amount is the list price, which Balance later subtracts.
        b.IDTrans = AddTransaction(u.ID, TRANS_SPEND, price.Price, b.ID);
        mPurchases.add(b);

        Map<String, Object> row = Row("result", prolong ? RESULT_FUNC_PROLONG : RESULT_FUNC_ADD);
        row.put("id", b.ID);
        row.put("idtrans", b.IDTrans);
        return Rows(row);
    }

    private String CheckBeforePurch(Map<String, String> p) {
        User u = GetUser(p);
        Integer idFunc = ParseInt(p.get("idfunc"));
        if (u == null || idFunc == null)
            return Rows(Row("result", RESULT_NOT_ADD_PURCH));
        // Only a no-limit purchase is checked; balance and price are not, so RESULT_CHECK_OK does
        // not promise that NewPurch will succeed.
        return Rows(Row("result", HasNoLimit(u.ID, idFunc) ? RESULT_EXIST_NO_LIMIT_FUNC : RESULT_CHECK_OK));
    }

    private String GetBalance(Map<String, String> p) {
        User u = GetUser(p);
        // An unknown user gets "[{}]", no data rows.
        if (u == null)
            return Rows();
        // Math.round turns the float balance into a whole number, 14.6 into 15; use_seconds counts
        // from the user's creation.
        Map<String, Object> row = Row("balance", Math.round(Balance(u.ID)));
        row.put("use_seconds", Now() - u.Created);
        return Rows(row);
    }

    private String GetPrice(Map<String, String> p) {
        Integer idTypePay = ParseInt(p.get("idtypepay"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Price price : mPrices)
            if (idTypePay != null && price.IDTypePay == idTypePay) {
                Map<String, Object> row = Row("idfunc", price.IDFunc);
                row.put("idperiod", price.IDPeriod);
                row.put("idtypepay", price.IDTypePay);
                row.put("idcurrency", price.Currency);
                row.put("price", price.Price);
                rows.add(row);
            }
        return Rows(rows.toArray(new Map[0]));
    }

    private String GetPurchases(Map<String, String> p) {
        User u = GetUser(p);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Purchase b : mPurchases)
            if (u != null && b.IDUser == u.ID) {
                Map<String, Object> row = Row("id", b.ID);
                row.put("num", b.Num);
                row.put("idfunc", b.IDFunc);
                row.put("idperiod", b.IDPeriod);
                row.put("idtypepay", b.IDTypePay);
                row.put("idcurrency", b.Currency);
                row.put("idtrans", b.IDTrans);
                // A no-limit purchase's null deadline is written as JSON null by Rows.
                row.put("deadline_utc_seconds", b.DeadLine);
                row.put("status", b.Status);
                row.put("amount", b.Amount);
                row.put("create_utc_seconds", b.Created);
                rows.add(row);
            }
        return Rows(rows.toArray(new Map[0]));
    }

    /** Newest first, each joined with its ad view, purchase or bonus. */
    private String GetTransactions(Map<String, String> p) {
        User u = GetUser(p);
        List<Map<String, Object>> rows = new ArrayList<>();
        // IDs grow with insertion, so walking the list backwards yields newest first.
        for (int i = mTransactions.size() - 1; i >= 0; i--)
            if (u != null && mTransactions.get(i).IDUser == u.ID)
                rows.add(TransactionRow(mTransactions.get(i)));
        return Rows(rows.toArray(new Map[0]));
    }

    /** The app sends the id in Float form ("57.0"); a transaction of another user is not found. */
    private String GetTrans(Map<String, String> p) {
        User u = GetUser(p);
        // The float is compared with the int ID, so "57.0" and "57" both find transaction 57.
        Float idTrans = ParseFloat(p.get("idtrans"));
        if (u != null && idTrans != null)
            for (Transaction t : mTransactions)
                if (t.IDUser == u.ID && t.ID == idTrans)
                    return Rows(TransactionRow(t));
        return Rows();
    }

    /**
     * One row per function the user has bought: on while a no-limit purchase exists or the latest
     * deadline is ahead, otherwise off with that deadline.
     */
    private String GetFunctions(Map<String, String> p) {
        User u = GetUser(p);
        List<Map<String, Object>> rows = new ArrayList<>();
        // Only function ids 1 to 4 are looked at; purchases of other ids never appear here.
        for (int idFunc = 1; idFunc <= 4; idFunc++) {
            if (u == null || !HasPurchase(u.ID, idFunc))
                continue;
            // A no-limit function gets a null deadline and is always on; otherwise all its
            // purchases have deadlines, so Deadline is not null here.
            Long deadLine = HasNoLimit(u.ID, idFunc) ? null : Deadline(u.ID, idFunc);
            Map<String, Object> row = Row("id", idFunc);
            row.put("status", deadLine == null || deadLine > Now() ? STATUS_FUNC_ON : STATUS_FUNC_OFF);
            row.put("deadline_utc_seconds", deadLine);
            rows.add(row);
        }
        return Rows(rows.toArray(new Map[0]));
    }

    private Map<String, Object> TransactionRow(Transaction t) {
        Map<String, Object> row = Row("id", t.ID);
        row.put("type", t.Type);
        row.put("amount", t.Amount);
        row.put("create_utc_seconds", t.Created);
        // The parent's fields are added under a prefix chosen by type: l_ for an ad view, p_ for a
        // purchase, b_ for a bonus.
        switch (t.Type) {
            case TRANS_LOOK_AD:
                LookAd l = mLookAds.get(t.IDParent - 1);
                row.put("l_id", l.ID);
                row.put("l_amount", l.Amount);
                break;
            case TRANS_SPEND:
                Purchase b = mPurchases.get(t.IDParent - 1);
                row.put("p_id", b.ID);
                row.put("p_idcurrency", b.Currency);
                row.put("p_idfunc", b.IDFunc);
                row.put("p_idperiod", b.IDPeriod);
                row.put("p_idtypepay", b.IDTypePay);
                row.put("p_deadline_utc_seconds", b.DeadLine);
                row.put("p_status", b.Status);
                row.put("p_amount", b.Amount);
                break;
            case TRANS_BONUS:
                Bonus bonus = mBonuses.get(t.IDParent - 1);
                row.put("b_id", bonus.ID);
                row.put("b_amount", bonus.Amount);
                break;
        }
        return row;
    }

    private int AddTransaction(int idUser, int type, float amount, int idParent) {
        Transaction t = new Transaction();
        // IDs start at 1 and follow list order; the returned ID is what callers store as IDTrans.
        t.ID = mTransactions.size() + 1;
        t.IDUser = idUser;
        t.Type = type;
        t.Amount = amount;
        t.IDParent = idParent;
        t.Created = Now();
        mTransactions.add(t);
        return t.ID;
    }

    /** Ad views and bonuses add, purchases paid in coins subtract. */
    float Balance(int idUser) {
        float balance = 0;
        for (Transaction t : mTransactions)
            if (t.IDUser == idUser)
                balance += t.Type == TRANS_SPEND ? (mPurchases.get(t.IDParent - 1).IDTypePay == PAY_NZ ? -t.Amount : 0) : t.Amount;
        return balance;
    }

    private boolean HasPurchase(int idUser, int idFunc) {
        for (Purchase b : mPurchases)
            if (b.IDUser == idUser && b.IDFunc == idFunc)
                return true;
        return false;
    }

    private boolean HasNoLimit(int idUser, int idFunc) {
        for (Purchase b : mPurchases)
            if (b.IDUser == idUser && b.IDFunc == idFunc && b.DeadLine == null)
                return true;
        return false;
    }

    /** The latest deadline of the function's purchases, or null when there is none. */
    private Long Deadline(int idUser, int idFunc) {
        Long deadLine = null;
        for (Purchase b : mPurchases)
            if (b.IDUser == idUser && b.IDFunc == idFunc && b.DeadLine != null && (deadLine == null || b.DeadLine > deadLine))
                deadLine = b.DeadLine;
        return deadLine;
    }

    static long PeriodSeconds(int idPeriod) {
        switch (idPeriod) {
            // Period 1 is one day, 2 is thirty days (2592000 seconds), and every other value is
            // 365 days.
            case 1: return 86400L;
            case 2: return 30 * 86400L;
            default: return 365 * 86400L;
        }
    }

    private Price FindPrice(int idFunc, int idPeriod, int idTypePay) {
        for (Price price : mPrices)
            if (price.IDFunc == idFunc && price.IDPeriod == idPeriod && price.IDTypePay == idTypePay)
                return price;
        return null;
    }

    private User GetUser(Map<String, String> p) {
        Integer id = ParseInt(p.get("iduser"));
        // The id goes through ParseInt, so "3.0" finds user 3; a missing, fractional or unknown id
        // gives null.
        return id == null ? null : mUsers.get(id);
    }

    static List<Price> ReadPrices(Path file) throws IOException {
        List<Price> prices = new ArrayList<>();
        // Each line is idfunc, idperiod, idtypepay, currency, price split on commas with no
        // quoting; blank lines and lines starting with '#' are skipped, and a short or malformed
        // line throws.
        for (String line : Files.readAllLines(file)) {
            if (line.isBlank() || line.startsWith("#"))
                continue;
            String[] f = line.split(",");
            Price price = new Price();
            price.IDFunc = Integer.parseInt(f[0].trim());
            price.IDPeriod = Integer.parseInt(f[1].trim());
            price.IDTypePay = Integer.parseInt(f[2].trim());
            price.Currency = f[3].trim();
            price.Price = Float.parseFloat(f[4].trim());
            prices.add(price);
        }
        return prices;
    }

    static Integer ParseInt(String s) {
        Float f = ParseFloat(s);
        // Parsed as a float first, so "3" and "3.0" give 3, while "3.5", text and null give null.
        return f == null || f != Math.floor(f) ? null : f.intValue();
    }

    static Float ParseFloat(String s) {
        try {
            // Surrounding spaces are trimmed, and unreadable text gives null instead of an
            // exception.
            return s == null ? null : Float.parseFloat(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static long Now() {
        // Unix time in whole seconds, used for every Created and deadline value.
        return System.currentTimeMillis() / 1000L;
    }

    static Map<String, Object> Row(String name, Object value) {
        // A LinkedHashMap keeps keys in put order, which is the order they appear in the JSON.
        Map<String, Object> row = new LinkedHashMap<>();
        row.put(name, value);
        return row;
    }

    /** The rows, then the trailing {} that the app skips. Strings never hold '"', '\' or ']'. */
    @SafeVarargs
    static String Rows(Map<String, Object>... rows) {
        // Example: Rows(Row("result", 1)) gives [{"result":1},{}], and Rows() gives [{}].
        StringBuilder sb = new StringBuilder("[");
        for (Map<String, Object> row : rows) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<String, Object> e : row.entrySet()) {
                Object v = e.getValue();
                // Whole floats are written without a fraction, 10.0f as 10, while 10.5f stays
                // 10.5; null prints as null and other values through String.valueOf.
                if (v instanceof Float && (Float) v == Math.floor((Float) v))
                    v = ((Float) v).longValue();
                sb.append(sep).append('"').append(e.getKey()).append("\":")
                        .append(v instanceof String ? "\"" + ((String) v).replaceAll("[\"\\\\\\]]", "") + "\"" : String.valueOf(v));
                sep = ",";
            }
            sb.append("},");
        }
        return sb.append("{}]").toString();
    }
}
