/*
 * A translucent SurfaceView drawn on top of other windows. It plays a frame animation decoded from
 * drawable resources named by a prefix plus an index from 0 to 402, at one frame per 50 ms. Each
 * frame is placed against one screen edge. surfaceCreated starts a DrawThread that locks the
 * canvas, calls draw and posts the result in a loop. surfaceDestroyed stops and joins that thread
 * and releases the sounds. The image is mirrored after each full pass, and random sounds play at
 * three fixed frames.
 */
package com.belsato.cat.on.screen;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Random;

public class FieldSurfaceView extends SurfaceView
		implements SurfaceHolder.Callback
{
	final static private float DEFAULT_BACKOFF_MULT = 1.0F;
	/**
	 * Until this time only a cleared, transparent canvas is drawn.
	 */
	private long startTime;
	int mode;
	int level;
	Random random = new Random();
	Context context;
	SurfaceHolder surfaceHolder;
	private DrawThread drawThread;
	Resources resources;
	SoundPool soundPool = null;
	boolean drawing = true;
	/**
	 * Starts at -1, so the very first frame always decodes a bitmap.
	 */
	int frameIndex = -1;
	Bitmap bitmap = null;
	boolean flipped = false;
	private int edge = 0;
	Matrix matrix ;
	boolean landscape;
	/**
	 * Stays 0 until setMouseSize is called, which CatService does before attaching the view.
	 */
	private float sizeScale = 0.0F;
	private String imageName = "cat_";
	/**
	 * -1 means the current pass has not started yet.
	 */
	private long animStart = -1L;

	private int[] soundIds;
	private boolean sound =false;


	public FieldSurfaceView(Context context) {
		super(context);
		init(context);
	}
	public FieldSurfaceView(Context context, AttributeSet attrs) {
		super(context,attrs);
		init(context);
	}

	public void setSoundOnOff(boolean playSound) {
		sound = playSound;
	}

	private void init(Context context) {
		this.context = context;
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		resources = context.getResources();
		setZOrderOnTop(true);
		surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
		matrix = new Matrix();
	}

	public void setMouseEdge(int edgeIndex){
		edge = edgeIndex;
	}
	public void setMouseSize(int sizeValue){
		// For example, 0 gives 1.0 and 50 gives 1.5; the 100.0F divisor keeps the division from
		// being done on integers.
		sizeScale = 1.0F + sizeValue / 100.0F;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// The overlay is transparent, so the canvas is cleared every time to leave only the
		// current frame visible.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		if (System.currentTimeMillis() >= startTime) {
			if (animStart == -1L) {
				animStart = System.currentTimeMillis();
			}
			// At 50 ms per frame, 1000 ms elapsed gives frame 20.
			int currentFrame = (int) (System.currentTimeMillis() - animStart) / 50;
			// Frame 403 is reached after about 20.15 seconds; the pass restarts and the mirroring
			// flips.
			if (currentFrame > 402) {
				animStart = System.currentTimeMillis();
				flipped = (!flipped);
				currentFrame = 0;
			}
			if (currentFrame < 0) {
				currentFrame = 0;
			}
			// A bitmap is decoded only when the frame changes; in between, the same bitmap and
			// matrix are redrawn.
			if (currentFrame != frameIndex) {
				frameIndex = currentFrame;
				// Frames 20, 200 and 353 fall at 1, 10 and 17.65 seconds into a pass; one of the
				// four loaded sounds is picked at random.
				if (sound && soundPool != null && (frameIndex == 20 || frameIndex == 200 || frameIndex == 353)) {
					soundPool.play(soundIds[random.nextInt(4)], 1.0F, 1.0F, 1, 0, 1.0F);
				}
				if (frameIndex >= 0 && frameIndex <= 402) {
					bitmap = BitmapFactory.decodeResource(resources, resources.getIdentifier(this.imageName + frameIndex, "drawable", context.getPackageName()));
					// When decoding gives null, nothing is drawn until a later frame decodes.
					if (bitmap != null) {
						// viewWidth and viewHeight are reused below as scale factors on some
						// edges.
						float viewWidth = getWidth();
						float viewHeight = getHeight();
						float scaleValue;
						float edgeOffset;
						float bitmapWidth = bitmap.getWidth();
						float bitmapHeight = bitmap.getHeight();
						// Reset each time, so the mirror pre-transforms act in bitmap space before
						// the post-transforms place the image.
						matrix.reset();
						if (flipped) {
							matrix.preScale(-1.0F, 1.0F, bitmapWidth / 2.0F, bitmapHeight / 2.0F);
							if (sizeScale > 1.1) {
								// Shifts the mirrored image by half the excess over 1.1; with
								// scale 1.5 and width 400, (int)(0.4 * 400) / 2 = 80.
								matrix.preTranslate((int) ((sizeScale - 1.1) * bitmapWidth) / 2, 0.0F);
							}
						}
						if (!landscape) {
							// Fits the bitmap width to the view height; a 400-wide bitmap on a
							// 1920-high view gives 4.8.
							scaleValue = (viewHeight / bitmapWidth * sizeScale);
							edgeOffset = viewWidth - scaleValue * bitmapHeight;

							switch (edge) {
								case 0:
									matrix.postScale(scaleValue, scaleValue);
									matrix.postRotate(90.0F);
									// viewWidth - edgeOffset equals scaleValue * bitmapHeight. That
									// is the rotated width, which brings the image back into view
									// after the 90 degree turn.
									matrix.postTranslate(viewWidth - edgeOffset, 0.0F);
									break;

								case 1:
									matrix.postScale(scaleValue, -scaleValue);
									matrix.postRotate(90.0F);
									// The negative y scale turns into a horizontal mirror after
									// the turn, and the translation aligns the image with the
									// right edge.
									matrix.postTranslate(viewWidth - scaleValue * bitmapHeight, 0.0F);
									break;
								case 2:
									// Bottom and top edges fit the width to the view width and
									// stretch the height to 1.5 times that scale. viewWidth now
									// holds a scale factor.
									viewWidth = viewWidth / bitmapWidth * sizeScale;
									// With a 1080-wide view and a 400-wide bitmap, the factor is
									// 2.7, so the height scale is 4.05.
									scaleValue = viewWidth + viewWidth / 2.0F;
									matrix.postScale(viewWidth, scaleValue);
									// That height scale sets the bottom edge; a 200-high bitmap
									// gives a translation of 1920 - 810 = 1110.
									matrix.postTranslate(0.0F, viewHeight - scaleValue * bitmapHeight);
									break;

								case 3:
									viewWidth = viewWidth / bitmapWidth * sizeScale;
									scaleValue = viewWidth + viewWidth / 2.0F;
									matrix.postScale(viewWidth, -scaleValue);
									// The flipped height extends above zero, and this shift brings
									// it down so it hangs from the top edge.
									matrix.postTranslate(0.0F, scaleValue * bitmapHeight);
									break;
								default:
									break;
							}
						} else {
							scaleValue = viewWidth / bitmapWidth * sizeScale ;
							// Landscape fits the bitmap width to the view width; edge 0 sits at
							// the bottom and edge 1, flipped, at the top.
							edgeOffset = viewHeight - scaleValue * bitmapHeight;
							switch (edge) {
								case 0:
									matrix.postScale(scaleValue, scaleValue);
									matrix.postTranslate(0.0F, edgeOffset);
									break;

								case 1:
									matrix.postScale(scaleValue, -scaleValue);
									matrix.postTranslate(0.0F, scaleValue * bitmapHeight);
									break;
								case 2:
									// viewHeight is overwritten with a scale factor, so the
									// translate below uses that factor and not the view height.
									viewHeight = viewHeight / bitmapWidth * sizeScale ;
									scaleValue = viewHeight + viewHeight / 2.0F;
									matrix.postScale(-viewHeight, -scaleValue);
									matrix.postRotate(90.0F);
									matrix.postTranslate(viewWidth - scaleValue * bitmapHeight, viewHeight * bitmapWidth);
									break;

								case 3:
									viewWidth = viewHeight / bitmapWidth * sizeScale ;
									scaleValue = viewWidth + viewWidth / 2.0F;
									matrix.postScale(-viewWidth, scaleValue);
									matrix.postRotate(90.0F);
									matrix.postTranslate(scaleValue * bitmapHeight, viewWidth * bitmapWidth);
									break;
								default:
									break;
							}
						}
					}
				}
			}
			if (bitmap!=null) {
				canvas.drawBitmap(bitmap, matrix, null);
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		// The join waits for any draw in progress, so no canvas is used after the surface is gone.
		drawThread.setRunning(false);
		try {
			drawThread.join();
		} catch (InterruptedException ignored) {}
		drawThread  = null;
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
		System.gc();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int widthValue, int heightValue) {
		// A 1080 by 1920 surface has 2,073,600 pixels, above the threshold, so it keeps the "cat_"
		// frames.
		landscape = ( widthValue > heightValue);
		if (widthValue * heightValue <= 563200) {
			imageName = "low_cat_";
		} else {
			imageName = "cat_";
		}
	}
	public void setModes(int gameMode, int gameLevel) {
		mode = gameMode;
		level = gameLevel;
	}


	public void setSound(boolean sound) {
		if (sound) {
			// API 21 and later use the builder; older versions use the constructor on the music
			// stream; both allow two streams.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				soundPool = new SoundPool.Builder()
						.setMaxStreams(2)
						.build();
			}else{
				soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC,1);
			}
			// Four IDs, matching random.nextInt(4) in draw.
			soundIds = new int[4];
			soundIds[0] = soundPool.load(this.context, R.raw.sound1, 1);
			soundIds[1] = soundPool.load(this.context, R.raw.sound2, 1);
			soundIds[2] = soundPool.load(this.context, R.raw.sound3, 1);
			soundIds[3] = soundPool.load(this.context, R.raw.sound4, 1);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		// The mode 1 delay means nothing is drawn for the first 10 seconds.
		startTime = System.currentTimeMillis();
		if (mode == 1) {
			startTime += 10000L;
		}
		// surfaceDestroyed releases the SoundPool, so a recreated surface builds it again.
		if (soundPool == null) {
			setSound(true);
		}
		// A new thread is made each time because a finished Java Thread cannot be restarted.
		drawThread = new DrawThread(this);
		drawThread.setRunning(true);
		drawThread.start();
	}

	public class DrawThread
			extends Thread
	{
		/**
		 * Volatile, so a flag cleared from another thread is seen by the loop.
		 */
		private volatile boolean running = false;
		final FieldSurfaceView surfaceView;
		public DrawThread(FieldSurfaceView surfaceView) {
			this.surfaceView = surfaceView;
		}
		public void setRunning(boolean running) {
			this.running = running;
			DebugLog.log("FieldSurfaceView: BugThread.setRunnable() Run in thred is set to " + this.running);
		}
		@Override
		public void run() {
			while (this.running) {
				Canvas canvas;
				// If lockCanvas throws, nothing is locked, so the loop continues without calling
				// unlock.
				try {canvas = this.surfaceView.surfaceHolder.lockCanvas(null);
					if (canvas != null) {
						try {
							// Drawing holds the holder lock, so it does not overlap other code
							// that locks the same holder.
							synchronized (this.surfaceView.surfaceHolder) {
								this.surfaceView.draw(canvas);
							}
						} catch (Throwable ignored) {
						}
					}

				} catch (Throwable ignored) {
					continue;
				}
				// Unlocks only a canvas that was actually locked; any drawing error has already
				// been swallowed.
				if (canvas != null) {
					try {
						this.surfaceView.surfaceHolder.unlockCanvasAndPost(canvas);
					} catch (Throwable ignored) {
					}
				}

			}
		}

	}

	/**
	 * Only clears the flag; the join happens in surfaceDestroyed once the window is removed.
	 */
	public void stopDrawingThread() {
		DebugLog.log("FieldSurfaceView: stopDrawingThread() thread == null " + (drawThread == null));
		if (drawThread != null) {
			drawThread.setRunning(false);

		}
	}
}
