/*
 * Binds a screen holding a list, a progress bar and a no-result message. inflate creates the
 * layout, and the private constructor keeps each view in a public final field, which is null if
 * the layout lacks its id.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.talrevio.radiorelax.R;

/**
 * View binding of fragment_recycler_view.xml.
 */
public class FragmentRecyclerViewBinding implements ViewBinding {
    private final View root;
    public final RecyclerView recyclerView;
    public final ProgressBar progressBar;
    public final TextView tvNoResult;

    private FragmentRecyclerViewBinding(View root) {
        this.root = root;
        recyclerView = root.findViewById(R.id.recycler_view);
        progressBar = root.findViewById(R.id.progress_bar);
        tvNoResult = root.findViewById(R.id.tv_no_result);
    }

    public static FragmentRecyclerViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        // With attach true, the inflater returns parent, so root becomes the parent view rather
        // than the layout's top view.
        return new FragmentRecyclerViewBinding(inflater.inflate(R.layout.fragment_recycler_view, parent, attach));
    }

    @Override
    public View getRoot() {
        return root;
    }
}
