/*
 * Shows the wallpaper settings screen, with buttons that open the live-wallpaper preview for
 * MyWallpaper, a background picker and a finger-width dialog, plus two toggles for the animated
 * overlay and the blur. Each toggle keeps its own flag ("locked", "locked1") in the default shared
 * preferences. It also writes PREF_ENABLE_GIF or PREF_ENABLE_BLUR into the package-named
 * preferences, which MyWallpaper reads when it sets up and when it becomes visible. onCreate
 * resets both flags to false, so the first tap of a toggle after the screen opens turns its
 * feature off.
 */
package fortune.freewallpaper.touchcoloringdollwallpaper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;

import fortune.freewallpaper.touchcoloringdollwallpaper.dialog.FingerWidthDialog;

/**
 * The button images are not restored from the stored PREF_ENABLE_* values when the screen opens,
 * so they only reflect taps made while it is open.
 */
public class CustomizeActivity extends Activity {
	ImageButton gifButton, blurButton;
	SharedPreferences prefs;
	private boolean storageGranted = false;

	@Override
	public void onBackPressed() {
		finish();
	}

	@SuppressLint("ApplySharedPref")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_customize);
		prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// commit() writes synchronously, so both flags are already false before any click listener
		// below can read them.
		prefs.edit().putBoolean("locked", false).commit();
		prefs.edit().putBoolean("locked1", false).commit();
		gifButton = findViewById(R.id.txtEnableGif);

		blurButton = findViewById(R.id.txtEnableBlur);

		findViewById(R.id.previewbtn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// From API 16 the intent names MyWallpaper, so the system opens its
						// preview directly; older versions only get the general live-wallpaper
						// list.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							Intent intent = new Intent(
									WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
							intent.putExtra(
									WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
									new ComponentName(CustomizeActivity.this,
											MyWallpaper.class));
							startActivity(intent);
						} else {
							Intent intent = new Intent(
									WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
							startActivity(intent);
						}
					}
				});

		findViewById(R.id.txtChooseBG).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(CustomizeActivity.this,
								ChooseBGActivity.class));

					}
				});

		findViewById(R.id.txtEnableGif).setOnClickListener(
				new View.OnClickListener() {

					@SuppressLint("ApplySharedPref")
					@Override
					public void onClick(View v) {

						/**
						 * 
						 * 
						 * disable or enable Gif
						 * 
						 * 
						 * 
						 * 
						 * 
						 * 
						 * */
						if (prefs.getBoolean("locked", true)) {
							// The flag is true in this branch, so the value read on the next lines
							// is true: the overlay is switched on, and the flag flips to false so
							// the next tap takes the other branch.
							gifButton
									.setImageResource(R.drawable.btn_effect_press);
							getSharedPreferences(getPackageName(),
									Context.MODE_PRIVATE).edit()
									.putBoolean("PREF_ENABLE_GIF",
											prefs.getBoolean("locked", false))
									.apply();

							prefs.edit().putBoolean("locked", false).apply();

						} else {
							// The flag is false here, so PREF_ENABLE_GIF is written as false and
							// the flag becomes true for the next tap.
							gifButton
									.setImageResource(R.drawable.btn_effect_unpress);
							getSharedPreferences(getPackageName(),
									Context.MODE_PRIVATE).edit()
									.putBoolean("PREF_ENABLE_GIF",
											prefs.getBoolean("locked", true))
									.apply();

							prefs.edit().putBoolean("locked", true).apply();

						}
					}
				});

		findViewById(R.id.txtEnableBlur).setOnClickListener(
				new View.OnClickListener() {

					@SuppressLint("ApplySharedPref")
					@Override
					public void onClick(View v) {

						/**
						 * 
						 * 
						 * disable or enable Blur
						 * 
						 * 
						 * 
						 * 
						 * 
						 * 
						 * */
						if (prefs.getBoolean("locked1", true)) {
							// Same scheme as the overlay toggle, driven by "locked1": with the
							// flag true, PREF_ENABLE_BLUR is stored as true and the flag becomes
							// false.
							blurButton
									.setImageResource(R.drawable.btn_blur_press);
							getSharedPreferences(getPackageName(),
									Context.MODE_PRIVATE).edit()
									.putBoolean("PREF_ENABLE_BLUR",
											prefs.getBoolean("locked1", false))
									.apply();

							prefs.edit().putBoolean("locked1", false).apply();

						} else {
							// The flag is false here, so blur is stored as off and the flag is set
							// to true.
							blurButton
									.setImageResource(R.drawable.btn_blur_unpress);
							getSharedPreferences(getPackageName(),
									Context.MODE_PRIVATE).edit()
									.putBoolean("PREF_ENABLE_BLUR",
											prefs.getBoolean("locked1", true))
									.apply();

							prefs.edit().putBoolean("locked1", true).apply();

						}
					}
				});

		findViewById(R.id.touchsize).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						(new FingerWidthDialog(CustomizeActivity.this)).show();
					}
				});

		// True below API 23, where the permission is granted at install; otherwise true only if
		// READ_EXTERNAL_STORAGE has been granted at runtime.
		storageGranted = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
				|| ContextCompat.checkSelfPermission(this,
						Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
