package com.zendedor.server.base;

/**
 * 从终端获取的一切请求
 */
public interface IRequest extends IFromTerminalData 
{
    //请求签到
    public static final int REQ_SIGN_IN = 1001;
    //请求签出
    public static final int REQ_SIGN_OUT = 1002;
    //请求竞拍
    public static final int REQ_CONTEST = 1003;
    //请求上报位置
    public static final int REQ_POSITION = 1004;
    //请求发布委托
    public static final int REQ_PUBLISH_ORDER = 1005;
    //空闲
    public static final int REQ_FREE = 1006;
    //忙
    public static final int REQ_BUSY = 1007;
    //请求查询余额
    public static final int REQ_LOOKUP_BALANCE = 1008;
    //请求升级
    public static final int REQ_UPGRADE = 1009;
    //上线
    public static final int REQ_ONLINE = 1010;
    //心跳
    public static final int REQ_HEART_JUMP = 1011;
    //请求修改密码
    public static final int REQ_MODIFY_PWD = 1012;
    //请求更新声音
    public static final int REQ_SOUND_UPDATE = 1013;
    
}
