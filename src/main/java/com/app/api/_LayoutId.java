package com.app.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The item layout a {@link BaseViewHolder} class is made for; RecyclerAdapterBase uses it as the item type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface _LayoutId {
    int value();
}
