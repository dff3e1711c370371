package com.soldanor.proxy.socks;

import java.io.IOException;
import java.util.TimerTask;

/**
 * Ends the wait for a PROXY header that did not come in time: if the reader is still reading, its
 * channel is closed, which makes the blocked read fail.
 */
class ReadTimeoutTask extends TimerTask {
    private final ProxyReplyReader reader;

    ReadTimeoutTask(ProxyReplyReader reader) {
        this.reader = reader;
    }

    @Override
    public void run() {
        if (ProxyReplyReader.getReadBuffer(reader) != null) {
            try {
                ProxyReplyReader.getChannel(reader).close();
            } catch (IOException e) {
                // closed anyway
            }
        }
    }
}
