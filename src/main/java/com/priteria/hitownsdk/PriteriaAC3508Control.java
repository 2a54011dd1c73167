/*
 * Drives a serial-attached printer and its companion hardware (barcode reader, LEDs, VBUS output,
 * battery query) through one PartsManager opened on a fixed device path. Callers get a single
 * shared instance from getInstance. init must run first because it creates mUartManager, and close
 * releases it and sets it to null. Most other methods use the manager without a null check. Text,
 * barcodes and images become command byte arrays, and the private write splits large ones into
 * 1024-byte chunks. Fixed sleeps after writes give the device time to respond. Formatting set
 * through the setters is kept in fields and sent at the start of each printText or printBitmap
 * call.
 */
package com.priteria.hitownsdk;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A process-wide object. Its formatting fields persist between print jobs until a setter changes
 * them.
 */
public class PriteriaAC3508Control {
    /**
     * Serial device path that init passes to PartsManager.init.
     */
    private static final String PRINTER_DEVICE = "/dev/ttyHSL1";
    private final static int BLACK = 0xff000000;
    /**
     * Only this exact opaque-white ARGB value becomes a blank dot. Every other value, including
     * near-white or transparent pixels, is printed.
     */
    private final static int WITER = 0xffffffff;
    /**
     * Same bytes as PRINTER_INIT. printText, both printBitmap variants and printCacheBitmap send
     * it before their settings.
     */
    private static final byte[] RESET_DEFAULT_PARAMETER = getByteArray(0x1b, 0x40);
    /**
     * The power-on and power-off frames differ only in their eighth byte (0x01 vs 0x00). The
     * barcode-device and VBUS pairs below follow the same on/off pattern.
     */
    private static final byte[] PRINTER_POWER_ON = getByteArray(0x17, 0x17, 0x00, 0x05, 0x9A, 0x02, 0x03, 0x01, 0x06);
    private static final byte[] PRINTER_POWER_OFF = getByteArray(0x17, 0x17, 0x00, 0x05, 0x9A, 0x02, 0x03, 0x00, 0x06);
    /**
     * checkPrinterkeys compares an incoming reply with this 8-byte frame, byte by byte.
     */
    private static final byte[] PRINTER_KEYS = getByteArray(0x17, 0x17, 0x00, 0x04, 0xfe, 0xf1, 0xf1, 0xe0); //抽纸键1被按下 fef1f1e0
    private static final byte[] PRINTER_INIT = getByteArray(0x1b, 0x40);  //初始化打印机
    private static final byte[] PRINTER_TEXT_CHROMA = getByteArray(0x1b, 0x73, 0x2b, 50);  //文字浓度
    private static final byte[] PRINTER_IMG_CHROMA = getByteArray(0x1b, 0x73, 0x2b, 22);  //位图浓度
    private static final byte[] PRINTER_IMG_CACHE_CHROMA = getByteArray(0x1b, 0x73, 0x2b, 18);  //图片浓度
    private static final byte[] WRAP_PRINT = getByteArray(0x0a);  //打印并换行
    private static final byte[] LEFT = getByteArray(0x1b, 0x61, 0x00);  //左对齐
    private static final byte[] MIND = getByteArray(0x1b, 0x61, 0x01);  //居中对齐
    private static final byte[] RIGHT = getByteArray(0x1b, 0x61, 0x02); //右对齐
    private static final byte[] IMAGE = getByteArray(0x0d);
    private static final byte[] LINE_FEED = getByteArray(0x1b, 0x64, 0x01); //1行
    private static final byte[] LARGE = getByteArray(0x1b, 0x58, 0x02); //2倍宽 2倍高
    private static final byte[] LINE_FEED4 = getByteArray(0x1b, 0x64, 0x06); //6行
    private static final byte[] LINE_FEED8 = getByteArray(0x1b, 0x64, 0x08); //8行
    private static final byte[] BAUD_RATE_U = getByteArray(0x1b, 0xbc, 0x00);
    private static final byte[] BAUD_RATE_P = getByteArray(0xea, 0x0b);
    private static final byte[] CODE_BOTTOM = getByteArray(0x1b, 0x4d, 0x02);  //条码字符下置
    private static final byte[] CODE_ENA13 = getByteArray(0x1d, 0x6b, 0x43, 0x0d);  //打印EAN13
    private static final byte[] GET_STATE = getByteArray(0x1b, 0x76);  //获取打印机状态
    /**
     * getImageCmd appends two little-endian width bytes to this prefix to build each raster band
     * header. IMAGECMD24 serves printBitmap24 in the same way.
     */
    private static final byte[] IMAGECMD = getByteArray(0x00, 0x1b, 0x2a, 0x01);  //  IMAGECMD
    private static final byte[] IMAGECMD24 = getByteArray(0x00, 0x1b, 0x2a, 0x21);  //  IMAGECMD

    private static final byte[] BAUD_RATE_HIGHT = getByteArray(0x17, 0x17, 0x00, 0x05, 0x9A, 0x00, 0x04, 0x09, 0x06); //设置高波特率
    private static final byte[] BAUD_RATE_LOW = getByteArray(0x17, 0x17, 0x00, 0x05, 0x9A, 0x00, 0x04, 0x06, 0x06); //设置低波特率

    /**
     * Public copy of the GET_STATE bytes. checkPrinterStatus writes it on each poll.
     */
    public static final byte[] CHECK_HAS_PAPER = getByteArray(0x1b, 0x76);  //检查打印机状态
    private static final byte[] ENABLE_BARCODE_SCAN = getByteArray(0x17, 0x17, 0x00, 0x05, 0x9A, 0x00, 0x05, 0x01, 0xA1); //扫码枪电源打开
    private static final byte[] DISABLE_BARCODE_SCAN = getByteArray(0x17, 0x17, 0x00, 0x05, 0x9A, 0x00, 0x05, 0x00, 0xA1); //扫码枪电源关闭
    private static final byte[] SCAN_BARCODE = getByteArray(0x17, 0x17, 0x00, 0x04, 0x7A, 0x03, 0x01, 0x82); //扫描条码
    private static final byte[] OPEN_BARCODE_DEVICE = getByteArray(0x17, 0x17, 0x00, 0x05, 0x9A, 0x02, 0x04, 0x01, 0xA1); //扫码枪电源打开
    private static final byte[] CLOSE_BARCODE_DEVICE = getByteArray(0x17, 0x17, 0x00, 0x05, 0x9A, 0x02, 0x04, 0x00, 0xA1); //扫码枪电源关闭
    private static final byte[] OPEN_BARCODE_DEVICE_2 = getByteArray(0x17, 0x17, 0x00, 0x05, 0x9A, 0x02, 0x05, 0x01, 0xA1); //扫码枪电源打开
    private static final byte[] CLOSE_BARCODE_DEVICE_2 = getByteArray(0x17, 0x17, 0x00, 0x05, 0x9A, 0x02, 0x05, 0x00, 0xA1); //扫码枪电源关闭
    private static final byte[] LED_CONTROL_2_F = getByteArray(0x17, 0x17, 0x00, 0x04, 0xf0, 0x00, 0x02, 0x10, 0x10, 0x00); //两个LED闪。频率 2f
    public static final byte[] ENABLE_VBUS = getByteArray(0x17, 0x17, 0x00, 0x05, 0x9A, 0x02, 0x08, 0x01, 0xA1); //VBUS供电打开
    public static final byte[] DISABLE_VBUS = getByteArray(0x17, 0x17, 0x00, 0x05, 0x9A, 0x02, 0x08, 0x00, 0xA1); //VBUS供电关闭
    private static final byte[] DEVICE_POWER_LEVEL = getByteArray(0x17, 0x17, 0x00, 0x04, 0x9A, 0x01, 0x02, 0x05); //读取设备电量

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static PriteriaAC3508Control mInstance = null;
    private static final String TAG = "AC3508control";
    /**
     * Holds the last print delay computed by write(String) or writeLine.
     */
    private int time = 0;

    /**
     * Set by init and cleared by close. getDeviceLevel and close are the only methods that check
     * it for null.
     */
    private PartsManager mUartManager = null;

    private PriteriaAC3508Control() {

    }


    public static PriteriaAC3508Control getInstance() {
        if (mInstance == null) {
            mInstance = new PriteriaAC3508Control();
        }
        return mInstance;
    }

    /**
     * 打印机初始化
     */
    public Message init() {
        try {
            sleepThread(100);
            // A new manager is created on each init. The open result is only logged, so a failed
            // open does not stop the power-up sequence.
            mUartManager = new PartsManager();
            Log.d(TAG, "mUartManager init succed = " + mUartManager.init(PRINTER_DEVICE));
            sleepThread(100);

            //打印机上电
            mUartManager.write(PRINTER_POWER_ON);
            sleepThread(20);

            //打开设备电源1
            int count = 0;
            // count tallies replies. Each of the four reads that returns more than zero bytes adds
            // one, and the reply bytes are discarded.
            if (getInstance().readPowerOnControlReturn() > 0)
                count++;
            sleepThread(30);
            // two led 0x2f
            mUartManager.write(LED_CONTROL_2_F);
            if (getInstance().readPowerOnControlReturn() > 0)
                count++;
            sleepThread(30);
            //打开设备电源2
            mUartManager.write(OPEN_BARCODE_DEVICE);

            sleepThread(30);

            if (getInstance().readPowerOnControlReturn() > 0)
                count++;
            sleepThread(30);
            //打开设备电源3
            mUartManager.write(OPEN_BARCODE_DEVICE_2);

            sleepThread(30);
            if (getInstance().readPowerOnControlReturn() > 0)
                count++;
            sleepThread(30);
            // The printer init command is sent whatever count is.
            init_printer();

            // Two of four replies is enough. Example: reads of 5, 0, 3 and 0 bytes give count 2,
            // which reports success after a further 500 ms. One reply reports failure.
            if (count >= 2) {
                sleepThread(500);
                return new Message(Contants.RESULT_OPEN_SUCCESS);
            } else {
                return new Message(Contants.RESULT_OPEN_FAIL);
            }
        } catch (Exception e) {
            return new Message(Contants.RESULT_OPEN_FAIL);
        }
    }

    /**
     * Reads one reply and classifies it by its first byte: 0x11 gives 0 and 0x13 gives 1. Anything
     * else gives -1, including no reply, because the buffer then stays zero.
     */
    public  int isBusy() {
        byte[] data = new byte[32];
        mUartManager.read_mini(data);

        if (data[0] == 0x11) {
            return 0;
        } else if (data[0] == 0x13) {
            return 1;
        } else {

            return -1;
        }
    }

    /**
     * An interrupt ends the sleep early and is only printed, so the caller carries on as if the
     * full delay had passed.
     */
    private void sleepThread(long time) {
        try {
            Thread.sleep(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches off the two barcode-device supplies in the reverse of the order init switched them
     * on, with 30 ms between writes.
     */
    public void CloseBarcodeDevicePower() {

        //关闭设备电源3
        mUartManager.write(CLOSE_BARCODE_DEVICE_2);

        sleepThread(30);

        //关闭设备电源2
        mUartManager.write(CLOSE_BARCODE_DEVICE);

        sleepThread(30);

    }


    /**
     * 打印EAN13 条码数据
     *
     * @throws IOException
     * @throws NoPaperException
     */
    public void printCodeENA13(String data) throws IOException, NoPaperException {
        // The string is sent unchanged after the CODE_ENA13 prefix. Each char keeps only its low 8
        // bits, so the digits '0' to '9' become 0x30 to 0x39.
        write(CODE_BOTTOM);
        char[] chars = data.toCharArray();
        byte[] barcode = new byte[chars.length];
        for (int i = 0; i < chars.length; i++) {
            barcode[i] = (byte) chars[i];
        }
        write(concat(CODE_ENA13, barcode));
    }


    /**
     * 设置打印机波特率
     */
    public boolean changeBaudRate(boolean low) {
        // Only sends the rate command to the device. The port itself is not reopened here. Returns
        // true unless the sleep is interrupted or the write throws.
        try {
            Thread.sleep(100);
            if (low) {
                mUartManager.write(BAUD_RATE_LOW);
            } else {
                mUartManager.write(BAUD_RATE_HIGHT);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads at most 10 bytes. If the open or read fails, the error is logged and the buffer stays
     * zeroed.
     */
    public String readFile(String fileName) {
        byte[] buffer = new byte[10];
        FileInputStream fis = null;
        try {

            fis = new FileInputStream(fileName);

            fis.read(buffer);
        } catch (Exception e) {
            Log.e(TAG, "Failed to read data", e);
        } finally {
            try {
                fis.close();
            } catch (Exception e) {
                Log.e(TAG, "Failed to close file after read", e);
            }
        }
        // The first byte is always used, without the 0x30 check. For each byte, its value minus
        // 0x30 is written as hex. Example: the bytes "12A" give "1", "2" and "11", so the result
        // is "1211". The zero byte after them stops the loop. A zeroed buffer gives the hex of
        // -48, which is ffffffd0.
        String sn = String.format("%x", buffer[0] - 0x30);
        for (int i = 1; i < buffer.length; i++) {
            if (buffer[i] >= 0x30) {
                sn += String.format("%x", buffer[i] - 0x30);
            } else {
                break;
            }
        }

        return sn;
    }


    /**
     * 扫描条形码
     */
    public Message scanBarcode() {

        // Each read fills at most 192 bytes. 1152 bytes is enough for the first packet's 187
        // payload bytes plus four more full packets of 192.
        byte[] _buffer = new byte[192];
        byte[] _connect_data = new byte[1152];
        int _connect_len = 0;
        try {
            mUartManager.write(ENABLE_BARCODE_SCAN);
            sleepThread(50);
            mUartManager.write(SCAN_BARCODE);
            sleepThread(50);

            int len = mUartManager.read_mini(_buffer);

            // A reply shorter than 5 bytes skips both branches. The method then returns success
            // with an empty array.
            if (len >= 5) {
                // A fifth byte of 0x7B marks a scan reply. Its payload starts at offset 5.
                if (_buffer[4] == (byte) 0x7B) {
                    // A full 192-byte packet means more data follows. Up to four more reads are
                    // appended until a packet shorter than 192 arrives.
                    if (len == 192) {
                        len -= 5;
                        System.arraycopy(_buffer, 5, _connect_data, 0, len);
                        _connect_len += len;
                        // 循环拷贝
                        for (int i = 1; i < 5; i++) {
                            len = mUartManager.read_mini(_buffer);
                            if (len != 192 && len > 0) {
                                // A packet shorter than 192 bytes loses its last byte, and that
                                // short or empty packet ends the loop.
                                len -= 1;
                            }
                            System.arraycopy(_buffer, 0, _connect_data, _connect_len, len);
                            _connect_len += len;
                            if (len < 192) {
                                break;
                            }
                        }

                    } else {
                        // A single short packet loses its 5 header bytes and its last byte.
                        // Example: len 20 copies offsets 5 to 18, which is 14 bytes.
                        len = len - 6;
                        System.arraycopy(_buffer, 5, _connect_data, 0, len);
                        _connect_len += len;
                    }
                } else {
                    // If the first reply has no 0x7B marker, the scan command is resent up to 10
                    // times. Each unmarked attempt costs about 150 ms. The loop stops at the first
                    // marked reply, which is copied with the same rules as above.
                    sleepThread(50);
                    int tempLen = 0;
                    for (int i = 0; i < 10; i++) {
                        mUartManager.write(SCAN_BARCODE);
                        sleepThread(50);
                        tempLen = mUartManager.read_mini(_buffer);
                        if (_buffer[4] == (byte) 0x7B) {
                            if (tempLen == 192) {
                                tempLen -= 5;
                                System.arraycopy(_buffer, 5, _connect_data, 0, tempLen);
                                _connect_len += tempLen;
                                // 循环拷贝
                                for (int j = 1; j < 5; j++) {
                                    len = mUartManager.read_mini(_buffer);
                                    if (len != 192 && len > 0) {
                                        len -= 1;
                                    }
                                    System.arraycopy(_buffer, 0, _connect_data, _connect_len, len);
                                    _connect_len += len;
                                    if (len < 192) {
                                        break;
                                    }
                                }
                                break;
                            } else {
                                // 单包拷贝
                                tempLen = tempLen - 6;
                                System.arraycopy(_buffer, 5, _connect_data, 0, tempLen);
                                _connect_len += tempLen;
                                break;
                            }
                        }
                        sleepThread(100);
                    }
                }
            }
            // The result is trimmed to the bytes collected. The success code is returned even when
            // no bytes were collected.
            byte[] data = new byte[_connect_len];
            System.arraycopy(_connect_data, 0, data, 0, _connect_len);
            // The scanner is turned off on both the success path and the exception path before
            // returning.
            mUartManager.write(DISABLE_BARCODE_SCAN);
            sleepThread(100);
            return new Message(Contants.BARCODE_SUCCESS_SCAN, data);
        } catch (Exception e) {
            e.printStackTrace();
            mUartManager.write(DISABLE_BARCODE_SCAN);
            sleepThread(100);
            return new Message(Contants.BARCODE_ERRO_SCAN);
        }
    }

    /**
     * Returns how many bytes one read produced, up to 10, or 0 if the read throws. The content is
     * ignored.
     */
    public int readPowerOnControlReturn() {
        byte[] data = new byte[10];
        try {
            return mUartManager.read_mini(data);
        } catch (Exception e) {
            Log.d(TAG, "readPowerOnControlReturn Failed..");
        }
        return 0;
    }

    public Message checkPrinterStatus() {
        byte[] data = new byte[8];
        int havePaper = 0, haveCover = 0;
        try {
            // The initial code 0 is always replaced by the two setters below, unless an exception
            // jumps to the catch.
            Message rs = new Message(0);
            // Polls three times and tallies the replies: data[0] for paper, data[1] for the
            // working state. With no replies, both tallies stay 0, giving 1201 and 1203.
            for (int i = 0; i < 3; i++) {
                mUartManager.write(CHECK_HAS_PAPER);
                sleepThread(50);
                int len = mUartManager.read_mini(data);
                if (len > 0) {
                    if (data[0] == 1) {
                        havePaper++;
                    } else if (data[0] == 0) {
                        havePaper--;
                    }
                    if (data[1] == 1) {
                        haveCover++;
                    } else if (data[1] == 0) {
                        haveCover--;
                    }

                }

            }
            // Majority vote over the polls. Example: replies of 1, 1 and 0 give havePaper 1, so
            // the printer has paper. Replies of 1 and 0 with one poll missing give 0, so it has no
            // paper.
            if (havePaper >= 1) {
                rs.setMsgCode(Contants.PRINTER_HAS_PAPER);
            } else {
                rs.setMsgCode(Contants.PRINTER_NO_PAPER);
            }
            if (haveCover >= 1) {
                rs.setPrinterStatus(Contants.PRINTER_WORKING);
            } else {
                rs.setPrinterStatus(Contants.PRINTER_IDLE);
            }

            return rs;
        } catch (Exception e) {
            Log.d(TAG, "readPowerOnControlReturn Failed..");
        }
        // Reached only when an exception leaves the try block.
        return new Message(Contants.RESULT_ERRO_READ);
    }

    /**
     * 获取设备电池电量
     *
     * @return -2:获取电池电量失败,错误码, -1:获取失败, 其他:电池电量（data[11]为0时加1000）
     */
    public int getDeviceLevel() {
        byte[] data = new byte[32];
        int len = 0;
        try {

            if (mUartManager != null) {
                mUartManager.write(DEVICE_POWER_LEVEL);

                sleepThread(50);
                len = mUartManager.read_mini(data);

                if (len == 0) {
                    return -1;
                }
                // data[4] is compared through its hex string because the signed byte 0x9b is
                // negative in Java. A valid reply has 0x0C at data[3], 9b at data[4], and 01 02 at
                // data[5] and data[6].
                String code = String.format("%02x", data[4]);
                if (0x0C == data[3] && code.equals("9b")) {
                    if (0x01 == data[5] && 0x02 == data[6]) {
                        // The level is the signed byte data[9], so raw values of 0x80 and above
                        // come back negative. Example: data[9]=0x50 with data[11]=0 returns
                        // 80+1000=1080.
                        if (data[11] == 0x00) {
                            return data[9] + 1000;
                        }
                        return data[9];
                    }

                    return -2;
                }
                return -2;

            } else {
                return -1;
            }


        } catch (Exception e) {

            return -1;
        }
    }

    /**
     * Returns true when any bytes arrive within about 20 ms of the enable command. The reply
     * content is not checked. DeviceChargePhone_Off works the same way for the disable command.
     */
    public Boolean DeviceChargePhone_On() {
        byte[] data = new byte[10];
        mUartManager.write(ENABLE_VBUS);
        sleepThread(20);


        int len = mUartManager.read_mini(data);
        if (len != 0) {
            return true;
        }
        return false;
    }

    public Boolean DeviceChargePhone_Off() {
        byte[] data = new byte[10];
        mUartManager.write(DISABLE_VBUS);
        sleepThread(20);


        int len = mUartManager.read_mini(data);
        if (len != 0) {
            return true;
        }
        return false;
    }

    /**
     * Sends PRINTER_INIT. init calls this after the power-up replies have been read.
     */
    public void init_printer() {
        mUartManager.write(PRINTER_INIT);
    }

    /**
     * 关闭打印机
     */
    public Message close() {
        try {
            // If init never ran, or close already ran, there is nothing to release, and success is
            // still returned.
            if (mUartManager != null) {

                // Order: printer power off, then the barcode supplies, then a 200 ms wait before
                // the port is released and the field is cleared.
                mUartManager.write(PRINTER_POWER_OFF); //打印机断电
                CloseBarcodeDevicePower();
                sleepThread(200);
                mUartManager.release();
                mUartManager = null;
            }
            return new Message(Contants.RESULT_CLOSE_SUCCESS);
        } catch (Exception e) {
            e.printStackTrace();
            return new Message(Contants.RESULT_ERRO_CLOSE);
        }
    }

    /**
     * Splits the command into 1024-byte chunks. Example: 2500 bytes gives writeLoopCount 2, so the
     * chunks are 0 to 1024, 1024 to 2048 and 2048 to 2500. When the length is an exact multiple,
     * the last chunk has zero length.
     */
    private void write(byte[] command) throws IOException, NoPaperException {
        Log.d(TAG, " mUartManager.write(command);");
        int WRITE_MAX_COUNT = 1024;
        int writeLoopCount = command.length / WRITE_MAX_COUNT;
        for (int i = 0; i <= writeLoopCount; i++) {
            byte[] newData;
            if (i < writeLoopCount) {
                newData = Arrays.copyOfRange(command, i * WRITE_MAX_COUNT, (i + 1) * WRITE_MAX_COUNT);
            } else {
                newData = Arrays.copyOfRange(command, i * WRITE_MAX_COUNT, command.length);
            }
            mUartManager.write(newData);
        }
    }

    /**
     * Appends the text plus a newline to a file, creating the file first if it is missing. The
     * path is relative, so it resolves against the process working directory.
     */
    private void writeSdcard(String input) {
        File file = new File("sdcard/Download/printdata.txt");
        try {
            if (!file.exists()) {

                file.createNewFile();

            }
            // 使用true，将字符串添加到原来文件的末尾（达到追加的效果）
            FileWriter fw = new FileWriter(file, true);
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(input + "\n");
            bw.flush();
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("PrintDebug", "input = " + input, e);
        }
    }

    public void writeLine(String text) throws IOException, NoPaperException {
        // The delay grows by 50 ms for each full 32 GBK bytes, using integer division. Example: 70
        // bytes gives 70/32=2, which is 100+200=300 ms. Each Chinese character counts as two GBK
        // bytes.
        int bytes = text.getBytes("GBK").length;// 打印内容的长度
        time = bytes / 32 * 50 + 200;
        write(text.getBytes("GBK"));
        sleepThread(time);
        // After the delay, a single WRAP_PRINT byte ends the line.
        wrapPrint();
    }

    /**
     * Same as writeLine but with no line wrap. It converts the text to GBK and passes it to the
     * private byte-array write.
     */
    public void write(String text) throws IOException, NoPaperException {
        int bytes = text.getBytes("GBK").length;// 打印内容的长度
        time = bytes / 32 * 50 + 200;
        write(text.getBytes("GBK"));
        sleepThread(time);
    }

    /**
     * The same text is printed above and below the image.
     */
    public void print(String text, Bitmap image) throws IOException, NoPaperException {
        write(text);
        printBitmap(image);
        write(text);
    }

    public void write_en(String text) throws IOException, NoPaperException {
        write(text);
    }

    /**
     * The feed commands are written straight to the port, without chunking or a delay.
     */
    public void end1() throws IOException, NoPaperException {
        mUartManager.write(LINE_FEED);
    }

    public void end4() throws IOException, NoPaperException {
        mUartManager.write(LINE_FEED4);
    }

    public void end8() throws IOException, NoPaperException {
        mUartManager.write(LINE_FEED8);
    }


    private void wrapPrint() throws IOException, NoPaperException {
        mUartManager.write(WRAP_PRINT);
    }

    /**
     * alignHorizontal applies this once and then resets it to 0. A chosen alignment therefore
     * affects only the next printText.
     */
    private int alignLeftMindRight = 0;  //0左对齐，1居中对齐， 2 右对齐
    /**
     * Bytes 2 and 3 hold the width and height factor. setTextSize sets both, and printText sends
     * this only when byte 2 is at least 2.
     */
    private byte[] printer_font_size = getByteArray(0x1b, 0x58, 0x01, 0x01);  //字体放大倍数
    private byte[] printer_chroma = getByteArray(0x1b, 0x73, 0x2b, 50);  //文字浓度
    /**
     * printText sends character spacing only when it is at least 1. Line spacing is always sent.
     */
    private int printer_char_distance = 0;
    private int printer_line_distance = 5;

    public void alignLeft() {
        alignLeftMindRight = 0;
    }

    public void alignCenter() {
        alignLeftMindRight = 1;
    }

    public void alignRight() {
        alignLeftMindRight = 2;
    }

    /**
     * Left sends nothing. printText writes RESET_DEFAULT_PARAMETER just before calling this.
     */
    private void alignHorizontal() {
        switch (alignLeftMindRight) {
            case 0: {
            }
            break;
            case 1: {
                mUartManager.write(MIND);
                sleepThread(50);
            }
            break;
            case 2: {
                mUartManager.write(RIGHT);
                sleepThread(50);
            }
            break;
        }
        alignLeftMindRight = 0;
    }

    public void large() throws IOException, NoPaperException {
        mUartManager.write(LARGE);
    }

    /**
     * Each int is truncated to its low 8 bits, so 0x9A becomes the byte -102 and 256 becomes 0.
     * Pixel bytes from 0 to 255 pass through the same truncation.
     */
    private static final byte[] getByteArray(int... ints) {
        byte[] bytes = new byte[ints.length];
        for (int i = 0; i < ints.length; i++) {
            bytes[i] = (byte) ints[i];
        }
        return bytes;
    }

    public boolean checkPrinterkeys() {
        byte[] data = new byte[8];
        // Reads at most 8 bytes, the length of PRINTER_KEYS, so the index below stays within both
        // arrays.
        int len = mUartManager.read_mini(data);
        // Compares just the bytes read against PRINTER_KEYS. A zero-byte read returns false.
        for (int i = 0; i < len; i++) {
            if (data[i] != PRINTER_KEYS[i])
                return false;
        }
        return len > 0;
    }


    /**
     * One timer thread per instance, shared by every scheduled retry.
     */
    Timer timer = new Timer();

    private void schedule(final Bitmap bitmap) {
        // Any non-zero isBusy result, including -1 for an unknown reply, schedules a single
        // printBitmap on the timer thread after 500 ms. A result of 0 prints nothing here.
        if (getInstance().isBusy() != 0x00) {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        printBitmap(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (NoPaperException e) {
                        e.printStackTrace();
                    }
                }
            }, 500);
        }
    }

    public void setTextSize(int size) {
        // The size is cast to a byte, so 200 becomes -56. That fails printText's >= 2 check, and
        // the size is then not sent.
        printer_font_size[2] = (byte) size;
        printer_font_size[3] = printer_font_size[2];
    }

    public void setTextDistance(int charDistance, int lineDistance) {
        printer_char_distance = charDistance;
        printer_line_distance = lineDistance;
    }

    /**
     * Changes byte 3 of the shared chroma command. printText, printBitmap, printBitmap24 and
     * printCacheBitmap all send that command.
     */
    public void setTextChroma(int chroma) {
        printer_chroma[3] = (byte) chroma;
    }

    public void printText(String text) throws IOException, NoPaperException {
        // Order: reset, alignment, chroma, size, spacing, then text. Each is followed by 50 ms,
        // and a final 300 ms wait follows the text.
        mUartManager.write(RESET_DEFAULT_PARAMETER);
        sleepThread(50);
        alignHorizontal();
        mUartManager.write(printer_chroma);
        sleepThread(50);
        if (printer_font_size[2] >= 2) {
            mUartManager.write(printer_font_size);
            sleepThread(50);
        }
        if (printer_char_distance >= 1) {
            write(getByteArray(0x1b, 0x20, printer_char_distance));
            sleepThread(50);
        }
        // The line distance becomes a single byte, so values above 255 wrap.
        write(getByteArray(0x1b, 0x31, printer_line_distance));
        sleepThread(50);
        write(text);
        sleepThread(300);
    }

    /**
     * 打印图片
     *
     * @param bitmap：图片数据
     * @throws IOException
     * @throws NoPaperException
     */
    public void printBitmap(Bitmap bitmap) throws IOException, NoPaperException {
        // The bitmap becomes 8-dot-high bands, one byte per column. Each band is sent as the
        // 6-byte header, the band bytes and WRAP_PRINT. Example: 384 by 100 gives 12 bands of 391
        // bytes each. The last 4 rows are dropped.
        int[] data = getBitmapData(bitmap);
        byte[] newData = getByteArray(data);
        mUartManager.write(RESET_DEFAULT_PARAMETER);
        sleepThread(50);
        mUartManager.write(printer_chroma);
        sleepThread(50);
        // Sets line spacing to 0, the same command printText uses for its line distance.
        write(getByteArray(0x1b, 0x31, 0));
        sleepThread(50);

        int LINE_NUM = bitmap.getWidth();
        byte[] imageCmd = getImageCmd(IMAGECMD, LINE_NUM);
        // The integer division ignores the zero tail that get8BitData leaves when the height is
        // not a multiple of 8. Example: 4800/384 gives 12 bands.
        for (int i = 0; i < newData.length / LINE_NUM; i++) {
            byte[] temp = Arrays.copyOfRange(newData, i * LINE_NUM, (i + 1) * LINE_NUM);
            byte[] printData = concat(imageCmd, temp);
            printData = concat(printData, WRAP_PRINT);
            Log.v("PrintDebug", i + "  ,printData len = " + printData.length);
            write(printData);
        }
        sleepThread(500);

    }

    /**
     * Like printBitmap, but each band is 24 dots high with 3 bytes per column. The header carries
     * the width in dots, not the byte count.
     */
    public void printBitmap24(Bitmap bitmap) throws IOException, NoPaperException {
        int[] data = getBitmapData24(bitmap);
        byte[] newData = getByteArray(data);
        mUartManager.write(RESET_DEFAULT_PARAMETER);
        sleepThread(50);
        mUartManager.write(printer_chroma);
        sleepThread(50);
        write(getByteArray(0x1b, 0x31, 0));
        sleepThread(50);

        int LINE_NUM = bitmap.getWidth() * 3;
        byte[] imageCmd = getImageCmd(IMAGECMD24, LINE_NUM / 3);
        // Example: 384 by 100 gives a 4800-byte array and a LINE_NUM of 1152, so 4 bands are sent.
        // The 4 leftover rows and the zero tail are skipped.
        for (int i = 0; i < newData.length / LINE_NUM; i++) {
            byte[] temp = Arrays.copyOfRange(newData, i * LINE_NUM, (i + 1) * LINE_NUM);
            byte[] printData = concat(imageCmd, temp);
            printData = concat(printData, WRAP_PRINT);
            write(printData);
        }
        sleepThread(500);

    }

    /**
     * Returns null for null or empty input. Otherwise each byte becomes two uppercase hex digits
     * plus a space. Example: {0x0a, (byte)0xff} gives "0A FF ".
     */
    private String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv).append(" ");
        }
        return stringBuilder.toString().toUpperCase();
    }

    /**
     * 获取打印图片输出数据流数组
     *
     * @param bitmap：图片
     * @return 图片输出流数组
     */
    private int[] getBitmapData(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Log.v("PrintDebug", "width = " + width + " ,height = " + height);
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] == WITER) {
                pixels[i] = 0;
            } else {
                pixels[i] = 1;
            }
        }
        return get8BitData(pixels, width, height);
    }

    // 二进制转十进制
    private int binaryToDecimal(int[] binary) {
        // The first element becomes the highest bit. Example: {1,0,0,0,0,0,0,1} gives 128+1=129.
        // The double result of Math.pow is exact here, and += truncates it back to int.
        int decimal = 0;
        for (int i = 0; i < binary.length; i++) {
            decimal += binary[i] * Math.pow(2, binary.length - i - 1);
        }
        return decimal;
    }

    /**
     * @param pixels: 一维数组内的每一个元素表示当前像素是否为非白色（1）或白色（0）
     * @param width：标识图像的宽度
     * @param height：标识图片高度
     * @return:返回一位数组：每八位为1byte, byte存贮该点所表示的颜色值的二进制形式
     */
    private int[] get8BitData(int[] pixels, int width, int height) {
        // Byte i*width+j holds column j of band i, with the top row in bit 7. Rows past the last
        // full band of 8 are never read.
        int[] data = new int[width * height / 8];
        int heightData = height / 8;
        Log.v("PrintDebug", "width = " + width + " ,height/8 = " + heightData);
        for (int i = 0; i < heightData; i++) {
            //一张图片每八行全部取出
            for (int j = 0; j < width; j++) {
                //每一行的每一列
                int[] b = new int[8];
                for (int f = 0; f < 8; f++) {
                    //每一列的每八个像素点
                    b[f] = pixels[(i * 8 + f) * width + j];
                }
                data[(i * width) + j] = binaryToDecimal(b);
            }
        }
        return data;
    }

    /**
     * 获取打印图片输出数据流数组
     *
     * @param bitmap：图片
     * @return 图片输出流数组
     */
    private int[] getBitmapData24(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Log.v("PrintDebug", "width = " + width + " ,height = " + height);
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] == WITER) {
                pixels[i] = 0;
            } else {
                pixels[i] = 1;
            }
        }
        return get24BitData(pixels, width, height);
    }

    /**
     * @param pixels: 一维数组内的每一个元素表示当前像素是否为非白色（1）或白色（0）
     * @param width：标识图像的宽度
     * @param height：标识图片高度
     * @return:返回一位数组：每八位为1byte, byte存贮该点所表示的颜色值的二进制形式
     */
    private int[] get24BitData(int[] pixels, int width, int height) {
        int[] data = new int[width * height / 8];
        // For each column, k runs from 0 to 2 and picks the upper, middle and lower 8-row slice of
        // the 24-row band. The three bytes are stored next to each other.
        for (int i = 0; i < height / 24; i++) {
            //一张图片每24行全部取出
            for (int j = 0; j < width; j++) {
                //每一行的每一列
                for (int k = 0; k < 3; k++) {
                    //每一列取三位
                    int[] b = new int[8];
                    for (int f = 0; f < 8; f++) {
                        //每一列的每八个像素点
                        b[f] = pixels[(i * 24 + k * 8 + f) * width + j];
                    }
                    data[(i * width + j) * 3 + k] = binaryToDecimal(b);
                }
            }
        }
        return data;
    }


    /**
     * Expects length at most 0xFFFF so that it fits in four hex digits. Example: 384 becomes
     * "0180", which appends 0x80 and then 0x01. concat builds a new array, so the prefix array
     * passed in is not modified.
     */
    private byte[] getImageCmd(byte[] IMAGECMD, int length) {
        StringBuffer str_len = new StringBuffer();
        String[] end = new String[2];
        String temp = Integer.toHexString(length);
        temp = temp.toUpperCase();
        str_len.append(temp);
        int diff_len = 4 - temp.length();
        for (int i = 0; i < diff_len; i++) {
            str_len.insert(0, "0");
        }
        // 低字节在前，高字节在后
        end[0] = str_len.toString().substring(2, 4);
        end[1] = str_len.toString().substring(0, 2);
        int[] intArray = new int[2];
        intArray[0] = Integer.parseInt(end[0], 16);
        intArray[1] = Integer.parseInt(end[1], 16);
        Log.v("PrintDebug", "end[0] = " + intArray[0] + "end[1] = " + intArray[1]);
        IMAGECMD = concat(IMAGECMD, getByteArray(intArray));
        return IMAGECMD;
    }

    /**
     * Returns a new array holding a followed by b. Neither input is changed.
     */
    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }


    /**
     * Builds one command: a 3-byte header with the bitmap count, then for each bitmap its width/8
     * and height/8 as little-endian pairs, then its column-ordered data. Example: one 64 by 32
     * bitmap gives 3+2+2+256 bytes.
     */
    public void setBitmapCache(Bitmap... bitmap) throws IOException, NoPaperException {

        byte[] data = getByteArray(0x1c, 0x71, bitmap.length);
        for (int i = 0; i < bitmap.length; i++) {
            byte[] bitmapData = getByteArray(getCacheData(bitmap[i]));
            data = getImageCmd(data, bitmap[i].getWidth() / 8);
            data = getImageCmd(data, bitmap[i].getHeight() / 8);
            data = concat(data, bitmapData);
        }
        write(data);
    }

    /**
     * The cache id goes into a single byte after the reset and chroma commands.
     */
    public void printCacheBitmap(int id) throws IOException, NoPaperException {
        mUartManager.write(RESET_DEFAULT_PARAMETER);
        sleepThread(50);
        mUartManager.write(printer_chroma);
        sleepThread(50);
        write(getByteArray(0x1c, 0x70, id, 0x30, 0x1c, 0x26));
    }

    private int[] getCacheData(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Log.v(TAG, "width = " + width + " ,height = " + height);
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] == WITER) {
                pixels[i] = 0;
            } else {
                pixels[i] = 1;
            }
        }
        int[] data = new int[width * height / 8];
        for (int i = 0; i < height / 8; i++) {
            //一张图片每八行全部取出
            for (int j = 0; j < width; j++) {
                //每一行的每一列
                int[] b = new int[8];
                for (int f = 0; f < 8; f++) {
                    //每一列的每八个像素点
                    b[f] = pixels[(i * 8 + f) * width + j];
                }
                // Bytes are stored column by column, top band first. This differs from
                // get8BitData, which stores band by band. Example: height 16, j=1, i=1 gives index
                // 1*16/8+1=3.
                data[(j * height / 8) + i] = binaryToDecimal(b);
            }
        }
        return data;
    }

    /**
     * A non-static inner class, so creating one needs an enclosing PriteriaAC3508Control instance.
     */
    public class NoPaperException extends Exception {
        public NoPaperException(String detailMessage) {
            super(detailMessage);
        }
    }
}
