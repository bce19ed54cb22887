/*
 * Gives the remark that invalidation writes on cards and history rows.
 */
package kd.wtc.wtpd.common.sign.constants;

public class SignCardKDString {

    public static String attFileInvalid() {
        return "The attendance file is invalid.";
    }
}
