package com.zendedor.server.base;

/**
 * 服务器对来自终端请求的回复
 */
public interface ISResponse extends IToTerminalData
{
    //签到回复
    public static final int SRES_SIGN_IN = 1001;
    //签出回复
    public static final int SRES_SIGN_OUT = 1002;
    //竞拍回复
    public static final int SRES_CONTEST = 1003;
    //二次竞拍回复
    public static final int SRES_TWO_TIME_CONTEST = 1014;
    //发布委托回复
    public static final int SRES_PUBLISH_ORDER = 1005;
    //空闲
    public static final int SRES_FREE = 1006;
    //忙
    public static final int SRES_BUSY = 1007;
    //查询余额回复
    public static final int SRES_LOOKUP_BALANCE = 1008;
    //升级回复
    public static final int SRES_UPGRADE = 1009;
    //上线回复
    public static final int SRES_ONLINE = 1010;
    //心跳回复
    public static final int SRES_HEART_JUMP = 1011;
    //修改密码回复
    public static final int SRES_MODIFY_PWD = 1012;
    //更新声音回复
    public static final int SRES_SOUND_UPDATE = 1013;

   //-----------------------------------------------------------
    //当前请求是否成功
    public boolean isSuccess();
    //返回信息状态
    public int getResultStatus();
    //返回描述信息
    public String getInfo();
}
