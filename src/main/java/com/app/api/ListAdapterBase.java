/*
 * Keeps an Object list behind an AdapterView adapter, with bulk loaders that take a List or a
 * JSONArray. When uniqueItems is set, an incoming item whose getKey equals an existing item's key
 * replaces that item in place instead of being added. None of the mutators notify the adapter's
 * observers.
 */
package com.app.api;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class ListAdapterBase extends BaseAdapter {

    protected ArrayList<Object> items;
    private boolean uniqueItems;

    /**
     * Replaces only the first item with an equal key, at the same index, and returns true; returns
     * false when no key matches.
     */
    private boolean replaceDuplicate(Object item) {
        boolean isContains = false;

        for (int i = 0; i < items.size(); i++) {
            if (getKey(item).equals(getKey(items.get(i)))) {
                this.items.remove(i);
                this.items.add(i, item);
                isContains = true;
                break;
            }
        }
        return isContains;
    }

    protected String getKey(Object item) {
        return "";
    }

    public void clearItems() {
        items.clear();
    }

    public void setItems(List list) {
        clearItems();
        for (int i = 0; i < list.size(); i++) {
            addItemAt(list.get(i), items.size());
        }
    }

    public void setItemsFromJson(JSONArray array) {
        clearItems();
        // An element that cannot be read is printed and skipped, and loading continues with the
        // next one.
        for (int i = 0; i < array.length(); i++) {
            try {
                addItemAt(array.get(i), items.size());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean addItemAt(Object item, int position) {
        // Adds when uniqueItems is off. When it is on, the item is added only if replaceDuplicate
        // found no match; a replaced duplicate returns false.
        if (!uniqueItems || (uniqueItems && !replaceDuplicate(item))) {
            items.add(position, item);
            return true;
        }
        return false;
    }

    public void prependAll(List list) {
        // Clears first, then inserts each element at index 0, so order is reversed: [a, b, c] ends
        // as [c, b, a].
        clearItems();
        for (int i = 0; i < list.size(); i++) {
            addItemAt(list.get(i), 0);
        }
    }

    public void prependJson(JSONArray array) {
        clearItems();
        for (int i = 0; i < array.length(); i++) {
            try {
                addItemAt(array.get(i), 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
