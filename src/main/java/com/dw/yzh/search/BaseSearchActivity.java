/*
 * Shared search screen: the action bar's search box drives an abstract search(keyword, start), and
 * subclasses hand their results back through showResults, which feeds a single BaseSearchAdapter
 * list. A text change restarts at start 0 and replaces the list. A load-more pull asks for the
 * rows after the current item count and appends them. A tapped row goes to the abstract
 * onResultClick along with its position.
 */
package com.dw.yzh.search;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.dw.yzh.R;
import com.dw.yzh.t_02_mail.sort.CharacterParser;
import com.app.api._ViewInject;
import com.app.api.BaseActivity2;
import com.z.api.view.v4swiperefresh.SwipeRefreshEvent;
import com.z.api.view.v4swiperefresh.GSwipeRefreshLayout;
import com.z.api.view.v4swiperefresh.RefreshState;
import com.z.api.view.v7recyclerview.GRecyclerView;
import com.z.api.view.v7recyclerview.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSearchActivity extends BaseActivity2 implements
		TextWatcher, View.OnClickListener, SwipeRefreshEvent.OnRefreshListener,
		OnItemClickListener {

	/**
	 * Created in initViews, so onItemClick, onRefresh and showResults rely on initViews having run
	 * first.
	 */
	private BaseSearchAdapter adapter;

	@_ViewInject(R.id.as_rc)
	private GRecyclerView recyclerView;

	@_ViewInject(R.id.as_refresh_layout)
	GSwipeRefreshLayout refreshLayout;

	/**
	 * Kept so that setMode called before initViews still reaches the adapter, which initViews
	 * creates later.
	 */
	private int mode = 0;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_search;
	}

	/**
	 * Converts str to pinyin through CharacterParser and keeps its first character, upper-cased.
	 * It returns "" when the pinyin is empty (substring throws and the exception is caught) or
	 * when that character is not A to Z. fuzzyMatch calls it one character at a time.
	 */
	protected String firstLetter(String str) {
		String str2;
		CharacterParser characterParser = CharacterParser.getInstance();
		str2 = characterParser.toPinyin(str);
		// 取汉字首字母
		try {
			str2 = str2.substring(0, 1).toUpperCase();
		} catch (Exception e) {
			e.printStackTrace();
			str2 = "";
		}
		if (str2.matches("[A-Z]")) {
			str2 = str2.toUpperCase();
		} else {
			str2 = "";
		}
		return str2;
	}

	/**
	 * The value goes to the adapter's setFailureImage, now or in initViews; subclasses pass a
	 * drawable id such as R.mipmap.null_studio.
	 */
	public void setMode(int mode) {
		this.mode = mode;
		if (this.adapter != null) {
			this.adapter.setFailureImage(mode);
		}
	}

	@Override
	public void onItemClick(RecyclerView.ViewHolder p1, View p2, int p3) {
		onResultClick((SearchItem) adapter.getItem(p3), p3);
	}

	public abstract void onResultClick(SearchItem item, int pos);

	@Override
	protected void initViews() {
		getActionBarController().getRootParent().setVisibility(View.VISIBLE);
		getActionBarController().setRootBackgroundColor(Color.parseColor("#f2f2f2"));
		getActionBarController().setSearchMode(true);
		getActionBarController().addSearchTextWatcher(this);
		getActionBarController().setSearchClickListener(this);
		refreshLayout.setOnRefreshListener(this);
		adapter = new BaseSearchAdapter(this);
		adapter.setFailureImage(mode);
		recyclerView.setAdapter(adapter);
		adapter.setItemClickListener(this);
	}

	@Override
	public void onRefresh(RefreshState p1) {
		// load the next page, starting after the items already shown
		if (GSwipeRefreshLayout.isLoadMore(p1)) {
			// For example, with 20 rows shown this calls search(text, 20) to fetch the rows after
			// them.
			search(getActionBarController().getSearchText(), adapter.getItemCount());
		}
	}

	public abstract void search(String keyword, int start);

	public void showResults(List<SearchItem> items,
			boolean replace) {
		postMessage(refreshLayout);
		// When appending, a copy of the adapter's list is extended rather than the list itself,
		// and the finished list is passed on through postMessageWithArg.
		List<SearchItem> sI = (replace) ? new ArrayList<SearchItem>() : (List<SearchItem>) adapter
				.getItems().clone();
		if (items != null && items.size() > 0) {
			for (SearchItem item : items) {
				sI.add(item);
			}
		}
		postMessageWithArg(adapter, sI);
	}

	@Override
	public void onClick(View p1) {
		switch (p1.getId()) {
		case R.id.actionBarSearchBtn:
			// The button only closes the screen; HospitalSearchActivity installs its own listener
			// on every search.
			finish();
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4) {
	}

	@Override
	public void onTextChanged(CharSequence p1, int p2, int p3, int p4) {
		// Every edit starts over at 0, which subclasses treat as a first page that replaces the
		// list.
		search(p1.toString(), 0);
	}

	@Override
	public void afterTextChanged(Editable p1) {
	}

	// every character of match must occur in str in order, either itself
	// or as the pinyin initial of a character of str
	protected boolean fuzzyMatch(String str, String match) {
		int i = 0;
		int j = 0;
		// j marks where the scan resumes, so matches must appear in order. For str "Abc" and match
		// "ac", 'a' matches index 0 regardless of case and j becomes 1; 'c' is then found at index
		// 2 after 'b' is skipped, so the result is true. For match "ca", no 'a' follows index 2,
		// so the result is false. An empty match returns true.
		for (int n = 0; n < match.length(); n++) {
			boolean temp = false;
			for (i = j; i < str.length(); i++) {
				if (str.substring(i, i + 1)
						.toUpperCase()
						.equals(match.substring(n, n + 1)
								.toUpperCase())
						|| firstLetter(
								str.substring(i, i + 1)
										.toUpperCase())
										.equals(match.substring(n, n + 1)
												.toUpperCase())) {
					j = i + 1;
					temp = true;
					break;
				}
			}
			if (temp)
				temp = false;
			else
				return false;
		}
		return true;
	}

}
