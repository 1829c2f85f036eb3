/*
 * Runs CustomizeActivity under Robolectric and checks each control against the package-named
 * preferences the wallpaper reads. The tests cover launching from the launcher, the GIF and blur
 * toggles with their button images, the intents started by the preview and background buttons, and
 * the finger-width dialog. setUp builds a new activity before every test and opens the same
 * preferences file, so every test acts through the real clicks and then reads back what was
 * stored.
 */
package fortune.freewallpaper.touchcoloringdollwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.SeekBar;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import fortune.freewallpaper.touchcoloringdollwallpaper.dialog.FingerWidthDialog;

@RunWith(RobolectricTestRunner.class)
public class CustomizeActivityTest {
	private CustomizeActivity activity;
	private SharedPreferences wallpaperPrefs;

	@Before
	public void setUp() {
		activity = Robolectric.setupActivity(CustomizeActivity.class);
		wallpaperPrefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
	}

	/** The app's start: the launcher activity, found and started as Android does. */
	@Test
	public void startsFromLauncher() {
		// Asks the package manager for the app's launcher entry the way a home screen does, then
		// expects exactly one match.
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launch, 0);
		assertEquals(1, found.size());
		launch.setClassName(context, found.get(0).activityInfo.name);
		// Builds the activity with the resolved launch intent and runs it through create, start
		// and resume.
		CustomizeActivity started = Robolectric.buildActivity(CustomizeActivity.class, launch)
				.setup().get();
		int[] controls = { R.id.previewbtn, R.id.txtChooseBG, R.id.touchsize, R.id.txtEnableGif,
				R.id.txtEnableBlur };
		for (int id : controls) {
			// isShown is true only when the view and each ancestor are visible and attached to a
			// window.
			assertTrue(started.findViewById(id).isShown());
		}
		// Output only, for reading in the test log; nothing here is asserted.
		System.out.println("Started " + found.get(0).activityInfo.name + " with "
				+ controls.length + " controls on screen");
	}

	@Test
	public void gifButtonTogglesFlag() {
		assertToggle(R.id.txtEnableGif, "PREF_ENABLE_GIF", R.drawable.btn_effect_unpress,
				R.drawable.btn_effect_press);
	}

	@Test
	public void blurButtonTogglesFlag() {
		assertToggle(R.id.txtEnableBlur, "PREF_ENABLE_BLUR", R.drawable.btn_blur_unpress,
				R.drawable.btn_blur_press);
	}

	/**
	 * The first click must turn the flag off and the second back on, so the flag is expected to
	 * start on; each getBoolean uses the opposite default so a missing key fails.
	 */
	private void assertToggle(int buttonId, String key, int offImage, int onImage) {
		ImageButton button = activity.findViewById(buttonId);
		button.performClick();
		assertFalse(wallpaperPrefs.getBoolean(key, true));
		// getCreatedFromResId tells which drawable resource the button shows after the click.
		assertEquals(offImage, shadowOf(button.getDrawable()).getCreatedFromResId());
		button.performClick();
		assertTrue(wallpaperPrefs.getBoolean(key, false));
		assertEquals(onImage, shadowOf(button.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void previewOpensThisWallpaper() {
		activity.findViewById(R.id.previewbtn).performClick();
		// Preview must ask the system's live-wallpaper screen to show MyWallpaper, named through
		// the component extra.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
		assertEquals(new ComponentName(activity, MyWallpaper.class),
				intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
	}

	@Test
	public void backgroundButtonStartsChooser() {
		activity.findViewById(R.id.txtChooseBG).performClick();
		assertEquals(ChooseBGActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/** Opens the finger-width dialog and moves its seek bar to the given width. */
	private Dialog openFingerWidthAt(int width) {
		activity.findViewById(R.id.touchsize).performClick();
		// The dialog is not held by the test, so it is fetched as the latest one Robolectric saw
		// shown.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof FingerWidthDialog);
		// Runs pending main-looper work before the seek bar is moved.
		shadowOf(Looper.getMainLooper()).idle();
		((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(width);
		return dialog;
	}

	@Test
	public void fingerWidthIsSavedOnlyByDone() {
		// Cancelling after moving the bar must leave the key absent, not merely unchanged.
		openFingerWidthAt(20).cancel();
		assertFalse(wallpaperPrefs.contains("PREF_FINGER_WIDTH"));

		Dialog dialog = openFingerWidthAt(20);
		// Done stores the bar's value, 20, and closes the dialog.
		dialog.findViewById(R.id.txtDone).performClick();
		assertEquals(20, wallpaperPrefs.getInt("PREF_FINGER_WIDTH", -1));
		assertFalse(dialog.isShowing());
	}
}
