// Stand-in for the base module's string utilities.
package kd.wtc.wtbs.common.util;

public class WTCStringUtils {

    public static boolean isEmpty(String value) {
        return null == value || value.isEmpty();
    }
}
