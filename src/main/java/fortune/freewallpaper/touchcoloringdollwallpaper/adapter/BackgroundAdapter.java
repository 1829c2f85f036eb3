/*
 * Lists background thumbnails and tracks which one the user picked. Item n shows the drawable
 * named thumb_bg followed by n, loaded through Universal Image Loader without caching. The picked
 * index lives in selectedPosition, which starts from the saved preference and is written back on
 * each tap, so the choice survives restarts. Other code can read the choice under the same
 * preference key.
 */
package fortune.freewallpaper.touchcoloringdollwallpaper.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import fortune.freewallpaper.touchcoloringdollwallpaper.R;

public class BackgroundAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private Context context;
    private ImageLoader imageLoader;
    private ImageLoaderConfiguration loaderConfig;
    private DisplayImageOptions displayOptions;
    /**
     * Index of the checked thumbnail; 0 when nothing was saved, so the first background is checked
     * on a fresh install.
     */
    private int selectedPosition;

    public BackgroundAdapter(Context context)
    {
        super();
        this.context = context;

        SharedPreferences sharedPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        selectedPosition = sharedPrefs.getInt("PREF_SELECTED_BG", 0);

        this.loaderConfig = new ImageLoaderConfiguration.Builder(context)
                .build();

        // With no memory or disk cache, every bind decodes the thumbnail again from resources.
        this.displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .build();

        // The loader is a process-wide singleton, so it must be initialised before displayImage is
        // called.
        ImageLoader.getInstance().init(this.loaderConfig);
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type)
    {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        RecyclerView.ViewHolder viewholder;
        if (type != 1) {
            View view = inflater.inflate(R.layout.item_bg, viewGroup, false);
            viewholder = new BackgroundViewHolder(view);
        }
        else
        {
            View view = inflater.inflate(R.layout.item_bg, viewGroup, false);
            viewholder = new BackgroundViewHolder(view);
        }
        return viewholder;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Every item reports type 1, so onBindViewHolder always takes its binding branch.
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        int viewType = getItemViewType(position);

        if (viewType == 1)
        {
            BackgroundViewHolder holder = (BackgroundViewHolder) viewHolder;

            String resName = "thumb_bg" + position;
            int resId = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
            String imgUrl   = "drawable://" + resId;
            imageLoader.displayImage(imgUrl, holder.thumbnail, displayOptions);

            holder.checkMark.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemCount()
    {
        // The bgNum string resource must hold a plain integer such as 12, or parseInt throws. That
        // count must not exceed the number of thumb_bg drawables.
        return Integer.parseInt(this.context.getString(R.string.bgNum));
    }

    public class BackgroundViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        ImageView thumbnail;
        ImageView checkMark;

        BackgroundViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.imgBG);
            thumbnail.setOnClickListener(this);
            checkMark = view.findViewById(R.id.cbxBG);
        }

        @Override
        public void onClick(View v)
        {
            int previous = selectedPosition;
            // Both the old and the new rows are refreshed, so the check mark moves from the
            // previous thumbnail to the tapped one.
            selectedPosition = getAdapterPosition();
            notifyItemChanged(previous);
            notifyItemChanged(selectedPosition);

            SharedPreferences sharedPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            sharedPrefs.edit().putInt("PREF_SELECTED_BG", selectedPosition).apply();
        }
    }
}
