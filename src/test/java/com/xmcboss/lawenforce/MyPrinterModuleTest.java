/*
 * Checks MyPrinterModule by the bytes it leaves on the board stream. Text lines are matched as
 * RESET, their setting bytes, then GBK text and a newline. Images are decoded with Board.image
 * from 8-row bands and judged by single dots or black-dot counts in regions. Each test first
 * powers the board up through CBSBaseModule.initSDK and discards those bytes. Refusals are seen
 * through ShadowToast.
 */
package com.xmcboss.lawenforce;

import static com.xmcboss.lawenforce.Board.GBK;
import static com.xmcboss.lawenforce.Board.band;
import static com.xmcboss.lawenforce.Board.blackDots;
import static com.xmcboss.lawenforce.Board.bytes;
import static com.xmcboss.lawenforce.Board.concat;
import static com.xmcboss.lawenforce.Board.count;
import static com.xmcboss.lawenforce.Board.image;
import static com.xmcboss.lawenforce.Board.indexOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.renvivex.CBSBaseModule;
import com.zalsavik.MyPrinterModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MyPrinterModuleTest {
    /** A 21x21 black-and-white PNG, drawn like a QR code. */
    static final String QR = "iVBORw0KGgoAAAANSUhEUgAAABUAAAAVCAAAAACMfPpKAAAAW0lEQVR42pVRQQ7AIAzi/59mm4hV1h1mUhJIU2gF9EiOQnEpD0x2qyrJ2JTB1BSqh1jxXFd4onj5bwB2ctPICnoCPrp/uLUBYze7rTtkCLwCxiWXG5uAOP9twgWLfxr0usSuygAAAABJRU5ErkJggg==";
    /**
     * Expected to open every line's settings in the byte patterns below.
     */
    static final byte[] RESET = bytes(0x1B, 0x40);
    static final byte[] LINE_FEED = bytes(0x1B, 0x64, 0x01);

    private final JsHost js = new JsHost();
    /**
     * Shares the context, and so the board stream, with the CBSBaseModule used in powerUp.
     */
    private final MyPrinterModule printer = js.module(MyPrinterModule.class);

    @Before
    public void powerUp() throws Exception {
        js.module(CBSBaseModule.class).initSDK();
        // Drops the power-up bytes so each test sees only the printer's own output.
        js.written();
    }

    /**
     * Writes the alignment under both textAlign and align, so the expectations hold whichever key
     * a print call reads. A null align is stored as a null string.
     */
    private static WritableNativeMap line(String align, int size, int chroma, int letterSpace, int lineHeight, String text) {
        WritableNativeMap line = new WritableNativeMap();
        line.putString("textAlign", align);
        line.putString("align", align);
        line.putInt("fontSize", size);
        line.putInt("chroma", chroma);
        line.putInt("letterSpace", letterSpace);
        line.putInt("lineHeight", lineHeight);
        line.putString("text", text);
        return line;
    }

    private static WritableNativeArray lines(WritableNativeMap... lines) {
        WritableNativeArray array = new WritableNativeArray();
        array.addAll(Arrays.asList(lines));
        return array;
    }

    /**
     * Lines are expected as GBK bytes followed by a newline.
     */
    private static byte[] text(String text) {
        return (text + "\n").getBytes(GBK);
    }

    @Test
    public void printLinesSendsEachLineWithItsSettings() throws Exception {
        printer.printLines(lines(line("left", 1, 50, 0, 5, "被处罚人：李四"),
                line("center", 2, 80, 1, 8, "罚款200元"), line("right", 1, 50, 0, 5, "")));
        byte[] out = js.written();
        // The first line's chroma 50 and line height 5 appear as the bytes 50 and 5, while font
        // size 1, letter space 0 and left alignment add no bytes. The centre line adds 1B 61 01,
        // its font size 2 appears as 2, 2 and its letter space 1 appears as 1.
        assertTrue(indexOf(out, concat(RESET, bytes(0x1B, 0x73, 0x2B, 50, 0x1B, 0x31, 5), text("被处罚人：李四")), 0) >= 0);
        assertTrue(indexOf(out, concat(RESET, bytes(0x1B, 0x61, 0x01, 0x1B, 0x73, 0x2B, 80, 0x1B, 0x58, 2, 2,
                0x1B, 0x20, 1, 0x1B, 0x31, 8), text("罚款200元")), 0) >= 0);
        // The first LINE_FEED must sit at the very end, so the empty line adds no earlier one.
        assertEquals(out.length - LINE_FEED.length, indexOf(out, LINE_FEED, 0));
    }

    @Test
    public void printSendsTitleLinesAndStampAndRefusesASecondWhileRunning() throws Exception {
        printer.print("test", "001", "当场处罚决定书", "张三", lines(line("left", 1, 50, 0, 5, "被处罚人：李四")), "");
        printer.print("test", "002", "当场处罚决定书", "张三", lines(line("left", 1, 50, 0, 5, "被处罚人：王五")), "");
        assertEquals("设备正在打印", ShadowToast.getTextOfLatestToast());
        byte[] out = js.written();
        // 12 bands of 384 dots for the title (12 × 8 = 96 rows) and 42 for the stamp (42 × 8 = 336
        // rows), matching the two tests below. None may come from the refused second print.
        assertEquals(12 + 42, count(out, band(384)));
        int line = indexOf(out, text("被处罚人：李四"), 0);
        // The text must lie after the first band and before a later one, which puts the title
        // first and the stamp last.
        assertTrue(indexOf(out, band(384), 0) < line && line < indexOf(out, band(384), line));
        assertEquals(-1, indexOf(out, text("被处罚人：王五"), 0));
    }

    @Test
    public void printStampTitleDrawsTheNumberAndTheTitle() throws Exception {
        printer.printStampTitle("001", "当场处罚决定书");
        boolean[][] title = image(js.written(), 384);
        assertEquals(96, title.length);
        // Rows 0–40 and 60–96 must each hold more than 100 black dots, so the drawing fills both
        // regions.
        assertTrue(blackDots(title, 0, 0, 384, 40) > 100);
        assertTrue(blackDots(title, 0, 60, 384, 96) > 100);
    }

    @Test
    public void printStampUsesTheEnvironmentsStampAndTheSignature() throws Exception {
        printer.printStamp("test", "001", "张三", "");
        boolean[][] test = image(js.written(), 384);
        printer.printStamp("production", "001", "张三", "data:image/png;base64," + QR);
        byte[] out = js.written();
        boolean[][] formal = image(out, 384);
        assertEquals(336, test.length);
        // These two dots tell the environments' stamps apart: (176, 12) is white in the test stamp
        // and black in the production one.
        assertTrue(test[235][72]);
        assertFalse(test[176][12]);
        assertTrue(formal[176][12]);
        // The region x 200–380, y 70–260 stays empty without a signature and must hold over 1000
        // black dots when one is passed.
        assertEquals(0, blackDots(test, 200, 70, 380, 260));
        assertTrue(blackDots(formal, 200, 70, 380, 260) > 1000);
        // The first pair of LINE_FEEDs must be the last 6 bytes, so the stamp ends with exactly
        // two feeds.
        assertEquals(out.length - 2 * LINE_FEED.length, indexOf(out, concat(LINE_FEED, LINE_FEED), 0));
    }

    @Test
    public void printPicturePrintsAnImageFileAndRefusesAnyOtherFile() throws Exception {
        // The path is resolved against the working directory. The expected picture is 48 × 48 with
        // every one of its 2304 dots black.
        printer.printPicture("src/main/res/mipmap/ic_launcher.png");
        boolean[][] picture = image(js.written(), 48);
        assertEquals(48, picture.length);
        assertEquals(48 * 48, blackDots(picture, 0, 0, 48, 48));
        printer.printPicture("pom.xml");
        assertEquals("打印设备：文书不存在", ShadowToast.getTextOfLatestToast());
        // A file that is not an image gives the toast and writes nothing at all.
        assertEquals(0, js.written().length);
    }

    @Test
    public void printFineSendsTitleLinesQrCodeAndSuffix() throws Exception {
        WritableNativeMap fine = new WritableNativeMap();
        fine.putString("title", "罚款缴纳通知");
        // Null alignment and zero settings must still give chroma 50 and line height 5, as the
        // match below expects.
        fine.putArray("lines", lines(line(null, 0, 0, 0, 0, "请于十五日内缴纳罚款")));
        fine.putString("ewm", QR);
        fine.putArray("suffix", lines(line("right", 0, 0, 0, 0, "厦门市公安局")));
        printer.printFine(fine);
        byte[] out = js.written();
        // The title is expected after a LINE_FEED, centred, with chroma 100 and letter space 1.
        int title = indexOf(out, concat(LINE_FEED, RESET, bytes(0x1B, 0x61, 0x01, 0x1B, 0x73, 0x2B, 100,
                0x1B, 0x20, 1, 0x1B, 0x31, 5), text("罚款缴纳通知")), 0);
        int line = indexOf(out, concat(RESET, bytes(0x1B, 0x73, 0x2B, 50, 0x1B, 0x31, 5), text("请于十五日内缴纳罚款")), 0);
        int qr = indexOf(out, band(384), 0);
        int suffix = indexOf(out, concat(RESET, bytes(0x1B, 0x61, 0x02, 0x1B, 0x73, 0x2B, 50, 0x1B, 0x31, 5),
                text("厦门市公安局")), 0);
        assertTrue(0 <= title && title < line && line < qr && qr < suffix);
        // 36 bands give 36 × 8 = 288 rows for the QR image.
        assertEquals(36, count(out, band(384)));
    }

    @Test
    public void printTextSendsOneAlignedString() throws Exception {
        WritableNativeMap props = new WritableNativeMap();
        props.putString("align", "center");
        printer.printText("谢谢配合", props);
        // Exact equality: besides the centring bytes, only chroma 50 and line height 5 appear, and
        // nothing else is sent.
        assertTrue(Arrays.equals(concat(RESET, bytes(0x1B, 0x61, 0x01, 0x1B, 0x73, 0x2B, 50, 0x1B, 0x31, 5),
                text("谢谢配合")), js.written()));
    }

    @Test
    public void printBase64ImagePlacesTheImageLeftCentreOrRight() throws Exception {
        int[] firstBlack = new int[3];
        String[] aligns = {"left", "center", "right"};
        for (int i = 0; i < 3; i++) {
            WritableNativeMap props = new WritableNativeMap();
            props.putString("data", "data:image/png;base64," + QR);
            props.putString("align", aligns[i]);
            props.putDouble("ratio", 0.5);
            props.putDouble("rotate", 0);
            printer.printBase64Image(props);
            // These images are decoded as 390-dot-wide bands, not 384.
            boolean[][] dots = image(js.written(), 390);
            firstBlack[i] = 390;
            for (boolean[] row : dots) {
                for (int x = 0; x < 390; x++) {
                    if (row[x]) {
                        firstBlack[i] = Math.min(firstBlack[i], x);
                    }
                }
            }
        }
        // The offsets fit an image 195 dots wide: right alignment starts at 390 − 195 = 195, and
        // centring starts at (390 − 195) / 2 = 97.5, so the expectation allows a tolerance of 1.
        assertEquals(0, firstBlack[0]);
        assertEquals(97, firstBlack[1], 1);
        assertEquals(195, firstBlack[2]);
    }
}
