/*
 * Decodes a 24-byte frame header by copying bytes from fixed offsets into a new ITXCodecHeader.
 * Four-byte fields are stored both as the raw copied array and as the value from ByteUtils.toLInt.
 * getITXHeader also turns the resolution code into width and height through a switch over the
 * NF_RES_* constants. The sequence number is not taken from the header bytes. Callers set or
 * advance it themselves. toString and printHeader render the decoded fields for debug logging.
 */
package com.dallaria.util.icodecHeader;

import com.dallaria.util.ByteUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ITXCodecHeader {

	final Logger logger = LoggerFactory.getLogger( getClass() ) ;

    private byte channelId;
    private byte codecType;
    private byte flags;
    private byte rec_reason;
    private byte version;
    /**
     * Raw copy of header bytes 4..7; frameSize holds the decoded value.
     */
    private byte[] frame_Size = new byte[4];;
    private int frameSize;
    private byte frameType;		// 0: P-FRAME 1:IFRAME 
    private byte subSec;
    /**
     * Width and height stay 0 when this code matches none of the switch cases in getITXHeader.
     */
    private byte resolution;	// NF_RES_* code
    private int width;
    private int height;
    private byte frameRate;
    private byte[] time_Stamp = new byte[4];;
    private long timeStamp;
    private byte[] gt_buffer = new byte[4];;
    private long gtBuffer;
    private byte[] reserved = new byte[4];;
    private long reser;
    /**
     * Not part of the 24 header bytes; it is only changed through setSequenceNum and
     * increaseSequenceNum.
     */
    private int sequenceNum;
    
    /**
     * getITXHeader reads offsets 0 through 23, so its input needs at least this many bytes or
     * System.arraycopy throws IndexOutOfBoundsException.
     */
    public static final int LENGTH = 24;
    
    public static final int  NF_RES_NTSC_CIF		= 0x01;
	public static final int  NF_RES_NTSC_2CIF		=0x02;
	public static final int  NF_RES_NTSC_4CIF		=0x04;
	public static final int  NF_RES_NTSC_NONE		=0x00;
	/**
	 * The codes follow bit patterns. 4CIFP is the 4CIF code with 0x80 added (0x04 becomes 0x84).
	 * PAL adds 0x10 to NTSC (0x01 becomes 0x11). The 960H group adds 0x40 (0x01 becomes 0x41).
	 */
	public static final int  NF_RES_NTSC_4CIFP		=0x84;

	public static final int  NF_RES_PAL_CIF		=0x11;
	public static final int  NF_RES_PAL_2CIF		=0x12;
	public static final int  NF_RES_PAL_4CIF		=0x14;
	public static final int  NF_RES_PAL_4CIFP		=0x94;

	public static final int NF_RES_640x480   = 0x85;
	public static final int NF_RES_720x480   = 0x86;
	public static final int NF_RES_720x576   = 0x87;
	public static final int NF_RES_800x600   = 0x88;
	public static final int NF_RES_1024x768  = 0x89;
	public static final int NF_RES_1280x1024 = 0x8A;
	public static final int NF_RES_1600x1200 = 0x8B;
	public static final int NF_RES_1280x720  = 0x8C;
	public static final int NF_RES_1920x1080 = 0x8D;
	public static final int NF_RES_640x352   = 0x8E;
	public static final int NF_RES_640x360   = 0x8F;
	public static final int NF_RES_640x360I   = 0x90;
	public static final int NF_RES_1280x720I   = 0x92;
	public static final int NF_RES_1920x1080I   = 0x93;

	public static final int NF_RES_960H_NTSC_CIF	=0x41;
	public static final int NF_RES_960H_NTSC_2CIF	=0x42;
	public static final int NF_RES_960H_NTSC_4CIF	=0x44;
	public static final int NF_RES_960H_NTSC_4CIFP	=0xC4;
	public static final int NF_RES_960H_PAL_CIF	=0x51;
	public static final int NF_RES_960H_PAL_2CIF	=0x52;
	public static final int NF_RES_960H_PAL_4CIF	=0x54;
	public static final int NF_RES_960H_PAL_4CIFP	=0xD4;

    public byte getRec_reason() {
		return rec_reason;
	}
    public int getSequenceNum() { return sequenceNum; }
    public void setSequenceNum(int num) {this.sequenceNum = num;}
    
    public void increaseSequenceNum() {sequenceNum++;}
    
	public byte getChannelId() {
		return channelId;
	}
	public byte getCodecType() {
		return codecType;
	}
	public byte getFlags() {
		return flags;
	}

	public byte getVersion() {
		return version;
	}
	/**
	 * The array getters return the header's own arrays, so a caller that writes into one changes
	 * this header's stored bytes.
	 */
	public byte[] getFrame_Size() {
		return frame_Size;
	}
	public int getFrameSize() {
		return frameSize;
	}
	public byte getFrameType() {
		return frameType;
	}
	public byte getSubSec() {
		return subSec;
	}
	public byte getResolution() {
		return resolution;
	}
	public int getWidth() {
		return width;
	}
	public int getHeight() {
		return height;
	}
	public byte getFrameRate() {
		return frameRate;
	}
	public byte[] getTime_Stamp() {
		return time_Stamp;
	}
	public long getTimeStamp() {
		return timeStamp;
	}	
	public byte[] getGt_buffer() {
		return gt_buffer;
	}
	public byte[] getReserved() {
		return reserved;
	}

	/**
	 * gtBuffer and reser have no getters; these setters only affect what toString prints.
	 */
	public void setGtBuffer(long gtBuffer) {
		this.gtBuffer = gtBuffer;
	}

	public void setReser(long reser) {
		this.reser = reser;
	}

	public String toString() {
    	// All parts are appended without separators, so the result is a single unbroken line.
    	StringBuffer sb = new StringBuffer();

    	sb.append("=============VFrame Header===============================");
    	sb.append("chanel Id :" + channelId);
    	sb.append("codec type :"+ ((codecType == 0) ? "iCODEC" : "NONE"));
    	// Only the value 1 prints "do not Show". Any other value of the two flag bits (0, 2 or 3)
    	// prints "start of recblock".
    	sb.append("flags :"+ ((flags == 1) ? "do not Show" : "start of recblock"));
    	sb.append("header version : " + version );
    	sb.append("frame size : " + frameSize); 
    	sb.append("fram type : " + ((frameType == 0) ? "P-frame" : "I-frame")); 
    	sb.append("subsec : " + subSec  );
    	sb.append("resolution : " + resolution + " width : " + width + " height : " + height  );
    	sb.append("frame rate : " +  frameRate);
    	sb.append("timestame : " + timeStamp);
    	sb.append("gst_buffer : " + gtBuffer );
    	sb.append("reserved : " + reser);
    	sb.append("===========================================================");

    	return sb.toString();
    }

    public void printHeader() {
    	logger.debug( toString());
    }
    
    public  static ITXCodecHeader getITXHeader( byte[] option ) {
    	byte[] byte4 = new byte[4];
    	
    	ITXCodecHeader  icodec = new ITXCodecHeader();
        icodec.channelId = option[0] ;
    	icodec.codecType = option[1];
    	// Byte 2 is split without shifting. For example, 0x2D gives flags 0x01 and rec_reason
    	// 0x2C, with the upper six bits left in place.
    	icodec.flags = (byte)(option[2] & 0x03) ;
    	icodec.rec_reason = (byte)(option[2] & 0xFC );
    	icodec.version = option[3] ;  
    	
    	System.arraycopy(option, 4, byte4, 0, byte4.length);
    	// A new array is allocated for each field, so frame_Size, time_Stamp, gt_buffer and
    	// reserved never share storage.
    	icodec.frame_Size = byte4;
    	icodec.frameSize = ByteUtils.toLInt( byte4, 0);
    	icodec.frameType = option[8];
    	icodec.subSec = option[9];
    	icodec.resolution = option[10];
    	// Several cases are above 0x7F, which a signed Java byte can never equal, so the byte is
    	// passed through ByteUtils.unsignedByte before matching.
    	switch ( ByteUtils.unsignedByte(option[10] )) {
	    	case NF_RES_NTSC_CIF: { icodec.width = 352; icodec.height = 240 ; break; }
	    	case NF_RES_NTSC_2CIF: { icodec.width = 704; icodec.height = 240 ; break;}
	    	case NF_RES_NTSC_4CIF: { icodec.width = 704; icodec.height = 480 ; break;}
	    	case NF_RES_NTSC_4CIFP: { icodec.width = 704; icodec.height = 480 ; break;}
	    	case NF_RES_PAL_CIF: { icodec.width = 352; icodec.height = 288 ; break;}
	    	case NF_RES_PAL_2CIF: { icodec.width = 704; icodec.height = 288 ; break;}
	    	case NF_RES_PAL_4CIF: { icodec.width = 704; icodec.height = 576 ; break;}
	    	case NF_RES_PAL_4CIFP: { icodec.width = 704; icodec.height = 576 ; break;}
	    	case NF_RES_640x480: { icodec.width = 640; icodec.height = 480 ; break;}
	    	case NF_RES_720x480: { icodec.width = 720; icodec.height = 480 ; break;}
	    	case NF_RES_720x576: { icodec.width = 720; icodec.height = 576 ; break;}
	    	case NF_RES_800x600: { icodec.width = 800; icodec.height = 600 ; break;}
	    	case NF_RES_1024x768: { icodec.width = 1024; icodec.height = 768 ; break;}
	    	case NF_RES_1280x1024: { icodec.width = 1280; icodec.height = 1024 ; break;}
	    	case NF_RES_1600x1200: { icodec.width = 1600; icodec.height = 1200 ; break;}
	    	case NF_RES_1280x720: { icodec.width = 1280; icodec.height = 720 ; break;}
	    	case NF_RES_1920x1080: { icodec.width = 1920; icodec.height = 1080 ; break;}
	    	case NF_RES_640x352: { icodec.width = 640; icodec.height = 352 ; break;}
	    	case NF_RES_640x360: { icodec.width = 640; icodec.height = 360 ; break;}
	    	case NF_RES_640x360I: { icodec.width = 640; icodec.height = 360 ; break;}
	    	case NF_RES_1280x720I: { icodec.width = 1280; icodec.height = 720 ; break;}
	    	case NF_RES_1920x1080I: { icodec.width = 1920; icodec.height = 1080 ; break;}
	    	
	    	case NF_RES_960H_NTSC_CIF: { icodec.width = 480; icodec.height = 240 ; break;}
	    	case NF_RES_960H_NTSC_2CIF: { icodec.width = 960; icodec.height = 240 ; break;}
	    	case NF_RES_960H_NTSC_4CIF: { icodec.width = 960; icodec.height = 480 ; break;} 
	    	case NF_RES_960H_NTSC_4CIFP: { icodec.width = 960; icodec.height = 480  ; break;}
	    	case NF_RES_960H_PAL_CIF: { icodec.width = 480; icodec.height = 288 ; break;}
	    	case NF_RES_960H_PAL_2CIF: { icodec.width = 960; icodec.height = 288 ; break;}
	    	case NF_RES_960H_PAL_4CIF: { icodec.width = 960; icodec.height = 576 ; break;}
	    	// There is no default case, so an unlisted code leaves width and height at 0.
	    	case NF_RES_960H_PAL_4CIFP: { icodec.width = 960; icodec.height = 576 ; break;}
    	}
    	icodec.frameRate = option[11];
    	
    	byte4 = new byte[4];
    	System.arraycopy(option, 12, byte4, 0, byte4.length);
    	icodec.time_Stamp = byte4;
    	icodec.timeStamp = ByteUtils.toLInt( byte4, 0);

    	byte4 = new byte[4];
    	System.arraycopy(option, 16, byte4, 0, byte4.length);
    	icodec.gt_buffer = byte4;
    	icodec.gtBuffer = ByteUtils.toLInt(byte4, 0);

    	byte4 = new byte[4];
    	System.arraycopy(option, 20, byte4, 0, byte4.length);
    	icodec.reserved = byte4;
    	icodec.reser = ByteUtils.toLInt( byte4, 0);

    	return icodec;
    }
    
    
}
