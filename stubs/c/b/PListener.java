/*
 * Stand-in for the pay SDK's result listener (not served by any registry): the interface alone,
 * as SettingActivity implements it; no payment is ever made.
 */
package c.b;

public interface PListener {
    void succeed();

    void fail(int code, String message);

    void unknow();

    void orderId(String orderId);
}
