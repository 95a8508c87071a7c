package com.talrevio.radiorelax.model;

import com.talrevio.radiorelax.ypylibs.model.AbstractModel;

/**
 * A country of the podcast directory.
 */
public class CountryModel extends AbstractModel {
    private String name;

    public String getName() {
        return name;
    }
}
