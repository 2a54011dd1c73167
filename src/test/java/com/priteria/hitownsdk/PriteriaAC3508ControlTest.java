/*
 * Drives PriteriaAC3508Control through its public calls and checks either its Message results or
 * the exact bytes JsHost reads back from the board file. Each test opens the control with init,
 * then empties the stream so assertions see only their own calls. The hitown.paper, hitown.battery
 * and hitown.barcode properties are set before the calls that report paper, battery level and
 * barcodes. After each test they are cleared, because system properties are shared by the whole
 * JVM.
 */
package com.priteria.hitownsdk;

import static com.xmcboss.lawenforce.Board.bytes;
import static com.xmcboss.lawenforce.Board.concat;
import static com.xmcboss.lawenforce.Board.indexOf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.xmcboss.lawenforce.JsHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PriteriaAC3508ControlTest {
    /**
     * Must be built first: its constructor deletes the board file and points hitown.out at it
     * before the control writes anything. Field order guarantees this.
     */
    private final JsHost js = new JsHost();
    private final PriteriaAC3508Control control = PriteriaAC3508Control.getInstance();

    @Before
    public void powerUp() throws Exception {
        assertEquals(Contants.RESULT_OPEN_SUCCESS, control.init().getMsgCode());
        // Discards the power-up bytes.
        js.written();
    }

    @After
    public void resetBoard() {
        System.clearProperty("hitown.paper");
        System.clearProperty("hitown.battery");
        System.clearProperty("hitown.barcode");
    }

    @Test
    public void checkPrinterStatusTellsWhetherPaperIsIn() {
        // With no hitown.paper set, the expectation is PRINTER_HAS_PAPER and PRINTER_IDLE. Setting
        // it to "0" must flip the code to PRINTER_NO_PAPER.
        Message status = control.checkPrinterStatus();
        assertEquals(Contants.PRINTER_HAS_PAPER, status.getMsgCode());
        assertEquals(Contants.PRINTER_IDLE, status.getPrinterStatus());
        System.setProperty("hitown.paper", "0");
        assertEquals(Contants.PRINTER_NO_PAPER, control.checkPrinterStatus().getMsgCode());
    }

    @Test
    public void getDeviceLevelReadsTheBatteryLevel() {
        System.setProperty("hitown.battery", "80");
        assertEquals(80, control.getDeviceLevel());
    }

    @Test
    public void scanBarcodeReadsShortAndMultiPacketCodes() {
        // 300 characters, read back byte for byte alongside a 13-digit code.
        String longCode = "0123456789".repeat(30);
        for (String code : new String[]{"6901234567892", longCode}) {
            System.setProperty("hitown.barcode", code);
            Message scan = control.scanBarcode();
            assertEquals(Contants.BARCODE_SUCCESS_SCAN, scan.getMsgCode());
            assertEquals(code, new String(scan.getData(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void closePowersTheBoardDown() throws Exception {
        assertEquals(Contants.RESULT_CLOSE_SUCCESS, control.close().getMsgCode());
        // Only the start is checked. This frame matches the one initSDK must send, except for the
        // byte before the last: 00 here, 01 there.
        assertTrue(indexOf(js.written(), bytes(0x17, 0x17, 0x00, 0x05, 0x9A, 0x02, 0x03, 0x00, 0x06), 0) == 0);
        assertEquals(-1, control.getDeviceLevel());
    }

    @Test
    public void otherPrintCallsSendBarcodesBandsAndCachedImages() throws Exception {
        control.printCodeENA13("6901234567892");
        assertArrayEquals(concat(bytes(0x1B, 0x4D, 0x02, 0x1D, 0x6B, 0x43, 0x0D),
                "6901234567892".getBytes(StandardCharsets.US_ASCII)), js.written());

        // black top and bottom rows: each 24-dot column is 80 00 01, each 16-dot one 80 01
        control.printBitmap24(framed(24, 24));
        byte[] out = js.written();
        // The band is 6 header bytes, then 24 columns of 3 bytes, then 0x0A: 79 bytes in all. It
        // must end the output and be the first match of its header, so the 24-row image fills
        // exactly one band.
        byte[] band = concat(bytes(0x00, 0x1B, 0x2A, 0x21, 0x18, 0x00), repeat(24, 0x80, 0x00, 0x01), bytes(0x0A));
        assertArrayEquals(band, Arrays.copyOfRange(out, out.length - band.length, out.length));
        assertEquals(out.length - band.length, indexOf(out, bytes(0x00, 0x1B, 0x2A, 0x21), 0));

        control.setBitmapCache(framed(32, 16));
        // The output is 7 header bytes plus 32 columns of 2 bytes, 71 bytes in all, with nothing
        // else sent.
        assertArrayEquals(concat(bytes(0x1C, 0x71, 0x01, 0x04, 0x00, 0x02, 0x00), repeat(32, 0x80, 0x01)), js.written());
        control.printCacheBitmap(1);
        out = js.written();
        // Only the last six bytes are fixed. Whatever comes before them is not checked.
        assertArrayEquals(bytes(0x1C, 0x70, 0x01, 0x30, 0x1C, 0x26), Arrays.copyOfRange(out, out.length - 6, out.length));
    }

    @Test
    public void boardCallsSwitchChargingAndReadTheSerial() throws Exception {
        assertTrue(control.DeviceChargePhone_On());
        assertTrue(control.DeviceChargePhone_Off());
        // Two 9-byte frames that differ only in their eighth byte: 01 for on, 00 for off.
        assertArrayEquals(bytes(0x17, 0x17, 0x00, 0x05, 0x9A, 0x02, 0x08, 0x01, 0xA1,
                0x17, 0x17, 0x00, 0x05, 0x9A, 0x02, 0x08, 0x00, 0xA1), js.written());
        File serial = new File(RuntimeEnvironment.getApplication().getCacheDir(), "serial");
        Files.write(serial.toPath(), "12A".getBytes(StandardCharsets.US_ASCII));
        assertEquals("1211", control.readFile(serial.getPath()));
    }

    /**
     * Every column gets exactly its top and bottom dots black, so every column in the expectations
     * above is the same.
     */
    private static Bitmap framed(int width, int height) {
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.WHITE);
        for (int x = 0; x < width; x++) {
            image.setPixel(x, 0, Color.BLACK);
            image.setPixel(x, height - 1, Color.BLACK);
        }
        return image;
    }

    /**
     * repeat(2, 0x80, 0x01) gives 80 01 80 01. A times of 0 gives an empty array.
     */
    private static byte[] repeat(int times, int... pattern) {
        byte[] all = new byte[0];
        for (int i = 0; i < times; i++) {
            all = concat(all, bytes(pattern));
        }
        return all;
    }
}
