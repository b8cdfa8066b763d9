/*
 * Maps short request names to full endpoint URLs and interprets the server's replies for the app.
 * getUrl looks a name up in a static table that is filled once when the class loads, then passes
 * the result through toServer, which can send every endpoint to one server named by the
 * "yzh.server" system property. handleResponse parses a JSON reply and decides success from its
 * status field. It also drives UI side effects through MainApp and AppBase: toasts, dialogs or
 * posted messages, popups and a state reset. It then broadcasts a notice count read from an HTTP
 * header, so callers should pass both the body text and the raw response after a request.
 */
package com.z.api.util;

import android.content.Intent;

import com.dw.yzh.MainApp;
import com.app.api.AppBase;
import com.z.api.database.User;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * API地址收集类
 * 
 */
public class ApiClient {

	/**
	 * Table from request name to absolute URL, written only in the static block below and only
	 * read afterwards. Keys are exact, case-sensitive strings. Callers should go through getUrl
	 * rather than read entries directly, so that the server override is applied. A few entries,
	 * such as shareAc and shareTeam, end in "?id=" or "?", so text appended to them becomes part
	 * of the query string.
	 */
	private static HashMap<String, String> urls = new HashMap<>();
	static {
		// Each put stores a complete URL with scheme and host, and toServer needs that prefix in
		// order to swap the host. A later put with the same key would silently replace the earlier
		// value.
		urls.put("getSms", "https://api.example/v1/sms/getcode");
		urls.put("getVerify", "https://api.example/v1/gets/user/pass/sms");
		urls.put("login", "https://api.example/v1/account/login");
		urls.put("logout", "https://api.example/v1/account/logout");
		urls.put("auth", "https://api.example/v1/account/auth");
		// 用于七牛上传
		urls.put("getQNKey", "https://api.example/v1/app/uptoken/");
		// 更新头像
		urls.put("updatePhoto", "https://api.example/v1/app/person/avatar/update");
		// 更新用户信息
		urls.put("updateUserInfo", "https://api.example/v1/app/person/info/updateall");
		// 获取其他用户信息
		urls.put("getUserInfo", "https://api.example/v1/app/person/info");
		// 更新通讯消息动作
		urls.put("updateConNew", "https://api.example/v1/app/message/info/update");
		// 搜索医院
		urls.put("getHospital", "https://api.example/v1/app/hospital/search");
		// 获取科室
		urls.put("getDepartment", "https://api.example/v1/app/department/list");
		// 获取科室（二）
		urls.put("getDepartment2", "https://api.example/v1/app/department_2/list");
		// 获取身份
		urls.put("getJob", "https://api.example/v1/app/identity/list");
		// 获取省份列表
		urls.put("getProvince", "https://api.example/v1/app/location/province");
		// 获取城市列表
		urls.put("getCity", "https://api.example/v1/app/location/city");
		// 获取区域列表
		urls.put("getArea", "https://api.example/v1/app/location/area");
		// 更新认证信息，基本类
		urls.put("updateAuth", "https://api.example/v1/app/person/auth/update");
		// 提交认证图片，类型一
		urls.put("postAuthImg01", "https://api.example/v1/app/person/authid/update");
		// 提交认证图片，类型二
		urls.put("postAuthImg02", "https://api.example/v1/app/person/authphoto/update");
		// 提交认证图片，类型三
		urls.put("postAuthImg03", "https://api.example/v1/app/person/authid2/update");
		// 好友申请
		urls.put("applyFriend", "https://api.example/v1/app/contact/friend/apply");
		// 回复好友请求
		urls.put("replyFriendApply", "https://api.example/v1/app/contact/friend/reply");
		// 获取好友列表
		urls.put("getFriends", "https://api.example/v1/app/contact/friend/list");
		// 获取好友申请列表
		urls.put("getFriendsApply", "https://api.example/v1/app/contact/friend/apply/list");
		// 删除好友
		urls.put("delFriend", "https://api.example/v1/app/contact/friend/del");
		// 获取系统消息
		urls.put("getSystemMsg", "https://api.example/v1/app/message/system/msg");
		// 获取活动消息
		urls.put("getActivityMsg", "https://api.example/v1/app/message/activity/msg/info");
		// 备注接口
		urls.put("updatePs", "https://api.example/v1/app/contact/friend/remark/add");
		// 创建活动
		urls.put("createActivity", "https://api.example/v1/app/activity/add");
		// 获取我的活动
		urls.put("getMyActivity", "https://api.example/v1/app/activity/get");
		// 获取活动详情
		urls.put("getActivityInfo", "https://api.example/v1/app/activity/info");
		// 申请活动
		urls.put("applyActivity", "https://api.example/v1/app/activity/apply");
		// 收藏活动
		urls.put("collectActivity", "https://api.example/v1/app/activity/collect");
		// 发现界面活动列表
		urls.put("indexActivity", "https://api.example/v1/app/activity/index");
		// 搜索活动
		urls.put("searchActivity", "https://api.example/v1/app/activity/search");
		// 编辑活动
		urls.put("editActivity", "https://api.example/v1/app/activity/update");
		// 删除活动
		urls.put("delActivity", "https://api.example/v1/app/activity/del");
		// 获取群组信息
		urls.put("getGroupInfo", "https://api.example/v1/app/message/group/info");
		// 获取群成员信息
		urls.put("getGroupMembers", "https://api.example/v1/app/message/group/members");
		// 获取群组简单信息
		urls.put("getGroupInfoSimple", "https://api.example/v1/app/message/group/info2");
		// 检查版本号
		urls.put("checkVersion", "https://api.example/v1/app/update");
		// 意见反馈
		urls.put("postSuggestions", "https://api.example/v1/app/person/suggestions/submit");
		// 提交举报信息
		urls.put("postReport", "https://api.example/v1/app/person/complaint/submit");
		// 签到
		urls.put("sign", "https://api.example/v1/app/activity/signin");
		// 签到活动列表
		urls.put("getSignAcs", "https://api.example/v1/app/activity/manage/list");
		// 获取签到列表
		urls.put("getSignList", "https://api.example/v1/app/activity/user/signin");
		// PC端登录
		urls.put("webLogin", "https://api.example/v1/app/qrcode/login");
		// 邀请好友
		urls.put("inviteBySMS", "https://api.example/v1/app/contact/friend/invite");
		// 搜索好友
		urls.put("searchUser", "https://api.example/v1/app/contact/friend/search");
		// 搜索联系人列表
		urls.put("searchUsers", "https://api.example/v1/app/contact/friends/search");
		// 微信分享活动地址
		urls.put("shareAc", "https://api.example/html/wechat/active-detail.html?id=");
		// 微信邀请好友地址
		urls.put("shareMail", "https://api.example/html/wechat/download-app.html");
		// Like every entry, this one is reachable only by its exact key string through getUrl.
		urls.put("updateGroupPhoto", "https://api.example/v1/app/message/group/photo/update");
		// 用户声明
		urls.put("htmlStatement", "https://api.example/html/wechat/rule-user.html");
		// 隐私政策
		urls.put("htmlStatement2", "https://api.example/html/wechat/rule-privacy-policy.html");
		// 我的收藏列表
		urls.put("getCollectList", "https://api.example/v1/app/activity/info/collect");
		// 我的申请列表
		urls.put("getApplyList", "https://api.example/v1/app/activity/info/apply");
		// 同步手机通讯录
		urls.put("updateContacts", "https://api.example/v1/app/contact/friend/update");
		// 获取履历
		urls.put("getRecord", "https://api.example/v1/app/lvli/get");
		// 更新履历
		urls.put("updateRecord", "https://api.example/v1/app/lvli/update");
		// 获取酒店列表
		urls.put("getHotels", "https://api.example/v1/app/hotel/list");
		// 获取车票列表
		urls.put("getTickets", "https://api.example/v1/app/ticket/list");
		// 获取报名联系人简洁信息
		urls.put("getApplyContacts", "https://api.example/v1/app/activity/contacts");
		// 提交报名订单
		urls.put("postApplyOrder", "https://api.example/v1/app/activity/order/apply");
		// 提交酒店/大巴订单
		urls.put("postHotelOrder", "https://api.example/v1/app/activity/order/hotel");
		// 支付宝获取订单
		urls.put("alipayCreate", "https://api.example/v1/app/alipay/create");
		// 微信获取订单
		urls.put("wxCreate", "https://api.example/v1/app/wechat/create");
		// 订单取消/退款
		urls.put("cancelOrder", "https://api.example/v1/app/activity/order/cancel");
		// 订单列表
		urls.put("getOrders", "https://api.example/v1/app/activity/order/list");
		// 我的模板列表
		urls.put("getTemps", "https://api.example/v1/app/template/list");
		// 添加模板
		urls.put("addTemp", "https://api.example/v1/app/template/add");
		// 搜索模板
		urls.put("searchTemp", "https://api.example/v1/app/template/search");
		// 模板搜索联系人
		urls.put("searchMailUsers", "https://api.example/v1/app/contact/friend/user/search");
		// 报名订单详情
		urls.put("getOrderInfo", "https://api.example/v1/app/activity/order/info");
		// 活动类型列表
		urls.put("getAcTypes", "https://api.example/v1/app/activity/type/list");
		// 创建讨论组
		urls.put("createGroup", "https://api.example/v1/app/user/create/group");
		// 更新讨论组名称
		urls.put("updateGroupName", "https://api.example/v1/app/user/group/name/update");
		// 转让管理权限
		urls.put("transferGroupHost", "https://api.example/v1/app/user/group/host/update");
		// 移除讨论组成员
		urls.put("removeGroupMember", "https://api.example/v1/app/user/group/members/del");
		// 申请群二维码
		urls.put("applyGroupQrCode", "https://api.example/v1/app/group/apply/qrcode");
		// 邀请群成员
		urls.put("inviteGroupMember", "https://api.example/v1/app/group/apply/invite");
		// 处理群申请
		urls.put("dealGroupApply", "https://api.example/v1/app/group/host/deal");
		// 查询群动作
		urls.put("getGroupApplyMsg", "https://api.example/v1/app/group/host/check");
		// 退出群聊
		urls.put("quiteGroup", "https://api.example/v1/app/user/group/out");
		// 获取我的投稿列表
		urls.put("getMyPapers", "https://api.example/v1/app/paper/my/list");
		// 投稿资料编辑
		urls.put("getPaperInfo", "https://api.example/v1/app/paper/info");
		// 获取版面费信息
		urls.put("getPaperToast", "https://api.example/v1/app/paper/manage/get");
		// 删除投稿
		urls.put("delPaper", "https://api.example/v1/app/paper/del");
		// 投稿撤销
		urls.put("revokePaper", "https://api.example/v1/app/paper/repeal");
		// 我的审稿列表
		urls.put("getMyTask", "https://api.example/v1/app/professor/job/list");
		// 获取稿件信息
		urls.put("getTaskInfo", "https://api.example/v1/app/professor/job/info");
		// 获取评分项目
		urls.put("getScoreRule", "https://api.example/v1/app/paper/score/rule/get");
		// 提交评审表
		urls.put("postScore", "https://api.example/v1/app/paper/score/submit");
		// 获取标签列表
		urls.put("getTips", "https://api.example/v1/app/friend/label/list");
		// 创建标签
		urls.put("createTip", "https://api.example/v1/app/friend/label/add");
		// 删除标签
		urls.put("delTip", "https://api.example/v1/app/friend/label/del");
		// 获取标签信息
		urls.put("getTipInfo", "https://api.example/v1/app/friend/label/info");
		// 添加标签联系人
		urls.put("addTipMembers", "https://api.example/v1/app/friend/label/users/add");
		// 移除标签人员
		urls.put("removeTipMembers", "https://api.example/v1/app/friend/label/users/del");
		// 标签名改
		urls.put("updateTipName", "https://api.example/v1/app/friend/label/name/update");
		// 活动资讯列表接口
		urls.put("getInfoMessage", "https://api.example/v1/app/activity/comment/list");
		// 活动资讯添加接口
		urls.put("addInfoMessage", "https://api.example/v1/app/activity/comment/add");
		// 提交位置
		urls.put("postLoc", "https://api.example/v1/app/user/loc/update");
		// 获取活动列表接口
		urls.put("getTravelActivities", "https://api.example/v1/app/host/activity/list");
		// 获取行程列表接口
		urls.put("getTravels", "https://api.example/v1/app/user/trip/list");
		// 获取加入活动的行程列表接口
		urls.put("getAcTravels", "https://api.example/v1/app/user/trip/list/2");
		// 获取行程信息
		urls.put("getTravelInfo", "https://api.example/v1/app/user/trip/info");
		// 线路中控列表接口
		urls.put("getControls", "https://api.example/v1/app/user/trip/list");
		// 获取单独列表接口
		urls.put("getControlsByType", "https://api.example/v1/app/host/trip/list/each");
		// 获取地图上所有点位接口
		urls.put("getControlMapLoc", "https://api.example/v1/app/host/trip/map");
		// 创建组织照片接口
		urls.put("createGroupPhoto", "https://api.example/v1/app/group/photo/need/update");

		// 获取聊天主页置顶列表接口
		urls.put("getChatTopList", "https://api.example/v1/app/contact/stick/get");
		// 保存聊天界面置顶接口
		urls.put("saveChatTop", "https://api.example/v1/app/contact/stick/save");
		// 移除置顶接口
		urls.put("removeChatTop", "https://api.example/v1/app/contact/stick/del");
		// 获取聊天主页组列表接口
		urls.put("getSaveGroupList", "https://api.example/v1/app/contact/group/get");
		// 保存聊天界面组接口
		urls.put("saveGroupChat", "https://api.example/v1/app/contact/group/save");
		// 移除聊天界面组接口
		urls.put("removeGroupChat", "https://api.example/v1/app/contact/group/del");
		// 获取个人的各种角色
		urls.put("getRoles", "https://api.example/v1/app/role/get");
		// 创建工作室
		urls.put("createStudio", "https://api.example/v1/app/workstudio/add");
		// 创建委员会
		urls.put("createCom", "https://api.example/v1/app/workcommittee/add");
		// 创建工作组
		urls.put("createBloc", "https://api.example/v1/app/workgroup/add");
		// 编辑工作室
		urls.put("editStudio", "https://api.example/v1/app/workstudio/edit");
		// 编辑委员会
		urls.put("editCom", "https://api.example/v1/app/workcommittee/edit");
		// 编辑工作组
		urls.put("editBloc", "https://api.example/v1/app/workgroup/edit");
		// 更新工作室
		urls.put("updateStudio", "https://api.example/v1/app/workstudio/update");
		// 更新委员会
		urls.put("updateCom", "https://api.example/v1/app/workcommittee/update");
		// 更新工作组
		urls.put("updateBloc", "https://api.example/v1/app/workgroup/update");
		// 获取组织信息
		urls.put("getTeamInfo", "https://api.example/v1/app/team/info");
		// 获取成员信息
		urls.put("getTeamMember", "https://api.example/v1/app/team/members");
		// 设置成员信息
		urls.put("editStar", "https://api.example/v1/app/workstudio/vip/set");
		// 认证机构
		urls.put("authStudio", "https://api.example/v1/app/workstudio/auth/apply");
		// 获取组织相关的活动列表
		urls.put("getTeamActivity", "https://api.example/v1/app/team/activity");
		// 关注组织
		urls.put("studioFollow", "https://api.example/v1/app/team/follow");
		// 申请加入组织
		urls.put("teamApply", "https://api.example/v1/app/user/team/apply");
		// 发布招聘信息
		urls.put("postRecruit", "https://api.example/v1/app/team/job/edit");
		// 添加团队成员
		urls.put("teamAddMember", "https://api.example/v1/app/team/member/add");
		// 删除团队成员
		urls.put("teamDelMember", "https://api.example/v1/app/team/member/delete");
		// 获取团队广场列表
		urls.put("getTeamSpace", "https://api.example/v1/app/team/square/list");
		// 搜索团队
		urls.put("searchTeam", "https://api.example/v1/app/team/square/search");
		// 获取更多团队
		urls.put("getMoreTeam", "https://api.example/v1/app/team/square/more");
		// 获取更多团队成员
		urls.put("getOtherTeam", "https://api.example/v1/app/contact/friend/other/list");
		// 成员-退出组织
		urls.put("quitTeam", "https://api.example/v1/app/team/member/level");
		// 组长-退出组织
		urls.put("hostQuitTeam", "https://api.example/v1/app/team/host/level");
		// 组长-解散组织
		urls.put("dismissQuitTeam", "https://api.example/v1/app/team/dissolve");
		// 通过列表添加一名成员
		urls.put("addOne4Team", "https://api.example/v1/app/team/member/addone");
		// 邀请新成员加入
		urls.put("inviteOne4Team", "https://api.example/v1/app/team/member/invite");
		// 邀请联系人加入团队
		urls.put("inviteContacts4Team", "https://api.example/v1/app/team/members/contact/invite");
		// 获取申请列表
		urls.put("getTeamApplyList", "https://api.example/v1/app/user/team/apply/list");
		// 处理组织申请
		urls.put("opTeamApply", "https://api.example/v1/app/user/team/apply/handle");
		// 获取所有担任职务列表
		urls.put("getRoleAll", "https://api.example/v1/app/team/role/list");
		// 组织分享连接
		urls.put("shareTeam", "https://api.example/html/wechat/team-detail.html?");
		// 检查工作室/委员会名称是否能使用
		urls.put("isTeamNameRepeat", "https://api.example/v1/app/team/name/can/use");
		// 获取关注的团体列表
		urls.put("getFollowTeam", "https://api.example/v1/app/team/followed");
		// 获取更多招聘信息
		urls.put("getMoreNotice", "https://api.example/v1/app/team/job/more");

		// This entry uses a different host from the rest of the table. When the yzh.server
		// property is set, toServer rewrites this host too, so this request goes to the single
		// configured server along with all the others.
		urls.put("getAuthState", "https://status.example/api/doctor_app/qualification/status");
	}

	/**
	 * Returns the current user's token, not a separate identifier. It falls back to the literal
	 * "unknown" when there is no current user or the token is null or empty, so callers never
	 * receive null.
	 */
	public static String getUserId() {
		// The placeholder is the default and is overwritten only when all three checks below pass.
		String id = "unknown";
		if (User.getCurrentUser() != null
				&& User.getCurrentUser().getToken() != null
				&& !"".equals(User.getCurrentUser().getToken())) {
			// getCurrentUser is called again here instead of being kept in a local, so the value
			// read is whatever it returns at this moment.
			id = User.getCurrentUser().getToken();
		}
		return id;
	}

	/**
	 * Returns null when the name is not a key, including a null name or the wrong case. For
	 * example, "Login" yields null while "login" yields the stored login URL. Callers must check
	 * for null before building a request.
	 */
	public static String getUrl(String type) {
		if (urls.containsKey(type))
			return toServer(urls.get(type));
		return null;
	}

	/** The url with its scheme, host and port replaced by the "yzh.server" setting; unset, the url as given. */
	public static String toServer(String url) {
		// The property is read on every call, so changing it at runtime affects the next lookup
		// without rebuilding the table.
		String server = System.getProperty("yzh.server");
		return server == null || url == null ? url : url.replaceFirst("^[a-zA-Z]+://[^/?#]+", java.util.regex.Matcher.quoteReplacement(server));
	}

	public static void reserve(int hash) {
	}

	/**
	 * The body and the raw response are handled independently, and either may be null. The return
	 * value is true only when the body parses and its status is exactly "success". UI side effects
	 * run whatever the status is.
	 */
	public static boolean handleResponse(final String resp,
			final HttpResponse httpResp) {
		// The default false covers a null body and a body that fails to parse before the status
		// check.
		boolean result = false;
		if (resp != null) {
			try {
				JSONObject data = new JSONObject(resp);
				// A missing status, or any other value including a difference in case, counts as
				// failure.
				if (data.has("status")
						&& data.getString("status").equals("success"))
					result = true;
				else
					result = false;
				// The toast is shown regardless of status, so a failure reply can still carry a
				// message for the user.
				if (data.has("toast"))
					AppBase.showShortToast(data.getString("toast"));
				if (data.has("dialog")) {
					boolean hideCancel = false;
					JSONObject action = null;

					// get throws when the value is JSON null, which sends control to the catch
					// below and skips every later key.
					Object d = data.get("dialog");
					// isNull is true both when "id" is absent and when it is JSON null. A reply
					// without an id therefore shows a dialog directly, while a reply with an id
					// hands the dialog content to postMessage.
					if (data.isNull("id")) {
						// The flag is passed to showDialog as hideCancel and stays false when the
						// key is absent.
						if (data.has("islogout"))
							hideCancel = data.getBoolean("islogout");
						if (data.has("action")) {
							action = data.getJSONObject("action");
						}
						MainApp.showDialog(d, hideCancel, action);
					} else {
						// action is still null here, because only the other branch assigns it. So
						// action2 is the "data" value when that key holds a non-null value, and
						// null otherwise.
						Object action2 = action;
						if (!data.isNull("data")) {
							action2 = data.get("data");
						}
						// getInt throws when the id cannot be read as an int; the catch below then
						// skips the popup and login-reset keys.
						MainApp.postMessage(d, data.getInt("id"), action2);
					}
				}
				// The popup is independent of the dialog handling above, so a single reply can
				// trigger both.
				if (data.has("activity_dialog")) {
					MainApp.showPopup(data.get("activity_dialog"));
				}
				// The reset runs only when the flag is present and true; a flag set to false does
				// nothing.
				if (data.has("activity_login")
						&& data.getBoolean("activity_login")) {
					MainApp.resetState();
				}
			} catch (Exception e) {
				// Parse and type errors are printed and swallowed. result keeps whatever it held
				// when the failure happened, so a reply with status "success" but a malformed
				// later field still returns true, and its remaining keys are not processed.
				e.printStackTrace();
			}
		}
		// 广播服务端通过 Notice 头下发的通知数
		if (httpResp != null) {
			// This step runs even when the body was null or failed to parse, so every call that
			// supplies an HTTP response broadcasts a notice count.
			Intent i = new Intent(BroadcastActions.getAction("noticeUpdate"));
			// getLastHeader uses the last of any repeated Notice headers. parseInt throws
			// NumberFormatException on a non-numeric value. That call sits outside the try block,
			// so the exception reaches the caller and the broadcast is not sent.
			if (httpResp.getLastHeader("Notice") != null) {
				i.putExtra("notice", Integer.parseInt(httpResp.getLastHeader(
						"Notice").getValue()));
			} else {
				// A response with no Notice header broadcasts 0, so receivers cannot tell a
				// missing header from zero notices.
				i.putExtra("notice", 0);
			}
			// The broadcast goes through the application context, so it does not depend on any
			// particular screen being alive.
			AppBase.getAppContext().sendBroadcast(i);
		}
		// The result reflects only the JSON body; the header handling above never changes it.
		return result;
	}

}
