/*
 * Lets the user choose a finger width with a seek bar, with a square preview of a finger image
 * scaled to the chosen value. The width is read from preferences on creation, with 65 as the
 * default, and saved only when Done is tapped; closing the dialog any other way discards the
 * change. The preview height is measured once, after the first layout pass. Each seek bar change
 * then rescales the image against that height.
 */
package fortune.freewallpaper.touchcoloringdollwallpaper.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;

import fortune.freewallpaper.touchcoloringdollwallpaper.R;

public class FingerWidthDialog extends Dialog
{
    private Context context;
    private int fingerWidth;

    private int previewHeight;
    private ImageView previewView;
    private Bitmap fingerBitmap;

    public FingerWidthDialog(Context context)
    {
        super(context);
        this.context = context;
    }

    private void updatePreview(int height, Bitmap bmp)
    {
        // The side length is (fingerWidth + 20) percent of height, so the default 65 with a height
        // of 200 gives a 170 by 170 preview.
        Bitmap scaledBmp = Bitmap.createScaledBitmap(bmp, (fingerWidth + 20) * height / 100, height * (fingerWidth + 20) / 100, true);
        previewView.setImageBitmap(scaledBmp);
    }

    class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
    {
        @Override
        public void onGlobalLayout()
        {
            // ensure this method called one time
            previewView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            // Uses 80 percent of the measured height; for example, 250 pixels gives 200.
            previewHeight = (int)(previewView.getMeasuredHeight() - (previewView.getMeasuredHeight() * 0.2f));
            updatePreview(previewHeight, fingerBitmap);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_finger_width);

        try
        {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


        fingerBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.finger_width);
        previewView = findViewById(R.id.imgSize);
        // The height is read in a layout listener because the view still measures zero during
        // onCreate.
        previewView.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener());
        findViewById(R.id.txtDone).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                SharedPreferences sharedPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                sharedPrefs.edit().putInt("PREF_FINGER_WIDTH", fingerWidth).apply();
                dismiss();
            }
        });

        SharedPreferences sharedPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        fingerWidth = sharedPrefs.getInt("PREF_FINGER_WIDTH", 65);

        SeekBar seekBar = findViewById(R.id.seekBar);
        // Progress is set before the listener is attached, so this initial value triggers no
        // rescale. The first preview comes from the layout listener instead.
        seekBar.setProgress(fingerWidth);
        seekBar.setOnSeekBarChangeListener(new WidthChangeListener());
    }

    class WidthChangeListener implements SeekBar.OnSeekBarChangeListener
    {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            fingerWidth = progress;
            updatePreview(previewHeight, fingerBitmap);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
        }
    }
}
