/*
 * Draws a red rectangle outline, or single white or red lines, on a transparent surface stacked
 * above other surfaces such as a camera preview. Each drawing call locks the surface canvas, draws
 * and posts it. drawRect and clear wipe the canvas first; drawLine does not.
 */
package com.example.mpidfacerecog_gz.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class DrawRectView extends SurfaceView implements SurfaceHolder.Callback{
    protected SurfaceHolder holder = this.getHolder();
    private int viewWidth;
    private int viewHeight;

    public DrawRectView(Context context, AttributeSet attrs){
        super(context, attrs);
        holder.addCallback(this);
        holder.setFormat(PixelFormat.TRANSPARENT);
        // Places this surface above the window and above other SurfaceViews, so the box shows over
        // the preview underneath.
        setZOrderOnTop(true);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height){
        viewWidth = width;
        viewHeight = height;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    public void clear() {
        // lockCanvas returns null while the surface does not exist, so calls made before creation
        // or after destruction draw nothing.
        Canvas canvas = holder.lockCanvas();
        if(canvas != null){
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            holder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * The rectangle is given as origin plus size. Example: (100, 50, 200, 300) becomes Rect(100,
     * 50, 300, 350).
     */
    public void drawRect(int left,int top,int width,int height){
        if(holder != null){
            Canvas canvas = holder.lockCanvas();
            if(canvas != null){
                // Wiping first leaves only the newest box on screen.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                Paint p = new Paint();
                p.setStyle(Paint.Style.STROKE);
                p.setColor(Color.RED);
				// The 6 px stroke is centred on the edge, so 3 px fall outside the rectangle.
				p.setStrokeWidth(6);
                Rect rect = new Rect(left,top,left+width,top+height);
                canvas.drawRect(rect, p);
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

	public void drawLine(int sX,int sY,int tX,int tY,int isGreenLayer){
		Log.i("drawL","drawL"+holder+","+sX+","+sY+","+tX+","+tY);
		if(holder != null){
			Canvas canvas = holder.lockCanvas();
			if(canvas != null){
				// Not cleared: the caller draws the four edges with four calls, and each stays.
				canvas.drawColor(0);
				Paint p = new Paint();
		        p.setStyle(Paint.Style.STROKE);
		        // A value of 1 selects 0xffff0000, opaque red. Any other value selects opaque
		        // white.
		        if(isGreenLayer == 1){
		        	p.setColor(0xffff0000);
		        }else{
		        	p.setColor(0xffffffff);
		        }
				p.setStrokeWidth(6);
				canvas.drawLine(sX, sY, tX, tY, p);
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}

}
