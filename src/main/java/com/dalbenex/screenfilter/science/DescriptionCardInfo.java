/*
 * Immutable pair of a card type and an untyped payload; the payload's class is not checked, so a
 * reader must cast it to fit the type.
 */
package com.dalbenex.screenfilter.science;

/**
 * One row of an article page: its card type and the key the card binds.
 */
public class DescriptionCardInfo {

    public enum Type {
        TITLE,
        CHAPTER
    }

    private final Type type;
    private final Object data;

    public DescriptionCardInfo(Type type, Object data) {
        this.type = type;
        this.data = data;
    }

    public Type getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
