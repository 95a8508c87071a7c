/*
 * A premium tier for the purchase screen. Its id, name and product id are fixed at construction,
 * while its price, button label, info text, duration and button state are set afterwards through
 * setters.
 */
package com.talrevio.radiorelax.model;

import com.talrevio.radiorelax.ypylibs.model.AbstractModel;

/**
 * A premium tier. statusBtn: 1 buy, 2 owned, 3 below the owned tier.
 */
public class PremiumModel extends AbstractModel {
    /**
     * name and productId are final, so a tier's identity cannot change after construction.
     */
    private final String name;
    private final String productId;
    private String info1;
    private String price;
    private String duration;
    private String labelBtnBuy;
    private int statusBtn;

    public PremiumModel(int id, String name, String productId, int days) {
        // id is the AbstractModel field, set from the int argument.
        this.id = id;
        this.name = name;
        this.productId = productId;
    }

    public String getName() {
        return name;
    }

    public String getProductId() {
        return productId;
    }

    public String getInfo1() {
        return info1;
    }

    public void setInfo1(String info1) {
        this.info1 = info1;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getLabelBtnBuy() {
        return labelBtnBuy;
    }

    public void setLabelBtnBuy(String labelBtnBuy) {
        this.labelBtnBuy = labelBtnBuy;
    }

    public int getStatusBtn() {
        return statusBtn;
    }

    /**
     * Takes the button codes listed in the class comment.
     */
    public void setStatusBtn(int statusBtn) {
        this.statusBtn = statusBtn;
    }
}
