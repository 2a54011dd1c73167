/*
 * Stand-in for the terminal's serial port (/dev/ttyHSL1) and the printer/scanner board behind it,
 * a device that this JVM does not have. Every byte written goes to the file named by the system
 * property hitown.out, when set, and the board answers as follows:
 * - battery query: its level frame, with the level from hitown.battery, when set;
 * - scan: a 0x7B frame holding the bytes of hitown.barcode and a check byte, when set;
 * - any other 0x17 0x17 frame: its echo;
 * - status (0x1B 0x76): one byte, 1 when paper is in, 0 when hitown.paper=0;
 * - nothing to answer: the XON byte 0x11 (ready).
 */
package com.priteria.hitownsdk;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class PartsManager {
    private static final byte[] BATTERY_QUERY = {0x17, 0x17, 0x00, 0x04, (byte) 0x9A, 0x01, 0x02, 0x05};
    private static final byte[] SCAN = {0x17, 0x17, 0x00, 0x04, 0x7A, 0x03, 0x01, (byte) 0x82};
    private static final byte[] XON = {0x11};

    private byte[] reply = XON;
    private int replied = 0;

    public boolean init(String device) {
        return true;
    }

    public synchronized void write(byte[] data) {
        String out = System.getProperty("hitown.out");
        if (out != null) {
            try (FileOutputStream stream = new FileOutputStream(out, true)) {
                stream.write(data);
            } catch (IOException e) {
                throw new IllegalStateException("cannot write " + out, e);
            }
        }
        reply = answer(data);
        replied = 0;
    }

    /** Hands over what is left of the reply to the last command, at most buffer.length bytes. */
    public synchronized int read_mini(byte[] buffer) {
        if (replied == reply.length) {
            reply = XON;
            replied = 0;
        }
        int len = Math.min(buffer.length, reply.length - replied);
        System.arraycopy(reply, replied, buffer, 0, len);
        replied += len;
        return len;
    }

    public void release() {
    }

    private static byte[] answer(byte[] command) {
        String battery = System.getProperty("hitown.battery");
        String barcode = System.getProperty("hitown.barcode");
        if (Arrays.equals(command, BATTERY_QUERY)) {
            return battery == null ? XON : new byte[]{0x17, 0x17, 0x00, 0x0C, (byte) 0x9B, 0x01, 0x02, 0x00, 0x00,
                    (byte) Integer.parseInt(battery), 0x00, 0x01};
        }
        if (Arrays.equals(command, SCAN)) {
            if (barcode == null) {
                return XON;
            }
            byte[] code = barcode.getBytes(StandardCharsets.UTF_8);
            byte[] frame = Arrays.copyOf(new byte[]{0x17, 0x17, 0x00, (byte) (code.length + 2), 0x7B}, code.length + 6);
            System.arraycopy(code, 0, frame, 5, code.length);
            for (byte b : code) {
                frame[frame.length - 1] ^= b;
            }
            return frame;
        }
        if (command.length >= 2 && command[0] == 0x17 && command[1] == 0x17) {
            return command.clone();
        }
        if (command.length == 2 && command[0] == 0x1B && command[1] == 0x76) {
            return new byte[]{(byte) ("0".equals(System.getProperty("hitown.paper")) ? 0 : 1)};
        }
        return XON;
    }
}
