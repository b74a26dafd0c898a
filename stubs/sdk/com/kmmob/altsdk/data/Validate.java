// Stand-in for the maker's SDK com.kmmob.altsdk: input checks.
package com.kmmob.altsdk.data;

public class Validate {

    /** 11 digits of a mainland mobile number: 1, then 3-9, then nine digits. */
    public static boolean isMobile(String tel) {
        return tel != null && tel.matches("1[3-9]\\d{9}");
    }
}
