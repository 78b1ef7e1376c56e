/*
 * Encodes and decodes a fixed 13-byte reply addressed to a terminal: an 8-byte terminal code, a
 * 1-byte success flag and a 4-byte result status. encode writes these with DataOutputStream and
 * decode reads them back in the same order with DataInputStream. decode fills this instance and
 * returns it, or logs and returns null when a read fails. encode returns the bytes, or logs and
 * returns null when the code is not a valid long or a write fails.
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

public class BusyResponse extends SResponse {

    private static final long serialVersionUID = 9136371525642069685L;
    
    private static Logger log = LoggerFactory.getLogger(BusyResponse.class);

    public BusyResponse() {
        super();
    }
    

    @Override
    public IToTerminalData decode(byte[] data) {
        DataInputStream dataIn = null;
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            dataIn = new DataInputStream(bais);
            
            /**终端编号由long型转为String类型**/
            String tc = Long.toString(dataIn.readLong());
            
            // The code round-trips as a number, so leading zeros are dropped: "0042" is sent as 42
            // and read back as "42".
            setToTerminalCode(tc);
            /**是否处理成功**/
            
            setSuccess(dataIn.readBoolean());
            
            /**处理结果**/
            
            setResultStatus(dataIn.readInt());
            
            return this;
        } catch (IOException e) {
            log.error("decodeClient: read data exception!", e);
        } finally {
            if (dataIn != null) {
                try {
                    dataIn.close();
                } catch (IOException e) {
                    log.error("decodeClient: close stream exception!", e);
                }
            }
        }
        // An array shorter than 13 bytes makes a read throw EOFException and ends here with null;
        // any extra trailing bytes are ignored.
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
            	// A null or non-numeric terminal code throws NumberFormatException before any byte
            	// is written, so result stays null.
            	dataOut.writeLong(Long.parseLong(getToTerminalCode()));
                /**是否处理成功**/
                dataOut.writeBoolean(this.isSuccess());
                
                
                /**处理结果ResultStatus**/
                dataOut.writeInt(this.getResultStatus());
                
                
                dataOut.flush();
                result = bytes.toByteArray();
            } catch (NumberFormatException e) {
                log.error("server ecodeResponse: TerminalCode parseLong exception!", e);
            } catch (IOException e) {
                log.error("server ecodeResponse: data stream write exception!", e);
            }
        } finally {
            if (dataOut != null) {
                try {
                    dataOut.close();
                } catch (IOException e) {
                    log.error("server ecodeResponse: close stream exception!", e);
                }
            }
        }
        return result;
    }


    @Override
    public String getVersion() {
        
        return VERSION_1_0;
    }

    @Override
    public int getDataType() {
        // FreeResponse uses the same byte layout; the two classes differ only in the data type
        // code they report.
        return SRES_BUSY;
    }

}
