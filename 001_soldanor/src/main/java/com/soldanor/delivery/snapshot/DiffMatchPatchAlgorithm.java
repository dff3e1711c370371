package com.soldanor.delivery.snapshot;

import com.soldanor.init.Logger;
import com.soldanor.core.text.CharClassifier;
import com.soldanor.delivery.snapshot.DiffSource;
import com.soldanor.interfaces.data.DiffAlgorithm;
import com.soldanor.init.Strings;
import com.soldanor.snapshot.ResolvedEntry;

import java.util.LinkedList;
import java.util.List;

import org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch;
import org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch.Diff;

public class DiffMatchPatchAlgorithm extends AbstractDiffAlgorithm {

    private static final boolean fullDiff;
    private static int minLength;
    private static final int maxLength;
    private static final int priority = 2;
    private static final int timeoutMillis;
    private static final DiffMatchPatch differ;
    private static final boolean logErrors;
    private static final DiffMatchPatchAlgorithm INSTANCE;
    private static final String[] strings;
    private static final String[] cache;

    static {
        String[] table = new String[21];
        int count = unpackStrings("", '\u000e', 74, table, 0);
        unpackStrings("", '"', 61, table, count);
        strings = table;
        cache = new String[21];
    }

    static {
        fullDiff = Strings.getBoolean(decrypt(-22178, -30169), decrypt(-22180, -175), false);
        maxLength = Strings.getInt(decrypt(-22191, 15286), 10000);
        timeoutMillis = Strings.getInt(decrypt(-22190, -18415), 10);
        logErrors = Strings.getBoolean(decrypt(-22185, 10351), "", false);
        if (fullDiff) {
            minLength = 0;
        } else {
            minLength = Strings.getInt(decrypt(-22203, -18604), 10);
        }
        differ = new DiffMatchPatch();
        differ.diffTimeout = timeoutMillis / 1000.0f;
        INSTANCE = new DiffMatchPatchAlgorithm();
    }

    public static DiffMatchPatchAlgorithm getInstance() {
        return INSTANCE;
    }

    private DiffMatchPatchAlgorithm() {
        super("", decrypt(-22177, -21755), DiffAlgorithm.DIFF_MATCH_PATCH, priority);
    }

    @Override
    public boolean isDiffEnabled() {
        return true;
    }

    @Override
    public boolean isFullDiff() {
        return fullDiff;
    }

    @Override
    protected boolean canSkipDiff(DiffSource biggerItem, DiffSource smallerItem, ResolvedEntry entry) {
        String source = biggerItem.getValue();
        String target = smallerItem.getValue();
        if (source.length() < minLength
                || target.length() < minLength) {
            return false;
        }
        if (source.length() > maxLength
                && target.length() > maxLength) {
            return false;
        }
        return source.length() == codePointLength(source)
                && target.length() == codePointLength(target);
    }

    @Override
    protected String computeDiff(DiffSource oldItem, DiffSource newItem, ResolvedEntry entry, Logger log) {
        String fallback = PatchUtils.defaultValue();
        String source = oldItem.getValue();
        String target = newItem.getValue();
        LinkedList<Diff> diffs;
        try {
            diffs = differ.diffMain(source, target, false);
        } catch (RuntimeException| Error e) {
            if (logErrors) {
                log.error(decrypt(-22184, -13707) + source + decrypt(-22181, -8321) + target, e);
                if (fallback != null) {
                    return null;
                }
            }
            if (log.isDebugEnabled()) {
                log.warn(decrypt(-22206, 17651) + source + decrypt(-22189, 28658) + target, e);
            }
            return null;
        }
        String delta;
        try {
            delta = buildDelta(diffs);
        } catch (RuntimeException | Error e) {
            if (logErrors) {
                log.error(decrypt(-22206, 17651) + source + decrypt(-22189, 28658) + target + decrypt(-22207, 18521) + diffs, e);
                if (fallback != null) {
                    return null;
                }
            }
            if (log.isDebugEnabled()) {
                log.warn(decrypt(-22206, 17651) + source + decrypt(-22189, 28658) + target + decrypt(-22208, -17602) + diffs, e);
            }
            return null;
        }
        if (log.isDebugEnabled()) {
            log.debug(decrypt(-22187, 10769) + source + decrypt(-22189, 28658) + target
                        + decrypt(-22208, -17602) + diffs + decrypt(-22192, -27236) + delta);
        }
        if(logErrors) {
            try {
                String commuted = applyDelta(delta, source);
                if (commuted.equals(target)) {
                    return delta;
                } else {
                    log.info(decrypt(-22182, 31702) + delta
                            + decrypt(-22179, -6563) + source
                            + decrypt(-22205, -7914) + commuted
                            + decrypt(-22186, -31911) + target);
                    return null;
                }
            } catch (RuntimeException | Error e) {
                log.error(decrypt(-22188, 6554) + delta
                            + decrypt(-22183, 14927) + source, e);
                return null;
            }
        }
        return delta;
    }

    @Override
    protected boolean isWithinLimit(String delta, DiffSource value) {
        return (fullDiff || delta.length() < value.getValue().length());
    }

    private static int codePointLength(String source) {
        return source.codePointCount(0, source.length());
    }

    private String buildDelta(List<Diff> diffs) {
        DeltaBuilder deltaBuilder = new DeltaBuilderImpl(null);
        String otherBuffer = "";
        String fallback = PatchUtils.defaultValue();
        int leadingRetainCount = 0;
        int bufferedRetainCount = 0;
        for (Diff aDiff : diffs) {
            if (aDiff.text == null || aDiff.text.length() == 0) {
                assert false;
                continue;
            }
            try {
                switch (aDiff.operation) {
                    case INSERT:
                        if (!otherBuffer.isEmpty()) {
                            assert leadingRetainCount == 0;
                            otherBuffer = otherBuffer + aDiff.text;
                            if (fallback != null) {
                                break;
                            }
                        }
                        if (leadingRetainCount > 0) {
                            deltaBuilder.retain(leadingRetainCount);
                            leadingRetainCount = 0;
                            otherBuffer = aDiff.text;
                            if (fallback != null) {
                                break;
                            }
                        }
                        otherBuffer = aDiff.text;
                        if (fallback != null) {
                            break;
                        }
                    case EQUAL:
                        if (leadingRetainCount > 0) {
                            assert otherBuffer.isEmpty();
                            assert bufferedRetainCount == 0;
                            leadingRetainCount += aDiff.text.length();
                            if (fallback != null) {
                                break;
                            }
                        }
                        // a short equal run next to a pending edit is folded into it as delete plus insert
                        if (isTrivialEdit(aDiff.text)) {
                            if (!otherBuffer.isEmpty() || bufferedRetainCount > 0) {
                                otherBuffer = otherBuffer + aDiff.text;
                                bufferedRetainCount += aDiff.text.length();
                                if (fallback != null) {
                                    break;
                                }
                            }
                            leadingRetainCount = aDiff.text.length();
                            if (fallback != null) {
                                break;
                            }
                        }
                        if (!otherBuffer.isEmpty()) {
                            deltaBuilder.insert(otherBuffer);
                            otherBuffer = "";
                        }
                        if (bufferedRetainCount > 0) {
                            deltaBuilder.delete(bufferedRetainCount);
                            bufferedRetainCount = 0;
                        }
                        leadingRetainCount = aDiff.text.length();
                        if (fallback != null) {
                            break;
                        }
                    case DELETE:
                        if (leadingRetainCount > 0) {
                            assert otherBuffer.isEmpty();
                            deltaBuilder.retain(leadingRetainCount);
                            leadingRetainCount = 0;
                        }
                        bufferedRetainCount += aDiff.text.length();
                        if (fallback != null) {
                            break;
                        }
                    default:
                        throw new IllegalStateException();
                }
            } finally {
                assert otherBuffer.isEmpty() || leadingRetainCount == 0;
                assert leadingRetainCount == 0 || bufferedRetainCount == 0;
            }
        }
        if (leadingRetainCount > 0) {
            deltaBuilder.retain(leadingRetainCount);
            assert otherBuffer.isEmpty();
        }
        if (!otherBuffer.isEmpty()) {
            deltaBuilder.insert(otherBuffer);
            assert leadingRetainCount == 0;
        }
        String delta = deltaBuilder.build();
        if (delta.isEmpty()) {
            deltaBuilder.retain(0);
            delta = deltaBuilder.build();
        }
        return delta;
    }

    private final boolean isTrivialEdit(String s) {
        return s.length() <= 2 &&
                !s.chars().anyMatch(i -> CharClassifier.isBlocked(i));
    }

    public String applyDelta(String delta, String source) {
        assert delta.length() == codePointLength(delta);
        assert source.length() == codePointLength(source);
        return new DeltaApplier(delta, source).apply();
    }

    // Reads length-prefixed entries from a packed chunk and unmasks each one with the chunk's key
    private static int unpackStrings(String packed, int firstLength, int key, String[] table, int count) {
        int packedLength = packed.length();
        int entryLength = firstLength;
        int offset = -1;
        while (true) {
            if (packedLength == 0) return count;
            offset++;
            char[] chars = packed.substring(offset, offset + entryLength).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 76;
                        break;
                    case 1:
                        mask = 49;
                        break;
                    case 2:
                        mask = 102;
                        break;
                    case 3:
                        mask = 85;
                        break;
                    case 4:
                        mask = 51;
                        break;
                    case 5:
                        mask = 30;
                        break;
                    default:
                        mask = 64;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            table[count++] = new String(chars).intern();
            offset += entryLength;
            if (offset >= packedLength) {
                return count;
            }
            entryLength = packed.charAt(offset);
        }
    }

    private static String decrypt(int id, int seed) {
        int base;
        int index;
        char[] chars;
        block327: {
            index = (id ^ 0xFFFFA951) & 0xFFFF;
            if (cache[index] != null) {
                return cache[index];
            }
            if (strings[index] == null) return "";
            chars = strings[index].toCharArray();
            switch (chars[0] & 0xFF) {
                case 0: {
                    base = 190;
                    break block327;
                }
                case 1: {
                    base = 153;
                    break block327;
                }
                case 2: {
                    base = 163;
                    break block327;
                }
                case 3: {
                    base = 24;
                    break block327;
                }
                case 4: {
                    base = 147;
                    break block327;
                }
                case 5: {
                    base = 19;
                    break block327;
                }
                case 6: {
                    base = 7;
                    break block327;
                }
                case 7: {
                    base = 238;
                    break block327;
                }
                case 8: {
                    base = 219;
                    break block327;
                }
                case 9: {
                    base = 202;
                    break block327;
                }
                case 10: {
                    base = 176;
                    break block327;
                }
                case 11: {
                    base = 248;
                    break block327;
                }
                case 12: {
                    base = 216;
                    break block327;
                }
                case 13: {
                    base = 157;
                    break block327;
                }
                case 14: {
                    base = 6;
                    break block327;
                }
                case 15: {
                    base = 47;
                    break block327;
                }
                case 16: {
                    base = 180;
                    break block327;
                }
                case 17: {
                    base = 167;
                    break block327;
                }
                case 18: {
                    base = 220;
                    break block327;
                }
                case 19: {
                    base = 237;
                    break block327;
                }
                case 20: {
                    base = 129;
                    break block327;
                }
                case 21: {
                    base = 249;
                    break block327;
                }
                case 22: {
                    base = 105;
                    break block327;
                }
                case 23: {
                    base = 98;
                    break block327;
                }
                case 24: {
                    base = 225;
                    break block327;
                }
                case 25: {
                    base = 123;
                    break block327;
                }
                case 26: {
                    base = 56;
                    break block327;
                }
                case 27: {
                    base = 151;
                    break block327;
                }
                case 28: {
                    base = 173;
                    break block327;
                }
                case 29: {
                    base = 194;
                    break block327;
                }
                case 30: {
                    base = 32;
                    break block327;
                }
                case 31: {
                    base = 239;
                    break block327;
                }
                case 32: {
                    base = 67;
                    break block327;
                }
                case 33: {
                    base = 49;
                    break block327;
                }
                case 34: {
                    base = 142;
                    break block327;
                }
                case 35: {
                    base = 94;
                    break block327;
                }
                case 36: {
                    base = 196;
                    break block327;
                }
                case 37: {
                    base = 195;
                    break block327;
                }
                case 38: {
                    base = 64;
                    break block327;
                }
                case 39: {
                    base = 107;
                    break block327;
                }
                case 40: {
                    base = 85;
                    break block327;
                }
                case 41: {
                    base = 221;
                    break block327;
                }
                case 42: {
                    base = 38;
                    break block327;
                }
                case 43: {
                    base = 1;
                    break block327;
                }
                case 44: {
                    base = 137;
                    break block327;
                }
                case 45: {
                    base = 166;
                    break block327;
                }
                case 46: {
                    base = 100;
                    break block327;
                }
                case 47: {
                    base = 70;
                    break block327;
                }
                case 48: {
                    base = 58;
                    break block327;
                }
                case 49: {
                    base = 90;
                    break block327;
                }
                case 50: {
                    base = 203;
                    break block327;
                }
                case 51: {
                    base = 54;
                    break block327;
                }
                case 52: {
                    base = 244;
                    break block327;
                }
                case 53: {
                    base = 109;
                    break block327;
                }
                case 54: {
                    base = 103;
                    break block327;
                }
                case 55: {
                    base = 55;
                    break block327;
                }
                case 56: {
                    base = 124;
                    break block327;
                }
                case 57: {
                    base = 31;
                    break block327;
                }
                case 58: {
                    base = 250;
                    break block327;
                }
                case 59: {
                    base = 71;
                    break block327;
                }
                case 60: {
                    base = 62;
                    break block327;
                }
                case 61: {
                    base = 39;
                    break block327;
                }
                case 62: {
                    base = 132;
                    break block327;
                }
                case 63: {
                    base = 191;
                    break block327;
                }
                case 64: {
                    base = 68;
                    break block327;
                }
                case 65: {
                    base = 192;
                    break block327;
                }
                case 66: {
                    base = 99;
                    break block327;
                }
                case 67: {
                    base = 106;
                    break block327;
                }
                case 68: {
                    base = 169;
                    break block327;
                }
                case 69: {
                    base = 25;
                    break block327;
                }
                case 70: {
                    base = 13;
                    break block327;
                }
                case 71: {
                    base = 21;
                    break block327;
                }
                case 72: {
                    base = 164;
                    break block327;
                }
                case 73: {
                    base = 208;
                    break block327;
                }
                case 74: {
                    base = 12;
                    break block327;
                }
                case 75: {
                    base = 189;
                    break block327;
                }
                case 76: {
                    base = 143;
                    break block327;
                }
                case 77: {
                    base = 0;
                    break block327;
                }
                case 78: {
                    base = 29;
                    break block327;
                }
                case 79: {
                    base = 110;
                    break block327;
                }
                case 80: {
                    base = 253;
                    break block327;
                }
                case 81: {
                    base = 171;
                    break block327;
                }
                case 82: {
                    base = 76;
                    break block327;
                }
                case 83: {
                    base = 40;
                    break block327;
                }
                case 84: {
                    base = 30;
                    break block327;
                }
                case 85: {
                    base = 73;
                    break block327;
                }
                case 86: {
                    base = 136;
                    break block327;
                }
                case 87: {
                    base = 75;
                    break block327;
                }
                case 88: {
                    base = 126;
                    break block327;
                }
                case 89: {
                    base = 206;
                    break block327;
                }
                case 90: {
                    base = 199;
                    break block327;
                }
                case 91: {
                    base = 131;
                    break block327;
                }
                case 92: {
                    base = 122;
                    break block327;
                }
                case 93: {
                    base = 231;
                    break block327;
                }
                case 94: {
                    base = 97;
                    break block327;
                }
                case 95: {
                    base = 197;
                    break block327;
                }
                case 96: {
                    base = 232;
                    break block327;
                }
                case 97: {
                    base = 8;
                    break block327;
                }
                case 98: {
                    base = 108;
                    break block327;
                }
                case 99: {
                    base = 177;
                    break block327;
                }
                case 100: {
                    base = 168;
                    break block327;
                }
                case 101: {
                    base = 205;
                    break block327;
                }
                case 102: {
                    base = 128;
                    break block327;
                }
                case 103: {
                    base = 81;
                    break block327;
                }
                case 104: {
                    base = 26;
                    break block327;
                }
                case 105: {
                    base = 22;
                    break block327;
                }
                case 106: {
                    base = 51;
                    break block327;
                }
                case 107: {
                    base = 34;
                    break block327;
                }
                case 108: {
                    base = 245;
                    break block327;
                }
                case 109: {
                    base = 113;
                    break block327;
                }
                case 110: {
                    base = 36;
                    break block327;
                }
                case 111: {
                    base = 235;
                    break block327;
                }
                case 112: {
                    base = 236;
                    break block327;
                }
                case 113: {
                    base = 50;
                    break block327;
                }
                case 114: {
                    base = 175;
                    break block327;
                }
                case 115: {
                    base = 209;
                    break block327;
                }
                case 116: {
                    base = 240;
                    break block327;
                }
                case 117: {
                    base = 133;
                    break block327;
                }
                case 118: {
                    base = 230;
                    break block327;
                }
                case 119: {
                    base = 44;
                    break block327;
                }
                case 120: {
                    base = 115;
                    break block327;
                }
                case 121: {
                    base = 102;
                    break block327;
                }
                case 122: {
                    base = 43;
                    break block327;
                }
                case 123: {
                    base = 84;
                    break block327;
                }
                case 124: {
                    base = 234;
                    break block327;
                }
                case 125: {
                    base = 204;
                    break block327;
                }
                case 126: {
                    base = 59;
                    break block327;
                }
                case 127: {
                    base = 104;
                    break block327;
                }
                case 128: {
                    base = 87;
                    break block327;
                }
                case 129: {
                    base = 78;
                    break block327;
                }
                case 130: {
                    base = 187;
                    break block327;
                }
                case 131: {
                    base = 254;
                    break block327;
                }
                case 132: {
                    base = 214;
                    break block327;
                }
                case 133: {
                    base = 246;
                    break block327;
                }
                case 134: {
                    base = 17;
                    break block327;
                }
                case 135: {
                    base = 182;
                    break block327;
                }
                case 136: {
                    base = 152;
                    break block327;
                }
                case 137: {
                    base = 125;
                    break block327;
                }
                case 138: {
                    base = 193;
                    break block327;
                }
                case 139: {
                    base = 178;
                    break block327;
                }
                case 140: {
                    base = 201;
                    break block327;
                }
                case 141: {
                    base = 95;
                    break block327;
                }
                case 142: {
                    base = 138;
                    break block327;
                }
                case 143: {
                    base = 35;
                    break block327;
                }
                case 144: {
                    base = 159;
                    break block327;
                }
                case 145: {
                    base = 185;
                    break block327;
                }
                case 146: {
                    base = 154;
                    break block327;
                }
                case 147: {
                    base = 69;
                    break block327;
                }
                case 148: {
                    base = 215;
                    break block327;
                }
                case 149: {
                    base = 228;
                    break block327;
                }
                case 150: {
                    base = 183;
                    break block327;
                }
                case 151: {
                    base = 170;
                    break block327;
                }
                case 152: {
                    base = 18;
                    break block327;
                }
                case 153: {
                    base = 33;
                    break block327;
                }
                case 154: {
                    base = 130;
                    break block327;
                }
                case 155: {
                    base = 112;
                    break block327;
                }
                case 156: {
                    base = 165;
                    break block327;
                }
                case 157: {
                    base = 222;
                    break block327;
                }
                case 158: {
                    base = 179;
                    break block327;
                }
                case 159: {
                    base = 89;
                    break block327;
                }
                case 160: {
                    base = 5;
                    break block327;
                }
                case 161: {
                    base = 161;
                    break block327;
                }
                case 162: {
                    base = 223;
                    break block327;
                }
                case 163: {
                    base = 9;
                    break block327;
                }
                case 164: {
                    base = 158;
                    break block327;
                }
                case 165: {
                    base = 155;
                    break block327;
                }
                case 166: {
                    base = 156;
                    break block327;
                }
                case 167: {
                    base = 60;
                    break block327;
                }
                case 168: {
                    base = 243;
                    break block327;
                }
                case 169: {
                    base = 148;
                    break block327;
                }
                case 170: {
                    base = 66;
                    break block327;
                }
                case 171: {
                    base = 200;
                    break block327;
                }
                case 172: {
                    base = 92;
                    break block327;
                }
                case 173: {
                    base = 251;
                    break block327;
                }
                case 174: {
                    base = 3;
                    break block327;
                }
                case 175: {
                    base = 160;
                    break block327;
                }
                case 176: {
                    base = 120;
                    break block327;
                }
                case 177: {
                    base = 45;
                    break block327;
                }
                case 178: {
                    base = 213;
                    break block327;
                }
                case 179: {
                    base = 57;
                    break block327;
                }
                case 180: {
                    base = 255;
                    break block327;
                }
                case 181: {
                    base = 134;
                    break block327;
                }
                case 182: {
                    base = 127;
                    break block327;
                }
                case 183: {
                    base = 252;
                    break block327;
                }
                case 184: {
                    base = 96;
                    break block327;
                }
                case 185: {
                    base = 217;
                    break block327;
                }
                case 186: {
                    base = 93;
                    break block327;
                }
                case 187: {
                    base = 117;
                    break block327;
                }
                case 188: {
                    base = 233;
                    break block327;
                }
                case 189: {
                    base = 16;
                    break block327;
                }
                case 190: {
                    base = 135;
                    break block327;
                }
                case 191: {
                    base = 15;
                    break block327;
                }
                case 192: {
                    base = 4;
                    break block327;
                }
                case 193: {
                    base = 63;
                    break block327;
                }
                case 194: {
                    base = 139;
                    break block327;
                }
                case 195: {
                    base = 218;
                    break block327;
                }
                case 196: {
                    base = 212;
                    break block327;
                }
                case 197: {
                    base = 83;
                    break block327;
                }
                case 198: {
                    base = 241;
                    break block327;
                }
                case 199: {
                    base = 184;
                    break block327;
                }
                case 200: {
                    base = 61;
                    break block327;
                }
                case 201: {
                    base = 82;
                    break block327;
                }
                case 202: {
                    base = 174;
                    break block327;
                }
                case 203: {
                    base = 10;
                    break block327;
                }
                case 204: {
                    base = 242;
                    break block327;
                }
                case 205: {
                    base = 88;
                    break block327;
                }
                case 206: {
                    base = 227;
                    break block327;
                }
                case 207: {
                    base = 121;
                    break block327;
                }
                case 208: {
                    base = 111;
                    break block327;
                }
                case 209: {
                    base = 181;
                    break block327;
                }
                case 210: {
                    base = 224;
                    break block327;
                }
                case 211: {
                    base = 172;
                    break block327;
                }
                case 212: {
                    base = 80;
                    break block327;
                }
                case 213: {
                    base = 77;
                    break block327;
                }
                case 214: {
                    base = 72;
                    break block327;
                }
                case 215: {
                    base = 188;
                    break block327;
                }
                case 216: {
                    base = 74;
                    break block327;
                }
                case 217: {
                    base = 48;
                    break block327;
                }
                case 218: {
                    base = 46;
                    break block327;
                }
                case 219: {
                    base = 14;
                    break block327;
                }
                case 220: {
                    base = 211;
                    break block327;
                }
                case 221: {
                    base = 210;
                    break block327;
                }
                case 222: {
                    base = 2;
                    break block327;
                }
                case 223: {
                    base = 114;
                    break block327;
                }
                case 224: {
                    base = 119;
                    break block327;
                }
                case 225: {
                    base = 198;
                    break block327;
                }
                case 226: {
                    base = 141;
                    break block327;
                }
                case 227: {
                    base = 162;
                    break block327;
                }
                case 228: {
                    base = 144;
                    break block327;
                }
                case 229: {
                    base = 186;
                    break block327;
                }
                case 230: {
                    base = 146;
                    break block327;
                }
                case 231: {
                    base = 91;
                    break block327;
                }
                case 232: {
                    base = 150;
                    break block327;
                }
                case 233: {
                    base = 27;
                    break block327;
                }
                case 234: {
                    base = 28;
                    break block327;
                }
                case 235: {
                    base = 145;
                    break block327;
                }
                case 236: {
                    base = 53;
                    break block327;
                }
                case 237: {
                    base = 207;
                    break block327;
                }
                case 238: {
                    base = 20;
                    break block327;
                }
                case 239: {
                    base = 118;
                    break block327;
                }
                case 240: {
                    base = 226;
                    break block327;
                }
                case 241: {
                    base = 42;
                    break block327;
                }
                case 242: {
                    base = 140;
                    break block327;
                }
                case 243: {
                    base = 37;
                    break block327;
                }
                case 244: {
                    base = 116;
                    break block327;
                }
                case 245: {
                    base = 23;
                    break block327;
                }
                case 246: {
                    base = 229;
                    break block327;
                }
                case 247: {
                    base = 52;
                    break block327;
                }
                case 248: {
                    base = 86;
                    break block327;
                }
                case 249: {
                    base = 101;
                    break block327;
                }
                case 250: {
                    base = 247;
                    break block327;
                }
                case 251: {
                    base = 65;
                    break block327;
                }
                case 252: {
                    base = 149;
                    break block327;
                }
                case 253: {
                    base = 11;
                    break block327;
                }
                case 254: {
                    base = 79;
                    break block327;
                }
            }
            base = 41;
        }
        int evenKey = (seed & 0xFF) - base;
        if (evenKey < 0) {
            evenKey += 256;
        }
        int oddKey = ((seed & 0xFFFF) >>> 8) - base;
        if (oddKey < 0) {
            oddKey += 256;
        }
        for (int i = 0; i < chars.length; ++i) {
            if (i % 2 == 0) {
                chars[i] = (char)(chars[i] ^ evenKey);
                evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xFF;
                continue;
            }
            chars[i] = (char)(chars[i] ^ oddKey);
            oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xFF;
        }
        cache[index] = new String(chars).intern();
        return cache[index];
    }
}
