/*
 * Queries a recorder over HTTP CGI requests and reports the results to an Android Handler. Most
 * request methods start a worker thread that builds a URL from GetUrl and calls Query, which
 * fetches the page with the device credentials and turns the body into a key/value table through
 * ParseString and ReadLine. Outcomes are posted as Messages whose what is usually miWhat and whose
 * arg1 names the request kind. SetSessionKey stores the session key that GetRtspUrl later appends,
 * and it chains the profile query that fills mHashCameraInfo and miStreamTimeout. The cached
 * tables and key are written by worker threads and read through the getters.
 */
package com.samsung.ipolis;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.s1.camviewer.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpDvrControl
{
    static final String Tag = "iPOLiS";
	/**
	 * Values sent as arg1 together with what = miWhat, telling the handler which request finished
	 * or that a connection failed.
	 */
	public final static int	DVR_SET_SESSION		= 1;
	public final static int	DVR_GET_CAMERA_INFO	= 2;
	public final static int	DVR_REDIR_URL		= 3;
	public final static int	CAM_CONNECTION_ERROR = 10;
	
	/**
	 * Bit flags tested against the hex "auth" value of the session reply; only DVR_FLAG_LIVE is
	 * checked in this class.
	 */
	public final static int DVR_FLAG_BACKUP	= 1;
	public final static int DVR_FLAG_RECORDLOCK	= 2;
	public final static int DVR_FLAG_SEARCH		= 4;
	public final static int DVR_FLAG_PTZ		= 8;
	public final static int DVR_FLAG_SHUTDOWN	= 16;
	public final static int DVR_FLAG_REMOTEALARM= 32;
	public final static int DVR_FLAG_LIVE		= 64;
	
	/**
	 * Starts at 25; a session setup that gets a profile reply resets it to 20 when ch1_resolution
	 * is "0" and to 10 otherwise.
	 */
	public int		miStreamTimeout		= 25;
	
	Handler	mHandler;
	DeviceData		mDeviceData;
	ModelData		mModelData;
	/**
	 * Last successful replies: session, camera list and profile. Each stays null until its request
	 * has run, and worker threads replace them.
	 */
	Hashtable<String, String>	mHashSession;
	Hashtable<String, String>	mHashCameraList;
	Hashtable<String, String>	mHashCameraInfo;
	
	/**
	 * Holds the "rnd_skey" value from the session reply; once set, GetRtspUrl appends it to every
	 * stream URL.
	 */
	String			mStrSessionKey = null;
	
	int				miWhat;
	
	/**
	 * While one of these flags is true, a new GetRedirUrl or SetSessionKey call starts no thread.
	 * The flag is set inside the worker, not before the thread starts.
	 */
	boolean			bRedirNow = false;
	boolean			bSetKeyNow = false;

	public HttpDvrControl(DeviceData dd, ModelData md, Handler handle, int iWhat)
	{
		mDeviceData		= dd;
		mModelData		= md;
		mHandler		= handle;
		miWhat			= iWhat;
	}
	
	public Handler GetHandler()
	{
		return mHandler;
	}

	public String GetUrl()
	{
		String strUrl = "http://" + mDeviceData.mStrHost;		
		URL url = null;
		try
		{
			url = new URL(strUrl);
		}
		catch (MalformedURLException e)
		{
	        e.printStackTrace();
	        return strUrl; 
		}
		
		int		iPort = url.getPort();
		if ( iPort == -1 )	iPort = mDeviceData.miHTTPPort;
		
		if ( url.getPath() == null )
		{
			strUrl = String.format("http://%s:%d", url.getHost(), iPort );
		}
		else
		{
			strUrl = String.format("http://%s:%d%s", url.getHost(), iPort, url.getPath() );
		}
		
		return strUrl;
	}

	public String GetRtspUrl(int iChannel, boolean bIframe)
	{
		String	strContents;

		// the ID and password are percent-encoded, as a URL's user part must be
		if (mDeviceData.miRTSPPort == 554)
		{
			strContents = String.format("rtsp://%s:%s@%s/%d", Uri.encode(mDeviceData.mStrID), Uri.encode(mDeviceData.mStrPassword), mDeviceData.mStrHost, iChannel);
		}
		else
		{
			strContents = String.format("rtsp://%s:%s@%s:%d/%d", Uri.encode(mDeviceData.mStrID), Uri.encode(mDeviceData.mStrPassword), mDeviceData.mStrHost, mDeviceData.miRTSPPort, iChannel);
		}

		if (bIframe)
			strContents += "/iframe";
		
		if ( mStrSessionKey != null )
		{
			strContents += "/" + mStrSessionKey;
		}
		
		// "?tcp" always comes last, after the optional iframe part and the session key.
		strContents += "?tcp";
		
		return strContents;
	}	

	/**
	 * Posts through mHandler, so results from worker threads run on the handler's own thread.
	 */
	void SendMessage(int iWhat, int iArg1, int iArg2, Object iParam)
	{
		Message msg = Message.obtain();
		msg.what = iWhat;
		msg.arg1 = iArg1;
		msg.arg2 = iArg2;
		msg.obj = iParam;
		mHandler.sendMessage(msg);
	}
	
	
	/**
	 * Fetches the bare host root. ParseString files an HTML page under "HTML ReDir", whose full
	 * text is then posted as obj with DVR_REDIR_URL. A non-HTML reply posts nothing.
	 */
	public void GetRedirUrl()
	{ 
		if ( bRedirNow == false )
		{
			Thread t = new Thread(new Runnable()
			{
				public void run()
				{
					bRedirNow = true;
					String strUrl = "http://" + mDeviceData.mStrHost;		
			        Hashtable<String, String>	res = Query(strUrl, ":");
			        bRedirNow = false;
			        
					if ( res == null )
					{
						SendMessage(miWhat, CAM_CONNECTION_ERROR, 0, "http error");
					}
					else
					{
						String strRedir = res.get("HTML ReDir");	
						if ( strRedir != null )
						{
							SendMessage(miWhat, DVR_REDIR_URL, 0, strRedir);
						}
					}
				}
			});
			t.start();
		}
	}
	
	/**
	 * Registers strKey as a mobile session for mStrID. The outcomes are: no reply posts
	 * DVR_SET_SESSION with arg2 0. A 401 page posts what 12. A missing live bit posts what 12. A
	 * zero session count posts what 13. A profile reply posts DVR_SET_SESSION with arg2 1 or 2.
	 */
	public void SetSessionKey(String strKey)
	{
		if ( bSetKeyNow == false )
		{
			Thread t = new Thread(new Runnable()
			{
				public void run()
				{
					bSetKeyNow = true;
					String strUrl = GetUrl();
					strUrl += "/cgi-bin/sdk/system.cgi?msubmenu=mobilesession&action=add&id=";
					strUrl += mDeviceData.mStrID;
					strUrl += "&key=";
					strUrl += strKey;
					
					Hashtable<String, String>	res = Query(strUrl, "=");
					bSetKeyNow = false;
					
					if ( res == null )
					{
						SendMessage(miWhat, DVR_SET_SESSION, 0, null);					
					}
					else
					{
						String strMsg = res.get("Unauthorized");
						
						// ParseString produces the "Unauthorized" key only for a DOCTYPE page
						// containing "401 - Unauthorized".
						if ( strMsg != null )
						{
							SendMessage(12, R.string.Device_Incorrect_ID_Password, 0, null);
						}
						else
						{
							String strAuth = res.get("auth");
							
							if ( strAuth != null && strAuth.length() > 0 )
							{
								// "auth" is read as hex. For example, "41" is 65, which includes
								// bit 64, so live view is allowed; "3f" is 63, which lacks it, so
								// the call stops here.
								int	iAuth = Integer.valueOf(strAuth, 16);
								if ( (iAuth & DVR_FLAG_LIVE) == 0 )
								{
									SendMessage(12, R.string.No_Permission_Live, 0, null);
									return;
								}
							}
							// The key and reply are stored before the session count is checked, so
							// they are kept even when the count check ends the call.
							mStrSessionKey = res.get("rnd_skey");
							mHashSession = res;
	
							String strUseableSessionCount = res.get("useable_session_count");
							if ( strUseableSessionCount != null && strUseableSessionCount.equals("0") )
							{
								SendMessage(13, R.string.No_available_session_found, 0, null);
								return;
							}
								
							Log.d(Tag, "[HttpDvrControl] Got it DVR session key!!!");
							
							// Runs the profile query on this same worker thread, which also
							// refreshes mHashCameraInfo. If it returns null, no DVR_SET_SESSION
							// success message is posted.
							res = GetCameraInfoWithoutThread();
							if ( res != null )
							{
								String strCodec =  res.get("ch1_codec");
								// Sets arg2 to 1 when ch1_codec is "0" or "2" and to 2 for any
								// other or missing codec.
								if ( strCodec != null && (strCodec.equals("0") || strCodec.equals("2")) )
								{
									SendMessage(miWhat, DVR_SET_SESSION, 1, null);
								}
								else
								{
									SendMessage(miWhat, DVR_SET_SESSION, 2, null);
								}
								
								String strResolution =  res.get("ch1_resolution");
								if ( strResolution != null && strResolution.equals("0") )
								{
									miStreamTimeout	= 20;
								}
								else
								{
									miStreamTimeout	= 10;
								}
							}
							
						}
					}
				}
			});
			t.start();
		}
	}
	
	/**
	 * Only runs when a non-empty key is held. The reply is ignored, and mStrSessionKey keeps its
	 * value.
	 */
	public void DeleteSessionKey()
	{
		if ( mStrSessionKey != null && mStrSessionKey.length() != 0 )
		{
			Thread t = new Thread(new Runnable()
			{
				public void run()
				{
					String strUrl = GetUrl();
					strUrl += "/cgi-bin/sdk/system.cgi?msubmenu=mobilesession&action=del&sid=";
					strUrl += mStrSessionKey;
					
					Query(strUrl, "=");
				}
			});
			t.start();
		}
	}
	
	/**
	 * Fetches the camera list on a worker thread and posts DVR_GET_CAMERA_INFO with arg2 1 on
	 * success or 0 on failure. On failure the previous mHashCameraList is kept.
	 */
	public void GetCameraInfo()
	{
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				String strUrl = GetUrl();
				strUrl += "/cgi-bin/sdk/device.cgi?msubmenu=camera&action=view&ch=all";
				
		        Hashtable<String, String> res = Query(strUrl, ":");
		        
				if ( res == null )
				{
					SendMessage(miWhat, DVR_GET_CAMERA_INFO, 0, null);					
				}
				else
				{
					mHashCameraList = res;
					SendMessage(miWhat, DVR_GET_CAMERA_INFO, 1, null);
				}

			}
			
		});
		
		t.start();
	}
	
	/**
	 * Does the network request on the caller's thread and blocks it until a reply or the timeouts
	 * in Query. On failure it stores null in mHashCameraInfo.
	 */
	public Hashtable<String, String> GetCameraInfoWithoutThread()
	{
		String strUrl = GetUrl();
		strUrl += "/cgi-bin/sdk/device.cgi?msubmenu=profile&action=view&ch=all";
		
		Hashtable<String, String> res = Query(strUrl, ":");
	
		mHashCameraInfo = res;
		
		return res;

	}
	
	public Hashtable<String, String> GetCameraStatus()
	{
		return mHashCameraInfo;	
	}
	
	public Hashtable<String, String> GetCameraList()
	{
		return mHashCameraList;
	}
	
	public Hashtable<String, String> GetSessionInfo()
	{
		return mHashSession;		
	}
	
	/**
	 * Each move command puts the start and the "move=stop" parameters into one query string sent
	 * as a single request.
	 */
	public void SetPTZ_MoveLeft( int iChannel )
	{
		SetPTZControl( String.format("ch=%d&move=left&speed=3&move=stop", iChannel) );
	}
	
	public void SetPTZ_MoveRight( int iChannel )
	{
		SetPTZControl( String.format("ch=%d&move=right&speed=3&move=stop", iChannel) );
	}
	
	public void SetPTZ_MoveUp( int iChannel )
	{
		SetPTZControl( String.format("ch=%d&move=up&speed=3&move=stop", iChannel) );
	}
	
	public void SetPTZ_MoveDown( int iChannel )
	{
		SetPTZControl( String.format("ch=%d&move=down&speed=3&move=stop", iChannel) );
	}
	
	public void SetPTZ_MoveStop( int iChannel )
	{
		SetPTZControl( String.format("ch=%d&mode=ptz&move=stop", iChannel) );
	}
	
	public void SetPTZ_FocusNear( int iChannel )
	{
		SetPTZControl( String.format("ch=%d&focus=near&focus=stop", iChannel) );
	}	

	public void SetPTZ_FocusFar( int iChannel )
	{
		SetPTZControl( String.format("ch=%d&focus=far&focus=stop", iChannel) );
	}	
	
	public void SetPTZ_FocusStop( int iChannel )
	{
		SetPTZControl( String.format("ch=%d&focus=stop", iChannel) );
	}	

	public void SetPTZ_ZoomIn( int iChannel )
	{
		SetPTZControl( String.format("ch=%d&zoom=in&speed=3&zoom=stop", iChannel) );
	}
	
	/**
	 * Unlike SetPTZ_ZoomIn, this leaves out "zoom=stop", so ending the zoom takes a separate
	 * SetPTZ_ZoomStop call; SetPTZ_ZoomOutPress works the same way.
	 */
	public void SetPTZ_ZoomInPress( int iChannel )
	{
		SetPTZControl( String.format("ch=%d&zoom=in&speed=3", iChannel) );
	}
	
	public void SetPTZ_ZoomOut( int iChannel )
	{
		SetPTZControl( String.format("ch=%d&zoom=out&speed=3&zoom=stop", iChannel) );
	}
	
	public void SetPTZ_ZoomOutPress( int iChannel )
	{
		SetPTZControl( String.format("ch=%d&zoom=out&speed=3", iChannel) );
	}
	
	public void SetPTZ_ZoomStop( int iChannel )
	{
		SetPTZControl( String.format("ch=%d&zoom=stop", iChannel) );
	}
	
	/**
	 * Sends the command from a worker thread and only logs the "Result" entry. No message reaches
	 * the handler unless Query itself reports a failure.
	 */
	public void SetPTZControl( final String strCmd )
	{
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				String strUrl = GetUrl();
				strUrl += "/cgi-bin/sdk/ptz.cgi?" + strCmd;
				
		        Hashtable<String, String> res = Query(strUrl, ":");
		        
				if ( res != null && res.size() > 0 )
				{
					Log.d(Tag, "SetPTZControl RESULT = " + res.get("Result"));
				}
			}
			
		});
		
		t.start();
	}
	
	/**
	 * Uses a new client for each call, with credentials scoped to mStrHost and miHTTPPort and 7000
	 * ms connect and read timeouts. It returns null when mDeviceData is null, the request throws,
	 * or parsing yields no entries. A thrown request also posts CAM_CONNECTION_ERROR.
	 */
	public Hashtable<String, String> Query(String strUrl, String strSep )
	{
		Hashtable<String, String>	arValue;
		HttpGet		httpget;
		
		Log.d(Tag, String.format("[HttpDvrControl] Query : %s", strUrl) );

		if ( mDeviceData == null )	return null;

		int	iTimeout = 7000;
		
		DefaultHttpClient httpclient = new DefaultHttpClient();
		httpclient.getCredentialsProvider().setCredentials(
				new AuthScope(mDeviceData.mStrHost, mDeviceData.miHTTPPort),
				new UsernamePasswordCredentials(mDeviceData.mStrID, mDeviceData.mStrPassword) );
		// Turns off the expect-continue handshake, so the request is sent without waiting for a
		// 100-continue reply.
		httpclient.getParams().setParameter("http.protocol.expect-continue", false);
		httpclient.getParams().setParameter("http.connection.timeout", iTimeout);
		httpclient.getParams().setParameter("http.socket.timeout", iTimeout);
		
		HttpEntity	entity;
		HttpResponse response;
		InputStream instream;
		
		arValue = null;
		
		try
		{
			httpget = new HttpGet(strUrl);
			
			response = httpclient.execute(httpget);
			entity = response.getEntity();
			 
			if ( entity != null )
			{
				instream = entity.getContent();
				try
				{
					arValue = ParseString(instream, strSep);
				}
				catch (Exception e)
				{
		            // An exception while parsing is logged but does not count as a connection
		            // error, and arValue stays null.
		            if ( e != null )
		            {
		                Log.e(Tag, e.getMessage());
		         	   	e.printStackTrace();
		            }
				}
		         
				if ( instream != null )
				{
					instream.close();
				}
			}
		}
		catch ( Exception e )
		{
			Log.e(Tag, String.format("Http Query Exception error: %s", strUrl));
			SendMessage(miWhat, CAM_CONNECTION_ERROR, 0, null);
		}
		// Releases the one-shot client's connections on both the success and the failure path.
		httpclient.getConnectionManager().shutdown();
		
		return arValue;
	}
	
	// Returns the next line without its terminator, or null at end of stream when nothing was read
	String ReadLine( InputStreamReader is )
	{
		StringBuilder sb = new StringBuilder();

		try
		{
			while ( true )
			{
				// A "\r\n" ending returns the text at '\r' and then an empty string at '\n'. An
				// IOException is handled like end of stream.
				int	iCh = is.read();
				
				switch ( iCh )
				{
					case -1:
						if ( sb.length() == 0 ) 
						{
							return null;
						}
						else
						{
							return sb.toString();
						}
					case '\r':
					case '\n':
						return sb.toString();
					default:
						sb.append((char)iCh);
						break;
				}
			}
		} catch (IOException e)
		{
			if ( sb.length() == 0 ) 
			{
				return null;
			}
			else
			{
				return sb.toString();
			}
		}
	}
	
    /**
     * Splits each line at strSep and keeps only the first two pieces, trimmed: "Model : X" with
     * ":" gives Model=X, and "a=b=c" with "=" gives a=b. Every line is also joined, without
     * separators, into one text used to classify the reply.
     */
    Hashtable<String, String> ParseString(InputStream instream, String strSep)
    {
		Hashtable<String, String>	arValue = new Hashtable<String, String>();
		StringBuilder				sb = new StringBuilder();

		try
        {
			InputStreamReader is = new InputStreamReader( instream, "UTF-8" );
			
            String strLine;
            while ( (strLine = ReadLine(is)) != null )
            {
            	sb.append(strLine);
            	
            	// After a DOCTYPE line the rest of the body is only collected, not split into
            	// pairs.
            	if ( strLine.contains("<!DOCTYPE html PUBLIC") )
            	{
            		while ( (strLine = ReadLine(is)) != null )
            		{
            			sb.append(strLine);
            		}
            		break;
            	}
            	
            	// split treats strSep as a regular expression; both ":" and "=" match themselves
            	// literally.
            	String[] split = strLine.split(strSep);
                if ( split != null && split.length > 1 )
                {
                	arValue.put(split[0].trim(), split[1].trim());
                }
            }
            
            String strResult = sb.toString();
            
			// These checks run in this order. "Wrong url" empties the table. HTML head or meta
			// tags replace it with a single "HTML ReDir" entry. A DOCTYPE page keeps only
			// "Unauthorized" for a 401. Any other reply adds the whole text as "Result" next to
			// the parsed pairs.
			if ( strResult.contains("Wrong url") )
            {
            	arValue.clear();
            }
            else if ( strResult.contains("<html><head>")
                      ||  strResult.contains("<meta http-equiv=") )
            {
            	arValue.clear();
            	arValue.put("HTML ReDir", strResult);
            }
            else if ( strResult.contains("<!DOCTYPE html PUBLIC") )
            {
            	arValue.clear();
            	if ( strResult.contains("401 - Unauthorized") )
            	{
            		strResult = "401 - Unauthorized";
            		arValue.put("Unauthorized", strResult);
            	}
            }
            else
            {
            	arValue.put("Result", strResult);
            }

            Log.d(Tag, "[HttpDvrControl] Query Result : " + strResult);            	
        }
        catch (Exception e)
        {
        	
        }

        // An empty table becomes null, so callers get the same value for "no data" as for a failed
        // request.
        if ( arValue.size() == 0 ) arValue = null;
        
		return arValue;
    }
}
