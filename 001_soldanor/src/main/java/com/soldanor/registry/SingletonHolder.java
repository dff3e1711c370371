/*
 * Keeps one lazily built instance per subclass of SingletonHolder in a static map of state
 * records, and lets each instance's constructor ask for other types so that dependencies are built
 * on demand. A record moves from empty to started when the subclass constructor runs, to partial
 * once construction ends, and to complete once its queued requests are served; threads that must
 * wait block on the record and are woken with notifyAll. getInstance builds an instance without
 * claiming ownership, so requests made during that construction are queued. initialize, reached
 * through register or request, claims the record for the calling thread, resolves or drains those
 * requests and marks the record complete. init must run before new types can be created, and
 * verifyAllComplete ends a run by clearing that setup and checking every record.
 */
package com.soldanor.registry;

import com.soldanor.init.Logger2;
import com.soldanor.init.TraceLogger;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Generic object initialization and retrieve service.
 * <br>
 * A registry of instances and their declared dependencies is managed.
 * <br>
 * When an instance is created its setup methods can ask for access to declared
 * dependencies; this enables a bootstrap mechanism where instances
 * are created on demand.
 */
public abstract class SingletonHolder {

    /*
     * State descriptor for each class registered.
     */
    private final static HashMap<Class<?>, InstanceState> instances = new HashMap<>();

    /*
     * Default connection context for the registry.
     */
    private static ConnectionContext defaultContext;

    /*
     * Reference to loggers
     */
    private static Logger2 logger;

    /**
     * Set by init and cleared by verifyAllComplete; while false, register throws and getInstance
     * refuses to create records for types not yet in the map.
     */
    private static boolean initialized = false;

    /**
     * Activate the service providing the default connection context and the loggers
     */
    public static void init(final ConnectionContext defaultContext, final Logger2 logger) {
        // Every record created later by getInstance takes this context, so it must be set before
        // the first lookup of a new type.
        SingletonHolder.defaultContext = defaultContext;
        SingletonHolder.logger = logger;

        SingletonHolder.initialized = true;
    }

    /**
     * Reset the service, then check if all registered instances are complete and throw if it's not.
     * 
     * @throws Rethrowable
     */
    public static void verifyAllComplete() throws Rethrowable {
        // Reset values
        defaultContext = null;
        // The setup is cleared before the scan, so even when the check throws, the registry is
        // left uninitialized and init must be called again before more types can be registered.
        logger = null;
        initialized = false;
        // Check instances
        synchronized (instances) {
            // The map lock is held for the whole scan, so no record can be added while it is
            // walked; each record's own lock is then taken to read its status.
            for (Class<?> type : instances.keySet()) {
                final InstanceState instance = instances.get(type);
                // A null value is the marker getInstance leaves when a type was looked up before
                // init, and it fails the check like an unfinished record.
                if (instance == null) {
                    throw new Rethrowable(decrypt(2466, 19239) + type);
                }
                synchronized (instance) {
                    // All invocations must be complete
                    if (instance.status != InstanceStatus.complete) {
                        // Any record not complete fails the check, including one left partial by
                        // getInstance whose queued requests were never drained by initialize.
                        throw new Rethrowable(decrypt(2510, 23375) + type);
                    }
                }
            }
        }
    }

    /**
     * Requires init to have run, then builds the type and the dependencies it requests under the
     * given context through initialize, with the calling thread as owner. A type already held
     * under another context makes initialize throw.
     */
    public static <Type extends SingletonHolder> void register(final Class<Type> type, final ConnectionContext context)
            throws Rethrowable
    {
        if (!initialized) {
            throw new Rethrowable(decrypt(2495, -23589));
        }
        initialize(type, context, decrypt(2490, -2931));
        return;
    }

    /**
     * Initialize an instance tied to a specific class and register it within the registry
     * 
     * @param type the class of the instance to be initialized
     * @param context connection context
     * @param label naming the initialization attempt, used for tracing purposes.
     * @throws Rethrowable
     */
    private static <Type extends SingletonHolder> void initialize(final Class<Type> type, final ConnectionContext context,
            final String label) throws Rethrowable
    {
        traceLog.trace(label + decrypt(2545, -29174) + type);
        boolean justCreated;
        final InstanceState instance;
        // Decides under the map lock whether this call creates the record. A new record is owned
        // by the calling thread from the start, so the constructor it triggers sees an owner at
        // depth zero and resolves its requests immediately instead of queueing them.
        synchronized (instances) {
            if (instances.containsKey(type)) {
                instance = instances.get(type); 
                justCreated = false;
            } else {
                final InstanceState state = new InstanceState(context);
                instance = state;
                state.owner = Thread.currentThread();
                state.label = label;
                state.refresh();
                instances.put(type, state);
                justCreated = true;
            }
        }
        // Only the creating call runs the constructor; calls that find an existing record go
        // straight to the shared wait-or-claim step below.
        if (justCreated) {
            boolean retry = false;
            Rethrowable failure = null;
            try {
                traceLog.trace(label + decrypt(2523, -14610) + type);
                // The return value is not used; the constructor itself stores the new object in
                // the record.
                instantiate(type);
            } catch (Rethrowable thrown) {
                // Kept so the finally block can store the failure in the record before the
                // exception leaves this method.
                failure = thrown;
                throw thrown;
            } catch (RetryException thrown) {
                // The constructor found the instance already under construction
                retry = true;
            } catch (RuntimeException | Error e) {
                // Unexpected unchecked failures are logged and replaced by a Rethrowable, so
                // callers see one exception type and later callers find a recorded failure.
                logger.error(decrypt(2522, -32320), e);
                failure = new Rethrowable(decrypt(2522, -32320));
                throw failure;
            } finally {
                // Runs on every exit path, so the record is never left half-set after a throw. On
                // retry the record is left for the shared step below; otherwise it goes straight
                // to complete, because an owned construction has no queue to drain.
                synchronized (instance) {
                    instance.refresh();
                    // Depth only grows when the owner re-enters getInstance, which lowers it again
                    // before returning, so the creating thread is back at zero here.
                    assert instance.depth == 0 : decrypt(2551, -17420);
                    if (retry) {
                        assert instance.status != InstanceStatus.empty : decrypt(2496, -25293);
                        traceLog.trace(label + decrypt(2553, -21529) + type);
                    } else {
                        // An owned construction never creates a queue, so a non-null one would
                        // mean the constructor did not see this thread as owner.
                        assert instance.pending == null : decrypt(2503, 6397);
                        if (failure != null) {
                            // A constructor that fails before the base constructor runs, for
                            // example a missing no-argument constructor, leaves the status empty,
                            // which is why both values are allowed.
                            assert instance.status == InstanceStatus.started || instance.status == InstanceStatus.empty : decrypt(2500, -26182);
                            // Record the failure
                            instance.failure = failure;
                            instance.instance = null;
                        } else {
                            assert instance.status == InstanceStatus.started : decrypt(2478, 31682);
                            assert instance.instance != null : decrypt(2546, -9763);
                        }
                        // Now notify instance is ready
                        instance.owner = null;
                        instance.status = InstanceStatus.complete;
                        instance.refresh();
                        instance.notifyAll();
                        traceLog.trace(label + decrypt(2547, -12285) + type);
                    }
                }
            }
            // A retry falls through with justCreated still true, so the shared step takes
            // ownership unconditionally and waits for whichever constructor did run to reach
            // partial.
            if (!retry) {
                return;
            }
        } else {
            traceLog.trace(label + decrypt(2514, 21446) + type);
        }
        final InstanceState state = instance;
        // A null record is the marker getInstance leaves for a type looked up before init; such a
        // type cannot be built by this method.
        if (state == null) {
            // Reporting registry record not found because of absence of the instance to be accessed.
            traceLog.trace(decrypt(2515, 1651) + type);
            throw new Rethrowable(decrypt(2557, -3601));
        }
        // Final setup state is guaranteed by objects being obtained through synchronization
        synchronized (state) {
            state.refresh();
            // A record keeps the context it was created with, so asking for the same type under
            // another context is refused instead of returning an object bound to a different
            // context.
            if (state.context != context) {
                // Can't proceed
                throw new Rethrowable(decrypt(2526, -17316));
            }
            // This thread takes over when nobody owns an unfinished record, which is the case for
            // records created by getInstance, or when it just created the record and its
            // constructor lost a race.
            if ((state.status != InstanceStatus.complete && state.owner == null) || justCreated) {
                // Make ownership and initialization exclusive to a single thread
                state.owner = Thread.currentThread();
                state.label = label;
                traceLog.trace(label + decrypt(2552, -22409) + type);
                // Waits until the constructor, possibly running in another thread, moves the
                // record to partial; interrupts are swallowed and the loop simply rechecks the
                // status.
                while (state.status != InstanceStatus.partial) {
                    assert state.status != InstanceStatus.complete : decrypt(2502, -2752);
                    try {
                        // Could be interrupted
                        state.wait();
                    } catch (InterruptedException e) {
                        // ignore
                    }
                    state.refresh();
                }
                assert state.pending != null : decrypt(2494, 6798);
                // A failed construction has nothing to drain, so the record is closed as complete
                // and the stored failure is thrown to this caller.
                if (state.failure != null) {
                    assert state.instance == null : decrypt(2516, 27167);
                    assert state.pending.isEmpty() : decrypt(2467, 7487);
                    state.pending = null;
                    state.owner = null;
                    state.status = InstanceStatus.complete;
                    throw state.failure;
                }
                assert state.instance != null : decrypt(2558, 2174);
                state.refresh();
                // Wakes other waiters so they observe the new owner; they stay in their own wait
                // loop until the status reaches complete.
                state.notifyAll();
            } else {
                // The calling thread already owns this unfinished record, so it is asking for a
                // type whose construction it is still running itself, a cycle that waiting could
                // never end.
                if (state.owner != null && state.owner == Thread.currentThread()) {
                    // Deadlock being generated here.
                    Rethrowable e = new Rethrowable(decrypt(2530, -29677));
                    logger.warn(decrypt(2524, -77), e);
                    throw e;
                }
                // Another thread owns the record, so this one blocks until the owner marks it
                // complete, rechecking after every wake-up or interrupt.
                if (state.status != InstanceStatus.complete) {
                    traceLog.trace(label + decrypt(2472, -8094) + type);
                    do {
                        try {
                            // Could be interrupted
                            state.wait();
                        } catch (InterruptedException e) {
                            // ignore
                        }
                        state.refresh();
                    } while (state.status != InstanceStatus.complete);
                }
                assert state.pending == null : decrypt(2505, 4382);
                // A failure recorded by the creating thread is thrown again to every later caller
                // of initialize for the same type.
                if (state.failure != null) {
                    assert state.instance == null;
                    throw state.failure;
                }
                assert state.instance != null : decrypt(2550, 15335);
            }
        }
        // Only the branch that claimed ownership leaves the record partial; the other branch
        // always reaches this point with the record complete.
        if (state.status == InstanceStatus.partial) {
            Rethrowable failure = null;
            try {
                traceLog.trace(label + decrypt(2506, 22769) + type);
                // The queue can no longer grow, since request only queues while the status is
                // started. Each entry is first built through the constructed object's own request,
                // which now sees partial and calls initialize, then the finished instance from
                // getInstance is passed to that entry's deliver.
                for (PendingRequest request : state.pending) {
                    traceLog.trace(label + decrypt(2528, -12930) + request.type);
                    assert state.instance.state == state : decrypt(2479, -16214);
                    state.instance.request(request.type, null);
                    request.deliver(getInstance(request.type));
                }
            } catch (Rethrowable hard) {
                failure = hard;
                throw hard;
            } catch (RetryException e) {
                // The nested initialize and getInstance calls catch RetryException themselves, so
                // reaching this handler breaks that assumption and fails the assertion.
                assert false : decrypt(2518, 28452);
            } catch (RuntimeException | Error e) {
                logger.error(decrypt(2522, -32320), e);
                failure = new Rethrowable(decrypt(2522, -32320));
                throw failure;
            } finally {
                // Whatever the outcome, the owner releases the record, marks it complete and wakes
                // waiting threads; a drain failure also discards the built object, so later
                // callers get the failure instead of the object.
                synchronized (state) {
                    state.refresh();
                    state.pending = null;
                    if (failure != null) {
                        state.failure = failure;
                        state.instance = null;
                    }
                    state.owner = null;
                    state.status = InstanceStatus.complete;
                    state.refresh();
                    state.notifyAll();
                    traceLog.trace(label + decrypt(2468, -10070) + type);
                }
            }
        } else {
            assert state.status == InstanceStatus.complete;
        }
    }

    /**
     * Gets an instance of the given type, initializing it if not already initialized.
     * 
     * @param type the class of the object to be accessed
     * @return the instance initialized and ready to use, or null on failure.
     */
    @SuppressWarnings("unchecked")
    public static <Type extends SingletonHolder> Type getInstance(final Class<Type> type) {
        traceLog.trace(decrypt(2542, 11262) + type);
        boolean justCreated;
        //
        // Step 1 look if the instance is already there and create it otherwise
        // this portion needs to be synchronized with other registry requests
        //
        final InstanceState instance;
        // Step 1 also decides whether this call runs the constructor. Unlike initialize, a record
        // created here has no owner, so the constructor queues its dependency requests instead of
        // resolving them.
        synchronized (instances) {
            if (instances.containsKey(type)) {
                instance = instances.get(type);
                justCreated = false;
            } else {
                // Before init, a lookup of a new type stores a null marker: later lookups of it
                // then return null, initialize throws for it, and verifyAllComplete fails.
                if (!initialized) {
                    final IllegalStateException e =
                            new IllegalStateException(decrypt(2512, 16812));
                    logger.fatal(decrypt(2499, -29672), e);
                    instances.put(type, null);
                    throw e;
                }
                // Records made here use the default context from init, so a later initialize of
                // this type under any other context is refused.
                instance = new InstanceState(defaultContext);
                instance.refresh();
                instances.put(type, instance);
                justCreated = true;
            }
        }
        if (!justCreated) {
            // The null marker from a lookup before init ends every later lookup of that type with
            // null.
            if (instance == null) {
                // Can't proceed
                traceLog.trace(decrypt(2491, 17379) + type);
                return null;
            }
            synchronized (instance) {
                instance.refresh();
                // An empty record has no object yet, so this call runs the constructor too. When
                // the owning thread re-enters before its own constructor has started, depth is
                // raised so the nested construction is treated as unowned, and it is lowered again
                // after instantiate.
                if (instance.status == InstanceStatus.empty) {
                    if (instance.owner != null && instance.owner == Thread.currentThread()) {
                        traceLog.trace(decrypt(2475, -23946) + type);
                        ++instance.depth;
                    } else {
                        traceLog.trace(decrypt(2517, 12417) + type);
                    }
                    justCreated = true;
                } else {
                    // Once past empty, exactly one of the object and the failure is set: the
                    // constructor stores the object, and recording a failure clears it.
                    assert (instance.instance == null) != (instance.failure == null) : decrypt(2471, -11608);
                }
            }
        }
        //
        // Step 2 create the instance if needed
        //
        if (justCreated) {
            // Unlike initialize, failures are not thrown from here; they are recorded in the
            // record and this method returns null.
            boolean retry = false;
            // If an exception is reported
            Rethrowable failure = null;
            try {
                traceLog.trace(decrypt(2464, -18222) + type);
                instantiate(type);
            } catch (Rethrowable e) {
                failure = e;
            } catch (RetryException e) {
                retry = true;
            } catch (RuntimeException | Error e) {
                logger.error(decrypt(2529, 2478), e);
                failure = new Rethrowable(decrypt(2522, -32320));
            } finally {
                synchronized (instance) {
                    instance.refresh();
                    // Undoes the depth raised in Step 1 for a re-entering owner before the outcome
                    // is recorded.
                    if (instance.owner != null && instance.owner == Thread.currentThread()) {
                        traceLog.trace(decrypt(2508, 30170) + type);
                        assert instance.depth > 0 : decrypt(2536, -19383);
                        --instance.depth;
                    }
                    if (retry) {
                        assert instance.status != InstanceStatus.empty : decrypt(2501, 5157);
                        traceLog.trace(decrypt(2504, -10674) + type);
                    } else {
                        assert instance.pending != null : decrypt(2473, -15860);
                        if (failure != null) {
                            assert instance.status == InstanceStatus.started || instance.status == InstanceStatus.empty : decrypt(2519, 28916);
                            // Record the failure
                            instance.failure = failure;
                            instance.instance = null;
                        } else {
                            assert instance.status == InstanceStatus.started : decrypt(2525, -24844);
                            assert instance.instance != null : decrypt(2520, -6193);
                        }
                        // Without an owner the record stops at partial rather than complete; its
                        // queued requests wait for a later initialize call, which claims the
                        // record and drains them.
                        instance.status = InstanceStatus.partial;
                        instance.refresh();
                        instance.notifyAll();
                        traceLog.trace(decrypt(2533, 29444) + type);
                    }
                }
            }
        }
        synchronized (instance) {
            instance.refresh();
            // An incomplete record is not an error here: a warning is logged with a new exception
            // that is not thrown, and the partial object is still returned.
            if (instance.status == InstanceStatus.complete) {
                traceLog.trace(decrypt(2556, 20721) + type);
            } else {
                Rethrowable e = new Rethrowable(decrypt(2530, -29677));
                logger.warn(decrypt(2527, 17061), e);
            }
            assert (instance.instance == null) != (instance.failure == null) : decrypt(2511, 25614);
            // A recorded failure becomes a null result, so callers must check for null.
            if (instance.failure != null) {
                return null;
            }
            SingletonHolder current = instance.instance;
            if (instance.status != InstanceStatus.complete) {
                traceLog.trace(decrypt(2535, -17972) + type);
            }
            return (Type) current;
        }
    }

    /**
     * Instance creation, unwrapping registry exceptions thrown by the constructor.
     * 
     * @param type the type of the instance to be created
     * @return the object created
     * @throws Rethrowable 
     */
    private static <Type extends SingletonHolder> SingletonHolder instantiate(final Class<Type> type)
            throws Rethrowable
    {
        // Invoke the constructor available for the specified type.
        SingletonHolder instance = null;
        try {
            // Needs a public no-argument constructor; its absence or any other reflective failure
            // surfaces as a RuntimeException, which both callers log and turn into a Rethrowable.
            instance = type.getConstructor().newInstance();
        } catch (ExceptionInInitializerError e) {
            // A failing static initializer of the subclass arrives as ExceptionInInitializerError;
            // when its cause wraps a Rethrowable or RetryException one level further down, that
            // inner exception is thrown as if the constructor had thrown it.
            if (e.getCause() instanceof RuntimeException) {
                // A runtime exception has been thrown during initialization
                RuntimeException failure = (RuntimeException) e.getCause();
                if (failure.getCause() instanceof Rethrowable) {
                    // Rethrow a nested Rethrowable cause
                    throw (Rethrowable) failure.getCause();
                } else if (failure.getCause() instanceof RetryException) {
                    // Rethrow a nested RetryException cause
                    throw (RetryException) failure.getCause();
                }
            }
            // If it was not possible to extract the embedded cause then rethrow the error
            throw e;
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (SecurityException e) {
            throw new RuntimeException(e);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            // Rethrow cause of the exception when it's Rethrowable or RetryException
            if (e.getTargetException() instanceof Rethrowable) {
                throw (Rethrowable) e.getTargetException();
            } else if (e.getTargetException() instanceof RetryException) {
                throw (RetryException) e.getTargetException();
            }
            throw new RuntimeException(e.getTargetException());
        }
        return instance;
    }

    /**
     * Construct the object through the registry
     * @param logname
     */
    protected SingletonHolder(final String logname) throws Rethrowable {
        // Request the logger for a specific object
        this.descriptor = Logger2.getLogger(logname);

        // getClass gives the concrete subclass, which is the key that initialize or getInstance
        // registered before calling the constructor.
        final Class<? extends SingletonHolder> type = getClass();

        // Now obtain the instance state
        synchronized (instances) {
            this.state = instances.get(type);
        }
        // The record must already exist, so subclasses are meant to be built through the registry
        // rather than with a direct new, which trips this assertion when assertions are enabled.
        assert this.state != null : decrypt(2521, 654);

        synchronized (this.state) {
            this.state.refresh();
            this.context = this.state.context;

            // Ownership only counts at depth zero: a record created by initialize is owned by that
            // thread, while a getInstance re-entry raises depth so the nested construction counts
            // as unowned.
            boolean owner = this.state.owner != null && this.state.depth == 0 && this.state.owner == Thread.currentThread();
            String label = owner ? this.state.label : "";

            if (this.state.status == InstanceStatus.empty) {
                traceLog.trace(label + decrypt(2532, 32512) + type);
                this.state.instance = this;
                // An owned construction gets no queue, so its requests go straight to initialize;
                // an unowned one gets an empty list that request fills until initialize drains it.
                if (!owner) {
                    this.state.pending = new ArrayList<>();
                }
                this.state.status = InstanceStatus.started;
                this.state.refresh();
                this.state.notifyAll();
            } else {
                traceLog.trace(label + decrypt(2507, -6844) + type);
                // A record past empty already holds an object, so this second construction is
                // abandoned; the caller catches RetryException and keeps using the existing
                // object.
                throw new RetryException();
            }
        }
    }

    /**
     * Request an object to be initialized by the registry.
     * 
     * @param type the type of the singleton instance to be accessed
     * @throws Rethrowable when the request can't be satisfied by the registry
     */
    protected <Type extends SingletonHolder> void request(final Class<Type> type) throws Rethrowable {
        this.request(type, null);
    }

    /**
     * Request an object to be initialized by the registry with a callback.
     * 
     * @param <Type> the type of the singleton instance to be accessed
     * @param type the type of the singleton instance to be accessed
     * @param callback a callback to be notified with result when not null
     * @throws Rethrowable when the request can't be satisfied by the registry
     */
    protected <Type extends SingletonHolder> void request(final Class<Type> type, final Callback<Type> callback) throws Rethrowable {
        String explain;
        // Prevent crossing in-construction reference
        synchronized (this.state) {
            this.state.refresh();
            if (this.state.status == InstanceStatus.started) {
                // A queue exists only for unowned constructions; the type and callback are stored
                // and served later when initialize drains the queue, so the callback runs then
                // rather than now.
                if (this.state.pending != null) {
                    // Delay the request until the instance reaches the partial state
                    this.state.pending.add(new PendingRequest(type, callback));
                    this.state.refresh();
                    traceLog.trace(decrypt(2549, -31568) + type);
                    return;
                }
                traceLog.trace(this.state.label + decrypt(2543, -1539) + type);
            } else {
                // Outside construction this method is meant for the draining step, when the record
                // is partial; a call after completion fails the assertion when assertions are
                // enabled.
                assert this.state.status == InstanceStatus.partial : decrypt(2559, 14125);
                traceLog.trace(this.state.label + decrypt(2541, -2795) + type);
            }
            explain = this.state.label + decrypt(2470, -27388);
        }
        // The nested build uses this object's context, so a dependency already held under another
        // context makes initialize throw.
        initialize(type, this.context, explain);
        if (callback != null) {
            traceLog.trace(explain + decrypt(2497, 15880) + type);
            // The callback receives the finished instance looked up again through getInstance.
            callback.onResult(this.<Type>getInstance(type));
        }
        return;
    }

    /**
     * The logger associated with the object, not null.
     */
    protected final Logger2 descriptor;

    /**
     * The connection context associated with the object to be stored, not null.
     */
    protected final ConnectionContext context;

    /**
     * The instance state
     */
    private final InstanceState state;

    /*
     * Packed string table and its lazily decoded entries.
     */
    private static final String[] encoded;
    private static final String[] decoded;

    // Unpacks the string table: two blocks of length-prefixed, masked chunks
    static {
        // Fills up to 87 slots from two packed blocks. The first chunk of a block has a preset
        // length, 6 for the first block and the code of ')', 41, for the second; every later chunk
        // is preceded by a char giving its length.
        final String[] chunks = new String[87];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 6;
        int position = -1;
        int key = 104;
        boolean lastBlock = false;
        while (dataLength > 0) {
            position++;
            // position starts at -1 and is incremented before each read, so the first chunk starts
            // at index 0 and each later one starts just after its length char.
            final char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles over seven values by index within the chunk, so chars 0, 7 and
                // 14 use 7 and chars 1, 8 and 15 use 122; each char is XORed with the block key
                // combined with that mask, for example key 104 with mask 7 gives 111.
                switch (index % 7) {
                    case 0: mask = 7; break;
                    case 1: mask = 122; break;
                    case 2: mask = 39; break;
                    case 3: mask = 98; break;
                    case 4: mask = 127; break;
                    case 5: mask = 29; break;
                    default: mask = 114; break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            chunks[count++] = new String(chars).intern();
            position += chunkLength;
            // While data remains, the char at position is the next chunk's length, and continue
            // skips the block switch below.
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            // The end of the first block loads the second block with its own first length and key;
            // the end of the second block stops the loop.
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = ')';
            position = -1;
            key = 61;
            lastBlock = true;
        }
        // decoded starts empty and is filled lazily by decrypt, one slot per first lookup.
        encoded = chunks;
        decoded = new String[87];
    }

    // Looks up an entry of the string table, decoding it on first use
    private static String decrypt(final int id, final int key) {
        // Maps the id to a slot, for example id 2466 (0x9A2) XOR 0x9EA gives 0x048, slot 72; an id
        // landing outside the 87 slots makes the array access throw. An unfilled slot yields an
        // empty string.
        final int index = (id ^ 0x9ea) & 0xffff;
        if (encoded[index] == null) return "";
        // Each slot is decoded once and cached by index, so later calls with the same id return
        // the cached string whatever key they pass.
        if (decoded[index] == null) {
            final char[] chars = encoded[index].toCharArray();
            int seed;
            // The low byte of the first char selects a seed from a fixed 256-case table.
            switch (chars[0] & 0xff) {
                case 0: seed = 243; break;
                case 1: seed = 62; break;
                case 2: seed = 145; break;
                case 3: seed = 42; break;
                case 4: seed = 191; break;
                case 5: seed = 74; break;
                case 6: seed = 109; break;
                case 7: seed = 123; break;
                case 8: seed = 88; break;
                case 9: seed = 51; break;
                case 10: seed = 224; break;
                case 11: seed = 188; break;
                case 12: seed = 133; break;
                case 13: seed = 220; break;
                case 14: seed = 199; break;
                case 15: seed = 244; break;
                case 16: seed = 198; break;
                case 17: seed = 128; break;
                case 18: seed = 187; break;
                case 19: seed = 70; break;
                case 20: seed = 250; break;
                case 21: seed = 84; break;
                case 22: seed = 101; break;
                case 23: seed = 255; break;
                case 24: seed = 3; break;
                case 25: seed = 136; break;
                case 26: seed = 75; break;
                case 27: seed = 135; break;
                case 28: seed = 26; break;
                case 29: seed = 146; break;
                case 30: seed = 13; break;
                case 31: seed = 68; break;
                case 32: seed = 235; break;
                case 33: seed = 21; break;
                case 34: seed = 129; break;
                case 35: seed = 207; break;
                case 36: seed = 85; break;
                case 37: seed = 186; break;
                case 38: seed = 132; break;
                case 39: seed = 209; break;
                case 40: seed = 112; break;
                case 41: seed = 138; break;
                case 42: seed = 79; break;
                case 43: seed = 131; break;
                case 44: seed = 137; break;
                case 45: seed = 154; break;
                case 46: seed = 157; break;
                case 47: seed = 81; break;
                case 48: seed = 182; break;
                case 49: seed = 162; break;
                case 50: seed = 122; break;
                case 51: seed = 102; break;
                case 52: seed = 193; break;
                case 53: seed = 148; break;
                case 54: seed = 212; break;
                case 55: seed = 55; break;
                case 56: seed = 170; break;
                case 57: seed = 127; break;
                case 58: seed = 113; break;
                case 59: seed = 174; break;
                case 60: seed = 69; break;
                case 61: seed = 28; break;
                case 62: seed = 29; break;
                case 63: seed = 27; break;
                case 64: seed = 93; break;
                case 65: seed = 61; break;
                case 66: seed = 121; break;
                case 67: seed = 147; break;
                case 68: seed = 219; break;
                case 69: seed = 65; break;
                case 70: seed = 204; break;
                case 71: seed = 25; break;
                case 72: seed = 80; break;
                case 73: seed = 167; break;
                case 74: seed = 215; break;
                case 75: seed = 214; break;
                case 76: seed = 108; break;
                case 77: seed = 118; break;
                case 78: seed = 35; break;
                case 79: seed = 178; break;
                case 80: seed = 126; break;
                case 81: seed = 149; break;
                case 82: seed = 12; break;
                case 83: seed = 33; break;
                case 84: seed = 92; break;
                case 85: seed = 125; break;
                case 86: seed = 238; break;
                case 87: seed = 86; break;
                case 88: seed = 232; break;
                case 89: seed = 98; break;
                case 90: seed = 58; break;
                case 91: seed = 134; break;
                case 92: seed = 226; break;
                case 93: seed = 152; break;
                case 94: seed = 185; break;
                case 95: seed = 228; break;
                case 96: seed = 163; break;
                case 97: seed = 17; break;
                case 98: seed = 205; break;
                case 99: seed = 54; break;
                case 100: seed = 103; break;
                case 101: seed = 1; break;
                case 102: seed = 144; break;
                case 103: seed = 46; break;
                case 104: seed = 117; break;
                case 105: seed = 183; break;
                case 106: seed = 223; break;
                case 107: seed = 184; break;
                case 108: seed = 254; break;
                case 109: seed = 203; break;
                case 110: seed = 156; break;
                case 111: seed = 16; break;
                case 112: seed = 181; break;
                case 113: seed = 197; break;
                case 114: seed = 169; break;
                case 115: seed = 206; break;
                case 116: seed = 31; break;
                case 117: seed = 216; break;
                case 118: seed = 36; break;
                case 119: seed = 100; break;
                case 120: seed = 107; break;
                case 121: seed = 99; break;
                case 122: seed = 90; break;
                case 123: seed = 201; break;
                case 124: seed = 253; break;
                case 125: seed = 105; break;
                case 126: seed = 94; break;
                case 127: seed = 106; break;
                case 128: seed = 24; break;
                case 129: seed = 66; break;
                case 130: seed = 213; break;
                case 131: seed = 59; break;
                case 132: seed = 249; break;
                case 133: seed = 115; break;
                case 134: seed = 173; break;
                case 135: seed = 247; break;
                case 136: seed = 67; break;
                case 137: seed = 96; break;
                case 138: seed = 30; break;
                case 139: seed = 225; break;
                case 140: seed = 9; break;
                case 141: seed = 2; break;
                case 142: seed = 87; break;
                case 143: seed = 202; break;
                case 144: seed = 22; break;
                case 145: seed = 231; break;
                case 146: seed = 179; break;
                case 147: seed = 83; break;
                case 148: seed = 38; break;
                case 149: seed = 200; break;
                case 150: seed = 10; break;
                case 151: seed = 196; break;
                case 152: seed = 195; break;
                case 153: seed = 48; break;
                case 154: seed = 210; break;
                case 155: seed = 91; break;
                case 156: seed = 168; break;
                case 157: seed = 221; break;
                case 158: seed = 180; break;
                case 159: seed = 242; break;
                case 160: seed = 71; break;
                case 161: seed = 190; break;
                case 162: seed = 248; break;
                case 163: seed = 45; break;
                case 164: seed = 15; break;
                case 165: seed = 177; break;
                case 166: seed = 155; break;
                case 167: seed = 166; break;
                case 168: seed = 239; break;
                case 169: seed = 19; break;
                case 170: seed = 4; break;
                case 171: seed = 97; break;
                case 172: seed = 208; break;
                case 173: seed = 222; break;
                case 174: seed = 120; break;
                case 175: seed = 64; break;
                case 176: seed = 47; break;
                case 177: seed = 82; break;
                case 178: seed = 53; break;
                case 179: seed = 176; break;
                case 180: seed = 142; break;
                case 181: seed = 211; break;
                case 182: seed = 237; break;
                case 183: seed = 5; break;
                case 184: seed = 160; break;
                case 185: seed = 40; break;
                case 186: seed = 240; break;
                case 187: seed = 114; break;
                case 188: seed = 175; break;
                case 189: seed = 230; break;
                case 190: seed = 151; break;
                case 191: seed = 165; break;
                case 192: seed = 159; break;
                case 193: seed = 43; break;
                case 194: seed = 76; break;
                case 195: seed = 8; break;
                case 196: seed = 153; break;
                case 197: seed = 218; break;
                case 198: seed = 49; break;
                case 199: seed = 164; break;
                case 200: seed = 95; break;
                case 201: seed = 229; break;
                case 202: seed = 158; break;
                case 203: seed = 73; break;
                case 204: seed = 60; break;
                case 205: seed = 150; break;
                case 206: seed = 89; break;
                case 207: seed = 141; break;
                case 208: seed = 252; break;
                case 209: seed = 37; break;
                case 210: seed = 63; break;
                case 211: seed = 116; break;
                case 212: seed = 72; break;
                case 213: seed = 189; break;
                case 214: seed = 241; break;
                case 215: seed = 245; break;
                case 216: seed = 0; break;
                case 217: seed = 139; break;
                case 218: seed = 234; break;
                case 219: seed = 52; break;
                case 220: seed = 140; break;
                case 221: seed = 14; break;
                case 222: seed = 6; break;
                case 223: seed = 110; break;
                case 224: seed = 111; break;
                case 225: seed = 161; break;
                case 226: seed = 78; break;
                case 227: seed = 227; break;
                case 228: seed = 233; break;
                case 229: seed = 41; break;
                case 230: seed = 18; break;
                case 231: seed = 172; break;
                case 232: seed = 57; break;
                case 233: seed = 39; break;
                case 234: seed = 56; break;
                case 235: seed = 20; break;
                case 236: seed = 32; break;
                case 237: seed = 192; break;
                case 238: seed = 50; break;
                case 239: seed = 124; break;
                case 240: seed = 194; break;
                case 241: seed = 44; break;
                case 242: seed = 119; break;
                case 243: seed = 77; break;
                case 244: seed = 143; break;
                case 245: seed = 34; break;
                case 246: seed = 11; break;
                case 247: seed = 130; break;
                case 248: seed = 7; break;
                case 249: seed = 246; break;
                case 250: seed = 251; break;
                case 251: seed = 236; break;
                case 252: seed = 104; break;
                case 253: seed = 23; break;
                case 254: seed = 171; break;
                default: seed = 217; break;
            }
            // Each key byte gives a start value minus the seed, wrapped into 0 to 255; for example
            // key -23589 is 0xA3DB as a 16-bit value, so even starts at 219 minus the seed and odd
            // at 163 minus the seed.
            int even = (key & 0xff) - seed;
            if (even < 0) {
                even += 256;
            }
            int odd = ((key & 0xffff) >>> 8) - seed;
            if (odd < 0) {
                odd += 256;
            }
            // Even and odd positions keep separate running values; after a char is decoded, its
            // running value is rotated right by three bits within a byte and XORed with that
            // decoded char, so each output depends on all earlier chars of the same parity.
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ even);
                    even = ((even >>> 3 | even << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ odd);
                    odd = ((odd >>> 3 | odd << 5) ^ chars[i]) & 0xff;
                }
            }
            decoded[index] = new String(chars).intern();
        }
        return decoded[index];
    }

    /**
     * Must stay after the static block: static initializers run in source order, and decrypt needs
     * encoded and decoded already set, so placed above it this initializer would read a null
     * table.
     */
    private static final TraceLogger traceLog = TraceLogger.create(decrypt(2469, -1581), decrypt(2513, -23819), decrypt(2537, 8676));

}
