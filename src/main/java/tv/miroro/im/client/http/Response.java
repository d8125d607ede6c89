/*
 * Holds a server reply as a code, a message and a typed payload. The category executors fill it
 * through ResponseDeserializer and branch on isSuccess.
 */
package tv.miroro.im.client.http;

/**
 * http回执内容
 */
public class Response<T> {
    /**
     * 返回代码
     */
    private int code = 0;

    /**
     * 返回描述
     */
    private String message = "";

    /**
     * 业务内容
     */
    private T data = null;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * http请求执行结果
     *
     * @return
     */
    public boolean isSuccess() {
        // Only code 0 counts as success. Because code starts at 0, a Response whose code was never
        // set also reports success.
        return code == 0;
    }

    @Override
    public String toString() {
        return "ClientResponse [code="
                + code + ", message=" + message + ", data=" + data + "]";
    }
}
