/*
 * Maps adapter positions onto listModels, shifted by one when a header view is given: position 0
 * is the header, and position p shows listModels[p - 1]. A RadioModel whose isFooter is true is
 * shown as a footer row instead of a normal row. Subclasses create and bind only normal rows, and
 * this class attaches the click listener to them.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talrevio.radiorelax.R;
import com.talrevio.radiorelax.model.RadioModel;

import java.util.ArrayList;

/**
 * A list adapter with an optional header row and a "loading more" row for a footer RadioModel.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_FOOTER = 2;

    public interface OnItemClickListener<T> {
        void onItemClick(T model);
    }

    protected final Context context;
    protected ArrayList<T> listModels;
    protected final View headerView;
    private OnItemClickListener<T> onItemClickListener;

    public BaseRecyclerAdapter(Context context, ArrayList<T> listModels, View headerView) {
        this.context = context;
        this.listModels = listModels;
        this.headerView = headerView;
    }

    protected abstract RecyclerView.ViewHolder onCreateItemHolder(LayoutInflater inflater, ViewGroup parent);

    protected abstract void onBindItem(RecyclerView.ViewHolder holder, T model);

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    protected int headerCount() {
        return headerView != null ? 1 : 0;
    }

    /**
     * True for header and footer rows, which a grid layout can use to span them across all
     * columns.
     */
    public boolean isFullSpan(int position) {
        return getItemViewType(position) != TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty. The header is counted even when the list is empty.
        return (listModels != null ? listModels.size() : 0) + headerCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerCount()) {
            return TYPE_HEADER;
        }
        // Example with a header: position 3 reads listModels[2]. A row is a footer only if it is a
        // RadioModel flagged isFooter, so other model types always show as normal rows.
        T model = listModels.get(position - headerCount());
        return model instanceof RadioModel && ((RadioModel) model).isFooter() ? TYPE_FOOTER : TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_HEADER) {
            // A view can have only one parent, so the shared header is detached from any earlier
            // parent before a new holder wraps it.
            if (headerView.getParent() != null) {
                ((ViewGroup) headerView.getParent()).removeView(headerView);
            }
            return new RecyclerView.ViewHolder(headerView) {
            };
        }
        if (viewType == TYPE_FOOTER) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_footer, parent, false)) {
            };
        }
        return onCreateItemHolder(inflater, parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Header and footer need no binding: the header is the caller's own view and the footer is
        // a fixed layout.
        if (getItemViewType(position) == TYPE_ITEM) {
            T model = listModels.get(position - headerCount());
            onBindItem(holder, model);
            // The listener field is read at click time, so a listener set after binding still
            // receives clicks.
            holder.itemView.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(model);
                }
            });
        }
    }
}
