/*
 * Deprecated interface that joins the render-video callback and the surface lifecycle callback and
 * declares nothing of its own.
 */
package com.qiniu.droid.rtc.v1;

import com.qiniu.droid.rtc.QNRenderVideoCallback;

@Deprecated
public interface QNRemoteVideoCallback extends QNRenderVideoCallback, QNSurfaceTextureCallback {
}
