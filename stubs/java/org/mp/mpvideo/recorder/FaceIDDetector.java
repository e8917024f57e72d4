// Stand-in for the native face / ID-card engine: its key check refuses (0, key expired), and it detects nothing (-1).
package org.mp.mpvideo.recorder;

public class FaceIDDetector
{
	public static long nativeInitEngine(int a, int b, int c)
	{
		return 0;
	}

	public static void nativeUnitEngine(long handle) {}

	public static int nativeIDDetection(long handle, byte[] data, int width, int height, int format, float threshold, int x, int y, int w, int h, int[] rect)
	{
		return -1;
	}

	public static int nativeFaceDetection(long handle, byte[] data, int width, int height, int format, int x, int y, int w, int h, int[] rect)
	{
		return -1;
	}

	public static int nativeIDDetectionStream(long handle, byte[] data, int length, String outFile, float threshold, int mode, int[] rect)
	{
		return -1;
	}

	public static int nativeFaceDetectionStream(long handle, byte[] data, int length, int mode, String outFile)
	{
		return -1;
	}

	public static int MPFileCompress(byte[] data, int length, String outFile)
	{
		return -1;
	}
}
