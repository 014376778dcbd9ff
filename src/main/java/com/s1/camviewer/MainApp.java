package com.s1.camviewer;

import android.app.Application;

import com.s1.camviewer.idis.Idis_Main;

/**
 * The application: holds the state that the screens share, and the IDIS cores, built once on the
 * main thread when the app starts.
 */
public class MainApp extends Application {
	public static Idis_Main idis_main;

	// login
	public static String Login_id = "";
	public static String Login_pwd = "";
	public static boolean ListEmpty = false;

	// point-of-sale launch
	public static boolean Pos_flag = false;
	public static String Pos_LoginID;
	public static String Pos_LoginPWD;
	public static String Pos_Dvr_Mac;
	public static String Pos_DvrID;
	public static String Pos_DvrPWD;
	public static String Pos_Location;

	// selection and viewer state
	public static int cnt_selected = 0;
	public static int cam_selected_index = 0;
	public static int cam_selected_num = 0;
	public static int view_type = 0;
	public static int cam_array_size = 0;
	public static int idis_cam_id = 0;
	public static boolean isWifi = false;
	public static boolean is_one_cam = false;
	public static boolean is_idis_four_screen = true;
	public static int full_width = 0;
	public static int full_height = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		idis_main = new Idis_Main();
	}

	public static void setLoginInfo(String id, String pwd) {
		Login_id = id;
		Login_pwd = pwd;
	}

	/** True when the app's shared state was not set up at start. */
	public static boolean checkMain() {
		return idis_main == null;
	}
}
