/*
 * RecyclerView adapter for the mail and contact lists. It holds SortItems keyed by getId and maps
 * each item's getType to a layout id that also serves as the view type. bindItem fills the
 * matching holder: "type_o" and "type_c" entries, empty "type_space" spacers, "type_m" team cards
 * whose buttons depend on the review state parsed from json, and the default contact row with a
 * letter header, badge, photo and selection checkbox. Checkbox toggles change the SortItem's state
 * and are reported through OnItemStateListener, and the SectionIndexer methods map index letters
 * to positions for letter navigation.
 */
package com.dw.yzh.t_02_mail.sort;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dw.yzh.R;
import com.dw.yzh.t_01_msg.chat.EMChatActivity;
import com.dw.yzh.t_02_mail.team.create.CreateBlocS1Activity;
import com.dw.yzh.t_02_mail.team.create.CreateBlocS3Activity;
import com.dw.yzh.t_02_mail.team.create.CreateComS1Activity;
import com.dw.yzh.t_02_mail.team.create.CreateComS3Activity;
import com.dw.yzh.t_02_mail.team.create.CreateStudioS1Activity;
import com.dw.yzh.t_02_mail.team.create.CreateStudioS5Activity;
import com.dw.yzh.t_02_mail.team.display.HomeBloc4DisplayActivity;
import com.dw.yzh.t_02_mail.team.display.HomeCom4DisplayActivity;
import com.dw.yzh.t_02_mail.team.display.HomeStudio4DisplayActivity;
import com.dw.yzh.t_02_mail.team.manager.HomeBloc4ManagerActivity;
import com.dw.yzh.t_02_mail.team.manager.HomeCom4ManagerActivity;
import com.dw.yzh.t_02_mail.team.manager.HomeStudio4ManagerActivity;
import com.app.api.BaseViewHolder;
import com.app.api._LayoutId;
import com.app.api._ViewInject;
import com.app.api.RecyclerAdapterBase;
import com.z.api.view.BaseDraweeView;
import com.z.api.view.NoticeView;

import java.util.ArrayList;

public class SortAdapterV7 extends RecyclerAdapterBase implements SectionIndexer {
    /**
     * Optional; while it is null, checkbox toggles are not reported.
     */
    private OnItemStateListener listener;

    public SortAdapterV7(Context context, ArrayList<SortItem> items) {
        super(context);
        // Set before the loop so the items added in the constructor also go through the duplicate
        // rule keyed by getKey.
        setSkipDuplicates(true);
        // A null list leaves the adapter empty instead of throwing.
        for (int i = 0; items != null && i < items.size(); i++) {
            addItem(items.get(i));
        }
    }

    @Override
    protected String getKey(Object item) {
        // Supplies the SortItem id as the item key.
        return ((SortItem) item).getId();
    }

    public void setListener(OnItemStateListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces all items and redraws once through refresh; a null list just clears the adapter.
     */
    public void replaceData(ArrayList<SortItem> items) {
        clearItems();
        for (int i = 0; items != null && i < items.size(); i++) {
            addItem(items.get(i));
        }
        refresh();
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder rvHolder, final int position) {
        final SortItem item = (SortItem) getItem(position);
        // The type chooses the holder class and must agree with getItemType, or the holder casts
        // below fail.
        String type = ((SortItem) getItem(position)).getType();

        // Spacer rows have nothing to bind.
        if ("type_space".equals(type)) {
            return;

        } else if ("type_o".equals(type)) {
            ViewHolderO holder = (ViewHolderO) rvHolder;
            holder.photo.setImageURI(item.getPhoto());
            holder.title.setText(item.getTitle());

            // A count of 0 still shows "(0)"; only a negative count hides the text.
            if (item.getCount() >= 0) {
                holder.content.setVisibility(View.VISIBLE);
                holder.content.setText("(" + item.getCount() + ")");
            } else {
                holder.content.setVisibility(View.GONE);
            }

        } else if ("type_c".equals(type)) {
            ViewHolderC holder = (ViewHolderC) rvHolder;
            holder.photo.setImageURI(item.getPhoto());
            holder.title.setText(item.getTitle());

        } else if ("type_m".equals(type)) {
            ViewHolderM holder = (ViewHolderM) rvHolder;
            holder.photo.setImageURI(item.getPhoto());
            holder.title.setText(item.getTitle());

            // This cast assumes every "type_m" row is a MailItem backed by MailData.
            final MailItem mailItem = (MailItem) item;
            if (mailItem.isAuth()) {
                holder.auth.setVisibility(View.VISIBLE);
            } else {
                holder.auth.setVisibility(View.GONE);
            }

            // Any label other than "已通过" counts as not yet usable, including "" from unparsable
            // json. The home and manager areas are made unclickable and the label is shown.
            String state = mailItem.getReviewState();
                if (!"已通过".equals(state)) {
                    holder.home_l.setClickable(false);
                    holder.manager_l.setClickable(false);
                    holder.state.setVisibility(View.VISIBLE);
                    holder.state.setText(state);
                    // A rejected team gets the red badge and a clickable "修改" button. The button
                    // reopens the first create step in edit mode with the stored json and can_del
                    // set.
                    if ("未通过".equals(state)) {
                        holder.state.setBackgroundResource(R.drawable.r_ff1a1a_c2);

                        holder.manager.setText("修改");
                        holder.manager.setTextColor(Color.parseColor("#FF00A7E5"));
                        holder.manager.setClickable(true);

                        holder.group.setText("群聊");
                        holder.group.setTextColor(Color.parseColor("#FF999999"));
                        holder.group.setClickable(false);

                        holder.manager.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = null;
                                // The title suffix decides the team kind; a title with none of the
                                // three suffixes leaves intent null, and the click does nothing.
                                if (mailItem.getTitle().endsWith("工作站")) {
                                    intent = new Intent(context, CreateStudioS1Activity.class);
                                } else if (mailItem.getTitle().endsWith("学术委员会")) {
                                    intent = new Intent(context, CreateComS1Activity.class);
                                } else if (mailItem.getTitle().endsWith("医生集团")) {
                                    intent = new Intent(context, CreateBlocS1Activity.class);
                                }

                                if (intent != null) {
                                    intent.putExtra("data", mailItem.getJson());
                                    intent.putExtra("is_edit", true);
                                    intent.putExtra("can_del", true);
                                    context.startActivity(intent);
                                }
                            }
                        });

                    } else {
                        // Still under review: the badge is orange and "管理" and "群聊" are greyed and
                        // unclickable. Only the manager_l area reacts, opening the final create
                        // step with can_edit false.
                        holder.state.setBackgroundResource(R.drawable.r_ff9700_c2);

                        holder.manager.setText("管理");
                        holder.manager.setTextColor(Color.parseColor("#FF999999"));
                        holder.manager.setClickable(false);

                        holder.group.setText("群聊");
                        holder.group.setTextColor(Color.parseColor("#FF999999"));
                        holder.group.setClickable(false);

                        holder.manager_l.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent intent = null;
                                if (mailItem.getTitle().endsWith("工作站")) {
                                    intent = new Intent(context, CreateStudioS5Activity.class);
                                } else if (mailItem.getTitle().endsWith("学术委员会")) {
                                    intent = new Intent(context, CreateComS3Activity.class);
                                } else if (mailItem.getTitle().endsWith("医生集团")) {
                                    intent = new Intent(context, CreateBlocS3Activity.class);
                                }

                                if (intent != null) {
                                    intent.putExtra("data", mailItem.getJson());
                                    intent.putExtra("can_edit", false);
                                    context.startActivity(intent);
                                }
                            }
                        });
                    }
                } else {
                    // Approved team: both areas and both buttons are made clickable and shown in
                    // the accent color.
                    holder.home_l.setClickable(true);
                    holder.manager_l.setClickable(true);

                    holder.state.setVisibility(View.GONE);
                    holder.manager.setText("管理");
                    holder.manager.setTextColor(Color.parseColor("#FF00A7E5"));
                    holder.manager.setClickable(true);

                    holder.group.setText("群聊");
                    holder.group.setTextColor(Color.parseColor("#FF00A7E5"));
                    holder.group.setClickable(true);

                    // The team id is read once at bind time and captured by the listeners below.
                    final String id = mailItem.getTeamId();
                    holder.manager.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = null;
                            if (mailItem.getTitle().endsWith("工作站")) {
                                intent = new Intent(context, HomeStudio4ManagerActivity.class);
                            } else if (mailItem.getTitle().endsWith("学术委员会")) {
                                intent = new Intent(context, HomeCom4ManagerActivity.class);
                            } else if (mailItem.getTitle().endsWith("医生集团")) {
                                intent = new Intent(context, HomeBloc4ManagerActivity.class);
                            }

                            if (intent != null) {
                                intent.putExtra("id", id);
                                context.startActivity(intent);
                            }
                        }
                    });

                    // The json "group" value becomes the chat userId for EMChatActivity, passed
                    // with chatType 1 and the team title as the nickname.
                    final String userId = mailItem.getJsonField("group").toString();
                    final String groupTitle = mailItem.getTitle();
                    holder.group.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, EMChatActivity.class);
                            intent.putExtra("chatType", 1);
                            intent.putExtra("nickName", groupTitle);
                            intent.putExtra("userId", userId);
                            context.startActivity(intent);
                        }
                    });

                    holder.home_l.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = null;
                            if (mailItem.getTitle().endsWith("工作站")) {
                                intent = new Intent(context, HomeStudio4DisplayActivity.class);
                            } else if (mailItem.getTitle().endsWith("学术委员会")) {
                                intent = new Intent(context, HomeCom4DisplayActivity.class);
                            } else if (mailItem.getTitle().endsWith("医生集团")) {
                                intent = new Intent(context, HomeBloc4DisplayActivity.class);
                            }

                            if (intent != null) {
                                intent.putExtra("id", id);
                                context.startActivity(intent);
                            }
                        }
                    });
                    // Here manager_l opens the last create step in edit mode with the full json,
                    // while the manager button opens the manager home by id.
                    holder.manager_l.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = null;
                            if (mailItem.getTitle().endsWith("工作站")) {
                                intent = new Intent(context, CreateStudioS5Activity.class);
                            } else if (mailItem.getTitle().endsWith("学术委员会")) {
                                intent = new Intent(context, CreateComS3Activity.class);
                            } else if (mailItem.getTitle().endsWith("医生集团")) {
                                intent = new Intent(context, CreateBlocS3Activity.class);
                            }

                            if (intent != null) {
                                intent.putExtra("data", mailItem.getJson());
                                intent.putExtra("is_edit", true);
                                context.startActivity(intent);
                            }
                        }
                    });
                }

                // The home link label comes from the same title suffix as the click targets.
                if (mailItem.getTitle().endsWith("工作站")) {
                    holder.home.setText("工作站主页");
                } else if (mailItem.getTitle().endsWith("学术委员会")) {
                    holder.home.setText("学术委员会主页");
                } else if (mailItem.getTitle().endsWith("医生集团")) {
                    holder.home.setText("医生集团主页");
                }

        } else {
            // Default contact row, used for every type that none of the branches above handles.
            final ViewHolder holder = (ViewHolder) rvHolder;
            // isSectionHead is true by default, and MailData rows can turn it off. A header letter
            // shows only at position 0 or where the letter differs from the previous item's. For
            // example, letters A, A, B show headers at positions 0 and 2 only.
            if (item.isSectionHead()) {
                // 与上一项首字母相同时，隐藏提示首字母的TextView
                if (position != 0 && getSectionForPosition(position) == getSectionForPosition(position - 1)) {
                    holder.tvLetter.setVisibility(View.GONE);
                } else {// 否则显示TextView
                    holder.tvLetter.setVisibility(View.VISIBLE);
                    holder.tvLetter.setText(item.getLetter());
                }
            } else {
                holder.tvLetter.setVisibility(View.GONE);
            }

            // A positive count shows the badge with that number; 0 or less hides it.
            if (item.getCount() > 0) {
                holder.notice.setVisibility(View.VISIBLE);
                holder.notice.setCount(item.getCount());
            } else {
                holder.notice.setVisibility(View.GONE);
            }

            // With no photo, m_left becomes INVISIBLE so it keeps its space and the drawee is
            // removed; with a photo it is the other way round.
            if (item.getPhoto() == null) {
                holder.m_left.setVisibility(View.INVISIBLE);
                holder.ivPhoto.setVisibility(View.GONE);
            } else {
                holder.m_left.setVisibility(View.GONE);
                holder.ivPhoto.setVisibility(View.VISIBLE);
                holder.ivPhoto.setImageURI(item.getPhoto());
            }

            holder.tvTitle.setText(item.getTitle());

            // A negative state hides the checkbox. Otherwise the state picks the icon: 3 sets no
            // image, and any value not listed, such as 0, shows the off icon.
            if (item.getState() < 0) {
                holder.ivState.setVisibility(View.GONE);
            } else {
                holder.ivState.setVisibility(View.VISIBLE);

                if (item.getState() == 1) {
                    holder.ivState.setImageResource(R.drawable.ic_photo_choose_on);
                } else if (item.getState() == 2) {
                    holder.ivState.setImageResource(R.drawable.ic_photo_choose_on_disabled);
                } else if (item.getState() == 3) {
                    holder.ivState.setImageResource(0);
                } else {
                    holder.ivState.setImageResource(R.drawable.ic_photo_choose_off);
                }

                // A click toggles only between 0 and 1; states 2 and 3 are locked and report
                // nothing to the listener.
                holder.ivState.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.getState() == 2 || item.getState() == 3) {
                            return;
                        }

                        if (item.getState() == 1) {
                            item.setState(0);
                            holder.ivState.setImageResource(R.drawable.ic_photo_choose_off);
                        } else {
                            item.setState(1);
                            holder.ivState.setImageResource(R.drawable.ic_photo_choose_on);
                        }

                        if (listener != null) {
                            // position is the value captured when this row was last bound.
                            listener.onItemStateChanged(position, item.getState());
                        }
                    }
                });
            }

            // Null content hides the second line; ContactItem puts the phone number here.
            if (item.getContent() == null) {
                holder.tvContent.setVisibility(View.GONE);
            } else {
                holder.tvContent.setVisibility(View.VISIBLE);
                holder.tvContent.setText(item.getContent());
            }
        }
    }

    @Override
    protected int getItemType(int position) {
        // The layout ids double as view types and match the _LayoutId on the holder classes. An
        // unknown or empty type falls back to the contact row layout.
        if (getItem(position) instanceof SortItem) {
            String type = ((SortItem) getItem(position)).getType();
            if ("type_o".equals(type)) {
                return R.layout.item_mail_o;
            } else if ("type_m".equals(type)) {
                return R.layout.item_mail_m;
            } else if ("type_c".equals(type)) {
                return R.layout.item_mail_c;
            } else if ("type_space".equals(type)) {
                return R.layout.item_mail_space;
            }
        }

        return R.layout.mi_constacts_item;
    }

    // 用于联系人检索，根据首字母获取当前的位置
    @Override
    public int getPositionForSection(int section) {
        // Linear scan for the first item whose upper-cased index letter equals the section code,
        // so section 66 matches "B". Returns -1 when no item matches.
        for (int i = 0; i < getItemCount(); i++) {
            SortItem sortItem = (SortItem) items.get(i);
            String sortStr = sortItem.getLetter();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    // 用于联系人检索，根据位置获取首字母
    @Override
    public int getSectionForPosition(int position) {
        // The section is the char code of the index letter, so "A" gives 65 and "#" gives 35.
        return ((SortItem) items.get(position)).getLetter().charAt(0);
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * Holder for the default contact row layout that getItemType falls back to.
     */
    @_LayoutId(R.layout.mi_constacts_item)
    class ViewHolder extends BaseViewHolder {
        // 首字母的提示的View
        @_ViewInject(R.id.catalog)
        TextView tvLetter;
        // 提示信息
        @_ViewInject(R.id.mi_notice)
        NoticeView notice;
        // 头像
        @_ViewInject(R.id.ivPhotoRe)
        BaseDraweeView ivPhoto;
        /**
         * Placeholder, made INVISIBLE when the item has no photo so that it keeps its space.
         */
        @_ViewInject(R.id.m_left)
        View m_left;
        @_ViewInject(R.id.title)
        TextView tvTitle; // 名称
        @_ViewInject(R.id.content)
        TextView tvContent; // 内容
        @_ViewInject(R.id.mci_selected)
        ImageView ivState; // 状态（单选/多选）

        public ViewHolder(View contentView) {
            super(contentView);
        }
    }

    /**
     * Spacer holder with no views to bind.
     */
    @_LayoutId(R.layout.item_mail_space)
    private class ViewHolderSpace extends BaseViewHolder {
        public ViewHolderSpace(View contentView) {
            super(contentView);
        }
    }

    @_LayoutId(R.layout.item_mail_o)
    private class ViewHolderO extends BaseViewHolder {
        @_ViewInject(R.id.imo_photo)
        BaseDraweeView photo;
        @_ViewInject(R.id.imo_title)
        TextView title;
        @_ViewInject(R.id.imo_content)
        TextView content;

        public ViewHolderO(View contentView) {
            super(contentView);
        }
    }

    @_LayoutId(R.layout.item_mail_c)
    private class ViewHolderC extends BaseViewHolder {
        @_ViewInject(R.id.imc_photo)
        BaseDraweeView photo;
        @_ViewInject(R.id.imc_title)
        TextView title;

        public ViewHolderC(View contentView) {
            super(contentView);
        }
    }

    /**
     * Team card holder: home_l and manager_l are the tappable areas, and home, manager and group
     * are the labels whose text, color and clickability bindItem switches by review state.
     */
    @_LayoutId(R.layout.item_mail_m)
    private class ViewHolderM extends BaseViewHolder {
        @_ViewInject(R.id.imm_photo)
        BaseDraweeView photo;
        @_ViewInject(R.id.imm_title)
        TextView title;
        @_ViewInject(R.id.imm_auth)
        View auth;
        @_ViewInject(R.id.imm_state)
        TextView state;
        @_ViewInject(R.id.imm_home)
        TextView home;
        @_ViewInject(R.id.imm_manager)
        TextView manager;
        @_ViewInject(R.id.imm_group)
        TextView group;
        @_ViewInject(R.id.imm_home_l)
        View home_l;
        @_ViewInject(R.id.imm_manager_l)
        View manager_l;

        public ViewHolderM(View contentView) {
            super(contentView);
        }
    }
}
