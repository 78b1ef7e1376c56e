/*
 * MINA session handler for the taxi client. Each decoded message from the server is first
 * acknowledged automatically where its type needs it, then passed to every registered
 * ReceiveListener. Exceptions close the session, and reader-idle sessions are closed as well,
 * which lets the connector's close listener in ClientSupport start a reconnect.
 */
package com.zendedor.taxi.client;

import com.zendedor.server.base.IToTerminalData;
import com.zendedor.server.base.msg.CommentMessage;
import com.zendedor.server.base.msg.ContestMessage;
import com.zendedor.server.base.sresponse.ContestResponse;
import com.zendedor.server.base.sresponse.HeartJumpResponse;
import com.zendedor.server.base.tresponse.AutoReceiveCommentNoticeResponse;
import com.zendedor.server.base.tresponse.AutoReceiveContestNoticeResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 客户端处理者。
 * 
 */
public class ClientHandler extends IoHandlerAdapter {

	private Logger log = LoggerFactory.getLogger(ClientHandler.class);
	
	/**
	 * Created lazily on the first registration; a listener registered twice is notified twice, and
	 * a removal drops one occurrence.
	 */
	private List<ReceiveListener> listeners = null; 

	@Override
	public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
		super.exceptionCaught(session, cause);
		log.error("session exceptionCaught: id=" + session.getId(), cause);
		session.closeNow();
	}

	@Override
	public void sessionOpened(IoSession session) throws Exception {
		log.debug("sessionOpened:" + session.getId());
	}
	
	@Override
	public void messageReceived(IoSession session, Object cmd) throws Exception{
		
		if (cmd == null) {
			log.error("messageReceived为空null!");
		} else {
			// Every non-null message is cast to IToTerminalData before the auto-reply, so the
			// decoder must produce only that type.
			IToTerminalData data = (IToTerminalData)cmd;
			if(data instanceof HeartJumpResponse) {
				
				log.debug("receive message HeartJumpResponse .");
				
			}
			// The acknowledgement is written before listeners run, and its failures are only
			// logged, so listeners are still notified.
			receivedResp(session, cmd);
			fireReceiveListener(data);
		}
	}

	private void receivedResp(IoSession session, Object cmd) {
		// 自动回应
		try {
			if (cmd instanceof CommentMessage) {// 通知消息
				CommentMessage notice = (CommentMessage) cmd;
				AutoReceiveCommentNoticeResponse res = new AutoReceiveCommentNoticeResponse();
				// The acknowledgement's sender is the terminal code the notice was addressed to,
				// and its notice id is the message id.
				res.setFromTerminalCode(notice.getToTerminalCode());
				res.setCommentNoticeId(notice.getMsgID());
				session.write(res);
			} else if (cmd instanceof ContestMessage) {
				ContestMessage notice = (ContestMessage) cmd;
				AutoReceiveContestNoticeResponse res = new AutoReceiveContestNoticeResponse();
				res.setFromTerminalCode(notice.getToTerminalCode());
				res.setContestNoticeId(notice.getMsgID());
				// A plain contest notice is acknowledged as unmatched; a ContestResponse below
				// sends the same response type with matched set to true.
				res.setMatched(false);
				session.write(res);
			} else if (cmd instanceof ContestResponse) {
				ContestResponse response = (ContestResponse) cmd;
				AutoReceiveContestNoticeResponse res = new AutoReceiveContestNoticeResponse();
				res.setFromTerminalCode(response.getToTerminalCode());
				res.setContestNoticeId(response.getNoitceId().toString());
				res.setMatched(true);
				session.write(res);
			}
		} catch (Exception e) {
			log.error("客户端接收通知后响应服务器错误!", e);
		}
	}

	@Override
	public void sessionClosed(IoSession session) throws Exception {
		log.debug("sessionClosed:" + session.getId());
	}
	
	@Override
	public void sessionIdle(IoSession session, IdleStatus status) throws Exception{
		log.info("sessionIdle, sessionId:{} ", session.getId());
		// Only reader idleness closes the session; with the 120-second reader idle time set in
		// ClientSupport, a server that stays silent that long causes a close.
		if (IdleStatus.READER_IDLE.equals(status)) {
			if(!session.isClosing())
				session.closeNow();
		}
	}
	
	public void registReceiceListener(ReceiveListener listener) {
		if(listeners == null) {
			listeners = new ArrayList<ReceiveListener>();
		}
		listeners.add(listener);
	}
	
	public void removeReceiceListener(ReceiveListener listener) {
		if(listeners != null) {
			listeners.remove(listener);
		}
	}
	
	private void fireReceiveListener(IToTerminalData data) {
		if(listeners != null) {
			// Listeners run in registration order on the thread that delivered the message.
			for(ReceiveListener listener : listeners) {
				listener.onReceive(data);
			}
		}
	}
}
