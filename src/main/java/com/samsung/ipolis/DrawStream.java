/*
 * Draws one camera tile onto a Canvas and keeps a small state machine of connecting, video loss
 * and playing. Play opens the stream through MediaStreamManager and enters connecting. Each OnDraw
 * call then picks what to paint from the state and from whether a decoded StreamBufferItem
 * arrived: a rotating progress image, the video-loss image with a message, or the frame stretched
 * to the tile. Name, clock and frame-rate overlays are drawn on top. TimeDelta timers move the
 * tile from connecting or playing into video loss.
 */
package com.samsung.ipolis;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.s1.camviewer.R;
import com.s1.camviewer.activity.S1CamView_SAMSUNG;

public class DrawStream 
{
	static final String Tag = "iPOLiS";
	/**
	 * Values held by miStatus; the switch in OnDraw chooses what to paint from them.
	 */
	static final int STATE_CONNECTING	= 0;
	static final int STATE_LOSS_VIDEO	= 1;
	static final int STATE_PLAY			= 2;
	
	/**
	 * Only VIDEO_ON lets Play open a stream and OnDraw paint video; any other value draws just the
	 * camera name.
	 */
	public static final int VIDEO_OFF		= 0;
	public static final int VIDEO_ON		= 1;
	public static final int VIDEO_COVERT1	= 2;
	public static final int VIDEO_COVERT2	= 3;
	

	String mStrCamera;
	String mStrDisplayName = "";
	int miChannel;
	/**
	 * miX..miH are the tile rectangle on the canvas; every draw is placed relative to it, with
	 * miOffset added horizontally.
	 */
	int miX;
	int miY;
	int miW;
	int miH;
	int miStatus;
		
	FpsCalc mFps;
	Paint mOutlineTextPaint;
	Paint mTextPaint;
	Bitmap mLastBitmap = null;	// 그리기 객체에서는 Last로 그린 비트맵을 소유해야함
	// 인터페이스 Bitmap으로 반드시 사용하기 위해 소유해야한다.
	
	int miImageWidth = 0;
	int miImageHeight = 0;
	String mStrMsg;
	int miOffset = 0;
	String msContents;
	String msContentsIFrame;
	Context mCtx;
	boolean mbShowCamTimeInfo = true;
	int	miVideoStatus = VIDEO_ON;	// ON, OFF, COVERT1, COVERT2
	int miTry = 0;					// Video Loss 상태 번복을 방지하는 값.
	
	TimeDelta mConnectTimeout = new TimeDelta();	// 접속중 고정시간 Timeout
	TimeDelta mMsgTimeout = new TimeDelta();	// 메시지중 고정시간 Timeout
	TimeDelta mVideoLossTimeout = new TimeDelta();
	TimeDelta mProgressTime = new TimeDelta();
	
	/**
	 * Static, so every tile shares one source image and one set of rotated spinner frames built by
	 * InitProgress.
	 */
	static Bitmap mProgressBitmap = null;
	static Bitmap [] mProgress = null;
	
	Bitmap mBitmapVideoLoss = null;
	
	/**
	 * When true, the play-state no-data limit in OnDraw drops from 20 to 10.
	 */
	public boolean mbUseWifi = false;
	
	int miProgressIndex = 0;
	/**
	 * Compared with mConnectTimeout in DrawWaitProgress, and only while mbUseTimeout is true.
	 */
	int miTimeout = 15;
	/**
	 * While true, OnDraw ignores incoming frames so the tile stays in connecting; ClearReconnect
	 * sets it and SetOpening clears it.
	 */
	boolean bReconnect = false;
	
	boolean mbUseTimeout = false;
	
	public void SetVideoStatus(int iStatus)
	{
		miVideoStatus = iStatus;
	}
	
	/**
	 * Emptying the display name makes DrawCameraInfo rebuild and re-truncate it from the new name
	 * on the next draw.
	 */
	public void SetVideoName(String strName)
	{
		mStrCamera = strName;
		mStrDisplayName= "";
	}
	
	public void SetTimeout(int iTimeout)
	{
		miTimeout = iTimeout;
	}
	
	/**
	 * The tile starts in video loss, so OnDraw shows the loss image until Play or SetConnecting is
	 * called.
	 */
	public DrawStream(Context ctx, String strCamera, int iChannel, int x, int y, int w, int h)
	{
		mCtx = ctx;
		mStrCamera = strCamera;
		miChannel = iChannel;
		miX = x;
		miY = y;
		miW = w;
		miH = h;
		miStatus = STATE_LOSS_VIDEO;
		mFps = new FpsCalc();
		
		mOutlineTextPaint = new Paint();
		mOutlineTextPaint.setAntiAlias(true);
		mOutlineTextPaint.setTextAlign(Paint.Align.LEFT);
		mOutlineTextPaint.setTextSize(30);
		mOutlineTextPaint.setColor(Color.BLACK);
		mOutlineTextPaint.setStyle(Paint.Style.STROKE);
		mOutlineTextPaint.setStrokeWidth(2);

		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTextAlign(Paint.Align.LEFT);
		mTextPaint.setTextSize(30);
		mTextPaint.setColor(Color.WHITE);
		// Needs mCtx already assigned, because the drawables are loaded through it.
		InitBitmaps();
	}
	
	void InitBitmaps()
	{
		// 비디오 로스 이미지의 배경색 픽셀을 투명하게 처리함.
		Bitmap bmp = ((BitmapDrawable) mCtx.getResources().getDrawable(R.drawable.icon_video_loss_small)).getBitmap();
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		int iPixels[] = new int[w * h];
		bmp.getPixels(iPixels, 0, w, 0, 0, w, h);
		
		// Only exact matches with alpha 0x00 or 0xFF are cleared; the same RGB value at any other
		// alpha stays.
		for(int i = 0; i < w * h; i++)
		{
			if(iPixels[i] == 0x00181818)
				iPixels[i] = 0;
			else if(iPixels[i] == 0xFF181818)
				iPixels[i] = 0;
				
		}
		mBitmapVideoLoss = Bitmap.createBitmap(iPixels, 0, w, w, h, Bitmap.Config.ARGB_8888);
	
		if(mProgressBitmap == null)	{	
			mProgressBitmap = ((BitmapDrawable) mCtx.getResources().getDrawable(R.drawable.progress)).getBitmap();
		}
		
		InitProgress();
	}
	
	/**
	 * The synchronized null check builds the shared array once, even if several tiles initialize
	 * at the same time; mProgressBitmap must already be loaded, which InitBitmaps ensures.
	 */
	static synchronized void InitProgress()
	{
		// Notice!!!
		// 정적 멤버는 동적 생성자에서 확보해야함.
		if(mProgress == null)
		{
			int w = mProgressBitmap.getWidth();
			int h = mProgressBitmap.getHeight();
			
			// 15도씩 회전한 프로그레스 이미지 24장 생성
			int iAngle = 0;
			mProgress = new Bitmap[24];
			for(int i = 0; i < 24; i++)
			{
				// The angle is raised before use, so frame 0 is turned 15 degrees and frame 23 a
				// full 360.
				iAngle += 15;
				Matrix matrix=new Matrix();                           
				matrix.postScale(1.0f, 1.0f);      
				matrix.postRotate(iAngle);                
				// A rotated bitmap can be larger than the source; DrawBitmap centres each frame by
				// its own size.
				mProgress[i] = Bitmap.createBitmap(mProgressBitmap, 0, 0, w, h, matrix, true);
			}
		}
	}
	
	/**
	 * Sets every pixel equal to iColor to fully transparent, in place; setPixels needs a mutable
	 * bitmap.
	 */
	static void SetTransParent(Bitmap bmp, int iColor)
	{
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		
		int [] iPixels = new int[w * h];
		bmp.getPixels(iPixels, 0, w, 0, 0, w, h);
		for(int i = 0; i < w * h; i++)
		{
			if(iPixels[i] == iColor)
			{
				iPixels[i] = 0;
			}
		}
		
		bmp.setPixels(iPixels, 0, w, 0, 0, w, h);
	}
	
	void SetMsg(String msg)
	{
		mStrMsg = msg;
	}
	
	public int GetChannel() {
		return miChannel;
	}
	
	public void ShowCamTimeInfo(boolean bShow)
	{
		mbShowCamTimeInfo = bShow;
	}

	public void SetContents(String strContents, String strContentsIFrame) {
		msContents = strContents;
		msContentsIFrame = strContentsIFrame;
	}
	
	/**
	 * Enters connecting before opening, so timers and message are in place before any frame can
	 * arrive.
	 */
	public void Play(boolean bIsIFrame, int iAudioEnable)
	{
		if(miVideoStatus == VIDEO_ON) {
			
			SetConnecting();
			if(bIsIFrame == true)
				MediaStreamManager.Open(miChannel, msContentsIFrame, iAudioEnable);
			else
				MediaStreamManager.Open(miChannel, msContents, iAudioEnable);
		}
	}
	
	public void SetConnecting() {
		mConnectTimeout.Reset();
		miStatus = STATE_CONNECTING;
		mMsgTimeout.Reset();		
		mStrMsg = (String)mCtx.getText(R.string.Connecting);
	}
	
	/**
	 * Turns the connect timeout off and restarts mMsgTimeout, which DrawMsg uses to show the
	 * failure text only briefly.
	 */
	public void SetLossVideo() {
		miStatus = STATE_LOSS_VIDEO;
		mbUseTimeout = false;
		mMsgTimeout.Reset();	
		mStrMsg = (String)mCtx.getText(R.string.Connection_Failed);
		Log.w(Tag, String.format("DrawStream.SetLossVideo ch = %d", miChannel));
	}
	
	/**
	 * Recycling forces the next DrawVideoFrame to allocate a new bitmap; resetting miTry lets a
	 * later timeout report loss again.
	 */
	public void Clear()
	{
		mStrMsg = "";
		if(mLastBitmap != null)
			mLastBitmap.recycle();
		mLastBitmap = null;
		miStatus = STATE_LOSS_VIDEO;
		miTry = 0;
		mbUseTimeout = false;
	}	
	/**
	 * Unlike Clear, this enters connecting with the timeout on and bReconnect set, so frames are
	 * ignored until SetOpening.
	 */
	public void ClearReconnect()
	{
		bReconnect = true;
		mStrMsg = (String)mCtx.getText(R.string.Connecting);

		if(mLastBitmap != null)
			mLastBitmap.recycle();
		mLastBitmap = null;
		mConnectTimeout.Reset();
		miStatus = STATE_CONNECTING;
		miTry = 0;
		mbUseTimeout = true;

	}	
	public void SetOpening() 
	{
		bReconnect = false;
		mbUseTimeout = true;
		mConnectTimeout.Reset();
	}	
	
	public boolean IsPlay()
	{
		return miStatus == STATE_PLAY;
	}
	
	public void SetLocOffset(int iOffset) {
		miOffset = iOffset;
	}
	
	/**
	 * Relative move; repeated calls accumulate.
	 */
	public void SetLocMove(int x, int y) {
		miX += x;
		miY += y;
	}
	
	public void OnDraw(Canvas canvas, StreamBufferItem sbi) 
	{
		if(miVideoStatus != VIDEO_ON) {
			DrawCameraInfo(canvas);
			return;
		}
		
		// Closes an fps period on every draw, even without a frame, so the shown rate falls once
		// frames stop.
		mFps.UpdateJustTime();

		// stream 데이처가 있으면 스트림 상태로 설정. 
		if(sbi != null && bReconnect == false)	{
			miStatus = STATE_PLAY;
			mbUseTimeout = false;
			mStrMsg = null;
			mConnectTimeout.Reset();
			mVideoLossTimeout.Reset();
		}
			

		switch(miStatus)
		{
		case STATE_CONNECTING:
			// With neither network available, the loss image replaces the spinner and the message
			// is dropped, so DrawMsg draws nothing.
			if(Tools.Is3G(mCtx) || Tools.IsWiFi(mCtx))
				DrawWaitProgress(canvas);
			else {
				DrawBitmap(canvas, mBitmapVideoLoss);
				mStrMsg = null;
			}
			DrawMsg(canvas);
			mFps.reset();		// msg가 보이는 중에는 fps를 0으로 유지.
			break;
		case STATE_LOSS_VIDEO:
			DrawBitmap(canvas, mBitmapVideoLoss);
			DrawMsg(canvas);
			mFps.reset();		// msg가 보이는 중에는 fps를 0으로 유지.
			break;
		case STATE_PLAY:
			// No new frame: the last one stays stretched on screen. After 20 (10 on Wi-Fi) on
			// mVideoLossTimeout with no frame, the tile switches to loss.
			if(sbi == null)
			{
				if(mLastBitmap != null)
					DrawBitmapBitBlt(canvas, mLastBitmap);
				
				float fTimeout = 20;
				if(mbUseWifi == true)
					fTimeout = 10;
				
				if(mVideoLossTimeout.GetTimeDelta() > fTimeout) // 데이터 없이 timeout 경과.
				{
					mLastBitmap = null;
					DrawBitmap(canvas, mBitmapVideoLoss);
					
					// miTry sends message 100 to the activity handler only once until Clear or
					// ClearReconnect resets it; an exception from the cast or the send is
					// swallowed.
					if(miTry == 0)
					{
						miTry = 1;
						Log.d(Tag, "[DrawStream] Video loss.... : ch=" +miChannel +", name=" + mStrCamera);
						miStatus = STATE_LOSS_VIDEO;
						try
						{
						((S1CamView_SAMSUNG)mCtx).mHandler.sendEmptyMessage(100);	// 어플리케이션에 비디오로스 신호 전달
						}
						catch(Exception e) {}
					}
				}
				else
					DrawFps(canvas);	// timeout 이내에는 fps 그려줌
					
				DrawMsg(canvas);
			}
			else
			{
				// 새로운 데이터
				DrawVideoFrame(canvas, sbi);
				DrawFps(canvas);
			}

			break;				
		}
		
		DrawCameraInfo(canvas);
		DrawCameraTimeInfo(canvas);
	}
	
	/**
	 * Saves the tile rectangle, draws at the origin with size w by h, then restores it. The
	 * display name is emptied so it is truncated for the full width, and it is not restored.
	 */
	public void OnDraw(Canvas canvas, StreamBufferItem sbi, int w, int h) 
	{
		int iX = miX; int iY = miY; int iW = miW; int iH = miH;
		
		miX = 0; miY = 0; miW = w; miH = h; mStrDisplayName = "";
		OnDraw(canvas, sbi);
		miX = iX; miY = iY; miW = iW; miH = iH;
	}
	
	void DrawCameraInfo(Canvas canvas)
	{
		mOutlineTextPaint.setTextAlign(Paint.Align.LEFT);
		mOutlineTextPaint.setTextSize(27);
		mTextPaint.setTextAlign(Paint.Align.LEFT);
		mTextPaint.setTextSize(27);
		
		
		if(mStrDisplayName == null || mStrDisplayName.equals(""))
			mStrDisplayName = mStrCamera;
		
		int iTextW = (int) Math.ceil(mOutlineTextPaint.measureText(mStrDisplayName));
		int iCnt = 0;
		// Removes one more trailing character each pass and appends "..." until the text fits
		// within miW - 10; with miW 200, the name shrinks until it measures 190 or less. The
		// result is cached in mStrDisplayName.
		if(iTextW > miW - 10)
		{
			String strName = mStrDisplayName;
			iTextW = (int) Math.ceil(mOutlineTextPaint.measureText(strName));
			while(iTextW > miW - 10)
			{
				iCnt++;
				strName = mStrDisplayName.substring(0, mStrDisplayName.length() - iCnt) + "...";
				iTextW = (int) Math.ceil(mOutlineTextPaint.measureText(strName));
			}
			mStrDisplayName = strName;
		}
		
		// Each text is drawn twice, a black stroke and then a white fill, to outline it;
		// subtracting ascent puts the top of the glyphs 10 below the tile top.
		canvas.drawText(mStrDisplayName, miX + 10 + miOffset, miY + 10 -mOutlineTextPaint.ascent(), mOutlineTextPaint);
		canvas.drawText(mStrDisplayName, miX + 10 + miOffset, miY + 10 -mTextPaint.ascent(), mTextPaint);
	}
	void DrawCameraTimeInfo(Canvas canvas)
	{
		// 시간 표시 정보 그려주기
		if(mbShowCamTimeInfo == true) 
		{
			String strTime;
			mOutlineTextPaint.setTextSize(20);
			mTextPaint.setTextSize(20);
			strTime = Tools.getCurrentDateTime();
			// Placed 30 below the name line, at the same left margin.
			canvas.drawText(strTime, miX + 10 + miOffset, miY + 40 - mOutlineTextPaint.ascent(), mOutlineTextPaint);
			canvas.drawText(strTime, miX + 10 + miOffset, miY + 40 - mTextPaint.ascent(), mTextPaint);
		}
	}
	
	void DrawFps(Canvas canvas)
	{
		mOutlineTextPaint.setTextAlign(Paint.Align.RIGHT);
		mOutlineTextPaint.setTextSize(20);
		mTextPaint.setTextAlign(Paint.Align.RIGHT);
		mTextPaint.setTextSize(20);
		
		String strFps = String.format("%.2f fps", mFps.GetFps());
		// Right-aligned with its baseline 10 inside the tile's bottom-right corner.
		canvas.drawText(strFps,  miX + miW - 10 + miOffset, (miY + miH) - 10, mOutlineTextPaint);
		canvas.drawText(strFps,  miX + miW - 10 + miOffset, (miY + miH) - 10, mTextPaint);
	}


	void DrawMsg(Canvas canvas)
	{
		// 메세지가 있다면 메세지를 그려 줌...
		if(mStrMsg != null && mStrMsg.length() != 0)
		{
			// In loss, the message shows only until mMsgTimeout exceeds 2 after SetLossVideo; in
			// connecting it stays.
			if(miStatus == STATE_LOSS_VIDEO && mMsgTimeout.GetTimeDelta() > 2.0f) return;		
			
			mOutlineTextPaint.setTextAlign(Paint.Align.CENTER);
			mOutlineTextPaint.setTextSize(22);
			mTextPaint.setTextAlign(Paint.Align.CENTER);
			mTextPaint.setTextSize(22);
			
			// Centred horizontally, 70 below the tile centre, beneath the centred image.
			canvas.drawText(mStrMsg, miX + miW / 2 + miOffset, miY + miH / 2 + 70, mOutlineTextPaint);
			canvas.drawText(mStrMsg, miX + miW / 2 + miOffset, miY + miH / 2 + 70, mTextPaint);
		}
	}
	
	void DrawBitmap(Canvas canvas, Bitmap bmp)
	{
		try
		{
			// Centres the bitmap: a tile 320 wide and a bitmap 64 wide give dx = 128; a bitmap
			// larger than the tile gives a negative offset. Exceptions, such as a null bitmap, are
			// swallowed.
			int dx = (miW - bmp.getWidth()) / 2;
			int dy = (miH - bmp.getHeight()) / 2;
			canvas.drawBitmap(bmp, miX + dx + miOffset, miY + dy, null);
		}
		catch(Exception e) {}
	}
	
	void DrawBitmapBitBlt(Canvas canvas, Bitmap bmp)
	{
		try
		{
	    	// Stretches the bitmap to fill the whole tile, ignoring its aspect ratio.
	    	Rect dst = new Rect(miX + miOffset, miY, miX + miW + miOffset, miY + miH);
			canvas.drawBitmap(bmp, null, dst, null);
		}
		catch(Exception e) {}
	}
	
	void DrawVideoFrame(Canvas canvas, StreamBufferItem sbi)
	{
		if(sbi != null)
		{
			Bitmap bmp;
			
			// 크기가 같으면 이전 비트맵을 재사용
			if(mLastBitmap == null || mLastBitmap.isRecycled() == true || miImageWidth != sbi.miWidth || miImageHeight != sbi.miHeight) {
				bmp = Tools.CreateBitmapFromBytes(sbi.marBuffer, sbi.miWidth, sbi.miHeight);
			}
			else
				bmp = Tools.CreateBitmapFromBytes(mLastBitmap, sbi.marBuffer, sbi.miWidth, sbi.miHeight);
			
			if(bmp != null)	{
				miImageWidth = sbi.miWidth;
				miImageHeight = sbi.miHeight;
				
				DrawBitmapBitBlt(canvas, bmp);
				mLastBitmap = bmp;
				// Only decoded frames count toward the rate.
				mFps.Update();		// fps 갱신
			}

		}
	}
	
	void DrawWaitProgress(Canvas canvas)
	{
		// Once miTimeout has passed with the timeout enabled, closes the stream and falls into
		// loss. Otherwise the spinner advances one frame per draw and wraps after 24.
		if(mConnectTimeout.GetTimeDelta() > miTimeout && mbUseTimeout)
		{
			MediaStreamManager.Close(miChannel);
			SetLossVideo();
			DrawBitmap(canvas, mBitmapVideoLoss);
			Log.d(Tag, "[DrawStream] Connection timeout, video stream is not received : Try to disconnect, ch="
					+miChannel +", name=" + mStrCamera);
		}
		else
		{
			mProgressTime.Reset();
			miProgressIndex++;
			miProgressIndex %= mProgress.length;
			DrawBitmap(canvas, mProgress[miProgressIndex]);
		}
	}
}
