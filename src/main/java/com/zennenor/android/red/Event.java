/*
 * Carries one recorder event: its index, camera, time, type code and two fixed 32-byte label
 * buffers, one of them UTF-8. The type constants are sparse integer codes rather than a continuous
 * range, with -1 set aside for an unknown type. The copy constructor gives the new event its own
 * label buffers.
 */
package com.zennenor.android.red;

public class Event {
	
	private static final String TAG = Event.class.getSimpleName();
	
	private static final boolean DEBUG_LOG = false;
	
	/** DISK_ALMOST_FULL */
	public static final int EVENT_TYPE_DISK_ALMOST_FULL = 0;
	/** ALARM_IN */
	public static final int EVENT_TYPE_ALARM_IN = 1;
	/** TEXT_IN */
	public static final int EVENT_TYPE_TEXT_IN = 2;
	/** MOTION */
	public static final int EVENT_TYPE_MOTION = 3;
	/** VIDEO_LOSS */
    public static final int EVENT_TYPE_VIDEO_LOSS = 4;
	/** RECORDER_BAD */
    public static final int EVENT_TYPE_RECORDER_BAD  = 9;
	/** ALARM_IN_BAD */
    public static final int EVENT_TYPE_ALARM_IN_BAD  = 10;
	/** DISK_BAD */
    public static final int EVENT_TYPE_DISK_BAD  = 11;
	/** DISK_TEMPERATURE_BAD */
    public static final int EVENT_TYPE_DISK_TEMPERATURE  = 12;
	/** DISK_SMART */
    public static final int EVENT_TYPE_DISK_SMART  = 13;
	/** SYSTEM_ALIVE */
    public static final int EVENT_TYPE_SYSTEM_ALIVE  = 14;
	/** PANIC_RECORD */
    public static final int EVENT_TYPE_PANIC_RECORD = 15;
    /** FAN_ERROR */
    public static final int EVENT_TYPE_FAN_ERROR = 23;
    /** COVER OPEN */
    public static final int EVENT_TYPE_COVER_OPEN = 45;
    /** AUDIO_ON */
    public static final int EVENT_TYPE_AUDIO_ON = 61;
    /** TRIPZONE_ON */
    public static final int EVENT_TYPE_TRIPZONE_ON = 64;
    /** OBJECT_TRACKER_ON */
    public static final int EVENT_TYPE_OBJECT_TRACKER_ON = 18;
    /** VIDEO_BLIND_ON */
    public static final int EVENT_TYPE_VIDEO_BLIND_ON = 19;
    /** TAMPER ON */
	public static final int EVENT_TYPE_TAMPER_ON = 67;
	public static final int EVENT_TYPE_DISK_CONFIG_CHANGE = 36;
	public static final int EVENT_TYPE_SYSTEM_BOOT_UP = 37;
	public static final int EVENT_TYPE_SYSTEM_RESTART = 38;
	public static final int EVENT_TYPE_SYSTEM_SHUTDOWN = 39;
	public static final int EVENT_TYPE_LOGIN_FAILED_SEVERAL_TIMES = 77;
    
    /**
     * Sits outside every defined code, since all the others are zero or positive.
     */
    public static final int EVENT_TYPE_UNKNOWN = -1;

    public Event() {
	}
    
	public Event(Event event) {
		this.index = event.index;
		this.camera = event.camera;
		// Shares the source's DateTime object rather than copying it, so changing one event's date
		// or time also changes the other's.
		this.dateTime = event.dateTime;
		this.type = event.type;
		// Copies exactly 32 bytes into this event's own buffer; if the source array is shorter
		// than 32, arraycopy throws IndexOutOfBoundsException.
		System.arraycopy(event.label, 0, this.label, 0, 32);
		System.arraycopy(event.labelUTF8, 0, this.labelUTF8, 0, 32);
	}
	
	public int index;
	public int camera;
	public DateTime dateTime = new DateTime();
	public int type;
	/**
	 * Fixed at 32 bytes; the copy constructor relies on this length.
	 */
	public byte label[] = new byte[32];
	/** descriptions of the event in UTF-8 */ 
	public byte labelUTF8[] = new byte[32];
}
