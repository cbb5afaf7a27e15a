package com.ksyun.media.streamer.util.gles;

/**
 * Stand-in for the KSY GL render (com.ksyun.media.streamer, not served by any registry): the render
 * a filter is created on; nothing is drawn on the JVM.
 */
public class GLRender {
}
