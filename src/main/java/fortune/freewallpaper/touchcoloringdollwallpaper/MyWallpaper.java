/*
 * Runs a live wallpaper where touch strokes paint a hidden image over a background: the brush
 * paint fills strokes from a repeating BitmapShader of the reveal image, and strokes build up in
 * an off-screen buffer. A stroke moving one way paints and, after it reverses, the same motion
 * erases through a CLEAR-mode paint. setup loads every bitmap and paint from the package-named
 * preferences on each surface change and again on becoming visible if any stored setting differs.
 * A Handler loop cycles optional overlay frames while the wallpaper is visible.
 */
package fortune.freewallpaper.touchcoloringdollwallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.widget.Toast;

public class MyWallpaper extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new WallpaperEngine();
	}

	/**
	 * All state is confined to the engine's thread: touch events, Handler messages and visibility
	 * callbacks all mutate path, lastX/lastY and movingDown, which draw() then reads.
	 */
	public class WallpaperEngine extends Engine {
		DisplayMetrics metrics;
		Context appContext;
		/**
		 * downX/downY hold where the current stroke began; the curve methods measure drift from
		 * this point to decide whether to extend or restart the path.
		 */
		private float downX;
		/**
		 * Minimum move, in raw pixels and not scaled by density, that handleMove accepts on either
		 * axis.
		 */
		private int thresholdY, thresholdX;
		/**
		 * True makes draw() erase with eraserPaint; false paints with brushPaint. The curve
		 * methods set it from the movement direction.
		 */
		private boolean movingDown;
		private float downY;
		private float lastX, lastY;
		private Path path;
		private Paint brushPaint, eraserPaint;
		private Bitmap background, drawBuffer;
		private Canvas bufferCanvas;
		private boolean blurEnabled = false;

		int frameIndex = 0;
		/**
		 * Cleared during ACTION_MOVE so the frame loop does not draw while touch events are
		 * already drawing.
		 */
		private boolean needsRedraw = true;
		private boolean gifEnabled = false;
		private float brushWidth = 0;
		private boolean photoEnabled = false;
		private int bgIndex = 0;
		/**
		 * Kept so onVisibilityChanged can detect that a new user photo was saved and reload it.
		 */
		private int photoCounter = 0;
		/**
		 * Sized to gif_num in setup; a slot stays null when loading is skipped or fails, and
		 * draw() skips null slots.
		 */
		private Bitmap[] gifFrames;

		WallpaperEngine() {
		}

		Handler frameHandler = new Handler(new FrameCallback());

		private class FrameCallback implements Handler.Callback {
			@Override
			public boolean handleMessage(Message msg) {
				// The loop only continues while visible: when hidden, no next message is
				// scheduled, so the animation stops until onVisibilityChanged restarts it.
				if (msg.what == 1 && isVisible()) {
					frameIndex++;
					if (frameIndex >= Integer.parseInt(getString(R.string.gif_num))) {
						frameIndex = 0;
					}
					// While a finger is moving, needsRedraw is false, so the frame index still
					// advances but the touch handler does the drawing.
					if (needsRedraw) {
						draw();
					}

					long jumpTime = Integer.parseInt(getString(R.string.gif_speed));
					long now = System.currentTimeMillis();
					// The delay is aligned to the wall clock, for example with gif_speed 100 and
					// now ending in 1234, 1234 % 100 = 34, so the next frame comes in 66 ms.
					frameHandler.sendEmptyMessageDelayed(1, jumpTime - (now % jumpTime));
				}
				return true;
			}
		}

		/**
		 * Rebuilds everything from scratch, including a new empty drawBuffer, so strokes painted
		 * before a surface change or a settings reload are lost. Any exception shows a toast and
		 * leaves the fields loaded so far.
		 */
		private void setup(Context context) {

			try {
				appContext = context;

				lastX = 0.0f;
				lastY = 0.0f;
				thresholdY = 20;
				thresholdX = 20;

				movingDown = false;
				path = new Path();

				eraserPaint = new Paint();
				eraserPaint.setStyle(Paint.Style.STROKE);
				eraserPaint.setStrokeJoin(Paint.Join.MITER);
				eraserPaint.setStrokeCap(Paint.Cap.ROUND);

				eraserPaint.setColor(Color.TRANSPARENT);
				eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

				brushPaint = new Paint();

				brushPaint.setMaskFilter(null);

				brushPaint.setAntiAlias(true);
				brushPaint.setDither(true);
				brushPaint.setColor(Color.BLACK);
				brushPaint.setStyle(Paint.Style.STROKE);
				brushPaint.setStrokeJoin(Paint.Join.MITER);
				brushPaint.setStrokeCap(Paint.Cap.ROUND);

				WindowManager windowManager = (WindowManager) context.getSystemService(WINDOW_SERVICE);
				metrics = new DisplayMetrics();
				// When no WindowManager is returned, nothing below is loaded and the bitmaps keep
				// their previous values.
				if (windowManager != null) {
					windowManager.getDefaultDisplay().getMetrics(metrics);

					int fingerWidth = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
							.getInt("PREF_FINGER_WIDTH", 50);
					// Width is (30 + finger width) dp converted to pixels, for example the default
					// 50 gives 80 dp, or 160 px at density 2. onVisibilityChanged repeats this
					// formula to detect a change.
					brushWidth = 30 + fingerWidth;

					brushWidth = brushWidth * metrics.density;
					brushPaint.setStrokeWidth(brushWidth);
					eraserPaint.setStrokeWidth(brushPaint.getStrokeWidth());

					bgIndex = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt("PREF_SELECTED_BG",
							0);
					Bitmap revealImage = null;

					blurEnabled = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)
							.getBoolean("PREF_ENABLE_BLUR", true);

					if (blurEnabled) {
						// The blur radius scales with the stroke width, stroke width / blurValue,
						// and is applied to both paints so erased edges match painted ones.
						brushPaint.setMaskFilter(new BlurMaskFilter(brushPaint.getStrokeWidth()
								/ (Integer.parseInt(getString(R.string.blurValue))), BlurMaskFilter.Blur.NORMAL));
						eraserPaint.setMaskFilter(new BlurMaskFilter(brushPaint.getStrokeWidth()
								/ (Integer.parseInt(getString(R.string.blurValue))), BlurMaskFilter.Blur.NORMAL));
					}

					photoEnabled = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)
							.getBoolean("PREF_ENABLE_PHOTO", false);
					if (photoEnabled) {
						try {
							// The user photo is used at its decoded size, not scaled to the
							// screen; the REPEAT shader then tiles it.
							revealImage = BitmapFactory.decodeFile(getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)
									.getString("PREF_USER_PHOTO", ""));
							photoCounter = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt(
									"PREF_SHARED_COUNTER", 0);
							// The throw routes an undecodable file into the catch below, so it
							// falls back to the same bundled "bg<index>_1" image as the non-photo
							// path.
							if (revealImage == null) {
								throw new IllegalStateException("User photo cannot be decoded");
							}

						} catch (Exception e) {
							e.printStackTrace();

							revealImage = BitmapFactory
									.decodeResource(context.getResources(),
											getResources().getIdentifier("bg" + bgIndex + "_1", "drawable",
													getPackageName()));

							revealImage = Bitmap.createScaledBitmap(revealImage, metrics.widthPixels, metrics.heightPixels, true);
						}
					} else {
						revealImage = BitmapFactory.decodeResource(context.getResources(), getResources()
								.getIdentifier("bg" + bgIndex + "_1", "drawable", getPackageName()));
						revealImage = Bitmap.createScaledBitmap(revealImage, metrics.widthPixels, metrics.heightPixels, true);
					}

					// REPEAT tiling keeps the shader defined beyond the bitmap's edges, which
					// matters when the unscaled user photo is smaller than the screen.
					Shader shader = new BitmapShader(revealImage, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

					brushPaint.setShader(shader);

					// Full-screen ARGB_8888 buffer that keeps all strokes between frames; it
					// starts fully transparent, so only the background shows until it is painted.
					drawBuffer = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels,
							Bitmap.Config.ARGB_8888);
					bufferCanvas = new Canvas(drawBuffer);

					background = BitmapFactory.decodeResource(context.getResources(),
							getResources().getIdentifier("bg" + bgIndex, "drawable", getPackageName()));
					background = Bitmap.createScaledBitmap(background, metrics.widthPixels, metrics.heightPixels, true);

					// The array is always allocated, even when frames are not loaded, because
					// draw() indexes it on every frame.
					gifFrames = new Bitmap[Integer.parseInt(getString(R.string.gif_num))];

					gifEnabled = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)
							.getBoolean("PREF_ENABLE_GIF", true);

					// Frames load only when the user toggle is on and the has_gif resource equals
					// 1; each is scaled to full screen.
					if (gifEnabled && (Integer.parseInt(getString(R.string.has_gif))) == 1) {
						for (int i = 0; i < Integer.parseInt(getString(R.string.gif_num)); i++) {
							try {
								gifFrames[i] = BitmapFactory.decodeResource(
										context.getResources(),
										getResources().getIdentifier("gif_" + i, "drawable", context.getPackageName()));
								gifFrames[i] = Bitmap.createScaledBitmap(gifFrames[i], metrics.widthPixels,
										metrics.heightPixels, true);
							} catch (Exception | OutOfMemoryError e) {
								e.printStackTrace();

								// A frame that fails to decode, including on OutOfMemoryError, is
								// left null, so the loop keeps going and the remaining frames
								// still load.
								gifFrames[i] = null;
							}

						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();

				Toast.makeText(context, "Error loading wallpaper", Toast.LENGTH_SHORT).show();
			}

		}

		private void curveAlongY(float x, float y) {
			// Vertical mode continues the stroke while it stays within 20 px of the start
			// horizontally or has moved at least 40 px vertically. For example, a start at
			// (100,100) and a move to (150,110) fails both, so the path restarts there without
			// moving downX/downY.
			if (Math.abs(downX - x) <= 20 || Math.abs(downY - y) >= 40) {
				boolean oldDirection = movingDown;
				// Moving down the screen (y growing) selects erasing and moving up selects
				// painting.
				movingDown = (lastY <= y);

				if (oldDirection != movingDown) {

					// On a reversal, the old path is closed to this point and a new stroke starts
					// here, so the next draw applies the new paint only to the new segment.
					lineTo(x, y);
					startStroke(x, y);
					return;
				}

				// Using the last point as the control and the midpoint as the end smooths the
				// stroke into connected quadratic curves.
				path.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
				lastX = x;
				lastY = y;
			} else {
				path = new Path();
				path.reset();
				path.moveTo(x, y);

				lastX = x;
				lastY = y;
			}
		}

		private void curveAlongX(float x, float y) {
			// Horizontal mode, mirrored from curveAlongY: the stroke continues while it has moved
			// at least 40 px horizontally or stays within 20 px vertically, and moving right
			// selects erasing.
			if (Math.abs(downX - x) >= 40 || Math.abs(downY - y) <= 20) {

				boolean oldDirection = movingDown;

				movingDown = (lastX <= x);

				if (oldDirection != movingDown) {
					lineTo(x, y);
					startStroke(x, y);
					return;
				}

				path.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);

				lastX = x;
				lastY = y;
			} else {
				path = new Path();
				path.reset();
				path.moveTo(x, y);

				lastX = x;
				lastY = y;
			}
		}

		/**
		 * The surface is composed from scratch each call: background, then the current path into
		 * the buffer, then the buffer, then the overlay frame. The current path is redrawn into
		 * the buffer on every call.
		 */
		public void draw() {

			final SurfaceHolder holder = getSurfaceHolder();
			Canvas canvas = null;
			try {

				if (holder.getSurface().isValid()) {
					canvas = holder.lockCanvas();
					if (canvas != null) {
						try {

							// Clears the previous frame so transparent parts of the bitmaps below
							// do not show stale pixels.
							canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

							if (background != null) {
								canvas.drawBitmap(background, 0, 0, null);
							}

							if (movingDown) {
								bufferCanvas.drawPath(path, eraserPaint);
							} else {
								bufferCanvas.drawPath(path, brushPaint);

								// Also painted straight onto the screen, although the buffer drawn
								// next already holds the same stroke.
								canvas.drawPath(path, brushPaint);
							}

							if (drawBuffer != null) {
								canvas.drawBitmap(drawBuffer, 0, 0, null);
							}

							if (gifFrames[frameIndex] != null
									&& Integer.parseInt(getString(R.string.has_gif)) == 1) {
								canvas.drawBitmap(gifFrames[frameIndex], 0, 0, null);
							}

							holder.unlockCanvasAndPost(canvas);
						} catch (Exception | OutOfMemoryError e) {
							e.printStackTrace();
							try {
								// Unlocking even after a failure keeps the surface from staying
								// locked, which would block every later lockCanvas.
								holder.unlockCanvasAndPost(canvas);
							} catch (Exception e2) {
								e2.printStackTrace();
							}
						}
					}

				}
			} catch (Exception | OutOfMemoryError e) {
				e.printStackTrace();
				holder.unlockCanvasAndPost(canvas);
			}
		}

		public void lineTo(float x, float y) {
			path.lineTo(x, y);
		}

		public void handleMove(float x, float y) {
			// Moves shorter than the threshold on both axes are ignored, for example from
			// (100,100) to (110,115) is dropped while (110,125) is processed.
			float distanceX = Math.abs(x - lastX);
			float distanceY = Math.abs(y - lastY);

			if (distanceX < thresholdX && distanceY < thresholdY) {

				return;
			}

			// The updown_leftright resource picks the axis: 1 selects vertical strokes, any other
			// value horizontal.
			if (Integer.parseInt(getString(R.string.updown_leftright)) == 1) {
				curveAlongY(x, y);
			} else {
				curveAlongX(x, y);
			}

		}

		/**
		 * Resets both the last point and the start point, so drift checks in the curve methods are
		 * measured from here.
		 */
		public void startStroke(float x, float y) {
			path = new Path();
			path.reset();

			path.moveTo(x, y);
			lastX = x;
			lastY = y;
			downX = x;
			downY = y;

		}

		@Override
		public void onDestroy() {

			try {

				if (background != null) {
					background.recycle();
					background = null;
				}

				if (drawBuffer != null) {
					drawBuffer.recycle();
					drawBuffer = null;
				}

				// gifFrames is always allocated by setup, but a failure in setup before allocation
				// would leave it null here, and that exception is caught.
				for (int i = 0; i < gifFrames.length; i++) {

					if (gifFrames[i] != null) {
						gifFrames[i].recycle();
						gifFrames[i] = null;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			super.onDestroy();

			System.gc();
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			// Runs on every size or format change, including the first one after creation, so this
			// is where the engine first gets its bitmaps.
			setup(MyWallpaper.this);
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				needsRedraw = true;
				startStroke(x, y);
				draw();

				break;

			case MotionEvent.ACTION_MOVE:
				// Touch drawing takes over during a move; ACTION_DOWN and ACTION_UP turn
				// frame-loop drawing back on.
				needsRedraw = false;
				handleMove(x, y);
				draw();

				break;

			case MotionEvent.ACTION_UP:
				needsRedraw = true;
				lineTo(x, y);
				draw();

				break;

			}

			super.onTouchEvent(event);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {

			super.onVisibilityChanged(visible);

			try {
				/*
				 * reload when any setting changed
				 */

				if (photoEnabled != getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean(
						"PREF_ENABLE_PHOTO", false)
						|| photoCounter != getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt(
								"PREF_SHARED_COUNTER", 0)
						|| blurEnabled != getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean(
								"PREF_ENABLE_BLUR", true)
						|| gifEnabled != getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean(
								"PREF_ENABLE_GIF", true)
						|| bgIndex != getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt(
								"PREF_SELECTED_BG", 0)
						|| brushWidth != (30 + appContext.getSharedPreferences(appContext.getPackageName(), Context.MODE_PRIVATE)
								.getInt("PREF_FINGER_WIDTH", 50)) * metrics.density) {
					// brushWidth is recomputed with the same (30 + width) * density formula as
					// setup, so an unchanged finger width compares equal and does not force a
					// reload.
					setup(appContext);
				}

				draw();

				if ((Integer.parseInt(getString(R.string.has_gif))) == 1) {

					// Pending frame messages are removed first so that repeated visibility changes
					// never start a second parallel frame loop.
					frameHandler.removeMessages(1);
					frameHandler.sendEmptyMessage(1);
				}

			} catch (Exception e) {

				e.printStackTrace();

				Toast.makeText(getApplicationContext(), "Error loading wallpaper", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
