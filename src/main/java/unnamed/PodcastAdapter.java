/*
 * Binds podcast models into cards of one fixed width. onCreateItemHolder inflates item_podcast and
 * forces its width to itemSize. onBindItem fills the name, picks the name's colour from the stored
 * theme on every bind, and loads the artwork through Glide with a default image. Views are looked
 * up again on each bind instead of being cached in the holder.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talrevio.radiorelax.R;
import com.talrevio.radiorelax.itunes.model.PodCastModel;
import com.talrevio.radiorelax.ypylibs.imageloader.GlideImageLoader;

import java.util.ArrayList;

/**
 * Podcast cards: artwork and name; dark mode changes the name's colour.
 */
public class PodcastAdapter extends BaseRecyclerAdapter<PodCastModel> {
    /**
     * The card width in pixels, applied to every card's layout params.
     */
    private final int itemSize;

    public PodcastAdapter(Context context, ArrayList<PodCastModel> listModels, int itemSize) {
        super(context, listModels, null);
        this.itemSize = itemSize;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_podcast, parent, false);
        // Inflating with the parent (but not attaching) gives the view layout params, so this
        // width replaces the one from the layout file.
        view.getLayoutParams().width = itemSize;
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is enough here.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, PodCastModel model) {
        TextView name = holder.itemView.findViewById(R.id.tv_name);
        name.setText(model.getName());
        // The theme is read on each bind, so rows bound after a theme change get the new colour.
        name.setTextColor(ContextCompat.getColor(context, SettingManager.isDarkMode(context) ? R.color.dark_text_main_color : R.color.main_color_text));
        GlideImageLoader.displayImage(context, (ImageView) holder.itemView.findViewById(R.id.img_podcast),
                model.getArtWork(), R.drawable.ic_rect_img_default);
    }
}
