/*
 * Serializable recharge option, so it can go into a Bundle or an Intent as is.
 */
package tv.miroro.gaea.model;

import java.io.Serializable;

/**
 * One recharge package: the points bought and its price in yuan. mPoint -1 marks the "other amount"
 * entry.
 */
public class RechargeInfo implements Serializable {
    public int mPoint;
    public String mAmount;
}
