package com.xmcboss.lawenforce;

import java.nio.charset.Charset;
import java.util.Arrays;

/** Test helper: reads commands, text and images back from the bytes that reached the board. */
public class Board {
    public static final Charset GBK = Charset.forName("GBK");

    public static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    public static byte[] concat(byte[]... parts) {
        byte[] all = new byte[0];
        for (byte[] part : parts) {
            all = Arrays.copyOf(all, all.length + part.length);
            System.arraycopy(part, 0, all, all.length - part.length, part.length);
        }
        return all;
    }

    public static int indexOf(byte[] out, byte[] part, int from) {
        search:
        for (int i = from; i <= out.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (out[i + j] != part[j]) {
                    continue search;
                }
            }
            return i;
        }
        return -1;
    }

    public static int count(byte[] out, byte[] part) {
        int n = 0;
        for (int i = indexOf(out, part, 0); i >= 0; i = indexOf(out, part, i + 1)) {
            n++;
        }
        return n;
    }

    /** The header of one 8-dot band of an image the given number of dots wide. */
    public static byte[] band(int width) {
        return bytes(0x00, 0x1B, 0x2A, 0x01, width & 0xFF, width >> 8);
    }

    /** The dots of every band of that width, in order: [y][x], true for black. */
    public static boolean[][] image(byte[] out, int width) {
        boolean[][] dots = new boolean[count(out, band(width)) * 8][width];
        int at = -1;
        for (int y = 0; y < dots.length; y++) {
            if (y % 8 == 0) {
                at = indexOf(out, band(width), at + 1);
            }
            for (int x = 0; x < width; x++) {
                dots[y][x] = (out[at + 6 + x] & (0x80 >> (y % 8))) != 0;
            }
        }
        return dots;
    }

    public static int blackDots(boolean[][] dots, int x0, int y0, int x1, int y1) {
        int n = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                n += dots[y][x] ? 1 : 0;
            }
        }
        return n;
    }
}
