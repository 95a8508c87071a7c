/*
 * Replacement for afollestad material-dialogs 0.9.x (the served 0.9.x needs the old support library):
 * the builder members the app calls, built on androidx AlertDialog.
 */
package com.afollestad.materialdialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class MaterialDialog extends AlertDialog {

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public interface ListCallback {
        void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text);
    }

    protected MaterialDialog(Builder b) {
        super(b.context);
        Context ctx = b.context;
        if (b.title != null) setTitle(b.title);
        setCancelable(b.cancelable);
        View view = b.customView;
        if (b.progress) {
            int pad = (int) (24 * ctx.getResources().getDisplayMetrics().density);
            LinearLayout row = new LinearLayout(ctx);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            row.addView(new ProgressBar(ctx));
            TextView text = new TextView(ctx);
            text.setText(b.content);
            text.setPadding(pad, 0, 0, 0);
            row.addView(text);
            view = row;
        } else if (b.content != null) {
            setMessage(b.content);
        }
        if (b.items != null) {
            ListView list = new ListView(ctx);
            list.setAdapter(new ArrayAdapter<>(ctx, android.R.layout.simple_list_item_1, b.items));
            list.setOnItemClickListener((parent, itemView, position, id) -> {
                if (b.listCallback != null) b.listCallback.onSelection(this, itemView, position, b.items[position]);
                dismiss();
            });
            view = list;
        }
        if (view != null) setView(view);
        if (b.positiveText != null) setButton(BUTTON_POSITIVE, b.positiveText, listener(b.onPositive, DialogAction.POSITIVE));
        if (b.negativeText != null) setButton(BUTTON_NEGATIVE, b.negativeText, listener(b.onNegative, DialogAction.NEGATIVE));
    }

    /** AlertDialog dismisses itself after a button's listener has run. */
    private DialogInterface.OnClickListener listener(SingleButtonCallback callback, DialogAction action) {
        return (dialog, which) -> {
            if (callback != null) callback.onClick(this, action);
        };
    }

    public static class Builder {
        private final Context context;
        private CharSequence title, content, positiveText, negativeText;
        private CharSequence[] items;
        private SingleButtonCallback onPositive, onNegative;
        private ListCallback listCallback;
        private View customView;
        private boolean progress, cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(int titleRes) {
            title = context.getText(titleRes);
            return this;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder content(int contentRes) {
            return content(context.getText(contentRes));
        }

        public Builder positiveText(int textRes) {
            positiveText = context.getText(textRes);
            return this;
        }

        public Builder negativeText(int textRes) {
            negativeText = context.getText(textRes);
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            onPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            onNegative = callback;
            return this;
        }

        /**
         * wrapInScrollView is ignored and the view is never wrapped, whereas material-dialogs puts
         * the custom view inside a ScrollView when it is true.
         */
        public Builder customView(View view, boolean wrapInScrollView) {
            customView = view;
            return this;
        }

        public Builder items(CharSequence... items) {
            this.items = items;
            return this;
        }

        public Builder itemsCallback(ListCallback callback) {
            listCallback = callback;
            return this;
        }

        /** An indeterminate spinner beside the content (the only kind the app shows). */
        public Builder progress(boolean indeterminate, int max) {
            // max is ignored, and progress(false, max) shows no progress bar at all, whereas
            // material-dialogs shows a horizontal determinate bar that runs up to max.
            progress = indeterminate;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
