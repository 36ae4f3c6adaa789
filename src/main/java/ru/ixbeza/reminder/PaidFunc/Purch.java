/*
 * Serializable holder for one purchase record; the constructor sets only ID, Amount starts at 0,
 * and other fields keep defaults until assigned.
 */
package ru.ixbeza.reminder.PaidFunc;

import java.io.Serializable;

public class Purch implements Serializable {
    public Float ID;
    public Long UTC_Time;
    public int IDTypePay;
    public String Num;
    public String Currency;
    public Float Amount=0F;
    public int Status;
    public Long DeadLine;
    public Float IDTrans;
    public int IDFunc;
    public int IDPeriod;

    public Purch(Float mID) {
        this.ID=mID;
    }

}
