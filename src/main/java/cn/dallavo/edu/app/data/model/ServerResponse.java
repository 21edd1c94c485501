/*
 * Generic envelope: code and msg are public; data only through getData().
 */
package cn.dallavo.edu.app.data.model;

/**
 * The API's envelope: {"code":0,"msg":"…","data":T}.
 */
public class ServerResponse<T> {
    public int code;
    public String msg;
    private T data;

    public T getData() {
        return data;
    }
}
