/*
 * Declares paired callbacks, each given a ScriptMemberBoxBridge, for before and after constructing
 * an instance.
 */
package org.mozilla.javascript.cszt0;

public interface ConstructorIntercept {
    void beforeNewInstance(ScriptMemberBoxBridge bridge);
    void afterNewInstance(ScriptMemberBoxBridge bridge);
}
