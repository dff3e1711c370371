/*
 * Builds threaded workers from a WorkerBase's settings and picks one of three concrete types
 * through the static create factories, steered by four boolean settings read once when the class
 * loads. The constructor sets up the thread group, the channel pool and an optional secure
 * gateway; a task queue and a fair semaphore are added when the settings ask for them. Channels
 * come from the subclass's newChannel, and the connect helpers wire them together. release closes
 * what the constructor opened, and runWithClassLoader runs tasks under the class loader captured
 * at construction.
 */
package com.soldanor.engine.worker;

import com.soldanor.engine.channel.Channel;
import com.soldanor.engine.channel.Transport;
import com.soldanor.engine.worker.impl.Executor1;
import com.soldanor.engine.worker.impl.NonBlockingWorker;
import com.soldanor.engine.worker.impl.Worker1;
import com.soldanor.events.EventsRegistry;
import com.soldanor.init.ConfigLoader;
import com.soldanor.init.Logger;
import java.util.concurrent.Semaphore;

/**
 * The base class for threaded workers.
 * <p>
 * A {@code Worker} owns a thread group, the channel gateways created for its
 * options and, when its owner requires it, a {@code TaskQueue} together with
 * an optional fair semaphore limiting the concurrent load.
 */
public abstract class Worker extends WorkerBase {

    /**
     * Read only by create: the plain pair applies to parents that are not secure, the WhenCapable
     * pair to secure ones.
     */
    private static final boolean preferSecondary, preferPrimary;
    private static final boolean preferSecondaryWhenCapable, preferPrimaryWhenCapable;

    protected final java.lang.ThreadGroup threadGroup;
    protected final ChannelGateway pool;
    protected final ChannelFactory factory;
    protected final ChannelGateway sslFactory;
    protected final TaskQueue taskQueue;
    /**
     * Captured once at construction so runWithClassLoader can later run tasks under this loader,
     * whichever thread calls it.
     */
    private final ClassLoader contextClassLoader; // context class loader at construction time
    protected final Semaphore permits;
    /**
     * Stays null unless enc is set; permits exists only when this is positive and secure is also
     * set.
     */
    protected final Integer maxPermits;

    protected static final Logger registry;

    static {
        // Two unpack calls fill all five slots, and the second continues at the count the first
        // returns: slot 0 names the logger and slots 1 to 4 are the keys for the four flags.
        String[] values = new String[5];
        int count = unpack("", (char) 29, 119, values, 0);
        unpack("", (char) 30, 123, values, count);
        preferPrimary = ConfigLoader.getBoolean(values[3], "", false);
        preferSecondary = ConfigLoader.getBoolean(values[4], "", true);
        preferPrimaryWhenCapable = ConfigLoader.getBoolean(values[1], "", false);
        preferSecondaryWhenCapable = ConfigLoader.getBoolean(values[2], "", true);
        registry = Logger.getLogger(values[0]);
    }

    // Splits a packed literal into chunks, each followed by the length of the next one,
    // and stores the unmasked chunks from the given position on.
    private static int unpack(String packed, char firstLength, int key, String[] out, int count) {
        int length = packed.length();
        char chunkLength = firstLength;
        int pos = -1;
        // pos starts at -1, so the first increment lands on 0; later increments step past the
        // length character that ends the previous chunk. For example, with a first length of 3,
        // chars 0 to 2 form a chunk, char 3 gives the next length n, and the next chunk starts at
        // 4.
        while (true) {
            pos++;
            out[count++] = unmask(packed.substring(pos, pos + chunkLength), key);
            if ((pos += chunkLength) >= length) {
                return count;
            }
            chunkLength = packed.charAt(pos);
        }
    }

    private static String unmask(String masked, int key) {
        char[] chars = masked.toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 12;
                    break;
                case 1:
                    mask = 50;
                    break;
                case 2:
                    mask = 122;
                    break;
                case 3:
                    mask = 118;
                    break;
                case 4:
                    mask = 66;
                    break;
                case 5:
                    mask = 97;
                    break;
                default:
                    mask = 64;
                    break;
            }
            // Each char is XORed with the key combined with a mask that cycles through seven
            // values by position.
            chars[i] = (char) (chars[i] ^ (key ^ mask));
            i++;
        } while (i < chars.length);
        // Interning lets the same decoded key string be shared by every lookup.
        return new String(chars).intern();
    }

    /**
     * Creates the Worker from the settings of the given WorkerBase.
     *
     * @param src the settings to copy
     * @param maxThreadLoad the number of permits, or {@code null}
     */
    protected Worker(WorkerBase src, Integer maxThreadLoad) {
        super(src.name, src.protocol, src.secure, src.enc, src.parent);

        factory = ChannelFactory.create();
        threadGroup = new ThreadGroup(src.name);
        contextClassLoader = Thread.currentThread().getContextClassLoader();
        WorkerOptions options = createContext();
        pool = ChannelFactory.createPool(options);

        if (enc) {
            taskQueue = new TaskQueue();
            maxPermits = maxThreadLoad;
        } else {
            assert maxThreadLoad == null;
            taskQueue = null;
            maxPermits = null;
        }

        // When secure is set, the gateway is built only if enc is set or SSL is supported, and the
        // semaphore is built only for a positive count. For example, enc with 4 permits gives a
        // fair Semaphore(4), while 0 or null gives none.
        if (secure) {
            if (enc || supports(Protocol.SSL)) {
                sslFactory = ChannelFactory.createGateway(options);
            } else {
                sslFactory = null;
            }

            if (maxPermits != null && maxPermits.intValue() > 0) {
                assert enc;
                permits = new Semaphore(maxPermits.intValue(), true);
            } else {
                permits = null;
            }
        } else {
            // Without secure, the gateway is always built and there is never a semaphore.
            sslFactory = ChannelFactory.createGateway(options);
            if (enc) {
                assert maxPermits == null;
            }
            permits = null;
        }
    }

    /**
     * Releases all internal channels.
     */
    protected void release() {
        EventsRegistry.unregister(createContext());
        pool.close(name);
        // The null check is needed because the constructor can leave sslFactory null for secure
        // workers.
        if (this.sslFactory != null) {
            sslFactory.close(name);
        }
    }

    @Override
    public boolean isThreaded() {
        return true;
    }

    public boolean isBlocking() {
        return false;
    }

    @Override
    public Worker asWorker() {
        return this;
    }

    protected abstract Channel newChannel();

    protected final Channel getParentChannel() {
        if (parent == null) {
            return null;
        }

        // asWorker can return null, for example from a ChildWorker that has no parent, so no
        // channel is made then.
        Worker w = parent.asWorker();
        return w == null ? null : w.newChannel();
    }

    public final Transport getTransport() {
        return newChannel();
    }

    public void connectWorker(Worker worker) {
        newChannel().connect(worker.newChannel());
    }

    public void connect(Channel remoteC) {
        newChannel().connect(remoteC);
    }

    public void attach(Channel localC) {
        localC.connect(newChannel());
    }

    public abstract WorkerOptions createContext();

    public abstract int getMinThreads();

    public abstract int getMaxThreads();

    /**
     * A max of 8 gives 8; a max of 1 with a min of 3 gives 2; otherwise the result is 1.
     */
    public int getThreadCount() {
        int max = getMaxThreads();
        if (max > 1) {
            return max;
        }
        if (getMinThreads() > 1) {
            return 2;
        }
        return 1;
    }

    public Listener getSessionInfo() {
        return null;
    }

    public abstract void execute(Task task);

    public void runWithClassLoader(Task task) {
        ClassLoader tCL = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(contextClassLoader);
            execute(task);
        } finally {
            // Runs even if execute throws, so the caller's loader is always put back on the
            // thread.
            Thread.currentThread().setContextClassLoader(tCL);
        }
    }

    public abstract void start();

    public abstract boolean isReady();

    public static Worker create(WorkerBase parent, int minT, int maxT, Long timeout, Logger logger) {
        return create(parent, minT, maxT, timeout, null, logger);
    }

    public static Worker create(WorkerBase parent, int minT, int maxT, Long timeout,
            Integer maxQueueCapacity, Logger logger) {

        // A queue capacity is kept only when the parent has both enc and secure set.
        if (!parent.enc || !parent.secure) {
            assert maxQueueCapacity == null;
            maxQueueCapacity = null;
        }

        // For example, min 4 and max 2 become min 4 and max 4; a zero or negative bound skips this
        // adjustment.
        if (minT > 0 && maxT > 0 && maxT < minT) {
            maxT = minT;
        }

        // Flags are checked in order, Executor1 first and NonBlockingWorker second, with a 10000L
        // argument, and Worker1 is the fallback. If the settings come back as the false and true
        // passed to getBoolean, NonBlockingWorker is chosen.
        if (parent.secure) {
            if (preferPrimaryWhenCapable) {
                return new Executor1(parent, minT, maxT, timeout, maxQueueCapacity, logger);
            }

            if (preferSecondaryWhenCapable) {
                return new NonBlockingWorker(parent, minT, maxT, timeout,
                        maxQueueCapacity, 10000L, logger);
            }

            return new Worker1(parent, minT, maxT, timeout, maxQueueCapacity, logger);
        }

        if (preferPrimary) {
            return new Executor1(parent, minT, maxT, timeout, maxQueueCapacity, logger);
        }
        if (preferSecondary) {
            return new NonBlockingWorker(parent, minT, maxT, timeout, maxQueueCapacity,
                    10000L, logger);
        }
        return new Worker1(parent, minT, maxT, timeout, maxQueueCapacity, logger);
    }

    public static Worker current() {
        // Returns null on any thread that is not a WorkerThread.
        if (Thread.currentThread() instanceof WorkerThread) {
            return ((WorkerThread) Thread.currentThread()).getWorker();
        }

        return null;
    }

    public static ExecutionContext currentState() {
        if (Thread.currentThread() instanceof ContextThread) {
            return ((ContextThread) Thread.currentThread()).getContext();
        }

        // Threads that are not ContextThreads get a fresh context on each call, so callers never
        // see null from here.
        return new ExecutionContext();
    }

}
