/*
 * Shows another user's profile, fetched from getUserInfo for the "userid" extra, and the actions
 * on it. The views start blank and are filled when the reply arrives. The main button's label then
 * depends on friendship, and the action bar's right button toggles a menu with report and delete
 * entries. Delete removes the friendship or, when "f_type" is "member_team", the team membership
 * given by the "id" and "t_type" extras. Remark edits go through ReviseActivity and come back in
 * onActivityResult.
 */
package com.dw.yzh.t_02_mail.user;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.yzh.R;
import com.dw.yzh.ReportActivity;
import com.dw.yzh.t_01_msg.ChatUtils;
import com.dw.yzh.t_01_msg.chat.EMChatActivity;
import com.dw.yzh.t_04_mine.ReviseActivity;
import com.dw.yzh.t_04_mine.info.RecordActivity;
import com.app.api.BaseActivity2;
import com.app.api._ViewInject;
import com.z.api.dialog.MessageDialog;
import com.z.api.dialog.WaitingDialog;
import com.z.api.net.JsonResultListener;
import com.z.api.net.HttpTask;
import com.z.api.util.ApiClient;
import com.z.api.util.BroadcastActions;
import com.z.api.util.JsonWrapper;
import com.z.api.database.Friends;
import com.z.api.database.User;
import com.z.api.pic.PicShowActivity;
import com.z.api.view.BaseDraweeView;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity2 implements View.OnClickListener {
	/**
	 * Null until the first successful load; the photo and remark clicks check for this.
	 */
	private User user;
	
	@_ViewInject(R.id.au_photo)
	private BaseDraweeView photoView;
	
	@_ViewInject(R.id.au_auth)
	private ImageView authIcon;
	
	@_ViewInject(R.id.au_nick)
	private TextView nickView;
	
	/** 医生科室 */
	@_ViewInject(R.id.au_intr)
	private TextView introView;
	
	/**医生职称*/
	@_ViewInject(R.id.au_zc)
	private TextView zcView;
	
	/**备注*/
	@_ViewInject(R.id.au_ps)
	private TextView remarkView;
	
	/**主按钮*/
	@_ViewInject(R.id.au_btn)
	private TextView actionButton;
	
	/**
	 * A null info resets every view to blank. Otherwise a User is built with the id from the
	 * intent and filled from the info JSON.
	 */
	private void bindUserInfo(String info) {
		if (info == null) {
			photoView.setImageURI("");
			authIcon.setImageResource(R.mipmap.auth_off);
			nickView.setText("");
			introView.setText("");
			zcView.setText("");
			actionButton.setText("");
			remarkView.setText("");
			
		} else {
			user = new User();
			user.setUserId(getIntent().getStringExtra("userid"));
			user.setData(info);
			photoView.setImageURI(user.getSmallPhoto());
			authIcon.setImageResource(user.isAuth() ? R.mipmap.auth_on : R.mipmap.auth_off);
			nickView.setText(user.getNick());
			introView.setText(user.getHospitalAndDepartment());
			zcView.setText(user.getAuthType());
			remarkView.setText(user.getRemark());
			
			// On one's own profile, the main button and the au_out entry are hidden.
			if (user.getUserId().equals(User.getCurrentUserId())) {// 自己
				actionButton.setVisibility(View.GONE);
				findViewById(R.id.au_out).setVisibility(View.GONE);
			} else {
				actionButton.setVisibility(View.VISIBLE);
				actionButton.setText(user.isFriend() ? "发消息" : "加好友");
				
				// The au_out entry is only made visible when "f_type" is "member_team".
				if ("member_team".equals(getIntent().getStringExtra("f_type"))) {
					findViewById(R.id.au_out).setVisibility(View.VISIBLE);
				}
			}
			
			// The delete entry and its divider in the more menu follow friendship, so they are
			// shown only for friends.
			findViewById(R.id.bar_more_del_l).setVisibility(user.isFriend() ? View.VISIBLE : View.GONE);
			findViewById(R.id.bar_line_del).setVisibility(user.isFriend() ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * A failed request closes the screen. On success, the userinfo string is bound through a
	 * Runnable posted to getHandler() rather than inside the callback, so the views change on the
	 * handler's thread. If the userinfo key is missing, a JSONException leaves the callback and
	 * nothing is bound.
	 */
	private void loadUserInfo() {
		JsonWrapper params = new JsonWrapper();
		params.put("userid", getIntent().getStringExtra("userid"));
		
		HttpTask task = new HttpTask(ApiClient.getUrl("getUserInfo"));
		task.setParams(params);
		task.setListener(new JsonResultListener() {
			@Override
			public void onJsonResult(JSONObject result, boolean success) throws JSONException {
				if (success) {
					final String userInfo = result.getString("userinfo");
					getHandler().post(new Runnable() {
						@Override
						public void run() {
							bindUserInfo(userInfo);
						}
					});
				}else
					finish();
			}
		});
		task.execute2();
	}
	
	/**删除好友*/
	private void showDeleteFriendDialog() {
		final MessageDialog dialog = new MessageDialog(this);
		dialog.setContentText("确认删除好友?");
		dialog.setOkClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				final WaitingDialog waitDialog = new WaitingDialog(UserInfoActivity.this);
				
				JsonWrapper params = new JsonWrapper();
				params.put("buserid", getIntent().getStringExtra("userid"));
				
				HttpTask task = new HttpTask(ApiClient.getUrl("delFriend"));
				task.setParams(params);
				task.setListener(new JsonResultListener() {
					@Override
					public void onJsonResult(JSONObject result, boolean success) {
						waitDialog.cancel();
						
						if (success) {
							Friends fr = Friends.findByFriendUserId(getIntent().getStringExtra("userid"));
							
							fr.delete();
							
							Intent i = new Intent(BroadcastActions.getAction("delFriend"));
							i.putExtra("userid", getIntent().getStringExtra("userid"));
							sendBroadcast(i);
							
							finish();
							
							ChatUtils.addToBlacklist(getIntent().getStringExtra("userid"));
						}
					}
				});
				task.execute2();
				
				// The waiting dialog is shown after the task is started and is cancelled in the
				// listener whatever the outcome.
				waitDialog.show();
			}
		});
		dialog.show();
	}
	
	/**删除成员*/
	private void showDeleteMemberDialog() {
		final MessageDialog dialog = new MessageDialog(this);
		dialog.setContentText("确认删除成员?");
		dialog.setOkClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				
				final WaitingDialog waitingDialog = new WaitingDialog(UserInfoActivity.this);
				
				JsonWrapper params = new JsonWrapper();
				
				// userids is sent as an array, here holding only this user.
				params.put("userids", new String[] { getIntent().getStringExtra("userid") });
				params.put("id", getIntent().getStringExtra("id"));
				params.put("type", getIntent().getStringExtra("t_type"));
				
				HttpTask task = new HttpTask(ApiClient.getUrl("teamDelMember"));
				task.setParams(params);
				task.setListener(new JsonResultListener() {
					@Override
					public void onJsonResult(JSONObject result, boolean success) {
						waitingDialog.cancel();
						
						if (success) {
							showMessage("删除成功");
							
							Intent i = new Intent(BroadcastActions.getAction("friendListUpdate"));
							sendBroadcast(i);
							
							setResult(RESULT_OK);
							finish();
						}
					}
				});
				task.execute2();
				
				waitingDialog.show();
			}
		});
		dialog.show();
	}
	
	@Override
	protected void initViews() {
		getActionBarController().setTitleContent("个人信息");
		getActionBarController().setBackButtonEnabled(true);
		getActionBarController().setRightContent(R.drawable.more);
		getActionBarController().setRightClickListener(this);
		
		setClickListeners(this, R.id.au_btn, R.id.au_set_ps_l, R.id.bar_more_report_l, R.id.bar_more_l, R.id.bar_more_del_l, R.id.au_set_record_l, R.id.au_photo, R.id.au_out);
		
		// Views are blanked first so that nothing stale shows while loadUserInfo runs.
		bindUserInfo(null);
		loadUserInfo();
	}
	
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		
		// Only RESULT_OK is handled; request code 1001 is the remark edit started from the
		// au_set_ps_l click.
		if (arg1 == RESULT_OK) {
			final String data = arg2.getStringExtra("data");
			
			switch (arg0) {
			case 1001:
				// The view and the local user are updated at once. The psUpdate broadcast with the
				// new remark goes out only after the server accepts it.
				remarkView.setText(data);
				String remark = data;
				user.putField("remark", remark);
				
				JsonWrapper params = new JsonWrapper();
				params.put("userid_", user.getUserId());
				params.put("remark", remark);
				
				HttpTask task = new HttpTask(ApiClient.getUrl("updatePs"));
				task.setParams(params);
				task.setListener(new JsonResultListener() {
					@Override
					public void onJsonResult(JSONObject result, boolean success) {
						if (success) {
							Intent i = new Intent(BroadcastActions.getAction("psUpdate"));
							i.putExtra("userid", user.getUserId());
							i.putExtra("ps", data);
							sendBroadcast(i);
						}
					}
				});
				task.execute2();
				
				break;
			}
		}
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_user_info;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The action bar's right button toggles the more menu open and closed.
		case R.id.actionBarRightRl:
			if (findViewById(R.id.bar_more_l).getVisibility() == View.VISIBLE)
				findViewById(R.id.bar_more_l).setVisibility(View.GONE);
			else
				findViewById(R.id.bar_more_l).setVisibility(View.VISIBLE);
			break;
			
		// Tapping the menu layer itself closes the menu.
		case R.id.bar_more_l:
			findViewById(R.id.bar_more_l).setVisibility(View.GONE);
			break;
			
		case R.id.bar_more_del_l:
			// 团队成员时删除成员，否则删除好友
			if ("member_team".equals(getIntent().getStringExtra("f_type"))) {
				showDeleteMemberDialog();
			} else {
				showDeleteFriendDialog();
			}
			
			findViewById(R.id.bar_more_l).setVisibility(View.GONE);
			break;
			
		case R.id.bar_more_report_l:
			Intent intent = new Intent(UserInfoActivity.this, ReportActivity.class);
			intent.putExtra("userid", getIntent().getStringExtra("userid"));
			startActivity(intent);
			
			findViewById(R.id.bar_more_l).setVisibility(View.GONE);
			break;
			
		case R.id.au_photo:
			if (user != null) {
				Intent i = new Intent(this, PicShowActivity.class);
				i.putExtra("uri", user.getPhoto());
				startActivity(i);
			}
			break;
			
		case R.id.au_set_ps_l:// 备注
			if (user != null) {
				// Extras ask ReviseActivity for a single line, length 30 and allowNull false,
				// prefilled with the current display name.
				Intent i = new Intent(this, ReviseActivity.class);
				i.putExtra("title", "备注");
				i.putExtra("lines", 1);
				i.putExtra("length", 30);
				i.putExtra("singleLine", true);
				i.putExtra("allowNull", false);
				i.putExtra("text", user.getDisplayName());
				startActivityForResult(i, 1001);
			}
			break;
			
		case R.id.au_set_record_l:
			// This i belongs to the switch's block scope, so the au_btn case below reuses it by
			// assignment.
			Intent i = new Intent(this, RecordActivity.class);
			i.putExtra("user_id", getIntent().getStringExtra("userid"));
			startActivity(i);
			break;
			
		case R.id.au_btn:
			// The action is chosen from the label set in bindUserInfo, so that label text and
			// these comparisons must match.
			if ("发消息".equals(actionButton.getText().toString())) {
				i = new Intent(UserInfoActivity.this, EMChatActivity.class);
				// The chat screen is keyed by the user's emid, not by the app's user id.
				i.putExtra("userId", user.getEmid());
				i.putExtra("nickName", user.getDisplayName());
				i.putExtra("photo", user.getSmallPhoto());
				startActivity(i);
				
			} else if ("加好友".equals(actionButton.getText().toString())) {
				i = new Intent(UserInfoActivity.this, FriendApplyActivity.class);
				i.putExtra("userid", getIntent().getStringExtra("userid"));
				startActivity(i);
			}
			break;
			
		case R.id.au_out:
			// The au_out entry goes straight to member deletion, whatever the value of f_type.
			showDeleteMemberDialog();
			break;
		}
	}
}
