/*
 * Backs the registration list. Any non-JSONObject item is the header and is shown as the add row.
 * JSONObject items are participants, shown with name, company, ticket and price. Adding and
 * editing both start ApplyOneActivity under request 1001 on the host Activity, which handles the
 * reply. Deleting removes the item and notifies the CompletionCallback so the host can recompute
 * totals. registerHolderTypes and getApplyInfos go through every item and skip the header,
 * producing the total price and the array to submit. Avatars come from a local OtherUser lookup,
 * or from a search by mobile that stores userid into the item and rebinds it.
 */
package com.dw.yzh.t_03_activity.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dw.yzh.R;
import com.app.api._LayoutId;
import com.app.api._ViewInject;
import com.app.api.RecyclerAdapterBase;
import com.z.api.dialog.MessageDialog;
import com.z.api.database.OtherUser;
import com.app.api.BaseViewHolder;
import com.z.api.view.BaseDraweeView;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyAdapter extends RecyclerAdapterBase {

    /**
     * Notified after a deletion. If it is null, a deletion only updates the list.
     */
    private CompletionCallback listener;
    /**
     * Bound to the Looper of the thread that creates the adapter. Lookup callbacks post
     * notifyItemChanged through it.
     */
    private Handler handler = new Handler();

    public ApplyAdapter(Context c) {
        super(c);
    }

    public void setItemClickListener(CompletionCallback l) {
        this.listener = l;
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, final int position) {

        if (getItem(position) instanceof JSONObject) {
            final JSONObject info = (JSONObject) getItem(position);
            ViewHolder h = (ViewHolder) holder;

            try {
                // An empty name makes substring(0, 1) throw. The catch below logs it, and the
                // remaining bindings of this row are skipped.
                h.photo.setText(info.getString("name").substring(0, 1));
                h.photo.setBackgroundResource(R.drawable.c_name_bg_00);
                h.name.setText(info.getString("name"));
                h.hos.setText(info.getString("company"));
                h.type.setText(info.getString("ticket_name"));
                // For example, price 30.5 is shown as "¥30.50".
                h.price.setText("¥" + new DecimalFormat("0.00").format(info.getDouble("price")));

                h.edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ApplyOneActivity.class);
                        // The activity id is read from the host Activity's Intent, so context must
                        // be that Activity. The item's JSON is sent along for editing.
                        intent.putExtra("id", ((Activity) context).getIntent().getStringExtra("id"));
                        intent.putExtra("data", info.toString());
                        ((Activity) context).startActivityForResult(intent, 1001);
                    }
                });

                h.del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final MessageDialog dialog = new MessageDialog(context);
                        dialog.setContentText("确认删除参会人？");
                        dialog.setOkClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                                // position is the index captured when this row was bound.
                                removeItem(position);
                                refresh();
                                if (listener != null) {
                                    listener.onComplete();
                                }
                            }
                        });
                        dialog.show();
                    }
                });

                // Items without userid are looked up under "--". A null result leads to the mobile
                // search below.
                OtherUser user = OtherUser.findByOtherUserId(info.has("userid") ? info.getString("userid") : "--");
                if (user != null) {
                    // A null or empty raw photo hides the picture view.
                    if (user.getRawPhoto() == null || "".equals(user.getRawPhoto())) {
                        h.photo_pic.setVisibility(View.GONE);
                    } else {
                        h.photo_pic.setVisibility(View.VISIBLE);
                        h.photo_pic.setImageURI(user.getSmallPhoto());
                    }
                } else {
                    h.photo_pic.setVisibility(View.GONE);
                    // Look the participant up by mobile number and rebind once known
                    OtherUser.searchByMobile(info.getString("mobile"), new OtherUser.OnUserLoadedListener() {
                        @Override
                        public void onUserLoaded(OtherUser otherUser) {
                            if (otherUser != null) {
                                try {
                                    // Storing userid makes a later bind look the user up by that
                                    // id rather than by "--".
                                    info.put("userid", otherUser.getOtherUserId());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (otherUser == null) {
                                return;
                            }
                            // notifyItemChanged runs through the handler, on the thread that
                            // created this adapter.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    notifyItemChanged(position);
                                }
                            });
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Any non-JSONObject item is the header row that holds the add button.
            ViewHolderTop h = (ViewHolderTop) holder;

            h.add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ApplyOneActivity.class);
                    intent.putExtra("id", ((Activity) context).getIntent().getStringExtra("id"));
                    ((Activity) context).startActivityForResult(intent, 1001);
                }
            });
        }
    }

    @Override
    protected int getItemType(int position) {
        // Layout ids double as view types and match the @_LayoutId on each holder class.
        if (getItem(position) instanceof JSONObject) {
            return R.layout.item_apply;
        } else {
            return R.layout.item_apply_top;
        }
    }

    /**
     * Sums the price of each JSONObject item. An item without a numeric price is logged and adds
     * nothing, and a list holding only the header gives 0.0.
     */
    public double registerHolderTypes() {
        double result = 0;
        for (int i = 0; i < getItemCount(); i++) {
            if (getItem(i) instanceof JSONObject) {
                try {
                    result += ((JSONObject) getItem(i)).getDouble("price");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Collects the participant objects themselves, in list order, and leaves out the header.
     */
    public JSONArray getApplyInfos() {
        JSONArray apply_infos = new JSONArray();
        for (int i = 0; i < getItemCount(); i++) {
            if (getItem(i) instanceof JSONObject) {
                apply_infos.put(getItem(i));
            }
        }
        return apply_infos;
    }

    @_LayoutId(R.layout.item_apply_top)
    private class ViewHolderTop extends BaseViewHolder {
        @_ViewInject(R.id.iat_add_l)
        View add;

        public ViewHolderTop(View itemView) {
            super(itemView);
        }
    }

    @_LayoutId(R.layout.item_apply)
    private class ViewHolder extends BaseViewHolder {
        @_ViewInject(R.id.ia_photo)
        TextView photo;
        @_ViewInject(R.id.ia_photo_pic)
        BaseDraweeView photo_pic;
        @_ViewInject(R.id.ia_name)
        TextView name;
        @_ViewInject(R.id.ia_hos)
        TextView hos;
        @_ViewInject(R.id.ia_type)
        TextView type;
        @_ViewInject(R.id.ia_price)
        TextView price;
        @_ViewInject(R.id.ia_edit)
        View edit;
        @_ViewInject(R.id.ia_del)
        View del;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
