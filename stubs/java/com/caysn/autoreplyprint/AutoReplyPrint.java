// Stand-in for Caysn AutoReplyPrint (not served by any registry): the JNA interface, with an INSTANCE in plain Java
// whose Bluetooth ports open against any address and record what is printed in PrintLog.
package com.caysn.autoreplyprint;

import android.graphics.Bitmap;

import com.sun.jna.Pointer;

public interface AutoReplyPrint {
    AutoReplyPrint INSTANCE = new Recorder();

    Pointer CP_Port_OpenBtSpp(String address, int autoReplyMode);
    boolean CP_Port_IsOpened(Pointer handle);
    boolean CP_Port_Close(Pointer handle);
    int CP_Pos_QueryRTStatus(Pointer handle, int timeout);
    boolean CP_Pos_QueryPrintResult(Pointer handle, int timeout);
    boolean CP_Printer_ClearPrinterBuffer(Pointer handle);
    boolean CP_Pos_SetAlignment(Pointer handle, int alignment);
    boolean CP_Pos_SetTextBold(Pointer handle, int bold);
    boolean CP_Pos_SetTextScale(Pointer handle, int widthScale, int heightScale);
    int CP_Pos_PrintText(Pointer handle, String str);
    boolean CP_Pos_FeedLine(Pointer handle, int numLines);
    boolean CP_Pos_PrintHorizontalLineSpecifyThickness(Pointer handle, int startPos, int endPos, int thickness);
    boolean CP_Pos_SetBarcodeUnitWidth(Pointer handle, int width);
    boolean CP_Pos_PrintQRCode(Pointer handle, int version, int ecc, String str);

    class CP_Pos_PrintRasterImageFromData_Helper {
        /**
         * The width, height, binarization and compression arguments are ignored here, whereas the
         * real helper uses them to turn the bitmap into raster data for the printer; this stub
         * only checks the handle and bitmap and counts one image.
         */
        public static boolean PrintRasterImageFromBitmap(Pointer handle, int width, int height, Bitmap bitmap, int binaryzationMethod, int compressionMethod) {
            if (!INSTANCE.CP_Port_IsOpened(handle) || bitmap == null) return false;
            PrintLog.images.incrementAndGet();
            return true;
        }
    }

    class Recorder implements AutoReplyPrint {
        private static final java.util.Set<Long> open = java.util.Collections.synchronizedSet(new java.util.HashSet<>());
        private static long next;

        private static boolean opened(Pointer h) { return h != null && open.contains(Pointer.nativeValue(h)); }

        public synchronized Pointer CP_Port_OpenBtSpp(String address, int autoReplyMode) { open.add(++next); return new Pointer(next); }
        public boolean CP_Port_IsOpened(Pointer h) { return opened(h); }
        public boolean CP_Port_Close(Pointer h) { return h != null && open.remove(Pointer.nativeValue(h)); }
        public int CP_Pos_QueryRTStatus(Pointer h, int timeout) { return opened(h) ? 1 : 0; }
        public boolean CP_Pos_QueryPrintResult(Pointer h, int timeout) { return opened(h); }
        public boolean CP_Printer_ClearPrinterBuffer(Pointer h) { return opened(h); }
        public boolean CP_Pos_SetAlignment(Pointer h, int alignment) { return opened(h); }
        public boolean CP_Pos_SetTextBold(Pointer h, int bold) { return opened(h); }
        public boolean CP_Pos_SetTextScale(Pointer h, int w, int hs) { return opened(h); }
        public int CP_Pos_PrintText(Pointer h, String str) {
            if (!opened(h) || str == null) return 0;
            PrintLog.printed.append(str);
            return str.length();
        }
        public boolean CP_Pos_FeedLine(Pointer h, int numLines) {
            if (!opened(h)) return false;
            for (int i = 0; i < numLines; i++) PrintLog.printed.append('\n');
            return true;
        }
        public boolean CP_Pos_PrintHorizontalLineSpecifyThickness(Pointer h, int start, int end, int thickness) { return opened(h); }
        public boolean CP_Pos_SetBarcodeUnitWidth(Pointer h, int width) { return opened(h); }
        public boolean CP_Pos_PrintQRCode(Pointer h, int version, int ecc, String str) {
            if (!opened(h)) return false;
            PrintLog.images.incrementAndGet();
            return true;
        }
    }
}
