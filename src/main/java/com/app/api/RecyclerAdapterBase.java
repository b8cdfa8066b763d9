/*
 * RecyclerView adapter base that creates view holders by reflection. At construction it walks the
 * class and its superclasses for nested BaseViewHolder types and reads their injected layout ids.
 * It maps each id to the holder class and the class declaring it. getItemType must return one of
 * those layout ids, because onCreateViewHolder uses the type both to find the holder and as the
 * layout to inflate. Binding attaches click and long-click listeners that report the holder, view
 * and bound position, then calls bindItem. Item mutators never notify RecyclerView; callers use
 * refresh.
 */
package com.app.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.z.api.view.v7recyclerview.OnItemClickListener;
import com.z.api.view.v7recyclerview.OnItemLongClickListener;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A base adapter to make easier work with ViewHolders
 */
public abstract class RecyclerAdapterBase extends RecyclerView.Adapter {

    protected Context context;
    protected OnItemClickListener itemClickListener = null;
    protected OnItemLongClickListener itemLongClickListener = null;
    /**
     * Raw list returned directly by getItems, so outside changes to it alter what the adapter
     * shows.
     */
    protected ArrayList items = new ArrayList();
    /**
     * Keyed by layout id, which doubles as the view type.
     */
    private HashMap<Integer, HolderInfo> holderInfos = new HashMap<>();
    private class HolderInfo{
        /**
         * The class declaring the holder. It is used as the first constructor parameter type,
         * matching a non-static inner class whose constructor takes a View.
         */
        Class<?> adapterClass;
        Class<?> holderClass;
        HolderInfo(Class<?> adapterClass,Class<?> holderClass){
            this.adapterClass = adapterClass;
            this.holderClass = holderClass;
        }
    }
    /**
     * When set, an added item whose key matches an existing item is not added;
     * the existing item may be replaced instead
     */
    private boolean skipDuplicates = false;

    private MessageHandler messageHandler = new MessageHandler();

    public RecyclerAdapterBase(Context contextIn){
        super();
        context = contextIn;
        // Runs inside the base constructor, before subclass fields are initialized; the scan only
        // reads class metadata.
        registerHolderTypes();
    }

    // Maps each injected layout id of the declared view holder classes to its holder class
    private void registerHolderTypes(){
        Class<?> mClass = getClass();
        // Walks from the concrete class upward. Because put overwrites, a superclass holder with
        // the same layout id replaces the subclass's entry.
        while(mClass != null) {
            Class<?>[] classes = mClass.getDeclaredClasses();
            for (Class<?> subclass : classes) {
                if (BaseViewHolder.class.isAssignableFrom(subclass)) {
                    int[] layoutIds = InjectHelper.getInjectLayoutIds((Class<? extends BaseViewHolder>) subclass);
                    // Holder classes without injected layout ids are not registered.
                    if (layoutIds != null) {
                        for (int layoutId : layoutIds) {
                            holderInfos.put(layoutId,new RecyclerAdapterBase.HolderInfo(mClass,subclass));
                        }
                    }
                }
            }
            mClass = mClass.getSuperclass();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getItemType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        RecyclerView.ViewHolder holder = null;
        try {
            // An unregistered type leaves info null. That failure, or a missing constructor, is
            // caught and printed, and the method returns null.
            HolderInfo info = holderInfos.get(itemType);
            Constructor<?> constructor = info.holderClass.getDeclaredConstructor(info.adapterClass, View.class);
            constructor.setAccessible(true);
            // Passes this adapter as the enclosing instance and inflates the view type as a layout
            // id.
            holder = (RecyclerView.ViewHolder) constructor.newInstance(this, inflateItemView(itemType));
        }catch (Exception e){
            e.printStackTrace();
        }
        return holder;
    }

    protected String getKey(Object item){
        return "";
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // The position is captured into the listeners at bind time and is not updated if the item
        // moves without a rebind.
        bindItemClick(holder.itemView,holder,position);
        bindItemLongClick(holder.itemView,holder,position);
        bindItem(holder,position);
    }

    protected void bindItemClick(View view,final RecyclerView.ViewHolder holder, final int position){
        // Clears the listener on itemView before setting one on view. When a subclass passes a
        // child view, itemView is left with no click listener.
        holder.itemView.setOnClickListener(null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RecyclerAdapterBase.this.itemClickListener != null) {
                    RecyclerAdapterBase.this.itemClickListener.onItemClick(holder, v, position);
                }
            }
        });
    }

    public void setItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public void setItemLongClickListener(OnItemLongClickListener onItemLongClickListener){
        this.itemLongClickListener = onItemLongClickListener;
    }

    public void setItems(List list) {
        this.clearItems();

        for(int i = 0; i < list.size(); ++i) {
            this.addItemAt(list.get(i), items.size());
        }

    }

    public void setItemsFromJson(JSONArray array) {
        this.clearItems();

        for(int i = 0; i < array.length(); ++i) {
            try {
                this.addItemAt(array.get(i), this.items.size());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    public boolean addItemAt(Object item, int position) {
        // Returns false whenever a key match exists, whether or not shouldReplace allowed the
        // replacement.
        if(this.skipDuplicates && this.replaceDuplicate(item)) {
            return false;
        } else {
            this.items.add(position, item);
            return true;
        }
    }

    /**
     * When duplication occurs, here we can check which one is suitable
     * to keep
     */
    protected boolean shouldReplace(Object itemToRemove, Object itemToAdd) {
        // Receives the existing item and the candidate; returning false keeps the existing item
        // and drops the new one.
        return true;
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids change when items move.
        return (long)position;
    }

    protected void bindItemLongClick(View view,final RecyclerView.ViewHolder holder, final int position){
        holder.itemView.setOnLongClickListener(null);
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(RecyclerAdapterBase.this.itemLongClickListener != null){
                    RecyclerAdapterBase.this.itemLongClickListener.onItemLongClick(holder, v, position);
                }
                // Always consumes the long click, even when no listener is set.
                return true;
            }
        });
    }

    public void prependAll(List list) {
        // Clears, then inserts each element at index 0, reversing order: [a, b, c] becomes [c, b,
        // a].
        this.clearItems();

        for(int i = 0; i < list.size(); ++i) {
            this.addItemAt(list.get(i), 0);
        }
    }

    public void prependJson(JSONArray array) {
        this.clearItems();

        for(int i = 0; i < array.length(); ++i) {
            // An element that cannot be read is printed and skipped.
            try {
                this.addItemAt(array.get(i), 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    public boolean addItem(Object item) {
        // Same duplicate rule as addItemAt, but appends to the end.
        if(this.skipDuplicates && this.replaceDuplicate(item)) {
            return false;
        } else {
            this.items.add(item);
            return true;
        }
    }

    protected abstract void bindItem(RecyclerView.ViewHolder holder, final int position);

    protected void setSkipDuplicates(boolean value) {
        this.skipDuplicates = value;
    }

    /**
     * Finds the first item with an equal key. Example: with keys [x, y], adding key y returns
     * true; y's slot is swapped only if shouldReplace agrees, and the list length stays 2.
     */
    protected boolean replaceDuplicate(Object item) {
        boolean isContains = false;

        for(int i = 0; i < this.items.size(); ++i) {
            // getKey of the new item is recomputed on each pass of the loop.
            if(this.getKey(item).equals(this.getKey(this.items.get(i)))) {
                isContains = true;
                if(this.shouldReplace(this.items.get(i), item)) {
                    this.items.remove(i);
                    this.items.add(i, item);
                }
                break;
            }
        }

        return isContains;
    }

    protected abstract int getItemType(int position);

    public void clearItems() {
        this.items.clear();
    }

    public Object getItem(int position) {
        return this.items.get(position);
    }

    public Object removeItem(int position) {
        // Removes without notifying RecyclerView; call refresh or a notify method afterwards.
        return this.items.remove(position);
    }

    public void refresh() {
        // Triggers a full rebind of all visible items.
        this.notifyDataSetChanged();
    }

    protected View inflateItemView(int layoutId){
        // Inflates with no parent, so the item layout's root layout parameters are not generated
        // from a parent.
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    public View inflateView(int layoutId){
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    public ArrayList<Object> getItems() {
        return this.items;
    }
}
