/*
 * Drives a request object of type y through a fixed series of checks and steps, and reports each
 * failure either through the request's g field or by throwing. The entry points e(y) and c(y,
 * listener) reach a(y) and a(y, listener). a(y) rethrows any stored failure, opens request.f
 * through m_2.j, and then runs at most one of the p(), n() or o() branches, which lead to a(y,
 * String), c(y) and d(y); if none holds, it runs request.c.a directly. a(y, listener) runs b(y),
 * or b(y, listener) when s() holds. Literal text comes from a string table that the static
 * initializer fills and c(int, int) decodes lazily and caches.
 */
package com.soldanor.m;

import com.soldanor.session.stream.b;
import com.soldanor.j.b.d;
import com.soldanor.k.a.a;
import com.soldanor.k.a.f;
import com.soldanor.subscription2.c;

/**
 * Instances hold only the context q_2 and their own x from bc. All request handling is static and
 * is reached through the package-level accessors at the end of the class.
 */
public class ak extends ah {
    /**
     * Set once in the static initializer from init.af.a with a table string and a false argument,
     * and returned by h().
     */
    private static boolean r;
    /**
     * Built once by a4.a(a4.class) in the static initializer and returned by f().
     */
    private static final a4 t_2;
    /**
     * Built once by a3.a(a3.class) in the static initializer and returned by g().
     */
    private static final a3 u;
    /**
     * Created separately for each instance as it is constructed, with this instance and an empty
     * argument array, and returned unchanged by b().
     */
    private final x s = bc.a(bc.class, this, new Object[0]);
    /**
     * Stays null when the no-argument constructor is used, so callers of a(ak) must accept null.
     */
    private final c q_2;
    /**
     * Holds the negation of ak's assertion status, so it is true when assertions are off. Each "!v
     * && condition" guard below is therefore evaluated only when the class runs with assertions
     * enabled.
     */
    static final boolean v;
    /**
     * Raw table entries filled by the static initializer. c(int, int) indexes into this array, and
     * an entry stays in this raw form until c decodes it into B.
     */
    private static final String[] w;
    /**
     * Decoded strings, cached by index in step with w. A null slot means c(int, int) has not yet
     * decoded that entry.
     */
    private static final String[] B;

    static {
        // Unpacks the string table read by c(int, int).
        String[] decoded = new String[36];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // The first segment's length is set here. After that, each segment's length is read from
        // the character that comes just before it in the packed text.
        char chunkLength = '\u0011';
        int offset = -1;
        outer: while (true) {
            int key = 24;
            offset++;
            // Each segment is cut at the current offset, and the offset is moved past the segment
            // only after the segment has been stored.
            String chunk = packed.substring(offset, offset + chunkLength);
            int mode = -1;
            while (true) {
                int currentMode = mode;
                char[] chars = chunk.toCharArray();
                int length = chars.length;
                int position = 0;
                int chunkKey = key;
                int pending;
                // A segment of zero or one character skips the XOR pass and is stored as it is.
                // Longer segments pass through the XOR loop first.
                if (length <= 1) {
                    pending = 0;
                } else {
                    pending = 1;
                }
                while (true) {
                    if (pending != 0) {
                        if (length <= position) {
                            String value = new String(chars).intern();
                            // A mode of -1 marks the first packed source. Its default branch keeps
                            // reading segments and then switches to a second source with key 14
                            // and mode 0. Case 0 finishes that second source and then assigns
                            // every static field.
                            switch (currentMode) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(offset);
                                        break;
                                    }
                                    // w and B must be assigned before the c(5477, 5570) call two
                                    // lines down, because c reads w and writes B.
                                    w = decoded;
                                    B = new String[36];
                                    v = !ak.class.desiredAssertionStatus();
                                    // This is the first decode in the class. The id maps to index
                                    // 3, because 5477 ^ 0x1566 = 3.
                                    r = com.soldanor.init.af.a(c(5477, 5570), "", false);
                                    t_2 = a4.a(a4.class);
                                    u = a3.a(a3.class);
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(offset);
                                        continue outer;
                                    }
                                    // The second source restarts the offset at -1, so the
                                    // increment just below brings it back to the first character.
                                    packed = "";
                                    packedLength = "".length();
                                    chunkLength = 'F';
                                    offset = -1;
                                    break;
                            }
                            // The second source uses key 14 in place of 24, while still applying
                            // the same seven-step mask cycle.
                            key = 14;
                            offset++;
                            chunk = packed.substring(offset, offset + chunkLength);
                            mode = 0;
                            break;
                        }
                        pending = 0;
                        continue;
                    }
                    int xorKey = chunkKey;
                    char[] target = chars;
                    int index = position;
                    while (true) {
                        char current = target[index];
                        int mask;
                        // The mask repeats every seven characters. Positions 2 and 9 both use 38,
                        // since 9 % 7 = 2.
                        switch (position % 7) {
                            case 0:
                                mask = 20;
                                break;
                            case 1:
                                mask = 94;
                                break;
                            case 2:
                                mask = 38;
                                break;
                            case 3:
                                mask = 124;
                                break;
                            case 4:
                                mask = 21;
                                break;
                            case 5:
                                mask = 109;
                                break;
                            default:
                                mask = 47;
                                break;
                        }
                        // Each character is XORed with the segment key combined with the position
                        // mask. Applying the same step twice gives back the input.
                        target[index] = (char) (current ^ (xorKey ^ mask));
                        position++;
                        // Both keys, 24 and 14, are non-zero, so the loop always leaves after a
                        // single character and goes back to the length check above.
                        if (chunkKey != 0) {
                            pending = 1;
                            break;
                        }
                        xorKey = chunkKey;
                        target = chars;
                        index = chunkKey;
                    }
                }
            }
        }
    }

    public ak(c context) {
        this.q_2 = context;
    }

    public ak() {
        this.q_2 = null;
    }

    @Override
    public x b() {
        return this.s;
    }

    /**
     * Returns its argument unchanged, so each "throw a(e)" in the catch clauses below rethrows the
     * caught exception as it is, with its type and stack trace kept.
     */
    private static Exception a(Exception e) {
        return e;
    }

    // Decodes one entry of the string table on first use and caches it.
    private static String c(int id, int salt) {
        // The id is mapped to a table slot by XOR with 0x1566. For example, 5472 gives 6 and 5444
        // gives 34, and every id used here falls within the 36 slots.
        int index = (id ^ 0x1566) & 0xFFFF;
        if (B[index] == null) {
            char[] chars = w[index].toCharArray();
            int seed;
            // The low byte of the entry's first character picks a seed from the 256-value table
            // below, so each entry sets its own starting keys.
            switch (chars[0] & 0xFF) {
                case 0: seed = 63; break;
                case 1: seed = 221; break;
                case 2: seed = 34; break;
                case 3: seed = 251; break;
                case 4: seed = 65; break;
                case 5: seed = 222; break;
                case 6: seed = 24; break;
                case 7: seed = 217; break;
                case 8: seed = 92; break;
                case 9: seed = 75; break;
                case 10: seed = 127; break;
                case 11: seed = 243; break;
                case 12: seed = 47; break;
                case 13: seed = 46; break;
                case 14: seed = 142; break;
                case 15: seed = 5; break;
                case 16: seed = 168; break;
                case 17: seed = 144; break;
                case 18: seed = 40; break;
                case 19: seed = 3; break;
                case 20: seed = 236; break;
                case 21: seed = 209; break;
                case 22: seed = 87; break;
                case 23: seed = 245; break;
                case 24: seed = 230; break;
                case 25: seed = 73; break;
                case 26: seed = 146; break;
                case 27: seed = 198; break;
                case 28: seed = 205; break;
                case 29: seed = 86; break;
                case 30: seed = 208; break;
                case 31: seed = 98; break;
                case 32: seed = 76; break;
                case 33: seed = 57; break;
                case 34: seed = 95; break;
                case 35: seed = 178; break;
                case 36: seed = 246; break;
                case 37: seed = 105; break;
                case 38: seed = 93; break;
                case 39: seed = 159; break;
                case 40: seed = 215; break;
                case 41: seed = 64; break;
                case 42: seed = 129; break;
                case 43: seed = 176; break;
                case 44: seed = 164; break;
                case 45: seed = 172; break;
                case 46: seed = 69; break;
                case 47: seed = 68; break;
                case 48: seed = 94; break;
                case 49: seed = 187; break;
                case 50: seed = 244; break;
                case 51: seed = 38; break;
                case 52: seed = 240; break;
                case 53: seed = 148; break;
                case 54: seed = 189; break;
                case 55: seed = 224; break;
                case 56: seed = 238; break;
                case 57: seed = 196; break;
                case 58: seed = 151; break;
                case 59: seed = 147; break;
                case 60: seed = 81; break;
                case 61: seed = 126; break;
                case 62: seed = 214; break;
                case 63: seed = 117; break;
                case 64: seed = 90; break;
                case 65: seed = 2; break;
                case 66: seed = 145; break;
                case 67: seed = 241; break;
                case 68: seed = 15; break;
                case 69: seed = 104; break;
                case 70: seed = 107; break;
                case 71: seed = 26; break;
                case 72: seed = 60; break;
                case 73: seed = 108; break;
                case 74: seed = 174; break;
                case 75: seed = 156; break;
                case 76: seed = 37; break;
                case 77: seed = 102; break;
                case 78: seed = 123; break;
                case 79: seed = 199; break;
                case 80: seed = 167; break;
                case 81: seed = 9; break;
                case 82: seed = 137; break;
                case 83: seed = 202; break;
                case 84: seed = 36; break;
                case 85: seed = 131; break;
                case 86: seed = 19; break;
                case 87: seed = 140; break;
                case 88: seed = 130; break;
                case 89: seed = 188; break;
                case 90: seed = 35; break;
                case 91: seed = 83; break;
                case 92: seed = 163; break;
                case 93: seed = 185; break;
                case 94: seed = 229; break;
                case 95: seed = 124; break;
                case 96: seed = 141; break;
                case 97: seed = 116; break;
                case 98: seed = 101; break;
                case 99: seed = 39; break;
                case 100: seed = 22; break;
                case 101: seed = 134; break;
                case 102: seed = 254; break;
                case 103: seed = 235; break;
                case 104: seed = 99; break;
                case 105: seed = 173; break;
                case 106: seed = 74; break;
                case 107: seed = 43; break;
                case 108: seed = 82; break;
                case 109: seed = 228; break;
                case 110: seed = 42; break;
                case 111: seed = 100; break;
                case 112: seed = 223; break;
                case 113: seed = 1; break;
                case 114: seed = 181; break;
                case 115: seed = 54; break;
                case 116: seed = 138; break;
                case 117: seed = 165; break;
                case 118: seed = 155; break;
                case 119: seed = 58; break;
                case 120: seed = 67; break;
                case 121: seed = 169; break;
                case 122: seed = 55; break;
                case 123: seed = 194; break;
                case 124: seed = 103; break;
                case 125: seed = 227; break;
                case 126: seed = 247; break;
                case 127: seed = 97; break;
                case 128: seed = 226; break;
                case 129: seed = 13; break;
                case 130: seed = 11; break;
                case 131: seed = 195; break;
                case 132: seed = 0; break;
                case 133: seed = 25; break;
                case 134: seed = 203; break;
                case 135: seed = 255; break;
                case 136: seed = 184; break;
                case 137: seed = 72; break;
                case 138: seed = 154; break;
                case 139: seed = 7; break;
                case 140: seed = 62; break;
                case 141: seed = 85; break;
                case 142: seed = 190; break;
                case 143: seed = 49; break;
                case 144: seed = 70; break;
                case 145: seed = 183; break;
                case 146: seed = 211; break;
                case 147: seed = 31; break;
                case 148: seed = 10; break;
                case 149: seed = 139; break;
                case 150: seed = 52; break;
                case 151: seed = 44; break;
                case 152: seed = 212; break;
                case 153: seed = 206; break;
                case 154: seed = 14; break;
                case 155: seed = 59; break;
                case 156: seed = 61; break;
                case 157: seed = 248; break;
                case 158: seed = 23; break;
                case 159: seed = 175; break;
                case 160: seed = 32; break;
                case 161: seed = 153; break;
                case 162: seed = 112; break;
                case 163: seed = 220; break;
                case 164: seed = 166; break;
                case 165: seed = 114; break;
                case 166: seed = 170; break;
                case 167: seed = 8; break;
                case 168: seed = 136; break;
                case 169: seed = 30; break;
                case 170: seed = 16; break;
                case 171: seed = 106; break;
                case 172: seed = 250; break;
                case 173: seed = 78; break;
                case 174: seed = 197; break;
                case 175: seed = 110; break;
                case 176: seed = 109; break;
                case 177: seed = 237; break;
                case 178: seed = 210; break;
                case 179: seed = 121; break;
                case 180: seed = 122; break;
                case 181: seed = 177; break;
                case 182: seed = 113; break;
                case 183: seed = 152; break;
                case 184: seed = 234; break;
                case 185: seed = 179; break;
                case 186: seed = 91; break;
                case 187: seed = 56; break;
                case 188: seed = 89; break;
                case 189: seed = 77; break;
                case 190: seed = 88; break;
                case 191: seed = 200; break;
                case 192: seed = 21; break;
                case 193: seed = 218; break;
                case 194: seed = 120; break;
                case 195: seed = 143; break;
                case 196: seed = 80; break;
                case 197: seed = 128; break;
                case 198: seed = 233; break;
                case 199: seed = 125; break;
                case 200: seed = 242; break;
                case 201: seed = 162; break;
                case 202: seed = 150; break;
                case 203: seed = 6; break;
                case 204: seed = 252; break;
                case 205: seed = 160; break;
                case 206: seed = 84; break;
                case 207: seed = 33; break;
                case 208: seed = 182; break;
                case 209: seed = 41; break;
                case 210: seed = 231; break;
                case 211: seed = 79; break;
                case 212: seed = 111; break;
                case 213: seed = 192; break;
                case 214: seed = 118; break;
                case 215: seed = 115; break;
                case 216: seed = 201; break;
                case 217: seed = 249; break;
                case 218: seed = 253; break;
                case 219: seed = 191; break;
                case 220: seed = 207; break;
                case 221: seed = 51; break;
                case 222: seed = 157; break;
                case 223: seed = 71; break;
                case 224: seed = 18; break;
                case 225: seed = 50; break;
                case 226: seed = 171; break;
                case 227: seed = 186; break;
                case 228: seed = 204; break;
                case 229: seed = 213; break;
                case 230: seed = 180; break;
                case 231: seed = 20; break;
                case 232: seed = 239; break;
                case 233: seed = 132; break;
                case 234: seed = 219; break;
                case 235: seed = 12; break;
                case 236: seed = 119; break;
                case 237: seed = 4; break;
                case 238: seed = 96; break;
                case 239: seed = 29; break;
                case 240: seed = 53; break;
                case 241: seed = 48; break;
                case 242: seed = 45; break;
                case 243: seed = 66; break;
                case 244: seed = 133; break;
                case 245: seed = 193; break;
                case 246: seed = 225; break;
                case 247: seed = 161; break;
                case 248: seed = 149; break;
                case 249: seed = 17; break;
                case 250: seed = 232; break;
                case 251: seed = 216; break;
                case 252: seed = 135; break;
                case 253: seed = 158; break;
                case 254: seed = 28; break;
                default: seed = 27; break;
            }
            // Only the salt's low byte counts, and the difference is wrapped into the range
            // 0..255. For salt 5570 (0x15C2) the low byte is 194, so any seed above 194 gives a
            // negative result, which then has 256 added.
            int low = (salt & 0xFF) - seed;
            if (low < 0) {
                low += 256;
            }
            // The high byte is taken from the low 16 bits of the salt, so negative salts still
            // work. For -8823, the value & 0xFFFF is 0xDD89, which gives a high byte of 221 and a
            // low byte of 137.
            int high = ((salt & 0xFFFF) >>> 8) - seed;
            if (high < 0) {
                high += 256;
            }
            // Even positions use the low key and odd positions use the high key, so the two keys
            // advance separately.
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ low);
                    // After each character, its key is rotated right by 3 within 8 bits and then
                    // mixed with the decoded character. This makes every later character depend on
                    // all the earlier ones on the same side.
                    low = ((low >>> 3 | low << 5) ^ chars[i]) & 0xFF;
                } else {
                    chars[i] = (char) (chars[i] ^ high);
                    high = ((high >>> 3 | high << 5) ^ chars[i]) & 0xFF;
                }
            }
            // The decoded text is interned and cached, so later calls with the same id skip
            // decoding. Two ids that share a slot must use the same salt, or the cache keeps the
            // result of whichever salt came first.
            B[index] = new String(chars).intern();
        }
        // Returns the cached string whether it was decoded just now or on an earlier call.
        return B[index];
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // T is erased, so the cast does no runtime check and the original throwable propagates as
        // it is. The RuntimeException return type lets callers write "throw sneakyThrow(x)" so the
        // compiler treats that path as ending there.
        throw (T) throwable;
    }

    /**
     * Runs the first phase for one request and returns true once the outcome has been handed to
     * request.g. It returns false on the fallback path, where only request.c.a runs. The outer
     * catch sends every exception, including those created in the catch clauses, through
     * sneakyThrow unchanged.
     */
    private static boolean a(y request) throws com.soldanor.f.k, a, b, com.soldanor.l.b.l {
        try {
            // flags is only ever tested against null. In the j.i handler below, a non-null value
            // adds a second log call.
            int[] flags = ao.f();
            try {
                // A failure already stored on the request is rethrown before any work begins, so
                // none of the later steps run.
                if (request.d != null) {
                    throw request.d;
                }
            }
            catch (com.soldanor.f.m e) {
                throw a(e);
            }
            com.soldanor.f.q config = request.c.e();
            String name = request.c.f();
            try {
                if (!v && config == null) {
                    throw new AssertionError();
                }
            }
            catch (com.soldanor.f.m e) {
                throw a(e);
            }
            String resolvedName;
            try {
                // If name resolution fails with f.m, the error is rethrown as k.a.b. It carries
                // the request's own name, not the resolved one, along with the original message.
                resolvedName = a(config, c(5485, 5071));
            }
            catch (com.soldanor.f.m e) {
                throw new com.soldanor.k.a.b(name, c(5481, 1385) + e.getMessage());
            }
            // The owner is read before request.f is opened, and it is later checked against the
            // descriptor's a() value.
            com.soldanor.c.ae owner = request.a.e().a();
            try {
                try {
                    // request.f is set here, and every later step relies on it. c(y), d(y) and
                    // b(y) all assert that it is non-null.
                    request.f = m_2.j.b(resolvedName, request.b, request.a());
                    if (!v && request.f == null) {
                        throw new AssertionError();
                    }
                }
                catch (com.soldanor.f.m e) {
                    throw a(e);
                }
                // request.f.j() is called before the descriptor is read, so the descriptor comes
                // after that call.
                request.f.j();
                d descriptor = request.f.g();
                try {
                    a(owner, descriptor.a());
                    if (request.g != null) {
                        request.g.a(descriptor);
                    }
                }
                catch (com.soldanor.f.m e) {
                    throw a(e);
                }
                try {
                    // The branches are tried in the order p(), n(), o(). If more than one of them
                    // holds, only the first one runs.
                    if (request.c.p()) {
                        try {
                            if (request.g != null) {
                                request.g.a(new com.soldanor.f.a9(c(5484, 4649)), null);
                            }
                        }
                        catch (com.soldanor.f.m e) {
                            throw a(e);
                        }
                        // The p() branch passes the resolved name, not the original one, into a(y,
                        // String). The notification that follows uses the original name.
                        a(request, resolvedName);
                        if (request.g != null) {
                            request.g.a(name);
                            request.e.f();
                        }
                        return true;
                    }
                }
                catch (com.soldanor.f.m e) {
                    throw a(e);
                }
                try {
                    // The n() branch reports through g without first sending an a9 notification as
                    // the p() and o() branches do.
                    if (request.c.n()) {
                        c(request);
                        if (request.g != null) {
                            request.g.a(name);
                            request.e.f();
                        }
                        return true;
                    }
                }
                catch (com.soldanor.f.m e) {
                    throw a(e);
                }
                try {
                    if (request.c.o()) {
                        try {
                            if (request.g != null) {
                                request.g.a(new com.soldanor.f.a9(c(5500, 5250)), null);
                            }
                        }
                        catch (com.soldanor.f.m e) {
                            throw a(e);
                        }
                        d(request);
                        if (request.g != null) {
                            request.g.a(name);
                            request.e.f();
                        }
                        return true;
                    }
                }
                catch (com.soldanor.f.m e) {
                    throw a(e);
                }
                try {
                    // If none of p(), n() or o() holds, q() must hold, and the assertion checks
                    // this when assertions are enabled.
                    if (!v && !request.c.q()) {
                        throw new AssertionError();
                    }
                    // When s() holds, the method returns false straight after this call, and the
                    // outcome is not passed to request.f.h().b.
                    request.c.a(request.a, request.f.f());
                    if (request.c.s()) {
                        return false;
                    }
                }
                catch (com.soldanor.f.m e) {
                    throw a(e);
                }
                request.f.h().b(request.c.h());
                return false;
            }
            catch (com.soldanor.k.a.d failure) {
                throw new com.soldanor.k.a.b(name, failure);
            }
            catch (f failure) {
                try {
                    if (!v) {
                        if (!request.c.q()) {
                            throw new AssertionError();
                        }
                    }
                }
                catch (com.soldanor.f.m e) {
                    throw a(e);
                }
                String currentName = request.c.f();
                try {
                    if (request.g != null) {
                        if (!v && failure.d() == null) {
                            throw new AssertionError();
                        }
                        // The name is read again from request.c, so any change made by the steps
                        // that failed is reflected in the name reported.
                        request.f.h().a(failure.d(), request.c.h(), failure.a());
                        request.a().d(c(5478, -8823) + failure.getMessage());
                        request.g.a(currentName, failure.a(), failure.c());
                        request.e.h();
                        return true;
                    }
                }
                catch (com.soldanor.f.m e) {
                    throw a(e);
                }
                throw new com.soldanor.f.k(c(5487, -1112) + failure.getMessage());
            }
            catch (com.soldanor.j.i failure) {
                String currentName = request.c.f();
                try {
                    if (request.g != null) {
                        if (request.c.p()) {
                            request.a().b(failure.f());
                            if (flags != null) {
                                request.a().d(failure.f());
                            }
                        } else {
                            request.a().d(failure.f());
                        }
                        request.g.a(currentName, failure.a());
                        request.e.h();
                        return true;
                    }
                }
                catch (com.soldanor.f.m e) {
                    throw a(e);
                }
                throw new com.soldanor.f.k(c(5501, -11807));
            }
        }
        catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Runs the second phase. It returns false only after handing off to b(request, listener), and
     * returns true once g has been told of either success or a failure. When g is missing, each
     * failure type becomes a thrown exception.
     */
    private static boolean a(y request, com.soldanor.n.a.al listener) throws g, com.soldanor.f.k,
            com.soldanor.l.b.k {
        try {
            int[] flags = ao.f();
            String name = request.c.f();
            try {
                try {
                    if (!v && !request.c.q()) {
                        throw new AssertionError();
                    }
                    // When s() holds, the work goes through b(y, listener), which needs both g and
                    // a listener. A missing g is thrown as k.a.d, which the outer k.a.d handler
                    // then wraps.
                    if (request.c.s()) {
                        if (request.g == null) {
                            // With g null, this k.a.d reaches the handler below, which wraps it
                            // and throws g(wrapped), because g is still null there.
                            throw new com.soldanor.k.a.d(c(5444, -29330));
                        }
                        if (listener == null) {
                            throw new com.soldanor.f.k(c(5503, -11091));
                        }
                        b(request, listener);
                        return false;
                    }
                }
                catch (com.soldanor.k.a.d e) {
                    throw a(e);
                }
                // b(y) does the main processing. Anything it throws skips the success notification
                // and goes to the typed handlers below.
                b(request);
                try {
                    if (request.g != null) {
                        com.soldanor.c.ae owner = request.a.e().a();
                        // With null flags, only the first true condition calls g.a(name). For
                        // example, if owner.c() is false and i() is true, g.a(name) runs once and
                        // g.b("") is skipped. If both are false, only g.b("") runs. With non-null
                        // flags, every call in the block runs.
                        announce: {
                            if (owner.c()) {
                                request.g.a(name);
                                if (flags == null) {
                                    break announce;
                                }
                            }
                            if (request.c.i()) {
                                request.g.a(name);
                                if (flags == null) {
                                    break announce;
                                }
                            }
                            request.g.b("");
                        }
                        request.e.f();
                    }
                }
                catch (com.soldanor.k.a.d e) {
                    throw a(e);
                }
                return true;
            }
            catch (com.soldanor.k.a.d failure) {
                com.soldanor.k.a.b wrapped = new com.soldanor.k.a.b(name, failure);
                try {
                    if (request.g != null) {
                        if (!request.g.a()) {
                            throw new g(wrapped);
                        }
                        request.a().c(c(5493, 4817) + wrapped.getMessage() + "");
                        request.g.a(name, com.soldanor.k.l.c, wrapped.getMessage());
                        request.e.h();
                        return true;
                    }
                }
                catch (com.soldanor.k.a.d e) {
                    throw a(e);
                }
                throw new g(wrapped);
            }
            catch (com.soldanor.l.b.p failure) {
                request.a().b(failure.getMessage() + "", failure.getCause());
                try {
                    if (request.g != null) {
                        if (!request.g.a()) {
                            // The message includes the name when there is one. Otherwise it uses a
                            // separate table string.
                            String described = name != null ? c(5480, -9298) + name : c(5497, 6271);
                            throw new com.soldanor.f.k(c(5496, 924) + described + c(5445, -21582) + failure.getMessage(), false);
                        }
                        request.g.a(name, com.soldanor.k.l.d, failure.getMessage());
                        request.e.h();
                        return true;
                    }
                }
                catch (com.soldanor.k.a.d e) {
                    throw a(e);
                }
                // Without g, the two f.k messages differ only in whether a name is available. Both
                // pass false as the second argument.
                if (name != null) {
                    throw new com.soldanor.f.k(c(5502, 4012) + name + c(5488, 32628) + failure.getMessage(), false);
                }
                throw new com.soldanor.f.k(c(5491, 11935) + failure.getMessage(), false);
            }
            catch (f failure) {
                try {
                    if (request.g != null) {
                        request.a().d(c(5483, 9576) + failure.getMessage());
                        request.g.a(name, failure.a(), failure.c());
                        request.e.h();
                        return true;
                    }
                }
                catch (com.soldanor.k.a.d e) {
                    throw a(e);
                }
                throw new com.soldanor.f.k(c(5446, 18041) + failure.getMessage());
            }
            catch (com.soldanor.j.i failure) {
                try {
                    if (request.g != null) {
                        request.a().d(failure.f());
                        if (!v && failure.a()) {
                            throw new AssertionError();
                        }
                        request.g.a(name, false);
                        request.e.h();
                        return true;
                    }
                }
                catch (com.soldanor.k.a.d e) {
                    throw a(e);
                }
                throw new com.soldanor.f.k(c(5499, 29212));
            }
            catch (com.soldanor.j.d.a failure) {
                try {
                    if (request.g != null) {
                        request.a().d(failure.getMessage());
                        request.g.a(name, com.soldanor.k.l.q, failure.getMessage());
                        request.e.h();
                        return true;
                    }
                }
                catch (com.soldanor.k.a.d e) {
                    throw a(e);
                }
                throw new com.soldanor.f.k(c(5476, -26907));
            }
        }
        catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Used only by the p() branch of a(y). It builds a spec for the name from request.c and calls
     * m_2.j.a with it. When that call returns false, it calls m_2.j.b with a null second argument
     * and throws j.i.
     */
    private static void a(y request, String name) throws com.soldanor.j.i, com.soldanor.l.b.l {
        try {
            int[] flags = ao.f();
            try {
                if (!v && !request.c.p()) {
                    throw new AssertionError();
                }
            }
            catch (com.soldanor.j.i e) {
                throw a(e);
            }
            // The guard is taken before anything else and is released in the finally block, so it
            // is released on every failure as well as on success.
            com.soldanor.f.a7 guard = com.soldanor.f.at.a(com.soldanor.f.at.k_2.a(), c(5494, 13693));
            Integer limit = request.c.l();
            boolean option = request.c.r();
            try {
                com.soldanor.j.c.ac spec;
                build: {
                    // A null limit takes the default spec from ap.d, and the block is left early
                    // when flags is null. A non-null limit builds the spec from its int value and
                    // the formatted result of request.c.m().
                    if (limit == null) {
                        spec = com.soldanor.j.c.ap.d.a();
                        request.a().d(c(5482, 28776) + name);
                        if (flags == null) {
                            break build;
                        }
                    }
                    String formatted = com.soldanor.f.q.d(request.c.m());
                    spec = new com.soldanor.j.c.ac(com.soldanor.k.t.a(limit.intValue(), formatted));
                    request.a().d(c(5473, 5570) + name + c(5479, -30975) + limit + "");
                }
                // The third argument is always true, and option comes from request.c.r().
                boolean accepted = m_2.j.a(name, spec, true, option);
                try {
                    // The m_2.j.b call runs before the j.i is thrown, so it happens even though
                    // this method then fails.
                    if (!accepted) {
                        m_2.j.b(name, null, request.a());
                        throw new com.soldanor.j.i(com.soldanor.j.b.j.z.a(), c(5486, 27917), name);
                    }
                }
                catch (com.soldanor.j.i e) {
                    throw a(e);
                }
            }
            finally {
                guard.a();
            }
        }
        catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Runs request.c.a with a fresh tracker, saves an outcome that passes f() on the table, and
     * then checks the outcome against the table through a(outcome, table). Failures are recorded
     * on the table when g is present, and are then rethrown.
     */
    private static void b(y request) throws com.soldanor.j.d.a, com.soldanor.f.k, com.soldanor.k.a.d, f,
            com.soldanor.j.i, com.soldanor.l.b.p, com.soldanor.l.b.k {
        try {
            int[] flags = ao.f();
            try {
                if (!v && !request.c.q()) {
                    throw new AssertionError();
                }
            }
            catch (f e) {
                throw a(e);
            }
            try {
                if (!v && request.f == null) {
                    throw new AssertionError();
                }
            }
            catch (f e) {
                throw a(e);
            }
            // The name is taken from request.f, not from request.c.
            String name = request.f.c();
            request.a().d(c(5474, 32355) + name);
            com.soldanor.j.b.c table = request.f.h();
            // A new tracker is created for each call and passed into request.c.a, and it is not
            // kept after this method returns.
            com.soldanor.f.f.ar tracker = com.soldanor.f.f.ar.r();
            try {
                try {
                    // When m_2.k is set, the method fails with code k.l.A before request.c.a is
                    // called.
                    if (m_2.k) {
                        throw new com.soldanor.k.a.g(c(5490, -16426), com.soldanor.k.l.A);
                    }
                }
                catch (f e) {
                    throw a(e);
                }
                try {
                    // The outcome must not already pass c() before request.c.a runs, and this is
                    // checked when assertions are enabled.
                    if (!v && request.c.h().c()) {
                        throw new AssertionError();
                    }
                }
                catch (f e) {
                    throw a(e);
                }
                // request.c.h() is read only after this call, so outcome is the result it
                // produced.
                request.c.a(request.a, request.f.f(), name, tracker);
                com.soldanor.k.o outcome = request.c.h();
                try {
                    // Only an outcome for which f() holds is added to the table and then given
                    // request.f.f().
                    if (outcome.f()) {
                        table.a(outcome);
                        outcome.a(request.f.f());
                    }
                }
                catch (f e) {
                    throw a(e);
                }
            }
            catch (f failure) {
                try {
                    if (request.g != null) {
                        if (request.c.n()) {
                            if (!v) {
                                throw new AssertionError();
                            }
                            if (!v && failure.d() != null) {
                                throw new AssertionError();
                            }
                            table.a(failure.a());
                            if (flags != null) {
                                if (!v && failure.d() == null) {
                                    throw new AssertionError();
                                }
                                table.a(failure.d(), request.c.h(), failure.a());
                            }
                        } else {
                            if (!v && failure.d() == null) {
                                throw new AssertionError();
                            }
                            table.a(failure.d(), request.c.h(), failure.a());
                        }
                    }
                }
                catch (f e) {
                    throw a(e);
                }
                throw failure;
            }
            // The check runs only after request.c.a has finished without throwing f.
            try {
                a(request.c.h(), table);
            }
            catch (com.soldanor.m.d.a mismatch) {
                try {
                    if (request.g != null && request.g.b()) {
                        throw new f(c(5489, 982), com.soldanor.k.l.h);
                    }
                }
                catch (f e) {
                    throw a(e);
                }
                throw new com.soldanor.k.a.d(mismatch.getMessage());
            }
        }
        catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Does the listener path of the second phase. Both preconditions must pass, then request.c.a
     * runs with a fresh tracker, and the rest goes to ad.a with the same request, listener and
     * name.
     */
    private static void b(y request, com.soldanor.n.a.al listener) throws com.soldanor.f.k,
            com.soldanor.k.a.d, f, com.soldanor.l.b.p, com.soldanor.l.b.k {
        try {
            try {
                // When m_2.l is false, the method fails with code k.l.B before anything else runs.
                if (!m_2.l) {
                    throw new com.soldanor.k.a.g(c(5475, 16532), com.soldanor.k.l.B);
                }
            }
            catch (com.soldanor.f.k e) {
                throw a(e);
            }
            try {
                // When request.c.j().a() is true, the method fails with k.a.d, so request.c.a
                // never runs.
                if (request.c.j().a()) {
                    throw new com.soldanor.k.a.d(c(5498, -3441));
                }
            }
            catch (com.soldanor.f.k e) {
                throw a(e);
            }
            try {
                if (!v && request.f == null) {
                    throw new AssertionError();
                }
            }
            catch (com.soldanor.f.k e) {
                throw a(e);
            }
            String name = request.f.c();
            request.a().d(c(5492, -30289) + name + c(5495, 14326));
            com.soldanor.f.f.ar tracker = com.soldanor.f.f.ar.r();
            request.c.a(request.a, request.f.f(), name, tracker);
            // Unlike b(y), this path does no outcome check here, and what follows is left to ad.a.
            ad.a(request, listener, name);
        }
        catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Handles the n() branch by passing request.c.g() to request.f's table, after first calling
     * b() on it when request.f.g().c() is true.
     */
    private static void c(y request) throws com.soldanor.j.i, com.soldanor.l.b.l {
        try {
            try {
                if (!v && !request.c.n()) {
                    throw new AssertionError();
                }
            }
            catch (com.soldanor.j.i e) {
                throw a(e);
            }
            try {
                if (!v && request.f == null) {
                    throw new AssertionError();
                }
            }
            catch (com.soldanor.j.i e) {
                throw a(e);
            }
            String name = request.f.c();
            request.a().d(c(5492, -30289) + name);
            com.soldanor.j.b.c table = request.f.h();
            try {
                // The b() call happens on the same object before it is handed to the table, so the
                // table receives it in its changed state.
                if (request.f.g().c()) {
                    request.c.g().b();
                }
            }
            catch (com.soldanor.j.i e) {
                throw a(e);
            }
            // The table receives request.c.g() whether or not b() was called.
            table.a(request.c.g());
        }
        catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Handles the o() branch by passing request.c.k() to request.f's table after logging the name.
     */
    private static void d(y request) throws com.soldanor.j.i, com.soldanor.l.b.l {
        try {
            try {
                if (!v && !request.c.o()) {
                    throw new AssertionError();
                }
            }
            catch (com.soldanor.j.i e) {
                throw a(e);
            }
            try {
                if (!v && request.f == null) {
                    throw new AssertionError();
                }
            }
            catch (com.soldanor.j.i e) {
                throw a(e);
            }
            String name = request.f.c();
            request.a().d(c(5447, 8981) + name);
            // Only request.c.k() is passed. Unlike b(y), no outcome check follows.
            request.f.h().a(request.c.k());
        }
        catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Needs at least one of e(), d(), g() or f() to hold, and calls table.c with the outcome. For
     * example, an outcome where only f() holds passes the first check. Failures are recorded on
     * the table and rethrown unchanged.
     */
    private static void a(com.soldanor.k.o outcome, com.soldanor.j.b.c table) throws com.soldanor.k.a.d,
            com.soldanor.j.d.a, f, com.soldanor.f.k, com.soldanor.j.i, com.soldanor.m.d.a,
            com.soldanor.l.b.p, com.soldanor.l.b.k {
        try {
            try {
                // An outcome that passes none of e(), d(), g() or f() is rejected with k.a.d
                // before the table is touched.
                if (!outcome.e() && !outcome.d() && !outcome.g() && !outcome.f()) {
                    throw new com.soldanor.k.a.d(c(5472, -27748));
                }
            }
            catch (f e) {
                throw a(e);
            }
            try {
                table.c(outcome);
            }
            catch (f failure) {
                try {
                    if (!v && failure.d() == null) {
                        throw new AssertionError();
                    }
                }
                catch (f e) {
                    throw a(e);
                }
                // An f failure is recorded with its d() value and a() code before it is rethrown,
                // so the table keeps a record of the failure.
                table.a(failure.d(), outcome, failure.a());
                throw failure;
            }
            catch (com.soldanor.j.i failure) {
                try {
                    if (!v && failure.a()) {
                        throw new AssertionError();
                    }
                }
                catch (f e) {
                    throw a(e);
                }
                try {
                    // A j.i is recorded with a null first argument and code k.l.j, but only when
                    // e() is false. When e() is true, the table gets no entry.
                    if (!outcome.e()) {
                        table.a(null, outcome, com.soldanor.k.l.j);
                    }
                }
                catch (f e) {
                    throw a(e);
                }
                // The j.i is rethrown after the optional record, so callers still see the failure.
                throw failure;
            }
        }
        catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Exposes the private q_2 of the given handler within the package. The result is null for
     * handlers built with the no-argument constructor.
     */
    static c a(ak handler) {
        return handler.q_2;
    }

    /**
     * Returns the a4 built in the static initializer.
     */
    static a4 f() {
        return t_2;
    }

    /**
     * Package entry point for the first phase. It returns the result of a(y) unchanged and lets
     * its exceptions propagate.
     */
    static boolean e(y request) throws com.soldanor.f.k, a, b, com.soldanor.l.b.l {
        return a(request);
    }

    /**
     * Returns the a3 built in the static initializer.
     */
    static a3 g() {
        return u;
    }

    /**
     * Returns the value read from init.af.a during static initialization.
     */
    static boolean h() {
        return r;
    }

    /**
     * Package entry point for the second phase. It passes the listener to a(y, listener), which
     * needs it non-null only when request.c.s() holds.
     */
    static boolean c(y request, com.soldanor.n.a.al listener) throws g, com.soldanor.f.k,
            com.soldanor.l.b.k {
        return a(request, listener);
    }
}
