/*
 * Binds tag entries, each a JSON object with label_name and a users array, into rows that show the
 * name with its member count and up to ten nicknames. Outside choice mode, position 0 is a
 * separate create row and is not bound; in choice mode every row is a tag row with a tappable
 * state icon. A tap toggles the item's own state field between 0 and 1 and reports the new state
 * to the listener, so callers can read selections back from the items later.
 */
package com.dw.yzh.t_02_mail.tip;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.yzh.R;
import com.dw.yzh.t_02_mail.sort.OnItemStateListener;
import com.app.api._LayoutId;
import com.app.api._ViewInject;
import com.app.api.BaseViewHolder;
import com.app.api.RecyclerAdapterBase;

import org.json.JSONArray;
import org.json.JSONObject;

public class TipAdapter extends RecyclerAdapterBase {
	private boolean choiceMode = false;
	private OnItemStateListener stateListener;

	public TipAdapter(Context context) {
		super(context);
	}

	public void setStateListener(OnItemStateListener stateListener) {
		this.stateListener = stateListener;
	}

	public void setChoiceMode(boolean choiceMode) {
		this.choiceMode = choiceMode;
	}

	@Override
	protected void bindItem(RecyclerView.ViewHolder viewHolder, int position) {
		final JSONObject item = (JSONObject) getItem(position);

		// Outside choice mode, row 0 uses the create layout from getItemType and has nothing to
		// fill in.
		if (choiceMode || position != 0) {
			ViewHolder holder = (ViewHolder) viewHolder;
			try {
				JSONArray members = item.getJSONArray("users");
				// For example, a tag with 3 users shows as "name(3)".
				holder.name.setText(item.getString("label_name")
						+ "(" + members.length() + ")"
				);
				String names = "";
				// At most ten nicknames are joined with 、, for example "a、b、c" for three members.
				for (int i = 0; i < members.length() && i < 10; i++) {
					JSONObject member = members.getJSONObject(i);
					names += member.getString("nick");
					if (i < members.length() - 1) {
						names += "、";
					}
				}
				holder.member.setText(names);
				// The last row hides its divider.
				if (position == getItemCount() - 1) {
					holder.line.setVisibility(View.GONE);
				} else {
					holder.line.setVisibility(View.VISIBLE);
				}

				// The state icon is shown only in choice mode.
				if (choiceMode) {
					holder.ivState.setVisibility(View.VISIBLE);
					holder.ivState.setVisibility(View.VISIBLE);

					// state: 1 selected, 2 selected and locked, 3 no checkbox, otherwise unselected
					if (item.getInt("state") == 1) {
						holder.ivState.setImageResource(R.drawable.ic_photo_choose_on);
					} else if (item.getInt("state") == 2) {
						holder.ivState.setImageResource(R.drawable.ic_photo_choose_on_disabled);
					} else if (item.getInt("state") == 3) {
						holder.ivState.setImageResource(0);
					} else {
						holder.ivState.setImageResource(R.drawable.ic_photo_choose_off);
					}
					holder.ivState.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// Locked (2) and no-checkbox (3) items ignore taps.
								if (item.getInt("state") == 2 || item.getInt("state") == 3) {
									return;
								}

								// The state is written into the item itself, which is where
								// TipChosenActivity later reads it.
								if (item.getInt("state") == 1) {
									item.put("state", 0);
									holder.ivState.setImageResource(R.drawable.ic_photo_choose_off);
								} else {

									item.put("state", 1);
									holder.ivState.setImageResource(R.drawable.ic_photo_choose_on);
								}
								if (stateListener != null) {
									// Reports the position captured when the row was bound.
									stateListener.onItemStateChanged(position, item.getInt("state"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} else {
					holder.ivState.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected int getItemType(int position) {
		// The layout id is the view type, matching the @_LayoutId on ViewHolder or
		// ViewHolderCreate.
		if (!choiceMode && position == 0) {
			return R.layout.item_tip_create;
		}
		return R.layout.item_tip;
	}

	@_LayoutId(R.layout.item_tip)
	private class ViewHolder extends BaseViewHolder {
		@_ViewInject(R.id.it_name)
		TextView name;
		@_ViewInject(R.id.it_member)
		TextView member;
		@_ViewInject(R.id.it_line)
		View line;
		@_ViewInject(R.id.mci_selected)
		ImageView ivState;

		public ViewHolder(View v) {
			super(v);
		}
	}

	@_LayoutId(R.layout.item_tip_create)
	private class ViewHolderCreate extends BaseViewHolder {
		public ViewHolderCreate(View v) {
			super(v);
		}
	}
}
