/*
 * Records one watched reward ad as a coin credit and sends it to the server. New inserts the row
 * into SQLite in a background task, refreshes the balance and, when a local user ID exists, calls
 * Export. Export sends the record through NewLookAd and retries while the save fails without an
 * error flag. When the server answers RESULT_NEW_LOOK_AD_ADD, SetStatus writes the exported status
 * back to SQLite.
 */
package ru.ixbeza.reminder.Ad;

import android.content.Context;

import java.io.Serializable;

import ru.ixbeza.reminder.API.Insert.NewLookAd;
import ru.ixbeza.reminder.Lib.Lib;
import ru.ixbeza.reminder.Lib.LoadFromDB;
import ru.ixbeza.reminder.Lib.LoadFromSQLLite;
import ru.ixbeza.reminder.MainActivity;
import ru.ixbeza.reminder.SQLLite.DBSQLLite;

public class LookAd implements Serializable {

    public Integer ID;
    public int Amount = 0;
    public int Status = 0; // 0-Не передано, 1- передано
    public Long UTC_Time;
    public Float IDmySQL;
    public String IDExt;
    public Float IDTrans;
    public String ControlID;

    public LookAd (Integer ID) {
        this.ID = ID;
    }

    /**
     * The caller's object only needs Amount. Inside the task the inserted row replaces mLookAd, so
     * the caller's instance never receives the new ID.
     */
    public void New(Context context) {
        new New(context, this).execute();
    }

    public void Export (Context context, int IDUser) {
        // The export runs only when IDExt matches the decoded ControlID and the status is still
        // new. String.matches treats the decoded value as a regular expression.
        if (this.IDExt.matches(Lib.DecStringMD5(context, this.ControlID))) {
            if (this.Status == MainActivity.STATUS_LOOK_AD_NEW) {
                new Export(context, IDUser, this).execute();
            }
        }

    }

    public void SetStatus (Context context, int Status) {
        // The status changes in memory first; the background task then writes it by ID.
        this.Status = Status;
        new SetStatus(context, this).execute();
    }

    private class New extends LoadFromSQLLite {
        Context mContext;
        LookAd mLookAd;

        int IDUser;

        public New (Context Context, LookAd LookAd) {
            super(Context);
            this.mContext = Context;
            this.mLookAd = LookAd;
        }
        @Override
        public void LoadInBackground() {

            DBSQLLite mSQLiteDB = new DBSQLLite(mContext, "ru.ixbeza.reminder",
                    null, MainActivity.VERSION_SQLLITE);
            mSQLiteDB.ConnectDB();
            // Read on the same connection; a value of 0 or less later skips the export.
            this.IDUser = mSQLiteDB.GetIDUser();
            // From here mLookAd is the row as inserted, and that is the object Export sends.
            this.mLookAd = mSQLiteDB.InsertLookAd(this.mLookAd.Amount);
            mSQLiteDB.CloseDB();

        }

        @Override
        public void LoadPostExecute() {
            Lib.RefreshBalance(this.mContext);
            Lib.RingCoins(mContext);
            if (this.IDUser > 0)
                this.mLookAd.Export(mContext, this.IDUser);
        }

        @Override
        public void LoadPreExecute() {

        }
    }

    private class Export extends LoadFromDB {

        Context mContext;
        LookAd mLookAd;

        int mIDUser;

        Integer ResultAnswer;

        public Export (Context Context, int IDUser, LookAd LookAd) {
            super(Context, false);
            this.mContext = Context;
            this.mLookAd = LookAd;
            this.mIDUser = IDUser;
        }
        @Override
        public void LoadInBackground() {


            NewLookAd NewLookAd = new NewLookAd (mIDUser, this.mLookAd);
            NewLookAd.Save();

            // On a save error FlagResultOK stays false, which sends LoadPostExecute down the retry
            // branch.
            if (!NewLookAd.FlagError) {
                FlagResultOK = true;
                this.ResultAnswer = NewLookAd.ResultAnswer;
            }


        }

        @Override
        public void LoadPostExecute() {

            // With no result and no flagged error, a new Export is scheduled using the base
            // class's retry count and start time; otherwise the server answer decides the status.
            if ((FlagResultOK == false)&&(FlagError == false)) {
                Export Export = new Export(this.mContext, this.mIDUser, this.mLookAd);
                Export.RunAgain(CountTryAgain, StartTime);
            } else {
                if (ResultAnswer != null) {
                    // Only this answer marks the record exported; any other answer leaves it new,
                    // so a later Export call can still send it.
                    if (ResultAnswer == MainActivity.RESULT_NEW_LOOK_AD_ADD) {
                        mLookAd.SetStatus(mContext, MainActivity.STATUS_LOOK_AD_EXPORTED);
                    }
                }
            }
        }

        @Override
        public void LoadPreExecute() {

        }
    }

    private class SetStatus extends LoadFromDB {

        Context mContext;
        LookAd mLookAd;

        public SetStatus (Context Context, LookAd LookAd) {
            super(Context, false);
            this.mContext = Context;
            this.mLookAd = LookAd;
        }
        @Override
        public void LoadInBackground() {

            DBSQLLite mSQLiteDB = new DBSQLLite(mContext, "ru.ixbeza.reminder",
                    null, MainActivity.VERSION_SQLLITE);
            mSQLiteDB.ConnectDB();
            mSQLiteDB.UpdateStatusLookAd(mLookAd.ID, mLookAd.Status);
            mSQLiteDB.CloseDB();

        }

        @Override
        public void LoadPostExecute() {

        }

        @Override
        public void LoadPreExecute() {

        }
    }
}
