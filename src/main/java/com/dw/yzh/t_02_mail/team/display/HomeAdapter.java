/*
 * Renders a team home page as a list whose first row is a header card for the group and whose
 * later rows are product entries. getItemType returns a layout resource id per position, and the
 * holder annotations tie each layout to a holder class, so bindItem's casts rely on both agreeing.
 * For the "工作站" type the header is bound by bindStudio, and for every other type by bindCom. Both
 * header binders wire a follow button that flips the is_follow flag stored in the item's own
 * JSONObject and reports the change through setFollow.
 */
package com.dw.yzh.t_02_mail.team.display;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dw.yzh.R;
import com.dw.yzh.t_02_mail.team.manager.MemberActivity;
import com.app.api.BaseViewHolder;
import com.app.api.RecyclerAdapterBase;
import com.app.api._LayoutId;
import com.app.api._LayoutIds;
import com.app.api._ViewInject;
import com.z.api.database.OtherUser;
import com.z.api.net.HttpTask;
import com.z.api.util.ApiClient;
import com.z.api.util.JsonWrapper;
import com.z.api.view.BaseDraweeView;
import com.z.api.view.BaseWebView;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeAdapter extends RecyclerAdapterBase {

    /**
     * Chooses the header layout and binder, and is forwarded as the "type" extra when the
     * non-studio header opens MemberActivity.
     */
    private String groupType;

    public HomeAdapter(Context context, String groupType) {
        super(context);
        this.groupType = groupType;
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder v, int position) {
        // Position 0 holds the group object; later positions hold objects with a nested "product"
        // object and a top-level "price".
        final JSONObject group = (JSONObject) getItem(position);
        // The cast must match getItemType: "工作站" maps to item_home_studio_display and
        // ViewHolderStudio, and every other type gets the com or bloc layout, both of which are
        // declared on ViewHolderCom.
        if (position == 0) {
            if ("工作站".equals(groupType)) {
                final ViewHolderStudio holderStudio = (ViewHolderStudio) v;
                bindStudio(holderStudio, group);
            } else {
                final ViewHolderCom holder = (ViewHolderCom) v;
                bindCom(holder, group);
            }
        } else {
            // A missing key throws JSONException, which is caught below, so the row is left bound
            // only up to the failing field.
            try {
                JSONObject pObj = group.getJSONObject("product");
                ViewHolder holder = (ViewHolder) v;
                holder.pic.setImageURI(pObj.getString("photo"));
                holder.p_title.setText(pObj.getString("name"));
                holder.p_intr.setText(pObj.getString("desc"));
                // Price is read from the outer object rather than from the product.
                holder.p_price.setText("¥" + group.getString("price"));
                // Only position 1, the first product row, shows the section title, so the heading
                // appears once under the header. Both branches set visibility because holders are
                // recycled.
                if (position == 1)
                    holder.title.setVisibility(View.VISIBLE);
                else
                    holder.title.setVisibility(View.GONE);
                // With four items (header plus three products), only position 3 hides its divider
                // line.
                if (position == (getItemCount() - 1))
                    holder.line.setVisibility(View.GONE);
                else
                    holder.line.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the header for the non-studio types from the group JSON: logo, name, project, member
     * avatars, the follow button, description, aim and recruitment info.
     */
    private void bindCom(ViewHolderCom holder, final JSONObject group) {
        try {
            holder.photo.setImageURI(group.getString("logo"));
            holder.nick.setText(group.getString("group_name"));
            holder.pi.setText(group.getString("major_project"));
            JSONArray array = group.getJSONArray("members");
            // Up to four avatars are shown. With two members, photo1 and photo2 are visible and
            // photo3 and photo4 are gone. Each entry is a string that OtherUser.setData parses.
            BaseDraweeView[] photos = {holder.photo1, holder.photo2, holder.photo3, holder.photo4};
            for (int x = 0; x < photos.length; x++) {
                if (x < array.length()) {
                    photos[x].setVisibility(View.VISIBLE);
                    OtherUser user = new OtherUser();
                    user.setData(array.getString(x));
                    photos[x].setImageURI(user.getSmallPhoto());
                } else {
                    photos[x].setVisibility(View.GONE);
                }
            }
            // The id is captured as final so that both click listeners can use it.
            final String id = group.getString("id");
            holder.l_members.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MemberActivity.class);
                    intent.putExtra("id", id);
                    intent.putExtra("type", groupType);
                    context.startActivity(intent);
                }
            });
            // A missing is_follow key counts as not followed here, unlike bindStudio, where
            // getBoolean throws.
            boolean isFollow = group.has("is_follow") && group.getBoolean("is_follow");
            if (isFollow) {
                holder.follow.setText("已关注");
                holder.follow.setTextColor(Color.parseColor("#999999"));
                holder.follow.setBackgroundResource(R.drawable.r_00_s1_d8_c100);
            } else {
                holder.follow.setText("关注");
                holder.follow.setTextColor(Color.parseColor("#00A7E5"));
                holder.follow.setBackgroundResource(R.drawable.c_edit);
            }
            // The click re-reads is_follow from the group object instead of using the captured
            // isFollow, because each click writes the new state back into that same object.
            // Repeated clicks therefore alternate, and a later rebind shows the updated state. The
            // button changes at once, before any response.
            holder.follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        boolean isFollow1 = group.has("is_follow") && group.getBoolean("is_follow");
                        if (isFollow1) {
                            setFollow(id, false);
                            ((TextView) v).setText("关注");
                            ((TextView) v).setTextColor(Color.parseColor("#00A7E5"));
                            v.setBackgroundResource(R.drawable.c_edit);
                            group.put("is_follow", false);
                        } else {
                            setFollow(id, true);
                            ((TextView) v).setText("已关注");
                            ((TextView) v).setTextColor(Color.parseColor("#999999"));
                            v.setBackgroundResource(R.drawable.r_00_s1_d8_c100);
                            group.put("is_follow", true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            holder.dy.setText(group.getString("group_desc"));
            holder.zz.setText(group.getString("group_aim"));

            // A non-empty job_info_detail is shown in the web view. Otherwise the plain text field
            // is used, and if job_info is also missing or empty, the text view's whole parent
            // container is hidden.
            if (group.has("job_info_detail") && !"".equals(group.getString("job_info_detail"))) {
                holder.rec.setVisibility(View.GONE);
                holder.rec_web.setVisibility(View.VISIBLE);
                holder.rec_web.loadDataWithBaseURL(group.getString("job_info_detail"));
            } else {
                holder.rec.setVisibility(View.VISIBLE);
                holder.rec_web.setVisibility(View.GONE);
                if (!group.has("job_info") || "".equals(group.getString("job_info"))) {
                    ((View) holder.rec.getParent()).setVisibility(View.GONE);
                } else {
                    ((View) holder.rec.getParent()).setVisibility(View.VISIBLE);
                    holder.rec.setText(group.getString("job_info"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the studio header. Beyond the common fields it adds the auth badge and two lists built
     * from studio_vip: VIP members and VIP companies. Any missing required key aborts the rest of
     * the binding through the catch at the end.
     */
    private void bindStudio(ViewHolderStudio holderStudio, final JSONObject group) {
        try {
            holderStudio.photo.setImageURI(group.getString("logo"));
            holderStudio.nick.setText(group.getString("group_name"));
            holderStudio.pi.setText(group.getString("major_project") + "  " + group.getString("main_subject"));
            holderStudio.intr.setText(group.getString("intr"));
            // is_auth is read without a has() check, so if it is absent nothing after this point
            // is bound.
            if (group.getBoolean("is_auth")) {
                holderStudio.auth.setVisibility(View.VISIBLE);
            } else {
                holderStudio.auth.setVisibility(View.GONE);
            }
            //用户数据
            holderStudio.l_user.removeAllViews();
            // The container was emptied just above because the holder is reused; without that,
            // rows would pile up on every rebind. An empty vip_member array hides the whole
            // section.
            JSONArray authenticationS = group.getJSONObject("studio_vip").getJSONArray("vip_member");
            if (authenticationS.length() == 0) {
                ((View) holderStudio.l_user.getParent()).setVisibility(View.GONE);
            } else {
                ((View) holderStudio.l_user.getParent()).setVisibility(View.VISIBLE);
                for (int x = 0; x < authenticationS.length(); x++) {
                    JSONObject authentication = authenticationS.getJSONObject(x);
                    String name = authentication.getString("name");
                    View iss = inflateView(R.layout.item_star_user_display);
                    ((TextView) iss.findViewById(R.id.iss_name)).setText(name);
                    // The child count is zero only for the first row added after clearing, so only
                    // the first row hides its divider.
                    if (holderStudio.l_user.getChildCount() == 0) {
                        iss.findViewById(R.id.iss_line).setVisibility(View.GONE);
                    }
                    holderStudio.l_user.addView(iss);
                }
            }

            //公司数据
            holderStudio.l_company.removeAllViews();
            // The company section uses the same pattern as the member section: clear, hide the
            // section when the array is empty, and hide the divider on the first row.
            JSONArray authenticationCompanies = group.getJSONObject("studio_vip").getJSONArray("vip_company");
            if (authenticationCompanies.length() == 0) {
                ((View) holderStudio.l_company.getParent()).setVisibility(View.GONE);
            } else {
                ((View) holderStudio.l_company.getParent()).setVisibility(View.VISIBLE);
                for (int x = 0; x < authenticationCompanies.length(); x++) {
                    JSONObject authentication = authenticationCompanies.getJSONObject(x);
                    String cName = authentication.getString("company_name");
                    String pName = authentication.getString("host_name");
                    String logo = authentication.getString("logo");
                    View isc;
                    isc = inflateView(R.layout.item_star_company_display);
                    BaseDraweeView pic = (BaseDraweeView) isc.findViewById(R.id.isc_pic);
                    pic.setImageURI(logo);
                    pic.setUriInfo("url", logo);
                    ((TextView) isc.findViewById(R.id.isc_u_name)).setText(pName);
                    ((TextView) isc.findViewById(R.id.isc_c_name)).setText(cName);
                    if (holderStudio.l_company.getChildCount() == 0) {
                        isc.findViewById(R.id.isc_line).setVisibility(View.GONE);
                    }
                    holderStudio.l_company.addView(isc);
                }
            }
            // Same four-avatar rule as in bindCom.
            JSONArray array = group.getJSONArray("members");
            BaseDraweeView[] photos;
            photos = new BaseDraweeView[]{holderStudio.photo1, holderStudio.photo2, holderStudio.photo3, holderStudio.photo4};
            for (int x = 0; x < photos.length; x++) {
                if (x < array.length()) {
                    photos[x].setVisibility(View.VISIBLE);
                    OtherUser user = new OtherUser();
                    user.setData(array.getString(x));
                    photos[x].setImageURI(user.getSmallPhoto());
                } else {
                    photos[x].setVisibility(View.GONE);
                }
            }
            final String id = group.getString("id");
            holderStudio.l_members.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MemberActivity.class);
                    intent.putExtra("id", id);
                    // The type is fixed to "工作站" because this binder runs only for that groupType.
                    intent.putExtra("type", "工作站");
                    context.startActivity(intent);
                }
            });
            // Unlike bindCom, a missing is_follow throws here and skips the job info binding
            // below.
            boolean isFollow = group.getBoolean("is_follow");
            if (isFollow) {
                holderStudio.follow.setText("已关注");
                holderStudio.follow.setTextColor(Color.parseColor("#999999"));
                holderStudio.follow.setBackgroundResource(R.drawable.r_00_s1_d8_c100);
            } else {
                holderStudio.follow.setText("关注");
                holderStudio.follow.setTextColor(Color.parseColor("#00A7E5"));
                holderStudio.follow.setBackgroundResource(R.drawable.c_edit);
            }
            holderStudio.follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The click re-reads the stored flag and writes it back, as in bindCom, so
                        // consecutive clicks alternate between the two states.
                        boolean isFollow1 = group.getBoolean("is_follow");
                        if (isFollow1) {
                            setFollow(id, false);
                            ((TextView) v).setText("关注");
                            ((TextView) v).setTextColor(Color.parseColor("#00A7E5"));
                            v.setBackgroundResource(R.drawable.c_edit);
                            group.put("is_follow", false);
                        } else {
                            setFollow(id, true);
                            ((TextView) v).setText("已关注");
                            ((TextView) v).setTextColor(Color.parseColor("#999999"));
                            v.setBackgroundResource(R.drawable.r_00_s1_d8_c100);
                            group.put("is_follow", true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // As in bindCom, rich detail takes precedence over plain job_info.
            if (group.has("job_info_detail") && !"".equals(group.getString("job_info_detail"))) {
                holderStudio.rec_web.setVisibility(View.VISIBLE);
                holderStudio.rec.setVisibility(View.GONE);
                holderStudio.rec_web.loadDataWithBaseURL(group.getString("job_info_detail"));
            } else {
                holderStudio.rec_web.setVisibility(View.GONE);
                holderStudio.rec.setVisibility(View.VISIBLE);
                if (!group.has("job_info") || "".equals(group.getString("job_info"))) {
                    ((View) holderStudio.rec.getParent()).setVisibility(View.GONE);
                } else {
                    ((View) holderStudio.rec.getParent()).setVisibility(View.VISIBLE);
                    holderStudio.rec.setText(group.getString("job_info"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the group id and the wanted follow state to the "studioFollow" endpoint; both header
     * binders use this same endpoint. The caller's UI and JSON changes do not depend on any
     * response.
     */
    private void setFollow(String id, boolean isFollow) {
        JsonWrapper params = new JsonWrapper();
        params.put("id", id);
        params.put("follow", isFollow);
        HttpTask task = new HttpTask(ApiClient.getUrl("studioFollow"));
        task.setParams(params);
        task.execute2();
    }

    @Override
    protected int getItemType(int position) {
        // The return value is a layout id that serves as the view type. For example, with a
        // "学术委员会" group, position 0 returns item_home_com_display and position 2 returns
        // item_product.
        if (position == 0) {
            if ("工作站".equals(groupType))
                return R.layout.item_home_studio_display;
            else {
                if ("学术委员会".equals(groupType)) {
                    return R.layout.item_home_com_display;
                } else {
                    return R.layout.item_home_bloc_display;
                }

            }
        }
        return R.layout.item_product;
    }

    /**
     * Declared for two layouts, so both of them must contain every id injected below.
     */
    @_LayoutIds({R.layout.item_home_com_display, R.layout.item_home_bloc_display})
    private class ViewHolderCom extends BaseViewHolder {
        @_ViewInject(R.id.ahs_photo)
        BaseDraweeView photo;
        @_ViewInject(R.id.ahs_nick)
        TextView nick;
        @_ViewInject(R.id.ahs_pi)
        TextView pi;
        @_ViewInject(R.id.ahs_follow)
        TextView follow;
        @_ViewInject(R.id.ahs_photo_1)
        BaseDraweeView photo1;
        @_ViewInject(R.id.ahs_photo_2)
        BaseDraweeView photo2;
        @_ViewInject(R.id.ahs_photo_3)
        BaseDraweeView photo3;
        @_ViewInject(R.id.ahs_photo_4)
        BaseDraweeView photo4;
        @_ViewInject(R.id.ahs_members_l)
        View l_members;

        @_ViewInject(R.id.ahs_dy)
        TextView dy;
        @_ViewInject(R.id.ahs_zz)
        TextView zz;
        @_ViewInject(R.id.ahs_recruit)
        TextView rec;
        @_ViewInject(R.id.ahs_recruit_web)
        BaseWebView rec_web;

        public ViewHolderCom(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for the studio header. It adds the auth badge, the intro text and the VIP user and
     * company containers.
     */
    @_LayoutId(R.layout.item_home_studio_display)
    private class ViewHolderStudio extends BaseViewHolder {
        @_ViewInject(R.id.ahs_photo)
        BaseDraweeView photo;
        @_ViewInject(R.id.ahs_nick)
        TextView nick;
        @_ViewInject(R.id.ahs_auth_pic)
        View auth;
        @_ViewInject(R.id.ahs_pi)
        TextView pi;
        @_ViewInject(R.id.ahs_intr)
        TextView intr;
        @_ViewInject(R.id.ahs_follow)
        TextView follow;
        @_ViewInject(R.id.ahs_photo_1)
        BaseDraweeView photo1;
        @_ViewInject(R.id.ahs_photo_2)
        BaseDraweeView photo2;
        @_ViewInject(R.id.ahs_photo_3)
        BaseDraweeView photo3;
        @_ViewInject(R.id.ahs_photo_4)
        BaseDraweeView photo4;
        @_ViewInject(R.id.ahs_members_l)
        View l_members;

        @_ViewInject(R.id.ahs_recruit)
        TextView rec;
        @_ViewInject(R.id.ahs_recruit_web)
        BaseWebView rec_web;

        @_ViewInject(R.id.ahs_user_l)
        ViewGroup l_user;
        @_ViewInject(R.id.ahs_company_l)
        ViewGroup l_company;

        public ViewHolderStudio(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for product rows at positions 1 and later.
     */
    @_LayoutId(R.layout.item_product)
    private class ViewHolder extends BaseViewHolder {
        @_ViewInject(R.id.ip_line)
        View line;
        @_ViewInject(R.id.ip_pic)
        BaseDraweeView pic;
        @_ViewInject(R.id.ip_title)
        View title;
        @_ViewInject(R.id.ip_p_title)
        TextView p_title;
        @_ViewInject(R.id.ip_p_intr)
        TextView p_intr;
        @_ViewInject(R.id.ip_p_price)
        TextView p_price;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
