/*
 * Draws a live waveform of recorded audio levels and refreshes it on a timer. An inner Handler
 * posts itself every TIME_INTERVAL milliseconds while the view is attached, and each tick
 * invalidates the view once a GainBuffer has been supplied through setGainBuffer. onDraw then
 * reads the latest values from that buffer into dataBuffer and draws one vertical line per value,
 * two pixels apart, followed by a marker line after the last one. Attaching starts the loop and
 * detaching cancels it.
 */
package com.ralvodex.musiccrop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class RecordingGainView extends View{
	/**
	 * Refresh period of the redraw loop, in milliseconds.
	 */
	private final int TIME_INTERVAL = 100;
	private UpdateHandler mUHandler = new UpdateHandler();
	private Paint   mGridPaint;
	private Paint   mSelectedLinePaint;
	private Paint   mUnselectedLinePaint;
    private Paint   mUnselectedBkgndLinePaint;
    private Paint   mBorderLinePaint;
    private Paint   mPlaybackLinePaint;
    private Paint   mTimecodePaint;
    private int[] dataBuffer = null;
    private GainBuffer mGainbuffer = null;
    /**
     * Runnable that reschedules itself: it posts itself again at the end of run, so one post keeps
     * it going until removeCallbacks is called.
     */
    private class UpdateHandler extends Handler implements Runnable {
        public void run() {
        	allocateDataBuffer();
        	if(mGainbuffer == null){
        		Log.d("recordview", "2222(mGainbuffer==null)");
        	}else{
				invalidate();
        	}
        	// It posts again even when no gain buffer is set, so the loop keeps polling until one
        	// arrives.
        	UpdateHandler.this.postDelayed(UpdateHandler.this, TIME_INTERVAL);
        }
    };
    
	/**
	 * Sizes dataBuffer from the gain buffer only once; later calls leave an existing array alone.
	 */
	private void allocateDataBuffer() {
		if(mGainbuffer == null){
    		Log.d("recordview", "1111(mGainbuffer==null)");
			return;
    	}
		if(dataBuffer == null){
			dataBuffer = new int[mGainbuffer.getsize()];
		}
	}
	
	/**
	 * Null arguments are ignored, so this method cannot clear a buffer that is already set.
	 */
	public void setGainBuffer(GainBuffer mGain){
		if(mGain != null){
			mGainbuffer = mGain;
			if(dataBuffer == null){
				dataBuffer = new int[mGainbuffer.getsize()];
			}
		}
	}
	
	protected void drawWaveformLine(Canvas canvas,
			int x, int y0, int y1,
			Paint paint) {
		// The same x is used for both ends, so the line is always vertical.
		canvas.drawLine(x, y0, x, y1, paint);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		Log.d("recordview", "onAttachedToWindow");
		allocateDataBuffer();
		if (mUHandler != null) {
			// Removes any pending run before posting, so repeated attaches do not start a second
			// loop.
			mUHandler.removeCallbacks(mUHandler);
		}else{
			mUHandler = new UpdateHandler();
		}
        mUHandler.postDelayed(mUHandler, TIME_INTERVAL);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	    // Stops the loop so the view does not keep scheduling redraws after it leaves the window.
	    if (mUHandler != null)
	        mUHandler.removeCallbacks(mUHandler);
	}
	
	public RecordingGainView(Context context, AttributeSet attrs) {
        super(context, attrs);
    	mGainbuffer = null;
        setFocusable(false);
        mGridPaint = new Paint();
        mGridPaint.setAntiAlias(false);
        mGridPaint.setColor(getResources().getColor(R.drawable.grid_line));
         
        mSelectedLinePaint = new Paint();
        mSelectedLinePaint.setAntiAlias(false);
        mSelectedLinePaint.setColor(getResources().getColor(R.drawable.waveform_selected));
         
        mUnselectedLinePaint = new Paint();
        mUnselectedLinePaint.setAntiAlias(false);
        mUnselectedLinePaint.setColor(getResources().getColor(R.drawable.waveform_unselected));
         
        mUnselectedBkgndLinePaint = new Paint();
        mUnselectedBkgndLinePaint.setAntiAlias(false);
        mUnselectedBkgndLinePaint.setColor(getResources().getColor(R.drawable.waveform_unselected_bkgnd_overlay));
         
        mBorderLinePaint = new Paint();
        mBorderLinePaint.setAntiAlias(true);
        mBorderLinePaint.setStrokeWidth(1.5f);
        // Dashes are 3 pixels on and 2 off, starting at phase 0.
        mBorderLinePaint.setPathEffect(new DashPathEffect(new float[] { 3.0f, 2.0f }, 0.0f));
        mBorderLinePaint.setColor(getResources().getColor(R.drawable.selection_border));
         
        mPlaybackLinePaint = new Paint();
        mPlaybackLinePaint.setAntiAlias(false);
        mPlaybackLinePaint.setColor(getResources().getColor(R.drawable.playback_indicator));
         
        mTimecodePaint = new Paint();
        mTimecodePaint.setTextSize(12);
        mTimecodePaint.setAntiAlias(true);
        mTimecodePaint.setColor(getResources().getColor(R.drawable.timecode));
        // Shadow with blur radius 2, offset one pixel right and one pixel down.
        mTimecodePaint.setShadowLayer(2, 1, 1, getResources().getColor(R.drawable.timecode_shadow));
	}
    
    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	if(mGainbuffer == null){
    		Log.d("recordview", "onDraw (mGainbuffer==null)");
			return ;
    	}
    	
    	final int width = getMeasuredWidth();
    	final int height = getMeasuredHeight();
    	
    	// The returned count, not the array length, limits how many columns are drawn.
    	final int readLen = mGainbuffer.read(dataBuffer);
    	final int center_y = height / 2;
    	int wavesaveLen = readLen;
    	
    	// Columns are 2 pixels apart, so at most (width - 1) / 2 are drawn and the end marker
    	// stays inside the view.
    	if (wavesaveLen > (width - 1) / 2)
    		wavesaveLen = (width - 1) / 2;
    	if (wavesaveLen > 0) {
    		for (int i = 0; i < wavesaveLen; i++) {
    			Paint p = mSelectedLinePaint;
    			// Scales a sample so that 32768 reaches 95% of the half height, and multiplying
    			// before dividing keeps integer precision. With height 200, center_y is 100 and
    			// the scale is 95, so a sample of 16384 gives 95 * 16384 / 32768 = 47, a line from
    			// y 53 to 148.
    			int value = center_y * 950 / 1000 * dataBuffer[i] / 32768;

    			drawWaveformLine(canvas, i * 2,
    					center_y - value,
    					center_y + 1 + value,
    					p);
    		}
    		// The marker sits just after the last column. For width 101 the cap is 50 columns at x
    		// 0 to 98, and the marker lands at x 100.
    		canvas.drawLine(wavesaveLen * 2, 0, wavesaveLen * 2, height, mPlaybackLinePaint);
    	}
    	
    }
}
