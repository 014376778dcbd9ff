/*
 * Runs one RTSP session on its own thread and feeds received media to a decoder. run() builds a
 * DVR or non-DVR RTSP client, registers this object as its listener and sends OPTIONS. From then
 * on response() drives the chain: OPTIONS, then DESCRIBE, then one SETUP per control entry that
 * mediaDescriptor() collected, then sessionSet(), which starts live play on DVR clients and
 * installs an RTP listener. Accepted packets arrive in RTPPacketReceived(), are SEED-decrypted
 * when flagged, and are queued to the decoder while run() sleeps until a successful TEARDOWN
 * clears running.
 */
package com.dallaria.android;

import android.content.Context;
import android.os.Handler;

import com.dallaria.decoder.ITXDecoder;
import com.dallaria.stream.net.PlainTCP;
import com.dallaria.stream.rtp.RtpClient;
import com.dallaria.stream.rtp.RtpClientListener;
import com.dallaria.stream.rtsp.RTSPRequest;
import com.dallaria.stream.rtsp.Request;
import com.dallaria.stream.rtsp.Response;
import com.dallaria.stream.rtsp.RtspClient;
import com.dallaria.stream.rtsp.RtspClientListener;
import com.dallaria.stream.rtsp.client.DvrRtpClient;
import com.dallaria.stream.rtsp.client.DvrRtspClient;
import com.dallaria.stream.rtsp.client.ItxRtpClient;
import com.dallaria.stream.rtsp.client.ItxRtspClient;
import com.dallaria.util.ITX_SEED;
import com.dallaria.util.icodecHeader.ITXCodecHeader;
import com.s1.camviewer.constant.Const_S1Viewer_ITX;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RTSP Thread Class
 */
public class ITXRTSPTask implements RtpClientListener, RtspClientListener, Runnable {

	//flag to print debug log
	private static final boolean DEBUG_LOG = false;

    final Logger logger = LoggerFactory.getLogger(getClass());

	// element for RTSP Connection
	private static final String TAG="ITXRTSPClient";
	/**
	 * Connection settings read by run() and by the SEED cipher; only the full constructor or
	 * setConnection fills them, so one of those should come before run().
	 */
	private String uri, userID, password, macAddr;
	private String controlURI;
	private int port;
	private int type;
	/**
	 * Created in run(), so getClient() returns null and setDisconnect() does nothing until run()
	 * has started.
	 */
	private RtspClient client;
	/**
	 * Loop flag for run(): set true on entry and cleared only by a 200 response to TEARDOWN.
	 */
	private boolean running;
	/**
	 * Used only to post ITX_WRONG_PASSWORD once authentication gives up.
	 */
	Handler mHandler;
	
	/**
	 * Set by reconfig() and consumed by the next PAUSE response, which then resumes play.
	 */
	private boolean toReconfig; 
	
	/** Decryption using SEED */
	protected int encryptionMask;
	/**
	 * Built from user ID, password and MAC address; run() creates it, and RTPPacketReceived()
	 * creates it on demand if it is still null.
	 */
	protected ITX_SEED itx_seed = null;
	/** Frame Type Header */
	private ITXCodecHeader prevICodecHeader = null;
	/**
	 * Per-channel packet counters indexed by channel id; ids outside 0..15 are queued but not
	 * counted.
	 */
	private int[] frameCnt = new int[16];
	
	/** if ignore listener packet */
	private boolean mIgnorePacket = false;
	
	/**
	 * Control values parsed from the session description, consumed front to back, one per SETUP.
	 */
	private final List<String> resourceList =
	        Collections.synchronizedList(new LinkedList<String>());
	
	private ITXDecoder mDecoder;
	private Context mContext;
	
	public ITXRTSPTask(Context context){
		mContext = context;
	}
	
	/**
	 * Only this constructor supplies the decoder and handler used by the packet path and the 401
	 * path; the Context-only constructor leaves both null.
	 */
	public ITXRTSPTask(Context context, String rtspUri, String id, String password, int type, String mac, ITXDecoder decoder, Handler handler){
		mContext = context;
		this.uri = rtspUri;
		this.userID = id;
		this.password = password;
		this.type = type;
		this.macAddr = mac;
		this.mDecoder = decoder;
		this.mHandler = handler;
	}
	
	/**
	 * Replaces the settings without touching an existing client, so they take effect when run()
	 * next builds one.
	 */
	public void setConnection(String rtspUri, String id, String password, int type, String mac){
		this.uri = rtspUri;
		this.userID = id;
		this.password = password;
		this.type = type;
		this.macAddr = mac;
		init();
	}
	
	/**
	 * Sends TEARDOWN; run() ends only when the 200 reply reaches response().
	 */
	public void setDisconnect(){
		
		if(client != null){
			client.teardown();
		}
		
	}
	
	private void init(){
	}
	
	public void setConnection(String ip, String id, String password, int port, int type, String mac){
		String rtspUri = "rtsp://"+ ip + ":" + port + "/live";
		setConnection(rtspUri, id, password, type, mac);
	}
	
	@Override
	public void generalError(RtpClient client, Throwable cause) {
		
	}
	
	/**
	 * Synchronized, so packets are handled one at a time and prevICodecHeader stays consistent.
	 */
	@Override
	public synchronized void RTPPacketReceived(RtpClient client,
                                               byte[] header, int headerLength, byte[] payload, int payloadLength, Object param, int encryptionMask) {
		
		try {
			if(mIgnorePacket)
				return;
			// When the decoder queue is full, the calling thread sleeps 500 ms and returns, so
			// this packet is lost rather than queued.
			if( mDecoder.getInput_queue().remainingCapacity() <= 0 ){
				Thread.sleep(500);
				return;
			}
		} catch (InterruptedException e) {
		}
		
		ITXCodecHeader icodec = null;
		// A packet without its own codec header reuses the last one seen, so it inherits that
		// frame's type, codec and channel.
		if( param != null && param instanceof ITXCodecHeader) {
			icodec = (ITXCodecHeader)param;
			prevICodecHeader = icodec;
		}
		else {
			icodec = prevICodecHeader;
		}
		
		// Decryption using SEED
		if(icodec != null){
			// This is the encryptionMask parameter, which shadows the field of the same name.
			if( encryptionMask > 0 ) {
				if( itx_seed == null )	itx_seed = new ITX_SEED(userID, password, macAddr);
				
				// frames of type 10 are never decrypted
				if( icodec.getFrameType() != 10){
					// only these codec types carry encrypted payloads
					switch( icodec.getCodecType() ) {
						case 1:
						case 2:
						case 6:
						case 7:
							// Bit 0 enables decryption: mask 0x03 with codec type 2 decrypts,
							// while mask 0x02 does not.
							if( ( ( encryptionMask & 0x01 ) != 0 )){
								payload = itx_seed.decrypt(payload, payloadLength);
							}
							break;
						default:
							break;
					}
				}
			}
		}
		
		ITXRTPData rtpData = new ITXRTPData();
		rtpData.setHeader(icodec);
		rtpData.setPayload(payload);
		
		//Data setting to input queue of the decoder
		mDecoder.getInput_queue().offer(rtpData);
		if( icodec.getChannelId() >= 0 && icodec.getChannelId() < this.frameCnt.length )
			this.frameCnt[icodec.getChannelId()]++;
	}
	
	/**
	 * Only DESCRIBE is re-sent after a 401. The list is cleared first, so the new descriptor does
	 * not add to the old entries; other methods are not retried.
	 */
	private void retry(RtspClient client, Request request) throws IOException, URISyntaxException {
		switch(request.getMethod()){
		case DESCRIBE:
			resourceList.clear();
			client.describe(new URI(uri));
			break;
		}
	}

	 private String getStackTrace(final Throwable cause) {
    	StringWriter stackWriter = new StringWriter();
    	PrintWriter printWriter = new PrintWriter(stackWriter, true);
    	cause.printStackTrace(printWriter);
    	printWriter.flush();
        stackWriter.flush();
        return stackWriter.toString();
    }

	@Override
	public void generalError(RtspClient client, Throwable cause) {

	}

	/*
	 * 
	 * @see com.dallaria.stream.rtsp.RtspClientListener#mediaDescriptor(com.dallaria.stream.rtsp.RtspClient, java.lang.String)
	 */
	@Override
	public void mediaDescriptor(RtspClient client, String descriptor) {
		// Collects every control: value in order, each cut at the next '\r';
		// 'a=control:*\r\n…a=control:trackID=1\r\n' yields '*' then 'trackID=1'.
		int start = -1;
		
		while( ( start = descriptor.indexOf("control:") ) > -1 ) {
			descriptor = descriptor.substring(start + "control:".length() );
			resourceList.add( descriptor.substring(0, descriptor.indexOf('\r')) );
		}
	}

	/*
	 * 
	 * @see com.dallaria.stream.rtsp.RtspClientListener#requestFailed(com.dallaria.stream.rtsp.RtspClient, com.dallaria.stream.rtsp.Request, java.lang.Throwable)
	 */
	@Override
	public void requestFailed(RtspClient client, Request request, Throwable cause) {
		cause.printStackTrace();
	}

	/*
	 * 
	 * @see com.dallaria.stream.rtsp.RtspClientListener#response(com.dallaria.stream.rtsp.RtspClient, com.dallaria.stream.rtsp.Request, com.dallaria.stream.rtsp.Response)
	 */
	@Override
	public void response(RtspClient client, Request request, Response response) {
		try {
	    	// A 401 is retried until the client's auth mode reaches AUTH_END; after that the
	    	// handler is told the password is wrong and the transport is dropped.
	    	if(response.getStatusCode()==401){
	    		if(client.getAuthMode()!=RTSPRequest.AUTH_MODE.AUTH_END)
	    			retry(client, request);
	    		else{
					mHandler.sendEmptyMessage(Const_S1Viewer_ITX.ITX_WRONG_PASSWORD);
					client.getTransport().disconnect();
	    		}
	    	}
	    	else if(response.getStatusCode()==200){

		    	switch(request.getMethod()) {

		    	case OPTIONS:
		    		client.describe(new URI(uri));
		    		break;
		    		
		    	case DESCRIBE:
					//get control URI
					if(resourceList.get(0).equals("*")){
						controlURI = request.getURI();
						resourceList.remove(0);
					}
					else
						controlURI = request.getURI();
					
					// Each SETUP takes the next value from nextPort(); with no listed tracks, a
					// single SETUP without a track name is sent.
					if(resourceList.size()>0)
			    		client.setup(new URI(controlURI), nextPort(), resourceList.remove(0) );
					else
			    		client.setup(new URI(controlURI), nextPort() );
		    		break;
		    	
		    	case SETUP:
					// Each successful SETUP sets up the next remaining track; once the list is
					// empty, sessionSet() starts the session.
					if(resourceList.size()>0)
			    		client.setup(new URI(controlURI), nextPort(), resourceList.remove(0) );
					else{

			    		sessionSet(client);
					}
		    		break;

		    	case TEARDOWN:
		    		running = false;
		    		break;
		    		
		    	case PAUSE:
		    		// Only a PAUSE issued by reconfig() resumes play and clears the flag; other
		    		// PAUSE replies change nothing.
		    		if(toReconfig){
						if( client instanceof DvrRtspClient)
							((DvrRtspClient)client).livePlay();	// play() would send the old channel mask
						else
							client.play();
						toReconfig = false;
					}
					break;
		    	}
	    	}
	    	else{
				// On other status codes a reconfig PAUSE still resumes live play on DVR clients,
				// while non-DVR clients stay paused; the flag is cleared either way.
				switch( request.getMethod() ) {
					case PAUSE:
						if(toReconfig){
							if( client instanceof DvrRtspClient) {
								DvrRtspClient c = (DvrRtspClient)client;
								c.livePlay();
							}
							toReconfig = false;
						}
						break;
					case DESCRIBE:
						break;
		    	}
	    	}
	    	
	    	if( request.getMethod() == Request.Method.PLAY
	    		&& response.getStatusCode() == 200 ) {
	    		;
	    	}
	    	
		}catch(Throwable e) {
			// Any exception from the steps above goes to generalError(RtspClient, …), which does
			// nothing here.
			generalError(client, e);
		}
	}
	
	/**
	 * DVR clients get channel mask 0x0F and I-frame-only mode before live play; non-DVR clients
	 * are sent no play request here. The listener chosen by type then routes RTP data to
	 * RTPPacketReceived().
	 */
	protected void sessionSet(RtspClient client) throws IOException{
		// DVR Live Play
		if( client instanceof DvrRtspClient) {
			DvrRtspClient c = (DvrRtspClient)client;
			c.setVideoChannelMask(0x0F);
			c.setIFrameOnly(true);
			c.livePlay();
		}
		
		// set InterleaveListener for RTPPacketReceived
		if( type == 0)	//dvr
		{
			final DvrRtpClient rc = new DvrRtpClient();
			client.setInterleaveListener(rc);
			rc.setClientListener(this);
		} else {
			final ItxRtpClient rc = new ItxRtpClient();
			client.setInterleaveListener(rc);
			rc.setClientListener(this);
		}
		
	}
	
	/**
	 * Returns the current value and advances by 2, so successive SETUPs get 0, 2, 4 and so on; it
	 * is never reset.
	 */
	private int nextPort(){
		port += 2;
		return port - 2;
	}
	
	/**
	 * Pauses the session, and the PAUSE response restarts play; run() must already have created
	 * the client.
	 */
	public void reconfig(){
		toReconfig = true;
		
		try {
			client.pause();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/** Getter of RtspClient */ 
	public RtspClient getClient(){
		return client;
	}
	
	/**
	 * Null before run() creates the client, or when the client is not a DVR client.
	 */
	public DvrRtspClient getDvrClient() {
		return ( client instanceof DvrRtspClient ? (DvrRtspClient) client : null);
	}
	
	public void setIgnorePacket(boolean ignore) {
		this.mIgnorePacket = ignore;
	}

	@Override
	public void run() {
		running = true;
		try {
			
			// RtspClient Creation
        	if(type==0){
			    client = new DvrRtspClient(userID, password);
				logger.info("Using DVR Client");
        	}
        	else{
			    client = new ItxRtspClient(userID, password);
				logger.info("Using non-DVR Client");
        	}
			
        	// Set Transport & RtspClient Listener
			client.setTransport(new PlainTCP());
			client.getTransport().setTimeout(10000);
			client.setClientListener(this);
			
			// Send 'OPTIONS' Message to Server
			client.options(uri, new URI(uri));

			// encryption or Seed Class Creation
			itx_seed = new ITX_SEED(userID, password, macAddr);
			
			// Wait until the thread end flag is cleared
			while(running){Thread.sleep(1000);}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}catch (InterruptedException e) {
			e.printStackTrace();
		} 

	}
}
