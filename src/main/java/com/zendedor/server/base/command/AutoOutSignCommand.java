/*
 * Sign-out command from server to a terminal. Its wire form is the target terminal code as an
 * 8-byte long, followed by the info text in modified UTF-8 with a 2-byte length prefix. Encode and
 * decode log and return null on stream or number errors.
 */
package com.zendedor.server.base.command;

import com.zendedor.server.base.Command;
import com.zendedor.server.base.IToTerminalData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 服务器向终端发送的签出命令
 */
public class AutoOutSignCommand extends Command
{
    private static final long serialVersionUID = 8799747142853704094L;
    private static Logger log = LoggerFactory.getLogger(AutoOutSignCommand.class);
    
    @Override
    public IToTerminalData decode(byte[] data) 
    {
        // Decode writes into this object and returns it. If reading stops partway, fields already
        // set stay changed even though null is returned.
        AutoOutSignCommand cmd = this;
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        try 
        {
            bais = new ByteArrayInputStream(data);
            dis = new DataInputStream(bais);
            this.setToTerminalCode(Long.toString(dis.readLong()));
            // readUTF reads the 2-byte length, then that many bytes; a truncated buffer throws
            // EOFException, which gives null.
            this.setInfo(dis.readUTF());
        } 
        catch (IOException e) 
        {
            log.error("decodeClient: read data exception!", e);
            cmd = null;
        }
        finally
        {
            if(dis != null)
            {
                try 
                {
                    dis.close();
                } 
                catch (IOException e) 
                {
                    log.error("decodeClient: close stream exception!", e);
                }
            }
        }
        return cmd;
    }

    @Override
    public byte[] encode() 
    {
        byte[] data = null;
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        try 
        {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            // Parsing fails with NumberFormatException for a null or non-numeric code, and encode
            // then returns null.
            dos.writeLong(Long.parseLong(this.getToTerminalCode()));
            // A null info is sent as an empty string, so it decodes back as "" rather than null.
            // writeUTF throws UTFDataFormatException, an IOException, when the encoded text
            // exceeds 65535 bytes.
            dos.writeUTF(processString(this.getInfo()));            
            dos.flush();
            data = baos.toByteArray();
        }
        catch(NumberFormatException e)
        {
            log.error("server ecodeCommand: TerminalCode parseLong exception!", e);
            data = null;
        }
        catch (IOException e) 
        {
            log.error("server ecodeCommand: data stream write exception!", e);
            data = null;
        }
        finally
        {
            if(dos != null)
            {
                try 
                {
                    dos.close();
                } 
                catch (IOException e) 
                {
                    log.error("server ecodeCommand: close stream exception!", e);
                }
            }
        }
        return data;
    }

    @Override
    public int getDataType() {
        return CMD_SIGN_OUT;
    }

    @Override
    public String getVersion() {
        return VERSION_1_0;
    }

}
