/*
 * Builds the schedule list for one day from a JSONArray of rooms handed in through setSchedules.
 * bindViews walks the rooms in order. For each room it passes the theme and room name joined by
 * "|", together with the "speechs" array, to addSessions. addSessions inflates one row per session
 * into one shared linear layout, so the rows of all rooms stack one after another. Each session's
 * "date" is compared with its neighbours, so consecutive sessions with the same date form a top,
 * middle and bottom group, while isolated ones get the single layout. setSchedules has to be
 * called before the views are bound, because bindViews reads the field.
 */
package com.dw.yzh.t_03_activity.info;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.yzh.R;
import com.app.api.BaseFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleFragment extends BaseFragment {

    /**
     * Room objects, each read for "theme", "room" and "speechs".
     */
    private JSONArray schedules;

    /**
     * Returns null when the session has no "date" or it can't be read as a string. When a
     * session's own date is null, addSessions never treats it as differing from its neighbours and
     * gives it a top, middle or bottom layout.
     */
    private String getDate(JSONObject schedule){
        if (schedule.has("date")){
            try {
                return schedule.getString("date");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private void addSessions(int index, String theme, JSONArray sessions){
        LinearLayout layout=(LinearLayout) findViewById2(R.id.aia_schedules_item_l);
        for (int i = 0; i < sessions.length(); i++) {
			// Each session has its own try, so a missing key drops only that row and the loop goes
			// on.
			try {
                View result;
                // The item shape depends on whether the neighbouring sessions share the same date
                if (sessions.length()==1){
                    result=LayoutInflater.from(getContext()).inflate(R.layout.item_schedules_single, null);
                }else{
                    String localTime=getDate(sessions.getJSONObject(i));
                    // Example with dates A, A, B: the first gets top; the second gets bottom,
                    // since the next differs but the previous matches; the last gets single, since
                    // its previous differs.
                    if (i==0){
                        if (i<sessions.length()-1&&localTime!=null&&!localTime.equals(getDate(sessions.getJSONObject(i+1)))){
                            result=LayoutInflater.from(getContext()).inflate(R.layout.item_schedules_single, null);
                        }else {
                            result = LayoutInflater.from(getContext()).inflate(R.layout.item_schedules_top, null);
                        }
                    }else if (i==sessions.length()-1){
                        if (localTime!=null&&!localTime.equals(getDate(sessions.getJSONObject(i-1)))){
                            result=LayoutInflater.from(getContext()).inflate(R.layout.item_schedules_single, null);
                        }else{
                            result=LayoutInflater.from(getContext()).inflate(R.layout.item_schedules_bottom, null);
                        }
                    }else {
                        if (localTime!=null&&!localTime.equals(getDate(sessions.getJSONObject(i+1)))){
                            if (!localTime.equals(getDate(sessions.getJSONObject(i-1)))){
                                result=LayoutInflater.from(getContext()).inflate(R.layout.item_schedules_single, null);
                            }else{
                                result=LayoutInflater.from(getContext()).inflate(R.layout.item_schedules_bottom, null);
                            }
                        }else {
                            if (localTime!=null&&!localTime.equals(getDate(sessions.getJSONObject(i-1)))){
                                result=LayoutInflater.from(getContext()).inflate(R.layout.item_schedules_top, null);
                            }else {
                                result = LayoutInflater.from(getContext()).inflate(R.layout.item_schedules_middle, null);
                            }
                        }
                    }
                }
                ((TextView)result.findViewById(R.id.is_title)).setText(sessions.getJSONObject(i).getString("title"));
                // Speakers become "name(company job)" lines joined by newlines; a speaker missing
                // any of these keys throws and drops the whole row.
                JSONArray hosts= sessions.getJSONObject(i).getJSONArray("speaker");
                String speaker="";
                for (int j = 0; j < hosts.length(); j++) {
                    String hostItem=hosts.getJSONObject(j).getString("name")+"("
                            +hosts.getJSONObject(j).getString("company")+" "
                            +hosts.getJSONObject(j).getString("job")+")";
                    if (j==0)
                        speaker=speaker+hostItem;
                     else
                        speaker=speaker+"\n"+hostItem;
                }
                ((TextView)result.findViewById(R.id.is_host)).setText(speaker);
                // The header shows only on a room's first row; theme equals "|" exactly when both
                // theme and room were empty strings, and then it stays hidden.
                if (i==0&&!"|".equals(theme)) {
                    result.findViewById(R.id.is_date).setVisibility(View.VISIBLE);
                    ((TextView) result.findViewById(R.id.is_date)).setText(theme);
                }else
                    result.findViewById(R.id.is_date).setVisibility(View.GONE);
                // Only some row layouts contain the top line; it appears on the first row of every
                // room but the first, separating the rooms.
                if (result.findViewById(R.id.is_top_line) != null) {
                    if (i == 0&&index!=0)
                        result.findViewById(R.id.is_top_line).setVisibility(View.VISIBLE);
                    else
                        result.findViewById(R.id.is_top_line).setVisibility(View.GONE);
                }
                ((TextView) result.findViewById(R.id.is_time)).setText( sessions.getJSONObject(i).getString("time_begin")+" - "+  sessions.getJSONObject(i).getString("time_end"));
                layout.addView(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }


    @Override
    protected int getLayoutId() {
        return R.layout.frame_schedules;
    }

    @Override
    protected void bindViews(View view) {
        try {
            // One try wraps the whole loop, so a room missing "theme", "room" or "speechs" stops
            // every room after it from being drawn.
            for (int i = 0; i < schedules.length(); i++) {
                    addSessions(i,schedules.getJSONObject(i).getString("theme")+"|"+schedules.getJSONObject(i).getString("room"),schedules.getJSONObject(i).getJSONArray("speechs"));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setSchedules(JSONArray schedules) {
        this.schedules = schedules;
    }
}
