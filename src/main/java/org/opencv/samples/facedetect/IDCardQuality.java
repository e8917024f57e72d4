/*
 * Exposes a native ID-card image quality checker through static methods that share one native
 * handle. initConfig must run before checkQuality or checkQualityFile, which return -1 until it
 * has run and ERROR_INIT_FAILED if the handle is -1. release frees the handle and sets it back to
 * 0 so initConfig can run again. The authority checks call native code directly and never touch
 * the handle.
 */
package org.opencv.samples.facedetect;

import android.content.Context;

public class IDCardQuality {
    public static final int ERROR_INIT_FAILED = -999;

    private static native long nativeIDCardInitConf(String ModelDir, int[] mRet);

    private static native long nativeIDCardInit(String ModelDir);

    private static native int nativeIDCardQuality(long handleint, String betaKey, byte[] buf, int width, int height, int channels, int orient, int b_crop, int crop_x, int crop_y, int crop_width, int crop_height, int[] mret);

    private static native int nativeIDCardQualityF(long handleint, String betaKey, String filePath, int b_crop, int[] mret);


    private static native void nativeIDCardFree(long handle);

    // Native handle: 0 when not initialised, -1 when native initialisation failed
    private static long handle = 0;

    private static native int nativeAuthority(String betaKey, Context context);

    public static int checkAuthority(String betaKey, Context context){
        return nativeAuthority(betaKey, context);
    }

    // 调用方用的入口名：同 checkAuthority
    public static int a(String licPath, Context context) {
        return checkAuthority(licPath, context);
    }

    // 检测并存图的入口，本引擎未提供：答"未检测到"
    public static int a(String imgPath, byte[] buf, int len, int channels, int orient, int width, int height, int top, int left, int bottom, int right, int[] ret) {
        return -1;
    }

    public static void initConfig(Context context) {
        // Runs only while no handle is held, so repeat calls do nothing, and a handle left at -1
        // is never retried here.
        if (handle == 0) {
            // Concatenating with an empty string turns the File into its path text.
            final String dirPath = "" + context.getFilesDir();
            int[] mRet = new int[5];
            mRet[0] = 1;
            mRet[1] = 1;
            mRet[2] = 1;
            handle = nativeIDCardInitConf(dirPath, mRet);
        }
    }

    public static int checkQuality(String betaKey, byte[] buf, int width, int height, int channels, int orient, int b_crop, int crop_x, int crop_y, int crop_width, int crop_height, int[] ret) {
        if(handle == -1) {
            return ERROR_INIT_FAILED;
        } else if (handle != 0) {
            return nativeIDCardQuality(handle, betaKey, buf, width, height, channels, orient, b_crop, crop_x, crop_y, crop_width, crop_height, ret);
        }
        // Reached only when initConfig has not run yet, or after release has reset the handle to
        // 0.
        return -1;
    }

    public static int checkQualityFile(String betaKey, String filePath, int b_crop, int[] ret) {
        if(handle == -1) {
            return ERROR_INIT_FAILED;
        } else if (handle != 0) {
            return nativeIDCardQualityF(handle, betaKey, filePath, b_crop, ret);
        }
        return -1;
    }

    public static void release() {
        // Skips 0, which has nothing to free, and -1, so a failed handle stays -1 and later checks
        // keep returning ERROR_INIT_FAILED.
        if (handle != 0 && handle != -1) {
            nativeIDCardFree(handle);
            handle = 0;
        }
    }

    static {
        // Runs when the class is first used, before any native method here is called.
        System.loadLibrary("wms_idcard_quality");
    }
}
