/*
 * Busy command from server to a terminal. Its wire form is only the target terminal code, written
 * as an 8-byte big-endian long. Encode and decode are inverses, and both log and return null on
 * stream or number errors.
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
 * 服务器向终端发送的忙命令
 */
public class AutoBusyCommand extends Command
{
    private static final long serialVersionUID = 5502715605764282819L;
    private static Logger log = LoggerFactory.getLogger(AutoBusyCommand.class);
    
    public AutoBusyCommand()
    {
    }
    
    @Override
    public IToTerminalData decode(byte[] data) 
    {
        // Decoding fills this same object and returns it, so the caller's instance changes. An
        // IOException, such as an EOFException when fewer than 8 bytes arrive, makes it return
        // null instead.
        AutoBusyCommand cmd = this;
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        try 
        {
            bais = new ByteArrayInputStream(data);
            dis = new DataInputStream(bais);
            // Bytes after the first 8 are ignored. Leading zeros do not survive the round trip:
            // code "0042" encodes as 42 and decodes as "42".
            this.setToTerminalCode(Long.toString(dis.readLong()));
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
                    // Closing dis also closes the byte stream beneath it.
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
            // A null or non-numeric terminal code throws NumberFormatException here, which is
            // caught below so that encode returns null.
            dos.writeLong(Long.parseLong(this.getToTerminalCode()));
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
        return CMD_BUSY;
    }

    @Override
    public String getVersion() {
        return VERSION_1_0;
    }

}
