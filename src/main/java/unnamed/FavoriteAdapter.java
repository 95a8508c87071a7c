/*
 * Extends the radio row adapter for favorites: clicks on the heart and the menu go to one
 * Listener, and in editable mode each row also shows a drag handle and an upload button. Touching
 * the handle asks OnStartDragListener to start a drag. DragItemCallback then calls onItemMove for
 * each step and onDragFinished once at the end, which passes the overall move to
 * OnItemMovedListener. Each listener is optional and is checked for null when it is used.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.talrevio.radiorelax.R;
import com.talrevio.radiorelax.model.RadioModel;

import java.util.ArrayList;

/**
 * Favorite rows: radio rows that, when editable, have a drag handle and an upload button.
 */
public class FavoriteAdapter extends BaseRadioAdapter<RadioModel> {

    public interface Listener {
        void onFavorite(RadioModel item, boolean isChecked);

        void onMenu(View popup, RadioModel item, boolean isChecked);
    }

    public interface OnItemMovedListener {
        void onItemMoved(int fromPosition, int toPosition);
    }

    public interface OnUploadListener {
        void onUpload(RadioModel model);
    }

    public interface OnStartDragListener {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }

    /**
     * Fixed at construction, so every row agrees on whether the handle and the upload button are
     * shown.
     */
    private final boolean editable;
    private Listener listener;
    private OnItemMovedListener onItemMovedListener;
    private OnUploadListener onUploadListener;
    private OnStartDragListener onStartDragListener;

    public FavoriteAdapter(Context context, ArrayList<RadioModel> listModels, String urlHost, int itemSize, int layoutType, boolean editable, View headerView) {
        super(context, listModels, headerView, urlHost, itemSize, layoutType);
        this.editable = editable;
    }

    public void setOnFavoriteListener(Listener listener) {
        this.listener = listener;
    }

    public void setOnItemMovedListener(OnItemMovedListener onItemMovedListener) {
        this.onItemMovedListener = onItemMovedListener;
    }

    public void setOnUploadListener(OnUploadListener onUploadListener) {
        this.onUploadListener = onUploadListener;
    }

    public void setOnStartDragListener(OnStartDragListener onStartDragListener) {
        this.onStartDragListener = onStartDragListener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onBindItem(RecyclerView.ViewHolder viewHolder, RadioModel model) {
        super.onBindItem(viewHolder, model);
        RadioHolder holder = (RadioHolder) viewHolder;
        holder.imgDrag.setVisibility(editable ? View.VISIBLE : View.GONE);
        holder.btnUpload.setVisibility(editable ? View.VISIBLE : View.GONE);
        holder.btnUpload.setText(model.isUploaded() ? R.string.title_uploaded : R.string.title_upload);
        // An uploaded model shows the uploaded title and a disabled button, so it cannot be sent
        // again from this row.
        holder.btnUpload.setEnabled(!model.isUploaded());
        holder.btnUpload.setOnClickListener(v -> {
            if (onUploadListener != null) {
                onUploadListener.onUpload(model);
            }
        });
        holder.imgDrag.setOnTouchListener((v, event) -> {
            // Starting on ACTION_DOWN lets the handle begin a drag at once, without a long press.
            // Returning false leaves the touch to other handlers.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN && onStartDragListener != null) {
                onStartDragListener.onStartDrag(holder);
            }
            return false;
        });
    }

    public boolean isItem(int position) {
        // 0 is the normal-row view type, so header and footer positions return false.
        return getItemViewType(position) == 0;
    }

    /**
     * Moves a row while it is dragged (positions of the adapter, header included).
     */
    public void onItemMove(int fromPosition, int toPosition) {
        // Positions include the header, so it is subtracted to get list indexes. Example with a
        // header: moving 3 to 1 removes listModels[2] and inserts it at index 0. remove runs
        // first, so the insert index refers to the shortened list.
        listModels.add(toPosition - headerCount(), listModels.remove(fromPosition - headerCount()));
        // Tells the RecyclerView to animate the move instead of rebinding every row.
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * The drag ended: the new order is reported once.
     */
    public void onDragFinished(int fromPosition, int toPosition) {
        // The positions are adapter positions, header included, as DragItemCallback recorded them.
        if (onItemMovedListener != null) {
            onItemMovedListener.onItemMoved(fromPosition, toPosition);
        }
    }

    @Override
    protected void onFavoriteClicked(RadioModel model, boolean isFavorite) {
        if (listener != null) {
            listener.onFavorite(model, isFavorite);
        }
    }

    @Override
    protected void onMenuClicked(View view, RadioModel model) {
        if (listener != null) {
            // The heart's state is read from the model at the moment the menu is tapped.
            listener.onMenu(view, model, model.isFavorite());
        }
    }
}
