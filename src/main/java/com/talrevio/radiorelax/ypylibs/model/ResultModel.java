/*
 * Carries a status, a message and an optional list. isResultOk checks only for 200, and firstModel
 * returns null when the list is unset or empty.
 */
package com.talrevio.radiorelax.ypylibs.model;

import java.util.ArrayList;

/**
 * A response: a status (200 is ok), a message and a list of models.
 */
public class ResultModel<T> {
    private int status;
    private String msg;
    /**
     * Null until setListModels is called, so getListModels may return null.
     */
    private ArrayList<T> datas;

    public ResultModel(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    public boolean isResultOk() {
        return status == 200;
    }

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public ArrayList<T> getListModels() {
        return datas;
    }

    public void setListModels(ArrayList<T> datas) {
        this.datas = datas;
    }

    public T firstModel() {
        return datas != null && datas.size() > 0 ? datas.get(0) : null;
    }
}
