package fortune.freewallpaper.touchcoloringdollwallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.stream.util.StreamUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import fortune.freewallpaper.touchcoloringdollwallpaper.adapter.BackgroundAdapter;

/**
 * Lets the user pick one of the backgrounds, or a photo of their own that MyWallpaper reveals in
 * place of bg<N>_1.
 */
public class ChooseBGActivity extends Activity {
	private static final int PICK_PHOTO = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_bg);

		RecyclerView recyclerView = findViewById(R.id.rvBG);
		recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
		recyclerView.setAdapter(new BackgroundAdapter(this));

		findViewById(R.id.btnPhoto).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.setType("image/*");
						startActivityForResult(intent, PICK_PHOTO);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != PICK_PHOTO || resultCode != RESULT_OK || data == null) {
			return;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			// A copy of the app's own, so the wallpaper can still read it after the picker's
			// permission has gone.
			File photo = new File(getFilesDir(), "user_photo");
			in = getContentResolver().openInputStream(data.getData());
			out = new FileOutputStream(photo);
			StreamUtil.copy(in, out, null, 32 * 1024);

			SharedPreferences prefs = getSharedPreferences(getPackageName(),
					Context.MODE_PRIVATE);
			// The counter changes even when the path stays the same, so the wallpaper reloads.
			prefs.edit().putString("PREF_USER_PHOTO", photo.getAbsolutePath())
					.putBoolean("PREF_ENABLE_PHOTO", true)
					.putInt("PREF_SHARED_COUNTER", prefs.getInt("PREF_SHARED_COUNTER", 0) + 1)
					.apply();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			StreamUtil.closeQuietly(in);
			StreamUtil.closeQuietly(out);
		}
	}
}
