/*
 * Static helpers that drive a printer handle through the AutoReplyPrint native library, each
 * setting printer state and then sending text, a QR code, an image or a rule. Alignment, bold and
 * scale are held by the printer between calls, so each helper's output depends on what earlier
 * calls left set. PrintTitle leaves bold and centering on, while PrintNormalText resets scale,
 * alignment and bold before printing.
 */
package com.pelranix.sdmv2.repositories.print.printer2Connect;

import android.graphics.Bitmap;

import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.utils.image.ImageUtil;
import com.caysn.autoreplyprint.AutoReplyPrint;
import com.sun.jna.Pointer;

public class P2ConnectUtils {

    public static void PrintQRCode(Pointer hPrinter, String qrcodeTextUTF16LE) {
        // The barcode unit width is set first so that the QR code printed next uses it.
        AutoReplyPrint.INSTANCE.CP_Pos_SetBarcodeUnitWidth(hPrinter, 6);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintQRCode(hPrinter, 10, 1, qrcodeTextUTF16LE);
    }

    public static void PrintImage(Pointer hPrinter, Bitmap bitmap) {

        // A null bitmap prints nothing and sends no commands.
        if (bitmap != null) {
            int POS_CENTER = 1;
            int RASTER_MODE = 0;

            // The image is scaled to 384 pixels wide before its actual width and height are passed
            // to the raster call.
            Bitmap bitmap2 = ImageUtil.scaleImageToWidth(bitmap, 384);

            AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hPrinter, POS_CENTER);
            AutoReplyPrint.CP_Pos_PrintRasterImageFromData_Helper.PrintRasterImageFromBitmap(hPrinter, bitmap2.getWidth(), bitmap2.getHeight(), bitmap2, RASTER_MODE | 0x02, 0);
        }

    }


    public static void PrintChartLine(Pointer hPrinter, String chart, int characterCount) {
        // The chart string is repeated characterCount times, so "-" with 32 prints a 32-character
        // rule, and then one line is fed.
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hPrinter, ADGString.repeat(chart, characterCount));
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hPrinter, 1);
    }

    public static void PrintHorizontalLine(Pointer hPrinter, int width) {
        // The width argument is passed as the thickness, and the line spans positions 0 to 575.
        AutoReplyPrint.INSTANCE.CP_Pos_PrintHorizontalLineSpecifyThickness(hPrinter, 0, 575, width);
        AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(hPrinter, 1);
    }

    public static void PrintTitle(Pointer hPrinter, String title) {

        int POS_CENTER = 1;

        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hPrinter, POS_CENTER);

        // Bold and centering stay set after this returns, so the next helper must reset them.
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(hPrinter, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hPrinter, 1, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hPrinter, title);
    }

    public static void PrintNormalText(Pointer hPrinter, String txt) {

        int POS_LEFT_SIDE = 0;

        // All three settings are reset here, so the text prints the same whatever an earlier title
        // or header left set.
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(hPrinter, 0, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hPrinter, POS_LEFT_SIDE);
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(hPrinter, 0);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hPrinter, txt);
    }

    public static void PrintDetailsHeader(Pointer hPrinter, String title) {

        int POS_LEFT_SIDE = 0;

        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(hPrinter, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(hPrinter, POS_LEFT_SIDE);
        AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hPrinter, title);
        // Bold is switched off after printing, but left alignment stays set.
        AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(hPrinter, 0);
    }
}
