package com.zennenor.android.sdk.decoder;

/**
 * Decoder input and output fields; the long fields holding data are native addresses, not Java
 * arrays.
 */
public class DecoderParameter {
	
	/**
	 * Debug
	 */
	@SuppressWarnings("unused")
	private static final boolean DEBUG_LOG = false;
	@SuppressWarnings("unused")
	private static final String TAG = "DecoderParameter";
	
	public boolean _byVolHeader;				/* [IN]  frame header		 */
	public long _byFrameType;					/* [IN]  frame type   		 */
	public boolean _byField;					/* [IN]  field flag */

	public long 	_decoderType;				/* [IN]  Select decoder type */
	public long 	_camId;		                /* [IN]  Camera id */

	public long _imgWidth;					/* [IN] Image Width		*/
	public long _imgHeight;					/* [IN] Image Height  		*/
	public long _imgFormat;					/* [IN] Output Format (0:YUV420, 1:YUY2, 2:UYVY, 3:RGB32, 4:RGB24, 5:RGB565 */

	/**
	 * Address of the compressed frame, not a Java array; must stay valid for _lpCompSize bytes
	 * during decoding.
	 */
	public long _lpCompData;				/* [IN]  Compressed data  */
	public long _lpCompSize;				/* [IN]  Compressed data size   */

	/**
	 * Native address of the decoded image, read back through imageBuffer().
	 */
	public long _lpDecompData;				/* [OUT] raw image  */
	
	public byte[] _reserved;				/* reserved */
		
	public long imageBuffer() {
		return _lpDecompData;
	}

}
