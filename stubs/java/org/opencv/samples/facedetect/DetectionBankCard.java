// Stand-in for the native bank-card edge engine: it finds no edge and no card (-1).
package org.opencv.samples.facedetect;

import java.util.Arrays;

public class DetectionBankCard
{
	public static int nativeEdgeDetect(byte[] data, int length, int format, int width, int height, int left, int top, int right, int bottom, byte[] out, int[] rect)
	{
		Arrays.fill(rect, 0);
		return -1;
	}
}
