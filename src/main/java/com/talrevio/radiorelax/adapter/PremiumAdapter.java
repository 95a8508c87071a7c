/*
 * Lists the premium tiers, each row showing its name, info, price and a buy button. Rows report
 * buy clicks to an optional listener that is set after construction, and the adapter reads the
 * shared list as given and never changes it.
 */
package com.talrevio.radiorelax.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talrevio.radiorelax.R;
import com.talrevio.radiorelax.model.PremiumModel;

import java.util.ArrayList;

/**
 * The premium tiers: name, info, price and a buy button that is only active for a tier to buy
 * (status 1).
 */
public class PremiumAdapter extends RecyclerView.Adapter<PremiumAdapter.Holder> {

    public interface OnBuyListener {
        void onBuy(PremiumModel model);
    }

    private final Context context;
    private final ArrayList<PremiumModel> models;
    /**
     * Optional: while it is null, buy clicks do nothing. It is read at click time, so it can be
     * set after the adapter is attached.
     */
    private OnBuyListener onBuyListener;

    public PremiumAdapter(Context context, ArrayList<PremiumModel> models) {
        this.context = context;
        this.models = models;
    }

    public void setOnBuyListener(OnBuyListener onBuyListener) {
        this.onBuyListener = onBuyListener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_premium, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        PremiumModel model = models.get(position);
        holder.tvName.setText(model.getName());
        holder.tvInfo.setText(model.getInfo1());
        holder.tvPrice.setText(model.getPrice());
        holder.btnBuy.setText(model.getLabelBtnBuy());
        // Only status 1 enables the button; any other value, such as 0 or 2, disables it.
        holder.btnBuy.setEnabled(model.getStatusBtn() == 1);
        // The listener is replaced on every bind, so a recycled holder reports the model of its
        // current position, not an earlier one.
        holder.btnBuy.setOnClickListener(v -> {
            if (onBuyListener != null) {
                onBuyListener.onBuy(model);
            }
        });
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    /**
     * Looks each row's views up once when it is inflated, so binding skips findViewById.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView tvName;
        final TextView tvInfo;
        final TextView tvPrice;
        final Button btnBuy;

        Holder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tv_name);
            tvInfo = view.findViewById(R.id.tv_info);
            tvPrice = view.findViewById(R.id.tv_price);
            btnBuy = view.findViewById(R.id.btn_buy);
        }
    }
}
