/*
 * Holds an LED control state and a card code. decode and encode always log an error and return
 * null, so this reply is never built from bytes or turned into bytes here. getDataType returns 0,
 * not a named type constant.
 */
package com.zendedor.server.base.sresponse;

import com.zendedor.server.base.IToTerminalData;
import com.zendedor.server.base.SResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * LED 灯 返回类
 * 
 */
public class LEDCtrlResponse extends SResponse {
	public enum LedState {
		/**
		 * getState gives the fixed values 1 to 5, while ordinal() would give 0 to 4.
		 */
		EMPTY(1), LOAD(2), CHANGE(3), STOP(4), CALL(5);

		private int state;

		LedState(int state) {
			this.state = state;
		}

		public int getState() {
			return state;
		}

	}

	private static final long serialVersionUID = -5020740669049235361L;

	private static Logger log = LoggerFactory
			.getLogger(LEDCtrlResponse.class);

	/** LED 控制状态 */
	private LedState ledState;
	/**
	 * Set to "S5" with only a getter, so every instance reports the same command number.
	 */
	private String commandNum = "S5";
	/** 卡号 */
	private String cardCode;

	@Override
	public IToTerminalData decode(byte[] bytes) {
		log.error("this method only from Mobile, GPS message can't access this method.");
		return null;
	}

	@Override
	public byte[] encode() {
		log.error("this method only from Mobile, GPS message can't access this method.");
		return null;
	}

	@Override
	public int getDataType() {
		return 0;
	}

	@Override
	public String getVersion() {
		return VERSION_1_0;
	}

	public String getCardCode() {
		return cardCode;
	}

	public void setCardCode(String cardCode) {
		this.cardCode = cardCode;
	}

	public String getCommandNum() {
		return commandNum;
	}

	public LedState getLedState() {
		return ledState;
	}

	public void setLedState(LedState ledState) {
		this.ledState = ledState;
	}

}
