/*
 * Binds a flat list of team JSON objects to item_team rows for the "more" screens. Each row shows
 * a logo, name, description and verified badge, and a tap opens one of three display activities
 * chosen by the suffix of group_name. The teamType given at construction switches the description
 * between recruitment text and project text.
 */
package com.dw.yzh.t_02_mail.team.space;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dw.yzh.R;
import com.dw.yzh.t_02_mail.team.display.HomeBloc4DisplayActivity;
import com.dw.yzh.t_02_mail.team.display.HomeCom4DisplayActivity;
import com.dw.yzh.t_02_mail.team.display.HomeStudio4DisplayActivity;
import com.app.api._LayoutId;
import com.app.api._ViewInject;
import com.app.api.RecyclerAdapterBase;
import com.app.api.BaseViewHolder;
import com.z.api.view.BaseDraweeView;

import org.json.JSONObject;

public class MoreAdapter extends RecyclerAdapterBase {

    /**
     * Only the exact value 招募信息 changes behaviour. Any other value, including the empty string,
     * selects the project text.
     */
    private String teamType;

    public MoreAdapter(Context context, String teamType){
        super(context);
        this.teamType = teamType;
    }

    @Override
    protected int getItemType(int postion) {

        // Every row uses the same layout, so the cast to ViewHolder in bindItem always matches.
        return R.layout.item_team;
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder viewHolder, int i) {
        try {
            final JSONObject dataO = (JSONObject) getItem(i);

            ViewHolder viewHolder2 = (ViewHolder) viewHolder;

            final String group_name = dataO.getString("group_name");
            final String id = dataO.getString("id");
            viewHolder2.pic.setImageURI(dataO.getString("logo"));
            // The fallback logo is chosen from the suffix of the row's own group_name, because the
            // type string here is not a team category.
            if(group_name.endsWith("工作站"))
                viewHolder2.pic.setFailureImage(R.mipmap.null_studio);
            else if(group_name.endsWith("学术委员会"))
                viewHolder2.pic.setFailureImage(R.mipmap.null_com);
            else
                viewHolder2.pic.setFailureImage(R.mipmap.null_bloc);

            viewHolder2.title.setText(group_name);

            String content = "";
            // Recruitment rows show job_info_text only when job_info_detail exists and is
            // non-empty, and job_info otherwise. Other rows show major_project, with main_subject
            // added after two spaces for names ending in 工作站.
            if("招募信息".equals(teamType)){
                if(dataO.has("job_info_detail") && !"".equals(dataO.getString("job_info_detail")))
                    content = dataO.getString("job_info_text");
                else
                    content = dataO.getString("job_info");
            }else{
                if(group_name.endsWith("工作站"))
                    content = dataO.getString("major_project")+"  "+dataO.getString("main_subject");
                else
                    content = dataO.getString("major_project");
            }

            viewHolder2.content.setText(content);

            // A group_name matching none of the three suffixes leaves intent null, and the tap
            // does nothing.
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

            // The list has no sections, so the group header is always hidden, even on recycled
            // holders.
            viewHolder2.top_l.setVisibility(View.GONE);

            // The row at getItemCount()-1 hides its divider.
            if(i==getItemCount()-1)
                viewHolder2.line.setVisibility(View.GONE);
            else
                viewHolder2.line.setVisibility(View.VISIBLE);

            // getBoolean throws when is_auth is missing, and binding then stops in the catch
            // below.
            if(dataO.getBoolean("is_auth"))
                viewHolder2.auth.setVisibility(View.VISIBLE);
            else
                viewHolder2.auth.setVisibility(View.GONE);
        } catch (Exception e) {
            // Any JSON error leaves this row bound only up to the failing step.
            e.printStackTrace();
        }
    }

    /**
     * Holder for item_team. top_title and more_l are injected but are only ever hidden through
     * top_l here.
     */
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
}
