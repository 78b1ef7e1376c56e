/*
 * Defines the integer error codes the server sends back to a terminal and maps each one to the
 * Chinese text shown to the user. Most codes sit in the 10000 range and two sit in the 20000
 * range, with gaps such as 10002 and 10018 to 10022 left unassigned here. getMessage is a
 * stateless lookup and can be called from anywhere.
 */
package com.zendedor.server.base.error;

/**
 * 服务器回复终端操作错误信息码.
 */
public class ResponseError {

	/** 未知异常. */
	public static final int UNEXPECTED_ERROR = 10000;

	/** 当前消息已经被其他用户竞答. */
	public static final int MESSAGE_HAS_OTHER_CONTEST = 10001;

	/** 数据有误. */
	public static final int NULL_VALUE = 10003;

	/** 当前应招信息已过期. */
	public static final int DATA_IS_OVERDUE = 10004;

	/** 您还没有启动服务. */
	public static final int USER_NOT_SIGN = 10005;
	
	/** 您不能重复启动服务. */
	public static final int HAS_SIGN_IN = 10006;
	
	/** 您没有注册电招服务. */
	public static final int SIGN_FAIL_NO = 10007;
	
	/** 您的账户服务不可用. */
	public static final int CALL_SERVICE_CLOSE = 10008;
	
	/** 您已经停止服务. */
	public static final int HAS_SIGN_OUT = 10009;

	/** 对不起,您的资金账户尚未开通. */
	public static final int FUNDACCOUNT_NOT_OPEN = 10010;
	
	/** 您还不是会员,不能登录. */
	public static final int NOT_IS_CUSTOMER = 10011;

	/** 您的账户已暂停服务. */
	public static final int SERVICE_PAUSE = 10012;

	/** 当前找车单已经成功调配给司机. */
	public static final int ALREADY_SUCCSESS = 10013;

	/** 当前找车单已经过期. */
	public static final int STATUS_OUTLATE = 10014;

	/** 找车单的记录已经存在. */
	public static final int RECORD_IS_EXEIST = 10015;
	
	/** 没有发现新版本. */
	public static final int NOT_UPGRADE = 10016;
	
	/** 服务器没有提供版本. */
	public static final int NOT_VERSION = 10017;
	
	/** 当前资金账户余额不足. */
	public static final int FUND_ACCOUNT_BALANCE_ERROR = 10023;
	
	/** 用户名或者密码输入有误, 请检查后重新输入. */
	public static final int LOGIN_PASSWORD_ERROR = 10040;
	
	/** 您输入的旧密码不正确. */
	public static final int OLD_PASSWORD_NOT_SAME = 10041;
	
	/** 用户绑定的手机有误, 请确认使用正确的手机登录. */
	public static final int LOGIN_DEVICE_ERROR = 10042;
	
	/** 用户绑定的SIM卡有误. */
	public static final int LOGIN_SIM_CARD_ERROR = 10043;
	
	/** 用户账户状态有误. */
	public static final int ACCOUNT_INFO_ERROR = 20019;
	
	/** 司机用户信息有误. */
	public static final int DRIVER_INFO_ERROR = 20020;

	/**
	 * 根据错误码获取错误信息.
	 * 
	 * @param errorCode
	 *            信息码
	 * @return 信息
	 */
	public static String getMessage(int errorCode) {
		String message;
		// Each constant above has its own case. Because case labels must be distinct, adding a
		// constant that reuses an existing value will not compile. For example, getMessage(10005)
		// returns "您还没有启动服务!".
		switch (errorCode) {
		case UNEXPECTED_ERROR:
			message = "未知异常!";
			break;
		case MESSAGE_HAS_OTHER_CONTEST:
			message = "当前消息已经被其他用户竞答!";
			break;
		case NULL_VALUE:
			message = "数据有误!";
			break;
		case DATA_IS_OVERDUE:
			message = "当前应招信息已过期!";
			break;
		case USER_NOT_SIGN:
			message = "您还没有启动服务!";
			break;
		case HAS_SIGN_IN:
			message = "您不能重复启动服务!";
			break;
		case SIGN_FAIL_NO:
			message = "您没有注册电招服务!";
			break;
		case CALL_SERVICE_CLOSE:
			message = "您的账户服务不可用!";
			break;
		case HAS_SIGN_OUT:
			message = "您已经停止服务!";
			break;
		case FUNDACCOUNT_NOT_OPEN:
			message = "对不起,您的资金账户尚未开通!";
			break;
		case NOT_IS_CUSTOMER:
			message = "您还不是会员,不能登录!";
			break;
		case SERVICE_PAUSE:
			message = "您的账户已暂停服务!";
			break;
		case ALREADY_SUCCSESS:
			message = "当前找车单已经成功调配给司机!";
			break;
		case STATUS_OUTLATE:
			message = "当前找车单已经过期!";
			break;
		case RECORD_IS_EXEIST:
			message = "找车单的记录已经存在!";
			break;
		case NOT_UPGRADE:
			message = "没有发现新版本!";
			break;
		case NOT_VERSION:
			message = "服务器没有提供版本!";
			break;
		case FUND_ACCOUNT_BALANCE_ERROR:
			message = "当前资金账户余额不足!";
			break;
		// The returned wording differs slightly from the constant's doc comment, and the text sent
		// to the terminal is the one set here.
		case LOGIN_PASSWORD_ERROR:
			message = "用户名或密码输入有误,请检查后重新输入!";
			break;
		case OLD_PASSWORD_NOT_SAME:
			message = "您输入的旧密码不正确!";
			break;
		case LOGIN_DEVICE_ERROR:
			message = "用户绑定的手机有误,请确认使用正确的手机登录!";
			break;
		case LOGIN_SIM_CARD_ERROR:
			message = "用户绑定的SIM卡有误!";
			break;
		case ACCOUNT_INFO_ERROR:
			message = "用户账户状态有误!";
			break;
		case DRIVER_INFO_ERROR:
			message = "司机用户信息有误!";
			break;
		// Any unlisted value lands here, including 0, negative numbers and gaps such as 10002.
		// getMessage(10002) therefore returns the same text as UNEXPECTED_ERROR.
		default:
			message = "未知异常!";
			break;
		}
		// Every path assigns a non-null string, so callers never receive null.
		return message;
	}
}
