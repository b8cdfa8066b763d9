/*
 * Searches teams of the kind named by the "type" intent extra through the searchTeam service and
 * opens the matching display screen for a tapped team. Each row is built from logo, group_name and
 * main_subject and keeps its JSON object, so onResultClick can read its id. The same type string
 * picks the empty-list image in initViews and the target activity in onResultClick.
 */
package com.dw.yzh.search;

import android.content.Intent;

import com.dw.yzh.R;
import com.dw.yzh.t_02_mail.team.display.HomeBloc4DisplayActivity;
import com.dw.yzh.t_02_mail.team.display.HomeCom4DisplayActivity;
import com.dw.yzh.t_02_mail.team.display.HomeStudio4DisplayActivity;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.util.ApiClient;
import com.z.api.util.JsonWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamSearchActivity extends BaseSearchActivity
{

	@Override
	public void onResultClick(SearchItem item, int pos)
	{
		try
		{
			Intent intent=null;
			// A null type or a row without "id" throws inside the try and is only printed. A type
			// ending in none of the three suffixes leaves intent null, so nothing starts.
			String type=getIntent().getStringExtra("type");
			String id=((JSONObject)item.data).getString("id");
			if (type.endsWith("工作站"))
			{
				intent = new Intent(this, HomeStudio4DisplayActivity.class);
			}
			else if (type.endsWith("学术委员会"))
				intent = new Intent(this, HomeCom4DisplayActivity.class);
			else if (type.endsWith("医生集团"))
				intent = new Intent(this, HomeBloc4DisplayActivity.class);
			if (intent != null)
			{
				intent.putExtra("id", id);
				startActivity(intent);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void search(String keyword, final int count)
	{
		JsonWrapper params=new JsonWrapper();
		params.put("key", keyword);
		params.put("type", getIntent().getStringExtra("type"));
		// The type is sent along with the keyword. count is the offset: 0 for a fresh search, the
		// current row count for load-more.
		params.put("count", count);
		HttpTask task=new HttpTask(ApiClient.getUrl("searchTeam"));
		task.setParams(params);
		task.setListener(new JsonResultListener(){
				@Override
				public void onJsonResult(JSONObject p1, boolean isSucceed) throws JSONException
				{
					List<SearchItem> results=new ArrayList<SearchItem>();
					if (isSucceed)
					{
						JSONArray arr=p1.getJSONArray("list");
						for (int i=0;i < arr.length();i++)
						{
							JSONObject obj=arr.getJSONObject(i);
							SearchItem item=new SearchItem(obj.getString("logo"), obj.getString("group_name"), obj.getString("main_subject"));
							item.setData(obj);
							results.add(item);
						}
					}
					// A failed request gives an empty list, which replaces the rows when count is
					// 0.
					showResults(results, count == 0);
				}
			});
		task.execute2();
	}

	@Override
	protected void initViews()
	{
		// The type must be matched before super.initViews so the adapter created there gets the
		// right placeholder. This is an exact match, unlike the suffix match in onResultClick. Any
		// other type falls back to null_bloc.
		String type=getIntent().getStringExtra("type");
		if ("工作站".equals(type))
			setMode(R.mipmap.null_studio);
		else if ("学术委员会".equals(type))
			setMode(R.mipmap.null_com);
		else
			setMode(R.mipmap.null_bloc);
		super.initViews();
		search("", 0);
	}

}
