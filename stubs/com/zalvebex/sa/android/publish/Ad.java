/*
 * Stand-in for the StartApp SDK's Ad (StartApp is not served): what its listeners are told about.
 */
package com.zalvebex.sa.android.publish;

public interface Ad {
}
