/*
 * Deprecated surface view for local video that remembers the last callback it was given, so
 * restore() can put it back after the view was used for remote video. The one-argument setter goes
 * through the two-argument one with keepReference true.
 */
package com.qiniu.droid.rtc.v1;

import android.content.Context;
import android.util.AttributeSet;

import com.qiniu.droid.rtc.v1.renderer.video.RTCSurfaceView;

@Deprecated
public class QNLocalSurfaceView extends RTCSurfaceView {
    private static final String TAG = "QNLocalSurfaceView";
    /**
     * Written only when keepReference is true, so it is null until then; restore() called before
     * any such call hands null to the superclass setter.
     */
    private QNLocalVideoCallback mLocalVideoCallback;

    public QNLocalSurfaceView(Context context) {
        super(context);
    }

    public QNLocalSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 获取视频采集回调
     */
    public QNLocalVideoCallback getLocalVideoCallback() {
        return mLocalVideoCallback;
    }

    /**
     * 设置视频采集回调
     */
    @Override
    public void setLocalVideoCallback(QNLocalVideoCallback localVideoCallback) {
        setLocalVideoCallback(localVideoCallback, true);
    }

    /**
     * 设置视频采集回调
     *
     * @param keepReference 是否需要保持引用，若为 false, {@link #restore()} 会丢失上次设置的 {@link QNLocalVideoCallback}
     */
    public void setLocalVideoCallback(QNLocalVideoCallback localVideoCallback, boolean keepReference) {
        // The superclass always gets the callback, even when keepReference is false, so a
        // temporary callback takes effect without replacing the saved one.
        super.setLocalVideoCallback(localVideoCallback);
        if (keepReference) {
            mLocalVideoCallback = localVideoCallback;
        }
    }

    /**
     * 恢复上次保存的 {@link QNLocalVideoCallback}，清除远端回调并开启美颜
     * - 恢复 {@link #setLocalVideoCallback(QNLocalVideoCallback)}，需要调用过 {@link #setLocalVideoCallback(QNLocalVideoCallback)}
     */
    public void restore() {
        setLocalVideoCallback(mLocalVideoCallback);
        setRemoteVideoCallback(null);
        setBeautyEnabled(true);
    }
}
