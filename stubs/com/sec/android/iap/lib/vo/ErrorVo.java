/* Stand-in for Samsung IAP's error value (not served), handed with each answer; the callers here read none of it. */
package com.sec.android.iap.lib.vo;

public class ErrorVo {
}
