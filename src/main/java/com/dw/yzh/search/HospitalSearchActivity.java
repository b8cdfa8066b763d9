/*
 * Lets the user pick a hospital name from the getHospital service and returns it as the "data"
 * extra with RESULT_OK. Each search sends the keyword and offset, and a successful first page puts
 * a "其他" row before the results. Tapping that row opens ReviseActivity for free text. Its answer
 * arrives in onActivityResult under request code 1001 and is returned the same way. initViews
 * loads an unfiltered first page.
 */
package com.dw.yzh.search;

import android.content.Intent;
import android.view.View;

import com.dw.yzh.R;
import com.dw.yzh.t_04_mine.ReviseActivity;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.util.ApiClient;
import com.z.api.util.JsonWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HospitalSearchActivity extends BaseSearchActivity
{

	private void finishWithData(String data)
	{
		Intent intent = new Intent();
		intent.putExtra("data", data);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Last keyword sent by search, used to prefill the free-text editor.
	 */
	private String keyword = "";

	@Override
	public void onResultClick(SearchItem item, int pos)
	{
		// Position 0 is the "其他" row that every successful first-page search puts first. It opens a free-text
		// editor preset with the last keyword instead of returning a title.
		if (pos == 0)
		{
			Intent intent=new Intent(this, ReviseActivity.class);
			intent.putExtra("title", "填写医院");
			intent.putExtra("lines", 1);
			intent.putExtra("length", 100);
			intent.putExtra("singleLine", true);
			intent.putExtra("text", keyword);
			intent.putExtra("right_btn", "确定");
			startActivityForResult(intent, 1001);
		}
		else
			finishWithData(item.title);
	}

	@Override
	protected void initViews()
	{
		super.initViews();
		// An empty key with count 0 fetches the first page before the user types anything.
		search("", 0);
	}

	@Override
	public void search(String keyword, final int count)
	{
		this.keyword = keyword;
		JsonWrapper data=new JsonWrapper();
		data.put("key", keyword);
		data.put("count", count);
		HttpTask task=new HttpTask(ApiClient.getUrl("getHospital"));
		task.setParams(data);
		task.setListener(new JsonResultListener(){
				@Override
				public void onJsonResult(JSONObject p1, boolean isSucceed) throws JSONException
				{
					List<SearchItem> results=new ArrayList<SearchItem>();
					if (isSucceed)
					{
						// first entry lets the user type in a hospital that is not listed
						if (count == 0)
						{
							SearchItem item=new SearchItem("其他", "(找不到您所在的医院，可点击此处填写)");
							item.setLayoutId(R.layout.item_search_text3);
							results.add(item);
						}
						// getJSONArray throws JSONException if "hospitals" is missing; the
						// listener declares it rather than catching it.
						JSONArray arr=p1.getJSONArray("hospitals");
						for (int j=0;j < arr.length();j++)
						{
							JSONObject obj=arr.getJSONObject(j);
							results.add(new SearchItem(obj.getString("value")));
						}
					}
					// Count 0 replaces the list and any other count appends; a failed request
					// passes an empty list.
					showResults(results, count == 0);
				}
			});
		task.execute2();
		// Every search resets the action bar button to "取消" with a listener that closes the
		// screen.
		getActionBarController().setSearchButtonText("取消");
		getActionBarController().setSearchClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View p1)
				{
					finish();
				}
			});
	}

	@Override
	protected void onActivityResult(int p1, int p2, Intent p3)
	{
		super.onActivityResult(p1, p2, p3);
		// -1 is the value of RESULT_OK. An empty "data" string leaves the search screen open.
		if (-1 == p2 && p1 == 1001)
		{
			if (!"".equals(p3.getStringExtra("data")))
				finishWithData(p3.getStringExtra("data"));
		}
	}

}
