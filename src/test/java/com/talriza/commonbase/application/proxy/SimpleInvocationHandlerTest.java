/*
 * Checks through a JDK dynamic proxy that SimpleInvocationHandler calls beforeInvoke, then the
 * target, then afterInvoke, even when the target throws. The caller must catch the target's own
 * IllegalStateException with its message intact.
 */
package com.talriza.commonbase.application.proxy;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class SimpleInvocationHandlerTest {
    @Test
    public void theTargetsOwnExceptionReachesTheCallerAfterAfterInvoke() {
        final List<String> calls = new ArrayList<>();
        Runnable target = new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("from the target");
            }
        };
        // If the handler passed on a reflective InvocationTargetException, the proxy would throw
        // UndeclaredThrowableException instead, because run declares no checked exceptions, and
        // the catch below would miss.
        Runnable proxy = (Runnable) Proxy.newProxyInstance(Runnable.class.getClassLoader(), new Class<?>[]{Runnable.class},
                new SimpleInvocationHandler(target) {
                    @Override
                    protected void beforeInvoke() {
                        calls.add("before");
                    }

                    @Override
                    protected void afterInvoke() {
                        calls.add("after");
                    }
                });
        try {
            proxy.run();
            // Reached only if no exception escapes the proxy.
            fail();
        } catch (IllegalStateException e) {
            assertEquals("from the target", e.getMessage());
        }
        assertEquals("[before, after]", calls.toString());
    }
}
