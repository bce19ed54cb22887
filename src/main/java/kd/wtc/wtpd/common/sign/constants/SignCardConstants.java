/*
 * Declares no members; the interface is empty.
 */
package kd.wtc.wtpd.common.sign.constants;

public interface SignCardConstants {
}
