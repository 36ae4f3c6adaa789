package ru.ixbeza.reminder.Transactions;

import java.io.Serializable;

public class Bonus implements Serializable {

    /**
     * Amount starts at 0; UTC_Time and IDTrans stay null until set.
     */
    public Bonus(Float ID) {
        this.ID = ID;
        this.Amount = 0;
    }

    // Date time in UTC
    public Long UTC_Time;

    // Sum
    public int Amount;

    // ID receipt
    public Float ID;

    // ID transaction
    public Float IDTrans;
}
