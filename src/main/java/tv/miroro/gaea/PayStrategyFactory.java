/*
 * Maps a numeric pay type to a new strategy instance. Each call builds a new object, so two
 * payments never share a strategy's state.
 */
package tv.miroro.gaea;

import tv.miroro.gaea.impl.AliPayStrategy;
import tv.miroro.gaea.impl.QPayStrategy;
import tv.miroro.gaea.impl.SzPayStrategy;
import tv.miroro.gaea.impl.WechatPayStrategy;

public class PayStrategyFactory {

    /**
     * @param payType 1 Alipay, 3 WeChat, 4 Shenzhou card, 11 QQ wallet
     */
    public static PayStrategy create(int payType) {
        switch (payType) {
            case 1:
                return new AliPayStrategy();
            case 3:
                return new WechatPayStrategy();
            case 4:
                return new SzPayStrategy();
            case 11:
                return new QPayStrategy();
            default:
                // Any other value, e.g. 2, throws instead of returning null, so callers need not
                // null-check the result.
                throw new IllegalArgumentException("unknown pay type " + payType);
        }
    }
}
