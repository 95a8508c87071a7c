/*
 * Builds and binds radio rows on top of BaseRecyclerAdapter, which handles the header and footer
 * and calls onCreateItemHolder and onBindItem only for normal rows. Each bind sets the name and
 * tags in colours chosen by the dark-mode setting and loads the artwork from a URL built with
 * urlHost. It also wires the heart and the menu button to two abstract hooks that subclasses
 * implement. Offline files hide the heart.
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

import com.like.LikeButton;
import com.like.OnLikeListener;
import com.talrevio.radiorelax.R;
import com.talrevio.radiorelax.model.RadioModel;
import com.talrevio.radiorelax.ypylibs.imageloader.GlideImageLoader;

import java.util.ArrayList;

/**
 * Radio rows: artwork, name, tags, a favorite heart and a menu button. Layout type 1 is a list
 * row, the others a grid card; dark mode changes the text colours.
 */
public abstract class BaseRadioAdapter<T extends RadioModel> extends BaseRecyclerAdapter<T> {
    /**
     * Passed to the model's getArtWork to build each row's image URL.
     */
    protected final String urlHost;
    /**
     * Width in pixels forced on grid cards; list rows keep the width their layout gives them.
     */
    protected final int itemSize;
    /**
     * 1 selects the list layout; any other value selects the grid card.
     */
    protected final int layoutType;

    public BaseRadioAdapter(Context context, ArrayList<T> listModels, View headerView, String urlHost, int itemSize, int layoutType) {
        super(context, listModels, headerView);
        this.urlHost = urlHost;
        this.itemSize = itemSize;
        this.layoutType = layoutType;
    }

    protected abstract void onFavoriteClicked(T model, boolean isFavorite);

    protected abstract void onMenuClicked(View view, T model);

    @Override
    protected RecyclerView.ViewHolder onCreateItemHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(layoutType == 1 ? R.layout.item_radio_list : R.layout.item_radio_grid, parent, false);
        // Inflating with the parent (without attaching) gives the view layout params, so
        // getLayoutParams is set here; only grid cards are resized.
        if (layoutType != 1) {
            view.getLayoutParams().width = itemSize;
        }
        return new RadioHolder(view);
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder viewHolder, T model) {
        RadioHolder holder = (RadioHolder) viewHolder;
        // Read on every bind, so rows rebound after the setting changes pick up the new colours.
        boolean isDarkMode = SettingManager.isDarkMode(context);
        holder.tvName.setText(model.getName());
        holder.tvName.setTextColor(ContextCompat.getColor(context, isDarkMode ? R.color.dark_text_main_color : R.color.list_view_color_main_text));
        holder.tvTags.setText(model.getTags());
        holder.tvTags.setTextColor(ContextCompat.getColor(context, isDarkMode ? R.color.dark_text_second_color : R.color.list_view_color_secondary_text));
        GlideImageLoader.displayImage(context, holder.imgRadio, model.getArtWork(urlHost), R.drawable.ic_rect_img_default);
        holder.btnFavorite.setVisibility(model.isOfflineFile() ? View.GONE : View.VISIBLE);
        holder.btnFavorite.setLiked(model.isFavorite());
        // The listener is replaced on every bind, so a recycled holder reports clicks for the
        // model it now shows.
        holder.btnFavorite.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                onFavoriteClicked(model, true);
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                onFavoriteClicked(model, false);
            }
        });
        // The tapped view is passed along with the model, so the hook knows which view was
        // pressed.
        holder.btnMenu.setOnClickListener(v -> onMenuClicked(v, model));
    }

    /**
     * Holds every view a radio row may show. imgDrag and btnUpload are used only by subclasses,
     * and findViewById gives null for any id the inflated layout lacks.
     */
    public static class RadioHolder extends RecyclerView.ViewHolder {
        public final ImageView imgRadio;
        public final TextView tvName;
        public final TextView tvTags;
        public final LikeButton btnFavorite;
        public final ImageView btnMenu;
        public final View imgDrag;
        public final TextView btnUpload;

        RadioHolder(View view) {
            super(view);
            imgRadio = view.findViewById(R.id.img_radio);
            tvName = view.findViewById(R.id.tv_name);
            tvTags = view.findViewById(R.id.tv_tags);
            btnFavorite = view.findViewById(R.id.btn_favorite);
            btnMenu = view.findViewById(R.id.btn_menu);
            imgDrag = view.findViewById(R.id.img_drag);
            btnUpload = view.findViewById(R.id.btn_upload);
        }
    }
}
