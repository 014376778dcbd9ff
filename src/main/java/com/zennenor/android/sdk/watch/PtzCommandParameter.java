/*
 * PTZ control codes grouped in nested classes. Type gives a camera's level of PTZ support, Command
 * gives the operation to request, and Argument holds two argument codes.
 */
package com.zennenor.android.sdk.watch;

public class PtzCommandParameter {
	/**
	 * Debug
	 */
	@SuppressWarnings("unused")
	private static final boolean DEBUG_LOG = false;
	@SuppressWarnings("unused")
	private static final String TAG = "PtzCommandParameter";
	
	/**
	 * 0x7F01 is 32513, far above the Command range of 0 to 49, so it cannot be mistaken for a
	 * Command code.
	 */
	public static final int PTZ_ADVANCED_MENU_OPEN = 0x7F01;
	
	/**
	 * Same numbering as PtzStatus (0 none, 1 normal, 2 advanced), but as int rather than byte.
	 */
	public static class Type{
		public static final int TYPE_USE_PTZ_NONE = 0;
		public static final int TYPE_USE_PTZ_NORMAL = 1;
		public static final int TYPE_USE_PTZ_ADVANCED = 2;
	}
	
	/**
	 * Codes run without gaps from 0 to 49, grouped as movement and lens, stops, automatic motions,
	 * on-screen menu and auxiliary switches.
	 */
	public static class Command{
		/**
		 * Move codes 0 to 7 go clockwise around the compass from north, so 2 is east and 5 is
		 * southwest.
		 */
		public static final int PTZ_MOVE_N	    	= 0;
		public static final int PTZ_MOVE_NE    		= 1;
		public static final int PTZ_MOVE_E     		= 2;
		public static final int PTZ_MOVE_SE    		= 3;
		public static final int PTZ_MOVE_S     		= 4;
		public static final int PTZ_MOVE_SW    		= 5;
		public static final int PTZ_MOVE_W     		= 6;
		public static final int PTZ_MOVE_NW    		= 7;
		/**
		 * Zoom, focus and iris each come as an opposite pair of codes.
		 */
		public static final int PTZ_ZOOM_OUT   		= 8;
		public static final int PTZ_ZOOM_IN    		= 9;
		public static final int PTZ_FOCUS_NEAR 		= 10;
		public static final int PTZ_FOCUS_FAR  		= 11;
		public static final int PTZ_IRIS_CLOSE 		= 12;
		public static final int PTZ_IRIS_OPEN  		= 13;
		public static final int PTZ_MOVE_PRESET  	= 14;
		public static final int PTZ_SET_PRESET   	= 15;
		/**
		 * PTZ_STOP_MOVE ends the move codes, and codes 17 to 19 stop zoom, focus and iris in the
		 * same order as their pairs above.
		 */
		public static final int PTZ_STOP_MOVE		= 16;
		public static final int PTZ_STOP_ZOOM    	= 17;
		public static final int PTZ_STOP_FOCUS   	= 18;
		public static final int PTZ_STOP_IRIS    	= 19;
	
		public static final int PTZ_SET_SPEED    	= 20;
		public static final int PTZ_MOVETO_ORIGIN	= 21;
		/**
		 * From 22 to 29 each mode has an even on code, and its off code is one higher, e.g.
		 * PTZ_TOUR_ON 28 and PTZ_TOUR_OFF 29.
		 */
		public static final int PTZ_AUTO_PAN_ON  	= 22;
		public static final int PTZ_AUTO_PAN_OFF 	= 23;
		public static final int PTZ_SCAN_ON      	= 24;
		public static final int PTZ_SCAN_OFF     	= 25;
		public static final int PTZ_PATTERN_ON   	= 26;
		public static final int PTZ_PATTERN_OFF  	= 27;
		public static final int PTZ_TOUR_ON			= 28;
		public static final int PTZ_TOUR_OFF     	= 29;
	
		/**
		 * Menu codes 30 to 37 open and close the menu and then navigate it.
		 */
		public static final int PTZ_MENU_ON			= 30;
		public static final int PTZ_MENU_OFF     	= 31;
		public static final int PTZ_MENU_UP			= 32;
		public static final int PTZ_MENU_DOWN	 	= 33;
		public static final int PTZ_MENU_RIGHT		= 34;
		public static final int PTZ_MENU_LEFT		= 35;
		public static final int PTZ_MENU_ENTER		= 36;
		public static final int PTZ_MENU_ESC	    = 37;
	
		public static final int PTZ_NUMBERKEY		= 38;
		public static final int PTZ_SETCTRL_ON		= 39;
	
		// sub
		public static final int PTZ_LIGHT_TURNON	= 40;
		public static final int PTZ_LIGHT_TURNOFF	= 41;
		public static final int PTZ_POWER_TURNON 	= 42;
		public static final int PTZ_POWER_TURNOFF	= 43;
		public static final int PTZ_PUMP_TURNON		= 44;
		public static final int PTZ_PUMP_TURNOFF	= 45;
		public static final int PTZ_WIPER_TURNON	= 46;
		public static final int PTZ_WIPER_TURNOFF	= 47;
		public static final int PTZ_AUX_TURNON	 	= 48;
		public static final int PTZ_AUX_TURNOFF	 	= 49;
	}
	
	/**
	 * Two argument codes, 0 and 1.
	 */
	public static class Argument{
		public static final int PTZARG_STEP		= 0x0;
		public static final int PTZARG_REPEAT	= 0x1;
	}
	
}
