/*
 * Integer codes for controller and camera service types. Packet_ViewerServer.setServiceType maps a
 * controller's type tag to one of these codes. setCntInfo then keeps only values above 0 and below
 * Main_ViewerServer.MAX_DEVICE_TYPE (100). Codes 1 to 20 therefore enter the controller list,
 * while -1 and 101 to 103 cause the controller record to be skipped.
 */
package co.kr.s1.viewerserver.lib;

public class Const_CNT_Type {
    
	/**
	 * setServiceType returns this when none of its tag substrings match; setCntInfo then rejects
	 * the record.
	 */
	public static final int CNT_INVALID_TYPE = -1;
	public static final int CNT_SEMCO_IP_CAMERA_TYPE = 1;
	
	public static final int CNT_SECOM_FREE_PRIMIUM = 2;
	public static final int CNT_SECOM_V_LIGHT_TYPE = 3;
	public static final int CNT_SECOM_EYE_PRO_IDIS_TYPE = 4;
	public static final int CNT_ANY_VISION_IDIS_TYPE = 5;
	public static final int CNT_SECOM_EYE_SMART_IDIS_TYPE = 6;
	public static final int CNT_IDIS_DVR_TYPE = 7;
	public static final int CNT_ITX_SECOM_V_PREMIUM_TYPE = 8;
	public static final int CNT_ITX_SECOM_V_TYPE = 9;
	public static final int CNT_ITX_SECOM_VIEW_TYPE = 10;
	public static final int CNT_ITX_DVR_TYPE = 11;
	public static final int CNT_SECOM_24 = 12;
	public static final int CNT_SAMSUNG = 13;
	public static final int CAM_DOM_RED = 14; 	/*돔(Dome) 레드(Red) 카메라*/
	public static final int CAM_DOM = 15; 		/*돔(Dome) 카메라*/
	public static final int CAM_RED = 16; 		/*레드(Red) 카메라*/
	public static final int NVR_4CH = 17; 		/*4채널 NVR*/
	public static final int NVR_8CH = 18; 		/*8채널 NVR*/
	public static final int NVR_ITX = 19; 		/*ITX NVR*/
	public static final int IPCam_ITX = 20; 		/*ITX IP카메라*/

	public static final int DEVICE_TYPE_VIDEO_VIEWER 	= 0;
	public static final int DEVICE_TYPE_CONTROLLER 		= 100;

	public static final int DEVICE_TYPE_MIN_ALL 		= -1;
	public static final int DEVICE_TYPE_MAX_ALL 		= 100000;

	public static final int SECOM_HOMZ_TCP = 101; 
	public static final int SECOM_HOMZ_SIP = 102; 
	public static final int SECOM_ART = 103;
	
}
