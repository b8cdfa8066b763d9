package com.app.api;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import java.lang.reflect.Field;

/**
 * Fills the {@link _ViewInject} fields of an Activity, BaseFragment, Dialog, View or BaseViewHolder
 * with the views of their ids, and reads the layouts of view holder classes.
 */
public class InjectHelper {

    /**
     * Fields of the target's class and of all its superclasses are filled. A field whose view is
     * not found is set to null.
     */
    public static void injectView(Object target) {
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                _ViewInject inject = field.getAnnotation(_ViewInject.class);
                if (inject != null) {
                    try {
                        field.setAccessible(true);
                        field.set(target, findView(target, inject.value()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private static View findView(Object target, int id) {
        if (target instanceof Activity) {
            return ((Activity) target).findViewById(id);
        } else if (target instanceof BaseFragment) {
            return ((BaseFragment) target).findViewById2(id);
        } else if (target instanceof Dialog) {
            return ((Dialog) target).findViewById(id);
        } else if (target instanceof View) {
            return ((View) target).findViewById(id);
        } else if (target instanceof BaseViewHolder) {
            return ((BaseViewHolder) target).itemView.findViewById(id);
        }
        return null;
    }

    /**
     * @return the layout ids named by the class's {@link _LayoutId} or {@link _LayoutIds}, or null
     */
    public static int[] getInjectLayoutIds(Class<? extends BaseViewHolder> holderClass) {
        _LayoutId layoutId = holderClass.getAnnotation(_LayoutId.class);
        if (layoutId != null) {
            return new int[]{layoutId.value()};
        }
        _LayoutIds layoutIds = holderClass.getAnnotation(_LayoutIds.class);
        return layoutIds != null ? layoutIds.value() : null;
    }
}
