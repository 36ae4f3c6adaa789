/*
 * Plain holder for one price: function, period, currency, amount and payment type.
 */
package ru.ixbeza.reminder.PaidFunc;

public class Price {
    public int IDPeriod;
    public int IDFunc;
    public String IDCurrency;
    public float Price;
    public int IDTypePay;
}
