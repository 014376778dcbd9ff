/*
 * Controls a native multi-channel streaming engine from Java, with one native instance per object.
 * Its static initializer loads the native library that every nbstreamJNI method needs, so this
 * class must be initialized before any other wrapper reaches native code. Each method forwards the
 * stored pointer, and usually a channel index, to nbstreamJNI and returns the native result
 * unchanged. Callbacks registered with setCallback receive the media records.
 */
package com.gardarel.stream;

public class CNBStream {
  protected boolean swigCMemOwn;
  private long swigCPtr;
  
  static {
	  try
	  {
	    // Three specific device model strings get the stream_S2 library, and every other model
	    // loads stream.
	    if(android.os.Build.MODEL.equals("SHW-M250S") || android.os.Build.MODEL.equals("SHW-M250K") ||android.os.Build.MODEL.equals("SHW-M250L"))
	    {
	    	System.loadLibrary("stream_S2");  
	    }
	    else
	    {
	    	System.loadLibrary("stream");  
	    }
		
	  } catch (UnsatisfiedLinkError e) {
	      // If the library cannot be loaded, the whole process exits with status 1 instead of
	      // continuing without natives.
	      System.exit(1);
	  }
       
  }

  public CNBStream(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(CNBStream obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Frees the native engine only when this object owns it. The pointer is then zeroed, so later
   * calls and finalize do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        nbstreamJNI.delete_CNBStream(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public CNBStream(int nChannelCnt) {
    // Allocates a native engine sized by nChannelCnt and owns it, so delete or finalize will free
    // it.
    this(nbstreamJNI.new_CNBStream(nChannelCnt), true);
  }

  public int streamInit() {
    return nbstreamJNI.CNBStream_streamInit(swigCPtr, this);
  }

  public void streamDestroy() {
    nbstreamJNI.CNBStream_streamDestroy(swigCPtr, this);
  }

  public int streamOpen(int nChannel, String szAddress, int nRequestID, int nAudioEnable) {
    return nbstreamJNI.CNBStream_streamOpen(swigCPtr, this, nChannel, szAddress, nRequestID, nAudioEnable);
  }

  public int streamClose(int nChannel) {
    return nbstreamJNI.CNBStream_streamClose(swigCPtr, this, nChannel);
  }

  public int streamStop(int nChannel) {
    return nbstreamJNI.CNBStream_streamStop(swigCPtr, this, nChannel);
  }

  public int streamPause(int nChannel) {
    return nbstreamJNI.CNBStream_streamPause(swigCPtr, this, nChannel);
  }

  public int streamResume(int nChannel) {
    return nbstreamJNI.CNBStream_streamResume(swigCPtr, this, nChannel);
  }

  public int getStreamWidth(int nChannel) {
    return nbstreamJNI.CNBStream_getStreamWidth(swigCPtr, this, nChannel);
  }

  public int getStreamHeight(int nChannel) {
    return nbstreamJNI.CNBStream_getStreamHeight(swigCPtr, this, nChannel);
  }

  public boolean isStreamVideo(int nChannel) {
    return nbstreamJNI.CNBStream_isStreamVideo(swigCPtr, this, nChannel);
  }

  public boolean isStreamAudio(int nChannel) {
    return nbstreamJNI.CNBStream_isStreamAudio(swigCPtr, this, nChannel);
  }

  public int getSampleRate(int nChannel) {
    return nbstreamJNI.CNBStream_getSampleRate(swigCPtr, this, nChannel);
  }

  public int getChannels(int nChannel) {
    return nbstreamJNI.CNBStream_getChannels(swigCPtr, this, nChannel);
  }

  public int getSampleFmt(int nChannel) {
    return nbstreamJNI.CNBStream_getSampleFmt(swigCPtr, this, nChannel);
  }

  public int getStreamDuration(int nChannel) {
    return nbstreamJNI.CNBStream_getStreamDuration(swigCPtr, this, nChannel);
  }

  public int getStreamCurrentTime(int nChannel) {
    return nbstreamJNI.CNBStream_getStreamCurrentTime(swigCPtr, this, nChannel);
  }

  public int setCallback(int nType, CNBCallback pCB) {
    // A null pCB is sent as pointer 0. No Java reference to pCB is kept here, so the caller must
    // hold it while it is registered, or its finalizer may delete the native callback it owns.
    return nbstreamJNI.CNBStream_setCallback(swigCPtr, this, nType, CNBCallback.getCPtr(pCB), pCB);
  }

  public int delCallback(int nType) {
    return nbstreamJNI.CNBStream_delCallback(swigCPtr, this, nType);
  }

  public int setLogLevel(int nLevel) {
    return nbstreamJNI.CNBStream_setLogLevel(swigCPtr, this, nLevel);
  }

  public String getErrorStr(int nErrorCode) {
    return nbstreamJNI.CNBStream_getErrorStr(swigCPtr, this, nErrorCode);
  }

}
