/*
 * Copies and pastes plain text through the system clipboard and shows a short toast each time. The
 * ClipboardManager is cached in a static field: copying always refreshes it, while pasting looks
 * it up only when the field is still null.
 */
package com.pelranix.sdmv2.utils.clipboard;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

public class Clipboard {
    private static ClipboardManager clipboardManager;

    // Método para copiar texto al portapapeles
    public static void copyToClipboard(Activity activity, String text) {
        // This overwrites the cached manager on every copy.
        clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("text", text);
        clipboardManager.setPrimaryClip(clipData);
        Toast.makeText(activity, "Texto copiado", Toast.LENGTH_SHORT).show();
    }

    public static String pasteFromClipboard(Activity activity) {
        // The manager is reused if a copy or an earlier paste already stored it.
        ClipboardManager clipboardManager = getClipboardManager();
        if (clipboardManager == null) {
            clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            Clipboard.clipboardManager = clipboardManager;
        }
        ClipData clipData = clipboardManager.getPrimaryClip();

        // The result stays an empty string when the clipboard is empty or its first item has no
        // text, for example an item that holds only a URI.
        String pastedText = "";
        if (clipData != null) {
            // Only the first item of the clip is read.
            ClipData.Item item = clipData.getItemAt(0);
            if (item != null && item.getText() != null) {
                pastedText = item.getText().toString();
            }
        }

        // The toast appears even when nothing was pasted.
        Toast.makeText(activity, "Texto pegado", Toast.LENGTH_SHORT).show();
        return pastedText;
    }

    private static ClipboardManager getClipboardManager() {
        return clipboardManager;
    }
}
