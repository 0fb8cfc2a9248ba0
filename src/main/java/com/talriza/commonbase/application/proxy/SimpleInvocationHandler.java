package com.talriza.commonbase.application.proxy;

import android.support.annotation.NonNull;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * 处理动态代理通用类
 *
 */
public abstract class SimpleInvocationHandler implements InvocationHandler {
    protected Object proxyed;

    protected SimpleInvocationHandler(@NonNull Object proxyed) {
        this.proxyed = proxyed;
    }

    /**
     * beforeInvoke always runs, and a null target makes the call return null. If the target
     * throws, afterInvoke is skipped and reflection wraps the error.
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        beforeInvoke();
        Object invoke = null;
        if (proxyed != null) {
            invoke = method.invoke(proxyed,args);
        }
        afterInvoke();
        return invoke;
    }

    protected abstract void beforeInvoke();

    protected abstract void afterInvoke();
}
