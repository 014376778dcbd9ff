/*
 * Static helpers with no shared state: network checks, building RGB_565 bitmaps from raw pixel
 * bytes, setting a view background's alpha, and formatting dates in the default locale.
 */
package com.samsung.ipolis;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class Tools 
{
	public static boolean Is3G(Context ctx) 
	{
	    ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

	    // False when the device reports no mobile network info.
	    return mobile != null ? mobile.isConnected() : false;
	}

	public static boolean IsWiFi(Context ctx) 
	{
	    ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    
	    return wifi == null ? false : wifi.isConnected();
	}
	
	public static Bitmap CreateBitmapFromBytes(byte []arBytes, int iWidth, int iHeight)
	{
		// RGB_565 uses two bytes per pixel, so a 320x240 image needs 153600 bytes;
		// copyPixelsFromBuffer throws when the buffer is too small.
		ByteBuffer buf = ByteBuffer.wrap(arBytes);
        ((Buffer) buf).rewind();
		Bitmap bmp = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.RGB_565);
		if (bmp != null)
			bmp.copyPixelsFromBuffer(buf);
		return bmp;
	}
	
	public static Bitmap CreateBitmapFromBytes(Bitmap bmp, byte []arBytes, int iWidth, int iHeight)
	{
		// Fills the given bitmap in place and returns it; a null bitmap passes through unchanged.
		ByteBuffer buf = ByteBuffer.wrap(arBytes);
        ((Buffer) buf).rewind();
		if (bmp != null)
			bmp.copyPixelsFromBuffer(buf);
		return bmp;
	}
	
	public static Bitmap CreateScaledBitmapFromBytes(byte []arBytes, int iSrcWidth, int iSrcHeight, int iDstWidth, int iDstHeight)
	{
		Bitmap bmp = CreateBitmapFromBytes(arBytes, iSrcWidth, iSrcHeight);
		if (bmp == null)
			return null;
		// Filtering is on, so scaling is smoothed.
		return Bitmap.createScaledBitmap(bmp, iDstWidth, iDstHeight, true);
	}
	
	public static void SetAlpha(View SetView,int nAlphaValue)
	{
		if(SetView != null)
		{
			Drawable alphaDrawable = SetView.getBackground();
			if(alphaDrawable != null)
			{
				// Alpha runs from 0 (transparent) to 255 (opaque).
				alphaDrawable.setAlpha(nAlphaValue);
			}
		}
	}
	
	//Date
	public static String formattedDate(Date date, String format)
	{
		// A new formatter per call, using a SimpleDateFormat pattern.
		SimpleDateFormat toFormat = new SimpleDateFormat(format);
		return toFormat.format(date);
	}
	
	public static String getCurrentDate()
	{
		DateFormat df = DateFormat.getDateInstance();
		Date date = new Date();
		
		return df.format(date);
	}
	
	public static String getCurrentDateTime()
	{
		DateFormat df = DateFormat.getDateTimeInstance();
		Date date = new Date();
		
		return df.format(date);
	}
	
	public static String makeDateTime(int iYear, int iMonth, int iDay)
	{
		// Takes a 1-based month and converts it to Calendar's zero-based month: 1 becomes January.
		GregorianCalendar greCalendar = new GregorianCalendar(iYear, iMonth - 1, iDay);
		DateFormat df = DateFormat.getDateInstance();
		
		return df.format(greCalendar.getTime());		
	}
	
	public static long TotalMinute(Date dt)
	{
		// Minutes since Sunday midnight in local time, because getDay returns the weekday: Tuesday
		// (2) at 03:15 gives 15 + 180 + 2880 = 3075.
		long lMinutes = 0;
		
		lMinutes += dt.getMinutes();
		lMinutes += dt.getHours() * 60;
		lMinutes += dt.getDay() * 24 * 60;
		
		return lMinutes;
	}
	
}
