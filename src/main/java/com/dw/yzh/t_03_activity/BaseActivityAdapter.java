/*
 * Binds JSONObject rows of two kinds into a RecyclerView: a row tagged type=banner becomes an
 * image carousel with dot indicators, and any other row becomes an event card. The view type is
 * the row's layout id, and each holder class carries the matching id in its _LayoutId annotation.
 * A PausableThread started in the constructor advances every registered carousel once every 5
 * seconds. bindItem registers pagers from the UI thread through addPager, while that thread reads
 * and trims the same list. The owner pauses the thread with registerHolderTypes, resumes it with
 * resumeAutoScroll and ends it with stop.
 */
package com.dw.yzh.t_03_activity;

import android.app.Activity;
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
import com.dw.yzh.t_03_activity.create2.CreateStep01Activity;
import com.dw.yzh.t_04_mine.ac.ApplyListActivity;
import com.dw.yzh.t_04_mine.ac.CollectListActivity;
import com.dw.yzh.view.CornerView;
import com.app.api.AppBase;
import com.app.api.BaseFragment;
import com.app.api.BaseViewHolder;
import com.app.api.PausableThread;
import com.app.api.RecyclerAdapterBase;
import com.app.api._LayoutId;
import com.app.api._ViewInject;
import com.z.api.database.User;
import com.z.api.util.ThreadUtils;
import com.z.api.view.BaseDraweeView;
import com.z.api.view.ViewPagerFixed;
import com.z.api.view.banner.BannerPagerAdapter;
import com.z.api.view.banner.BannerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivityAdapter extends RecyclerAdapterBase {

    /**
     * May be null, as from AcSearchActivity; the edit click then uses the context as an Activity.
     */
    private BaseFragment fragment;
    /**
     * Set by stop() and read by the scroll loop at the top of each pass.
     */
    private boolean stopped = false;
    /**
     * When false, the corner tag marks only ended events.
     */
    private boolean showCornerTag = true;
    /**
     * When true, event cards show counts and click targets for applicants, sign-ins, collects and
     * editing.
     */
    private boolean showBottomBar = false;
    // Added to on the UI thread while the scroll loop walks and trims it.
    private List<ViewPager> pagers = new CopyOnWriteArrayList<>();
    // 每5秒将可见的轮播图翻到下一页，没有轮播图时暂停
    private PausableThread scrollThread = new PausableThread(new Runnable() {
        @Override
        public void run() {
            while (!stopped) {
                // With no carousels left, the thread pauses itself, and waitIfPaused blocks until
                // addPager, resumeAutoScroll or stop resumes it.
                if (pagers.size() == 0) {
                    scrollThread.pause();
                }
                scrollThread.waitIfPaused();
                for (int i = 0; i < pagers.size(); i++) {
                    final ViewPager pager = pagers.get(i);
                    if (pager.isShown() && pager.getChildCount() != 0) {
                        // The next page wraps to the first: on page 2 of 3, (2 + 1) % 3 = 0.
                        final int next = (pager.getCurrentItem() + 1) % pager.getAdapter().getCount();
                        // The page change is posted to the pager so it runs on the UI thread, not
                        // on this background thread.
                        pager.post(new Runnable() {
                            @Override
                            public void run() {
                                pager.setCurrentItem(next, true);
                            }
                        });
                    } else {
                        // Pagers that are hidden or have no children are dropped, and i steps back
                        // so the element that moved into slot i is not skipped; a dropped pager
                        // returns only when its row is bound again.
                        pagers.remove(i);
                        i--;
                    }
                }
                // This wait sets the 5-second interval between page turns.
                ThreadUtils.sleep(5000);
            }
        }
    });

    BaseActivityAdapter(Context context, BaseFragment fragment_) {
        super(context);
        fragment = fragment_;
        // The thread starts before any carousel exists, so on its first pass it pauses itself.
        scrollThread.start();
    }

    private void addPager(ViewPager pager) {
        for (int i = 0; i < pagers.size(); i++) {
            // A pager already in the list is not added twice, so rebinding the same banner row
            // does not make it turn pages twice per pass.
            if (pager.equals(pagers.get(i))) {
                return;
            }
        }
        pagers.add(pager);
        // Wakes the loop if it paused itself for lack of pagers.
        scrollThread.resume();
    }

    public void setShowCornerTag(boolean showCornerTag) {
        this.showCornerTag = showCornerTag;
    }

    public void setShowBottomBar(boolean showBottomBar) {
        this.showBottomBar = showBottomBar;
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {

        final JSONObject data = (JSONObject) getItem(position);
        try {
            // For a banner row, the item is the whole first-page response, with its images in the
            // banners array.
            if (data.has("type") && "banner".equals(data.getString("type"))) {
                final ViewHolderBanner banner = (ViewHolderBanner) holder;
                JSONArray array = data.getJSONArray("banners");
                ArrayList<View> bannerViews = new ArrayList<>();
                int width1 = 0, height1 = 0;
                // Each dot is 7 dp square with a 7 dp left margin.
                int pointW = (int) (7 * MainApp.dpUnit);
                int pointP = (int) (7 * MainApp.dpUnit);
                // The current page is stored in the item as index, so a recycled or rebound row
                // reopens on the same page and dot.
                int index = data.has("index") ? data.getInt("index") : 0;
                banner.pointLayout.removeAllViews();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject b = array.getJSONObject(i);
                    BannerView bv = new BannerView(context);
                    int width = b.has("width") ? b.getInt("width") : AppBase.getScreenWidth();
                    // Without a height, the 690:290 ratio is used, e.g. width 1080 gives 1080 /
                    // 690 * 290 = 453 after truncation.
                    int height = b.has("height") ? b.getInt("height") : (int) (((float) width / 690) * 290);
                    width1 = width;
                    height1 = height;
                    bv.bindBanner(b.getString("photo"), width, height, b);
                    bannerViews.add(bv);


                    View point = new View(context);
                    point.setBackgroundResource(index == i ? R.drawable.c_point_on : R.drawable.c_point_off);
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(pointW, pointP);
                    param.setMargins(pointW, 0, 0, 0);
                    point.setLayoutParams(param);
                    banner.pointLayout.addView(point);
                }
                BannerPagerAdapter adapter = new BannerPagerAdapter(bannerViews);
                // The pager takes the screen width and the last banner's aspect ratio, e.g. a
                // 1000x400 banner on a 720-wide screen gives a height of 400 / 1000 * 720 = 288.
                if (width1 != 0 && height1 != 0) {
                    RelativeLayout.LayoutParams params = new RelativeLayout
                            .LayoutParams(AppBase.getScreenWidth(), (int) ((float) height1 / width1 * AppBase.getScreenWidth()));
                    banner.viewPager.setLayoutParams(params);
                }
                // A recycled holder still carries the listener of the row it showed before, which
                // writes into that row's data, so it is removed before the new one is added.
                if (banner.pageListener != null)
                    banner.viewPager.removeOnPageChangeListener(banner.pageListener);
                banner.viewPager.setAdapter(adapter);
                banner.viewPager.setCurrentItem(index);
                banner.pageListener = new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        try {
                            // Stores the page so a later bind restores it.
                            data.put("index", position);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        for (int j = 0; j < banner.pointLayout.getChildCount(); j++) {
                            banner.pointLayout.getChildAt(j).setBackgroundResource(position == j ? R.drawable.c_point_on : R.drawable.c_point_off);
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // Tells the ViewPagerFixed whether paging is idle.
                        banner.viewPager.setScrollIdle(banner.viewPager, state == ViewPager.SCROLL_STATE_IDLE);
                    }
                };
                banner.viewPager.addOnPageChangeListener(banner.pageListener);

                // A banner item with play set to false is never registered, so it does not
                // auto-scroll.
                if (data.has("play") && !data.getBoolean("play")) {
                } else {
                    addPager(banner.viewPager);
                }

            } else {
                final ViewHolderActivity holder_ = (ViewHolderActivity) holder;
                holder_.pic.setImageURI(data.getString("photo"));
                holder_.title.setText(data.getString("title"));
                holder_.host.setText(data.has("organizer") ? data.getString("organizer") : "");
                // Only the second space-separated part of location is shown, e.g. "Province City"
                // shows "City"; a location with one part shows nothing.
                if (data.has("location") && data.getString("location").split(" ").length > 1)
                    holder_.loc.setText(data.getString("location").split(" ")[1]);
                else holder_.loc.setText("");
                SimpleDateFormat f = new SimpleDateFormat("");
                Date date = new Date(data.getLong("time_begin"));

                holder_.date.setText(f.format(date));
                // An ended event gets the corner tag whatever showCornerTag is; otherwise the tag
                // shows only when showCornerTag is on and the user applied for or created the
                // event.
                if (System.currentTimeMillis() > data.getLong("time_end")) {
                    holder_.corner.setText("");
                    holder_.corner.setCornerColor(Color.parseColor(""));
                    holder_.corner.setVisibility(View.VISIBLE);
                } else if (showCornerTag && (data.getBoolean("is_apply")
                        || data.getString("userid").equals(User.getCurrentUser().getUserId()))) {
                    holder_.corner.setText("");
                    holder_.corner.setCornerColor(Color.parseColor(""));
                    holder_.corner.setVisibility(View.VISIBLE);
                } else {
                    holder_.corner.setVisibility(View.GONE);
                }
                if (showBottomBar) {
                    holder_.bottom_l.setVisibility(View.VISIBLE);
                    holder_.line.setVisibility(View.VISIBLE);
                    holder_.bm_join.setText("" + data.getString("apply_num") + "");
                    holder_.bm_sign.setText("" + data.getString("signin_num") + "");
                    holder_.bm_collect.setText("" + data.getString("collect_num") + "");

                    // value is captured once and passed as the extra by all four bottom-bar
                    // clicks.
                    final String value = data.getString("");
                    ((View) holder_.bm_join.getParent()).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ApplyListActivity.class);
                            intent.putExtra("", value);
                            context.startActivity(intent);
                        }
                    });
                    ((View) holder_.bm_sign.getParent()).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ApplyListActivity.class);
                            intent.putExtra("", value);
                            context.startActivity(intent);
                        }
                    });
                    ((View) holder_.bm_collect.getParent()).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, CollectListActivity.class);
                            intent.putExtra("", value);
                            context.startActivity(intent);
                        }
                    });

                    final boolean useWeb = data.has("webedit") && data.getBoolean("webedit");
                    final long timeEnd = data.getLong("time_end");
                    ((View) holder_.bm_temp.getParent()).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Editing is refused for ended events and for events with webedit
                            // true; the check compares the clock at click time with time_end
                            // captured at bind time.
                            if (System.currentTimeMillis() > timeEnd) {
                                AppBase.showShortToast("活动已结束，无法编辑");
                            } else if (useWeb) {
                                AppBase.showShortToast("请登录PC活动管理后台修改");
                            } else {
                                Intent intent = new Intent(context, CreateStep01Activity.class);
                                intent.putExtra("", value);
                                intent.putExtra("is_edit", true);
                                // Through the fragment, the 3001 result reaches
                                // ActivityListFragment.onActivityResult, which reloads the list;
                                // without a fragment, the context must be an Activity.
                                if (fragment != null)
                                    fragment.startActivityForResult(intent, 3001);
                                else
                                    ((Activity) context).startActivityForResult(intent, 3001);

                            }
                        }
                    });
                } else {
                    holder_.bottom_l.setVisibility(View.GONE);
                    holder_.line.setVisibility(View.GONE);
                }


            }
        } catch (Exception e) {
            // A missing key or wrong type stops this row's binding where it occurs; the exception
            // is only printed.
            e.printStackTrace();
        }
    }

    @Override
    protected int getItemType(int position) {
        // Layout ids double as view types; 0 is returned only if reading type throws.
        int type = 0;
        JSONObject data = (JSONObject) getItem(position);
        try {
            if (data.has("type") && "banner".equals(data.getString("type"))) {
                type = R.layout.item_activity_banner;

            } else {
                type = R.layout.item_activity;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }

    public void registerHolderTypes() {
        // Only pauses auto-scroll; ActivityListFragment calls this from onPause.
        scrollThread.pause();
    }

    public void resumeAutoScroll() {
        scrollThread.resume();
    }

    public void stop() {
        stopped = true;
        // Resuming after setting the flag wakes a paused loop so it can see stopped and end.
        scrollThread.resume();
    }

    @_LayoutId(R.layout.item_activity)
    private class ViewHolderActivity extends BaseViewHolder {
        @_ViewInject(R.id.ia_pic)
        BaseDraweeView pic;
        @_ViewInject(R.id.ia_title)
        TextView title;
        @_ViewInject(R.id.ia_host)
        TextView host;
        @_ViewInject(R.id.ia_loc)
        TextView loc;
        @_ViewInject(R.id.ia_date)
        TextView date;
        @_ViewInject(R.id.ia_join)
        TextView bm_join;
        @_ViewInject(R.id.ia_collect)
        TextView bm_collect;
        @_ViewInject(R.id.ia_sign)
        TextView bm_sign;
        @_ViewInject(R.id.ia_temp)
        TextView bm_temp;
        @_ViewInject(R.id.ia_corner)
        CornerView corner;
        @_ViewInject(R.id.ia_over)
        View over;
        @_ViewInject(R.id.ia_bottom_l)
        View bottom_l;
        @_ViewInject(R.id.ia_line)
        View line;

        public ViewHolderActivity(View itemView) {
            super(itemView);
        }
    }

    @_LayoutId(R.layout.item_activity_banner)
    private class ViewHolderBanner extends BaseViewHolder {
        @_ViewInject(R.id.ib_vp)
        ViewPagerFixed viewPager;
        @_ViewInject(R.id.ib_points_l)
        LinearLayout pointLayout;

        /**
         * Kept so the next bind of this holder can remove it before adding its own.
         */
        ViewPager.OnPageChangeListener pageListener;


        public ViewHolderBanner(View itemView) {
            super(itemView);

        }
    }


}
