/*
 * Drives PLAY and TEARDOWN requests for a recorder, appending a query string of channel masks,
 * I-frame flag and stream index to the session URI. The constructors build a live query from
 * defaults. The setters only change fields, and the query is rebuilt just by livePlay or playback,
 * each of which then calls play.
 */
package com.dallaria.stream.rtsp.client;

import com.dallaria.stream.rtsp.Request;

import java.io.IOException;

public class DvrRtspClient extends ItxRtspClient {


	private int videoChannelMask;
	private int audioChannelMask;
	private boolean iFrameOnly;
	private int streamIDX;
	private String path;

	
	private String urlparam;

	public DvrRtspClient() {
		super();

		iFrameOnly = false;
		audioChannelMask = 0;
		videoChannelMask = 0x00000001;
		streamIDX = 2;
		path ="live";
				
		// With the defaults this gives
		// "?Live_video_channel_mask=0x00000001&Live_audio_channel_mask=0x00000000&Iframe_only=0&Stream_index=2".
		urlparam = "?Live_video_channel_mask="+String.format("0x%08x", videoChannelMask)+
				"&Live_audio_channel_mask="+String.format("0x%08x", audioChannelMask)+
				"&Iframe_only="+(iFrameOnly ? 1 : 0) +
				"&Stream_index="+streamIDX;

	}

	public DvrRtspClient(String userName, String password) {
		super( userName,  password);
		iFrameOnly = false;
		audioChannelMask = 0;
		videoChannelMask = 0x00000001;
		streamIDX = 2;
		path ="live";
				
		urlparam = "?Live_video_channel_mask="+String.format("0x%08x", videoChannelMask)+
				"&Live_audio_channel_mask="+String.format("0x%08x", audioChannelMask)+
				"&Iframe_only="+(iFrameOnly ? 1 : 0) +
				"&Stream_index="+streamIDX;
	}

	
	/**
	 * Sends PLAY with whatever urlparam currently holds. Failures are handed to clientListener, if
	 * one is set, instead of being thrown.
	 */
	public void play() throws IOException{
		
		try {
			send(messageFactory.outgoingRequest(uri.toString()+urlparam,Request.Method.PLAY,nextCSeq(),session));
		} catch (Exception e) {
			if(clientListener != null)
				clientListener.generalError(this, e);
		}
		
	}
	
public void teardown() {
		
		// Sent only once a session exists, and to the bare URI without the query string.
		if (session != null){
			try{
				send(messageFactory.outgoingRequest(uri.toString(),Request.Method.TEARDOWN,nextCSeq(),session));
			} catch (Exception e) {
				if(clientListener != null)
					clientListener.generalError(this, e);
			}
		}
	}



	/**
	 * Like the other setters, this takes effect on the next livePlay or playback call, not on a
	 * plain play.
	 */
	public void setVideoChannelMask(int videoChannelMask) {
		this.videoChannelMask = videoChannelMask;
	}


	public int getAudioChannelMask() {
		return audioChannelMask;
	}


	public void setAudioChannelMask(int audioChannelMask) {
		this.audioChannelMask = audioChannelMask;
	}


	public boolean getIFrameOnly() {
		return iFrameOnly;
	}


	public void setIFrameOnly(boolean iFrameOnly) {
		this.iFrameOnly = iFrameOnly;
	}


	public int getStreamIDX() {
		return streamIDX;
	}


	public void setStreamIDX(int streamIDX) {
		this.streamIDX = streamIDX;
	}


	public void livePlay() throws IOException {
		urlparam = "?Live_video_channel_mask="+String.format("0x%08x", videoChannelMask)+
				"&Live_audio_channel_mask="+String.format("0x%08x", audioChannelMask)+
				"&Iframe_only="+(iFrameOnly ? 1 : 0) +
				"&Stream_index="+streamIDX;
		
		play();

		
	}


	public void playback(long pbStart, long pbEnd, int pbDirection, int pbSpeed) throws IOException {


		// Unlike the live form, the stream index is written as eight hex digits, e.g. 2 becomes
		// 0x00000002. Any pbDirection other than 1 is sent as Backward.
		urlparam = "?Pb_video_channel_mask="+String.format("0x%08x", videoChannelMask)+
		"&Pb_audio_channel_mask="+String.format("0x%08x", audioChannelMask)+
		"&Live_stream_index="+String.format("0x%08x", streamIDX)+
		"&Live_iframe_only="+(iFrameOnly ? 1 : 0) +
		"&Pb_start_time="+pbStart+
		"&Pb_end_time="+pbEnd+
		"&Pb_direction="+(pbDirection == 1 ? "Forward" : "Backward")+
		"&Pb_speed="+pbSpeed;

		play();
	}

}
