// Stand-in for AMap search's PoiSearch (com.amap.api.services.poisearch.PoiSearch). searchPOIAsyn
// filters the stand-in's own list of places (Places.ALL): by keyword and category (in the name or
// address), by city (code or name) and, with a bound, by distance in metres from its centre
// (nearest first); then it cuts out page pageNum (from 0) of pageSize and hands it to the listener
// on the main thread with code 1000 (success).
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    /**
     * The filtering and paging run at once on the calling thread and only the callback is posted,
     * whereas AMap does the search on a background thread.
     */
    public void searchPOIAsyn() {
        final List<PoiItem> found = new ArrayList<>();
        for (PoiItem item : Places.ALL) {
            if (matches(item, query.keyword) && matches(item, query.category) && inCity(item, query.city)
                    && (bound == null || bound.center.distanceTo(item.getLatLonPoint()) <= bound.range)) {
                found.add(item);
            }
        }
        if (bound != null) {
            Collections.sort(found, new Comparator<PoiItem>() {
                @Override
                public int compare(PoiItem a, PoiItem b) {
                    return Double.compare(bound.center.distanceTo(a.getLatLonPoint()), bound.center.distanceTo(b.getLatLonPoint()));
                }
            });
        }
        int from = Math.min(found.size(), query.pageNum * query.pageSize);
        int to = Math.min(found.size(), from + query.pageSize);
        final PoiResult result = new PoiResult(new ArrayList<>(found.subList(from, to)));
        final OnPoiSearchListener target = listener;
        // Every search succeeds here, while AMap's online search can report an error code instead,
        // for example without a network.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onPoiSearched(result, 1000);
                }
            }
        });
    }

    private static boolean matches(PoiItem item, String text) {
        return text == null || text.trim().isEmpty()
                || item.getTitle().toLowerCase().contains(text.trim().toLowerCase())
                || item.getSnippet().toLowerCase().contains(text.trim().toLowerCase());
    }

    private static boolean inCity(PoiItem item, String city) {
        return city == null || city.isEmpty() || city.equals(item.getCityCode())
                || item.getCityName().startsWith(city) || item.getProvinceName().startsWith(city);
    }

    public static class Query {
        private final String keyword;
        private final String category;
        private final String city;
        private int pageNum;
        private int pageSize = 20;

        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
            this.category = category;
            this.city = city;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = Math.max(0, pageNum);
        }

        public void setPageSize(int pageSize) {
            this.pageSize = Math.max(1, pageSize);
        }

        public int getPageSize() {
            return pageSize;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int range;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.range = radiusInMeters;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }
}
