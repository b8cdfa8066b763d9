/*
 * Binds order rows into a RecyclerView and keeps a live payment countdown for each unpaid order.
 * bindItem registers every pending order through addCountdown, and a background ticker re-reads
 * the shared countdowns list once a second, posting the remaining minutes and seconds to the UI
 * thread. When an order expires, it is marked "已过期" both on screen and in its JSON. Cancel,
 * recycle and paid paths drop entries from the same list, so every access to it is synchronized on
 * the list. The owner must call stopTicker to end the thread.
 */
package com.dw.yzh.t_04_mine.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dw.yzh.R;
import com.dw.yzh.t_03_activity.info.InfoActivity;
import com.dw.yzh.t_03_activity.info.OrderPayActivity;
import com.app.api.BaseActivity;
import com.app.api.BaseViewHolder;
import com.app.api.RecyclerAdapterBase;
import com.app.api.PausableThread;
import com.app.api._LayoutId;
import com.app.api._ViewInject;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.util.ApiClient;
import com.z.api.util.JsonWrapper;
import com.z.api.util.ThreadUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONObject;

public class OrderAdapter extends RecyclerAdapterBase {
    /**
     * Read by the ticker loop as its exit condition. It is set only by stopTicker.
     */
    private boolean stopped = false;
    private Handler uiHandler = new Handler();

    /**
     * Pairs a bound holder with its order and the order's "expire" time in epoch milliseconds. If
     * that key cannot be read, expireTime stays 0, so the order is treated as already expired.
     */
    private class OrderCountdown {
        ViewHolder holder;
        JSONObject order;
        long expireTime;
        OrderCountdown(ViewHolder holder, JSONObject order) {
            this.holder = holder;
            this.order = order;
            try {
                this.expireTime = order.getLong("expire");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @_LayoutId(R.layout.item_order)
    private class ViewHolder extends BaseViewHolder {
        @_ViewInject(R.id.io_title_l)
        View title_l;
        @_ViewInject(R.id.io_title)
        TextView title;
        @_ViewInject(R.id.io_type)
        TextView type;
        @_ViewInject(R.id.io_intr)
        TextView intr;
        @_ViewInject(R.id.io_price)
        TextView price;
        @_ViewInject(R.id.io_state)
        TextView state;
        @_ViewInject(R.id.io_pay_l)
        View pay_l;
        @_ViewInject(R.id.io_left_time)
        TextView left_time;
        @_ViewInject(R.id.io_cancel)
        View cancel;
        @_ViewInject(R.id.io_pay)
        View pay;
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Shared between the ticker thread, bindItem and the cancel callback, so every read and change
     * is made inside synchronized (countdowns).
     */
    private ArrayList<OrderCountdown> countdowns = new ArrayList<>();
    private PausableThread ticker;
    {
        // Refreshes the remaining payment time once per second and pauses while no order is waiting
        ticker = new PausableThread(new Runnable() {
            @Override
            public void run() {
                while (!stopped) {
                    synchronized (countdowns) {
                        // Pausing when the list is empty and then calling waitIfPaused lets the
                        // loop idle until addCountdown or stopTicker calls resume.
                        if (countdowns.size() == 0 ) {
                            ticker.pause();
                        }
                    }
                    ticker.waitIfPaused();
                    synchronized (countdowns) {
                    for (int i = 0; i < countdowns.size(); i++) {
                        final ViewHolder holder = countdowns.get(i).holder;
                        if (System.currentTimeMillis() < countdowns.get(i).expireTime) {
                            // The remaining time in whole seconds. For example, 125000 ms left
                            // gives 125, which formats as "02:05".
                            final long remaining = (countdowns.get(i).expireTime - System.currentTimeMillis()) / 1000;
                            // Views may only be touched on the UI thread, so the text update is
                            // posted rather than set from the ticker.
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    int minute = (int) (remaining / 60);
                                    int second = (int) (remaining % 60);
                                    String minute_str = minute < 10 ? "0" + minute : "" + minute;
                                    String second_str = second < 10 ? "0" + second : "" + second;
                                    holder.left_time.setText(minute_str + ":" + second_str);
                                }
                            });
                        } else {
                            final OrderCountdown expired = countdowns.remove(i);
                            // Stepping the index back after removal keeps the loop from skipping
                            // the element that moved into slot i.
                            i--;
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    holder.pay_l.setVisibility(View.GONE);
                                    holder.state.setVisibility(View.VISIBLE);
                                    holder.state.setText("已过期");
                                    try {
                                        expired.order.put("pay_state", "已过期");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                    }
                    ThreadUtils.sleep(1000L);
                }
            }
        });
    }
    /**
     * Holders are recycled, so a holder rebound to another row must drop its old countdown;
     * otherwise ticks for the old order would keep writing into it. Only the first match is
     * removed, because addCountdown keeps one entry per holder.
     */
    private void removeHolderItem(ViewHolder holder) {
        synchronized (countdowns) {
        for (int i = 0; i < countdowns.size(); i++) {
            if (holder.equals(countdowns.get(i).holder)) {
                countdowns.remove(i);
                break;
            }
        }
        }
    }
    /**
     * At most one countdown per holder. If the holder already has an entry, it is replaced by
     * this order.
     */
    private void addCountdown(ViewHolder holder, JSONObject order) {
        removeHolderItem(holder);
        final ViewHolder holder1 = holder;
        final OrderCountdown countdown = new OrderCountdown(holder, order);
        // An order that is already past its expiry is never added to the list. It is marked
        // expired right away instead, so the ticker does not need to wake for it.
        if (System.currentTimeMillis() < countdown.expireTime) {
            // The first value is shown at once rather than waiting up to a second for the ticker's
            // first pass.
            final long remaining = (countdown.expireTime - System.currentTimeMillis()) / 1000;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    int minute = (int) (remaining / 60);
                    int second = (int) (remaining % 60);
                    String minute_str = minute < 10 ? "0" + minute : "" + minute;
                    String second_str = second < 10 ? "0" + second : "" + second;
                    holder1.left_time.setText(minute_str + ":" + second_str);
                }
            });
            synchronized (countdowns) {
                countdowns.add(countdown);
                // Resuming inside the lock right after the add means the ticker cannot see an
                // empty list and pause again in between.
                ticker.resume();
            }
        } else {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    holder1.pay_l.setVisibility(View.GONE);
                    holder1.state.setVisibility(View.VISIBLE);
                    holder1.state.setText("已过期");
                    try {
                        countdown.order.put("pay_state", "已过期");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    public OrderAdapter(Context context) {
        super(context);
        // The countdown thread starts with the adapter and runs until stopTicker is called.
        ticker.start();
    }
    /**
     * Finds the first row whose order id matches and marks it paid. notifyItemChanged then rebinds
     * it, and the bind goes to the non-pending branch, which drops the row's countdown. A row
     * whose JSON cannot be read is skipped, and the search continues.
     */
    public void markPaid(String orderId) {
        for (int i = 0; i < getItemCount(); i++) {
            try {
                JSONObject order = ((JSONObject) getItem(i)).getJSONObject("order");
                if (orderId.equals(order.getString("id"))) {
                    order.put("pay_state", "已支付");
                    notifyItemChanged(i);
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    protected void bindItem(RecyclerView.ViewHolder aHolder, int position) {
        // Any JSON error stops the rest of the binding, leaving the remaining views as they were
        // set by the holder's previous binding.
        try {
            final ViewHolder holder = (ViewHolder) aHolder;
            JSONObject listItemData = (JSONObject) getItem(position);
            // Only rows carrying a "title" show the event header. Its click opens InfoActivity for
            // that row's "aid".
            if (listItemData.has("title")) {
                holder.title_l.setVisibility(View.VISIBLE);
                holder.title.setText(listItemData.getString("title"));
                final String aid = listItemData.getString("aid");
                holder.title_l.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, InfoActivity.class);
                        intent.putExtra("id", aid);
                        context.startActivity(intent);
                    }
                });
            } else {
                holder.title_l.setVisibility(View.GONE);
            }
            final JSONObject order = listItemData.getJSONObject("order");
            final String type = order.getString("type");
            // Hotel orders show the booked room count, and every other type shows the number of
            // entries in "apply_infos".
            if ("hotel".equals(type)) {
                holder.type.setText("酒店费用");
                holder.intr.setText("预定房间  " + order.getJSONObject("hotel_info").getInt("num") + "间");
            } else {
                holder.type.setText("注册费用");
                holder.intr.setText("参会嘉宾  " + order.getJSONArray("apply_infos").length() + "人");
            }
            final double totalFee = order.getDouble("total_fee");
            // Always two decimals, so a fee of 12.5 shows as "¥12.50".
            holder.price.setText("¥" + new DecimalFormat("0.00").format(totalFee));
            final String orderId = order.getString("id");
            // Only orders in the pending state "待支付" show the cancel and pay buttons and get a
            // countdown. Every other state is shown as plain text.
            if ("待支付".equals(order.getString("pay_state"))) {
                holder.state.setVisibility(View.GONE);
                holder.pay_l.setVisibility(View.VISIBLE);
                holder.cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        JsonWrapper params = new JsonWrapper();
                        params.put("id", orderId);
                        HttpTask cancelTask = new HttpTask(ApiClient.getUrl("cancelOrder"));
                        cancelTask.setParams(params);
                        cancelTask.setListener(new JsonResultListener() {
                            @Override
                            public void onJsonResult(JSONObject json, boolean success) {
                                if (success) {
                                    ((BaseActivity) context).getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            holder.pay_l.setVisibility(View.GONE);
                                            holder.state.setVisibility(View.VISIBLE);
                                            holder.state.setText("已取消");
                                            try {
                                                order.put("pay_state", "已取消");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            synchronized (countdowns) {
                                                for (int i = 0; i < countdowns.size(); i++) {
                                                    // Matches by object identity, which finds the
                                                    // countdown built from this same JSON object in
                                                    // addCountdown.
                                                    if (countdowns.get(i).order == order) {
                                                        countdowns.remove(i);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        });
                        cancelTask.execute2();
                    }
                });
                holder.pay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The order id and fee go to the payment screen. Its result, with request
                        // code 1002, is delivered to the hosting activity's onActivityResult, so
                        // the context must be an Activity.
                        Intent intent = new Intent(context, OrderPayActivity.class);
                        intent.putExtra("id", orderId);
                        intent.putExtra("total_fee", totalFee);
                        ((Activity) context).startActivityForResult(intent, 1002);
                    }
                });
                addCountdown(holder, order);
            } else {
                holder.pay_l.setVisibility(View.GONE);
                holder.state.setVisibility(View.VISIBLE);
                holder.state.setText(order.getString("pay_state"));
                // A holder reused for a non-pending order must lose any countdown left from its
                // earlier order.
                removeHolderItem(holder);
            }
            final String aid = order.getString("aid");
            // The whole row opens order details with the "aid" and "type" that OrderInfoActivity
            // reads as its "id" and "type" extras.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, OrderInfoActivity.class);
                    intent.putExtra("id", aid);
                    intent.putExtra("type", type);
                    context.startActivity(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected int getItemType(int position) {
        return R.layout.item_order;
    }
    /**
     * pauseTicker and resumeTicker let the owner hold the countdown while the screen is not shown.
     * The ticker's own empty-list check can still pause it after a resume.
     */
    public void pauseTicker() {
        ticker.pause();
    }
    public void resumeTicker() {
        ticker.resume();
    }
    /**
     * Resuming after setting the flag lets a paused thread continue, see stopped and leave its
     * loop.
     */
    public void stopTicker() {
        stopped = true;
        ticker.resume();
    }
}
