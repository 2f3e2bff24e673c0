/*
 * Stand-in for Bmob's error (see ../Bmob.java): 101 no such object, 9010/9016 network errors,
 * 9015 any other failure.
 */
package cn.bmob.v3.exception;

public class BmobException extends Exception {
    private final int errorCode;

    public BmobException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
