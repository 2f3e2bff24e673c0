/*
 * Stand-in for the modified Rhino's call bridge (not served by any registry): one Java method or
 * constructor call of a script, handed to the intercepts by the patched MemberBox
 * (stubs/rhino/intercept.patch). before..., then the real call unless abort() was called, then
 * after...; the script gets the result, or the error thrown.
 */
package org.mozilla.javascript.cszt0;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Member;
import java.lang.reflect.Modifier;
import java.util.function.Supplier;

import org.mozilla.javascript.Context;

public final class InterceptedCall implements ScriptMemberBoxBridge {
    private final AccessibleObject member;
    private final Object instance;
    private final Object[] params;
    private final Supplier<Object> realCall;
    private Object result;
    private Throwable error;
    private boolean aborted;

    public InterceptedCall(AccessibleObject member, Object instance, Object[] params, Supplier<Object> realCall) {
        this.member = member;
        this.instance = instance;
        this.params = params;
        this.realCall = realCall;
    }

    public Object method(MethodIntercept intercept) {
        intercept.beforeInvokeMethod(this);
        proceed();
        intercept.afterInvokeMethod(this);
        return outcome();
    }

    public Object construct(ConstructorIntercept intercept) {
        intercept.beforeNewInstance(this);
        proceed();
        intercept.afterNewInstance(this);
        return outcome();
    }

    private void proceed() {
        if (aborted) return;
        try {
            result = realCall.get();
        } catch (RuntimeException | Error e) {
            error = e;
        }
    }

    private Object outcome() {
        if (error == null) return result;
        if (error instanceof RuntimeException) throw (RuntimeException) error;
        if (error instanceof Error) throw (Error) error;
        throw Context.throwAsScriptRuntimeEx(error);
    }

    @Override public Object getParamAt(int index) { return params[index]; }
    @Override public int getParamsLength() { return params.length; }
    @Override public Class<?> getInvokeClass() { return ((Member) member).getDeclaringClass(); }
    @Override public AccessibleObject getInvokeMethod() { return member; }
    @Override public Object getInstance() { return instance; }
    @Override public boolean isStaticMethod() { return Modifier.isStatic(((Member) member).getModifiers()); }
    @Override public Object getResult() { return result; }
    @Override public Throwable getError() { return error; }
    @Override public void setResult(Object result) { this.result = result; }
    @Override public void setError(Throwable error) { this.error = error; }
    @Override public void abort() { aborted = true; }
}
