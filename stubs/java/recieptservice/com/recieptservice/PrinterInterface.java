// Stand-in for the recieptservice PrinterInterface AIDL (not served by any registry): Stub is the printer itself and
// records what it is sent in PrintLog; asInterface gives it for any binder that is not already a PrinterInterface.
package recieptservice.com.recieptservice;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface PrinterInterface extends IInterface {
    void setAlignment(int alignment) throws RemoteException;
    void setTextBold(boolean bold) throws RemoteException;
    void setTextSize(float size) throws RemoteException;
    void printText(String text) throws RemoteException;
    void printBitmap(Bitmap bitmap) throws RemoteException;
    void nextLine(int lines) throws RemoteException;

    class Stub extends Binder implements PrinterInterface {
        private static final String DESCRIPTOR = "recieptservice.com.recieptservice.PrinterInterface";

        public Stub() { attachInterface(this, DESCRIPTOR); }

        public static PrinterInterface asInterface(IBinder obj) {
            IInterface local = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof PrinterInterface ? (PrinterInterface) local : new Stub();
        }

        @Override public IBinder asBinder() { return this; }
        @Override public void setAlignment(int alignment) { }
        @Override public void setTextBold(boolean bold) { }
        @Override public void setTextSize(float size) { }
        @Override public void printText(String text) { PrintLog.printed.append(text); }
        @Override public void printBitmap(Bitmap bitmap) { if (bitmap != null) PrintLog.images.incrementAndGet(); }
        @Override public void nextLine(int lines) { for (int i = 0; i < lines; i++) PrintLog.printed.append('\n'); }
    }
}
