/*
 * Drop-down picker that lists folder items and counts a selection. setItems puts the "all" entry
 * first, fills the adapter and shows the name of the item at showIndex. Tapping the name toggles
 * the list; tapping a row reports its dirPath to the ItemClickListener, shows its name and closes
 * the list. A separate counter, changed by the caller through increment, decrement and
 * setSelectedNum, appears as text only once display is enabled, which setSelectedMaxNum does.
 * SelectionItem.buildItems groups pictures by folder into the map that setItems takes.
 */
package com.z.api.view.selectionview;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dw.yzh.R;
import com.app.api.AppBase;
import com.z.api.pic.PicItem;
import com.z.api.view.BaseRelativeLayout;
import com.z.api.view.v7recyclerview.GRecyclerView;
import com.z.api.view.v7recyclerview.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SelectionView extends BaseRelativeLayout {

	private SelectionViewAdapter adapter;
	private TextView nameView;
	private TextView selectedView;
	private View listLayout;
	private int selectedNum = 0;
	/**
	 * -1 means no upper limit; canSelectMore and the counter text both test for it.
	 */
	private int selectedMaxNum = -1;
	/**
	 * Off by default, so the counter text stays untouched until setSelectedMaxNum or
	 * setSelectedShowEnabled(true) is called.
	 */
	private boolean selectedShowEnabled = false;
	private ItemClickListener itemClickListener;

	public SelectionView(Context context) {
		super(context);
	}

	public SelectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SelectionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Shows "已选择(3/9)" for 3 picked out of a limit of 9, or "已选择(3)" when there is no limit.
	 */
	private void updateSelectedText() {
		if (selectedShowEnabled) {
			String selectedText;
			if (selectedMaxNum != -1) {
				selectedText = "已选择(" + selectedNum + "/" + selectedMaxNum + ")";
			} else {
				selectedText = "已选择(" + selectedNum + ")";
			}
			selectedView.setText(selectedText);
		}
	}

	@Override
	protected void initViews() {
		listLayout = findViewById(R.id.s_list_rl);
		adapter = new SelectionViewAdapter(getContext());
		adapter.setItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
				// The listener gets the folder path, while the header shows the display name.
				SelectionItem mSelectionItem = (SelectionItem) adapter.getItem(position);
				if (itemClickListener != null) {
					itemClickListener.onPick(mSelectionItem.dirPath);
				}
				nameView.setText(mSelectionItem.name);
				hideList();
			}
		});
		GRecyclerView rc = (GRecyclerView) findViewById(R.id.s_rc);
		rc.setAdapter(adapter);

		selectedView = (TextView) findViewById(R.id.s_selected);
		nameView = (TextView) findViewById(R.id.s_name);
		nameView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The same header tap opens the list when it is hidden and closes it when it is
				// shown.
				if (listLayout.getVisibility() != View.VISIBLE) {
					showList();
				} else {
					hideList();
				}
			}
		});
		// Tapping this view outside the rows also closes the list.
		findViewById(R.id.s_for_click).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideList();
			}
		});
	}

	/**
	 * HashMap order is unspecified, so only the "all" entry has a fixed position. If showIndex is
	 * past the end of the list, the header text stays as it was.
	 */
	public <T extends SelectionItem> void setItems(HashMap<String, T> items, int showIndex) {
		List<T> sl = new ArrayList<>();
		Iterator<Map.Entry<String, T>> entries = items.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry<String, T> entry = (Map.Entry) entries.next();
			// the "all" entry is always listed first
			if ("all".equals(entry.getKey())) {
				sl.add(0, entry.getValue());
			} else {
				sl.add(entry.getValue());
			}
		}
		adapter.setItems(sl);
		adapter.notifyDataSetChanged();
		if (adapter.getItemCount() > showIndex) {
			SelectionItem mSelectionItem = (SelectionItem) adapter.getItem(showIndex);
			nameView.setText(mSelectionItem.name);
			if (selectedShowEnabled) {
				updateSelectedText();
			}
		}
	}

	public void showList() {
		listLayout.setVisibility(View.VISIBLE);
		// The overlay is darker (alpha 0xc2) while the list is open and lighter (alpha 0x75) when
		// it is closed.
		findViewById(R.id.s_slt_l).setBackgroundColor(Color.parseColor("#c2000000"));
	}

	public void hideList() {
		listLayout.setVisibility(View.GONE);
		findViewById(R.id.s_slt_l).setBackgroundColor(Color.parseColor("#75000000"));
	}

	public boolean isListShown() {
		return listLayout.getVisibility() == View.VISIBLE;
	}

	public void incrementSelectedNum() {
		selectedNum++;
		updateSelectedText();
	}

	public void decrementSelectedNum() {
		// The count never goes below 0, so extra decrements at 0 have no effect.
		if (selectedNum > 0) {
			selectedNum--;
		}
		selectedNum = Math.max(selectedNum, 0);
		updateSelectedText();
	}

	public boolean canSelectMore() {
		// Example: with a limit of 9, eight selected returns true and nine returns false. Without
		// a limit it is always true.
		return selectedMaxNum == -1 || selectedNum < selectedMaxNum;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.selection;
	}

	public int getSelectedMaxNum() {
		return selectedMaxNum;
	}

	public int getSelectedNum() {
		return selectedNum;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Limits the list to half the screen height, but only once the view has layout params.
		if(findViewById(R.id.s_rc).getLayoutParams()!=null) {
			findViewById(R.id.s_rc).getLayoutParams().height = AppBase.getScreenHeight() / 2;
		}
	}

	public <T extends SelectionItem> void setData(HashMap<String, T> items) {
		setItems(items, 0);
	}

	public void setOnItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public void setSelectedMaxNum(int selectedMaxNum) {
		this.selectedMaxNum = selectedMaxNum;
		setSelectedShowEnabled(true);
	}

	public void setSelectedNum(int selectedNum) {
		// The value is stored as given, with no check against 0 or the limit.
		this.selectedNum = selectedNum;
		updateSelectedText();
	}

	public void setSelectedShowEnabled(boolean selectedShowEnabled) {
		this.selectedShowEnabled = selectedShowEnabled;
	}

	public interface ItemClickListener {
		void onPick(String path);
	}

	public static class SelectionItem {
		public String dirPath;
		public String name;
		public int count = 0;
		public long dateModified;
		public String coverPath;
		public String extra;

		/**
		 * Every map entry is one picture: its key is the file path used as the cover, and its path
		 * field is the folder. Each picture adds one to its folder's count and one to the "all"
		 * entry's count. The "all" entry is created when the first folder is added, so it takes
		 * that first picture as its cover. Empty input returns an empty map.
		 */
		public static <T extends SelectionItem> HashMap<String, T> buildItems(Class<T> cls, HashMap<String, PicItem> items, String allName) {
			HashMap<String, T> fItems = new HashMap<>();
			T allPhotosConfig = null;// entry counting every picture, stored under the key "all"
			try {
				allPhotosConfig = cls.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Iterator<Map.Entry<String, PicItem>> entries = items.entrySet().iterator();
			while (entries.hasNext()) {
				Map.Entry<String, PicItem> entry = (Map.Entry) entries.next();
				T config = null;
				if (fItems.containsKey(entry.getValue().path)) {
					config = fItems.get(entry.getValue().path);
				} else {
					try {
						// If creating the "all" instance failed, no "all" entry is added, but
						// folders are still built.
						if (fItems.size() == 0 && allPhotosConfig != null) {
							allPhotosConfig.dirPath = "all";
							allPhotosConfig.coverPath = entry.getKey();
							allPhotosConfig.extra = entry.getValue().name;
							allPhotosConfig.dateModified = entry.getValue().size;
							allPhotosConfig.name = allName;
							fItems.put(allPhotosConfig.dirPath, allPhotosConfig);
						}
						config = cls.newInstance();
						config.dirPath = entry.getValue().path;
						config.coverPath = entry.getKey();
						config.extra = entry.getValue().name;
						config.dateModified = entry.getValue().size;
						String[] foldArr = entry.getValue().path.split("/");
						// The folder name is the last path segment, so "/sdcard/DCIM/Camera" is
						// shown as "Camera".
						config.name = foldArr[foldArr.length - 1];
						fItems.put(config.dirPath, config);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// If the instance could not be created, this picture is left out of the folder
				// count but still counts toward "all".
				if (config != null) {
					config.count++;
				}
				if (allPhotosConfig != null) {
					allPhotosConfig.count++;
				}
			}
			return fItems;
		}

		public String getCountText() {
			return count + "";
		}
	}
}
