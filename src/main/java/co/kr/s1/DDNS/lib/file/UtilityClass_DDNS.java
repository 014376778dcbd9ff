/*
 * Computes the 16-bit checksum for DDNS packets and turns hex digits into integers for the MAC
 * bytes.
 */
package co.kr.s1.DDNS.lib.file;

/*
 * CRC, hex parsing
 */
public class UtilityClass_DDNS {
	
	protected static int CalcCRC16(byte[] lpData, int nLen)
	{
		// Starts at 0xFFFF and folds in each byte with shifts and XORs; the char casts keep every
		// step to 16 bits.
		int wCRC = 0xFFFF,i=0;
		byte pData[];
		int nPacketLength;
		pData = lpData;
		nPacketLength = nLen;
	
		if(nPacketLength > 0)
		{
			do
			{
  				byte CH;
  				CH = pData[i++];
  				CH &= 0xFF;
  				CH=(byte) ((wCRC&0xff)^ CH);
    			CH ^= (CH << 4);
  				wCRC=(char) ((char)(wCRC >> 8) ^ (char)((char)(CH&0xff) << 8) ^ (char)((char)(CH&0xff) << 3) ^ (char)((char)(CH&0xff) >> 4));
				nPacketLength--;
			} while(nPacketLength > 0);
		}
		else
			return wCRC;	// empty input: initial value, not inverted
	
		wCRC = ~wCRC;
		byte TF;
		TF=(byte) (wCRC&0xff);
		int wReturnCRC;
		// The byte cast sign-extends, so a high byte of 0x80 or more makes the result negative;
		// callers here keep only the low 16 bits.
		wReturnCRC = (byte)((wCRC >>8)&0xff)<<8;
		wReturnCRC = wReturnCRC |(TF&0xff);
	
		return wReturnCRC;
	}
	
	/**
	 * Reads up to nLen characters as hex, stopping at the first non-hex one, so "1f" gives 31 and
	 * "zz" gives 0.
	 */
	protected static int ATOH(String strString, int nLen){
	    int nReturn = 0;
	    int i=0;

	    while(i < nLen)
	    {
	        if(strString.charAt(i) >= '0' &&
				   strString.charAt(i) <= '9')
	            nReturn = (nReturn * 16) + (strString.charAt(i) - '0');
	        else if(strString.charAt(i) >= 'a' &&
				        strString.charAt(i) <= 'f')
	            nReturn = (nReturn * 16) + (strString.charAt(i) - 'a' + 10);
	        else if(strString.charAt(i) >= 'A' &&
				        strString.charAt(i) <= 'F')
	            nReturn = (nReturn * 16) + (strString.charAt(i) - 'A' + 10);
	        else
	            break;
	    
	        if(++i == nLen)
	            break;
	    }

	    return nReturn;
	}

}
