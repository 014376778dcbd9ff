package com.s1.camviewer.app;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

/**
 * FileUtil 클래스
 * 외부파일을 관리 하기 위한 class
 * Init, Init_New -> file 에서 리스트 읽어오기
 * FileWrite_DeletePass, FileWrite_SavePass -> 리스트 항목 삭제 및 변경 후 file 에 저장
 * getPassword, getID, getNewIDPW -> 리스트에서 해당 항목의 값 반환
 * mFileSave -> 리스트를 암호화 하여 file 에 저장
 * FileRead -> 파일을 읽어 복호화 
 * FileCreate -> file 생성
 */
	
public class FileUtil {
	private String strFileName_id;
	private String strFileName; 
	private String strNewFileName;
	private String[] list;
	private String[] list_id;
	private String[] list_mac;
	private int ListCount;
	private SEEDEngine SEEDengine;
	private int[] pdwRoundKey;
	private static final int STATUS_EQUAL = 0;
	private static final int STATUS_NOTEQUAL = -1;
	private static final int STATUS_NULL = -2;
	
	public FileUtil()
	{
		strFileName_id = "/data/data/com.s1.camviewer/secu_id.ini";  // 과거 사용 id 파일명
		strFileName = "/data/data/com.s1.camviewer/secu.ini";  // 과거 사용 pw 파일명
		strNewFileName = "/data/data/com.s1.camviewer/mobilezoom.ini"; // 현재 사용하는 리스트 파일명
	}
	
	// 리스트 초기화 , id , pw는 과거 파일에서 읽어옴
	public boolean Init()  
	{
		ListCount = 0;
		
		return 	FileRead(true) && FileRead(false) ? true : false;		
	}
	
	// 과거 사용한 id 리스트 파일 삭제  (id, pw 분리해서 저장되었었으므로..)
	public boolean deleteOldIDFile()
	{
		File file = new File(strFileName_id);
		
		return file.delete();
	}
	// 과거 사용한 pw 리스트 파일 삭제  (id, pw 분리해서 저장되었었으므로..)
	public boolean deleteOldPWFile()
	{
		File file = new File(strFileName);
		
		return file.delete();
	}
	
	// id , pw가 함께 저장되어있는 파일에서 읽어옴
	public boolean Init_New()  
	{
		ListCount = 0;
		
		
		return 	FileRead();		
	}
	
	// strName 에 해당하는 항목 삭제 후 파일 다시 저장
	public boolean FileWrite_DeletePass(String strName, boolean isPW)
	{
		int list_len = 0;
		String strTemp = "";
		String strId;

		File pwFile;
		String[] names;
		if(isPW)
		{
			pwFile = new File(strFileName);
			names = list;
		}
		else
		{
			pwFile = new File(strFileName_id);
			names = list_id;
		}
		pwFile.delete();
		
		if(names != null)
		{
			list_len = names.length;
		}
		
		for(int i = 0 ; i < list_len ; i++)
		{
			strId = new String(names[i]);
			String[] Data = strId.split("[|]");
			if(!Data[0].equals(strName))
			{
				strTemp += names[i];
				if(i+1 != names.length)
				{
					strTemp += "&&";	// 항목 사이를 &&로 구분
				}
			}
		}
		
		if(isPW)
			list = strTemp.split("&&");
		else
			list_id = strTemp.split("&&");
		
		mFileSave(strTemp, isPW);
		
		return true;
	} 
	
	// 카메라(mac)와 id, pw 들에 대한 정보를 저장 하는 함수
	public boolean FileConverting_SavePass(String[] macList, String[] idList , String[] pwList , int length)
	{
		String strTemp = "";
		
		for(int i = 0 ; i < length ; i++)
		{
			if(idList[i] != "" && pwList[i] != "")
			{
				if(strTemp != "")
				{
					strTemp += "&&";	// 항목 사이를 &&로 구분
					strTemp += macList[i] + "|" + idList[i] + "|" + pwList[i];
				}
				else
				{
					strTemp += macList[i] + "|" + idList[i] + "|" + pwList[i];
				}
			}
		}
		list_mac = strTemp.split("&&");
		mFileSave(strTemp);
		return true;
	}
	
	// mac 에 대한 id, pw 저장하는 함수
	public boolean FileWrite_SavePass(String strMac, String strId, String strPw)
	{
		String strTemp = "";
		int list_len = 0 ; 
		String strIp ;
		boolean isChangedPw = false;
		
		if(list_mac != null)
		{
			list_len = list_mac.length;
		}
		
		File pwFile = new File(strNewFileName);
		pwFile.delete();
		
		// 저장 되어 있는 리스트와 인자로 들어온 strMac을 비교하여
		// 같은 정보가 존재 할 경우에는 id, password 변경
		for(int i = 0 ; i < list_len; i++)
		{
			strIp = new String(list_mac[i]);
			String[] Data = strIp.split("[|]");
			if(Data[0].equals(strMac))
			{
				Data[1] = "";
				Data[1] = strId;
				Data[2] = "";
				Data[2] = strPw;
				list_mac[i] = "";
				list_mac[i] = Data[0] + "|" + Data[1] + "|" + Data[2];
				isChangedPw = true;
				break;
			}
		}
		for(int i = 0; i < list_len ; i++)
		{
			strTemp += list_mac[i];
			if(i+1 != list_mac.length)
			{
				strTemp += "&&";	// 항목 사이를 &&로 구분
			}
		}
		
		if(!isChangedPw)
		{
			if(strTemp != "")
			{
				strTemp += "&&";	// 항목 사이를 &&로 구분
				strTemp += strMac + "|" + strId + "|" + strPw;
			}
			else
			{
				strTemp += strMac + "|" + strId + "|" + strPw;
			}
		}
		list_mac = strTemp.split("&&");
		
		return mFileSave(strTemp);
	}
	
	// 과거 형식(id 또는 pw 파일)에 값 저장하는 함수
	public boolean FileWrite_SavePass(String strMac, String strPass, boolean isPW)
	{
		String strTemp = "";
		int list_len = 0 ; 
		String strId ;
		boolean isChangedPw = false;
		
		if(isPW)
		{
			if(list != null)
			{
				list_len = list.length;
			}
			File pwFile = new File(strFileName);
			pwFile.delete();
			// 저장 되어 있는 리스트와 인자로 들어온 strMac을 비교하여
			// 같은 정보가 존재 할 경우에는 값만 변경
			for(int i = 0 ; i < list_len; i++)
			{
				strId = new String(list[i]);
				String[] Data = strId.split("[|]");
				if(Data[0].equals(strMac))
				{
					Data[1] = "";
					Data[1] = strPass;
					list[i] = "";
					list[i] = Data[0] + "|" + Data[1];
					isChangedPw = true;
					break;
				}
			}
			for(int i = 0; i < list_len ; i++)
			{
				strTemp += list[i];
				if(i+1 != list.length)
				{
					strTemp += "&&";	// 항목 사이를 &&로 구분
				}
			}
			
			if(!isChangedPw)
			{
				if(strTemp != "")
				{
					strTemp += "&&";	// 항목 사이를 &&로 구분
					strTemp += strMac + "|" + strPass;
				}
				else
				{
					strTemp += strMac + "|" + strPass;
				}
			}
			list = strTemp.split("&&");			
		}
		else
		{
			if(list_id != null)
			{
				list_len = list_id.length;
			}
			File pwFile = new File(strFileName_id);
			pwFile.delete();
			// 저장 되어 있는 리스트와 인자로 들어온 strMac을 비교하여
			// 같은 정보가 존재 할 경우에는 값만 변경
			for(int i = 0 ; i < list_len; i++)
			{
				strId = new String(list_id[i]);
				String[] Data = strId.split("[|]");
				if(Data[0].equals(strMac))
				{
					Data[1] = "";
					Data[1] = strPass;
					list_id[i] = "";
					list_id[i] = Data[0] + "|" + Data[1];
					isChangedPw = true;
					break;
				}
			}
			for(int i = 0; i < list_len ; i++)
			{
				strTemp += list_id[i];
				if(i+1 != list_id.length)
				{
					strTemp += "&&";	// 항목 사이를 &&로 구분
				}
			}
			
			if(!isChangedPw)
			{
				if(strTemp != "")
				{
					strTemp += "&&";	// 항목 사이를 &&로 구분
					strTemp += strMac + "|" + strPass;
				}
				else
				{
					strTemp += strMac + "|" + strPass;
				}
			}
			list_id = strTemp.split("&&");			
		}
		return mFileSave(strTemp, isPW);
	}
	
	public int getListCount()
	{
		return ListCount;
	}
	
	// 리스트에 해당 id를 가진 pw가 있을 시에 id에 해당하는 pw 반환하고 없으면 "" 반환
	public String getPassword(String strId)
	{
		String strPass = "";
		
		if(list != null){
			for(int i = 0 ; i < list.length; i++)
			{
				String strList = new String(list[i]);
				String[] Data = strList.split("[|]");
				if(Data[0].equals(strId))
				{
					strPass = Data[1];
					break;
				}
			}
			return strPass;
		}
		else return "";
	}
	
	public String[] getNewIDPW(String strMac)
	{
		String[] rtnValue = {"", ""};
		
		if(list_mac != null)
		{
			for(int i = 0 ; i < list_mac.length ; i++)
			{
				String strList = new String(list_mac[i]);
				String[] Data = strList.split("[|]");
				if(Data[0].equals(strMac))
				{
					rtnValue[0] = Data[1];
					rtnValue[1] = Data[2];
					break;
				}
			}
			return rtnValue;
		}
		
		return rtnValue;
	}
	
	public String getID(String strIP)
	{
		String strPass = "";
		
		if(list_id != null){
			for(int i = 0 ; i < list_id.length; i++)
			{
				String strList = new String(list_id[i]);
				String[] Data = strList.split("[|]");
				if(Data[0].equals(strIP))
				{
					strPass = Data[1];
					break;
				}
			}
			return strPass;
		}
		else return "";
	}
	
	// 인자로 받은 문자열을 암호화 하여 id 또는 pw file 에 저장하는 함수
	private boolean mFileSave(String strWrite, boolean isPW) 
	{
		File pwFile;
		int nSrcLen = 0;
		int ChipherSize = 0;
		if(isPW)
		{
			pwFile = new File(strFileName);
		}
		else
		{
			pwFile = new File(strFileName_id);
		}
		
		/////SEED 암호화 START /////
		byte[] SrcBuf = strWrite.getBytes();
		byte[] DestBuf = new byte[SrcBuf.length + 16];
		nSrcLen = SrcBuf.length;
		SEEDengine = new SEEDEngine();
		
		byte[] chainVar = {};
		
		pdwRoundKey = new int[32];
		
		byte[] usrKey = {};
		
		SEEDengine.SeedRoundKey(pdwRoundKey, usrKey);
		
		ChipherSize = SEEDengine.SeedEncryptExecute(SrcBuf, nSrcLen, pdwRoundKey, chainVar, DestBuf, ChipherSize, true);
		
		if(ChipherSize == nSrcLen+16)
			ChipherSize = nSrcLen;
		///////SEED 암호화 END //////
		
		// 앞 2바이트에 원본 길이 저장
		byte[] bsFileBody = new byte[ChipherSize+2];
		
		bsFileBody[0] = (byte)(nSrcLen >> 8); 
		bsFileBody[1] = (byte)(nSrcLen & 0xff); 
		
		System.arraycopy(DestBuf, 0, bsFileBody, 2, ChipherSize);
		
		try 
		{
			pwFile.createNewFile();
		} 
		catch (IOException e1) 
		{
			e1.printStackTrace();
			return false; 
		}
		
		FileOutputStream out;
		try
		{
			out = new FileOutputStream(pwFile);
			try 
			{
				out.write(bsFileBody);
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				return false; 
			}
			try 
			{
				out.close();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				return false;
			}
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
			return false;
		}
		return true;
	} 
	
	// 인자로 받은 문자열을 암호화 하여 id와 password를 함께 저장하는 파일로 만들어 내는 함수
	private boolean mFileSave(String strWrite) 
	{
		File pwFile;
		int nSrcLen = 0;
		int ChipherSize = 0;
		pwFile = new File(strNewFileName);
		
		/////SEED 암호화 START /////
		byte[] SrcBuf = strWrite.getBytes();
		byte[] DestBuf = new byte[SrcBuf.length + 16];
		nSrcLen = SrcBuf.length;
		SEEDengine = new SEEDEngine();
		
		byte[] chainVar = {};
		
		pdwRoundKey = new int[32];
		
		byte[] usrKey = {};
		
		SEEDengine.SeedRoundKey(pdwRoundKey, usrKey);
		
		ChipherSize = SEEDengine.SeedEncryptExecute(SrcBuf, nSrcLen, pdwRoundKey, chainVar, DestBuf, ChipherSize, true);
		
		if(ChipherSize == nSrcLen+16)
			ChipherSize = nSrcLen;
		///////SEED 암호화 END //////
		
		// 앞 2바이트에 원본 길이 저장
		byte[] bsFileBody = new byte[ChipherSize+2];
		
		bsFileBody[0] = (byte)(nSrcLen >> 8); 
		bsFileBody[1] = (byte)(nSrcLen & 0xff); 
		
		System.arraycopy(DestBuf, 0, bsFileBody, 2, ChipherSize);
		
		
		try 
		{
			pwFile.createNewFile();
		} 
		catch (IOException e1) 
		{
			e1.printStackTrace();
			return false; 
		}
		
		FileOutputStream out;
		try {
			out = new FileOutputStream(pwFile);
			try 
			{
				out.write(bsFileBody);
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				return false;
			}
			try 
			{
				out.close();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				return false;
			}
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
			return false;
		}
		return true;
	} 


	// 해당 파일을 읽어 mac, id, password 리스트를 추출하는 함수
	private boolean FileRead() 
	{
		File dataFile = new File(strNewFileName);
		if(!dataFile.exists())
		{
			return FileCreate();
		}
		else
		{
			long lfilesize = dataFile.length();
			
			// 리스트가 있으면 
			if(lfilesize != 0 && lfilesize > 2)
			{
			
				try
				{
					FileInputStream is = new FileInputStream(dataFile);
					
					///SEED 복호화 START ///
					int length = (int)(lfilesize-2);
					
					byte[] bytes = new byte[(int)lfilesize];
					
					byte[] srcBytes = new byte[length];
					byte[] destBytes = new byte[length];
					
					try {
						is.read(bytes);
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
						return false;
					}
					
					int nByteSize = ((bytes[0] & 0xff) << 8) + (bytes[1] & 0xff);
					
					if(nByteSize < 0 )
						nByteSize = 256 + nByteSize;
					
					System.arraycopy(bytes, 2, srcBytes, 0, length);
					
					SEEDengine = new SEEDEngine();
					
					byte[] chainVar = {};
					
					pdwRoundKey = new int[32];
					
					byte[] usrKey = {};
					
					SEEDengine.SeedRoundKey(pdwRoundKey, usrKey);
					
					SEEDengine.SeedDecryptExecute(srcBytes, length, pdwRoundKey, chainVar, destBytes, nByteSize, true);
				
					String allStr = (new String(destBytes)).trim();
					
					list_mac = allStr.split("&&");
					
					ListCount = list_mac.length;
					
					for(int i = 0; i < list_mac.length; i++)
					{
						String strtemp = (new String(list_mac[i]));
						strtemp.split("[|]");
					}
					
					return true;

				} 
				catch (FileNotFoundException e) 
				{
					e.printStackTrace();
					return false;
				}
			}
			else
			{
				ListCount = 0;
				return true;
			}
		}
	}
	
	
	
	
	private boolean FileRead(boolean isPW) 
	{
		File dataFile;
		if(isPW)
		{
			dataFile = new File(strFileName);	
		}
		else
		{
			dataFile = new File(strFileName_id);
		}
		
		if(!dataFile.exists())
		{
			return false;
		}
		else
		{
			long lfilesize = dataFile.length();
			
			// 리스트가 있으면 
			if(lfilesize != 0 && lfilesize > 2)
			{
			
				try
				{
					FileInputStream is = new FileInputStream(dataFile);
					
					///SEED 복호화 START ///
					int length = (int)(lfilesize-2);
					
					byte[] bytes = new byte[(int)lfilesize];
					
					byte[] srcBytes = new byte[length];
					byte[] destBytes = new byte[length];
					
					try {
						is.read(bytes);
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
						return false;
					}
					
					int nByteSize = ((bytes[0] & 0xff) << 8) + (bytes[1] & 0xff);
					
					if(nByteSize < 0 )
						nByteSize = 256 + nByteSize;
					
					System.arraycopy(bytes, 2, srcBytes, 0, length);
					
					SEEDengine = new SEEDEngine();
					
					byte[] chainVar = {};
					
					pdwRoundKey = new int[32];
					
					byte[] usrKey = {};
					
					SEEDengine.SeedRoundKey(pdwRoundKey, usrKey);
					
					SEEDengine.SeedDecryptExecute(srcBytes, length, pdwRoundKey, chainVar, destBytes, nByteSize, true);
				
					String allStr = (new String(destBytes)).trim();
					if(isPW)
					{
						list = allStr.split("&&");
						
						ListCount = list.length;
						
						for(int i = 0; i < list.length; i++)
						{
							String strtemp = (new String(list[i]));
							strtemp.split("[|]");
						}
					}
					else
					{
						list_id = allStr.split("&&");
						
						ListCount = list_id.length;
						
						for(int i = 0; i < list_id.length; i++)
						{
							String strtemp = (new String(list_id[i]));
							strtemp.split("[|]");
						}
					}
					return true;

				} 
				catch (FileNotFoundException e) 
				{
					e.printStackTrace();
					return false;
				}
			}
			else
			{
				ListCount = 0;
				return true;
			}
		}
	}
	
	// 파일을 생성하는 함수
	private boolean FileCreate() 
	{
		
		File file = new File(strNewFileName);
		String str = "";
		try 
		{
			FileWriter fstream = new FileWriter(file);
			BufferedWriter out = new BufferedWriter(fstream);		
			out.write(str);
			out.close();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		return true;
	}
}
