/*
 * Routes each camera preview frame, by the value of AppState.mode, to one of several native
 * detectors (live face, ID card front, ID card front then back, or bank card edges), and reports
 * hits through the listener interfaces. AppState is the shared state: a result field below zero
 * means that mode is still searching, and setting it to 0 stops further preview detection for it.
 * takePicture sets AppState.takingPicture, which makes onPreviewFrame skip detection, then runs a
 * native check on the still image and calls the success or failure listener. The rectCoords array
 * is one output buffer reused by every preview-path native call, so its contents are valid only
 * until the next call.
 */
package com.example.mpidfacerecog_gz.callback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import com.example.mpidfacerecog_gz.util.AppState;
import com.example.mpidfacerecog_gz.util.DetectLog;
import org.mp.mpvideo.recorder.FaceIDDetector;
import org.opencv.samples.facedetect.DetectionBankCard;

public class MPPreviewCallback implements Camera.PreviewCallback {

	
	private static final String TAG = "MPPreviewCallback";
	private  int previewHeight=0, previewWidth=0;
	private Camera camera = null;

	private float threshold=15;
	/**
	 * Seven-int output array filled by the native detectors; in the bank card path, index 0 is
	 * both an input (buffer capacity) and an output (byte count).
	 */
	private int[] rectCoords= new int[7];
	
	/**
	 * Counts frames in which live face detection succeeded; it is reset to 0 after each report.
	 */
	private int frameCount=0;
	private final int requiredFrames=5;
	
	/**
	 * Highest ID-face clarity seen in the current window of requiredFrames frames; reset to 0
	 * together with frameCount.
	 */
	private int maxFaceScore=0;
	
	private DetectListener detectListener=null;

	private SuccessListener successListener = null;
	private FailureListener failureListener = null;
	
	public EdgeListener edgeListener = null;
	
	/**
	 * Holds 2048*1024 = 2,097,152 bytes of image output from the bank card edge detector; only the
	 * first rectCoords[0] bytes are written to disk.
	 */
	public byte[] frameBuffer =new byte[2048*1024];
	private Context context;
	
	public MPPreviewCallback(Context context){
		super();
		this.context = context;
		AppState.init();
	}
	public void setDetectListener(DetectListener detectListener){
		this.detectListener = detectListener;
	}
	
	public void setEdgeListener(EdgeListener edgeListener){
		this.edgeListener = edgeListener;
	}
	/**
	 * @param successListener the successListener to set
	 */
	public void setSuccessListener(SuccessListener successListener) {
		this.successListener = successListener;
	}

	/**
	 * @param failureListener the failureListener to set
	 */
	public void setFailureListener(FailureListener failureListener) {
		this.failureListener = failureListener;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		this.camera = camera;
		// The preview size is read again on every frame, so a size change on the camera takes
		// effect on the next frame.
		previewWidth = camera.getParameters().getPreviewSize().width;
		previewHeight = camera.getParameters().getPreviewSize().height;
		// While a still capture is pending, every preview frame is ignored; mode holds a single
		// value, so at most one detector runs per frame.
		if(!AppState.takingPicture){
			if(AppState.mode==0){
				detectLiveFace(data, previewWidth, previewHeight);
			}
			if(AppState.mode==1){
				detectIdCard(data, previewWidth, previewHeight);
			}
			if(AppState.mode==2){
				detectBankCard(data, previewWidth, previewHeight);
			}
			if(AppState.mode==3){
				detectIdCardFrames(data, previewWidth, previewHeight);
			}
		}
	}


	/**
	 * 检测银行卡
	 */
	public void detectBankCard(byte[] data, int previewWidth2,
			int previewHeight2) {
		int ret=-1;
	
		if(AppState.bankcardResult<0){
			// Index 0 must be reset to the capacity before each call, because the native call
			// replaces it with the number of bytes produced.
			rectCoords[0]=frameBuffer.length;
			//edge detect
			ret=DetectionBankCard.nativeEdgeDetect(data, data.length, 2,
					previewWidth2, previewHeight2, previewWidth2*1/13, previewHeight2*1/10,
					previewWidth2*1/13+previewWidth2*4/6, previewHeight2*1/10+previewHeight2*4/6, frameBuffer, rectCoords);
			Log.i(TAG, "检测边界状态"+rectCoords[1]+rectCoords[2]+rectCoords[3]+rectCoords[4]);
			// Each of rectCoords[1..4] that is positive sets the matching edge flag, and any set
			// flag triggers onEdgeDetected.
			if(rectCoords[1]>0){
				AppState.edgeFlag1=true;
			}else{
				AppState.edgeFlag1=false;
			}
			if(rectCoords[2]>0){
				AppState.edgeFlag2=true;
			}else{
				AppState.edgeFlag2=false;
			}
			if(rectCoords[3]>0){
				AppState.edgeFlag3=true;
			}else{
				AppState.edgeFlag3=false;
			}
			if(rectCoords[4]>0){
				AppState.edgeFlag4=true;
			}else{
				AppState.edgeFlag4=false;
			}
			
			// When edges are disabled, ret is forced to 0, so the success branch runs whatever the
			// native result was.
			if (AppState.edgeDisabled == 1) ret = 0;
			if (AppState.edgeFlag1 == true || AppState.edgeFlag2 == true ||
					AppState.edgeFlag3 == true || AppState.edgeFlag4 == true) {
				if (edgeListener != null) {
					edgeListener.onEdgeDetected();
				}
			}
			if (ret >= 0  && AppState.bankcardResult<0){	//if succeed detection

				// The rectangle is reported only when all four AppState.rectFlag values are true,
				// but the result is marked done either way.
				if (detectListener != null && AppState.rectFlag1 == true && 
						AppState.rectFlag2 == true && AppState.rectFlag3 == true &&
						AppState.rectFlag4 == true ) {
					detectListener.onFaceRect(rectCoords[2], rectCoords[3], rectCoords[4], rectCoords[5]);
				}	
				// Setting bankcardResult to 0 makes the outer check fail on later frames, so
				// detection stops until a failed capture resets it to -1.
				AppState.bankcardResult=0;
				Log.i(TAG,"BankcardRet="+AppState.bankcardResult);
				if(rectCoords[0]>0){
					writeBytesToFile(frameBuffer, rectCoords[0], "/sdcard/mp/bankcard-digit-gz.jpg");
				}
			}
			Log.w("BankCard Detect", "IDRet="+ret+",rectCoords[0]="+rectCoords[0]);
		}
		
	}

	public void detectIdCard(byte[] data,int previewWidth2,int previewHeight2){
		if(AppState.idFrontResult<0){
			// The region arguments are w/8, h/5, w/2, h/2 (160, 144, 640, 360 for 1280x720); a hit
			// needs ret 0 and rectCoords[0] equal to 1.
			int ret = FaceIDDetector.nativeIDDetection(AppState.handle, data, previewWidth2, previewHeight2, 2,threshold, previewWidth2/8, previewHeight2/5, previewWidth2/2, previewHeight2/2,rectCoords);
			if(ret==0 && rectCoords[0]==1){
				if(AppState.idFrontResult<0){
					if(detectListener!=null){
						detectListener.onFaceRect(rectCoords[2], rectCoords[3], rectCoords[4], rectCoords[5]);	
					}	
					AppState.idFrontResult=0;						
					
					Log.i(TAG, ""+rectCoords[0]+","+rectCoords[1]+","+rectCoords[2]+","+rectCoords[3]+","+rectCoords[4]+","+rectCoords[5]);	
				}
			}
		}	
	}

	public void detectIdCardFrames(byte[] data,int previewWidth2,int previewHeight2){
		int ret=-1;
		// Two phases: the front is searched until idFrontResult becomes 0, then the back, which is
		// accepted when rectCoords[0] is 0 rather than 1.
		if(AppState.idFrontResult<0){
			ret = FaceIDDetector.nativeIDDetection(AppState.handle, data, previewWidth2, previewHeight2, 2,threshold, previewWidth2/8, previewHeight2/5, previewWidth2/2, previewHeight2/2,rectCoords);
			if(ret==0 && rectCoords[0]==1){
				if(AppState.idFrontResult<0){
					if(detectListener!=null){
						detectListener.onFaceRect(rectCoords[2], rectCoords[3], rectCoords[4], rectCoords[5]);	
					}	
					AppState.idFrontResult=0;						
					
					Log.i(TAG, ""+rectCoords[0]+","+rectCoords[1]+","+rectCoords[2]+","+rectCoords[3]+","+rectCoords[4]+","+rectCoords[5]);	
				}
			}
		}
		else if(AppState.idBackResult<0){
			// Setting idBackStatus to 0 makes the mode-3 branch in takePicture, which needs
			// idBackStatus below 0, skip later captures.
			AppState.idBackStatus=0;
			ret = FaceIDDetector.nativeIDDetection(AppState.handle, data, previewWidth2, previewHeight2, 2,threshold, previewWidth2/8, previewHeight2/5, previewWidth2/2, previewHeight2/2,rectCoords);
			if(ret==0 && rectCoords[0]==0){
				if(AppState.idBackResult<0){
					if(detectListener!=null){
						detectListener.onFaceRect(rectCoords[2], rectCoords[3], rectCoords[4], rectCoords[5]);
					}	
					AppState.idBackResult=0;						
					
					Log.i(TAG, ""+rectCoords[0]+","+rectCoords[1]+","+rectCoords[2]+","+rectCoords[3]+","+rectCoords[4]+","+rectCoords[5]);	
				}
			}
		}
	}
	
	public boolean hasIdFace(byte[] data,int previewWidth,int previewHeight){
		// Uses a fixed threshold of 10 and a smaller region (w/4, h/4) than the preview detectors;
		// returns true only for ret 0 and rectCoords[0] equal to 1.
		int ret = FaceIDDetector.nativeIDDetection(AppState.handle, data, previewWidth, previewHeight, 2,(float)10, previewWidth/8, previewHeight/5, previewWidth/4, previewHeight/4,rectCoords);
		DetectLog.logDetect("[face-id]", "rectCoords= " + "[0]" + rectCoords[0] + ",rectCoords[1]=" + rectCoords[1] + ",清晰度rectCoords[2]=" + rectCoords[2] );
		if(ret==0 && rectCoords[0]==1)
			return true;
		else{
			return false;
		}	
	}
	
	public int getIdFaceClarity(byte[] data,int previewWidth,int previewHeight){
		int ret = FaceIDDetector.nativeIDDetection(AppState.handle, data, previewWidth, previewHeight, 2,(float)10, previewWidth/8, previewHeight/5, previewWidth/4, previewHeight/4,rectCoords);
		DetectLog.logDetect("[face-id]", "rectCoords= " + "[0]" + rectCoords[0]+ ",rectCoords[1]=" + rectCoords[1] + ",清晰度rectCoords[2]=" + rectCoords[2]);
		if(ret==0 && rectCoords[0]==1)
			return rectCoords[2];
		else{
			return -1;
		}
	}
	
	public void detectLiveFace(byte[] data,int previewWidth2,int previewHeight2){
		
		// Clarity is computed on every frame, even when faceResult already blocks face detection.
		int idFaceClarity=getIdFaceClarity(data, previewWidth2, previewHeight2);
		if(idFaceClarity>=0 && AppState.faceResult<0){
			// This call overwrites rectCoords, so the rectangle below comes from indices 0 to 3,
			// unlike the ID paths, which use 2 to 5.
			int ret = FaceIDDetector.nativeFaceDetection(AppState.handle, data, previewWidth2, previewHeight2, 2,0, 0, 0, 0, rectCoords);
			if(ret==0){
				frameCount++;
				
				// The frame is saved only when clarity improves; clarities 30, 25, 40 across three
				// frames save frames one and three.
				if(maxFaceScore<idFaceClarity){
					saveJpeg(data,previewWidth2,previewHeight2,"/sdcard/mp/idface-gz.jpg");
					maxFaceScore=idFaceClarity;
				}
				
				// After five successful face frames the rectangle is reported and the window
				// restarts, which also lets a later, less clear frame be saved again.
				if(frameCount>=requiredFrames ){
					
					
					if(detectListener!=null){
						detectListener.onFaceRect(rectCoords[0], rectCoords[1], rectCoords[2], rectCoords[3]);	
					}				
					
					DetectLog.logFace("[face]", ""+rectCoords[0]+","+rectCoords[1]+","+rectCoords[2]+","+rectCoords[3]);	
					frameCount=0;
					maxFaceScore=0;				
				}	
			}	
		}	
	}
	
	
	public void saveJpeg(byte[] data,int previewWidth2,int previewHeight2,String dstImage){
		//保存jpeg
		YuvImage image = new YuvImage(data, ImageFormat.NV21, previewWidth2, previewHeight2, null);
		File file = new File(dstImage);
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream outstream = new FileOutputStream(file);
			try {
				image.compressToJpeg(new Rect(0, 0, previewWidth2, previewHeight2), 100, outstream);
				outstream.flush();
			} finally {
				outstream.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}

	
	
	public void takePicture(final Camera camera){
		if(camera!=null){
			// Set before takePicture so that preview frames arriving during the capture are not
			// analysed.
			AppState.takingPicture=true;
			camera.takePicture(null, null,new Camera.PictureCallback(){
	
				@Override
				public void onPictureTaken(byte[] data, Camera camera) {
					if(data!=null){
						if(AppState.mode==0){
							int[] rectCoords = new int[7];
							// Mode 0 succeeds only when both the ID stream check and the face
							// stream check return 0; on failure faceResult returns to -1,
							// reopening detectLiveFace's gate.
							int ret=FaceIDDetector.nativeIDDetectionStream(AppState.handle, data, data.length, "", (float) 10, 0, rectCoords);
							int ret2=FaceIDDetector.nativeFaceDetectionStream(AppState.handle, data, data.length, 0, "/sdcard/mp/idface-gz.jpg");
							if(ret==0 && ret2==0){
								if(successListener!=null){
									successListener.onSuccess();	
								}	
							}
							else{
								AppState.faceResult=-1;
								if(failureListener!=null){
									failureListener.onFailure();
								}	
							}	
						}	
						
						if(AppState.mode==1){
							int[] rectCoords = new int[7];
							int ret=FaceIDDetector.nativeIDDetectionStream(AppState.handle, data, data.length, "/sdcard/mp/idfront-gz.jpg", threshold, 1, rectCoords);
							if(ret==0){
								if(successListener!=null){
									successListener.onSuccess();	
								}	
							}
							else{
								// Resetting idFrontResult to -1 lets detectIdCard search again on
								// the next preview frames.
								AppState.idFrontResult=-1;
								if(failureListener!=null){
									failureListener.onFailure();
								}	
							}							
						}

						if(AppState.mode==3 && AppState.idBackStatus<0){
							
							int[] rectCoords = new int[7];
							int ret=FaceIDDetector.nativeIDDetectionStream(AppState.handle, data, data.length, "/sdcard/mp/idfront-gz.jpg", threshold, 1, rectCoords);
							if(ret==0){
								if(successListener!=null){
									successListener.onSuccess();	
								}	
							}
							else{
								AppState.idFrontResult=-1;
								if(failureListener!=null){
									failureListener.onFailure();
								}	
							}							
						}
						
						if(AppState.mode==2 && data!=null){

							// The still JPEG is decoded, scaled with a 960x600 target and
							// recompressed before MPFileCompress writes it out.
							Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
							bitmap = AppState.scaleBitmap(bitmap, 960, 600);
							
							byte[] bitmapData = AppState.compressBitmap(bitmap);
							int ret=FaceIDDetector.MPFileCompress(bitmapData, bitmapData.length, "/sdcard/mp/bankcard-gz.jpg");
							if(ret==0){
								if(successListener!=null){
									successListener.onSuccess();	
								}
							}	
							else{
								// Resetting bankcardResult to -1 lets detectBankCard run again on
								// the next preview frames.
								AppState.bankcardResult=-1;
								if(failureListener!=null){
									failureListener.onFailure();
								}	
							}														
						}
						
						if(camera!=null){
							// The Android camera stops its preview after takePicture, so preview
							// frames resume only through this call.
							camera.startPreview();
						}
						
					}
				}
				
			});
		}
	}
	
	/**
	 * Writes the first count bytes of data to dstImage, replacing any existing file; returns 0 on
	 * success and -1 when opening or writing throws.
	 */
	public int writeBytesToFile(byte[] data,int count,String dstImage){
		int ret=0;
		FileOutputStream outstream = null;
	
		File file = new File(dstImage);
		try {
			outstream = new FileOutputStream(file);				
			try {
				outstream.write(data, 0, count);
			} finally {
				outstream.close();
			}
			return ret;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}		
		return -1;
	}
	
}
