// Stand-in for the maker's SDK com.kmmob.altsdk: resident ID number check.
package com.kmmob.altsdk.data;

public class IdcardUtils {

    static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    static final String CHECKS = "10X98765432";

    /** 18 characters: 17 digits and the check digit (ISO 7064 MOD 11-2, X for 10). */
    public static boolean validateIDNum(String id) {
        if (id == null || !id.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECKS.charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }
}
