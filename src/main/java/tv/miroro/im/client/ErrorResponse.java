/*
 * Holds an error code and message for send callbacks. Its static codes and messages also serve as
 * the client state values kept by ImClientExecutor, where state 0 means logged in.
 */
package tv.miroro.im.client;

/**
 * 错误信息响应
 *
 */
public class ErrorResponse {

    public static String EMPTY_IM_CLIENT_ID = "";
    public static int NOT_CONNECTED_CODE = 900;
    public static int NOT_LOGIN_CODE = 901;
    public static int LOGOUT_CODE = 1000;
    public static String NOT_CONNECTED_MESSAGE = "连接未建立，稍后请重试";
    public static String NOT_LOGIN_MESSAGE = "正在登录中，请稍后...";
    public static String LOGOUT_MESSAGE = "账号已被登出";

    /**
     * An instance built with no arguments reports code 500 and the system error message.
     */
    private int errorCode = SYSTEM_ERROR_CODE;

    private String errorMessage = SYSTEM_ERROR_MESSAGE;

    public static int SYSTEM_ERROR_CODE = 500;

    public static String SYSTEM_ERROR_MESSAGE = "啊哟~小触出错了，需要亲亲才能恢复~";

    public ErrorResponse() {

    }

    /**
     * Stores both values as given, with no check on either.
     */
    public ErrorResponse(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "ErrorResponse [errorCode=" + errorCode + ", errorMessage="
                + errorMessage + "]";
    }

}
