/*
 * A genre, shown by name in the discover list; a tap opens its radios.
 */
package com.talrevio.radiorelax.model;

import com.talrevio.radiorelax.ypylibs.model.AbstractModel;

public class GenreModel extends AbstractModel {
    private String name;

    public String getName() {
        return name;
    }
}
