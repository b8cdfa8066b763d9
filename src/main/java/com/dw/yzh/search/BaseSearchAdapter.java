/*
 * Binds SearchItem rows to one of five layouts. getItemType returns a layout resource id, and
 * bindItem branches on the same id and casts the holder to the class whose @_LayoutId names that
 * layout. Contact rows carry a toggle whose state lives in item.type and is copied into the
 * wrapped ContactItem or MailItem. The search activities read that state back later.
 */
package com.dw.yzh.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.yzh.R;
import com.dw.yzh.t_02_mail.sort.ContactItem;
import com.dw.yzh.t_02_mail.sort.MailItem;
import com.app.api.BaseViewHolder;
import com.app.api.RecyclerAdapterBase;
import com.app.api._LayoutId;
import com.app.api._ViewInject;
import com.z.api.view.BaseDraweeView;

/**
 * Adapter for search results. Each SearchItem picks its row layout in getItemType, and bindItem
 * casts the holder according to that layout.
 */
public class BaseSearchAdapter extends RecyclerAdapterBase {

    public BaseSearchAdapter(Context context) {
        super(context);


    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {
        final SearchItem item = (SearchItem) getItem(position);
        // The type is recomputed from the item so that the cast below matches the holder created
        // for this row.
        int type = getItemType(position);
        if (R.layout.item_search_contact == type) {
            final ViewHolderContact contactHolder = (ViewHolderContact) holder;
            contactHolder.pic.setImageURI(item.logo);
            // The failure image is applied only after setFailureImage has been given a nonzero id.
            if(failureImage != 0) contactHolder.pic.setFailureImage(failureImage);
            contactHolder.title.setText(item.title);
            contactHolder.content.setText(item.subtitle);
            // Only type 1 shows the chosen icon; any other value shows the unchosen one.
            contactHolder.state.setImageResource(item.type == 1 ? R.drawable.ic_photo_choose_on : R.drawable.ic_photo_choose_off);
            ((View) contactHolder.state.getParent()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggle: 1 becomes 0, and any other value becomes 1. The listener sits on the
                    // icon's parent, so the whole container is the tap target.
                    if (item.type == 1) {
                        item.type = 0;
                    } else {
                        item.type = 1;
                    }
                    // Copying the state into the source object keeps the selection beyond this
                    // row. FriendsSearchActivity, for example, collects MailItems whose state is
                    // 1.
                    if (item.data instanceof ContactItem) {
                        ((ContactItem) item.data).setState(item.type);
                    } else if (item.data instanceof MailItem) {
                        ((MailItem) item.data).setState(item.type);
                    }
                    // Only this icon is updated; the adapter is not notified.
                    contactHolder.state.setImageResource(item.type == 1 ? R.drawable.ic_photo_choose_on : R.drawable.ic_photo_choose_off);
                }
            });
        } else if (R.layout.item_search_text == type) {
            ((ViewHolderText) holder).text.setText(item.title);
        } else if (R.layout.item_search_text2 == type) {
            ViewHolderText2 text = (ViewHolderText2) holder;
            text.text.setText(item.title);
            text.text2.setText(item.subtitle);
        } else if (R.layout.item_search_text3 == type) {
            // getItemType never picks item_search_text3 by itself, so this branch is reached only
            // when an item sets layoutId explicitly.
            ViewHolderText3 text = (ViewHolderText3) holder;
            text.text.setText(item.title);
            text.text2.setText(item.subtitle);
        } else {
            ViewHolderPic pic = (ViewHolderPic) holder;
            pic.text.setText(item.title);
            pic.pic.setImageURI(item.logo);
            if(failureImage != 0) pic.pic.setFailureImage(failureImage);
            // A tag works as a section header above its row. The divider line is hidden when that
            // row is the first in the list.
            if (item.tag == null) {
                pic.title_l.setVisibility(View.GONE);
            } else {
                pic.title_l.setVisibility(View.VISIBLE);
                pic.title.setText(item.tag);
                if (position == 0) {
                    pic.title_line.setVisibility(View.GONE);
                } else {
                    pic.title_line.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @_LayoutId(R.layout.item_search_contact)
    private class ViewHolderContact extends BaseViewHolder {
        @_ViewInject(R.id.isc_title)
        private TextView title;

        @_ViewInject(R.id.isc_content)
        private TextView content;

        @_ViewInject(R.id.isc_pic)
        private BaseDraweeView pic;

        @_ViewInject(R.id.isc_selected)
        private ImageView state;

        public ViewHolderContact(View itemView) {
            super(itemView);
        }
    }

    @_LayoutId(R.layout.item_search_pic)
    private class ViewHolderPic extends BaseViewHolder {
        @_ViewInject(R.id.is_text)
        private TextView text;

        @_ViewInject(R.id.is_pic)
        private BaseDraweeView pic;

        @_ViewInject(R.id.is_title)
        private TextView title;

        @_ViewInject(R.id.is_title_line)
        private View title_line;

        @_ViewInject(R.id.is_title_l)
        private View title_l;

        public ViewHolderPic(View itemView) {
            super(itemView);
        }
    }

    @_LayoutId(R.layout.item_search_text3)
    private class ViewHolderText3 extends BaseViewHolder {
        @_ViewInject(R.id.is_text)
        private TextView text;
        @_ViewInject(R.id.is_text2)
        private TextView text2;

        public ViewHolderText3(View itemView) {
            super(itemView);
        }
    }

    @_LayoutId(R.layout.item_search_text2)
    private class ViewHolderText2 extends BaseViewHolder {
        @_ViewInject(R.id.is_text)
        private TextView text;
        @_ViewInject(R.id.is_text2)
        private TextView text2;

        public ViewHolderText2(View itemView) {
            super(itemView);
        }
    }

    @_LayoutId(R.layout.item_search_text)
    private class ViewHolderText extends BaseViewHolder {
        @_ViewInject(R.id.is_text)
        private TextView text;

        public ViewHolderText(View itemView) {
            super(itemView);
        }
    }

    @Override
    protected int getItemType(int position) {
        SearchItem item = (SearchItem) getItem(position);
        // An explicit layoutId wins. Otherwise, type other than -1 gives the contact layout; no
        // logo and no subtitle gives text; no logo but a subtitle gives text2; anything with a
        // logo gives the picture layout.
        return item.layoutId == 0 ? (item.type != -1 ? R.layout.item_search_contact : item.logo == null && item.subtitle == null ? R.layout.item_search_text : item.logo == null ? R.layout.item_search_text2 : R.layout.item_search_pic) : item.layoutId;
    }

    /**
     * 0 means no failure image has been set.
     */
    private int failureImage = 0;

    public void setFailureImage(int failureImage) {
        this.failureImage = failureImage;
    }
}
