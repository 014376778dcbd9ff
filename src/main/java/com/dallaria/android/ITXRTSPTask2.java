/*
 * Runs one RTSP session on its own thread in live or playback mode and feeds received media to a
 * decoder. run() builds a DVR or non-DVR client, registers this object as its listener and calls
 * connect(), which points the URI path at /live or /playback and sends OPTIONS. response() then
 * chains DESCRIBE, one SETUP per collected control, and sessionSet(), which starts live play or
 * playback on DVR clients and installs the RTP listener. Accepted packets are SEED-decrypted when
 * flagged and queued to the decoder. live() and playback() only record a mode, which reconfig()
 * later applies.
 */
package com.dallaria.android;

import android.content.Context;
import android.util.Log;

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
public class ITXRTSPTask2 implements RtpClientListener, RtspClientListener, Runnable {
	
	/**
	 * Values held by playMode and currentMode.
	 */
	private static final int LIVE = 0, PLAYBACK = 1;

    final Logger logger = LoggerFactory.getLogger(getClass());
	
	// element for RTSP Connection
	private static final String TAG="ITXRTSPClient";
	/**
	 * Parsed in the constructor; connect() replaces only its path and keeps scheme, user info,
	 * host, port, query and fragment.
	 */
	private URI uri;
	private String userID, password, macAddr;
	private String controlURI;
	private int port;
	private int type;
	/**
	 * Created in run(), so it is null before that.
	 */
	private RtspClient mClient;
	/**
	 * Cleared by a TEARDOWN 200 outside a reconfig, or by connect() when OPTIONS cannot be sent.
	 */
	private boolean running;
	
	/**
	 * Set by reconfig(). A PAUSE response then calls sessionSet() again, and a TEARDOWN response
	 * reconnects instead of ending run().
	 */
	private boolean toReconfig;
	
	/**
	 * Mode requested by live() or playback(); read by connect() and sessionSet().
	 */
	private int playMode = LIVE;
	
	/**
	 * Mode applied at the last reconfig(); if it differs from playMode, reconfig() reconnects
	 * instead of pausing.
	 */
	private int currentMode = playMode;
	
	/** Decryption using SEED */
	protected int encryptionMask;
	protected ITX_SEED itx_seed = null;
	/** Frame Type Header */
	private ITXCodecHeader prevICodecHeader = null;
	private int[] frameCnt = new int[16];
	
	/** if ignore listener packet */
	private boolean mIgnorePacket = false;
	
	/**
	 * DVR playback arguments stored by playback(long, long, int, int) and sent by sessionSet();
	 * they default to 0, 0, direction 1 and speed 1.
	 */
	private long pbStartTime = 0;
	private long pbEndTime = 0;
	private int pbDirection = 1;
	private int pbSpeed = 1;
	
	/**
	 * Control values from the session description, consumed front to back, one per SETUP.
	 */
	private final List<String> resourceList =
	        Collections.synchronizedList(new LinkedList<String>());
	
	private ITXDecoder mDecoder;
	private Context mContext;
	
	public ITXRTSPTask2(Context context){
		mContext = context;
	}
	
	/**
	 * Only this constructor sets the URI and the decoder that the packet path needs.
	 */
	public ITXRTSPTask2(Context context, String rtspUri, String id, String password, int type, String mac, ITXDecoder decoder){
		mContext = context;
		try {
			this.uri = new URI(rtspUri);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		this.userID = id;
		this.password = password;
		this.type = type;
		this.macAddr = mac;
		this.mDecoder = decoder;
	}
	
	/**
	 * Sends TEARDOWN; if toReconfig is still set when the 200 arrives, response() reconnects
	 * rather than ending run().
	 */
	public void setDisconnect(){
		
		if( mClient != null ) {
			mClient.teardown();
		}
		
	}
	
	private void init(){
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
			// With the decoder queue full, the calling thread sleeps 500 ms and this packet is
			// dropped.
			if( mDecoder.getInput_queue().remainingCapacity() <= 0 ){
				Log.d(TAG, "Decoder Input Queue is Full");
				Thread.sleep(500);
				return;
			}
		} catch (InterruptedException e) {
			Log.e(TAG, "InterruptedException on Sleep");
		}
		
		ITXCodecHeader icodec = null;
		// Packets without their own codec header reuse the previous one, inheriting its frame
		// type, codec and channel.
		if( param != null && param instanceof ITXCodecHeader) {
			icodec = (ITXCodecHeader)param;
			prevICodecHeader = icodec;
		}
		else {
			Log.d(TAG,"icodec is empty");
			icodec = prevICodecHeader;
		}
		
		// Decryption using SEED
		if(icodec != null) {
			// This is the encryptionMask parameter, which shadows the field.
			if( encryptionMask > 0 ) {
				if( itx_seed == null )	
					itx_seed = new ITX_SEED(userID, password, macAddr);
				
				// frames of type 10 are never decrypted
				if( icodec.getFrameType() != 10){
					// only these codec types carry encrypted payloads
					switch( icodec.getCodecType() ) {
						case 1:
						case 2:
						case 6:
						case 7:
							// Bit 0 of the mask enables decryption: mask 0x01 with codec type 6
							// decrypts, while mask 0x04 does not.
							if( ( ( encryptionMask & 0x01 ) != 0 )) 
								payload = itx_seed.decrypt(payload, payloadLength);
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
	 * Re-sends only DESCRIBE, clearing the list first so the new descriptor's controls are not
	 * added to the old ones.
	 */
	private void retry(RtspClient client, Request request) throws IOException, URISyntaxException {
		switch(request.getMethod()){
		case DESCRIBE:
			resourceList.clear();
			client.describe(uri);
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

	/**
	 * Logs the full stack trace of anything response() catches.
	 */
	@Override
	public void generalError(RtspClient client, Throwable cause) {

		Log.e(TAG, getStackTrace(cause));
		
	}

	@Override
	public void mediaDescriptor(RtspClient client, String descriptor) {
		int start = -1;
		
		Log.i(TAG, "Session Descriptor\n" + descriptor);
		
		// Each control: value is cut at the next '\r'; 'a=control:*\r\n…a=control:track1\r\n'
		// gives '*' then 'track1'.
		while( ( start = descriptor.indexOf("control:") ) > -1 ) {
			descriptor = descriptor.substring(start + "control:".length() );
			this.resourceList.add(descriptor.substring(0, descriptor.indexOf('\r')) );
		}
	}

	@Override
	public void requestFailed(RtspClient client, Request request, Throwable cause) {
		Log.i(TAG, "Request failed \n" + request );
		cause.printStackTrace();
	}

	@Override
	public void response(RtspClient client, Request request, Response response) {
		try {
			Log.i(TAG, "request: \n" + request);
			Log.i(TAG, "Got response: \n" + response);

	    	// A 401 is retried while the auth mode has not reached AUTH_END; after that, the error
	    	// is logged and the transport is closed.
	    	if(response.getStatusCode()==401){
	    		if(client.getAuthMode()!=RTSPRequest.AUTH_MODE.AUTH_END)
	    			retry(client, request);
	    		else{
					Log.e(TAG, "-------Authentication Error---------");
					client.getTransport().disconnect();
	    		}
	    	}
	    	else if(response.getStatusCode()==200){

		    	switch(request.getMethod()) {

		    	case OPTIONS:
		    		client.describe(uri);
		    		break;
		    		
		    	case DESCRIBE:
		    		Log.i(TAG, resourceList.toString());
					
					//get control URI
					if(resourceList.get(0).equals("*")){
						controlURI = request.getURI();
						resourceList.remove(0);
					}
					else
						controlURI = request.getURI();
					
					// Each SETUP takes the next value from getChannel(), so track numbering
					// continues across reconnects.
					if(resourceList.size()>0)
			    		client.setup(new URI(controlURI), getChannel(), resourceList.remove(0) );
					else
			    		client.setup(new URI(controlURI), getChannel() );
		    		break;
		    	
		    	case SETUP:
					// each track is set up in turn, then the session plays
					if(resourceList.size()>0)
			    		client.setup(new URI(controlURI), getChannel(), resourceList.remove(0) );
					else
						sessionSet(client);
		    		break;

		    	case TEARDOWN:
		    		
		    		// A TEARDOWN that arrives while reconfiguring restarts the chain through
		    		// connect() instead of ending the thread.
		    		if(toReconfig){
						Log.d(TAG, "TEARDOWN for Reconfig");
						connect();
						toReconfig = false;
					}
					else{
			    		running = false;
					}
		    		break;
		    		
		    	case PAUSE:
		    		// sessionSet() resends livePlay() or playback() with the current settings to
		    		// DVR clients and installs a fresh RTP listener.
		    		if(toReconfig){
						Log.d(TAG, "PAUSE for Reconfig");
						sessionSet(client);
						toReconfig = false;
					}
					break;

		    	}
	    	}
	    	else{
				// On other status codes a reconfig PAUSE resumes live play on DVR clients only,
				// without consulting playMode.
				switch( request.getMethod() ) {
					case PAUSE:
						if(toReconfig){
							Log.d(TAG, "PAUSE for Reconfig");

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
			generalError(client, e);
		}
	}
	
	/**
	 * DVR clients get mask 0x0F and I-frame-only mode, then live play or playback depending on
	 * playMode; the listener chosen by type routes RTP data to RTPPacketReceived().
	 */
	protected void sessionSet(RtspClient client) throws IOException{
		// DVR Live or Playback
		if( client instanceof DvrRtspClient) {
			DvrRtspClient c = (DvrRtspClient)client;
			c.setVideoChannelMask(0x0F);
			c.setIFrameOnly(true);
			
			if( this.playMode == LIVE ) 
				c.livePlay();
			else
				c.playback(this.pbStartTime, this.pbEndTime, this.pbDirection, this.pbSpeed);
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
	 * Returns the current value and advances by 2: 0, then 2, then 4. It is never reset.
	 */
	private int getChannel(){
		port += 2;
		return port - 2;
	}
	
	/**
	 * If the mode changed, for example LIVE to PLAYBACK after playback(), the transport is dropped
	 * and connect() opens /playback. Otherwise it pauses, and the PAUSE response reissues play;
	 * when pause() throws, currentMode is left unchanged.
	 */
	public void reconfig(){
		toReconfig = true;
		
		try{
			if( this.currentMode != this.playMode ) {
				this.disconnect();
				this.connect();
			} else {
				mClient.pause();
			}
			this.currentMode = this.playMode;
		} catch(IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores the playback window, direction and speed and selects playback mode; nothing is sent
	 * until reconfig().
	 */
	public void playback(long startTime, long endTime, int direction, int speed) {
		this.pbStartTime = startTime;
		this.pbEndTime = endTime;
		this.pbDirection = direction;
		this.pbSpeed = speed;
		
		this.playback();
	}
	
	/**
	 * Selects playback with the stored parameters; it takes effect at the next reconfig().
	 */
	public void playback() {
		this.playMode = PLAYBACK;
	}
	
	/** Getter of RtspClient */ 
	public RtspClient getClient(){
		return mClient;
	}
	
	public DvrRtspClient getDvrClient() {
		return ( mClient instanceof DvrRtspClient ? (DvrRtspClient) mClient : null);
	}
	
	public void setIgnorePacket(boolean ignore) {
		this.mIgnorePacket = ignore;
	}

	/**
	 * Blocks the calling thread until running is cleared; itx_seed is built only after the first
	 * OPTIONS has been sent.
	 */
	@Override
	public void run() {
		running = true;
		try {
			
			// RtspClient Creation
        	if(type==0){
        		mClient = new DvrRtspClient(userID, password);
				logger.info("Using DVR Client");
        	}
        	else{
        		mClient = new ItxRtspClient(userID, password);
				logger.info("Using non-DVR Client");
        	}
			
			// Set Transport & RtspClient Listener
			mClient.setTransport(new PlainTCP());
			mClient.setClientListener(this);
			
			// Send 'OPTIONS' Message to Server
			this.connect();
			
			// encryption or Seed Class Creation
			itx_seed = new ITX_SEED(userID, password, macAddr);
			
			// Wait until the thread end flag is cleared
			while(running){Thread.sleep(1000);}
			Log.d(TAG, "Thread End");
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Restarts the request chain from OPTIONS; used at start-up and for every reconnect.
	 */
	private void connect() {

		mClient.setAuthMode(RTSPRequest.AUTH_MODE.PLAIN);
		
		if( this.playMode == LIVE)
			uri = setURIPath("/live");
		else
			uri = setURIPath("/playback");
		
		try {
			mClient.options(uri.toString(), uri );
		} catch (IOException e) {
			e.printStackTrace();
			running = false;	// no session: run() ends
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Closes the transport and clears auth mode and session, so the next connect() begins a new
	 * session on the same client object.
	 */
	private void disconnect() {
		this.mClient.getTransport().disconnect();
		this.mClient.setAuthMode(RTSPRequest.AUTH_MODE.PLAIN);
		this.mClient.setSession(null);
	}
	
	/**
	 * Also assigns the field, so the new path persists; on a syntax error the old URI is kept and
	 * returned.
	 */
	private URI setURIPath(String path) {
		try {
			this.uri = new URI(this.uri.getScheme(), this.uri.getUserInfo(), this.uri.getHost(), this.uri.getPort(), path , this.uri.getQuery(), this.uri.getFragment());
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return this.uri;
	}
	
	/**
	 * Selects live mode; applied at the next reconfig().
	 */
	public void live() {
		this.playMode = LIVE;
	}
}
