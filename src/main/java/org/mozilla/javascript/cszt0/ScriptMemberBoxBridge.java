/*
 * Declares what an intercept callback sees of one call: indexed arguments, target class and
 * member, instance, static flag, and a result and error it can read and set.
 */
package org.mozilla.javascript.cszt0;

import java.lang.reflect.AccessibleObject;

public interface ScriptMemberBoxBridge {
    Object getParamAt(int index);
    int getParamsLength();
    Class<?> getInvokeClass();
    /**
     * AccessibleObject is the shared supertype of Method and Constructor, so this one return type
     * fits both intercept kinds.
     */
    AccessibleObject getInvokeMethod();
    Object getInstance();
    boolean isStaticMethod();
    Object getResult();
    Throwable getError();
    void setResult(Object result);
    void setError(Throwable error);
    void abort();
}
