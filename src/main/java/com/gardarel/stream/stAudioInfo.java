/*
 * Java view of one native audio record, holding sample rate, channel count, timestamp, channel and
 * request IDs, plus a native data buffer. Objects made with the no-argument constructor own their
 * record and free it in delete or finalize. Wrappers that nbstreamJNI builds for callbacks only
 * borrow the record. Every getter and setter goes straight to native memory, so nothing is cached
 * in Java.
 */
package com.gardarel.stream;

public class stAudioInfo {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  public stAudioInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(stAudioInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Frees the record only when this object owns it. The pointer is zeroed afterwards, so repeated
   * calls and finalize do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        nbstreamJNI.delete_stAudioInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public stAudioInfo() {
    this(nbstreamJNI.new_stAudioInfo(), true);
  }

  public String allocData(int nSize) {
    return nbstreamJNI.stAudioInfo_allocData(swigCPtr, this, nSize);
  }

  /**
   * The array is handed to native code as is; the bytes written and the meaning of the int result
   * are decided there.
   */
  public int getData(byte[] pAudioData) {
    return nbstreamJNI.stAudioInfo_getData(swigCPtr, this, pAudioData);
  }

  public int getSize() {
    return nbstreamJNI.stAudioInfo_getSize(swigCPtr, this);
  }

  public void deallocData() {
    nbstreamJNI.stAudioInfo_deallocData(swigCPtr, this);
  }

  public void setChannelID(int value) {
    nbstreamJNI.stAudioInfo_ChannelID_set(swigCPtr, this, value);
  }

  public int getChannelID() {
    return nbstreamJNI.stAudioInfo_ChannelID_get(swigCPtr, this);
  }

  public void setRequestID(int value) {
    nbstreamJNI.stAudioInfo_RequestID_set(swigCPtr, this, value);
  }

  public int getRequestID() {
    return nbstreamJNI.stAudioInfo_RequestID_get(swigCPtr, this);
  }

  public void setRate(int value) {
    nbstreamJNI.stAudioInfo_Rate_set(swigCPtr, this, value);
  }

  public int getRate() {
    return nbstreamJNI.stAudioInfo_Rate_get(swigCPtr, this);
  }

  public void setChannels(int value) {
    nbstreamJNI.stAudioInfo_Channels_set(swigCPtr, this, value);
  }

  public int getChannels() {
    return nbstreamJNI.stAudioInfo_Channels_get(swigCPtr, this);
  }

  public void setTimeStamp(double value) {
    nbstreamJNI.stAudioInfo_TimeStamp_set(swigCPtr, this, value);
  }

  public double getTimeStamp() {
    return nbstreamJNI.stAudioInfo_TimeStamp_get(swigCPtr, this);
  }

}
