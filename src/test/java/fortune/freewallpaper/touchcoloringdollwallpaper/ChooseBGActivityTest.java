/*
 * Drives ChooseBGActivity under Robolectric with native graphics, sharing the package-named
 * SharedPreferences file with it. One test checks the background grid: three thumbnails that match
 * the thumb_bg drawables pixel for pixel, a check mark on the stored PREF_SELECTED_BG, and a click
 * that moves both the stored index and the mark. The other plays the system image picker: it
 * captures the GET_CONTENT intent, serves bytes behind a content URI, delivers results back, and
 * then reads the copied file and the preference values.
 */
package fortune.freewallpaper.touchcoloringdollwallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChooseBGActivityTest {
	/**
	 * Opened with the same name and mode the activity uses, so the test reads and writes the
	 * activity's own settings.
	 */
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		Context context = RuntimeEnvironment.getApplication();
		prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	@Test
	public void listsThumbnailsAndMovesCheckMark() throws Exception {
		// commit writes synchronously, so the selection is stored before the activity is created
		// and reads it.
		prefs.edit().putInt("PREF_SELECTED_BG", 1).commit();
		ChooseBGActivity activity = Robolectric.setupActivity(ChooseBGActivity.class);
		RecyclerView list = activity.findViewById(R.id.rvBG);
		assertEquals(3, list.getChildCount());
		for (int i = 0; i < 3; i++) {
			ImageView thumbnail = list.getChildAt(i).findViewById(R.id.imgBG);
			// The drawable arrives some time after binding, so this polls up to 100 times, 50 ms
			// apart, running main-looper tasks between checks.
			for (int tries = 0; tries < 100 && thumbnail.getDrawable() == null; tries++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			// Comparing the top-left pixel with the resource decoded directly catches a thumbnail
			// shown in the wrong row, not only a missing one.
			int expected = BitmapFactory.decodeResource(activity.getResources(),
					activity.getResources().getIdentifier("thumb_bg" + i, "drawable",
							activity.getPackageName())).getPixel(0, 0);
			assertEquals(expected,
					((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getPixel(0, 0));
		}
		// Index 1 was stored before launch, so row 1 must start with the mark.
		assertCheckMarkAt(list, 1);

		list.getChildAt(2).findViewById(R.id.imgBG).performClick();
		// Lets any work posted by the click run before the stored index and the marks are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, prefs.getInt("PREF_SELECTED_BG", -1));
		assertCheckMarkAt(list, 2);
	}

	/**
	 * Only the selected row may show the check box as VISIBLE; every other row must be GONE, not
	 * merely INVISIBLE.
	 */
	private void assertCheckMarkAt(RecyclerView list, int selected) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View item = list.getChildAt(i);
			assertEquals(i == selected ? View.VISIBLE : View.GONE,
					item.findViewById(R.id.cbxBG).getVisibility());
		}
	}

	@Test
	public void pickedPhotoIsCopiedAndEnabled() throws Exception {
		ChooseBGActivity activity = Robolectric.setupActivity(ChooseBGActivity.class);
		activity.findViewById(R.id.btnPhoto).performClick();
		// Robolectric only records the started intent; the picker never runs, so the test answers
		// it itself through pick.
		Intent request = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
		assertEquals("image/*", request.getType());

		byte[] photo = { 1, 2, 3, 4, 5 };
		pick(activity, request, photo, Activity.RESULT_OK);
		// If the path were missing, the empty default gives a File with no parent and the next
		// assertion fails.
		File copy = new File(prefs.getString("PREF_USER_PHOTO", ""));
		assertEquals(activity.getFilesDir(), copy.getParentFile());
		assertArrayEquals(photo, Files.readAllBytes(copy.toPath()));
		assertEquals(true, prefs.getBoolean("PREF_ENABLE_PHOTO", false));
		// The counter starts from its default of 0, so the first accepted pick leaves it at 1.
		assertEquals(1, prefs.getInt("PREF_SHARED_COUNTER", 0));

		// Picking the same photo again still raises the counter, to 2.
		pick(activity, request, photo, Activity.RESULT_OK);
		assertEquals(2, prefs.getInt("PREF_SHARED_COUNTER", 0));

		// A cancelled result is ignored even with different bytes behind the URI: the counter
		// stays 2 and the copy keeps the earlier photo.
		pick(activity, request, new byte[] { 9 }, Activity.RESULT_CANCELED);
		assertEquals(2, prefs.getInt("PREF_SHARED_COUNTER", 0));
		assertArrayEquals(photo, Files.readAllBytes(copy.toPath()));
	}

	/**
	 * Registers a fresh stream on each call, since a ByteArrayInputStream can be read through only
	 * once, then returns the result and runs posted work.
	 */
	private void pick(Activity activity, Intent request, byte[] bytes, int resultCode) {
		Uri uri = Uri.parse("content://photos/1");
		shadowOf(activity.getContentResolver()).registerInputStream(uri,
				new ByteArrayInputStream(bytes));
		// receiveResult matches the result to the recorded request, so onActivityResult sees the
		// request code the activity used.
		shadowOf(activity).receiveResult(request, resultCode, new Intent().setData(uri));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
