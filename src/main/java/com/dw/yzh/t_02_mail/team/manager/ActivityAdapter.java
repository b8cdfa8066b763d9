/*
 * Binds JSON items to a recycler list of two kinds: items whose "type" is "banner" become a paged
 * carousel with dot indicators, and all others become activity cards. getItemType returns the
 * layout resource matching the @_LayoutId of ViewHolderBanner or ViewHolderActivity. A
 * PausableThread loop, started in the constructor, moves every registered banner pager one page on
 * each pass; bindItem registers pagers through addPager unless the item's "play" is false, and the
 * loop drops pagers that are hidden or have no children. The banner's current page is written back
 * into the item under "index", so a rebind restores the page and its dot. stop() ends the loop.
 */
package com.dw.yzh.t_02_mail.team.manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.yzh.MainApp;
import com.dw.yzh.R;
import com.dw.yzh.t_04_mine.ac.ApplyListActivity;
import com.dw.yzh.t_04_mine.ac.CollectListActivity;
import com.dw.yzh.view.CornerView;
import com.app.api._LayoutId;
import com.app.api._ViewInject;
import com.z.api.dialog.WaitingDialog;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.util.JsonWrapper;
import com.z.api.util.ApiClient;
import com.z.api.util.ThreadUtils;
import com.app.api.RecyclerAdapterBase;
import com.app.api.AppBase;
import com.app.api.PausableThread;
import com.z.api.database.User;
import com.app.api.BaseViewHolder;
import com.z.api.view.BaseDraweeView;
import com.z.api.view.ViewPagerFixed;
import com.z.api.view.banner.BannerView;
import com.z.api.view.banner.BannerPagerAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAdapter extends RecyclerAdapterBase {
    /**
     * The banner loop keeps running while this is false; stop() sets it.
     */
    private boolean stopped = false;

    /**
     * Field initializers, bannerTimer included, run before this body, so start() reaches a built
     * thread although the field is declared further down.
     */
    ActivityAdapter(Context context) {
        super(context);
        // The loop starts with the adapter. While no pager is registered it blocks in waitIfPaused,
        // so it idles until the first banner binds.
        bannerTimer.start();
    }

    /**
     * Both flags are read only in bindItem; with these values cards show the joined corner and
     * hide the stats bar.
     */
    private boolean showJoinedCorner = true;
    private boolean showBottomBar = false;


    // Added to on the UI thread while the scroll loop walks and trims it.
    private List<ViewPager> pagers = new CopyOnWriteArrayList<>();

    /**
     * Skips pagers already registered, because a duplicate would advance the same pager twice per
     * pass. resume wakes the loop if it is waiting.
     */
    private void addPager(ViewPager pager) {
        // Comparison uses equals, so the same pager instance bound again is not added a second
        // time.
        for (int i = 0; i < pagers.size(); i++)
            if (pager.equals(pagers.get(i))) {
                return;
            }
        pagers.add(pager);
        bannerTimer.resume();
    }

    // Moves every registered, visible banner pager one page forward every five seconds
    private PausableThread bannerTimer = new PausableThread(new Runnable() {
        @Override
        public void run() {
            while (!stopped) {
                // Blocks here when no pager is registered, until addPager calls resume.
                if (pagers.size() == 0)
                    bannerTimer.pause();
                bannerTimer.waitIfPaused();
                for (int i = 0; i < pagers.size(); i++) {
                    final ViewPager pager = pagers.get(i);
                    if (pager.isShown() && pager.getChildCount() != 0) {
                        // Wraps to the first page: with 3 pages and current item 2, (2 + 1) % 3
                        // = 0.
                        final int next = (pager.getCurrentItem() + 1) % pager.getAdapter().getCount();
                        // The loop runs on its own thread, so the page change is posted to the
                        // pager and runs on the thread that owns its views.
                        pager.post(new Runnable() {
                            @Override
                            public void run() {
                                pager.setCurrentItem(next, true);
                            }
                        });
                    } else {
                        // Removing at i shifts the next pager into slot i, and the decrement makes
                        // the loop visit it rather than skip it.
                        pagers.remove(i);
                        i--;
                    }
                }
                // The five-second pause follows each pass, so a stop() request is seen only after
                // the sleep ends.
                ThreadUtils.sleep(5000);
            }
        }
    });

    @Override
    protected void bindItem(RecyclerView.ViewHolder vh, int position) {
        final JSONObject item = (JSONObject) getItem(position);
        try {
            // Banner items need a "type" of exactly "banner"; any other item is bound as an
            // activity card and must carry all the card keys.
            if (item.has("type") && "banner".equals(item.getString("type"))) {
                final ViewHolderBanner holder = (ViewHolderBanner) vh;
                JSONArray banners = item.getJSONArray("banners");
                ArrayList<View> views = new ArrayList<>();
                // 7dp is both the dot size and the left margin before each dot.
                int dSize = (int) (7 * MainApp.dpUnit);
                int index = item.has("index") ? item.getInt("index") : 0;
                // Holders are reused, so old dots are cleared before this item's dots are added.
                holder.pointLayout.removeAllViews();
                int width = 0, height = 0;
                for (int i = 0; i < banners.length(); i++) {
                    JSONObject b = banners.getJSONObject(i);
                    BannerView bv = new BannerView(context);
                    // Missing sizes fall back to screen width and a 690:290 ratio: width 1080
                    // gives (1080 / 690) * 290 = 453.9, cast to 453.
                    width = b.has("width") ? b.getInt("width") : AppBase.getScreenWidth();
                    height = b.has("height") ? b.getInt("height") : (int) ((width / 690f) * 290);
                    bv.bindBanner(b.getString("photo"), width, height, b);
                    views.add(bv);
                    View point = new View(context);
                    point.setBackgroundResource(index == i ? R.drawable.c_point_on : R.drawable.c_point_off);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dSize, dSize);
                    params.setMargins(dSize, 0, 0, 0);
                    point.setLayoutParams(params);
                    holder.pointLayout.addView(point);
                }
                BannerPagerAdapter adapter = new BannerPagerAdapter(views);
                // The pager takes the last banner's ratio scaled to screen width: width 690,
                // height 290 and a 1080 screen give (290 / 690) * 1080 = 453.
                if (width != 0 && height != 0) {
                    holder.viewPager.setLayoutParams(new RelativeLayout.LayoutParams(
                            AppBase.getScreenWidth(),
                            (int) ((height / (float) width) * AppBase.getScreenWidth())));
                }
                // A reused holder still carries the listener for its previous item, which would
                // keep writing "index" into that item and recolouring these dots.
                if (holder.pageListener != null)
                    holder.viewPager.removeOnPageChangeListener(holder.pageListener);
                holder.viewPager.setAdapter(adapter);
                holder.viewPager.setCurrentItem(index);
                holder.pageListener = new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i2) {
                    }

                    @Override
                    public void onPageSelected(int i) {
                        try {
                            // Saving the page into the item lets the next bind start at it through
                            // the "index" read above.
                            item.put("index", i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        for (int ii = 0; ii < holder.pointLayout.getChildCount(); ii++) {
                            holder.pointLayout.getChildAt(ii).setBackgroundResource(i == ii ? R.drawable.c_point_on : R.drawable.c_point_off);
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {
                        // State 0 is ViewPager.SCROLL_STATE_IDLE, so the flag is true only while
                        // the pager is at rest.
                        holder.viewPager.setScrollIdle(holder.viewPager, i == 0);
                    }
                };
                holder.viewPager.addOnPageChangeListener(holder.pageListener);
                // Registration happens on every bind; addPager ignores a pager it already holds.
                if (!item.has("play") || item.getBoolean("play"))
                    addPager(holder.viewPager);
            } else {
                final ViewHolderActivity holder = (ViewHolderActivity) vh;
                // Every key read here must exist; a missing one throws into the catch below and
                // the card stays partly bound.
                holder.pic.setImageURI(item.getString("photo"));
                holder.title.setText(item.getString("title"));
                holder.host.setText(item.getString("organizer"));
                // Shows the text after the first space. A location with no space is shown whole.
                String[] locParts = item.getString("location").split(" ");
                holder.loc.setText(locParts.length > 1 ? locParts[1] : item.getString("location"));
                // Pattern gives month/day and short weekday in the default locale.
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd E");
                Date date = new Date(item.getLong("time_begin"));
                holder.date.setText(sdf.format(date));
                // An ended activity, with time_end in milliseconds before now, shows the grey
                // corner even if the user joined; otherwise the blue corner shows when is_apply is
                // true or the item's userid equals the current user's id.
                if (System.currentTimeMillis() > item.getLong("time_end")) {
                    holder.corner.setText("已结束");
                    holder.corner.setCornerColor(Color.parseColor("#FFB9B9B9"));
                    holder.corner.setVisibility(View.VISIBLE);
                } else if (showJoinedCorner && (item.getBoolean("is_apply") || item.getString("userid").equals(User.getCurrentUser().getUserId()))) {
                    holder.corner.setText("已报名");
                    holder.corner.setCornerColor(Color.parseColor("#FF7FD3F2"));
                    holder.corner.setVisibility(View.VISIBLE);
                } else {
                    holder.corner.setVisibility(View.GONE);
                }
                if (showBottomBar) {
                    holder.bottom_l.setVisibility(View.VISIBLE);
                    holder.line.setVisibility(View.VISIBLE);
                    // The counts are read as strings and placed directly into the labels.
                    holder.bm_join.setText("报名" + item.getString("apply_num") + "人");
                    holder.bm_sign.setText("签到" + item.getString("signin_num") + "人");
                    holder.bm_collect.setText("收藏" + item.getString("collect_num") + "人");
                    // Taps go to each label's parent view; the join and sign areas both open
                    // ApplyListActivity, and the collect area opens CollectListActivity.
                    final String activityId = item.getString("id");
                    ((View) holder.bm_join.getParent()).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent itent = new Intent(context, ApplyListActivity.class);
                            itent.putExtra("id", activityId);
                            context.startActivity(itent);
                        }
                    });
                    ((View) holder.bm_sign.getParent()).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent itent = new Intent(context, ApplyListActivity.class);
                            itent.putExtra("id", activityId);
                            context.startActivity(itent);
                        }
                    });
                    ((View) holder.bm_collect.getParent()).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent itent = new Intent(context, CollectListActivity.class);
                            itent.putExtra("id", activityId);
                            context.startActivity(itent);
                        }
                    });
                    ((View) holder.bm_temp.getParent()).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The waiting dialog is shown right after the request starts and
                            // cancelled when any response arrives; the toast appears only when ok
                            // is true.
                            final WaitingDialog dialog = new WaitingDialog(context);
                            JsonWrapper jw = new JsonWrapper();
                            jw.put("aid", activityId);
                            jw.put("is_template", true);
                            HttpTask task = new HttpTask(ApiClient.getUrl("addTemp"));
                            task.setParams(jw);
                            task.setListener(new JsonResultListener() {
                                @Override
                                public void onJsonResult(JSONObject result, boolean ok) {
                                    dialog.cancel();
                                    if (ok) {
                                        AppBase.showShortToast("设置成功");
                                    }
                                }
                            });
                            task.execute2();
                            dialog.show();
                        }
                    });
                } else {
                    holder.bottom_l.setVisibility(View.GONE);
                    holder.line.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the banner loop; it stops after its current pass.
     */
    public void stop() {
        // resume wakes the loop if it is waiting, so it can see stopped and leave.
        stopped = true;
        bannerTimer.resume();
    }

    /**
     * Returns the layout resource for the item; if reading "type" throws, the value stays 0.
     */
    @Override
    protected int getItemType(int position) {
        int layout = 0;
        JSONObject item = (JSONObject) getItem(position);
        try {
            if (item.has("type") && "banner".equals(item.getString("type"))) {
                layout = R.layout.item_activity_banner;
            } else {
                layout = R.layout.item_activity;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return layout;
    }


    @_LayoutId(R.layout.item_activity)
    private class ViewHolderActivity extends BaseViewHolder {
        public ViewHolderActivity(View view) {
            super(view);
        }

        @_ViewInject(R.id.ia_pic)
        BaseDraweeView pic;
        @_ViewInject(R.id.ia_over)
        View over;
        @_ViewInject(R.id.ia_corner)
        CornerView corner;

        @_ViewInject(R.id.ia_title)
        TextView title;
        @_ViewInject(R.id.ia_host)
        TextView host;
        @_ViewInject(R.id.ia_loc)
        TextView loc;
        @_ViewInject(R.id.ia_date)
        TextView date;

        @_ViewInject(R.id.ia_line)
        View line;
        @_ViewInject(R.id.ia_bottom_l)
        View bottom_l;
        @_ViewInject(R.id.ia_join)
        TextView bm_join;
        @_ViewInject(R.id.ia_sign)
        TextView bm_sign;
        @_ViewInject(R.id.ia_collect)
        TextView bm_collect;
        @_ViewInject(R.id.ia_temp)
        TextView bm_temp;
    }


    /**
     * Carousel holder; keeps the page listener it last added so the next bind can remove it.
     */
    @_LayoutId(R.layout.item_activity_banner)
    private class ViewHolderBanner extends BaseViewHolder {
        public ViewHolderBanner(View view) {
            super(view);
        }

        @_ViewInject(R.id.ib_vp)
        ViewPagerFixed viewPager;
        @_ViewInject(R.id.ib_points_l)
        LinearLayout pointLayout;

        /**
         * Null until the first bind; afterwards it holds the listener currently attached to
         * viewPager.
         */
        ViewPager.OnPageChangeListener pageListener;
    }
}
