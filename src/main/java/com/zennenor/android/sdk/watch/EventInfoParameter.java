/*
 * Output record for one reported event. Every instance field is marked [OUT], and the nested
 * EventType lists the codes that _evtType can hold.
 */
package com.zennenor.android.sdk.watch;

public class EventInfoParameter {

	/**
	 * Debug
	 */
	@SuppressWarnings("unused")
	private static final boolean DEBUG_LOG = false;
	@SuppressWarnings("unused")
	private static final String TAG = "EventInfoParameter";
	
	/**
	 * Upper bound of 32 on the length of the event label.
	 */
	public static final byte MAX_LEN_LOG_LABEL = 32; 
	

	public long	_cameraRef; /* [OUT] Camera reference */
	public int	_evtType; /* [OUT] event type */
	public int	_evtId;	/* [OUT] system event ID */
	public int	_evtLevel; /* [OUT] event level */
	/**
	 * _tmTime gives the time and _tmMsec its millisecond part, so an exact event time needs both
	 * fields.
	 */
	public long	_tmTime; /* [OUT] time */
	public long	_tmMsec; /* [OUT] (millisecond) */	
	public byte[] _evtLabel;	/* [OUT] label (narration) */
	
	public long _seqnum; /* [OUT] sequence number */
	public int	_netAlarmType; /* [OUT] Network Alarm Type */
	public boolean	_fisIDR; /* [OUT] IDR frame flag */

	/**
	 * The codes are not dense: 25 to 27 and 31 to 33 are unused, so range checks on event types
	 * cannot assume a gapless sequence.
	 */
	public static class EventType {
		public static final int DISK_ALMOST_FULL	= 0;
		public static final int ALARM_IN			= 1;
		public static final int TEXT_IN				= 2;
		public static final int MOTION				= 3;
		public static final int VIDEOLOSS			= 4;
		public static final int ALARM_RESET_IN		= 5;
		public static final int SENSORMANUAL		= 6;
		public static final int RECORDING			= 7;
		public static final int DISK_FULL			= 8;
		public static final int RECORDER_BAD		= 9;
		public static final int ALARM_IN_BAD		= 10;
		public static final int DISK_BAD			= 11;
		public static final int DISK_TEMPERATURE	= 12;
		public static final int DISK_SMART			= 13;
		public static final int SYSTEM_ALIVE		= 14;
		/**
		 * PANIC_RECORD (15) and PANIC_RECORD_OFF (20) are separate codes, as are ALARM_IN (1) and
		 * ALARM_IN_OFF (21).
		 */
		public static final int PANIC_RECORD		= 15;
		public static final int SIPASS_REC_ON		= 16;
		public static final int SIPASS_REC_OFF		= 17;
		public static final int OBJECT_TRACK		= 18;
		public static final int VIDEOBLIND			= 19;
		public static final int PANIC_RECORD_OFF	= 20;
		public static final int ALARM_IN_OFF		= 21;
		public static final int STOP_RECORDING		= 22;
		public static final int FAN_ERROR_ON		= 23;
		public static final int FAN_ERROR_OFF		= 24;
		/**
		 * Codes 28 to 30 are the off or on counterparts of earlier codes: MOTION_OFF (29) goes
		 * with MOTION (3), and VIDEO_BLIND_OFF (30) goes with VIDEOBLIND (19).
		 */
		public static final int VIDEOON				= 28;
		public static final int MOTION_OFF			= 29;
		public static final int VIDEO_BLIND_OFF		= 30;
		/**
		 * Network alarms have their own on and off codes, 34 and 35, after the second gap.
		 */
		public static final int NETWORK_ALARM_ON	= 34;
		public static final int NETWORK_ALARM_OFF	= 35;
	}

}
