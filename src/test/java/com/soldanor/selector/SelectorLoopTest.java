package com.soldanor.selector;

import static org.junit.Assert.*;

import com.soldanor.listener.CloseReason;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.channels.Pipe;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import org.junit.Test;

public class SelectorLoopTest {
  /** A session within its timeout; it notes being shut down. */
  static class LiveSession implements Session {
    boolean shutDown;
    public Socket getSocket() { return null; }
    public Object getHandle() { return this; }
    public boolean checkTimeout(long now) { return false; }
    public void setCloseCause(CloseReason reason) {}
    public void setCloseCause(IOException cause) {}
    public void shutdown(Throwable cause, boolean orderly) { shutDown = true; }
    /**
     * isClosed follows shutDown, so a session that has been shut down also reads as closed.
     */
    public boolean isClosed() { return shutDown; }
    public boolean isGracefullyClosed() { return false; }
    public boolean isClosedByPeer() { return false; }
    public void setKey(SelectionKey key) {}
    public boolean register(Selector selector, int ops) { return false; }
  }

  @Test
  public void theTrackingScanLeavesALiveSessionOpen() throws Exception {
    SelectorLoop loop = new SelectorLoop("scan", null, true, true);
    Pipe pipe = Pipe.open();
    pipe.source().configureBlocking(false);
    LiveSession session = new LiveSession();
    // The session rides as the key's attachment; nothing is written to the sink, so the channel
    // never becomes readable.
    pipe.source().register(loop.getSelector(), SelectionKey.OP_READ, session);
    Field nextRun = SelectorLoop.class.getDeclaredField("nextRun");
    nextRun.setAccessible(true);
    nextRun.setLong(loop, 0); // the scan is due at once
    // A wakeup issued before select makes that select return at once instead of blocking, since no
    // channel is ready.
    loop.getSelector().wakeup();
    loop.select(null, null, null);

    assertFalse(session.shutDown);
    // The test closes the selector and both pipe ends itself once the assert is done.
    loop.getSelector().close();
    pipe.source().close();
    pipe.sink().close();
  }

  @Test
  public void rebuildingGoesPastAKeyWithNoAttachment() throws Exception {
    SelectorLoop loop = new SelectorLoop("rebuild", null, false, false);
    Selector old = loop.getSelector();
    Pipe pipe = Pipe.open();
    pipe.source().configureBlocking(false);
    // Registered without an attachment, so this key's attachment is null while the selector is
    // rebuilt.
    pipe.source().register(old, SelectionKey.OP_READ);
    loop.rebuildSelector(null);

    // The old selector is expected to be closed and replaced by a different instance.
    assertFalse(old.isOpen());
    assertNotSame(old, loop.getSelector());
    loop.getSelector().close();
    pipe.source().close();
    pipe.sink().close();
  }
}
