package com.zendedor.server.base.error;

/**
 * 服务器回复终端成功信息码.
 */
public class ResponseSuccess {
	/** 操作成功. */
	public static final int SUCCESS_OPERATION = 1000;
	
	/** 您已启动服务. */
	public static final int SUCCESS_SIGN_IN = 1001;

	/** 您已停止服务. */
	public static final int SUCCESS_SIGN_OUT = 1002;

	/** 恭喜您,成功竞答消息,请及时与乘客联系. */
	public static final int SUCCESS_CONTEST = 1003;

	/** 发布订单成功. */
	public static final int SUCCESS_PUBLISH_ORDER = 1004;

	/** 空闲. */
	public static final int SUCCESS_FREE = 1005;

	/** 状态忙碌. */
	public static final int SUCCESS_BUSY = 1006;

	/** 发现新版本. */
	public static final int SUCCESS_UPGRADE = 1007;
	
	/** 登录成功. */
	public static final int SUCCESS_ONLINE = 1008;
	
	/** 修改密码成功. */
	public static final int SUCCESS_MODIFY_PWD = 1009;
	
	/** 语音升级成功. */
	public static final int SUCCESS_SOUND_UPGRADE = 1010;

	/**
	 * 根据成功码获取成功信息.
	 * 
	 * @param successCode
	 *            信息码
	 * @return 信息
	 */
	public static String getMessage(int successCode) {
		String message;
		// A constant without a case here falls to default and returns the generic success text. A
		// new constant needs its own case.
		switch (successCode) {
		case SUCCESS_OPERATION:
			message = "操作成功!";
			break;
		case SUCCESS_SIGN_IN:
			message = "您已启动服务!";
			break;
		case SUCCESS_SIGN_OUT:
			message = "您已停止服务!";
			break;
		case SUCCESS_CONTEST:
			message = "恭喜您,成功竞答消息,请及时与乘客联系!";
			break;
		case SUCCESS_PUBLISH_ORDER:
			message = "发布订单成功!";
			break;
		case SUCCESS_FREE:
			message = "状态空闲!";
			break;
		case SUCCESS_BUSY:
			message = "状态忙碌!";
			break;
		case SUCCESS_UPGRADE:
			message = "发现新版本";
			break;
		case SUCCESS_ONLINE:
			message = "登录成功!";
			break;
		case SUCCESS_MODIFY_PWD:
			message = "修改密码成功!";
			break;
		case SUCCESS_SOUND_UPGRADE:
			message = "语音升级成功!";
			break;
		// Unknown codes read as plain success, so an error code passed here by mistake still shows
		// "操作成功!".
		default:
			message = "操作成功!";
			break;
		}
		return message;
	}
}
