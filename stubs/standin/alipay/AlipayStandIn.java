package standin.alipay;

import com.talriza.alipay.AliPayCodeInterface;

/**
 * Stand-in for the outside pay code app (com.talriza.alipay, action com.liuqing.alipaycodeservice):
 * hands out the pay code and the bound flag it holds; unbound, with no code, until set.
 */
public class AlipayStandIn extends AliPayCodeInterface.Stub {
    public String code;
    public boolean bound;

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public boolean isBound() {
        return bound;
    }
}
