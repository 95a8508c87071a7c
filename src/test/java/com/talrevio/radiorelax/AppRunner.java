package com.talrevio.radiorelax;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.net.*;
import android.os.Looper;
import android.view.*;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.*;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Runs the app from its start as a device would: the stub server up, the launcher, then each
 * activity that the app starts; the player service through ServiceRunner.
 */
public class AppRunner {
    public final ServiceRunner service = new ServiceRunner();
    /**
     * The main screen's controller once launch() returned (for recreate, pause, destroy).
     */
    public ActivityController<XMultiRadioMainActivity> mainController;
    private NetworkInfo network;

    /**
     * The stub server on config.json's port while a test class runs (each Robolectric setup loads
     * its own copy, so a class stops its server when done).
     */
    public static ExternalResource server() {
        return new ExternalResource() {
            private StubServer server;

            @Override
            protected void before() throws Throwable {
                server = StubServer.start(18089);
            }

            @Override
            protected void after() {
                server.stop();
            }
        };
    }

    /**
     * Starts the launcher and returns the main screen once its first tab has loaded.
     */
    @SuppressWarnings("unchecked")
    public XMultiRadioMainActivity launch() throws InterruptedException {
        Activity splash = Robolectric.buildActivity(XRadioSplashActivity.class).setup().get();
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        mainController = (ActivityController<XMultiRadioMainActivity>) next(splash);
        XMultiRadioMainActivity main = mainController.get();
        await(() -> !main.hasLoadingFragment());
        return main;
    }

    /**
     * Builds and shows the activity that the given one started last, its window focused.
     */
    public ActivityController<? extends Activity> next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().windowFocusChanged(true);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The main screen's active network off, or back to the one it had at first.
     */
    public void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) mainController.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (network == null) network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(online ? network : null);
    }

    public void await(BooleanSupplier condition) throws InterruptedException {
        service.await(condition);
    }

    /**
     * The texts of the visible text views under view, in order.
     */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    /**
     * The list of the main screen's fragment of this type.
     */
    public RecyclerView list(Class<?> type) {
        for (Fragment fragment : mainController.get().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment.requireView().findViewById(R.id.recycler_view);
        }
        return null;
    }

    /**
     * The row at position, scrolled to and laid out.
     */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The names of a list's items (every item row, bound by its adapter; no header or footer).
     */
    public static List<String> names(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) != 0) continue;
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            View name = holder.itemView.findViewById(R.id.tv_name);
            out.add(((TextView) (name != null ? name : holder.itemView)).getText().toString());
        }
        return out;
    }
}
