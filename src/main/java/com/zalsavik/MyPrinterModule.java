/*
 * Turns JavaScript print requests into commands for a receipt printer. Plain lines go out as
 * styled text. Headers, stamp blocks, the ewm image and pictures are first drawn onto Android
 * bitmaps, starting from drawable backgrounds, and then sent as bitmaps. print runs the header
 * image, the content lines and the stamp block in that order, and printFine runs the title, lines,
 * ewm image and suffix lines in order. The only instance state is the isRunning flag: printLines
 * sets it, a timer clears it, and print reads it. Connection and no-paper errors are caught inside
 * each step, so one failed step does not stop the later steps of a composed job.
 */
package com.zalsavik;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.priteria.hitownsdk.PriteriaAC3508Control;
import com.xmcboss.AppUtils;
import com.xmcboss.lawenforce.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Bridge module exposing the printer to JavaScript. Every print call drives the shared
 * PriteriaAC3508Control instance, so alignment, size and chroma set by one call carry over to the
 * next unless that call sets them again.
 */
public class MyPrinterModule extends ReactContextBaseJavaModule {

    public MyPrinterModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * The message is shown as a short toast and also logged at error level, so device failures
     * show both on screen and in logcat.
     */
    protected void showToast(String msg) {
        Toast.makeText(getReactApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        Log.e("RRRRRRRRRRRRRRRRGISTER", msg);
    }

    /**
     * Blocks the calling thread for m milliseconds between printer commands; an interruption is
     * swallowed after its stack trace is printed, so callers cannot tell if the pause was cut
     * short.
     */
    private void sleepThread(long m)
    {
        try {
            Thread.sleep(m);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Busy flag. printLines sets it and clears it again, either through its timer once the
     * estimated print time has passed or at once on a device error. Only print reads it.
     */
    private boolean isRunning = false;
    /**
     * The flag is raised only inside printLines, so the header image is printed before it is set,
     * and a call whose contents array is empty never sets it.
     */
    @ReactMethod
    public void print(String cloudEnv, String number, String title, String username, ReadableArray contents, String signatureSrc) {

        // While an earlier job is still inside its timer window, nothing is printed and only a
        // busy toast appears.
        if (isRunning){
            showToast("设备正在打印");
        } else {
            printStampTitle(number, title);
            printLines(contents);
            printStamp(cloudEnv, number, username, signatureSrc);
        }
    }

    /**
     * Each map is read for textAlign, fontSize, chroma, letterSpace, lineHeight and text. An empty
     * array does nothing and leaves isRunning unchanged.
     */
    @ReactMethod
    public void printLines(ReadableArray contents) {
        if(contents.size() > 0){
            isRunning = true;
            // Counts lines longer than 100 characters; each one adds 50 ms to the busy window
            // computed below.
            int longLineNumber = 0;
            try {
                ReadableMap content;
                for (int i = 0; i < contents.size(); i++) {
                    content = contents.getMap(i);
                    // Any textAlign other than exactly "left" or "right", including null, falls
                    // back to center.
                    String textAlign = content.getString("textAlign");
                    if ("left".equals(textAlign)) {
                        PriteriaAC3508Control.getInstance().alignLeft();
                    } else if ("right".equals(textAlign)) {
                        PriteriaAC3508Control.getInstance().alignRight();
                    } else {
                        PriteriaAC3508Control.getInstance().alignCenter();
                    }

                    // Size, chroma and spacing are sent again for every line, so each line carries
                    // its own style on the shared printer.
                    PriteriaAC3508Control.getInstance().setTextSize(content.getInt("fontSize"));
                    PriteriaAC3508Control.getInstance().setTextChroma(content.getInt("chroma"));
                    PriteriaAC3508Control.getInstance().setTextDistance(content.getInt("letterSpace"), content.getInt("lineHeight"));
                    String text = content.getString("text");
                    // An empty text line is sent as an end1 call instead of printing an empty
                    // string.
                    if("".equals(text)){
                        PriteriaAC3508Control.getInstance().end1();
                    } else {
                        PriteriaAC3508Control.getInstance().printText(content.getString("text") + "\n");
                    }
                    // The 50 ms pause comes after the long line is sent and before the next line's
                    // settings go out.
                    if (text.length() > 100) { // 长文本等待50毫秒
                        sleepThread(50);
                        longLineNumber++;
                    }
                }

                // A one-shot timer clears the busy flag, and cancelling it inside run ends the
                // timer's thread once the task has fired.
                final Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        isRunning = false;
                        timer.cancel();
                    }
                };
                // Example: two long lines give 2 * 50 + 3000 = 3100 ms before print accepts a new
                // job.
                long delay = longLineNumber * 50 + 3000;
                timer.schedule(task, delay);
            } catch (IOException e) {
                isRunning = false;
                e.printStackTrace();
                showToast("打印设备：连接异常");
            } catch (PriteriaAC3508Control.NoPaperException e) {
                isRunning = false;
                e.printStackTrace();
                showToast("打印设备：无纸提示");
            }
        }
    }

    /**
     * Reads an image file from the path src, turns it into a two-tone bitmap and prints it. A
     * failure to open or read the file is only logged, with no toast.
     */
    @ReactMethod
    public void printPicture(String src) {
        try {
            FileInputStream stream = new FileInputStream(src);
            Bitmap pBitmap = BitmapFactory.decodeStream(stream);
            stream.close();
            if (pBitmap == null) {
                showToast("打印设备：文书不存在");
            } else {
                // A mutable ARGB_8888 copy is needed because getSingleColorBitmap writes pixels
                // back with setPixels, which throws on an immutable bitmap.
                Bitmap processedBitmap = pBitmap.copy(Bitmap.Config.ARGB_8888, true);
                int backgroundColor = Color.WHITE;
                // Pixels exactly equal to white stay white and every other pixel becomes black.
                final Bitmap bitmap = getSingleColorBitmap(processedBitmap, backgroundColor);
                Log.d("lawenforce", "加载文件成功");
                try {
                    PriteriaAC3508Control.getInstance().printBitmap(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                    showToast("打印设备：连接异常");
                } catch (PriteriaAC3508Control.NoPaperException e) {
                    e.printStackTrace();
                    showToast("打印设备：无纸提示");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("lawenforce", "加载文件失败");
        }
    }

    /**
     * Draws number near the top and title near the bottom of the header background, each centred
     * horizontally, then prints the result scaled by 0.48. Any exception while composing is only
     * printed to the stack trace.
     */
    @ReactMethod
    public void printStampTitle(String number, String title) {
        try{
            Bitmap iBitmap = BitmapFactory.decodeResource(getReactApplicationContext().getResources(), R.drawable.writtitle_background);
            Bitmap pBitmap = Bitmap.createBitmap(iBitmap.getWidth(), iBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(pBitmap);

            canvas.drawBitmap(iBitmap,0,0,null);

            Typeface typeface = Typeface.create("宋体", Typeface.NORMAL);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.rgb(110, 110, 110));
            paint.setTypeface(typeface);
            paint.setFakeBoldText(false);
            paint.setTextSize(63F);
            Rect bounds = new Rect();
            // The text bounds give the ink width. For example, an 800 px wide background and 300
            // px of text give x = (800 - 300) / 2 = 250. Using the text height as the baseline
            // places the number just inside the top edge.
            paint.getTextBounds(number, 0, number.length(), bounds);
            canvas.drawText(number,
                    (pBitmap.getWidth() - bounds.width()) / 2,
                    bounds.height(),
                    paint);
            paint.setTextSize(55F);
            Rect bounds2 = new Rect();
            paint.getTextBounds(title, 0, title.length(), bounds2);
            // The title baseline sits at height - textHeight + 30; a 400 px background with 50 px
            // text puts it at 380.
            canvas.drawText(title,
                    (pBitmap.getWidth() - bounds2.width()) / 2,
                    pBitmap.getHeight() - bounds2.height() + 30,
                    paint);

            canvas.save();
            canvas.restore();
            try {
                PriteriaAC3508Control.getInstance().alignLeft();
                PriteriaAC3508Control.getInstance().setTextChroma(22);
                PriteriaAC3508Control.getInstance().printBitmap(AppUtils.scaleBitmap(pBitmap, 0.48F));
                // The 50 ms pause after sending the header bitmap comes before print moves on to
                // the content lines.
                sleepThread(50);
            } catch (IOException e) {
                e.printStackTrace();
                showToast("打印设备：连接异常");
            } catch (PriteriaAC3508Control.NoPaperException e) {
                e.printStackTrace();
                showToast("打印设备：无纸提示");
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Composes the stamp block on its background: an optional signature, the stamp image chosen by
     * cloudEnv, the number and username right-aligned near the bottom, and a fixed label at the
     * top left. The block is then printed and followed by two end1 calls.
     */
    @ReactMethod
    public void printStamp(String cloudEnv, String number, String username, String signatureSrc) {
        try{
            Bitmap iBitmap = BitmapFactory.decodeResource(getReactApplicationContext().getResources(), R.drawable.stamp_background);
            Bitmap iBitmap2 = BitmapFactory.decodeResource(getReactApplicationContext().getResources(), R.drawable.test_stamp);
            // Only the exact string "production" selects the formal stamp; anything else,
            // including null, keeps the test stamp.
            if ("production".equals(cloudEnv)){
                iBitmap2 = BitmapFactory.decodeResource(getReactApplicationContext().getResources(), R.drawable.formal_stamp);
            }

            int i1width = iBitmap.getWidth();
            int i1height = iBitmap.getHeight();

            Bitmap pBitmap = Bitmap.createBitmap(i1width, i1height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(pBitmap);
            canvas.drawBitmap(iBitmap,0,0,null);

            // 在此添加电子签名
            if (signatureSrc != null && !signatureSrc.isEmpty()){
                Log.d("LawPrint", signatureSrc);
                // signatureSrc is read as "prefix,base64" and only the part after the first comma
                // is decoded. With no comma, index 1 throws, the outer catch takes the exception,
                // and the whole block is skipped.
                byte[] bytes = Base64.decode(signatureSrc.split(",")[1], Base64.DEFAULT);
                Bitmap iSignature = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                int isHeight = iSignature.getHeight();
                // 调整图片尺寸
                iSignature = AppUtils.scaleBitmap(iSignature, (i1width * 0.7F) / isHeight);
                // 旋转
                iSignature = AppUtils.rotateBitmap(iSignature, 90F);
                // The signature's left edge sits at 30% of the background width, 180 px for a 600
                // px background.
                canvas.drawBitmap(iSignature, i1width * 0.3F, 0, null);
            }

            // 印章
            canvas.drawBitmap(iBitmap2,0, 340 ,null);

            Typeface typeface = Typeface.create("宋体", Typeface.NORMAL);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.rgb(110, 110, 110));
            paint.setTextSize(48F);
            paint.setTypeface(typeface);
            paint.setFakeBoldText(false);

            Rect bounds = new Rect();
            paint.getTextBounds(username, 0, username.length(), bounds);
            // x = width - textWidth right-aligns the text. With a 500 px tall background and 40 px
            // text, the username baseline is at 460 and the number's, 55 px higher, at 405.
            canvas.drawText(username,pBitmap.getWidth() - bounds.width(), pBitmap.getHeight() - bounds.height() - 0, paint);

            Rect bounds2 = new Rect();
            paint.getTextBounds(number, 0, number.length(), bounds2);
            canvas.drawText(number,pBitmap.getWidth() - bounds2.width(), pBitmap.getHeight()- bounds2.height() - 0 - 55, paint);

            Rect bounds3 = new Rect();
            String str = "受送达人（签章）：";
            paint.getTextBounds(str, 0, str.length(), bounds3);
            // The label is drawn at the fixed point (0, 100) whatever its measured size.
            canvas.drawText(str,0,100, paint);

            canvas.save();
            canvas.restore();

            try {
                PriteriaAC3508Control.getInstance().alignLeft();
                PriteriaAC3508Control.getInstance().setTextChroma(22);
                PriteriaAC3508Control.getInstance().printBitmap(AppUtils.scaleBitmap(pBitmap, 0.48F));
                PriteriaAC3508Control.getInstance().end1();
                PriteriaAC3508Control.getInstance().end1();
            } catch (IOException e) {
                e.printStackTrace();
                showToast("打印设备：连接异常");
            } catch (PriteriaAC3508Control.NoPaperException e) {
                e.printStackTrace();
                showToast("打印设备：无纸提示");
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Each step returns early when its value is null or empty, so a job with no ewm prints only
     * text. This path never touches isRunning, so print's busy check does not block it and it does
     * not block print.
     */
    @ReactMethod
    public void printFine(ReadableMap optionObj) {
        String title = optionObj.getString("title");
        ReadableArray lines = optionObj.getArray("lines");
        String ewm = optionObj.getString("ewm");
        ReadableArray suffix = optionObj.getArray("suffix");

        printFineTitle(title);
        printFineLines(lines);
        printFineEwm(ewm);
        printFineLines(suffix);
    }

    /**
     * Starts with an end1 call, then prints the title centred at size 1, chroma 100 and spacing
     * (1, 5); a null or empty title prints nothing.
     */
    @ReactMethod
    public void printFineTitle(String title) {
        if(title != null && title.length() != 0){
            try {
                PriteriaAC3508Control.getInstance().end1();
                PriteriaAC3508Control.getInstance().alignCenter();
                PriteriaAC3508Control.getInstance().setTextSize(1);
                PriteriaAC3508Control.getInstance().setTextChroma(100);
                PriteriaAC3508Control.getInstance().setTextDistance(1, 5);
                PriteriaAC3508Control.getInstance().printText(title + "\n");
                sleepThread(50);
            } catch (IOException e) {
                e.printStackTrace();
                showToast("打印设备：连接异常");
            } catch (PriteriaAC3508Control.NoPaperException e) {
                e.printStackTrace();
                showToast("打印设备：无纸提示");
            }
        }
    }

    /**
     * Alignment is reset to left for every line before center or right is applied, so a missing or
     * unknown align gives left. printLines falls back to center instead.
     */
    @ReactMethod
    public void printFineLines(ReadableArray lines) {
        if(lines != null && lines.size() > 0){
            try {
                ReadableMap line;
                for (int i = 0; i < lines.size(); i++) {
                    line = lines.getMap(i);
                    String align = line.getString("align");

                    PriteriaAC3508Control.getInstance().alignLeft();
                    if(align != null && align.length() != 0){
                        if("center".equals(align)){
                            PriteriaAC3508Control.getInstance().alignCenter();
                        } else if("right".equals(align)){
                            PriteriaAC3508Control.getInstance().alignRight();
                        }
                    }
                    PriteriaAC3508Control.getInstance().setTextSize(1);
                    PriteriaAC3508Control.getInstance().setTextChroma(50);
                    PriteriaAC3508Control.getInstance().setTextDistance(0, 5);
                    // Empty and long lines are handled as in printLines, but no busy flag or timer
                    // is involved.
                    String text = line.getString("text");
                    if("".equals(text)){
                        PriteriaAC3508Control.getInstance().end1();
                    } else {
                        PriteriaAC3508Control.getInstance().printText(text + "\n");
                    }
                    if (text.length() > 100) { // 长文本等待50毫秒
                        sleepThread(50);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                showToast("打印设备：连接异常");
            } catch (PriteriaAC3508Control.NoPaperException e) {
                e.printStackTrace();
                showToast("打印设备：无纸提示");
            }
        }
    }

    /**
     * ewm is decoded as plain base64 with no prefix, unlike the signature in printStamp.
     */
    @ReactMethod
    public void printFineEwm(String ewm) {
        if(ewm != null && ewm.length() != 0){
            Bitmap iBitmap = BitmapFactory.decodeResource(getReactApplicationContext().getResources(), R.drawable.ewm_background);

            int i1width = iBitmap.getWidth();
            int i1height = iBitmap.getHeight();

            Bitmap pBitmap = Bitmap.createBitmap(i1width, i1height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(pBitmap);
            canvas.drawBitmap(iBitmap,0,0,null);

            // 在此添加二维码图标
            byte[] bytes = Base64.decode(ewm, Base64.DEFAULT);
            Bitmap iEwm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            int isHeight = iEwm.getHeight();
            // 调整图片尺寸
            iEwm = AppUtils.scaleBitmap(iEwm, (i1width * 0.7F) / isHeight);
            canvas.drawBitmap(iEwm, i1width * 0.15F, 0, null);

            canvas.save();
            canvas.restore();

            try {
                PriteriaAC3508Control.getInstance().alignLeft();
                PriteriaAC3508Control.getInstance().setTextChroma(22);
                PriteriaAC3508Control.getInstance().printBitmap(AppUtils.scaleBitmap(pBitmap, 0.48F));
                PriteriaAC3508Control.getInstance().end1();
            } catch (IOException e) {
                e.printStackTrace();
                showToast("打印设备：连接异常");
            } catch (PriteriaAC3508Control.NoPaperException e) {
                e.printStackTrace();
                showToast("打印设备：无纸提示");
            }
        }
    }

    /**
     * Prints one line in the same style printFineLines uses: alignment reset to left and then
     * optionally changed, size 1, chroma 50 and spacing (0, 5).
     */
    @ReactMethod
    public void printText(String text, ReadableMap props) {
        try{
            String align = props.getString("align");

            PriteriaAC3508Control.getInstance().alignLeft();
            if(align != null && align.length() != 0){
                if("center".equals(align)){
                    PriteriaAC3508Control.getInstance().alignCenter();
                } else if("right".equals(align)){
                    PriteriaAC3508Control.getInstance().alignRight();
                }
            }
            PriteriaAC3508Control.getInstance().setTextSize(1);
            PriteriaAC3508Control.getInstance().setTextChroma(50);
            PriteriaAC3508Control.getInstance().setTextDistance(0, 5);
            if("".equals(text)){
                PriteriaAC3508Control.getInstance().end1();
            } else {
                PriteriaAC3508Control.getInstance().printText(text + "\n");
            }
            if (text.length() > 100) { // 长文本等待50毫秒
                sleepThread(50);
            }
        } catch (IOException e) {
            e.printStackTrace();
            showToast("打印设备：连接异常");
        } catch (PriteriaAC3508Control.NoPaperException e) {
            e.printStackTrace();
            showToast("打印设备：无纸提示");
        }
    }

    @ReactMethod
    public void printBase64Image(ReadableMap propsMap) throws Exception {
        String base64 = propsMap.getString("data");
        String align = propsMap.getString("align");
        float ratio = (float) propsMap.getDouble("ratio");
        float rotate = (float) propsMap.getDouble("rotate");

        // The prefix is stripped only when the string splits into exactly two parts;
        // "data:image/png;base64,AAAA" keeps "AAAA", while a string with two commas is decoded
        // whole.
        if (base64.contains(",")) {
            String[] parts = base64.split(",");
            if (parts.length == 2) {
                base64 = parts[1];
            }
        }
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        Bitmap iSignature = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // The image is rotated before scaling, so ratio applies to the rotated width.
        iSignature = AppUtils.rotateBitmap(iSignature, rotate);
        int isWidth = iSignature.getWidth();
        // The factor is 390 * ratio / width; a ratio of 0.5 and a rotated width of 260 px give
        // 0.75.
        iSignature = AppUtils.scaleBitmap(iSignature, (390 * ratio) / isWidth);

        Bitmap pBitmap = Bitmap.createBitmap(390, iSignature.getHeight(), Bitmap.Config.ARGB_8888);
        // A freshly created ARGB_8888 bitmap starts fully transparent, so it is filled white to
        // give the uncovered area a white background.
        pBitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(pBitmap);
        if ("right".equals(align)){
            // If the scaled image is 195 px wide, right alignment puts it at x = 195 and center at
            // x = 97.5; any other align value puts it at x = 0.
            canvas.drawBitmap(iSignature, 390F - iSignature.getWidth(), 0, null);
        } else if ("center".equals(align)){
            canvas.drawBitmap(iSignature, (390F - iSignature.getWidth()) / 2f, 0, null);
        } else {
           canvas.drawBitmap(iSignature, 0, 0, null);
        }
        canvas.save();
        canvas.restore();
        try {
            PriteriaAC3508Control.getInstance().alignLeft();
            PriteriaAC3508Control.getInstance().setTextChroma(22);
            // Unlike the composed blocks, this canvas is sent without the 0.48 scaling.
            PriteriaAC3508Control.getInstance().printBitmap(pBitmap);
        } catch (IOException e) {
            e.printStackTrace();
            showToast("打印设备：连接异常");
        } catch (PriteriaAC3508Control.NoPaperException e) {
            e.printStackTrace();
            showToast("打印设备：无纸提示");
        }
    }

    /**
     * Rewrites bitmap in place: every pixel exactly equal to keyColor becomes white and every
     * other pixel becomes black. The comparison includes alpha, so a near-white 0xFFFEFEFE pixel
     * turns black. When every pixel matches keyColor, it returns null and leaves the bitmap
     * unchanged.
     */
    private Bitmap getSingleColorBitmap(Bitmap bitmap, int keyColor) {
        boolean singleColor = true;
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        for (int h = 0; h < bitmap.getHeight(); h++) {
            for (int w = 0; w < bitmap.getWidth(); w++) {
                // The index is row-major, h * width + w, matching the stride of width that
                // setPixels uses below.
                int key = h * bitmap.getWidth() + w;
                pixels[key] = Color.WHITE;
                if (bitmap.getPixel(w, h) != keyColor) {
                    pixels[key] = Color.BLACK;
                    singleColor = false;
                }
            }
        }
        if (singleColor) {
            return null;
        }
        bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return bitmap;
    }

    /**
     * JavaScript reaches this module as NativeModules.MyPrinter.
     */
    @Override
    public String getName() {
        return "MyPrinter";
    }
}
