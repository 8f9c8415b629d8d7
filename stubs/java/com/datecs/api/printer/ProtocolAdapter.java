// Stand-in for the Datecs printer API's ProtocolAdapter (not served by any registry): the printer speaks raw, so the
// protocol is off and the streams are passed through.
package com.datecs.api.printer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ProtocolAdapter {
    private final InputStream in;
    private final OutputStream out;

    public ProtocolAdapter(InputStream in, OutputStream out) { this.in = in; this.out = out; }

    public boolean isProtocolEnabled() { return false; }

    public Channel getChannel(int id) { return new Channel(); }

    public InputStream getRawInputStream() { return in; }

    public OutputStream getRawOutputStream() { return out; }

    public void release() { }

    public interface ChannelListener {
        void onReadEncryptedCard();
        void onReadCard();
        void onReadBarcode();
        void onPaperReady(boolean ready);
        void onOverHeated(boolean overheated);
        void onLowBattery(boolean lowBattery);
    }

    public class Channel {
        private ChannelListener listener;

        public void setListener(ChannelListener listener) { this.listener = listener; }

        /** No events come from a raw printer. */
        public void pullEvent() throws IOException { }

        public InputStream getInputStream() { return in; }

        public OutputStream getOutputStream() { return out; }
    }
}
