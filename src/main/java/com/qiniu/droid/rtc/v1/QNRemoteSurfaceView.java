/*
 * Deprecated surface view for remote video that remembers the last callback it was given, so
 * restore() can put it back after the view was used for local video. The one-argument setter goes
 * through the two-argument one with keepReference true.
 */
package com.qiniu.droid.rtc.v1;

import android.content.Context;
import android.util.AttributeSet;

import com.qiniu.droid.rtc.v1.renderer.video.RTCSurfaceView;

@Deprecated
public class QNRemoteSurfaceView extends RTCSurfaceView {
    private static final String TAG = "QNRemoteSurfaceView";
    /**
     * Written only when keepReference is true, so it is null until then; restore() called before
     * any such call hands null to the superclass setter.
     */
    private QNRemoteVideoCallback mRemoteVideoCallback;

    public QNRemoteSurfaceView(Context context) {
        super(context);
    }

    public QNRemoteSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 获取视频渲染回调
     */
    public QNRemoteVideoCallback getRemoteVideoCallback() {
        return mRemoteVideoCallback;
    }


    /**
     * 设置视频渲染回调
     */
    @Override
    public void setRemoteVideoCallback(QNRemoteVideoCallback remoteVideoCallback) {
        setRemoteVideoCallback(remoteVideoCallback, true);
    }

    /**
     * 设置视频渲染回调
     *
     * @param keepReference 是否需要保持引用，若为 false, {@link #restore()} 会丢失上次设置的 {@link QNRemoteVideoCallback}
     */
    public void setRemoteVideoCallback(QNRemoteVideoCallback remoteVideoCallback, boolean keepReference) {
        // The superclass always gets the callback, even when keepReference is false, so a
        // temporary callback takes effect while the saved one stays.
        super.setRemoteVideoCallback(remoteVideoCallback);
        if (keepReference) {
            mRemoteVideoCallback = remoteVideoCallback;
        }
    }

    /**
     * 恢复上次保存的 {@link QNRemoteVideoCallback}，清除本地回调并关闭美颜
     * - 恢复 {@link #setRemoteVideoCallback(QNRemoteVideoCallback)}，需要调用过 {@link #setRemoteVideoCallback(QNRemoteVideoCallback)}
     */
    public void restore() {
        setLocalVideoCallback(null);
        setRemoteVideoCallback(mRemoteVideoCallback);
        setBeautyEnabled(false);
    }
}
