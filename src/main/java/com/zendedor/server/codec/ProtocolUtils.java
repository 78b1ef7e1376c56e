package com.zendedor.server.codec;

import com.zendedor.server.base.IFromTerminalData;
import com.zendedor.server.base.IToTerminalData;
import com.zendedor.server.base.command.AutoBusyCommand;
import com.zendedor.server.base.command.AutoOutSignCommand;
import com.zendedor.server.base.command.TwoTimeContest;
import com.zendedor.server.base.msg.CommentMessage;
import com.zendedor.server.base.msg.ContestMessage;
import com.zendedor.server.base.req.Busy;
import com.zendedor.server.base.req.Contest;
import com.zendedor.server.base.req.Free;
import com.zendedor.server.base.req.HeartJump;
import com.zendedor.server.base.req.LookUpBalance;
import com.zendedor.server.base.req.Modify;
import com.zendedor.server.base.req.Online;
import com.zendedor.server.base.req.PositionData;
import com.zendedor.server.base.req.PublishOrder;
import com.zendedor.server.base.req.Sign;
import com.zendedor.server.base.req.SignOut;
import com.zendedor.server.base.req.SoundUpgrade;
import com.zendedor.server.base.req.Upgrade;
import com.zendedor.server.base.sresponse.BusyResponse;
import com.zendedor.server.base.sresponse.ContestResponse;
import com.zendedor.server.base.sresponse.FreeResponse;
import com.zendedor.server.base.sresponse.FundAccountResponse;
import com.zendedor.server.base.sresponse.HeartJumpResponse;
import com.zendedor.server.base.sresponse.ModifyResponse;
import com.zendedor.server.base.sresponse.OnlineResponse;
import com.zendedor.server.base.sresponse.PublishOrderResponse;
import com.zendedor.server.base.sresponse.SignOutResponse;
import com.zendedor.server.base.sresponse.SignResponse;
import com.zendedor.server.base.sresponse.SoundUpResponse;
import com.zendedor.server.base.sresponse.TwoTimeContestResponse;
import com.zendedor.server.base.sresponse.UpgradeResponse;
import com.zendedor.server.base.tresponse.AutoOutSignResponse;
import com.zendedor.server.base.tresponse.AutoReceiveCommentNoticeResponse;
import com.zendedor.server.base.tresponse.AutoReceiveContestNoticeResponse;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.mina.core.buffer.IoBuffer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProtocolUtils {
	private static Logger log = LoggerFactory.getLogger(ProtocolUtils.class);

	private static final Map<Integer, Class<? extends IFromTerminalData>> mappingClasses1 
		= new ConcurrentHashMap<Integer, Class<? extends IFromTerminalData>>();

	private static final Map<Integer, Class<? extends IToTerminalData>> mappingClasses2 
		= new ConcurrentHashMap<Integer, Class<? extends IToTerminalData>>();
	
	static {
		//响应数据
		mappingClasses2.put(1001, SignResponse.class);
		mappingClasses2.put(1002, SignOutResponse.class);
		mappingClasses2.put(1003, ContestResponse.class);
		mappingClasses2.put(1005, PublishOrderResponse.class);
		mappingClasses2.put(1006, FreeResponse.class);
		mappingClasses2.put(1007, BusyResponse.class);
		mappingClasses2.put(1008, FundAccountResponse.class);
		mappingClasses2.put(1009, UpgradeResponse.class);
		mappingClasses2.put(1010, OnlineResponse.class);
		mappingClasses2.put(1011, HeartJumpResponse.class);
		mappingClasses2.put(1012, ModifyResponse.class);
		mappingClasses2.put(1013, SoundUpResponse.class);
		mappingClasses2.put(1014, TwoTimeContestResponse.class);
		
		mappingClasses2.put(2001, AutoOutSignCommand.class);
		mappingClasses2.put(2002, AutoBusyCommand.class);
		mappingClasses2.put(2003, TwoTimeContest.class);
		mappingClasses2.put(3001, CommentMessage.class);
		mappingClasses2.put(3002, ContestMessage.class);
		
		//请求数据
		mappingClasses1.put(1001, Sign.class);
		mappingClasses1.put(1002, SignOut.class);
		mappingClasses1.put(1003, Contest.class);
		mappingClasses1.put(1004, PositionData.class);
		mappingClasses1.put(1005, PublishOrder.class);
		mappingClasses1.put(1006, Free.class);
		mappingClasses1.put(1007, Busy.class);
		mappingClasses1.put(1008, LookUpBalance.class);
		mappingClasses1.put(1009, Upgrade.class);
		mappingClasses1.put(1010, Online.class);
		mappingClasses1.put(1011, HeartJump.class);
		mappingClasses1.put(1012, Modify.class);
		mappingClasses1.put(1013, SoundUpgrade.class);	
		
		mappingClasses1.put(2001, AutoReceiveContestNoticeResponse.class);
		mappingClasses1.put(2002, AutoReceiveCommentNoticeResponse.class);
		mappingClasses1.put(2003, AutoOutSignResponse.class);
	}

	public static IoBuffer encodeClient(IFromTerminalData data, Charset charset) {
		IoBuffer buffer = null;
		int data_type = data.getDataType();
		if (data_type == 0) {
			log.error("encodeClient failed: get type not found data_type!! class: {}", data.getClass().getName());
			return buffer;
		}
		byte[] values = data.encode();
		if (values == null) {
			log.error("encodeClient failed!! class:{}", data.getClass().getName());
			return buffer;
		} 
		buffer = createEncoderIoBuffer(data_type, values, charset, data.getVersion());
		return buffer; 
	}
	
	public static IToTerminalData decodeClient(byte[] data, HeadProtocolMessage head) {
		IToTerminalData data1 = null;
		if (data == null || data.length == 0) {
			log.error("decodeClient: bytes is null!");
			return data1;
		}
		int data_type = head.getType();
		IToTerminalData msg = decodeToTerminalDataByType(data_type);
		if (msg != null) {
			data1 = msg.decode(data);
		} else {
			log.error("decodeClient failed!! not found data_type:{},version:{}", data_type, head.getVersion());
		}
		return data1;
	}
	
	public static IFromTerminalData decodeServer(byte[] data, HeadProtocolMessage head) {
		IFromTerminalData data1 = null;
		if (data == null || data.length == 0) {
			log.error("decodeServer: bytes are null!");
			return data1;
		}
		int data_type = head.getType();
		IFromTerminalData msg = decodeFromTerminalData(data_type);
		if (msg != null) {
			data1 = msg.decode(data);
		} else {
			log.error("decodeServer failed! not found data_type:{},version:{}", data_type, head.getVersion());
		}
		return data1;
	}
	
	public static IoBuffer encodeServer(IToTerminalData data, Charset charset) {
		IoBuffer buffer = null;
		IToTerminalData msg = (IToTerminalData)data;
		int data_type = msg.getDataType();
		if (data_type == 0) {
			log.error("encodeServer: get type not found data_type!! class: {}", msg.getClass().getName());
			return buffer;
		}
		byte[] values = msg.encode();
		if (values == null) {
			log.error("encodeServer failed!! class:{}", data.getClass().getName());
			return buffer;
		} 
		buffer = createEncoderIoBuffer(data_type, values, charset, msg.getVersion());
		return buffer; 
	}

	/**
	 * 根据消息类型Mapping到相应的请求对象类型
	 * @param type
	 * @return
	 */
	private static IFromTerminalData decodeFromTerminalData(int type) {
		IFromTerminalData data = null;
		try{
			Class<? extends IFromTerminalData> fildClass = mappingClasses1.get(type);
			if (fildClass == null) {
				log.error("不能解析的类型{}!", type);
				return data;
			}
			data = fildClass.newInstance();
		}catch(Exception e){
			log.error("解析类型{}出错!", type);
		}
		return data;
	}
	
	/**
	 * 根据消息类型Mapping到相应的Pojo类型
	 * @param type
	 * @return
	 */
	private static IToTerminalData decodeToTerminalDataByType(int type) {
		IToTerminalData data = null;
		try{
			Class<? extends IToTerminalData> fildClass = mappingClasses2.get(type);
			if (fildClass == null) {
				log.error("不能解析的类型{}!", type);
				return data;
			}
			data = fildClass.newInstance();
		}catch(Exception e){
			log.error("解析类型{}出错!", type);
		}
		return data;
	}
	
	/**
	 * mina处理的对象转化为IoBuffer
	 * @param data_type
	 * @param values
	 * @param charset
	 * @param version
	 * @return
	 */
	private static IoBuffer createEncoderIoBuffer(int data_type, byte[] values, Charset charset, String version) {
		int valuesLength = values.length;
		final IoBuffer buffer = IoBuffer.allocate(512).setAutoExpand(true);
		//封装头，头长度12字节
		HeadProtocolMessage head = new HeadProtocolMessage(valuesLength + 12, version, data_type);
		buffer.put((byte) 36);
		buffer.putInt(head.getTotalLength());
		byte[] vb;
		try {
			vb = head.getVersion().getBytes(charset.name());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		buffer.put(vb);
		buffer.putInt(head.getType()); // 消息类型
		//封装数据对象底部
		buffer.put(values); // 消息内容
		buffer.flip();
		log.debug("encode utils is sending: {} byte!", buffer.remaining());
		return buffer;
	}
}
