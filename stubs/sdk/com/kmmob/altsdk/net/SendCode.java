// Stand-in for the maker's SDK com.kmmob.altsdk: the fields of a request, sent as a JSON object.
package com.kmmob.altsdk.net;

import java.util.HashMap;
import java.util.Map;

public class SendCode {

    Map<String, Object> data = new HashMap<>();

    public void dataPut(String key, Object value) {
        data.put(key, value);
    }
}
