// Contract of the outside pay code app (com.talriza.alipay).
package com.talriza.alipay;

interface AliPayCodeInterface {
    String getCode();
    boolean isBound();
}
