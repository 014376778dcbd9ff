/*
 * Declares the native entry points behind every wrapper class, plus the static methods native code
 * calls to reach Java callbacks. Each wrapper method passes its stored native pointer first and,
 * for member calls, the wrapper object itself. Passing the wrapper keeps it reachable during the
 * call, so its finalizer cannot free the native object midway. Video, audio and event
 * notifications come in through the three SwigDirector_ methods, which wrap the native record and
 * dispatch to the CNBCallback override. These natives resolve only after the stream library is
 * loaded, which in the shown code happens in CNBStream's static initializer.
 */
package com.gardarel.stream;

public class nbstreamJNI {
  /**
   * new_ functions return a raw native pointer that the wrapper stores. delete_ functions free it
   * and are called only from a wrapper's delete when that wrapper owns the object.
   */
  public final static native long new_stAudioInfo();
  public final static native void delete_stAudioInfo(long jarg1);
  /**
   * For the audio record, allocData, getData, getSize and deallocData act on the native buffer.
   * Each _set/_get pair reads or writes one struct field in native memory on every call, with no
   * copy kept in Java.
   */
  public final static native String stAudioInfo_allocData(long jarg1, stAudioInfo jarg1_, int jarg2);
  public final static native int stAudioInfo_getData(long jarg1, stAudioInfo jarg1_, byte[] jarg2);
  public final static native int stAudioInfo_getSize(long jarg1, stAudioInfo jarg1_);
  public final static native void stAudioInfo_deallocData(long jarg1, stAudioInfo jarg1_);
  public final static native void stAudioInfo_ChannelID_set(long jarg1, stAudioInfo jarg1_, int jarg2);
  public final static native int stAudioInfo_ChannelID_get(long jarg1, stAudioInfo jarg1_);
  public final static native void stAudioInfo_RequestID_set(long jarg1, stAudioInfo jarg1_, int jarg2);
  public final static native int stAudioInfo_RequestID_get(long jarg1, stAudioInfo jarg1_);
  public final static native void stAudioInfo_Rate_set(long jarg1, stAudioInfo jarg1_, int jarg2);
  public final static native int stAudioInfo_Rate_get(long jarg1, stAudioInfo jarg1_);
  public final static native void stAudioInfo_Channels_set(long jarg1, stAudioInfo jarg1_, int jarg2);
  public final static native int stAudioInfo_Channels_get(long jarg1, stAudioInfo jarg1_);
  public final static native void stAudioInfo_TimeStamp_set(long jarg1, stAudioInfo jarg1_, double jarg2);
  public final static native double stAudioInfo_TimeStamp_get(long jarg1, stAudioInfo jarg1_);
  /**
   * Event record natives carry only int fields and have no data buffer.
   */
  public final static native long new_stEventInfo();
  public final static native void delete_stEventInfo(long jarg1);
  public final static native void stEventInfo_Channel_set(long jarg1, stEventInfo jarg1_, int jarg2);
  public final static native int stEventInfo_Channel_get(long jarg1, stEventInfo jarg1_);
  public final static native void stEventInfo_RequestID_set(long jarg1, stEventInfo jarg1_, int jarg2);
  public final static native int stEventInfo_RequestID_get(long jarg1, stEventInfo jarg1_);
  public final static native void stEventInfo_MediaType_set(long jarg1, stEventInfo jarg1_, int jarg2);
  public final static native int stEventInfo_MediaType_get(long jarg1, stEventInfo jarg1_);
  public final static native void stEventInfo_EventType_set(long jarg1, stEventInfo jarg1_, int jarg2);
  public final static native int stEventInfo_EventType_get(long jarg1, stEventInfo jarg1_);
  public final static native void stEventInfo_EventInfo_set(long jarg1, stEventInfo jarg1_, int jarg2);
  public final static native int stEventInfo_EventInfo_get(long jarg1, stEventInfo jarg1_);
  /**
   * Video record natives mirror the audio ones, with Width and Height in place of Rate and
   * Channels.
   */
  public final static native long new_stVideoInfo();
  public final static native void delete_stVideoInfo(long jarg1);
  public final static native String stVideoInfo_allocData(long jarg1, stVideoInfo jarg1_, int jarg2);
  public final static native int stVideoInfo_getData(long jarg1, stVideoInfo jarg1_, byte[] jarg2);
  public final static native int stVideoInfo_getSize(long jarg1, stVideoInfo jarg1_);
  public final static native void stVideoInfo_deallocData(long jarg1, stVideoInfo jarg1_);
  public final static native void stVideoInfo_ChannelID_set(long jarg1, stVideoInfo jarg1_, int jarg2);
  public final static native int stVideoInfo_ChannelID_get(long jarg1, stVideoInfo jarg1_);
  public final static native void stVideoInfo_RequestID_set(long jarg1, stVideoInfo jarg1_, int jarg2);
  public final static native int stVideoInfo_RequestID_get(long jarg1, stVideoInfo jarg1_);
  public final static native void stVideoInfo_Width_set(long jarg1, stVideoInfo jarg1_, int jarg2);
  public final static native int stVideoInfo_Width_get(long jarg1, stVideoInfo jarg1_);
  public final static native void stVideoInfo_Height_set(long jarg1, stVideoInfo jarg1_, int jarg2);
  public final static native int stVideoInfo_Height_get(long jarg1, stVideoInfo jarg1_);
  public final static native void stVideoInfo_TimeStamp_set(long jarg1, stVideoInfo jarg1_, double jarg2);
  public final static native double stVideoInfo_TimeStamp_get(long jarg1, stVideoInfo jarg1_);
  public final static native long new_CNBCallback();
  public final static native void delete_CNBCallback(long jarg1);
  /**
   * take_or_release is true when Java takes ownership and false when ownership is released. The
   * wrapper updates its own flag before making this call.
   */
  public final static native void CNBCallback_change_ownership(CNBCallback self, long cPtr, boolean take_or_release);
  /**
   * Links the Java object to the native instance, so native virtual calls come back through the
   * SwigDirector_ methods below. CNBCallback passes its ownership flag and true for weak_global.
   */
  public final static native void CNBCallback_director_connect(CNBCallback self, long cPtr, boolean mem_own, boolean weak_global);
  /**
   * Each callback has two forms. The plain one dispatches normally, and the Explicit one runs the
   * native base implementation; the Explicit form is used when the Java object is a subclass.
   */
  public final static native void CNBCallback_callbackVideo(long cPtr, CNBCallback self, long videoInfoPtr, stVideoInfo videoInfo);
  public final static native void CNBCallback_callbackVideoSwigExplicitCNBCallback(long cPtr, CNBCallback self, long videoInfoPtr, stVideoInfo videoInfo);
  public final static native void CNBCallback_callbackAudio(long cPtr, CNBCallback self, long audioInfoPtr, stAudioInfo audioInfo);
  public final static native void CNBCallback_callbackAudioSwigExplicitCNBCallback(long cPtr, CNBCallback self, long audioInfoPtr, stAudioInfo audioInfo);
  public final static native void CNBCallback_callbackEvent(long cPtr, CNBCallback self, long evtInfoPtr, stEventInfo evtInfo);
  public final static native void CNBCallback_callbackEventSwigExplicitCNBCallback(long cPtr, CNBCallback self, long evtInfoPtr, stEventInfo evtInfo);
  /**
   * Engine natives take the engine pointer and the CNBStream wrapper. Per-channel calls also take
   * the channel index as jarg2.
   */
  public final static native long new_CNBStream(int jarg1);
  public final static native void delete_CNBStream(long jarg1);
  public final static native int CNBStream_streamInit(long jarg1, CNBStream jarg1_);
  public final static native void CNBStream_streamDestroy(long jarg1, CNBStream jarg1_);
  /**
   * jarg3 is the address string, jarg4 the request ID and jarg5 the audio-enable flag, in the same
   * order as CNBStream.streamOpen.
   */
  public final static native int CNBStream_streamOpen(long jarg1, CNBStream jarg1_, int jarg2, String jarg3, int jarg4, int jarg5);
  public final static native int CNBStream_streamClose(long jarg1, CNBStream jarg1_, int jarg2);
  public final static native int CNBStream_streamStop(long jarg1, CNBStream jarg1_, int jarg2);
  public final static native int CNBStream_streamPause(long jarg1, CNBStream jarg1_, int jarg2);
  public final static native int CNBStream_streamResume(long jarg1, CNBStream jarg1_, int jarg2);
  public final static native int CNBStream_getStreamWidth(long jarg1, CNBStream jarg1_, int jarg2);
  public final static native int CNBStream_getStreamHeight(long jarg1, CNBStream jarg1_, int jarg2);
  public final static native boolean CNBStream_isStreamVideo(long jarg1, CNBStream jarg1_, int jarg2);
  public final static native boolean CNBStream_isStreamAudio(long jarg1, CNBStream jarg1_, int jarg2);
  public final static native int CNBStream_getSampleRate(long jarg1, CNBStream jarg1_, int jarg2);
  public final static native int CNBStream_getChannels(long jarg1, CNBStream jarg1_, int jarg2);
  public final static native int CNBStream_getSampleFmt(long jarg1, CNBStream jarg1_, int jarg2);
  public final static native int CNBStream_getStreamDuration(long jarg1, CNBStream jarg1_, int jarg2);
  public final static native int CNBStream_getStreamCurrentTime(long jarg1, CNBStream jarg1_, int jarg2);
  /**
   * jarg3 is the callback's native pointer, or 0 for null, and jarg3_ is the callback wrapper
   * itself.
   */
  public final static native int CNBStream_setCallback(long jarg1, CNBStream jarg1_, int jarg2, long jarg3, CNBCallback jarg3_);
  public final static native int CNBStream_delCallback(long jarg1, CNBStream jarg1_, int jarg2);
  public final static native int CNBStream_setLogLevel(long jarg1, CNBStream jarg1_, int jarg2);
  public final static native String CNBStream_getErrorStr(long jarg1, CNBStream jarg1_, int jarg2);

  /**
   * Called from native code with a pointer that native code still owns. The false flag makes the
   * wrapper non-owning, so its delete or finalize never frees the record.
   */
  public static void SwigDirector_CNBCallback_callbackVideo(CNBCallback self, long videoInfo) {
    self.callbackVideo(new stVideoInfo(videoInfo, false));
  }
  /**
   * Applies the same non-owning wrap to an audio record before dispatching to callbackAudio.
   */
  public static void SwigDirector_CNBCallback_callbackAudio(CNBCallback self, long audioInfo) {
    self.callbackAudio(new stAudioInfo(audioInfo, false));
  }
  /**
   * Same pattern for events, so a subclass override of callbackEvent runs here.
   */
  public static void SwigDirector_CNBCallback_callbackEvent(CNBCallback self, long evtInfo) {
    self.callbackEvent(new stEventInfo(evtInfo, false));
  }

  private final static native void swig_module_init();
  static {
    // Runs once when this class is initialized, before any other method here can be used, and
    // needs the native library to be loaded already.
    swig_module_init();
  }
}
