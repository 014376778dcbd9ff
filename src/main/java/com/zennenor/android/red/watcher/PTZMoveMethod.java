/*
 * Two int codes: step is 0 and continuous is 1.
 */
package com.zennenor.android.red.watcher;

public class PTZMoveMethod {
    public static final int PTZ_MOVE_STEP       = 0;
    public static final int PTZ_MOVE_CONTINUOUS = 1;
}
