/*
 * Stand-in for Bmob's listener (see ../Bmob.java): answered once, on the main thread, with the
 * result or the error.
 */
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class CloudCodeListener {
    public abstract void done(Object result, BmobException e);
}
