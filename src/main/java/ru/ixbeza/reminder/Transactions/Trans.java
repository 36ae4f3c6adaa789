/*
 * Serializable record of one transaction, passed whole between activities as an intent extra; Type
 * selects which parent link applies, and Amount starts at 0.
 */
package ru.ixbeza.reminder.Transactions;

import java.io.Serializable;

import ru.ixbeza.reminder.Ad.LookAd;
import ru.ixbeza.reminder.PaidFunc.Purch;

public class Trans  implements Serializable {


    public Float ID;
    public int Type;//1->"Просмотр рекламы", 2->"Покупка функций", 3->"Бонус"
    public Float Amount = 0f;
    public Long UTC_Time;
    public Bonus ParentBonus;
    public LookAd ParentLookAd;
    public Purch ParentPurch;


    public Trans(Float id, int type){
        ID = id;
        Type = type;
    }

}
