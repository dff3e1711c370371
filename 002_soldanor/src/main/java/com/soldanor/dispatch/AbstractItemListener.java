package com.soldanor.dispatch;

import com.soldanor.engine.worker.KeyedExecutor;
import com.soldanor.engine.worker.Worker;
import com.soldanor.interfaces.data.IndexedItemEvent;
import com.soldanor.interfaces.data.ItemEvent;
import com.soldanor.interfaces.data.ItemEventListener;
import com.soldanor.interfaces.data.OldItemEvent;
import com.soldanor.session2.ErrorReporter;
import com.soldanor.init.Logger;

import java.nio.ByteBuffer;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

public abstract class AbstractItemListener implements ItemEventListener {
    private static final Logger logger;
    private static final Logger traceLogger;

    private final String name;
    private final KeyedExecutor<String> executor;
    private final ClassLoader classLoader;

    private static final String[] encryptedStrings;
    private static final String[] decodedStrings;

    protected AbstractItemListener(String itemEventListenerName, Worker worker) {
        this.name = itemEventListenerName;
        this.classLoader = Thread.currentThread().getContextClassLoader();
        this.executor = new KeyedExecutor<>(decode(9774, -26537), worker, null, true, traceLogger);
    }
    
    /**
     * Retrieves the ItemHandler instance associated to the passed subscribed item.
     * @param itemName is a non-null item name
     * @return the handler, if any (possibly null)
     */    
    protected abstract ItemHandler findHandler(String itemName);
    
    
    private ItemHandler lookupHandler(String itemName) {
        if (itemName == null) {
            throw new IllegalArgumentException(decode(9783, -28273) + this.name);
        }

        ItemHandler handler = findHandler(itemName);
        if (handler == null || handler.isClosed()) {
            traceLogger.info(decode(9775, -16756) + itemName + decode(9771, -2258) + this.name);
            traceLogger.trace(decode(9784, -8487) + handler);
            return null;
        }
        return handler;
    }
    
    private ItemHandler toHandler(Object triggerItemId) {
        if (triggerItemId == null)
            throw new IllegalArgumentException(decode(9728, -23863) + this.name);
        if (!(triggerItemId instanceof ItemRef)) {
            throw new IllegalArgumentException(decode(9768, 17543) + this.name + decode(9791, 27087) + triggerItemId);
        }
        ItemRef triggerItemRef = (ItemRef) triggerItemId;
        ItemHandler handler = ItemHandler.fromItemRef(triggerItemRef);
        if (handler == null) {
            traceLogger.debug(decode(9780, 31481) + triggerItemRef.itemName + decode(9771, -2258) + this.name);
            traceLogger.trace(decode(9784, -8487) + triggerItemRef);
        }
        return handler;
    }

    public void update(String itemId, ItemEvent update, boolean isSnapshot) {
        try {
            ItemHandler handler = lookupHandler(itemId);
            if (handler != null) {
                this.executor.execute(itemId, new ItemUpdateTask(this, isSnapshot, itemId, update, handler));
            }
        } catch (RuntimeException | Error e) {
            traceLogger.error(decode(9763, -30131) + this.name + "", e);
        }
    }


    public void update(String itemId, OldItemEvent update, boolean isSnapshot) {
        try {
            ItemHandler handler = lookupHandler(itemId);
            if (handler != null) {
                this.executor.execute(itemId, new OldItemUpdateTask(this, isSnapshot, itemId, update, handler));
            }
        } catch (RuntimeException | Error e) {
            traceLogger.error(decode(9763, -30131) + this.name + "", e);
        }
    }
        
    public void update(String itemId, Map m,  boolean isSnapshot) {
        try {
            ItemHandler handler = lookupHandler(itemId);
            if (handler != null) {
                this.executor.execute(itemId, new MapUpdateTask(this, isSnapshot, itemId, m, handler));
            }
        } catch (RuntimeException | Error e) {
            traceLogger.error(decode(9763, -30131) + this.name + "", e);
        }
    } 
    
    public void update(String itemId, IndexedItemEvent itemUpdate, boolean isSnapshot) {
        try {
            ItemHandler handler = lookupHandler(itemId);
            if (handler != null) {
                this.executor.execute(itemId, new IndexedUpdateTask(this, isSnapshot, itemId, itemUpdate, handler));
            }
        } catch (RuntimeException | Error e) {
            traceLogger.error(decode(9763, -30131) + this.name + "", e);
        }
    }
        
    public void smartUpdate(Object itemId, ItemEvent update, boolean isSnapshot) {
        String string;
        Thread currentThread = Thread.currentThread();
        ClassLoader savedClassLoader = currentThread.getContextClassLoader();
        try {
            currentThread.setContextClassLoader(this.classLoader);
            ItemHandler itemHandler = toHandler(itemId);
            if (itemHandler != null) {
                if (traceLogger.isDebugEnabled()) {
                    if (isSnapshot) {
                        string = decode(9785, 26613);
                    } else {
                        string = decode(9761, 4119);
                    }
                    traceLogger.debug(string + decode(9760, 7444) + itemHandler.getItemName() + decode(9771, -2258) + this.name + decode(9787, 29687) + formatEvent(update));
                    traceLogger.trace(decode(9784, -8487) + itemHandler);
                }
                itemHandler.update(update, isSnapshot);
            }
        } catch (RuntimeException | Error e) {
            traceLogger.error(decode(9763, -30131) + this.name + "", e);
        }
        finally {
            currentThread.setContextClassLoader(savedClassLoader);
        }
    }
        
    public void smartUpdate(Object itemId, OldItemEvent update, boolean isSnapshot) {
        String string;
        Thread currentThread = Thread.currentThread();
        ClassLoader savedClassLoader = currentThread.getContextClassLoader();
        try {
            currentThread.setContextClassLoader(this.classLoader);
            ItemHandler itemHandler = toHandler(itemId);
            if (itemHandler != null) {
                if (traceLogger.isDebugEnabled()) {
                    if (isSnapshot) {
                        string = decode(9785, 26613);
                    } else {
                        string = decode(9761, 4119);
                    }
                    traceLogger.debug(string + decode(9760, 7444) + itemHandler.getItemName() + decode(9771, -2258) + this.name + decode(9787, 29687) + formatOldEvent(update));
                    traceLogger.trace(decode(9784, -8487) + itemHandler);
                }
                itemHandler.update(update, isSnapshot);
            }
        } catch (RuntimeException | Error e) {
            traceLogger.error(decode(9763, -30131) + this.name + "", e);
        }
        finally {
            currentThread.setContextClassLoader(savedClassLoader);
        }
    }

    @Override
    public void smartUpdate(Object itemId, Map m, boolean isSnapshot) {
        String string;
        Thread currentThread = Thread.currentThread();
        ClassLoader savedClassLoader = currentThread.getContextClassLoader();
        try {
            currentThread.setContextClassLoader(this.classLoader);
            ItemHandler itemHandler = toHandler(itemId);
            if (itemHandler != null) {
                if (traceLogger.isDebugEnabled()) {
                    if (isSnapshot) {
                        string = decode(9786, -12771);
                    } else {
                        string = decode(9788, -900);
                    }
                    traceLogger.debug(string + decode(9762, -21608) + itemHandler.getItemName() + decode(9781, -31635) + this.name + decode(9776, -6327) + formatMap(m));
                    traceLogger.trace(decode(9790, -29018) + itemHandler);
                }
                itemHandler.update(m, isSnapshot);
            }
        } catch (RuntimeException | Error e) {
            traceLogger.error(decode(9769, -13295) + this.name + "", e);
        }
        finally {
            currentThread.setContextClassLoader(savedClassLoader);
        }
    }
        
    public void smartUpdate(Object itemId, IndexedItemEvent itemUpdate, boolean isSnapshot) {
        String string;
        Thread currentThread = Thread.currentThread();
        ClassLoader savedClassLoader = currentThread.getContextClassLoader();
        try {
            currentThread.setContextClassLoader(this.classLoader);
            ItemHandler itemHandler = toHandler(itemId);
            if (itemHandler != null) {
                if (traceLogger.isDebugEnabled()) {
                    if (isSnapshot) {
                        string = decode(9785, 26613);
                    } else {
                        string = decode(9761, 4119);
                    }
                    traceLogger.debug(string + decode(9760, 7444) + itemHandler.getItemName() + decode(9771, -2258) + this.name + decode(9787, 29687) + formatIndexedEvent(itemUpdate));
                    traceLogger.trace(decode(9784, -8487) + itemHandler);
                }
                itemHandler.update(itemUpdate, isSnapshot);
            }
        } catch (RuntimeException | Error e) {
            traceLogger.error(decode(9763, -30131) + this.name + "", e);
        }
        finally {
            currentThread.setContextClassLoader(savedClassLoader);
        }
    }
        
    public void endOfSnapshot(String itemId) {
        try {
            ItemHandler handler = lookupHandler(itemId);
            if (handler != null) {
                this.executor.execute(itemId, new EndOfSnapshotTask(this, handler));
            }
        } catch (RuntimeException | Error e) {
            traceLogger.error(decode(9764, -5461) + this.name + "", e);
        }
    }
            
    public void smartEndOfSnapshot(Object itemId) {
        Thread currentThread = Thread.currentThread();
        ClassLoader savedClassLoader = currentThread.getContextClassLoader();
        try {
            currentThread.setContextClassLoader(this.classLoader);
            ItemHandler itemHandler = toHandler(itemId);
            if (itemHandler != null) {
                if (traceLogger.isDebugEnabled()) {
                    traceLogger.debug(decode(9767, -628) + itemHandler.getItemName() + decode(9771, -2258) + this.name);
                    traceLogger.trace(decode(9784, -8487) + itemHandler);
                }
                itemHandler.endOfSnapshot();
            }
        } catch (RuntimeException | Error e) {
            traceLogger.error(decode(9782, 10223) + this.name + "", e);
        }
        finally {
            currentThread.setContextClassLoader(savedClassLoader);
        }
    }
    public void clearSnapshot(String itemId) {
        try {
            ItemHandler handler = lookupHandler(itemId);
            if (handler != null) {
                this.executor.execute(itemId, new ClearSnapshotTask(this, handler));
            }
        } catch (RuntimeException | Error e) {
            traceLogger.error(decode(9772, 15327) + this.name + "", e);
        }
    }
    public void smartClearSnapshot(Object itemId) {
        Thread currentThread = Thread.currentThread();
        ClassLoader savedClassLoader = currentThread.getContextClassLoader();
        try {
            currentThread.setContextClassLoader(this.classLoader);
            ItemHandler itemHandler = toHandler(itemId);
            if (itemHandler != null) {
                if (traceLogger.isDebugEnabled()) {
                    traceLogger.debug(decode(9779, 30339) + itemHandler.getItemName() + decode(9771, -2258) + this.name);
                    traceLogger.trace(decode(9784, -8487) + itemHandler);
                }
                itemHandler.clearSnapshot();
            }
        } catch (RuntimeException | Error e) {
            traceLogger.error(decode(9773, -14683) + this.name + "", e);
        }
        finally {
            currentThread.setContextClassLoader(savedClassLoader);
        }
    }
    @Override
    public void failure(Throwable e) {
        Thread currentThread = Thread.currentThread();
        ClassLoader savedClassLoader = currentThread.getContextClassLoader();
        try {
            currentThread.setContextClassLoader(this.classLoader);
            logger.error(decode(9765, -10080) + this.name + "", e);
            ErrorReporter.report(decode(9778, 23825));
        }
        finally {
            currentThread.setContextClassLoader(savedClassLoader);
        }
    }
    
    private static void appendValue(StringBuilder buffer, Object value) {
        if (value == null) {
            buffer.append(decode(9770, 10919));
        }else if(value instanceof String) {  
            buffer.append((String)value);    
        }else if(value instanceof byte[]) {
            buffer.append('[');
            buffer.append(new String((byte[])value, java.nio.charset.StandardCharsets.ISO_8859_1));
            buffer.append(']');
        }else if(value instanceof ByteBuffer){
            buffer.append(value);
        }else {
            buffer.append(value);
        }   
    }

    public static String formatMap(Map m) {
        Iterator it = m.entrySet().iterator();
        StringBuilder buffer = new StringBuilder();
        buffer.append("");
        while (it.hasNext()) {
            if (buffer.length() > 1) {
                buffer.append(decode(9789, -2024));
            }
            Map.Entry e = (Map.Entry) it.next();
            buffer.append(e.getKey());
            buffer.append("");
            appendValue(buffer, e.getValue());
        }
        buffer.append("");
        return buffer.toString();
    }
    
    public static String formatEvent(ItemEvent update) {
        
        Iterator names = update.getNames();
        if (names != null) {
            StringBuilder buffer = new StringBuilder();
            buffer.append("");
            while (names.hasNext()) {
                if (buffer.length() > 1) {
                    buffer.append(decode(9789, -2024));
                }
                String key = (String) names.next();
                buffer.append(key);
                buffer.append("");
                appendValue(buffer, update.getValue(key));
            }
            buffer.append("");
            return buffer.toString();

        } else {
            return update.toString();
        }
    }

    public static String formatOldEvent(OldItemEvent update) {
        Enumeration names = update.getNames();
        if (names != null) {
            StringBuilder buffer = new StringBuilder();
            buffer.append("");
            while (names.hasMoreElements()) {
                if (buffer.length() > 1) {
                    buffer.append(decode(9789, -2024));
                }
                String key = (String) names.nextElement();
                buffer.append(key);
                buffer.append("");
                appendValue(buffer, update.getValue(key));
            }
            buffer.append("");
            return buffer.toString();
        } else {
            return update.toString();
        }
    }
    
    public static String formatIndexedEvent(IndexedItemEvent update) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("");
        for (int i = 0, max = update.getMaximumIndex(); i <= max; i++) {
            String fieldName = update.getName(i);
            if (fieldName != null) {
                if (buffer.length() > 1) {
                    buffer.append(decode(9729, -26097));
                }
                buffer.append(fieldName);
                buffer.append("");
                appendValue(buffer, update.getValue(i));
            }
        }
        buffer.append("");
        
        if (buffer.length() > 2) {
            return buffer.toString();
        } else {
            return update.toString();
        }
    }
    
    static Logger getTraceLogger() {
        return traceLogger;
    }

    static String getName(AbstractItemListener listener) {
        return listener.name;
    }

    // Decodes the encoded string constant selected by id, caching the result.
    private static String decode(int id, int seed) {
        int index = (id ^ 0x2620) & 0xffff;
        if (decodedStrings[index] == null) {
            char[] chars = encryptedStrings[index].toCharArray();
            int key;
            switch (chars[0] & 0xff) {
                case 0: key = 173; break;
                case 1: key = 53; break;
                case 2: key = 24; break;
                case 3: key = 162; break;
                case 4: key = 223; break;
                case 5: key = 172; break;
                case 6: key = 92; break;
                case 7: key = 245; break;
                case 8: key = 182; break;
                case 9: key = 247; break;
                case 10: key = 43; break;
                case 11: key = 82; break;
                case 12: key = 66; break;
                case 13: key = 63; break;
                case 14: key = 69; break;
                case 15: key = 133; break;
                case 16: key = 220; break;
                case 17: key = 194; break;
                case 18: key = 18; break;
                case 19: key = 225; break;
                case 20: key = 93; break;
                case 21: key = 48; break;
                case 22: key = 20; break;
                case 23: key = 47; break;
                case 24: key = 192; break;
                case 25: key = 64; break;
                case 26: key = 60; break;
                case 27: key = 196; break;
                case 28: key = 61; break;
                case 29: key = 227; break;
                case 30: key = 95; break;
                case 31: key = 80; break;
                case 32: key = 185; break;
                case 33: key = 114; break;
                case 34: key = 178; break;
                case 35: key = 0; break;
                case 36: key = 155; break;
                case 37: key = 215; break;
                case 38: key = 229; break;
                case 39: key = 184; break;
                case 40: key = 3; break;
                case 41: key = 137; break;
                case 42: key = 21; break;
                case 43: key = 41; break;
                case 44: key = 235; break;
                case 45: key = 72; break;
                case 46: key = 58; break;
                case 47: key = 55; break;
                case 48: key = 186; break;
                case 49: key = 59; break;
                case 50: key = 122; break;
                case 51: key = 250; break;
                case 52: key = 50; break;
                case 53: key = 208; break;
                case 54: key = 157; break;
                case 55: key = 19; break;
                case 56: key = 45; break;
                case 57: key = 11; break;
                case 58: key = 85; break;
                case 59: key = 242; break;
                case 60: key = 74; break;
                case 61: key = 81; break;
                case 62: key = 14; break;
                case 63: key = 199; break;
                case 64: key = 148; break;
                case 65: key = 193; break;
                case 66: key = 195; break;
                case 67: key = 254; break;
                case 68: key = 150; break;
                case 69: key = 205; break;
                case 70: key = 228; break;
                case 71: key = 111; break;
                case 72: key = 91; break;
                case 73: key = 52; break;
                case 74: key = 226; break;
                case 75: key = 141; break;
                case 76: key = 121; break;
                case 77: key = 98; break;
                case 78: key = 99; break;
                case 79: key = 174; break;
                case 80: key = 135; break;
                case 81: key = 216; break;
                case 82: key = 167; break;
                case 83: key = 134; break;
                case 84: key = 42; break;
                case 85: key = 9; break;
                case 86: key = 108; break;
                case 87: key = 126; break;
                case 88: key = 15; break;
                case 89: key = 49; break;
                case 90: key = 140; break;
                case 91: key = 116; break;
                case 92: key = 201; break;
                case 93: key = 77; break;
                case 94: key = 204; break;
                case 95: key = 125; break;
                case 96: key = 97; break;
                case 97: key = 87; break;
                case 98: key = 159; break;
                case 99: key = 129; break;
                case 100: key = 54; break;
                case 101: key = 83; break;
                case 102: key = 243; break;
                case 103: key = 170; break;
                case 104: key = 203; break;
                case 105: key = 169; break;
                case 106: key = 36; break;
                case 107: key = 13; break;
                case 108: key = 94; break;
                case 109: key = 30; break;
                case 110: key = 142; break;
                case 111: key = 8; break;
                case 112: key = 29; break;
                case 113: key = 221; break;
                case 114: key = 252; break;
                case 115: key = 240; break;
                case 116: key = 143; break;
                case 117: key = 113; break;
                case 118: key = 131; break;
                case 119: key = 197; break;
                case 120: key = 175; break;
                case 121: key = 68; break;
                case 122: key = 198; break;
                case 123: key = 106; break;
                case 124: key = 51; break;
                case 125: key = 158; break;
                case 126: key = 230; break;
                case 127: key = 103; break;
                case 128: key = 171; break;
                case 129: key = 246; break;
                case 130: key = 40; break;
                case 131: key = 105; break;
                case 132: key = 251; break;
                case 133: key = 237; break;
                case 134: key = 12; break;
                case 135: key = 213; break;
                case 136: key = 200; break;
                case 137: key = 202; break;
                case 138: key = 206; break;
                case 139: key = 165; break;
                case 140: key = 2; break;
                case 141: key = 39; break;
                case 142: key = 46; break;
                case 143: key = 38; break;
                case 144: key = 102; break;
                case 145: key = 255; break;
                case 146: key = 218; break;
                case 147: key = 248; break;
                case 148: key = 212; break;
                case 149: key = 176; break;
                case 150: key = 56; break;
                case 151: key = 187; break;
                case 152: key = 107; break;
                case 153: key = 25; break;
                case 154: key = 181; break;
                case 155: key = 16; break;
                case 156: key = 23; break;
                case 157: key = 231; break;
                case 158: key = 190; break;
                case 159: key = 88; break;
                case 160: key = 26; break;
                case 161: key = 75; break;
                case 162: key = 109; break;
                case 163: key = 44; break;
                case 164: key = 189; break;
                case 165: key = 164; break;
                case 166: key = 149; break;
                case 167: key = 232; break;
                case 168: key = 244; break;
                case 169: key = 115; break;
                case 170: key = 71; break;
                case 171: key = 128; break;
                case 172: key = 62; break;
                case 173: key = 132; break;
                case 174: key = 78; break;
                case 175: key = 112; break;
                case 176: key = 101; break;
                case 177: key = 67; break;
                case 178: key = 96; break;
                case 179: key = 239; break;
                case 180: key = 35; break;
                case 181: key = 100; break;
                case 182: key = 123; break;
                case 183: key = 10; break;
                case 184: key = 209; break;
                case 185: key = 89; break;
                case 186: key = 130; break;
                case 187: key = 210; break;
                case 188: key = 219; break;
                case 189: key = 236; break;
                case 190: key = 233; break;
                case 191: key = 6; break;
                case 192: key = 1; break;
                case 193: key = 161; break;
                case 194: key = 79; break;
                case 195: key = 136; break;
                case 196: key = 224; break;
                case 197: key = 222; break;
                case 198: key = 76; break;
                case 199: key = 4; break;
                case 200: key = 5; break;
                case 201: key = 249; break;
                case 202: key = 191; break;
                case 203: key = 117; break;
                case 204: key = 238; break;
                case 205: key = 146; break;
                case 206: key = 151; break;
                case 207: key = 211; break;
                case 208: key = 214; break;
                case 209: key = 154; break;
                case 210: key = 144; break;
                case 211: key = 234; break;
                case 212: key = 86; break;
                case 213: key = 110; break;
                case 214: key = 253; break;
                case 215: key = 17; break;
                case 216: key = 104; break;
                case 217: key = 33; break;
                case 218: key = 119; break;
                case 219: key = 37; break;
                case 220: key = 90; break;
                case 221: key = 153; break;
                case 222: key = 118; break;
                case 223: key = 7; break;
                case 224: key = 179; break;
                case 225: key = 127; break;
                case 226: key = 65; break;
                case 227: key = 180; break;
                case 228: key = 207; break;
                case 229: key = 145; break;
                case 230: key = 28; break;
                case 231: key = 177; break;
                case 232: key = 124; break;
                case 233: key = 34; break;
                case 234: key = 84; break;
                case 235: key = 183; break;
                case 236: key = 73; break;
                case 237: key = 152; break;
                case 238: key = 32; break;
                case 239: key = 139; break;
                case 240: key = 168; break;
                case 241: key = 160; break;
                case 242: key = 217; break;
                case 243: key = 57; break;
                case 244: key = 70; break;
                case 245: key = 120; break;
                case 246: key = 163; break;
                case 247: key = 31; break;
                case 248: key = 147; break;
                case 249: key = 138; break;
                case 250: key = 241; break;
                case 251: key = 166; break;
                case 252: key = 188; break;
                case 253: key = 22; break;
                case 254: key = 156; break;
                default: key = 27; break;
            }
            int evenKey = (seed & 0xff) - key;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((seed & 0xffff) >>> 8) - key;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int j = 0; j < chars.length; j++) {
                if (j % 2 == 0) {
                    chars[j] = (char) (chars[j] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[j]) & 0xff;
                } else {
                    chars[j] = (char) (chars[j] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[j]) & 0xff;
                }
            }
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }

    // Splits the two encoded blocks into length-prefixed chunks, unmasks each one,
    // then creates the loggers.
    static {
        String[] strings = new String[34];
        int count = 0;
        String data = "";
        int length = data.length();
        char chunkLength = '\u0005';
        int position = -1;
        int mask = 65;
        boolean secondBlock = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int shift;
                switch (j % 7) {
                    case 0:
                        shift = 82;
                        break;
                    case 1:
                        shift = 60;
                        break;
                    case 2:
                        shift = 21;
                        break;
                    case 3:
                        shift = 86;
                        break;
                    case 4:
                        shift = 100;
                        break;
                    case 5:
                        shift = 47;
                        break;
                    default:
                        shift = 96;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (mask ^ shift));
            }
            strings[count++] = new String(chars).intern();
            if ((position += chunkLength) < length) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            secondBlock = true;
            data = "";
            length = data.length();
            chunkLength = '\u001f';
            position = -1;
            mask = 26;
        }
        encryptedStrings = strings;
        decodedStrings = new String[34];
        logger = Logger.getLogger(decode(9777, -10982));
        traceLogger = Logger.getLogger(decode(9766, -14969));
    }
}
