/*
 * Sends the favourite and menu clicks raised by BaseRadioAdapter to a single OnRadioListener.
 * Without a listener, both clicks are ignored.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.talrevio.radiorelax.model.RadioModel;

import java.util.ArrayList;

public class RadioAdapter extends BaseRadioAdapter<RadioModel> {

    public interface OnRadioListener {
        void onFavorite(RadioModel model, boolean isFavorite);

        /**
         * The play flag lets one callback serve several callers; this adapter always passes false.
         */
        void onShowMenu(View view, RadioModel model, boolean play);
    }

    private OnRadioListener onRadioListener;

    /**
     * Builds the adapter without a header view by passing null to the full constructor.
     */
    public RadioAdapter(Context context, ArrayList<RadioModel> listModels, String urlHost, int itemSize, int layoutType) {
        this(context, listModels, null, urlHost, itemSize, layoutType);
    }

    public RadioAdapter(Context context, ArrayList<RadioModel> listModels, View headerView, String urlHost, int itemSize, int layoutType) {
        super(context, listModels, headerView, urlHost, itemSize, layoutType);
    }

    public void setOnRadioListener(OnRadioListener onRadioListener) {
        this.onRadioListener = onRadioListener;
    }

    @Override
    protected void onFavoriteClicked(RadioModel model, boolean isFavorite) {
        // There is no listener until setOnRadioListener is called, so a click before that does
        // nothing.
        if (onRadioListener != null) {
            onRadioListener.onFavorite(model, isFavorite);
        }
    }

    @Override
    protected void onMenuClicked(View view, RadioModel model) {
        // Menu clicks from this adapter never ask to play.
        if (onRadioListener != null) {
            onRadioListener.onShowMenu(view, model, false);
        }
    }
}
