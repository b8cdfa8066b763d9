/*
 * Renders a team list in which row 0 is a search entry and each later item is a JSON object shown
 * either as a "horizontal" section (a title plus an inline strip of child entries) or as a single
 * team row. getItemType picks the layout from position and layout_type, and bindItem fills the
 * matching holder using the same two tests, so the two methods must stay in step. Taps route by
 * the suffix of group_name to one of three display activities with an "id" extra. Section "more"
 * links open MoreNoticeActivity or MoreActivity with a "type" extra.
 */
package com.dw.yzh.t_02_mail.team.space;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dw.yzh.R;
import com.dw.yzh.search.TeamSearchActivity;
import com.dw.yzh.t_02_mail.team.display.HomeBloc4DisplayActivity;
import com.dw.yzh.t_02_mail.team.display.HomeCom4DisplayActivity;
import com.dw.yzh.t_02_mail.team.display.HomeStudio4DisplayActivity;
import com.app.api._LayoutId;
import com.app.api._ViewInject;
import com.app.api.RecyclerAdapterBase;
import com.app.api.BaseViewHolder;
import com.z.api.view.BaseDraweeView;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseTeamAdapter extends RecyclerAdapterBase {
    /**
     * Category string supplied by the creator. It is sent as the search "type", matched exactly to
     * choose fallback logos, and matched by suffix to choose the notice "type".
     */
    private String teamType;

    public BaseTeamAdapter(Context context, String teamType){
        super(context);
        this.teamType = teamType;
    }

    @Override
    protected int getItemType(int postion) {
        // Position 0 always maps to the search layout whatever item sits there, which is why
        // bindItem casts row 0 to ViewHolderSearch without reading data.
        if(postion == 0)
            return R.layout.item_search;

        // Only the exact value "horizontal" selects the section layout, and any other value gives
        // a plain row. getString throws when layout_type is absent, so that case lands in the
        // catch and the method returns 0.
        JSONObject dataO = (JSONObject) getItem(postion);
        try {
            if("horizontal".equals(dataO.getString("layout_type")))
                return R.layout.item_team_horizontal;
            else
                return R.layout.item_team;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder viewHolder, int i) {
        if(i == 0){
            ((ViewHolderSearch)viewHolder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The search screen receives teamType unchanged as its "type" extra.
                    Intent intent = new Intent(context, TeamSearchActivity.class);
                    intent.putExtra("type", teamType);
                    context.startActivity(intent);
                }
            });
        }else{
            try {
                final JSONObject dataO = (JSONObject) getItem(i);
                if("horizontal".equals(dataO.getString("layout_type"))){
                    ViewHolderH viewHolderH = (ViewHolderH) viewHolder;
                    String title = dataO.getString("title");
                    viewHolderH.title.setText(title);
                    // Visibility is set in both branches because holders are recycled and a
                    // previous binding may have left the other state. Only the 招募信息 section shows
                    // the more link instead of the icon.
                    if("招募信息".equals(dataO.getString("title"))){
                        viewHolderH.icon.setVisibility(View.GONE);
                        viewHolderH.more_l.setVisibility(View.VISIBLE);
                        viewHolderH.more_l.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, MoreNoticeActivity.class);
                                // Picks the type by the suffix of teamType, so "X工作站" sends "工作站".
                                // If no suffix matches, the intent carries no "type" extra.
                                if(teamType.endsWith("工作站"))
                                    intent.putExtra("type", "工作站");
                                else if(teamType.endsWith("学术委员会"))
                                    intent.putExtra("type", "学术委员会");
                                else if(teamType.endsWith("医生集团"))
                                    intent.putExtra("type", "医生集团");

                                context.startActivity(intent);
                            }
                        });
                    }else{
                        viewHolderH.icon.setVisibility(View.VISIBLE);
                        viewHolderH.more_l.setVisibility(View.GONE);
                    }

                    JSONArray listJA = dataO.getJSONArray("data");
                    // Recycled holders still hold the children of their previous binding, so
                    // without this clear, entries would pile up on every rebind.
                    viewHolderH.layout.removeAllViews();
                    for (int hi=0;hi< listJA.length();hi++){
                        JSONObject dataoO = listJA.getJSONObject(hi);
                        final String group_name = dataoO.getString("group_name");
                        final String id = dataoO.getString("id");

                        // Each child is inflated fresh for each binding and is not recycled.
                        View itemView = inflateView(R.layout.item_team_horizontal_item);
                        BaseDraweeView pic = (BaseDraweeView) itemView.findViewById(R.id.iti_pic);
                        pic.setImageURI(dataoO.getString("logo"));

                        // Exact match on teamType. Any other value, including 医生集团, falls back to
                        // null_bloc.
                        if("工作站".equals(teamType))
                            pic.setFailureImage(R.mipmap.null_studio);
                        else if("学术委员会".equals(teamType))
                            pic.setFailureImage(R.mipmap.null_com);
                        else
                            pic.setFailureImage(R.mipmap.null_bloc);

                        ((TextView)itemView.findViewById(R.id.iti_title)).setText(group_name+(recruitLabel(title)));

                        String content = "";
                        // In the recruitment section, job_info_text is shown only when
                        // job_info_detail exists and is non-empty, and job_info is shown
                        // otherwise. Other sections show major_project, with main_subject appended
                        // after two spaces for 工作站 names, e.g. "P  S".
                        if("招募信息".equals(title)){
                            if(dataoO.has("job_info_detail") && !"".equals(dataoO.getString("job_info_detail")))
                                content = dataoO.getString("job_info_text");
                            else
                                content = dataoO.getString("job_info");
                        }else{
                            if(group_name.endsWith("工作站"))
                                content = dataoO.getString("major_project")+"  "+dataoO.getString("main_subject");
                            else
                                content = dataoO.getString("major_project");
                        }

                        ((TextView)itemView.findViewById(R.id.iti_content)).setText(content);

                        // group_name and id are captured as final locals so each child keeps its
                        // own target. A name ending in none of the three suffixes makes the tap do
                        // nothing.
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = null;
                                if (group_name.endsWith("工作站"))
                                    intent = new Intent(context, HomeStudio4DisplayActivity.class);
                                else if (group_name.endsWith("学术委员会"))
                                    intent = new Intent(context, HomeCom4DisplayActivity.class);
                                else if(group_name.endsWith("医生集团"))
                                    intent = new Intent(context, HomeBloc4DisplayActivity.class);
                                if(intent != null){
                                    intent.putExtra("id", id);
                                    context.startActivity(intent);
                                }
                            }
                        });

                        viewHolderH.layout.addView(itemView);
                    }
                }else{
                    // Plain row branch. The fallback image and content follow the same rules as
                    // the section children, except that there is no recruitment case.
                    ViewHolder viewHolder2 = (ViewHolder) viewHolder;

                    final String group_name = dataO.getString("group_name");
                    final String id = dataO.getString("id");
                    viewHolder2.pic.setImageURI(dataO.getString("logo"));

                    if("工作站".equals(teamType))
                        viewHolder2.pic.setFailureImage(R.mipmap.null_studio);
                    else if("学术委员会".equals(teamType))
                        viewHolder2.pic.setFailureImage(R.mipmap.null_com);
                    else
                        viewHolder2.pic.setFailureImage(R.mipmap.null_bloc);

                    viewHolder2.title.setText(group_name);

                    if(group_name.endsWith("工作站"))
                        viewHolder2.content.setText(dataO.getString("major_project")+"  "+dataO.getString("main_subject"));
                    else
                        viewHolder2.content.setText(dataO.getString("major_project"));

                    viewHolder2.layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = null;
                            if (group_name.endsWith("工作站"))
                                intent = new Intent(context, HomeStudio4DisplayActivity.class);
                            else if (group_name.endsWith("学术委员会"))
                                intent = new Intent(context, HomeCom4DisplayActivity.class);
                            else if (group_name.endsWith("医生集团"))
                                intent = new Intent(context, HomeBloc4DisplayActivity.class);
                            if(intent != null){
                                intent.putExtra("id", id);
                                context.startActivity(intent);
                            }
                        }
                    });

                    // The header shows on the first row after the search entry or on the first
                    // plain row after a section. For [search, section, row, row], i=2 shows it and
                    // i=3 hides it. The || short-circuits at i==1, so item 0 is never cast here.
                    if(i==1 || "horizontal".equals(((JSONObject) getItem(i - 1)).getString("layout_type"))){
                        viewHolder2.top_l.setVisibility(View.VISIBLE);
                        viewHolder2.top_title.setText(dataO.getString("title"));
                        // Unlike the section link, the type here comes from this row's group_name
                        // suffix and not from teamType.
                        viewHolder2.more_l.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, MoreActivity.class);
                                if(group_name.endsWith("工作站"))
                                    intent.putExtra("type", "工作站");
                                else if(group_name.endsWith("学术委员会"))
                                    intent.putExtra("type", "学术委员会");
                                else if(group_name.endsWith("医生集团"))
                                    intent.putExtra("type", "医生集团");

                                context.startActivity(intent);
                            }
                        });
                    }else
                        viewHolder2.top_l.setVisibility(View.GONE);

                    // The row at getItemCount()-1 hides its divider.
                    if(i==getItemCount()-1){
                        // Set in both directions because a recycled holder may come from a row
                        // that had the other state.
                        viewHolder2.line.setVisibility(View.GONE);
                    } else {
                        viewHolder2.line.setVisibility(View.VISIBLE);
                    }

                    // getBoolean throws if is_auth is missing, which ends binding for this row in
                    // the catch below.
                    if(dataO.getBoolean("is_auth"))
                        viewHolder2.auth.setVisibility(View.VISIBLE);
                    else
                        viewHolder2.auth.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // A JSON error at any step leaves the row bound only up to that point, and the
                // failure is just printed.
                e.printStackTrace();
            }
        }
    }

    /**
     * Holder for row 0. It has no injected views, and its whole itemView is the click target.
     */
    @_LayoutId(R.layout.item_search)
    private class ViewHolderSearch extends BaseViewHolder {
        public ViewHolderSearch(View itemView) {
            super(itemView);
        }
    }

    @_LayoutId(R.layout.item_team)
    private class ViewHolder extends BaseViewHolder {

        @_ViewInject(R.id.iti_pic)
        BaseDraweeView pic;

        @_ViewInject(R.id.iti_title)
        TextView title;

        @_ViewInject(R.id.iti_content)
        TextView content;

        @_ViewInject(R.id.it_l)
        View layout;

        @_ViewInject(R.id.it_line)
        View line;

        @_ViewInject(R.id.it_top_l)
        View top_l;

        @_ViewInject(R.id.it_top_title)
        TextView top_title;

        @_ViewInject(R.id.it_more_l)
        View more_l;

        @_ViewInject(R.id.iti_auth)
        View auth;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for section rows. The layout field is the container that bindItem clears and refills
     * with child entries.
     */
    @_LayoutId(R.layout.item_team_horizontal)
    private class ViewHolderH extends BaseViewHolder {

        @_ViewInject(R.id.it_icon)
        View icon;

        @_ViewInject(R.id.it_title)
        TextView title;

        @_ViewInject(R.id.it_more_l)
        View more_l;

        @_ViewInject(R.id.it_layout)
        ViewGroup layout;

        public ViewHolderH(View itemView) {
            super(itemView);
        }
    }

    /**
     * Builds the suffix appended to each child title. For example, "A工作站" under 招募信息 shows as
     * "A工作站招募", and under any other title it stays unchanged.
     */
    private String recruitLabel(String title) {
        if("招募信息".equals(title))
            return "招募";

        return "";
    }
}
