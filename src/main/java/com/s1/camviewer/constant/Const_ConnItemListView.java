/*
 * Numeric codes 1 to 7 for camera and recorder kinds, plus two view modes; the ITX live viewer
 * writes VIEW_TYPE_LIVE into MainApp.view_type when created.
 */
package com.s1.camviewer.constant;

public class Const_ConnItemListView {
	
	public static final int CAMERA_TYPE_IP_CAMERA = 1;
	public static final int CAMERA_TYPE_SECOM_FREE = 2;
	public static final int CAMERA_TYPE_DVR_IDIS = 3;
	public static final int CAMERA_TYPE_DVR_ITX = 4;
	public static final int CAMERA_TYPE_SAMSUNG = 5;
	public static final int CAMERA_TYPE_NVR_IDIS = 6;
	public static final int CAMERA_TYPE_NVR_ITX = 7;
	
	public static final int VIEW_TYPE_LIVE = 1;
	public static final int VIEW_TYPE_SEARCH = 2;

}
