/*
 * Searches points of interest with the AMap PoiSearch service, inside the city code passed as the
 * "cityCode" extra, and returns the chosen place. Each result row keeps its PoiItem in data.
 * onResultClick reads coordinates and names from that PoiItem into the result intent.
 */
package com.dw.yzh.search;

import android.content.Intent;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.List;

public class LocationSearchActivity extends BaseSearchActivity
{

	@Override
	public void onResultClick(SearchItem item, int pos)
	{
		PoiItem poiItem=(PoiItem)item.data;
		Intent intent=new Intent();
		intent.putExtra("latitude", poiItem.getLatLonPoint().getLatitude());
		intent.putExtra("longitude", poiItem.getLatLonPoint().getLongitude());
		// address joins the title and snippet with "|"; location joins the province and city with
		// a space.
		intent.putExtra("address", item.title + "|" + item.subtitle);
		intent.putExtra("location", poiItem.getProvinceName() + " " + poiItem.getCityName());
		setResult(RESULT_OK, intent);
		finish();
	}

	private PoiSearch poiSearch;

	@Override
	public void search(String keyword, final int start)
	{
		PoiSearch.Query query=new PoiSearch.Query(keyword, "", getIntent().getStringExtra("cityCode"));
		query.setPageSize(20);
		// start is an item count turned into a page of 20: start 0 gives page 0, and 40 shown
		// items give page 2.
		query.setPageNum(start / 20);
		// Each call replaces the field with a new PoiSearch for the new query.
		poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener(){
				@Override
				public void onPoiSearched(PoiResult p1, int p2)
				{
					List<SearchItem> results=new ArrayList<SearchItem>();
					// 1000 is the success code of the search service
					if (p2 == 1000)
					{
						List<PoiItem> locations=p1.getPois();
						if (locations != null && locations.size() > 0)
						{
							for (PoiItem item:locations)
							{
								SearchItem searchItem=new SearchItem(item.getTitle(), item.getSnippet());
								searchItem.setData(item);
								results.add(searchItem);
							}
						}
					}
					// Any other result code yields an empty list, which on a first page clears the
					// shown rows.
					showResults(results, start == 0);
				}

				@Override
				public void onPoiItemSearched(PoiItem p1, int p2)
				{
				}
			});
		poiSearch.searchPOIAsyn();
	}
}
