/*
 * Drives MyWallpaper's engine directly with a fake surface whose canvas draws into a 320 x 470
 * bitmap, so tests can read the pixels drawn. setUp puts the surface and the drawing-allowed flag
 * into framework fields by reflection; start reports the surface size, and becomeVisible sets the
 * reported visibility before calling onVisibilityChanged. The tests check that upward strokes
 * reveal a second picture and downward ones erase it, stroke width and blur, the two-frame
 * animation and its pause, background and photo choice with fallback, and reloading settings when
 * visible again.
 */
package fortune.freewallpaper.touchcoloringdollwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.Surface;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** Plays the Android system's part: a surface on a test bitmap, drawing allowed and visibility. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyWallpaperTest {
	/**
	 * Expected colours: BG0 away from any stroke, BG0_1 under an upward stroke, BG1 after
	 * switching to background 1.
	 */
	private static final int BG0 = 0xFF1565C0, BG0_1 = 0xFFF9A825, BG1 = 0xFF2E7D32;
	private MyWallpaper service;
	private MyWallpaper.WallpaperEngine engine;
	private SharedPreferences prefs;
	private Bitmap screen;

	@Before
	public void setUp() throws Exception {
		service = Robolectric.setupService(MyWallpaper.class);
		prefs = service.getSharedPreferences(service.getPackageName(), Context.MODE_PRIVATE);
		// The tests rely on onCreateEngine returning the engine type that exposes frameIndex.
		engine = (MyWallpaper.WallpaperEngine) service.onCreateEngine();
		screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		// lockCanvas hands out a canvas on the test bitmap each time, and unlockCanvasAndPost does
		// nothing, so whatever the engine draws stays readable in screen.
		Surface surface = new Surface() {
			@Override
			public boolean isValid() {
				return true;
			}

			@Override
			public Canvas lockCanvas(Rect dirty) {
				return new Canvas(screen);
			}

			@Override
			public void unlockCanvasAndPost(Canvas canvas) {
			}
		};
		set(Class.forName("com.android.internal.view.BaseSurfaceHolder"),
				engine.getSurfaceHolder(), "mSurface", surface);
		set(WallpaperService.Engine.class, engine, "mDrawingAllowed", true);
	}

	private static void set(Class<?> type, Object target, String name, Object value)
			throws Exception {
		// getDeclaredField looks only in the given class, which is why callers name the framework
		// class that declares the field.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	private void start() {
		// The size matches the test bitmap, so engine coordinates equal bitmap pixels; every test
		// calls this before touching or checking pixels.
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 320, 470);
	}

	private void becomeVisible(boolean visible) throws Exception {
		set(WallpaperService.Engine.class, engine, "mReportedVisible", visible);
		engine.onVisibilityChanged(visible);
	}

	private void stroke(float x, float fromY, float toY) {
		touch(MotionEvent.ACTION_DOWN, x, fromY);
		// Moves come in 40-pixel steps strictly between the ends: from 400 to 100 they are 360,
		// 320 and so on down to 120, then UP at 100.
		float step = fromY < toY ? 40 : -40;
		for (float y = fromY + step; step > 0 ? y < toY : y > toY; y += step) {
			touch(MotionEvent.ACTION_MOVE, x, y);
		}
		touch(MotionEvent.ACTION_UP, x, toY);
	}

	private void touch(int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		engine.onTouchEvent(event);
		event.recycle();
	}

	private static void assertColor(int expected, int actual) {
		// Compares all four 8-bit channels, each allowed to differ by up to 6, to absorb rounding
		// in blending and image decoding.
		for (int shift = 0; shift < 32; shift += 8) {
			int difference = ((expected >> shift) & 0xFF) - ((actual >> shift) & 0xFF);
			assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected),
					Math.abs(difference) <= 6);
		}
	}

	private boolean frameShown(int frame) {
		// gif_0 and gif_1 are white squares at opposite corners of their 36 x 64 frame.
		return frame == 0 ? screen.getPixel(70, 58) == Color.WHITE
				: screen.getPixel(248, 411) == Color.WHITE;
	}

	@Test
	public void strokeUpRevealsAndStrokeDownErases() {
		start();
		stroke(160, 400, 100);
		// The stroke centre shows the revealed picture while the far left edge at x 20 keeps the
		// first one.
		assertColor(BG0_1, screen.getPixel(160, 250));
		assertColor(BG0, screen.getPixel(20, 250));
		// (30 + 50) dp wide at density 1, with a blurred edge.
		assertColor(BG0_1, screen.getPixel(160 + 30, 250));
		assertColor(BG0, screen.getPixel(160 + 80, 250));
		// Halfway out the pixel matches neither colour, which is the blurred band.
		int edge = screen.getPixel(160 + 50, 250);
		assertNotEquals(BG0_1, edge);
		assertNotEquals(BG0, edge);

		// A downward stroke over the same line restores the first picture.
		stroke(160, 100, 400);
		assertColor(BG0, screen.getPixel(160, 250));
	}

	@Test
	public void strokeEdgeIsSharpWithoutBlurAndFollowsFingerWidth() {
		// With blur off and width 10 the edge is sharp: revealed 19 pixels from the centre,
		// untouched at 21.
		prefs.edit().putBoolean("PREF_ENABLE_BLUR", false).putInt("PREF_FINGER_WIDTH", 10).commit();
		start();
		stroke(160, 400, 100);
		assertColor(BG0_1, screen.getPixel(160 + 19, 250));
		assertColor(BG0, screen.getPixel(160 + 21, 250));
	}

	@Test
	public void framesFollowEachOtherWhileVisible() throws Exception {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		start();
		becomeVisible(true);
		// After becoming visible the first posted frame shows frame 1, and the next frame is
		// scheduled between 1 and 100 ms later.
		looper.idle();
		assertTrue(frameShown(1) && !frameShown(0));
		long delay = looper.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
		assertTrue(delay > 0 && delay <= 100);
		// runOneTask runs just the next scheduled frame, so the frames alternate one per task.
		looper.runOneTask();
		assertTrue(frameShown(0) && !frameShown(1));
		looper.runOneTask();
		assertTrue(frameShown(1) && !frameShown(0));

		// Once hidden, a whole second passes without any frame advancing, leaving frameIndex at 1.
		becomeVisible(false);
		looper.idleFor(Duration.ofSeconds(1));
		assertEquals(1, engine.frameIndex);
	}

	@Test
	public void noFramesWhenGifIsOff() throws Exception {
		// With GIF off, three 100 ms ticks pass and neither frame square is ever drawn.
		prefs.edit().putBoolean("PREF_ENABLE_GIF", false).commit();
		start();
		becomeVisible(true);
		for (int tick = 0; tick < 3; tick++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			assertTrue(!frameShown(0) && !frameShown(1));
		}
	}

	@Test
	public void selectedBackgroundAndUserPhoto() throws Exception {
		// Writes a solid cyan PNG into the files directory and points the photo setting at it,
		// with background 2 selected.
		File photo = new File(service.getFilesDir(), "photo.png");
		Bitmap cyan = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		cyan.eraseColor(Color.CYAN);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			cyan.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		prefs.edit().putInt("PREF_SELECTED_BG", 2).putBoolean("PREF_ENABLE_PHOTO", true)
				.putString("PREF_USER_PHOTO", photo.getPath()).commit();
		start();
		stroke(160, 400, 100);
		// Away from the stroke background 2 shows; under it the photo replaces the second picture.
		assertColor(0xFF6A1B9A, screen.getPixel(20, 250));
		assertColor(Color.CYAN, screen.getPixel(160, 250));

		// A deleted photo falls back to the selected background's second picture.
		photo.delete();
		// Changing the counter and becoming visible again is what the test uses to make the engine
		// reload its settings and the missing photo.
		prefs.edit().putInt("PREF_SHARED_COUNTER", 1).commit();
		becomeVisible(true);
		stroke(160, 400, 100);
		assertColor(0xFFFF7043, screen.getPixel(160, 250));
	}

	@Test
	public void reloadsChangedSettingWhenVisibleAgain() throws Exception {
		start();
		becomeVisible(true);
		assertColor(BG0, screen.getPixel(20, 250));
		// The selection changes while the wallpaper is hidden; becoming visible must pick it up
		// without a restart.
		becomeVisible(false);
		prefs.edit().putInt("PREF_SELECTED_BG", 1).commit();
		becomeVisible(true);
		assertColor(BG1, screen.getPixel(20, 250));
	}
}
