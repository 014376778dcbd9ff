/*
 * Java view of one native event record with five int fields: channel, request ID, media type,
 * event type and event info. The no-argument constructor creates an owned record, while callback
 * wrappers from nbstreamJNI only borrow the record and never free it. Every accessor reads or
 * writes native memory directly.
 */
package com.gardarel.stream;

public class stEventInfo {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  public stEventInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(stEventInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Only owned records are freed, and the zeroed pointer makes later calls and finalize do
   * nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        nbstreamJNI.delete_stEventInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setChannel(int value) {
    nbstreamJNI.stEventInfo_Channel_set(swigCPtr, this, value);
  }

  public int getChannel() {
    return nbstreamJNI.stEventInfo_Channel_get(swigCPtr, this);
  }

  public void setRequestID(int value) {
    nbstreamJNI.stEventInfo_RequestID_set(swigCPtr, this, value);
  }

  public int getRequestID() {
    return nbstreamJNI.stEventInfo_RequestID_get(swigCPtr, this);
  }

  public void setMediaType(int value) {
    nbstreamJNI.stEventInfo_MediaType_set(swigCPtr, this, value);
  }

  public int getMediaType() {
    return nbstreamJNI.stEventInfo_MediaType_get(swigCPtr, this);
  }

  public void setEventType(int value) {
    nbstreamJNI.stEventInfo_EventType_set(swigCPtr, this, value);
  }

  public int getEventType() {
    return nbstreamJNI.stEventInfo_EventType_get(swigCPtr, this);
  }

  public void setEventInfo(int value) {
    nbstreamJNI.stEventInfo_EventInfo_set(swigCPtr, this, value);
  }

  public int getEventInfo() {
    return nbstreamJNI.stEventInfo_EventInfo_get(swigCPtr, this);
  }

  /**
   * Owns the new record, so delete or finalize frees it.
   */
  public stEventInfo() {
    this(nbstreamJNI.new_stEventInfo(), true);
  }

}
