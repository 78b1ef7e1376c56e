/*
 * Carries a terminal's firmware-upgrade request and converts it to and from a byte array. encode
 * writes the terminal code as an 8-byte long and then the firmware version as a DataOutputStream
 * UTF string. decode reads the same two fields back in that order into this instance. Both methods
 * log failures and return null instead of throwing checked exceptions.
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
 * <p>标题:升级用的请求类型</p>
 */
public class Upgrade extends Request {

    private static final long serialVersionUID = -8407208873734627783L;
    
    private static Logger log = LoggerFactory.getLogger(Upgrade.class);

    /**version  终端固件的版本号**/
    private String terminalVersion;

    public Upgrade() {
        super();
    }


    @Override
    public String getVersion() {
        return VERSION_1_0;
    }


    @Override
    public IFromTerminalData decode(byte[] data) {
        DataInputStream dataIn = null;
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            dataIn = new DataInputStream(bais);
            
            
            
            /**终端编号由long型转为String类型**/
            String tc = Long.toString(dataIn.readLong());
            // The code travels as a decimal number, so leading zeros are lost: a code "007" is
            // sent as the long 7 and decoded as "7".
            setFromTerminalCode(tc);
            
            /**terminalVersion  终端固件的版本号**/
            this.setTerminalVersion(dataIn.readUTF());
            
            // decode fills in and returns the receiver itself rather than a new message.
            return this;
        } catch (IOException e) {
            log.error("decodeServer: read data exception!", e);
        } finally {
            if (dataIn != null) {
                try {
                    dataIn.close();
                } catch (IOException e) {
                    log.error("decodeServer: close stream exception!", e);
                }
            }
        }
        // Reached only after an IOException, such as an EOFException when the array is shorter
        // than the 8-byte code plus the string's 2-byte length and its bytes, so callers must
        // handle null.
        return null;
    }

    @Override
    public byte[] encode() {
        byte[] result = null;
        ByteArrayOutputStream bytes;
        DataOutputStream dataOut = null;
        try {
            bytes = new ByteArrayOutputStream();
            dataOut = new DataOutputStream(bytes);

            try {    
            	// A null or non-numeric code makes Long.parseLong throw NumberFormatException; it
            	// is caught below and result stays null. Example: code "12345" with version "1.2"
            	// gives 8 + 2 + 3 = 13 bytes.
            	dataOut.writeLong(Long.parseLong(getFromTerminalCode()));
                
                dataOut.writeUTF(this.getTerminalVersion());
                
                
                dataOut.flush();
                result = bytes.toByteArray();
            } catch (NumberFormatException e) {
            	log.error("client ecodeRequest: TerminalCode parseLong exception!", e);
            } catch (IOException e) {
                log.error("client ecodeRequest: data stream write exception!", e);
            }
        } finally {
            if (dataOut != null) {
                try {
                    dataOut.close();
                } catch (IOException e) {
                    log.error("client ecodeRequest: close stream exception!", e);
                }
            }
        }
        return result;
    }

    @Override
    public int getDataType() {
        return REQ_UPGRADE;
    }


	public String getTerminalVersion() {
		return terminalVersion;
	}


	public void setTerminalVersion(String terminalVersion) {
		this.terminalVersion = terminalVersion;
	}

    
    

}
