/*
 * Serializable value holder for a model's type, name, PTZ and zoom flags, speed and camera count,
 * all set by the constructor. It also has package-private setting strings.
 */
package com.samsung.ipolis;

import java.io.Serializable;

public class ModelData  implements Serializable {

	public int			miType;
	public int			miSpeed;
	public int			miCameraCount;
	public String 		mStrModelName;
	public boolean		mbPTZ;
	public boolean		mbZoom;
	String 				mStrBitrateControl;
	String 				mStrCodec;
	String 				mStrResolution;
	String 				mStrFrameRate;
	String 				mStrBitrate;
	String 				mStrQuality;
	
	public ModelData(int iType, String strModelName, boolean bPTZ, boolean bZoom, int iSpeed, int iCameraCount) {
		
		miType 		 	= iType;
		mStrModelName 	= strModelName;
		mbPTZ			= bPTZ;
		mbZoom			= bZoom;
		miSpeed			= iSpeed;
		miCameraCount	= iCameraCount;
		// The setting strings start as empty strings, not null.
		mStrBitrateControl	= "";
		mStrCodec			= "";
		mStrResolution		= "";
		mStrFrameRate		= "";
		mStrBitrate			= "";
		mStrQuality			= "";
	}
}
