// Stand-in for the maker's SDK com.kmmob.altsdk: the server's reply {code, msg, data}.
package com.kmmob.altsdk.net;

public class GetData<T> {

    int code;
    String msg;
    T data;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
