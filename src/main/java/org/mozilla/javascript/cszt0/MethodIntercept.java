/*
 * Declares paired callbacks, each given a ScriptMemberBoxBridge, for before and after a method
 * invocation.
 */
package org.mozilla.javascript.cszt0;

public interface MethodIntercept {
    void beforeInvokeMethod(ScriptMemberBoxBridge bridge);
    void afterInvokeMethod(ScriptMemberBoxBridge bridge);
}
