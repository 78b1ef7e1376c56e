/*
 * Converts an idle status message to and from bytes, where the message body is just the terminal
 * code as one big-endian 8-byte long. decode populates and returns this same object, while encode
 * writes the stored code back, so a round trip preserves only the terminal code.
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
 * 空闲
 */
public class Free extends Request {

	private static final long serialVersionUID = 8142550593111794591L;
	
	private static Logger log = LoggerFactory.getLogger(Free.class);

	/**
	 * Consumes exactly 8 bytes. A shorter input makes readLong throw EOFException, which is logged
	 * and turns the result into null, while any extra bytes are left unread.
	 */
	@Override
	public IFromTerminalData decode(byte[] data) {
		DataInputStream dis = null;
    	try {
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			dis = new DataInputStream(bais);
			
			// Long类型的终端编号
			long terminalCode = dis.readLong();
			this.setFromTerminalCode(Long.toString(terminalCode));
			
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
			// The string must parse as a long; for example, "-1" becomes eight 0xFF bytes.
			// Anything else is logged in the NumberFormatException branch, and encode returns
			// null.
			dos.writeLong(terminalCode);
			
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
		return REQ_FREE;
	}

	@Override
	public String getVersion() {
		return VERSION_1_0;
	}

}
