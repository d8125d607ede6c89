/*
 * Row model for the recharge pay-method list; selected marks the chosen row.
 */
package tv.miroro.gaea.model;

/**
 * One pay method of the recharge sheet (1 Alipay, 3 WeChat, 11 QQ).
 */
public class RechargePayType {
    public int payMethod;
    public String name;
    public boolean selected;
}
