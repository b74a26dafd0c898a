// Stand-in for the maker's SDK com.kmmob.altsdk: okhttp callback that parses the reply and answers on the main thread.
package com.kmmob.altsdk.net;

import android.os.Handler;
import android.os.Looper;

import com.kmmob.altsdk.AltSdk;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * T is read from the subclass's type argument, e.g. GetData&lt;UserData&gt;.
 */
public abstract class MyNetCall<T> implements Callback {

    public abstract void onResponse(int code, T body);

    public abstract void onFailure(Call call);

    public void onResponseError(int code, String body) {
    }

    @Override
    public void onFailure(final Call call, IOException e) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onFailure(call);
            }
        });
    }

    @Override
    public void onResponse(final Call call, Response response) {
        final int code = response.code();
        final String text;
        try {
            text = response.body().string();
        } catch (IOException e) {
            onFailure(call, e);
            return;
        } finally {
            response.close();
        }
        if (code != 200) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onResponseError(code, text);
                }
            });
            return;
        }
        final T body;
        try {
            Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            AltSdk.getInstance();
            body = AltSdk.gson.fromJson(text, type);
        } catch (RuntimeException e) {
            // A reply that is not the expected JSON counts as a failed call.
            onFailure(call, new IOException(e));
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onResponse(code, body);
            }
        });
    }
}
