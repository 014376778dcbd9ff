package co.kr.s1.viewerserver.lib;

public class Main_ViewerServer {

	/*** Viewer Server 관련 ***/
	public static final String VIEWER_SERVER_IP = "";
	public static final int VIEWER_SERVER_PORT = 18180;

	
	/*** 장치타입관련 ***/
	public final static int MIN_DEVICE_TYPE = 0;  		/* 모든 Device Type의 시작 */
	public final static int MAX_DEVICE_TYPE = 100;  	/* 모든 Device Type의 끝 */

	
	/*! \def MAX_NUM_CAM 
     * \brief  1개의 CNT(DVR,NVR)에 연결 할 수 있는 최대연결대수
     */
	public final static int MAX_NUM_CAM = 32;


	/*@} 수신버퍼 패딩 여부 */
	public final static boolean padding_flag = true; //!< true 사용 ( padding ), false 사용안함 (no padding)
}
