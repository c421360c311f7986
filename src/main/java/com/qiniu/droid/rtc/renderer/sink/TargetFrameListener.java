/*
 * Lets the sink's owner learn when frames first reach a newly set target.
 */
package com.qiniu.droid.rtc.renderer.sink;

/**
 * Notified by GatedVideoSink on the first frame after a new target is set.
 */
public interface TargetFrameListener {
    void onTargetFrame();
}
