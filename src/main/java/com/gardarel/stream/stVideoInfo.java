/*
 * Java view of one native video record, holding width, height, timestamp, channel and request IDs,
 * plus a native frame buffer. Objects made with the no-argument constructor own their record and
 * release it in delete or finalize. Wrappers that nbstreamJNI builds for callbacks only borrow the
 * record. Getters and setters go straight to native memory on each call, so values always reflect
 * the current native record.
 */
package com.gardarel.stream;

public class stVideoInfo {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  public stVideoInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(stVideoInfo obj) {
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
        nbstreamJNI.delete_stVideoInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public stVideoInfo() {
    this(nbstreamJNI.new_stVideoInfo(), true);
  }

  public String allocData(int nSize) {
    return nbstreamJNI.stVideoInfo_allocData(swigCPtr, this, nSize);
  }

  /**
   * The array goes to native code unchanged; the bytes written and the int returned are decided
   * there.
   */
  public int getData(byte[] pVideoData) {
    return nbstreamJNI.stVideoInfo_getData(swigCPtr, this, pVideoData);
  }

  public int getSize() {
    return nbstreamJNI.stVideoInfo_getSize(swigCPtr, this);
  }

  public void deallocData() {
    nbstreamJNI.stVideoInfo_deallocData(swigCPtr, this);
  }

  public void setChannelID(int value) {
    nbstreamJNI.stVideoInfo_ChannelID_set(swigCPtr, this, value);
  }

  public int getChannelID() {
    return nbstreamJNI.stVideoInfo_ChannelID_get(swigCPtr, this);
  }

  public void setRequestID(int value) {
    nbstreamJNI.stVideoInfo_RequestID_set(swigCPtr, this, value);
  }

  public int getRequestID() {
    return nbstreamJNI.stVideoInfo_RequestID_get(swigCPtr, this);
  }

  public void setWidth(int value) {
    nbstreamJNI.stVideoInfo_Width_set(swigCPtr, this, value);
  }

  public int getWidth() {
    return nbstreamJNI.stVideoInfo_Width_get(swigCPtr, this);
  }

  public void setHeight(int value) {
    nbstreamJNI.stVideoInfo_Height_set(swigCPtr, this, value);
  }

  public int getHeight() {
    return nbstreamJNI.stVideoInfo_Height_get(swigCPtr, this);
  }

  public void setTimeStamp(double value) {
    nbstreamJNI.stVideoInfo_TimeStamp_set(swigCPtr, this, value);
  }

  public double getTimeStamp() {
    return nbstreamJNI.stVideoInfo_TimeStamp_get(swigCPtr, this);
  }

}
