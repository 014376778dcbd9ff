package com.zennenor.android.sdk.watch;

import com.zennenor.android.sdk.util.StringUtil;

import java.nio.ByteBuffer;

/**
 * Java wrapper over one native watch session; every call passes mWatchHandler, so an instance only
 * works between construction and finalize.
 */
public class WatchClass {
    private static final boolean DEBUG_LOG = false;
    private static final String TAG = "WatchClass";

    public static final int MAX_CHANNEL_COUNT = 32;         /* 最大监视通道 */
    public static final int MAX_CAMERA_COUNT = 32;          /* 最大摄像机数 */

    public static final String callbackClass = "CallbackWatch";

    /**
     * Holds -1 before nativeInitialize and again after finalize; calls made in either state pass
     * -1 to native code.
     */
    private long mWatchHandler = -1L;

    private native long nativeInitialize();
    private native void nativeFinalize(long handler);

    private native void nativeRegisterCallback(long handler, int nTypes);

    private native void nativeCleanup(long handler);
    private native void nativeStartup(long handler, int channelCount);

    /* 监控服务器连接 */
    private native int  nativeConnect(long handler,
                                      String siteName,
                                      String siteAddress,
                                      ByteBuffer user_name_buffer,
                                      String userPassword,
                                      int port);
    private native boolean  nativeReconnect(long handler,
                                            String siteName,
                                            String siteAddress,
                                            ByteBuffer user_name_buffer,
                                            String userPassword,
                                            int port,
                                            short channel);

    private native int  nativeConnectDvrns(long handler,
                                           String siteName,
                                           String dvrnsAddress,
                                           String dvrName,
                                           ByteBuffer user_name_buffer,
                                           String userPassword,
                                           int dvrnsPort);
    private native boolean  nativeReconnectDvrns(long handler,
                                                 String siteName,
                                                 String dvrnsAddress,
                                                 String dvrName,
                                                 ByteBuffer user_name_buffer,
                                                 String userPassword,
                                                 int dvrnsPort,
                                                 short channel);
    private native void nativeDisconnect(long handler, int channel);

    private native boolean  nativeIsConnecting(long handler, int channel);
    private native boolean  nativeIsConnected(long handler, int channel);

    /* 监控服务器设置命令 */
    private native boolean  nativeSetCameraList(long handler, int channel, boolean[] cameras, int length);

    private native boolean  nativeGetUsePTZ(long handler, int channel, int camera);
    private native int  nativeGetUsePTZEx(long handler, int channel, int camera);

    private native boolean      nativeNeedPtzPreset(long handler, int channel, int camera);
    private native boolean      nativeGetPtzPreset(long handler, int channel, PtzPresetParameter PtzPresetParameter);
    private native boolean      nativeGetPtzPresetIDR(long handler, int channel, PtzInfo128Parameter PtzInfo128Parameter);
    private native boolean      nativeGetStatus(long handler, int channel, NetStatusParameter NetStatusParameter);
    public native byte[]   nativeGetCameraTitleIDR(long handler, int channel, int camera);

    private native boolean      nativeSetColor(long handler, int channel, int camera, int type, int value);
    private native boolean      nativeSetPtz(long handler, int channel, int camera, int command, int argument);
    private native boolean      nativeSetPtzPreset(long handler, int channel, int camera, ByteBuffer ptzPresets[]);
    private native boolean      nativeSetPtzPresetIDR(long handler, int channel, int camera, ByteBuffer ptzPresets[]);

    private native int      nativeCheckAuthority(long handler, int channel);
    private native boolean  nativeIsAuthorityCovertView(long handler, int channel);

    private native boolean nativeIsConnectedIDR(long handler, int channel);

    private native boolean nativeIsSupport(long handler, int channel, int supportType);

    /**
     * Return maximum channel count
     * @return
     */
    public static int getMaxChannelCount() {
        return WatchClass.MAX_CHANNEL_COUNT;
    }

    /**
     * Return maximum camera count
     * @return
     */
    public static int getMaxCameraCount() {
        return WatchClass.MAX_CAMERA_COUNT;
    }

    /**
     * Return watch handler
     * @return
     */
    public long getHandler() {
        return mWatchHandler;
    }

    /**
     * Constructor with maximum channel count
     */
    public WatchClass() {
        // Startup must follow initialize because it needs the handle; it reserves
        // MAX_CHANNEL_COUNT (32) channels, so channel arguments elsewhere are expected to fall in
        // 0..31.
        mWatchHandler = nativeInitialize();
        nativeStartup(mWatchHandler, MAX_CHANNEL_COUNT);
    }

    /**
     * Native resources are freed only when the garbage collector finalizes this object, so their
     * release time is not predictable.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            // Cleanup runs before finalize because it still uses the handle that nativeFinalize
            // releases.
            nativeCleanup(mWatchHandler);
            nativeFinalize(mWatchHandler);

            // Reset so a later call cannot reuse the released handle value.
            mWatchHandler = -1L;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // Runs even if a native call throws, so the superclass finalizer is never skipped.
            super.finalize();
        }
    }

    /**
     * Register watch callback type
     * @param nTypes    Callback types
     */
    public void registerCallback(int nTypes) {
        nativeRegisterCallback(mWatchHandler, nTypes);
    }

    /**
     * Connect to the CMS server
     * @param siteName      Site name
     * @param siteAddress   Site address
     * @param userName      User name
     * @param userPassword  User password
     * @param port          User port
     * @return
     */
    public int connect(String siteName,
                       String siteAddress,
                       String userName,
                       String userPassword,
                       int port) {
        // Defaults the user name encoding to UTF-8; only the user name is encoded, while siteName
        // and userPassword go to native code as Java strings.
        return connect(siteName, siteAddress, userName, userPassword, port, "UTF-8");
    }

    /**
     * Connect to the CMS server
     * @param siteName      Site name
     * @param siteAddress   Site address
     * @param userName      User name
     * @param userPassword  User password
     * @param port          User port
     * @param charName      Charset name
     * @return
     */
    public int connect(String siteName,
                       String siteAddress,
                       String userName,
                       String userPassword,
                       int port,
                       String charName) {
        // The user name is converted to bytes in the chosen charset before the native call, so
        // servers expecting a legacy encoding can receive it in that encoding.
        ByteBuffer user_name_buffer = StringUtil.getByteBuffer(userName, charName);
        return nativeConnect(mWatchHandler,
                siteName,
                siteAddress,
                user_name_buffer,
                userPassword,
                port);
    }
    /**
     * Reconnect to the CMS server
     * @param siteName      Site name
     * @param siteAddress   Site address
     * @param userName      User name
     * @param userPassword  User password
     * @param port          User port
     * @param channel       CMS connected channel
     * @return
     */
    public boolean reconnect(String siteName,
                             String siteAddress,
                             String userName,
                             String userPassword,
                             int port,
                             short channel) {
        // Same UTF-8 default as connect; the channel is a short here, unlike the int channel used
        // by disconnect and the query methods.
        return reconnect(siteName, siteAddress, userName, userPassword, port, channel, "UTF-8");
    }
    /**
     * Reconnect to the CMS server
     * @param siteName      Site name
     * @param siteAddress   Site address
     * @param userName      User name
     * @param userPassword  User password
     * @param port          User port
     * @param channel       CMS connected channel
     * @param charName      Charset name
     * @return
     */
    public boolean reconnect(String siteName,
                             String siteAddress,
                             String userName,
                             String userPassword,
                             int port,
                             short channel,
                             String charName) {
        // Encodes the user name the same way as connect so a reconnect sends identical bytes.
        ByteBuffer user_name_buffer = StringUtil.getByteBuffer(userName, charName);
        return nativeReconnect(mWatchHandler,
                siteName,
                siteAddress,
                user_name_buffer,
                userPassword,
                port,
                channel);
    }

    /**
     * Connect to the DVRNS server
     * @param siteName
     * @param dvrnsAddress
     * @param dvrName
     * @param userName
     * @param userPassword
     * @param dvrnsPort
     * @return
     */
    public int connectDvrns(String siteName,
                            String dvrnsAddress,
                            String dvrName,
                            String userName,
                            String userPassword,
                            int dvrnsPort) {
        // Defaults the user name charset to UTF-8, as connect does.
        return connectDvrns(siteName, dvrnsAddress, dvrName, userName, userPassword, dvrnsPort, "UTF-8");
    }

    /**
     * Connect to the DVRNS server
     * @param siteName
     * @param dvrnsAddress
     * @param dvrName
     * @param userName
     * @param userPassword
     * @param dvrnsPort
     * @param charName
     * @return
     */
    public int connectDvrns(String siteName,
                            String dvrnsAddress,
                            String dvrName,
                            String userName,
                            String userPassword,
                            int dvrnsPort,
                            String charName) {
        // Only the user name is converted to bytes; dvrName is passed on as a Java string.
        ByteBuffer user_name_buffer = StringUtil.getByteBuffer(userName, charName);
        return nativeConnectDvrns(mWatchHandler,
                siteName,
                dvrnsAddress,
                dvrName,
                user_name_buffer,
                userPassword,
                dvrnsPort);
    }

    /**
     * Re-connect to the DVRNS server
     * @param siteName
     * @param dvrnsAddress
     * @param dvrName
     * @param userName
     * @param userPassword
     * @param dvrnsPort
     * @param channel
     * @return
     */
    public boolean reconnectDvrns(String siteName,
                                  String dvrnsAddress,
                                  String dvrName,
                                  String userName,
                                  String userPassword,
                                  int dvrnsPort,
                                  short channel) {
        // Defaults the user name charset to UTF-8, as reconnect does.
        return reconnectDvrns(siteName, dvrnsAddress, dvrName, userName, userPassword, dvrnsPort, channel, "UTF-8");
    }

    /**
     * Re-connect to the DVRNS server
     * @param siteName
     * @param dvrnsAddress
     * @param dvrName
     * @param userName
     * @param userPassword
     * @param dvrnsPort
     * @param channel
     * @param charName
     * @return
     */
    public boolean reconnectDvrns(String siteName,
                                  String dvrnsAddress,
                                  String dvrName,
                                  String userName,
                                  String userPassword,
                                  int dvrnsPort,
                                  short channel,
                                  String charName) {
        ByteBuffer user_name_buffer = StringUtil.getByteBuffer(userName, charName);
        return nativeReconnectDvrns(mWatchHandler,
                siteName,
                dvrnsAddress,
                dvrName,
                user_name_buffer,
                userPassword,
                dvrnsPort,
                channel);
    }

    /**
     * Disconnect from the CMS under specific channel
     * @param channel
     */
    public void disconnect(int channel) {
        nativeDisconnect(mWatchHandler, channel);
    }

    /**
     * Return if client is connecting to the CMS under specific channel
     * @param channel
     * @return
     */
    public boolean isConnecting(int channel) {
        return nativeIsConnecting(mWatchHandler, channel);
    }

    /**
     * Return if client is connected to the CMS under specific channel
     * @param channel
     * @return
     */
    public boolean isConnected(int channel) {
        return nativeIsConnected(mWatchHandler, channel);
    }

    /**
     * Set camera list
     * @param channel
     * @param cameras
     * @param length        This argument is instead of cameras.length
     * @return
     */
    public boolean setCameraList(int channel, boolean[] cameras, int length) {
        // The native side reads length entries rather than cameras.length, so length should not
        // exceed the array size.
        return nativeSetCameraList(mWatchHandler, channel, cameras, length);
    }

    /**
     * Return if this camera supports ptz
     * @param channel
     * @param camera
     * @return
     */
    public boolean getUsePTZ(int channel, int camera) {
        return nativeGetUsePTZ(mWatchHandler, channel, camera);
    }

    /**
     * Return if this camera supports ptz
     * @param channel
     * @param camera
     * @return
     */
    public int getUsePTZEx(int channel, int camera) {
        return nativeGetUsePTZEx(mWatchHandler, channel, camera);
    }

    /**
     * Return if this camera need ptz preset
     * @param channel
     * @param camera
     * @return
     */
    public boolean needPtzPreset(int channel, int camera) {
        return nativeNeedPtzPreset(mWatchHandler, channel, camera);
    }

    /**
     * Get ptz preset name list
     * @param channel
     * @param ptzPreset
     * @return
     */
    public boolean getPtzPreset(int channel, PtzPresetParameter ptzPreset) {
        return nativeGetPtzPreset(mWatchHandler, channel, ptzPreset);
    }

    /**
     * Get ptz preset name list
     * @param channel
     * @param ptzInfo
     * @return
     */
    public boolean getPtzPresetIDR(int channel, PtzInfo128Parameter ptzInfo) {
        return nativeGetPtzPresetIDR(mWatchHandler, channel, ptzInfo);
    }

    /**
     * Get network status
     * @param channel
     * @param netStatus
     * @return
     */
    public boolean getStatus(int channel, NetStatusParameter netStatus) {
        return nativeGetStatus(mWatchHandler, channel, netStatus);
    }

    /**
     * Get camera title under specific channel
     * @param channel
     * @param camera
     * @return Camera title as raw bytes
     */
    public byte[] getCameraTitleIDR(int channel, int camera) {
        return nativeGetCameraTitleIDR(mWatchHandler, channel, camera);
    }

    /**
     * Set image color
     * @param channel
     * @param camera
     * @param type
     * @param value
     * @return
     */
    public boolean setColor(int channel, int camera, int type, int value) {
        return nativeSetColor(mWatchHandler, channel, camera, type, value);
    }

    /**
     * Set Ptz
     * @param channel
     * @param camera
     * @param command
     * @param argument
     * @return
     */
    public boolean setPtz(int channel, int camera, int command, int argument) {
        return nativeSetPtz(mWatchHandler, channel, camera, command, argument);
    }

    /**
     * Set ptz preset name
     * @param channel
     * @param camera
     * @param ptzPreset
     * @return
     */
    public boolean setPtzPreset(int channel, int camera, String[] ptzPreset) {
        return setPtzPreset(channel, camera, ptzPreset, "UTF-8");
    }

    /**
     * Set ptz preset name
     * @param channel
     * @param camera
     * @param ptzPreset
     * @param charName
     * @return
     */
    public boolean setPtzPreset(int channel, int camera, String[] ptzPreset, String charName) {
        boolean result = false;

        // The native call expects exactly 16 names; a null or differently sized array returns
        // false without any native call.
        if( ptzPreset != null && ptzPreset.length == 16 ) {
            ByteBuffer[] ptzPreset_buffer = new ByteBuffer[16];

            for( int index = 0 ; index < 16 ; index++ ) {
                // Each name is encoded separately in charName.
                ptzPreset_buffer[index] = StringUtil.getByteBuffer(ptzPreset[index], charName);
            }

            result = nativeSetPtzPreset(mWatchHandler, channel, camera, ptzPreset_buffer);
        }

        return result;
    }

    /**
     * Set ptz preset name
     * @param channel
     * @param camera
     * @param ptzPreset
     * @return
     */
    public boolean setPtzPresetIDR(int channel, int camera, String[] ptzPreset) {
        return setPtzPresetIDR(channel, camera, ptzPreset, "UTF-8");
    }

    /**
     * Set ptz preset name
     * @param channel
     * @param camera
     * @param ptzPreset
     * @param charName
     * @return
     */
    public boolean setPtzPresetIDR(int channel, int camera, String[] ptzPreset, String charName) {
        boolean result = false;

        // The IDR variant expects exactly 128 names; any other size, or null, returns false
        // without calling native code.
        if( ptzPreset != null && ptzPreset.length == 128 ) {
            ByteBuffer[] ptzPreset_buffer = new ByteBuffer[128];

            for( int index = 0 ; index < 128 ; index++ ) {
                ptzPreset_buffer[index] = StringUtil.getByteBuffer(ptzPreset[index], charName);
            }

            result = nativeSetPtzPresetIDR(mWatchHandler, channel, camera, ptzPreset_buffer);
        }

        return result;
    }

    /**
     * Get auth result
     * @param channel
     * @return
     */
    public int checkAuthority(int channel) {
        return nativeCheckAuthority(mWatchHandler, channel);
    }

    /**
     * Return if authority allows covert view
     * @param channel
     * @return
     */
    public boolean isAuthorityCovertView(int channel) {
        return nativeIsAuthorityCovertView(mWatchHandler, channel);
    }

    /**
     * Return if the specific channel is connected
     * @param channel
     * @return
     */
    public boolean isConnectedIDR(int channel) {
        return nativeIsConnectedIDR(mWatchHandler, channel);
    }

    /**
     * Return if connected CMS supports function
     * @param channel
     * @param supportType
     * @return
     */
    public boolean isSupport(int channel, int supportType) {
        return nativeIsSupport(mWatchHandler, channel, supportType);
    }

}
