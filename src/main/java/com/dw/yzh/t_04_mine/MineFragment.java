/*
 * Builds the "mine" tab, which shows the current user's nickname, hospital and department, photo,
 * auth type and auth badge above a menu of entries trimmed to the user's roles. refreshUserInfo
 * fills and rebuilds all of this on bind and again from onIntentReceived, and getPermissions
 * returns the userInfoUpdate broadcast action. onClick routes each entry to its screen. The right
 * action-bar button opens the QR scanner for result with request code 1002, and onActivityResult
 * passes that result to ScanResultHandler.
 */
package com.dw.yzh.t_04_mine;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.yzh.R;
import com.dw.yzh.t_04_mine.ac.ActivityActivity;
import com.dw.yzh.t_04_mine.control.ControlAcListActivity;
import com.dw.yzh.t_04_mine.info.RecordSelfActivity;
import com.dw.yzh.t_04_mine.info.UserInfoUpdateActivity;
import com.dw.yzh.t_04_mine.order.OrderListActivity;
import com.dw.yzh.t_04_mine.paper.MyPaperActivity;
import com.dw.yzh.t_04_mine.qr.QrCode2Activity;
import com.dw.yzh.t_04_mine.qr.QrScanActivity;
import com.dw.yzh.t_04_mine.qr.ScanResultHandler;
import com.dw.yzh.t_04_mine.setting.SettingActivity;
import com.dw.yzh.t_04_mine.task.MyTaskActivity;
import com.dw.yzh.t_04_mine.travel.TravelListActivity;
import com.dw.yzh.t_04_mine.zz.ZZStep01Activity;
import com.dw.yzh.t_04_mine.zz.ZZStep02Activity;
import com.app.api._ViewInject;
import com.app.api.PermissionFragment;
import com.z.api.pic.PicShowActivity;
import com.z.api.database.User;
import com.z.api.util.BroadcastActions;
import com.z.api.view.BaseDraweeView;

public class MineFragment extends PermissionFragment implements
		View.OnClickListener {
	@_ViewInject(R.id.fm_photo)
	private BaseDraweeView photoView;
	@_ViewInject(R.id.fm_nick)
	private TextView nickView;
	@_ViewInject(R.id.fm_intr)
	private TextView introView;
	@_ViewInject(R.id.fm_auth)
	private ImageView authBadge;
	@_ViewInject(R.id.fm_zc)
	private TextView registerView;

	/**
	 * Every intent that arrives here triggers a full refresh, whatever its action.
	 */
	@Override
	public void onIntentReceived(Context context, Intent intent) {
		refreshUserInfo();
	}

	@Override
	protected void bindViews(View view) {
		getHelper().setTitleContent("我的");
		getHelper().setRightContent(R.mipmap.qr_scan);
		getHelper().setRightClickListener(this);
		getHelper().setLeftContent(R.mipmap.qr_code);
		getHelper().setLeftClickListener(this);
		refreshUserInfo();
	}

	/**
	 * With no current user the method does nothing, so the views keep their old content and the
	 * menu gets no click listeners.
	 */
	private void refreshUserInfo() {
		if (User.getCurrentUser() != null) {
			nickView.setText(User.getCurrentUser().getNick());
			introView.setText(User.getCurrentUser().getHospitalAndDepartment());
			photoView.setImageURI(User.getCurrentUser().getSmallPhoto());
			registerView.setText(User.getCurrentUser().getAuthType());
			if (User.getCurrentUser().isAuth()) {
				authBadge.setImageResource(R.mipmap.auth_on);
			} else {
				authBadge.setImageResource(R.mipmap.auth_off);
			}
			// The container is emptied before a new menu is inflated, so repeated refreshes do not
			// stack copies of the buttons.
			RelativeLayout layout = (RelativeLayout) findViewById2(R.id.fm_btn_rl);
			layout.removeAllViews();
			ViewGroup view = (ViewGroup) inflate2(R.layout.item_mine_btn);
			// Hide the entries the user may not use
			if (!User.getCurrentUser().isProfessor()) {
				// The entry is removed from the first child of the inflated layout, so it must be
				// a direct child of that group for the removal to take effect.
				View childView = view.findViewById(R.id.fm_task_l);
				((ViewGroup) view.getChildAt(0)).removeView(childView);
			}
			if (!User.getCurrentUser().isHost()) {
				View childView2 = view.findViewById(R.id.fm_dd_l);
				((ViewGroup) view.getChildAt(0)).removeView(childView2);
			}
			// Professors keep the task entry and hosts keep the fm_dd_l entry; a user who is both
			// keeps both.
			layout.addView(view);
			// Listeners are set again after each rebuild because the previous button views were
			// thrown away with removeAllViews.
			setClickListeners(this, R.id.fm_edit, R.id.fm_ac_l, R.id.fm_about_l,
					R.id.fm_qr_code_l, R.id.fm_set_l, R.id.fm_suggestion_l,
					R.id.fm_task_l, R.id.fm_zz_l, R.id.fm_record_l,
					R.id.fm_photo, R.id.fm_order_l, R.id.fm_paper_l,
					R.id.fm_travel_l, R.id.fm_dd_l, R.id.fm_publish_l,R.id.fm_collect_l,
					R.id.fm_join_l,R.id.fm_invite_l);
		}
	}

	@Override
	protected String[] getPermissions() {
		// The returned array holds the userInfoUpdate broadcast action string, not an Android
		// permission.
		return new String[] { BroadcastActions.getAction("userInfoUpdate") };
	}

	@Override
	protected int getLayoutId() {
		return R.layout.frame_mine_2;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // 1002 is the request code used for QrScanActivity below; results for other codes are left
        // to the superclass.
        if(requestCode == 1002){
            ScanResultHandler.handleScanResult(resultCode, data, getContext());
        }
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The left action-bar icon and the QR code row open the same screen.
		case R.id.actionBarLeftRl:
		case R.id.fm_qr_code_l:
			startActivity(new Intent(getContext(), QrCode2Activity.class));
			break;
		case R.id.actionBarRightRl:
			// The scanner opens only after camera and storage permission are granted.
			requestCameraStorage(new PermissionCallback() {
				@Override
				public void run() {
                    Intent intent = new Intent(getContext(), QrScanActivity.class);
                    startActivityForResult(intent, 1002);
				}
			});
			break;
		case R.id.fm_photo:
			// The full-size photo is used here, while the header shows the small photo.
			if (User.getCurrentUser() != null) {
				Intent intent = new Intent(getContext(), PicShowActivity.class);
				intent.putExtra("uri", User.getCurrentUser().getPhoto());
				startActivity(intent);
			}
			break;
		case R.id.fm_edit:
			startActivity(new Intent(getContext(), UserInfoUpdateActivity.class));
			break;
		case R.id.fm_ac_l:
			startActivity(new Intent(getContext(), ActivityActivity.class));
			break;
		case R.id.fm_zz_l:
			// Authenticated users go straight to the second step, and everyone else starts at the
			// first.
			if (User.getCurrentUser().isAuth()) {
				startActivity(new Intent(getContext(), ZZStep02Activity.class));
			} else {
				startActivity(new Intent(getContext(), ZZStep01Activity.class));
			}
			break;
		case R.id.fm_paper_l:
			startActivity(new Intent(getContext(), MyPaperActivity.class));
			break;
		case R.id.fm_task_l:
			startActivity(new Intent(getContext(), MyTaskActivity.class));
			break;
		case R.id.fm_order_l:
			startActivity(new Intent(getContext(), OrderListActivity.class));
			break;
		case R.id.fm_record_l:
			startActivity(new Intent(getContext(), RecordSelfActivity.class));
			break;
		case R.id.fm_travel_l:
			startActivity(new Intent(getContext(), TravelListActivity.class));
			break;
		case R.id.fm_dd_l:
			startActivity(new Intent(getContext(), ControlAcListActivity.class));
			break;
		case R.id.fm_set_l:
			startActivity(new Intent(getContext(), SettingActivity.class));
			break;
		case R.id.fm_suggestion_l:
			startActivity(new Intent(getContext(), SuggestionActivity.class));
			break;
		case R.id.fm_about_l:
			startActivity(new Intent(getContext(), AboutActivity.class));
			break;
		case R.id.fm_invite_l:
			startActivity(new Intent(getContext(), InviteOtherActivity.class));
			break;
		case R.id.fm_publish_l:
			// These three entries open the same screen as fm_ac_l but with a position extra of 0,
			// 1 or 2; fm_ac_l passes no extra.
			startActivity(new Intent(getContext(), ActivityActivity.class).putExtra("position", 0));
			break;
        case R.id.fm_join_l:
			startActivity(new Intent(getContext(), ActivityActivity.class).putExtra("position", 1));
			break;
		case R.id.fm_collect_l:
			startActivity(new Intent(getContext(), ActivityActivity.class).putExtra("position", 2));
			break;
		}
	}

}
