/*
 * Binds file and folder entries (maps with "uri", "date" and "size" keys) into list rows. Each row
 * shows the last path segment, a formatted date and, for plain files, the size and a selection
 * icon. Selection is recorded in two places: a "state" flag on the item map and the selectedFiles
 * map keyed by path. A tap on the icon asks the listener's onSelectRequest before flipping the
 * selection and reports onSelectChanged afterward. The activity then reads the selection count,
 * the selected paths and the largest selected file length from selectedFiles.
 */
package com.z.api.file;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.yzh.R;
import com.app.api.BaseViewHolder;
import com.app.api.RecyclerAdapterBase;
import com.app.api._LayoutId;
import com.app.api._ViewInject;
import com.z.api.pic.PicSelectListener;
import com.z.api.util.DateUtils2;
import com.z.api.util.FileSizeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class FileAdapter extends RecyclerAdapterBase {
    /**
     * Keyed by path, with the item map as the value. Selecting the same path twice leaves one
     * entry, so the size is the number of distinct selected paths.
     */
    private HashMap<String,Object> selectedFiles=new HashMap<>();
    private PicSelectListener listener;
    /**
     * The listener set here is consulted on every toggle of a file row's selection icon.
     */
    public void setItemLongClickListener(PicSelectListener listener){
        this.listener=listener;
    }
    FileAdapter(Context context){
        super(context);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {
        final ViewHolder h= (ViewHolder) holder;
        final HashMap<String,Object> item=(HashMap<String,Object>) items.get(position);
        // The title is the last "/"-separated segment, so "/sdcard/docs/a.pdf" shows "a.pdf".
        String[] names=item.get("uri").toString().split("/");
        h.title.setText(names[names.length-1]);
        // Folders show only the date, and their icon is INVISIBLE so the row keeps its layout.
        // With no click listener attached, folders cannot be selected here.
        if(new File(item.get("uri").toString()).isDirectory()){
            h.content.setText(DateUtils2.formatDateTime((long) item.get("date")));
            h.state.setVisibility(View.INVISIBLE);
        }else{
            h.content.setText(DateUtils2.formatDateTime((long) item.get("date"))+"  -  "+
                    FileSizeUtils.formatSize((Long) item.get("size")));
            h.state.setVisibility(View.VISIBLE);
            // The icon shows as selected if either the map or the item's own flag says so, which
            // keeps a recycled row consistent with the map.
            if(selectedFiles.containsKey(item.get("uri").toString())||(item.containsKey("state")&&(boolean)item.get("state"))) {
                h.state.setImageResource(R.drawable.ic_photo_choose_on);
            }else{
                h.state.setImageResource(R.drawable.ic_photo_choose_off);
            }
            h.state.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null listener lets every toggle through. Otherwise onSelectRequest
                    // receives the current state (true means the tap would deselect) and can veto
                    // the change by returning false.
                    if(listener==null||listener.onSelectRequest(view,item.containsKey("state")&&(boolean)item.get("state"))) {
                        if (item.containsKey("state") && (boolean) item.get("state")) {
                            item.put("state", false);
                            h.state.setImageResource(R.drawable.ic_photo_choose_off);
                            selectedFiles.remove(item.get("uri").toString());
                        } else {
                            item.put("state", true);
                            h.state.setImageResource(R.drawable.ic_photo_choose_on);
                            selectedFiles.put(item.get("uri").toString(), item);
                        }
                        // This fires only after both the item flag and the map are updated, so the
                        // listener sees the new count.
                        if (listener != null)
                            listener.onSelectChanged(view, (Boolean) item.get("state"));
                    }
                }
            });
        }
    }

    @Override
    protected int getItemType(int position) {
        return R.layout.item_file;
    }

    /**
     * Returns the number of entries in selectedFiles, which is the selected-file count the
     * activity displays and checks.
     */
    public int registerHolderTypes(){
        return selectedFiles.size();
    }
    /**
     * The order follows HashMap iteration over the keys, not the order of the list.
     */
    public String[] getSelectedUris() {
        List<String> selectedUris = new ArrayList<>();
        for(Map.Entry<String,Object> item:selectedFiles.entrySet()){
            selectedUris.add(item.getKey());
        }

        String[] uris = new String[selectedUris.size()];
        selectedUris.toArray(uris);
        return uris;
    }

    /**
     * Uses the current on-disk length. File.length gives 0 for a missing file, and an empty
     * selection returns 0.
     */
    public long getMaxSelectedFileSize() {
        long maxFileSize =0;
        for(Map.Entry<String,Object> item:selectedFiles.entrySet()){
            long fileSize=new File(item.getKey()).length();
            if(fileSize>maxFileSize){
                maxFileSize=fileSize;
            }
        }
        return maxFileSize;
    }

    /**
     * The fields are filled by the annotation-driven injection from the item_file layout.
     */
    @_LayoutId(R.layout.item_file)
    private class ViewHolder extends BaseViewHolder{
        @_ViewInject(R.id.isc_title)
        TextView title;
        @_ViewInject(R.id.isc_content)
        TextView content;
        @_ViewInject(R.id.isc_selected)
        ImageView state;
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
