/*
 * Receives each preview frame's bytes together with the preview width and height in pixels.
 */
package com.ixlevia.micropattern.moduleidcard.camera;

/** 相机预览帧回调 */
public interface PreviewFrameListener {
	void onPreviewFrame(byte[] data, int width, int height);
}
