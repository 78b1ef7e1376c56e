/*
 * Encodes and decodes a reply for a terminal that carries, besides the success flag and result
 * status, a connected-state flag and four strings: info, the user's calling number, tel and a
 * notice ID. encode writes them with DataOutputStream in a fixed order. Because the stream has no
 * field tags, decode must read them in exactly that order. Any failure is logged and turns into a
 * null return.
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

public class ContestResponse extends SResponse {

    private static final long serialVersionUID = -6791761026128143037L;
    
    private static Logger log = LoggerFactory.getLogger(ContestResponse.class);
    
    /**是否接通状态**/
    private boolean instant;
    
    /**通知ID**/
    private String noitceId;
    
    /**用户的呼叫号码**/
    private String phone;
    private String tel;   

    public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

    public ContestResponse() {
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
            
            // Leading zeros are lost: "0099" travels as the long 99 and comes back as "99".
            setToTerminalCode(tc);
            /**是否处理成功**/
            
            setSuccess(dataIn.readBoolean());
            
            /**是否接通状态**/
            setInstant(dataIn.readBoolean());

            /**处理结果**/
            setResultStatus(dataIn.readInt());
            // Each string is a 2-byte length followed by modified UTF-8 bytes, so these four reads
            // must match encode's order of info, phone, tel, noitceId. Swapping two of them would
            // assign values to the wrong fields without any error.
            setInfo(dataIn.readUTF());
            setPhone(dataIn.readUTF());
            setTel(dataIn.readUTF());
            setNoitceId(dataIn.readUTF());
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
        // A truncated array raises EOFException and ends here, for example one that stops inside
        // the fixed 14-byte head of code, two flags and status.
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
            	dataOut.writeLong(Long.parseLong(getToTerminalCode()));
                /**是否处理成功**/
                dataOut.writeBoolean(this.isSuccess());
                
                /**是否接通状态**/
                dataOut.writeBoolean(this.isInstant());
                
                /**处理结果ResultStatus**/
                dataOut.writeInt(this.getResultStatus());
                // If an encoded string exceeds 65535 bytes, writeUTF throws
                // UTFDataFormatException, an IOException, and result stays null.
                dataOut.writeUTF(processString(this.getInfo()));
                /**用户的呼叫号码**/
                dataOut.writeUTF(processString(this.getPhone()));
                dataOut.writeUTF(processString(this.getTel()));
                
                dataOut.writeUTF(processString(this.getNoitceId()));
                
                dataOut.flush();
                // Example: if the four processed strings each encode to one byte, the array is 8 +
                // 1 + 1 + 4 + 4 × 3 = 26 bytes.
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
        return SRES_CONTEST;
    }

    public boolean isInstant() {
        return instant;
    }

    public void setInstant(boolean instant) {
        this.instant = instant;
    }

    public String getNoitceId() {
        return noitceId;
    }

    public void setNoitceId(String noitceId) {
        this.noitceId = noitceId;
    }

}
