/*
 * Converts the sign-in reply for one terminal to and from a 13-byte big-endian record: an 8-byte
 * terminal code, a 1-byte success flag and a 4-byte result status. decode reads those fields in
 * that order into this instance. encode writes them in the same order, so its output decodes back
 * to the same values, apart from leading zeros in the code. Stream and number errors are logged
 * and turn into a null result.
 */
package com.zendedor.server.base.sresponse;

import com.zendedor.server.base.IToTerminalData;
import com.zendedor.server.base.SResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 签到报文
 *
 */
public class SignResponse extends SResponse {
	private static final long serialVersionUID = 6480322880643553056L;
	private static Logger log = LoggerFactory.getLogger(SignResponse.class);

	
	
	@Override
	public IToTerminalData decode(byte[] data) {
        // No copy is made: the caller's object is changed in place and is also the return value.
        SignResponse signDto = this;
        DataInputStream dis = null;
        try {
	        ByteArrayInputStream bais = new ByteArrayInputStream(data);
	        dis = new DataInputStream(bais);
	        // The long becomes a decimal string, so "0042" on the sending side arrives as "42".
	        String terminalCode = Long.toString(dis.readLong());
	        signDto.setToTerminalCode(terminalCode);
			signDto.setSuccess(dis.readBoolean());
			// readBoolean treats any nonzero byte as true, while encode writes only 1 or 0.
			signDto.setResultStatus(dis.readInt());
			
        } catch (IOException ioe) {
            log.error("decodeClient: read data exception!", ioe);
            return null;
        } finally {
        	if(dis!=null) {
        		try {
        			dis.close();
                } catch (IOException ioe1) {
                    log.error("decodeClient: close stream exception!", ioe1);
                }
        	}
        }
        return signDto;
	}

	@Override
	public byte[] encode() {
		
		byte[] result = null;
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		
		try {
			baos = new ByteArrayOutputStream();
	        dos = new DataOutputStream(baos);
	        dos.writeLong(Long.parseLong(this.getToTerminalCode()));
	        dos.writeBoolean(this.isSuccess());
	        dos.writeInt(this.getResultStatus());
	        dos.flush();
	        result = baos.toByteArray();
        } catch(NumberFormatException nfe){
            log.error("server ecodeResponse: TerminalCode parseLong exception!", nfe);
        } catch (IOException ioe) {
            log.error("server ecodeResponse: data stream write exception!", ioe);
        } finally {
        	if(dos!=null) {
        		try {
        			dos.close();
                } catch (IOException ioe1) {
                    log.error("server ecodeResponse: close stream exception!", ioe1);
                }
        	}
        }
		// Null on failure, otherwise the 13 bytes collected after flush.
		return result;
	}

	@Override
	public int getDataType() {
		return SRES_SIGN_IN;
	}

	@Override
	public String getVersion() {
		return VERSION_1_0;
	}

}
