package cn.jpush.android.api;

/** Stand-in for JPush's JPushMessage (not the push service): the result of an alias request. */
public class JPushMessage {
    private final int errorCode;

    public JPushMessage(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
