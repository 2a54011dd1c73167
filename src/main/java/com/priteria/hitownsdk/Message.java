package com.priteria.hitownsdk;

/**
 * What a call to the terminal returns: a result code from Contants, the data read (a scanned
 * barcode's bytes) and, for checkPrinterStatus, the printer's working state.
 */
public class Message {
    private int msgCode;
    private byte[] data;
    private int printerStatus;

    public Message(int msgCode) {
        this(msgCode, new byte[0]);
    }

    public Message(int msgCode, byte[] data) {
        this.msgCode = msgCode;
        this.data = data;
    }

    public int getMsgCode() {
        return msgCode;
    }

    public void setMsgCode(int msgCode) {
        this.msgCode = msgCode;
    }

    public byte[] getData() {
        return data;
    }

    public int getPrinterStatus() {
        return printerStatus;
    }

    public void setPrinterStatus(int printerStatus) {
        this.printerStatus = printerStatus;
    }
}
