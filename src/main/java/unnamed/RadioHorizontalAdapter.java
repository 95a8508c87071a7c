/*
 * Forwards the card clicks of a horizontal section to two separate, optional listeners: one for
 * favourites and one for the menu. Each callback is dropped when its own listener is unset.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.talrevio.radiorelax.model.RadioModel;

import java.util.ArrayList;

/**
 * The cards of a horizontal section.
 */
public class RadioHorizontalAdapter extends BaseRadioAdapter<RadioModel> {

    /**
     * Split from the menu listener so a section can handle favourites without handling the menu.
     */
    public interface OnFavoriteListener {
        void onFavorite(RadioModel model, boolean isFavorite);
    }

    public interface OnMenuListener {
        void onMenu(View view, RadioModel model);
    }

    private OnFavoriteListener onFavoriteListener;
    private OnMenuListener onMenuListener;

    public RadioHorizontalAdapter(Context context, ArrayList<RadioModel> listModels, String urlHost, int itemSize) {
        // There is no header view, and the layout type is fixed to 2 for every instance.
        super(context, listModels, null, urlHost, itemSize, 2);
    }

    public void setOnFavoriteListener(OnFavoriteListener onFavoriteListener) {
        this.onFavoriteListener = onFavoriteListener;
    }

    public void setOnMenuListener(OnMenuListener onMenuListener) {
        this.onMenuListener = onMenuListener;
    }

    @Override
    protected void onFavoriteClicked(RadioModel model, boolean isFavorite) {
        // A null check on each listener, so either listener may be left unset.
        if (onFavoriteListener != null) {
            onFavoriteListener.onFavorite(model, isFavorite);
        }
    }

    @Override
    protected void onMenuClicked(View view, RadioModel model) {
        if (onMenuListener != null) {
            onMenuListener.onMenu(view, model);
        }
    }
}
