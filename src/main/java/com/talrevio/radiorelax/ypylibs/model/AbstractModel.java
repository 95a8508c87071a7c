package com.talrevio.radiorelax.ypylibs.model;

/**
 * Base of every model: an id, equality by class and id, and a shallow copy.
 */
public class AbstractModel implements Cloneable {
    protected long id;

    public long getId() {
        return id;
    }

    public Object cloneObject() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == getClass() && ((AbstractModel) obj).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
