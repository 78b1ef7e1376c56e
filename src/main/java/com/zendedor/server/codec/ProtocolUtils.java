/*
 * Converts between message objects and the framed byte layout that Decoder reads. Two
 * type-to-class tables, filled once when the class loads, pick which class to instantiate for an
 * incoming type code; the chosen object then decodes the body itself. Server-side decoding uses
 * the table of terminal-originated classes, and server-side encoding serializes the object's own
 * bytes; the client pair does the reverse. Both encode paths share createEncoderIoBuffer to
 * prepend the 12-byte header. Every method logs and returns null on failure, leaving callers to
 * drop the message.
 */
package com.zendedor.server.codec;

import com.zendedor.server.base.ICommand;
import com.zendedor.server.base.IFromTerminalData;
import com.zendedor.server.base.IMessage;
import com.zendedor.server.base.IRequest;
import com.zendedor.server.base.ISResponse;
import com.zendedor.server.base.ITResponse;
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

	/**
	 * Types a terminal sends, keyed by the header's type code and read by decodeServer; classes
	 * need a no-argument constructor because they are built by reflection.
	 */
	private static final Map<Integer, Class<? extends IFromTerminalData>> fromTerminalClasses 
		= new ConcurrentHashMap<Integer, Class<? extends IFromTerminalData>>();

	/**
	 * Types the server sends, read only by decodeClient; encoding never looks here and takes the
	 * type code from the object instead.
	 */
	private static final Map<Integer, Class<? extends IToTerminalData>> toTerminalClasses 
		= new ConcurrentHashMap<Integer, Class<? extends IToTerminalData>>();
	
	static {
		//响应数据
		toTerminalClasses.put(ISResponse.SRES_SIGN_IN, SignResponse.class);
		toTerminalClasses.put(ISResponse.SRES_SIGN_OUT, SignOutResponse.class);
		toTerminalClasses.put(ISResponse.SRES_CONTEST, ContestResponse.class);
		toTerminalClasses.put(ISResponse.SRES_PUBLISH_ORDER, PublishOrderResponse.class);
		toTerminalClasses.put(ISResponse.SRES_FREE, FreeResponse.class);
		toTerminalClasses.put(ISResponse.SRES_BUSY, BusyResponse.class);
		toTerminalClasses.put(ISResponse.SRES_LOOKUP_BALANCE, FundAccountResponse.class);
		toTerminalClasses.put(ISResponse.SRES_UPGRADE, UpgradeResponse.class);
		toTerminalClasses.put(ISResponse.SRES_ONLINE, OnlineResponse.class);
		toTerminalClasses.put(ISResponse.SRES_HEART_JUMP, HeartJumpResponse.class);
		toTerminalClasses.put(ISResponse.SRES_MODIFY_PWD, ModifyResponse.class);
		toTerminalClasses.put(ISResponse.SRES_SOUND_UPDATE, SoundUpResponse.class);
		toTerminalClasses.put(ISResponse.SRES_TWO_TIME_CONTEST, TwoTimeContestResponse.class);
		
		// Commands and notice messages share this table with responses, so each code must differ
		// from every response code; put keeps only the last class for a repeated key.
		toTerminalClasses.put(ICommand.CMD_SIGN_OUT, AutoOutSignCommand.class);
		toTerminalClasses.put(ICommand.CMD_BUSY, AutoBusyCommand.class);
		toTerminalClasses.put(ICommand.CMD_TWO_TIME_CONTEST, TwoTimeContest.class);
		toTerminalClasses.put(IMessage.MSG_NORMAL, CommentMessage.class);
		toTerminalClasses.put(IMessage.MSG_CONTEST, ContestMessage.class);
		
		//请求数据
		fromTerminalClasses.put(IRequest.REQ_SIGN_IN, Sign.class);
		fromTerminalClasses.put(IRequest.REQ_SIGN_OUT, SignOut.class);
		fromTerminalClasses.put(IRequest.REQ_CONTEST, Contest.class);
		fromTerminalClasses.put(IRequest.REQ_POSITION, PositionData.class);
		fromTerminalClasses.put(IRequest.REQ_PUBLISH_ORDER, PublishOrder.class);
		fromTerminalClasses.put(IRequest.REQ_FREE, Free.class);
		fromTerminalClasses.put(IRequest.REQ_BUSY, Busy.class);
		fromTerminalClasses.put(IRequest.REQ_LOOKUP_BALANCE, LookUpBalance.class);
		fromTerminalClasses.put(IRequest.REQ_UPGRADE, Upgrade.class);
		fromTerminalClasses.put(IRequest.REQ_ONLINE, Online.class);
		fromTerminalClasses.put(IRequest.REQ_HEART_JUMP, HeartJump.class);
		fromTerminalClasses.put(IRequest.REQ_MODIFY_PWD, Modify.class);
		fromTerminalClasses.put(IRequest.REQ_SOUND_UPDATE, SoundUpgrade.class);	
		
		// Terminal replies to server-pushed commands and notices arrive as inbound data, so they
		// sit in the request table.
		fromTerminalClasses.put(ITResponse.TRES_ORDER_MATCH_NOTICE, AutoReceiveContestNoticeResponse.class);
		fromTerminalClasses.put(ITResponse.TRES_MESSAGE_NOTICE, AutoReceiveCommentNoticeResponse.class);
		fromTerminalClasses.put(ITResponse.TRES_SIGN_OUT, AutoOutSignResponse.class);
	}

	/**
	 * Mirrors encodeServer for the other direction: a type of 0 is treated as no type, and a null
	 * body from encode also yields null.
	 */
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
		IToTerminalData decoded = null;
		if (data == null || data.length == 0) {
			log.error("decodeClient: bytes is null!");
			return decoded;
		}
		int data_type = head.getType();
		IToTerminalData msg = decodeToTerminalDataByType(data_type);
		if (msg != null) {
			// The value that decode returns is what callers receive, not the fresh instance, so a
			// class may return itself or another object.
			decoded = msg.decode(data);
		} else {
			log.error("decodeClient failed!! not found data_type:{},version:{}", data_type, head.getVersion());
		}
		return decoded;
	}
	
	public static IFromTerminalData decodeServer(byte[] data, HeadProtocolMessage head) {
		IFromTerminalData decoded = null;
		// A frame whose length is exactly 12 reaches here with an empty body and is logged and
		// dropped.
		if (data == null || data.length == 0) {
			log.error("decodeServer: bytes are null!");
			return decoded;
		}
		int data_type = head.getType();
		// A fresh instance is built per message, so decoded objects share no state through the
		// table.
		IFromTerminalData msg = decodeFromTerminalData(data_type);
		if (msg != null) {
			decoded = msg.decode(data);
		} else {
			log.error("decodeServer failed! not found data_type:{},version:{}", data_type, head.getVersion());
		}
		return decoded;
	}
	
	public static IoBuffer encodeServer(IToTerminalData data, Charset charset) {
		IoBuffer buffer = null;
		int data_type = data.getDataType();
		// Zero is reserved here as the unset type, so no outgoing class can use 0 as its code.
		if (data_type == 0) {
			log.error("encodeServer: get type not found data_type!! class: {}", data.getClass().getName());
			return buffer;
		}
		byte[] values = data.encode();
		if (values == null) {
			log.error("encodeServer failed!! class:{}", data.getClass().getName());
			return buffer;
		} 
		// The version string comes from the object, so each class decides the header's 3 version
		// bytes.
		buffer = createEncoderIoBuffer(data_type, values, charset, data.getVersion());
		return buffer; 
	}

	/**
	 * 根据消息类型Mapping到相应的请求对象类型
	 * @param type
	 * @return
	 */
	private static IFromTerminalData decodeFromTerminalData(int type) {
		// Returns null both for unknown codes and when reflection fails, for example for a class
		// without an accessible no-argument constructor; the two cases log different messages.
		IFromTerminalData data = null;
		try{
			Class<? extends IFromTerminalData> dataClass = fromTerminalClasses.get(type);
			if (dataClass == null) {
				log.error("不能解析的类型{}!", type);
				return data;
			}
			// newInstance calls the no-argument constructor, and anything it throws lands in the
			// catch.
			data = dataClass.newInstance();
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
		// Same lookup as decodeFromTerminalData, but against the outbound table.
		IToTerminalData data = null;
		try{
			Class<? extends IToTerminalData> dataClass = toTerminalClasses.get(type);
			if (dataClass == null) {
				log.error("不能解析的类型{}!", type);
				return data;
			}
			data = dataClass.newInstance();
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
		// The buffer starts at 512 bytes and grows as needed, so large bodies still fit.
		final IoBuffer buffer = IoBuffer.allocate(512).setAutoExpand(true);
		//封装头，头长度12字节
		HeadProtocolMessage head = new HeadProtocolMessage(valuesLength + 12, version, data_type);
		buffer.put((byte) 36);
		buffer.putInt(head.getTotalLength());
		byte[] vb;
		// getBytes with a charset name declares UnsupportedEncodingException; if it is thrown, the
		// method returns null, which both encode methods pass on.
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
		// Flipping sets the position to 0 and the limit to the bytes written, so remaining() is
		// the full frame size, for example 32 for a 20-byte body.
		buffer.flip();
		log.debug("encode utils is sending: {} byte!", buffer.remaining());
		return buffer;
	}
}
