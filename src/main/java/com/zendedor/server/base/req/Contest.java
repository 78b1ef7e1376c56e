/*
 * Converts a dispatch application message to and from bytes: an 8-byte terminal code, an 8-byte
 * berth id, then an optional one-byte repeat flag. decode sets these fields on this object and
 * returns it, while encode always writes all three, giving 17 bytes. The GPS and contest flags
 * live only in memory and are not part of the byte layout.
 */
package com.zendedor.server.base.req;

import com.zendedor.server.base.IFromTerminalData;
import com.zendedor.server.base.Request;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 申请派遣
 */
public class Contest extends Request {

	private static final long serialVersionUID = -4687300601408844615L;
	
	private static Logger log = LoggerFactory.getLogger(Contest.class);
	
	/**
	 * Berth id, carried as the second long of the message.
	 */
	private long id;
	//是否开启了GPS
	private boolean gpsTerminal = false;
	
	private boolean contest = true;
	//是否重复申请调用
	private boolean twice = false;
	

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public boolean isContest() {
		return contest;
	}

	public void setContest(boolean isContest) {
		this.contest = isContest;
	}

	public boolean isGpsTerminal() {
		return gpsTerminal;
	}

	public void setGpsTerminal(boolean gpsTerminal) {
		this.gpsTerminal = gpsTerminal;
	}

	public boolean isTwice() {
		return twice;
	}
	
	/**
	 * @param twice the twice to set
	 */
	public void setTwice(boolean twice) {
		this.twice = twice;
	}
	
	@Override
	public IFromTerminalData decode(byte[] data) {
		DataInputStream dis = null;
    	try {
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			dis = new DataInputStream(bais);
			
			// Long类型的终端编号
			long terminalCode = dis.readLong();
			this.setFromTerminalCode(Long.toString(terminalCode));
			// 泊位编号
			long parkId = dis.readLong();
			this.setId(parkId);
			
			// 重复申请标志为可选字段
			if(dis.available() > 0) {
				// available() on a byte-array stream counts the unread bytes. A 16-byte message
				// therefore skips this read, and twice keeps its current value, which is false on
				// a new object. A message shorter than 16 bytes throws EOFException earlier and
				// makes decode return null.
				boolean isTwice = dis.readBoolean();
				this.setTwice(isTwice);
			}
			
		} catch (IOException e) {
			log.error("decodeServer: read data exception!", e);
			return null;
		} finally {
			//关闭输入输出流
			if (dis != null) {
				try {
					dis.close();//关闭输入流
				} catch (IOException e) {
					log.error("decodeServer: close stream exception!", e);
				}
			}
		}
    	return this;
	}

	/**
	 * Logs and returns null if the terminal code does not parse as a long. For example, code "7",
	 * id 3 and twice true encode to 00 00 00 00 00 00 00 07, then 00 00 00 00 00 00 00 03, then
	 * 01.
	 */
	@Override
	public byte[] encode() {
		byte[] buff = null;
    	DataOutputStream dos = null;
    	ByteArrayOutputStream baos = null; 
		try {
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
				
			// Long类型的终端编号
			long terminalCode = Long.parseLong(getFromTerminalCode());
			dos.writeLong(terminalCode);
			
			dos.writeLong(getId());
			
			dos.writeBoolean(isTwice());
			
			dos.flush();
			
            buff = baos.toByteArray();
		} catch(NumberFormatException e) {
            log.error("client ecodeRequest: TerminalCode parseLong exception!", e);
        } catch (IOException e) {
            log.error("client ecodeRequest: data stream write exception!", e);
        } finally {
            //关闭输入输出流
            if(dos != null) {
                try {
                    dos.close();    //关闭输出流
                } catch (IOException e) {
                	log.error("client ecodeRequest: close stream exception!", e);
                }
            }
        }
		return buff;
	}

	@Override
	public int getDataType() {
		return REQ_CONTEST;
	}

	@Override
	public String getVersion() {
		return VERSION_1_0;
	}

}
