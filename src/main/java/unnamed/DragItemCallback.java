/*
 * An ItemTouchHelper callback that lets the user drag favorite rows in any direction, with swiping
 * turned off. Each move is applied to the adapter at once. When the drag ends, the adapter is told
 * the first start position and the last target, once.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drags favorite rows in a list or a grid; the header row stays in place.
 */
public class DragItemCallback extends ItemTouchHelper.Callback {
    private final FavoriteAdapter adapter;
    private boolean longPressDragEnabled = true;
    /**
     * Both are -1 between drags; dragFrom keeps the row's starting position while dragTo follows
     * it.
     */
    private int dragFrom = -1;
    private int dragTo = -1;

    public DragItemCallback(FavoriteAdapter adapter) {
        this.adapter = adapter;
    }

    public void setLongPressDragEnabled(boolean longPressDragEnabled) {
        this.longPressDragEnabled = longPressDragEnabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Header and footer rows get no movement flags, so they cannot be picked up.
        return adapter.isItem(viewHolder.getAdapterPosition())
                ? makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0) : 0;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
        // Refusing a non-item target keeps rows from moving past the header or footer.
        if (!adapter.isItem(target.getAdapterPosition())) {
            return false;
        }
        if (dragFrom < 0) {
            dragFrom = source.getAdapterPosition();
        }
        dragTo = target.getAdapterPosition();
        adapter.onItemMove(source.getAdapterPosition(), dragTo);
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Example: a row dragged from 2 to 5 and back to 2 reports nothing; a row dragged from 2
        // to 5 reports once, with 2 and 5.
        if (dragFrom >= 0 && dragFrom != dragTo) {
            adapter.onDragFinished(dragFrom, dragTo);
        }
        // Reset so that the next drag records its own start.
        dragFrom = dragTo = -1;
    }
}
