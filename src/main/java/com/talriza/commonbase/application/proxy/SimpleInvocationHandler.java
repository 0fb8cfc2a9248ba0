package com.talriza.commonbase.application.proxy;

import android.support.annotation.NonNull;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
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
     * throws, its own exception reaches the caller, after afterInvoke has run.
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        beforeInvoke();
        Object result = null;
        try {
            if (proxyed != null) {
                result = method.invoke(proxyed,args);
            }
        } catch (InvocationTargetException e) {
            throw e.getCause();
        } finally {
            afterInvoke();
        }
        return result;
    }

    protected abstract void beforeInvoke();

    protected abstract void afterInvoke();
}
