package com.soldanor.snapshot;

import com.soldanor.scheduler.ConnectionHost;
import com.soldanor.scheduler.TaskRegistry;
import com.soldanor.init.Logger2;
import com.soldanor.interfaces.data.DiffAlgorithm;
import com.soldanor.interfaces.data.IndexedItemEvent;
import com.soldanor.interfaces.data.ItemEvent;
import com.soldanor.interfaces.data.ItemEventListener;
import com.soldanor.interfaces.data.OldItemEvent;
import com.soldanor.util.FailureNotifier;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

/**
 * An abstract base class for listeners that route the events of a data adapter to their
 * targets, either asynchronously by item id or directly through smart targets, and describe
 * the received parameters for logging.
 */
public abstract class Describer implements ItemEventListener {
    
    /** This is the data adapter name. */
    private final String sourceName;
    /** Data adapter class loader. */
    private final ClassLoader loader;
    /** Task registry. */
    private final TaskRegistry<String> tasks;
    /** Common log for all the data adapter instances. */
    private static final Logger2 log;
    /** Failure log. */
    private static final Logger2 failureLog;
    
    /**
     * Constructor. 
     * @param name the name of this adapter.
     * @param host the host passed to the task registry.
     */
    protected Describer(String name, ConnectionHost host) {
        sourceName = name;
        loader = Thread.currentThread().getContextClassLoader();
        tasks = new TaskRegistry<String>(decodeString(10242, -7738), host, null, true, log);
    }
    
    /**
     * Performs the actual lookup in a map of registered objects. This version of the lookup is 
     * used by the raw update methods. 
     * @param id an id for the object to find.
     * @return a registered {@link ItemTarget} with the given id.
     */
    protected abstract ItemTarget findTarget(String id);
    
    /**
     * Used by the update methods that receive an item id.
     * Searches a given target object, issuing a logging message if an update for an apparently 
     * unknown object with the given id is received. 
     * @param id a target id.
     * @return an {@link ItemTarget} instance. It may be null if is unable to find a valid target.
     */
    private ItemTarget lookup(String id) {
        if (id == null) {
            throw new IllegalArgumentException(decodeString(10303, -24183) + this.sourceName);
        }
        ItemTarget target = this.findTarget(id);
        if (target == null || target.isClosed()) {
            log.warn(decodeString(10260, -26062) + id + decodeString(10249, 21326) + this.sourceName);
            log.trace(decodeString(10300, 4120) + target);
            return null;
        }
        return target;
    }
    
    /**
     * Checks the validity of an Object parameter of a method and resolves the target.
     * @param target the object a data adapter has attempted to use as target, described as an
     * Object.
     * @return the resolved target. It may be null if it is unable to find a valid target
     * (the error has been already logged).
     * @throws IllegalArgumentException if the target is null, or its type is not acceptable.
     */
    private ItemTarget resolveTarget(Object target) {
        if (target == null) {
            throw new IllegalArgumentException(decodeString(10245, -11177) + this.sourceName);
        }
        if (!(target instanceof TargetKey)) {
            throw new IllegalArgumentException(decodeString(10302, -21955) + this.sourceName
                    + decodeString(10271, -20778) + target);
        }
        TargetKey progressive = (TargetKey) target;
        ItemTarget resolved = ItemTarget.fromKey(progressive);
        if (resolved == null) {
            log.debug(decodeString(10244, 9743) + progressive.id + decodeString(10249, 21326) 
                    + this.sourceName);
            log.trace(decodeString(10300, 4120) + progressive);
            return null;
        }
        return resolved;
    }
    
    /**
     * Declares the diff algorithms to be used on the fields of a given item.
     * The declaration is executed asynchronously.
     * @param id an id for the target object. 
     * @param fields the map of the fields with their diff algorithms.
     */
    public void declareFieldDiffOrder(final String id, final Map<String, DiffAlgorithm[]> fields) {
        try {
            final ItemTarget target = this.lookup(id);
            if (target != null) {
                this.tasks.execute(id, new Runnable() {
                    public void run() {
                        target.declareFieldDiffOrder(fields);
                    }
                });
            }
        } catch (RuntimeException | Error e) {
            Describer.log.error(decodeString(10269, -19507) 
                    + this.sourceName + "", e);
        }
    }
    
    /**
     * Declares the diff algorithms to be used on the fields of a given item.
     * A wrapper around the standard method that deals with smarter targets and check parameters.
     * @param target the key object identifying the target.
     * @param fields the map of the fields with their diff algorithms.
     */
    public void smartDeclareFieldDiffOrder(Object target, Map<String, DiffAlgorithm[]> fields) {
        ClassLoader savedLoader = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(this.loader);
            ItemTarget resolved = this.resolveTarget(target);
            if (resolved == null) {
                return;
            }
            if (Describer.log.isDebugEnabled()) {
                Describer.log.debug(decodeString(10265, -10004)
                        + resolved.getName() + decodeString(10249, 21326) + this.sourceName 
                        + decodeString(10297, -31593) + describeMap(fields));
                Describer.log.trace(decodeString(10300, 4120) + resolved);
            }
            resolved.declareFieldDiffOrder(fields);
        } catch (RuntimeException | Error t) {
            Describer.log.error(decodeString(10262, 11231) 
                    + this.sourceName + "", t);
        } finally {
            Thread.currentThread().setContextClassLoader(savedLoader);
        }
    }
    
    /**
     * Used by a data adapter to communicate an update.
     * The update is forwarded asynchronously to the target with the given id.
     * @param id the id of the updated item.
     * @param event an item update event;
     * @param isSnapshot indicates whether the event belongs to the snapshot.
     */
    public void update(final String id, final ItemEvent event, final boolean isSnapshot) {
        try {
            final ItemTarget target = this.lookup(id);
            if (target != null) {
                this.tasks.execute(id, new Runnable() {
                    public void run() {
                        target.update(event, isSnapshot);
                    }
                });
            }
        } catch (RuntimeException | Error e) {
            Describer.log.error(decodeString(10256, 28423) 
                    + this.sourceName + "", e);
        }
    }
    
    /**
     * Used by a data adapter to communicate an update.
     * The update is forwarded asynchronously to the target with the given id.
     * @param id the id of the updated item.
     * @param event an item update event;
     * @param isSnapshot indicates whether the event belongs to the snapshot.
     */
    public void update(final String id, final OldItemEvent event, final boolean isSnapshot) {
        try {
            final ItemTarget target = this.lookup(id);
            if (target != null) {
                this.tasks.execute(id, new Runnable() {
                    public void run() {
                        target.updateOld(event, isSnapshot);
                    }
                });
            }
        } catch (RuntimeException | Error e) {
            Describer.log.error(decodeString(10256, 28423) 
                    + this.sourceName + "", e);
        }
    }
    
    /**
     * Used by a data adapter to communicate an update.
     * The update is forwarded asynchronously to the target with the given id.
     * @param id the id of the updated item.
     * @param event an item update event;
     * @param isSnapshot indicates whether the event belongs to the snapshot.
     */
    public void update(final String id, final Map event, final boolean isSnapshot) {
        try {
            final ItemTarget target = this.lookup(id);
            if (target != null) {
                this.tasks.execute(id, new Runnable() {
                    public void run() {
                        target.updateMap(event, isSnapshot);
                    }
                });
            }
        } catch (RuntimeException | Error e) {
            Describer.log.error(decodeString(10256, 28423) 
                    + this.sourceName + "", e);
        }
    }
    
    /**
     * Used by a data adapter to communicate an update.
     * The update is forwarded asynchronously to the target with the given id.
     * @param id the id of the updated item.
     * @param event an item update event;
     * @param isSnapshot indicates whether the event belongs to the snapshot.
     */
    public void update(final String id, final IndexedItemEvent event, final boolean isSnapshot) {
        try {
            final ItemTarget target = this.lookup(id);
            if (target != null) {
                this.tasks.execute(id, new Runnable() {
                    public void run() {
                        target.updateIndexed(event, isSnapshot);
                    }
                });
            }
        } catch (RuntimeException | Error e) {
            Describer.log.error(decodeString(10256, 28423) 
                    + this.sourceName + "", e);
        }
    }
    
    /**
     * Used by a data adapter to communicate an update.
     * A wrapper around the standard method that deals with smarter targets and event types.
     * @param target the key object identifying the target.
     * @param event an item update event;
     * @param isSnapshot indicates whether the event belongs to the snapshot.
     */
    public void smartUpdate(Object target, ItemEvent event, boolean isSnapshot) {
        ClassLoader savedLoader = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(this.loader);
            ItemTarget resolved = this.resolveTarget(target);
            if (resolved == null) {
                return;
            }
            if (Describer.log.isDebugEnabled()) {
                Describer.log.debug(((isSnapshot) ? decodeString(10240, -44) : decodeString(10241, -16559))
                                + decodeString(10264, -27977)
                                + resolved.getName() + decodeString(10249, 21326) + this.sourceName 
                                + decodeString(10297, -31593) + describe(event));
                Describer.log.trace(decodeString(10300, 4120) + resolved);
            }
            resolved.update(event, isSnapshot);
        } catch (RuntimeException | Error t) {
            Describer.log.error(decodeString(10256, 28423) 
                    + this.sourceName + "", t);
        } finally {
            Thread.currentThread().setContextClassLoader(savedLoader);
        } 
    }
    
    /**
     * Used by a data adapter to communicate an update.
     * A wrapper around the standard method that deals with smarter targets and event types.
     * @param target the key object identifying the target.
     * @param event an item update event;
     * @param isSnapshot indicates whether the event belongs to the snapshot.
     */
    public void smartUpdate(Object target, OldItemEvent event, boolean isSnapshot) {
        ClassLoader savedLoader = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(this.loader);
            ItemTarget resolved = this.resolveTarget(target);
            if (resolved == null) {
                return;
            }
            if (Describer.log.isDebugEnabled()) {
                Describer.log.debug(((isSnapshot) ? decodeString(10240, -44) : decodeString(10241, -16559))
                        + decodeString(10264, -27977)
                        + resolved.getName() + decodeString(10249, 21326) + this.sourceName 
                        + decodeString(10297, -31593) + describeOld(event));
                Describer.log.trace(decodeString(10300, 4120) + resolved);
            }
            resolved.updateOld(event, isSnapshot);
        } catch (RuntimeException | Error t) {
            Describer.log.error(decodeString(10256, 28423) 
                    + this.sourceName + "", t);
        } finally {
            Thread.currentThread().setContextClassLoader(savedLoader);
        } 
    }
    
    /**
     * Used by a data adapter to communicate an update.
     * A wrapper around the standard method that deals with smarter targets and event types.
     * @param target the key object identifying the target.
     * @param event an item update event;
     * @param isSnapshot indicates whether the event belongs to the snapshot.
     */
    @Override
    public void smartUpdate(Object target, Map event, boolean isSnapshot) {
        ClassLoader savedLoader = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(this.loader);
            ItemTarget resolved = this.resolveTarget(target);
            if (resolved == null) {
                return;
            }
            if (Describer.log.isDebugEnabled()) {
                Describer.log.debug(((isSnapshot) ? decodeString(10240, -44) : decodeString(10241, -16559))
                        + decodeString(10264, -27977)
                        + resolved.getName() + decodeString(10249, 21326) + this.sourceName 
                        + decodeString(10297, -31593) + describeMap(event));
                Describer.log.trace(decodeString(10300, 4120) + resolved);
            }
            resolved.updateMap(event, isSnapshot);
        } catch (RuntimeException | Error t) {
            Describer.log.error(decodeString(10256, 28423) 
                    + this.sourceName + "", t);
        } finally {
            Thread.currentThread().setContextClassLoader(savedLoader);
        } 
    }
    
    /**
     * Used by a data adapter to communicate an update.
     * A wrapper around the standard method that deals with smarter targets and event types.
     * @param target the key object identifying the target.
     * @param event an item update event;
     * @param isSnapshot indicates whether the event belongs to the snapshot.
     */
    public void smartUpdate(Object target, IndexedItemEvent event, boolean isSnapshot) {
        ClassLoader savedLoader = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(this.loader);
            ItemTarget resolved = this.resolveTarget(target);
            if (resolved == null) {
                return;
            }
            if (Describer.log.isDebugEnabled()) {
                Describer.log.debug(((isSnapshot) ? decodeString(10250, -30873) : decodeString(10251, -24496))
                                + decodeString(10258, 12805)
                                + resolved.getName() + decodeString(10246, -29230) + this.sourceName 
                                + decodeString(10270, 13274) + describeIndexed(event));
                Describer.log.trace(decodeString(10263, 7466) + resolved);
            }
            resolved.updateIndexed(event, isSnapshot);
        } catch (RuntimeException | Error t) {
            Describer.log.error(decodeString(10243, 6203) 
                    + this.sourceName + "", t);
        } finally {
            Thread.currentThread().setContextClassLoader(savedLoader);
        } 
    }
    
    /**
     * Called when an end of snapshot is detected for an item. 
     * @param id the id of the updated item.
     */
    public void endOfSnapshot(final String id) {
        try {
            final ItemTarget target = this.lookup(id);
            if (target != null) {
                this.tasks.execute(id, new Runnable() {
                    public void run() {
                        target.endOfSnapshot();
                    }
                });
            }
        } catch (RuntimeException | Error e) {
            Describer.log.error(decodeString(10248, 21590) 
                    + this.sourceName + "", e);
        }
    }
    
    /**
     * Called when an end of snapshot is detected for an item. 
     * A wrapper around the standard method that deals with smarter targets.
     * @param target the key object identifying the target.
     */
    public void smartEndOfSnapshot(Object target) {
        ClassLoader savedLoader = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(this.loader);
            ItemTarget resolved = this.resolveTarget(target);
            if (resolved == null) {
                return;
            }
            if (Describer.log.isDebugEnabled()) {
                Describer.log.debug(decodeString(10266, -23060)
                                + resolved.getName() + decodeString(10249, 21326) 
                                + this.sourceName);
                Describer.log.trace(decodeString(10300, 4120) + resolved);
            }
            resolved.endOfSnapshot();
        } catch (RuntimeException | Error t) {
            Describer.log.error(decodeString(10255, -30282) 
                    + this.sourceName + "", t);
        } finally {
            Thread.currentThread().setContextClassLoader(savedLoader);
        } 
    }
    
    /**
     * Called when the snapshot associated to an item is supposed to get reset. 
     * @param id the id of the updated item.
     */
    public void clearSnapshot(final String id) {
        try {
            final ItemTarget target = this.lookup(id);
            if (target != null) {
                this.tasks.execute(id, new Runnable() {
                    public void run() {
                        target.clearSnapshot();
                    }
                });
            }
        } catch (RuntimeException | Error e) {
            Describer.log.error(decodeString(10247, -20819) 
                    + this.sourceName + "", e);
        }
    }
    
    /**
     * Called when the snapshot associated to an item is supposed to get reset. 
     * A wrapper around the standard method that deals with smarter targets.
     * @param target the key object identifying the target.
     */
    public void smartClearSnapshot(Object target) {
        ClassLoader savedLoader = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(this.loader);
            ItemTarget resolved = this.resolveTarget(target);
            if (resolved == null) {
                return;
            }
            if (Describer.log.isDebugEnabled()) {
                Describer.log.debug(decodeString(10253, 21103)
                                + resolved.getName() + decodeString(10249, 21326) 
                                + this.sourceName);
                Describer.log.trace(decodeString(10300, 4120) + resolved);
            }
            resolved.clearSnapshot();
        } catch (RuntimeException | Error t) {
            Describer.log.error(decodeString(10252, 7689) 
                    + this.sourceName + "", t);
        } finally {
            Thread.currentThread().setContextClassLoader(savedLoader);
        } 
    }
    
    /**
     * Logs the failure reported by the data adapter and signals it.
     */
    @Override
    public void failure(Throwable e) {
        ClassLoader savedLoader = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(this.loader);
            Describer.failureLog.error(decodeString(10268, -22562) + this.sourceName + "", e);
            FailureNotifier.notifyFailure(decodeString(10257, 16934));
        } finally {
            Thread.currentThread().setContextClassLoader(savedLoader);
        }
    }
    
    /**
     * Put a value for logging (not always a String).
     * @param sb a string buffer where the values will be appended.
     * @param value a value to dump.
     */
    private static void appendValue(StringBuilder sb, Object value) {
        if (value == null) {
            sb.append(decodeString(10254, -7110));
        } else if (value instanceof String) {
            sb.append((String) value);
        } else if (value instanceof byte[]) {
            sb.append('[');
            sb.append(new String((byte[]) value, StandardCharsets.ISO_8859_1));
            sb.append(']');
        } else if (value instanceof ByteBuffer) {
            sb.append(value);
        } else if (value instanceof DiffAlgorithm[]) {
            sb.append(Arrays.toString((DiffAlgorithm[]) value));
        } else {
            sb.append(value);
        }
    }
    
    /**
     * Builds a textual description of a map of field values for logging.
     * @param map the map to describe.
     * @return a textual message describing the map.
     */
    public static String describeMap(Map map) {
        StringBuilder sb = new StringBuilder();
        Iterator i = map.entrySet().iterator();
        sb.append("");
        while (i.hasNext()) {
            if (sb.length() > 1) {
                sb.append(decodeString(10259, -5748));
            }
            Map.Entry current = (Map.Entry) i.next();
            sb.append(current.getKey());
            sb.append("");
            Object value = current.getValue();
            appendValue(sb, value);
        }
        sb.append("");
        return sb.toString();
    }
    
    /**
     * Builds a textual description of an item event for logging.
     * @param event the event to describe.
     * @return a textual message describing the event.
     */
    public static String describe(ItemEvent event) {
        Iterator i = event.getNames();
        if (i != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("");
            while (i.hasNext()) {
                if (sb.length() > 1) {
                    sb.append(decodeString(10261, 8037));
                }
                String name = (String) i.next();
                sb.append(name);
                sb.append("");
                Object value = event.getValue(name);
                appendValue(sb, value);
            }
            sb.append("");
            return sb.toString();
        }
        return event.toString();
    }
    
    /**
     * Builds a textual description of an item event for logging.
     * @param event the event to describe.
     * @return a textual message describing the event.
     */
    public static String describeOld(OldItemEvent event) {
        Enumeration i = event.getNames();
        if (i != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("");
            while (i.hasMoreElements()) {
                if (sb.length() > 1) {
                    sb.append(decodeString(10259, -5748));
                }
                String name = (String) i.nextElement();
                sb.append(name);
                sb.append("");
                Object value = event.getValue(name);
                appendValue(sb, value);
            }
            sb.append("");
            return sb.toString();
        }
        return event.toString();
    }
    
    /**
     * Builds a textual description of an indexed item event for logging.
     * @param event the event to describe.
     * @return a textual message describing the event.
     */
    public static String describeIndexed(IndexedItemEvent event) {
        StringBuilder sb = new StringBuilder();
        sb.append("");
        for (int i = 0, eol = event.getMaximumIndex(); i <= eol; i++) {
            String name = event.getName(i);
            if (name != null) {
                if (sb.length() > 1) {
                    sb.append(decodeString(10259, -5748));
                }
                sb.append(name);
                sb.append("");
                Object value = event.getValue(i);
                appendValue(sb, value);
            }
        }
        sb.append("");
        if (sb.length() > 2) {
            return sb.toString();
        }
        return event.toString();
    }
    
    /**
     * Returns the {@link #log}.
     * @return the {@link #log}.
     */
    static Logger2 getLog() {
        return Describer.log;
    }
    
    /**
     * Returns the {@link #sourceName}.
     * @param source a {@link Describer} instance.
     * @return the {@link #sourceName}.
     */
    static String sourceNameOf(Describer source) {
        return source.sourceName;
    }

    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    /* Unpacks the encoded string table and creates the loggers. */
    static {
        String[] strings = new String[37];
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        char chunkLength = '3';
        int key = 82;
        boolean lastBlob = false;
        int pos = -1;
        while (true) {
            if (blobLength == 0) break;
            pos++;
            char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            // each character is masked with the blob key and a position-dependent value
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 112;
                        break;
                    case 1:
                        mask = 67;
                        break;
                    case 2:
                        mask = 57;
                        break;
                    case 3:
                        mask = 28;
                        break;
                    case 4:
                        mask = 91;
                        break;
                    case 5:
                        mask = 19;
                        break;
                    default:
                        mask = 56;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < blobLength) {
                chunkLength = blob.charAt(pos);
            } else if (!lastBlob) {
                blob = "";
                blobLength = blob.length();
                chunkLength = '\u001c';
                pos = -1;
                key = 98;
                lastBlob = true;
            } else {
                break;
            }
        }
        encodedStrings = strings;
        decodedStrings = new String[37];
        failureLog = Logger2.getLogger(decodeString(10267, -28611));
        log = Logger2.getLogger(decodeString(10301, 25650));
    }

    /**
     * Decodes the string with the given id, caching the result.
     * @param id the encoded id of the string.
     * @param seed the seed of the two keys used to decode the string.
     * @return the decoded string.
     */
    private static String decodeString(int id, int seed) {
        int index = (id ^ 0x281d) & 0xffff;
        if (encodedStrings[index] == null) return "";
        if (decodedStrings[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();
            int base;
            switch (chars[0] & 0xff) {
                case 0: base = 73; break;
                case 1: base = 44; break;
                case 2: base = 185; break;
                case 3: base = 220; break;
                case 4: base = 2; break;
                case 5: base = 121; break;
                case 6: base = 104; break;
                case 7: base = 255; break;
                case 8: base = 124; break;
                case 9: base = 250; break;
                case 10: base = 174; break;
                case 11: base = 217; break;
                case 12: base = 64; break;
                case 13: base = 123; break;
                case 14: base = 14; break;
                case 15: base = 175; break;
                case 16: base = 218; break;
                case 17: base = 165; break;
                case 18: base = 95; break;
                case 19: base = 229; break;
                case 20: base = 81; break;
                case 21: base = 240; break;
                case 22: base = 172; break;
                case 23: base = 149; break;
                case 24: base = 22; break;
                case 25: base = 166; break;
                case 26: base = 82; break;
                case 27: base = 20; break;
                case 28: base = 51; break;
                case 29: base = 213; break;
                case 30: base = 207; break;
                case 31: base = 163; break;
                case 32: base = 186; break;
                case 33: base = 58; break;
                case 34: base = 231; break;
                case 35: base = 235; break;
                case 36: base = 248; break;
                case 37: base = 201; break;
                case 38: base = 154; break;
                case 39: base = 43; break;
                case 40: base = 27; break;
                case 41: base = 212; break;
                case 42: base = 50; break;
                case 43: base = 243; break;
                case 44: base = 32; break;
                case 45: base = 89; break;
                case 46: base = 25; break;
                case 47: base = 195; break;
                case 48: base = 97; break;
                case 49: base = 238; break;
                case 50: base = 200; break;
                case 51: base = 205; break;
                case 52: base = 230; break;
                case 53: base = 23; break;
                case 54: base = 236; break;
                case 55: base = 215; break;
                case 56: base = 169; break;
                case 57: base = 146; break;
                case 58: base = 12; break;
                case 59: base = 115; break;
                case 60: base = 192; break;
                case 61: base = 193; break;
                case 62: base = 87; break;
                case 63: base = 180; break;
                case 64: base = 153; break;
                case 65: base = 237; break;
                case 66: base = 173; break;
                case 67: base = 84; break;
                case 68: base = 33; break;
                case 69: base = 88; break;
                case 70: base = 204; break;
                case 71: base = 41; break;
                case 72: base = 191; break;
                case 73: base = 247; break;
                case 74: base = 0; break;
                case 75: base = 206; break;
                case 76: base = 75; break;
                case 77: base = 100; break;
                case 78: base = 76; break;
                case 79: base = 251; break;
                case 80: base = 102; break;
                case 81: base = 72; break;
                case 82: base = 28; break;
                case 83: base = 214; break;
                case 84: base = 6; break;
                case 85: base = 116; break;
                case 86: base = 112; break;
                case 87: base = 233; break;
                case 88: base = 74; break;
                case 89: base = 105; break;
                case 90: base = 38; break;
                case 91: base = 181; break;
                case 92: base = 8; break;
                case 93: base = 16; break;
                case 94: base = 107; break;
                case 95: base = 24; break;
                case 96: base = 129; break;
                case 97: base = 136; break;
                case 98: base = 98; break;
                case 99: base = 187; break;
                case 100: base = 62; break;
                case 101: base = 134; break;
                case 102: base = 59; break;
                case 103: base = 190; break;
                case 104: base = 203; break;
                case 105: base = 177; break;
                case 106: base = 135; break;
                case 107: base = 143; break;
                case 108: base = 140; break;
                case 109: base = 49; break;
                case 110: base = 219; break;
                case 111: base = 138; break;
                case 112: base = 85; break;
                case 113: base = 91; break;
                case 114: base = 69; break;
                case 115: base = 246; break;
                case 116: base = 216; break;
                case 117: base = 34; break;
                case 118: base = 18; break;
                case 119: base = 252; break;
                case 120: base = 36; break;
                case 121: base = 147; break;
                case 122: base = 131; break;
                case 123: base = 56; break;
                case 124: base = 249; break;
                case 125: base = 211; break;
                case 126: base = 4; break;
                case 127: base = 161; break;
                case 128: base = 139; break;
                case 129: base = 125; break;
                case 130: base = 224; break;
                case 131: base = 182; break;
                case 132: base = 155; break;
                case 133: base = 209; break;
                case 134: base = 3; break;
                case 135: base = 202; break;
                case 136: base = 99; break;
                case 137: base = 109; break;
                case 138: base = 188; break;
                case 139: base = 232; break;
                case 140: base = 113; break;
                case 141: base = 54; break;
                case 142: base = 78; break;
                case 143: base = 122; break;
                case 144: base = 118; break;
                case 145: base = 148; break;
                case 146: base = 52; break;
                case 147: base = 225; break;
                case 148: base = 106; break;
                case 149: base = 35; break;
                case 150: base = 96; break;
                case 151: base = 150; break;
                case 152: base = 170; break;
                case 153: base = 178; break;
                case 154: base = 71; break;
                case 155: base = 114; break;
                case 156: base = 194; break;
                case 157: base = 127; break;
                case 158: base = 208; break;
                case 159: base = 234; break;
                case 160: base = 119; break;
                case 161: base = 66; break;
                case 162: base = 228; break;
                case 163: base = 126; break;
                case 164: base = 117; break;
                case 165: base = 162; break;
                case 166: base = 70; break;
                case 167: base = 21; break;
                case 168: base = 164; break;
                case 169: base = 184; break;
                case 170: base = 142; break;
                case 171: base = 57; break;
                case 172: base = 94; break;
                case 173: base = 5; break;
                case 174: base = 83; break;
                case 175: base = 92; break;
                case 176: base = 160; break;
                case 177: base = 132; break;
                case 178: base = 11; break;
                case 179: base = 241; break;
                case 180: base = 42; break;
                case 181: base = 171; break;
                case 182: base = 128; break;
                case 183: base = 31; break;
                case 184: base = 63; break;
                case 185: base = 167; break;
                case 186: base = 60; break;
                case 187: base = 26; break;
                case 188: base = 48; break;
                case 189: base = 144; break;
                case 190: base = 9; break;
                case 191: base = 15; break;
                case 192: base = 141; break;
                case 193: base = 108; break;
                case 194: base = 244; break;
                case 195: base = 159; break;
                case 196: base = 210; break;
                case 197: base = 245; break;
                case 198: base = 197; break;
                case 199: base = 37; break;
                case 200: base = 53; break;
                case 201: base = 239; break;
                case 202: base = 29; break;
                case 203: base = 80; break;
                case 204: base = 158; break;
                case 205: base = 17; break;
                case 206: base = 77; break;
                case 207: base = 199; break;
                case 208: base = 110; break;
                case 209: base = 227; break;
                case 210: base = 120; break;
                case 211: base = 133; break;
                case 212: base = 10; break;
                case 213: base = 39; break;
                case 214: base = 90; break;
                case 215: base = 145; break;
                case 216: base = 223; break;
                case 217: base = 61; break;
                case 218: base = 168; break;
                case 219: base = 242; break;
                case 220: base = 156; break;
                case 221: base = 67; break;
                case 222: base = 19; break;
                case 223: base = 111; break;
                case 224: base = 196; break;
                case 225: base = 183; break;
                case 226: base = 152; break;
                case 227: base = 189; break;
                case 228: base = 86; break;
                case 229: base = 179; break;
                case 230: base = 1; break;
                case 231: base = 7; break;
                case 232: base = 221; break;
                case 233: base = 176; break;
                case 234: base = 254; break;
                case 235: base = 226; break;
                case 236: base = 130; break;
                case 237: base = 45; break;
                case 238: base = 40; break;
                case 239: base = 222; break;
                case 240: base = 253; break;
                case 241: base = 65; break;
                case 242: base = 198; break;
                case 243: base = 151; break;
                case 244: base = 137; break;
                case 245: base = 79; break;
                case 246: base = 46; break;
                case 247: base = 55; break;
                case 248: base = 13; break;
                case 249: base = 47; break;
                case 250: base = 30; break;
                case 251: base = 93; break;
                case 252: base = 103; break;
                case 253: base = 101; break;
                case 254: base = 157; break;
                default: base = 68; break;
            }
            int key1 = (seed & 0xff) - base;
            if (key1 < 0) key1 += 256;
            int key2 = ((seed & 0xffff) >>> 8) - base;
            if (key2 < 0) key2 += 256;
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ key1);
                    key1 = ((key1 >>> 3 | key1 << 5) ^ chars[i]) & 0xff;
                }
                else {
                    chars[i] = (char) (chars[i] ^ key2);
                    key2 = ((key2 >>> 3 | key2 << 5) ^ chars[i]) & 0xff;
                }
            }
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }
    
}
