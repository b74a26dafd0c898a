// Stand-in for the maker's SDK com.kmmob.altsdk: JSON POST calls that keep the server's cookies.
package com.kmmob.altsdk.net;

import android.content.SharedPreferences;

import com.kmmob.altsdk.AltSdk;
import com.kmmob.altsdk.data.MySharedPregences;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class AltRequest {

    static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    static OkHttpClient client;

    public static synchronized Call getCall(String url, SendCode send) {
        if (client == null) {
            client = new OkHttpClient.Builder().cookieJar(new KeptCookies()).build();
        }
        AltSdk.getInstance();
        String json = send == null ? "{}" : AltSdk.gson.toJson(send.data);
        Request request = new Request.Builder().url(url).post(RequestBody.create(json, JSON)).build();
        return client.newCall(request);
    }

    /**
     * Cookies kept in the app's preferences (held in memory by SharedPreferences), one
     * "domain TAB cookie" a line, so a session survives a restart.
     */
    static class KeptCookies implements CookieJar {
        static final String SP = "altsdk_cookies";
        static final String KEY = "cookies";

        SharedPreferences prefs() {
            return MySharedPregences.getSharedPregences(SP);
        }

        List<Cookie> load() {
            List<Cookie> cookies = new ArrayList<>();
            for (String line : prefs().getString(KEY, "").split("\n")) {
                String[] parts = line.split("\t", 2);
                if (parts.length == 2) {
                    HttpUrl url = new HttpUrl.Builder().scheme("http").host(parts[0]).build();
                    Cookie cookie = Cookie.parse(url, parts[1]);
                    if (cookie != null && cookie.expiresAt() > System.currentTimeMillis()) {
                        cookies.add(cookie);
                    }
                }
            }
            return cookies;
        }

        @Override
        public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
            List<Cookie> cookies = load();
            for (Cookie c : list) {
                for (int i = cookies.size() - 1; i >= 0; i--) {
                    Cookie old = cookies.get(i);
                    if (old.name().equals(c.name()) && old.domain().equals(c.domain()) && old.path().equals(c.path())) {
                        cookies.remove(i);
                    }
                }
                if (c.expiresAt() > System.currentTimeMillis()) {
                    cookies.add(c);
                }
            }
            StringBuilder sb = new StringBuilder();
            for (Cookie c : cookies) {
                sb.append(c.domain()).append('\t').append(c.toString()).append('\n');
            }
            prefs().edit().putString(KEY, sb.toString()).commit();
        }

        @Override
        public synchronized List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> out = new ArrayList<>();
            for (Cookie c : load()) {
                if (c.matches(url)) {
                    out.add(c);
                }
            }
            return out;
        }
    }
}
