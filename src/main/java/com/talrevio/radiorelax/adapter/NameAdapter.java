/*
 * Generic adapter that shows one line of text per item. The caller's NameGetter pulls that text
 * from each model, so one adapter serves any model type, and each row is a single TextView.
 */
package com.talrevio.radiorelax.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talrevio.radiorelax.R;

import java.util.ArrayList;

import unnamed.BaseRecyclerAdapter;
import unnamed.SettingManager;

/**
 * Rows that show a name (genres, countries, themes).
 */
public class NameAdapter<T> extends BaseRecyclerAdapter<T> {

    public interface NameGetter<T> {
        String getName(T model);
    }

    private final NameGetter<T> nameGetter;

    public NameAdapter(Context context, ArrayList<T> listModels, NameGetter<T> nameGetter) {
        super(context, listModels, null);
        this.nameGetter = nameGetter;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemHolder(LayoutInflater inflater, ViewGroup parent) {
        // Anonymous subclass, because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_name, parent, false)) {
        };
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, T model) {
        // The root of item_name must be a TextView, or this cast fails.
        TextView textView = (TextView) holder.itemView;
        textView.setText(nameGetter.getName(model));
        // The colour is chosen on every bind, so rows bound after a theme switch follow dark mode.
        textView.setTextColor(ContextCompat.getColor(context, SettingManager.isDarkMode(context)
                ? R.color.dark_text_main_color : R.color.list_view_color_main_text));
    }
}
