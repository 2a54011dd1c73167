package com.priteria.hitownsdk;

import static com.xmcboss.lawenforce.Board.bytes;
import static com.xmcboss.lawenforce.Board.indexOf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xmcboss.lawenforce.JsHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class PriteriaAC3508ControlTest {
    private final JsHost js = new JsHost();
    private final PriteriaAC3508Control control = PriteriaAC3508Control.getInstance();

    @Before
    public void powerUp() throws Exception {
        assertEquals(Contants.RESULT_OPEN_SUCCESS, control.init().getMsgCode());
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
        assertTrue(indexOf(js.written(), bytes(0x17, 0x17, 0x00, 0x05, 0x9A, 0x02, 0x03, 0x00, 0x06), 0) == 0);
        assertEquals(-1, control.getDeviceLevel());
    }
}
