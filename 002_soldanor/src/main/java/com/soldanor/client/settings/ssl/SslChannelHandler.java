package com.soldanor.client.settings.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;

import com.soldanor.client.settings.nio.TrafficCounter;
import com.soldanor.init.LogLevel;
import com.soldanor.init.Logger;
import com.soldanor.logging.channel.ChannelLogger;
import com.soldanor.logging.channel.ChannelLoggers;

public final class SslChannelHandler {
  private final boolean debugEnabled;
  
  private final SocketChannel channel;
  private final SSLEngine engine;
  private ByteBuffer netIn;
  private ByteBuffer netOut;
  private ByteBuffer appBuffer;
  private final BufferAllocator allocator;
  
  private SSLEngineResult.HandshakeStatus handshakeStatus;
  private boolean handshakeDone;
  
  private volatile boolean outboundClosed = false;
  private volatile Exception closeCause = null;
  
  private static final ChannelLogger channelLog;
  
  private static final Logger sslLog;
  private static ByteBuffer EMPTY;
  
  private static final String[] encoded;
  private static final String[] decoded;
  
  // Unpacks the encoded string table used by decrypt.
  static {
    String[] entries = new String[56];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char segmentLength = '\u001c';
    int offset = -1;
    int seed = 111;
    boolean lastTable = false;
    while (true) {
      offset++;
      char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();
      int pos = 0;
      do {
        int mask;
        switch (pos % 7) {
        case 0:
          mask = 19;
          break;
        case 1:
          mask = 48;
          break;
        case 2:
          mask = 74;
          break;
        case 3:
          mask = 86;
          break;
        case 4:
          mask = 106;
          break;
        case 5:
          mask = 53;
          break;
        default:
          mask = 74;
          break;
        }
        chars[pos] = (char) (chars[pos] ^ (seed ^ mask));
        pos++;
      } while (pos < chars.length);
      entries[count++] = new String(chars).intern();
      offset += segmentLength;
      if (offset < packedLength) {
        segmentLength = packed.charAt(offset);
        continue;
      }
      if (lastTable) {
        break;
      }
      lastTable = true;
      packed = "";
      packedLength = packed.length();
      segmentLength = '\u0006';
      offset = -1;
      seed = 14;
    }
    encoded = entries;
    decoded = new String[56];
    channelLog = ChannelLoggers.getLogger(SslChannelHandler.decrypt(24680, 22196));
    sslLog = Logger.getLogger(SslChannelHandler.decrypt(24647, 9772), SslChannelHandler.decrypt(24690, -12826), SslChannelHandler.decrypt(24698, 26050));
    EMPTY = ByteBuffer.allocate(0);
  }
  
  public void setAppBuffer(ByteBuffer newAppBuffer) {
    appBuffer = newAppBuffer;
  }

  public void setNetIn(ByteBuffer newNetIn) {
    netIn = newNetIn;
  }

  public void setNetOut(ByteBuffer newNetOut) {
    netOut = newNetOut;
  }

  private SslChannelHandler(SocketChannel sc, InetAddress addr, int port, SSLContext context, BufferAllocator allocator)
          throws IOException {
    this.debugEnabled = sslLog.isTraceEnabled();
    
    channel = sc;
    channel.configureBlocking(false);
    engine = addr != null ? context.createSSLEngine(addr.getHostAddress(), port) : context
            .createSSLEngine();
    
    engine.setUseClientMode(false);
    handshakeStatus = SSLEngineResult.HandshakeStatus.NEED_UNWRAP;
    handshakeDone = false;
    
    this.allocator = allocator;
    
    final int netBufferSize = engine.getSession().getPacketBufferSize();
    netIn = this.allocator.allocateNetInBuffer(netBufferSize);
    netOut = this.allocator.allocateNetOutBuffer(netBufferSize);
  }
  
  public static SslChannelHandler create(SocketChannel sc, InetAddress addr, int port,
          boolean clientAuth, boolean enableClientAuth, SSLContext context, BufferAllocator allocator)
          throws IOException {
    SslChannelHandler ssl = new SslChannelHandler(sc, addr, port, context, allocator);
    final int appBufferSize = ssl.engine.getSession().getApplicationBufferSize();
    ssl.appBuffer = ssl.allocator.allocateAppBuffer(appBufferSize);
    
    if (clientAuth) {
      ssl.engine.setNeedClientAuth(true);
    } else if (enableClientAuth) {
      ssl.engine.setWantClientAuth(true);
    }
    
    return ssl;
  }
  
  public String cipherSuite() {
    return this.engine.getSession().getCipherSuite();
  }
  
  public String protocol() {
    return this.engine.getSession().getProtocol();
  }
  
  public SocketChannel channel() {
    return channel;
  }
  
  private void ensureAppCapacity() throws IOException {
    int appBufferSize = this.engine.getSession().getApplicationBufferSize();
    if (appBuffer.remaining() < appBufferSize) {
      appBuffer = this.allocator.expandAppBuffer(appBuffer, appBuffer.capacity() * 2);
    } else if (appBuffer.remaining() < appBufferSize * 2) {
      int newCapacity = appBuffer.capacity() * 2;
      SslChannelHandler.channelLog.log(LogLevel.WARN, SslChannelHandler.decrypt(24701, 14991) + newCapacity,
              channel.socket(), null);
      
      appBuffer = this.allocator.expandAppBuffer(appBuffer, newCapacity);
    } else {
      SslChannelHandler.channelLog.log(LogLevel.ERROR, SslChannelHandler.decrypt(24674, 31845) + appBuffer.capacity() + SslChannelHandler.decrypt(24675, -15089),
              channel.socket(), null);
      
      throw new IOException(SslChannelHandler.decrypt(24702, 20967));
    }
  }
  
  private boolean ensureNetInCapacity() throws IOException {
    final int packetBufferSize = engine.getSession().getPacketBufferSize();
    if (packetBufferSize > netIn.capacity()) {
      netIn = this.allocator.expandNetInBuffer(netIn, packetBufferSize);
      return true;
    }
    
    if (netIn.hasRemaining()) {
      return false;
    } else if (packetBufferSize != netIn.capacity()) {
      SslChannelHandler.channelLog.log(LogLevel.ERROR, SslChannelHandler.decrypt(24642, -16040) + netIn.capacity() + SslChannelHandler.decrypt(24671, -27060), channel
              .socket(), null);
      assert (netIn.capacity() > packetBufferSize);
      throw new IOException(SslChannelHandler.decrypt(24643, -14869));
    }
    
    final int newCapacity = packetBufferSize * 2;
    SslChannelHandler.channelLog.log(LogLevel.WARN, SslChannelHandler.decrypt(24697, -12710) + newCapacity, channel
            .socket(), null);
    
    netIn = this.allocator.expandNetInBuffer(netIn, newCapacity);
    return true;
  }
  
  private boolean flushBuffer(ByteBuffer out, TrafficCounter progress) throws IOException {
    assert (out.hasRemaining());
    final int remaining = out.remaining();
    channel.write(out);
    final int bytesWritten = remaining - out.remaining();
    TrafficCounter.addBytes(progress, bytesWritten);
    return !out.hasRemaining();
  }
  
  
  public boolean handshake(SelectionContext sslCallback, TrafficCounter progress,
          boolean isFinalHandshake, boolean sslServerInitiated) throws IOException {
    if (this.debugEnabled) {
      log(SslChannelHandler.decrypt(24668, -10408) + handshakeStatus);
    }
    
    if (sslCallback.isDelegated()) {
      assert handshakeStatus == SSLEngineResult.HandshakeStatus.NEED_TASK
              || handshakeStatus == SSLEngineResult.HandshakeStatus.NEED_UNWRAP;
      
      assert !(isFinalHandshake || sslServerInitiated);
      
      if (handshakeStatus == SSLEngineResult.HandshakeStatus.NEED_UNWRAP) {
        if (this.debugEnabled) {
          log(SslChannelHandler.decrypt(24663, 31464));
        }
      }
      sslCallback.setDelegated(false);
    } else {
      assert handshakeStatus != SSLEngineResult.HandshakeStatus.NEED_TASK;
    }
    
    if (handshakeDone) {
      if (this.debugEnabled) {
        log(SslChannelHandler.decrypt(24664, -10536));
      }
      return handshakeDone;
    }
    
    if (handshakeStatus == SSLEngineResult.HandshakeStatus.NEED_TASK) {
      assert !isFinalHandshake;
      
      if (this.debugEnabled) {
        log(SslChannelHandler.decrypt(24640, -6288));
      }
      
      handshakeStatus = runTasks();
      TrafficCounter.addOperation(progress);
    } else if (netOut.hasRemaining()) {
      assert sslCallback.getInterestOps() == 4;
      
      if (!flushBuffer(netOut, progress)) {
        if (this.debugEnabled) {
          log(SslChannelHandler.decrypt(24687, 12939) + handshakeStatus);
        }
        return false;
      }
      
      switch (handshakeStatus) {
      case FINISHED:
        handshakeDone = true;
        sslCallback.setInterestOps(1);
        break;
      case NEED_UNWRAP:
        sslCallback.setInterestOps(1);
        break;
      default:
        break;
      }
      
      if (this.debugEnabled) {
        if (handshakeDone) {
          log(SslChannelHandler.decrypt(24692, -15648));
        } else {
          log(SslChannelHandler.decrypt(24669, -276) + handshakeStatus);
        }
      }
      return handshakeDone;
    }
    
    switch (handshakeStatus) {
    case NEED_UNWRAP: {
      int read = channel.read(netIn);
      if (read == -1) {
        assert !handshakeDone;
        
        if (this.debugEnabled) {
          log(SslChannelHandler.decrypt(24665, 13034));
        }
        
        try {
          engine.closeInbound();
        } catch (SSLException e) {
          SslChannelHandler.sslLog.debug(SslChannelHandler.decrypt(24694, -29857), e);
        }
        throw new IOException(SslChannelHandler.decrypt(24693, 13914));
      }
      
      TrafficCounter.addBytes(progress, read);
      
      if (handshakeStatus == SSLEngineResult.HandshakeStatus.NEED_UNWRAP && sslServerInitiated) {
        sslCallback.setDelegated(true);
        if (this.debugEnabled) {
          log(SslChannelHandler.decrypt(24644, -1643));
        }
        return handshakeDone;
      }
      
      unwrapLoop:
      while (handshakeStatus == SSLEngineResult.HandshakeStatus.NEED_UNWRAP) {
        netIn.flip();
        SSLEngineResult ur = engine.unwrap(netIn, appBuffer);
        netIn.compact();
        handshakeStatus = ur.getHandshakeStatus();
        
        if (this.debugEnabled) {
          log(SslChannelHandler.decrypt(24683, 25414) + handshakeStatus + SslChannelHandler.decrypt(24703, 13810) + ur.getStatus());
        }
        
        switch (ur.getStatus()) {
        case BUFFER_UNDERFLOW:
          if (ensureNetInCapacity()) {
            TrafficCounter.addOperation(progress);
          }
          sslCallback.setInterestOps(1);
          if (this.debugEnabled) {
            log(SslChannelHandler.decrypt(24645, 24550));
          }
          break unwrapLoop;
        case BUFFER_OVERFLOW:
          ensureAppCapacity();
          TrafficCounter.addOperation(progress);
          break;
        case OK:
          TrafficCounter.addOperation(progress);
          
          switch (handshakeStatus) {
          case FINISHED:
            assert sslCallback.getInterestOps() == 1;
            
            handshakeDone = true;
            break;
          case NOT_HANDSHAKING:
            throw new SSLException(SslChannelHandler.decrypt(24688, 20089));
          case NEED_TASK:
            if (isFinalHandshake) {
              sslCallback.setDelegated(true);
              if (this.debugEnabled) {
                log(SslChannelHandler.decrypt(24689, -6114));
              }
              return false;
            }
            if (this.debugEnabled) {
              log(SslChannelHandler.decrypt(24700, -21998));
            }
            handshakeStatus = runTasks();
            break;
          default:
            break;
          }
          break;
        default:
          throw new SSLException(SslChannelHandler.decrypt(24662, 15619) + ur.getStatus() + SslChannelHandler.decrypt(24666, -26484));
        }
      }
      
      // The engine may ask to answer right away; otherwise wait for more data
      if (handshakeStatus != SSLEngineResult.HandshakeStatus.NEED_WRAP) {
        break;
      }
    }
    // falls through
    case NEED_WRAP: {
      netOut.clear();
      SSLEngineResult ur = engine.wrap(EMPTY, netOut);
      netOut.flip();
      handshakeStatus = ur.getHandshakeStatus();
      
      if (this.debugEnabled) {
        log(SslChannelHandler.decrypt(24679, -23770) + handshakeStatus + SslChannelHandler.decrypt(24682, 21244) + ur.getStatus());
      }
      
      switch (ur.getStatus()) {
      case OK:
        TrafficCounter.addOperation(progress);
        
        if (handshakeStatus == SSLEngineResult.HandshakeStatus.NEED_TASK) {
          if (isFinalHandshake) {
            sslCallback.setDelegated(true);
            if (this.debugEnabled) {
              log(SslChannelHandler.decrypt(24658, 4739));
            }
            return false;
          }
          if (this.debugEnabled) {
            log(SslChannelHandler.decrypt(24695, -24926));
          }
          handshakeStatus = runTasks();
        }
        
        // the wrapped data is flushed once the channel becomes writable
        sslCallback.setInterestOps(4);
        if (this.debugEnabled) {
          log(SslChannelHandler.decrypt(24684, 19314));
        }
        break;
      default:
        throw new SSLException(SslChannelHandler.decrypt(24656, -23513) + ur.getStatus() + SslChannelHandler.decrypt(24699, -29273));
      }
      break;
    }
    default:
      throw new RuntimeException(SslChannelHandler.decrypt(24696, -14574) + handshakeStatus);
    }
    if (this.debugEnabled) {
      log(SslChannelHandler.decrypt(24681, -643) + handshakeDone);
    }
    return handshakeDone;
  }
  
  public String peerName() throws SSLPeerUnverifiedException {
    return engine.getSession().getPeerPrincipal().getName();
  }
  
  public SSLEngineResult.HandshakeStatus runTasks() {
    Runnable task;
    while ((task = engine.getDelegatedTask()) != null) {
      task.run();
    }
    
    if (this.debugEnabled) {
      log(SslChannelHandler.decrypt(24660, 15176) + engine.getHandshakeStatus());
    }
    
    return engine.getHandshakeStatus();
  }
  
  public int read(boolean clientConnection, boolean isFinalHandshake, TrafficCounter progress, boolean readOnlyBuffered)
          throws IOException {
    boolean bytesRead = false;
    if (!handshakeDone) {
      throw new IllegalStateException();
    }
    
    if (clientConnection) {
      assert isFinalHandshake;
    } else {
      int count = channel.read(netIn);
      if (count == -1) {
        engine.closeInbound();
        throw new IOException(SslChannelHandler.decrypt(24672, -26099));
      }
      TrafficCounter.addBytes(progress, count);
    }
    
    for (;;) {
      netIn.flip();
      SSLEngineResult unwrapResult = engine.unwrap(netIn, appBuffer);
      netIn.compact();
      
      if (unwrapResult.getStatus() == SSLEngineResult.Status.CLOSED) {
        return -1;
      }
      
      if ((unwrapResult.getHandshakeStatus() != SSLEngineResult.HandshakeStatus.NOT_HANDSHAKING)
              && (unwrapResult.getHandshakeStatus() != SSLEngineResult.HandshakeStatus.FINISHED)
              && !isFinalHandshake) {
        throw new SSLException(SslChannelHandler.decrypt(24678, 32748));
      }
      
      switch (unwrapResult.getStatus()) {
      case BUFFER_OVERFLOW:
        ensureAppCapacity();
        TrafficCounter.addOperation(progress);
        break;
      case BUFFER_UNDERFLOW:
        if (ensureNetInCapacity()) {
          TrafficCounter.addOperation(progress);
          break;
        }
        // falls through
      case OK:
        TrafficCounter.addOperation(progress);
        
        if (unwrapResult.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.NEED_TASK) {
          assert isFinalHandshake;
          if (readOnlyBuffered) {
            return bytesRead ? 1 : 0;
          }
          runTasks();
        }
        if (unwrapResult.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.FINISHED) {
          assert isFinalHandshake;
          bytesRead = true;
        }
        break;
      default:
        throw new SSLException(SslChannelHandler.decrypt(24646, -7750) + unwrapResult.getStatus());
      }
      
      if ((netIn.position() != 0) && (unwrapResult.getStatus() != SSLEngineResult.Status.BUFFER_UNDERFLOW)) {
        continue;
      }
      assert (netIn.position() == 0)
              || (unwrapResult.getStatus() == SSLEngineResult.Status.BUFFER_UNDERFLOW);
      
      return bytesRead ? 1 : 0;
    }
  }
  
  private int wrap(ByteBuffer out, TrafficCounter progress, boolean doTasks) throws IOException {
    if (netOut.hasRemaining()) {
      if (!flushBuffer(netOut, progress)) {
        return 0;
      }
    }
    netOut.clear();
    SSLEngineResult wr = engine.wrap(out, netOut);
    int wrapped = wr.bytesConsumed();
    netOut.flip();
    
    switch (wr.getStatus()) {
    case OK:
      TrafficCounter.addOperation(progress);
      if ((wr.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.NEED_TASK) && (!doTasks)) {
        runTasks();
      }
      
      if (netOut.hasRemaining()) {
        flushBuffer(netOut, progress);
      }
      
      return wrapped;
    default:
    case BUFFER_OVERFLOW:
      if ((this.outboundClosed) && (sslLog.isDebugEnabled())) {
        sslLog.debug(SslChannelHandler.decrypt(24670, 30), new Exception(SslChannelHandler.decrypt(24673, -3190)));
        sslLog.debug(SslChannelHandler.decrypt(24677, 11990), closeCause);
      }
      
      if (wr.getStatus() == SSLEngineResult.Status.CLOSED) {
        throw new IOException(SslChannelHandler.decrypt(24685, 2340) + wr.getStatus());
      }
      throw new SSLException(SslChannelHandler.decrypt(24659, 24952) + wr.getStatus());
    }
  }
  
  public boolean write(ByteBuffer out, TrafficCounter progress, boolean doTasks) throws IOException {
    if (this.outboundClosed) {
      if (sslLog.isDebugEnabled()) {
        sslLog.debug(SslChannelHandler.decrypt(24686, -8602), new Exception(SslChannelHandler.decrypt(24673, -3190)));
        sslLog.debug(SslChannelHandler.decrypt(24661, -12617), closeCause);
      }
      
      throw new SSLException(SslChannelHandler.decrypt(24691, 23771));
    }
    
    boolean hasWrapped = true;
    if (out.hasRemaining()) {
      wrap(out, progress, doTasks);
      hasWrapped = !out.hasRemaining();
    } else if (needsWrap()) {
      wrap(out, progress, doTasks);
    } else if (netOut.hasRemaining()) {
      flushBuffer(netOut, progress);
    }
    
    return (hasWrapped) && (!netOut.hasRemaining());
  }
  
  public boolean closeOutbound() throws IOException {
    if (!this.outboundClosed) {
      engine.closeOutbound();
      if (sslLog.isDebugEnabled())
        this.closeCause = new Exception(SslChannelHandler.decrypt(24676, -13828));
      this.outboundClosed = true;
    }
    if ((netOut.hasRemaining())
            && (!flushBuffer(netOut, null)))
      return false;
    netOut.clear();
    SSLEngineResult wr = engine.wrap(EMPTY, netOut);
    if (wr.getStatus() != SSLEngineResult.Status.CLOSED) {
      throw new SSLException(SslChannelHandler.decrypt(24667, -9076));
    }
    netOut.flip();
    if (netOut.hasRemaining()) {
      flushBuffer(netOut, null);
    }
    if ((netOut.hasRemaining())
            || (wr.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.NEED_WRAP))
      return false;
    return true;
  }
  
  public void close() throws IOException {
    channel.close();
  }
  
  public boolean needsWrap() {
    return engine.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.NEED_WRAP;
  }
  
  public boolean needsUnwrap() {
    return engine.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.NEED_UNWRAP;
  }
  
  public boolean needsTask() {
    return engine.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.NEED_TASK;
  }
  
  private final void log(String message) {
    if ((channel.socket() != null) && (channel.socket().getInetAddress() != null)) {
      sslLog.trace(message + SslChannelHandler.decrypt(24641, 27450) + channel.socket().getInetAddress().getHostAddress() + "" + channel.socket().getPort());
    } else {
      sslLog.trace(message + SslChannelHandler.decrypt(24657, 15185));
    }
  }
  
  static SSLEngine engineOf(SslChannelHandler sslChannelHandler) {
    return sslChannelHandler.engine;
  }
  
  private static String decrypt(int decryptKey, int param) {
    int index = (decryptKey ^ 0x6077) & 0xFFFF;
    if (SslChannelHandler.decoded[index] == null) {
      char[] temp = SslChannelHandler.encoded[index].toCharArray();
      
      int key;
      switch (temp[0] & 0xFF) {
      case 0:
        key = 239;
        break;
      case 1:
        key = 217;
        break;
      case 2:
        key = 67;
        break;
      case 3:
        key = 71;
        break;
      case 4:
        key = 144;
        break;
      case 5:
        key = 17;
        break;
      case 6:
        key = 3;
        break;
      case 7:
        key = 20;
        break;
      case 8:
        key = 45;
        break;
      case 9:
        key = 194;
        break;
      case 10:
        key = 255;
        break;
      case 11:
        key = 25;
        break;
      case 12:
        key = 98;
        break;
      case 13:
        key = 211;
        break;
      case 14:
        key = 22;
        break;
      case 15:
        key = 64;
        break;
      case 16:
        key = 254;
        break;
      case 17:
        key = 149;
        break;
      case 18:
        key = 10;
        break;
      case 19:
        key = 54;
        break;
      case 20:
        key = 175;
        break;
      case 21:
        key = 12;
        break;
      case 22:
        key = 90;
        break;
      case 23:
        key = 56;
        break;
      case 24:
        key = 13;
        break;
      case 25:
        key = 76;
        break;
      case 26:
        key = 51;
        break;
      case 27:
        key = 5;
        break;
      case 28:
        key = 70;
        break;
      case 29:
        key = 250;
        break;
      case 30:
        key = 100;
        break;
      case 31:
        key = 14;
        break;
      case 32:
        key = 157;
        break;
      case 33:
        key = 227;
        break;
      case 34:
        key = 59;
        break;
      case 35:
        key = 143;
        break;
      case 36:
        key = 97;
        break;
      case 37:
        key = 115;
        break;
      case 38:
        key = 107;
        break;
      case 39:
        key = 27;
        break;
      case 40:
        key = 139;
        break;
      case 41:
        key = 16;
        break;
      case 42:
        key = 208;
        break;
      case 43:
        key = 242;
        break;
      case 44:
        key = 142;
        break;
      case 45:
        key = 36;
        break;
      case 46:
        key = 181;
        break;
      case 47:
        key = 126;
        break;
      case 48:
        key = 55;
        break;
      case 49:
        key = 165;
        break;
      case 50:
        key = 155;
        break;
      case 51:
        key = 30;
        break;
      case 52:
        key = 161;
        break;
      case 53:
        key = 111;
        break;
      case 54:
        key = 178;
        break;
      case 55:
        key = 114;
        break;
      case 56:
        key = 39;
        break;
      case 57:
        key = 190;
        break;
      case 58:
        key = 215;
        break;
      case 59:
        key = 121;
        break;
      case 60:
        key = 106;
        break;
      case 61:
        key = 4;
        break;
      case 62:
        key = 2;
        break;
      case 63:
        key = 127;
        break;
      case 64:
        key = 223;
        break;
      case 65:
        key = 49;
        break;
      case 66:
        key = 80;
        break;
      case 67:
        key = 197;
        break;
      case 68:
        key = 237;
        break;
      case 69:
        key = 232;
        break;
      case 70:
        key = 53;
        break;
      case 71:
        key = 229;
        break;
      case 72:
        key = 160;
        break;
      case 73:
        key = 191;
        break;
      case 74:
        key = 159;
        break;
      case 75:
        key = 244;
        break;
      case 76:
        key = 172;
        break;
      case 77:
        key = 32;
        break;
      case 78:
        key = 57;
        break;
      case 79:
        key = 8;
        break;
      case 80:
        key = 173;
        break;
      case 81:
        key = 116;
        break;
      case 82:
        key = 102;
        break;
      case 83:
        key = 94;
        break;
      case 84:
        key = 83;
        break;
      case 85:
        key = 247;
        break;
      case 86:
        key = 151;
        break;
      case 87:
        key = 78;
        break;
      case 88:
        key = 96;
        break;
      case 89:
        key = 166;
        break;
      case 90:
        key = 234;
        break;
      case 91:
        key = 18;
        break;
      case 92:
        key = 75;
        break;
      case 93:
        key = 218;
        break;
      case 94:
        key = 21;
        break;
      case 95:
        key = 122;
        break;
      case 96:
        key = 170;
        break;
      case 97:
        key = 222;
        break;
      case 98:
        key = 87;
        break;
      case 99:
        key = 93;
        break;
      case 100:
        key = 210;
        break;
      case 101:
        key = 89;
        break;
      case 102:
        key = 168;
        break;
      case 103:
        key = 79;
        break;
      case 104:
        key = 164;
        break;
      case 105:
        key = 52;
        break;
      case 106:
        key = 141;
        break;
      case 107:
        key = 69;
        break;
      case 108:
        key = 238;
        break;
      case 109:
        key = 140;
        break;
      case 110:
        key = 92;
        break;
      case 111:
        key = 195;
        break;
      case 112:
        key = 11;
        break;
      case 113:
        key = 132;
        break;
      case 114:
        key = 113;
        break;
      case 115:
        key = 148;
        break;
      case 116:
        key = 9;
        break;
      case 117:
        key = 47;
        break;
      case 118:
        key = 33;
        break;
      case 119:
        key = 204;
        break;
      case 120:
        key = 35;
        break;
      case 121:
        key = 216;
        break;
      case 122:
        key = 134;
        break;
      case 123:
        key = 117;
        break;
      case 124:
        key = 193;
        break;
      case 125:
        key = 146;
        break;
      case 126:
        key = 6;
        break;
      case 127:
        key = 235;
        break;
      case 128:
        key = 231;
        break;
      case 129:
        key = 23;
        break;
      case 130:
        key = 65;
        break;
      case 131:
        key = 201;
        break;
      case 132:
        key = 26;
        break;
      case 133:
        key = 73;
        break;
      case 134:
        key = 112;
        break;
      case 135:
        key = 81;
        break;
      case 136:
        key = 225;
        break;
      case 137:
        key = 249;
        break;
      case 138:
        key = 248;
        break;
      case 139:
        key = 130;
        break;
      case 140:
        key = 241;
        break;
      case 141:
        key = 24;
        break;
      case 142:
        key = 72;
        break;
      case 143:
        key = 34;
        break;
      case 144:
        key = 86;
        break;
      case 145:
        key = 19;
        break;
      case 146:
        key = 199;
        break;
      case 147:
        key = 158;
        break;
      case 148:
        key = 243;
        break;
      case 149:
        key = 236;
        break;
      case 150:
        key = 214;
        break;
      case 151:
        key = 119;
        break;
      case 152:
        key = 253;
        break;
      case 153:
        key = 156;
        break;
      case 154:
        key = 103;
        break;
      case 155:
        key = 186;
        break;
      case 156:
        key = 7;
        break;
      case 157:
        key = 108;
        break;
      case 158:
        key = 68;
        break;
      case 159:
        key = 63;
        break;
      case 160:
        key = 163;
        break;
      case 161:
        key = 252;
        break;
      case 162:
        key = 128;
        break;
      case 163:
        key = 198;
        break;
      case 164:
        key = 137;
        break;
      case 165:
        key = 224;
        break;
      case 166:
        key = 50;
        break;
      case 167:
        key = 104;
        break;
      case 168:
        key = 1;
        break;
      case 169:
        key = 228;
        break;
      case 170:
        key = 167;
        break;
      case 171:
        key = 48;
        break;
      case 172:
        key = 40;
        break;
      case 173:
        key = 136;
        break;
      case 174:
        key = 182;
        break;
      case 175:
        key = 150;
        break;
      case 176:
        key = 123;
        break;
      case 177:
        key = 82;
        break;
      case 178:
        key = 174;
        break;
      case 179:
        key = 105;
        break;
      case 180:
        key = 188;
        break;
      case 181:
        key = 38;
        break;
      case 182:
        key = 95;
        break;
      case 183:
        key = 209;
        break;
      case 184:
        key = 162;
        break;
      case 185:
        key = 131;
        break;
      case 186:
        key = 28;
        break;
      case 187:
        key = 74;
        break;
      case 188:
        key = 62;
        break;
      case 189:
        key = 212;
        break;
      case 190:
        key = 233;
        break;
      case 191:
        key = 44;
        break;
      case 192:
        key = 219;
        break;
      case 193:
        key = 84;
        break;
      case 194:
        key = 120;
        break;
      case 195:
        key = 207;
        break;
      case 196:
        key = 206;
        break;
      case 197:
        key = 221;
        break;
      case 198:
        key = 192;
        break;
      case 199:
        key = 200;
        break;
      case 200:
        key = 147;
        break;
      case 201:
        key = 0;
        break;
      case 202:
        key = 240;
        break;
      case 203:
        key = 251;
        break;
      case 204:
        key = 133;
        break;
      case 205:
        key = 135;
        break;
      case 206:
        key = 189;
        break;
      case 207:
        key = 179;
        break;
      case 208:
        key = 125;
        break;
      case 209:
        key = 205;
        break;
      case 210:
        key = 29;
        break;
      case 211:
        key = 124;
        break;
      case 212:
        key = 145;
        break;
      case 213:
        key = 60;
        break;
      case 214:
        key = 185;
        break;
      case 215:
        key = 184;
        break;
      case 216:
        key = 180;
        break;
      case 217:
        key = 169;
        break;
      case 218:
        key = 187;
        break;
      case 219:
        key = 129;
        break;
      case 220:
        key = 220;
        break;
      case 221:
        key = 109;
        break;
      case 222:
        key = 171;
        break;
      case 223:
        key = 246;
        break;
      case 224:
        key = 153;
        break;
      case 225:
        key = 58;
        break;
      case 226:
        key = 202;
        break;
      case 227:
        key = 177;
        break;
      case 228:
        key = 37;
        break;
      case 229:
        key = 152;
        break;
      case 230:
        key = 176;
        break;
      case 231:
        key = 66;
        break;
      case 232:
        key = 42;
        break;
      case 233:
        key = 15;
        break;
      case 234:
        key = 213;
        break;
      case 235:
        key = 110;
        break;
      case 236:
        key = 41;
        break;
      case 237:
        key = 77;
        break;
      case 238:
        key = 226;
        break;
      case 239:
        key = 203;
        break;
      case 240:
        key = 118;
        break;
      case 241:
        key = 31;
        break;
      case 242:
        key = 99;
        break;
      case 243:
        key = 43;
        break;
      case 244:
        key = 245;
        break;
      case 245:
        key = 85;
        break;
      case 246:
        key = 88;
        break;
      case 247:
        key = 154;
        break;
      case 248:
        key = 138;
        break;
      case 249:
        key = 101;
        break;
      case 250:
        key = 196;
        break;
      case 251:
        key = 61;
        break;
      case 252:
        key = 46;
        break;
      case 253:
        key = 183;
        break;
      case 254:
        key = 230;
        break;
      default:
        key = 91;
        break;
      }
      
      int evenMask = (param & 0xFF) - key;
      if (evenMask < 0) {
        evenMask += 256;
      }
      
      int oddMask = ((param & 0xFFFF) >>> 8) - key;
      if (oddMask < 0) {
        oddMask += 256;
      }
      
      for (int i = 0; i < temp.length; i++) {
        if (i % 2 == 0) {
          temp[i] = (char) (temp[i] ^ evenMask);
          evenMask = ((evenMask >>> 3 | evenMask << 5) ^ temp[i]) & 0xFF;
        } else {
          temp[i] = (char) (temp[i] ^ oddMask);
          oddMask = ((oddMask >>> 3 | oddMask << 5) ^ temp[i]) & 0xFF;
        }
      }
      
      SslChannelHandler.decoded[index] = new String(temp).intern();
    }
    return SslChannelHandler.decoded[index];
  }
}
