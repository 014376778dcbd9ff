/*
 * Wraps a native callback object so native stream code can hand video, audio and event records to
 * Java. The no-argument constructor creates and owns a native instance, then links this Java
 * object to it. After that, native calls arrive through nbstreamJNI's SwigDirector_ methods and
 * land in these overridable callback methods. The ownership flag decides whether delete frees the
 * native instance, and it is shared with the native side through change_ownership.
 */
package com.gardarel.stream;

public class CNBCallback {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  public CNBCallback(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(CNBCallback obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Can be called repeatedly: the pointer is zeroed after the first call, so finalize and later
   * calls do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        nbstreamJNI.delete_CNBCallback(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    nbstreamJNI.CNBCallback_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    nbstreamJNI.CNBCallback_change_ownership(this, swigCPtr, true);
  }

  public void callbackVideo(stVideoInfo videoInfo) {
    // A plain instance calls the native method directly. A subclass uses the Explicit variant, so
    // calling super from an override runs the native base behavior instead of looping back into
    // Java.
    if (getClass() == CNBCallback.class) nbstreamJNI.CNBCallback_callbackVideo(swigCPtr, this, stVideoInfo.getCPtr(videoInfo), videoInfo); else nbstreamJNI.CNBCallback_callbackVideoSwigExplicitCNBCallback(swigCPtr, this, stVideoInfo.getCPtr(videoInfo), videoInfo);
  }

  public void callbackAudio(stAudioInfo audioInfo) {
    if (getClass() == CNBCallback.class) nbstreamJNI.CNBCallback_callbackAudio(swigCPtr, this, stAudioInfo.getCPtr(audioInfo), audioInfo); else nbstreamJNI.CNBCallback_callbackAudioSwigExplicitCNBCallback(swigCPtr, this, stAudioInfo.getCPtr(audioInfo), audioInfo);
  }

  public void callbackEvent(stEventInfo evtInfo) {
    if (getClass() == CNBCallback.class) nbstreamJNI.CNBCallback_callbackEvent(swigCPtr, this, stEventInfo.getCPtr(evtInfo), evtInfo); else nbstreamJNI.CNBCallback_callbackEventSwigExplicitCNBCallback(swigCPtr, this, stEventInfo.getCPtr(evtInfo), evtInfo);
  }

  public CNBCallback() {
    this(nbstreamJNI.new_CNBCallback(), true);
    nbstreamJNI.CNBCallback_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

}
