/*
 * Builds, for one metadata provider object, a table that maps each dispatch id to the provider's
 * public Method to call, plus a parallel boolean table. It fills both by comparing the
 * @Dispatch-annotated methods of ProviderMethods with the provider's class and with the
 * MetadataProvider interface. All reflection happens once, in the constructor. Afterwards
 * isMethodAvailable, getMappedMethod and isFlagged only index the tables by DispatchPolicy.getId.
 * A resolver made with the no-argument constructor has a null provider and answers false or null
 * to each query. Log and exception texts come from a static string table that decode unpacks
 * lazily into a cache.
 */
package com.soldanor.map;

import com.soldanor.adapters.metadata.LiteralBasedProvider;
import com.soldanor.init.Counter;
import com.soldanor.init.Logger2;
import com.soldanor.interfaces.metadata.MetadataProvider;
import com.soldanor.interfaces.metadata.MetadataProviderAdapter;
import com.soldanor.proxy.MetadataProviderProxy;
import com.soldanor.config.loader.MetadataProviderException2;

import java.lang.reflect.Method;

/**
 * Instances are not changed after construction: the tables are written only inside the
 * constructor, and every public method only reads them.
 */
public class MetadataMethodResolver {

    /**
     * Null only for the no-argument constructor; each query checks it first, because the tables
     * are null in that case too.
     */
    private final MetadataProvider provider;
    // index corresponds to dispatcher id
    private final Method[] methodTable;
    /**
     * Written only for OLD_VERSION_SAME_ARGS policies; an entry is true when the provider's method
     * for the interface signature is declared neither in MetadataProvider nor in one of the two
     * adapter classes.
     */
    private final boolean[] flagTable;

    /**
     * Filled once by the static block, with one slot per packed part and room for 26; slots never
     * filled stay null, and decode returns an empty text for them.
     */
    private static final String[] encodedStrings;
    /**
     * Lazy cache with the same size and indexing as encodedStrings; decode fills one slot the
     * first time that index is asked for.
     */
    private static final String[] decodedStrings;

    static {
        // count grows by one for each part unpacked across both tables, so together they may hold
        // at most 26 parts or the store below goes out of bounds.
        String[] strings = new String[26];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Only the first part's length is given here; every later length is read from the packed
        // text itself, in the character just after the previous part.
        char partLength = '!';
        int position = -1;
        int key = 7;
        boolean lastTable = false;
        while (true) {
            // A packed text of length zero is never sliced, since substring would fail on it.
            if (packedLength == 0) break;
            // ++position runs before position + partLength is evaluated, so the first slice starts
            // at 0; later, the pre-increment steps over the length character left at position.
            String part = packed.substring(++position, position + partLength);
            char[] chars = part.toCharArray();
            int i = 0;
            do {
                int mask;
                // The mask repeats with a period of seven positions, so character i and character
                // i + 7 are XORed with the same value.
                switch (i % 7) {
                    case 0: mask = 41; break;
                    case 1: mask = 82; break;
                    case 2: mask = 116; break;
                    case 3: mask = 104; break;
                    case 4: mask = 79; break;
                    case 5: mask = 26; break;
                    default: mask = 32; break;
                }
                // Each character is XORed with the table key combined with the position mask; XOR
                // is its own inverse, so the same step both packs and unpacks.
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            // Interning makes unpacked texts that are equal share one instance.
            strings[count++] = new String(chars).intern();
            // After this step, position points at the next part's length character, or past the
            // end when the table is used up.
            if ((position += partLength) < packedLength) {
                // each part is preceded by its length
                partLength = packed.charAt(position);
                continue;
            }
            // The second table is unpacked only once; reaching its end finishes the static block.
            if (lastTable) {
                break;
            }
            // the second table is decoded with its own key
            packed = "";
            // The length, first part size, start position and key are all reset so the second
            // table is walked from its own beginning.
            packedLength = packed.length();
            partLength = '5';
            position = -1;
            key = 107;
            lastTable = true;
        }
        encodedStrings = strings;
        // Left empty on purpose; decode fills it on demand.
        decodedStrings = new String[26];
    }

    /**
     * Placeholder resolver with no provider: isFlagged and isMethodAvailable return false,
     * getMappedMethod and createWrapper return null, and the null tables are never indexed.
     */
    public MetadataMethodResolver() {
        this.provider = null;
        this.methodTable = null;
        this.flagTable = null;
    }

    /*
     * Dispatching and verification mechanism for methods of MetadataProvider.
     */
    public MetadataMethodResolver(MetadataProvider provider, String adapterClassName,
                                  Logger2 log) throws MetadataProviderException2 {

        // The provider is kept for getProvider and createWrapper, and its class is the one every
        // lookup below searches.
        this.provider = provider;

        // we can now use maximum dispatcher id to set the sizes of the tables
        int maxDispatcherId = 0;
        // Sizing by the largest id lets every policy index the tables directly; this relies on
        // getId being non-negative. For example, if the ids are 0, 3 and 7, both tables get 8
        // slots.
        for (DispatchPolicy dp : DispatchPolicy.values()) {
            if (DispatchPolicy.getId(dp) > maxDispatcherId) {
                maxDispatcherId = DispatchPolicy.getId(dp);
            }
        }
        methodTable = new Method[maxDispatcherId + 1];
        flagTable = new boolean[maxDispatcherId + 1];

        // Each method of ProviderMethods that has a @Dispatch annotation describes one expected
        // provider signature; methods without the annotation are skipped.
        for (Method localMethod : ProviderMethods.class.getDeclaredMethods()) {
            Dispatch dispatch = localMethod.getAnnotation(Dispatch.class);
            if (dispatch != null) {
                DispatchPolicy policy = dispatch.policy();
                // The name comes from the policy, and the parameter types come from the local
                // method, so both must describe the same call.
                String methodName = DispatchPolicy.getMethodName(policy);
                Class<?>[] argumentTypes = localMethod.getParameterTypes();
                // public method of the provider with the same signature as the local one
                Method implMethod = findDeclaredMethod(methodName, argumentTypes, provider, log);
                // OLD_VERSION: the local method describes an older signature that the provider may
                // still implement in place of the interface's current one.
                if (DispatchPolicy.getVersion(policy) == ProviderVersion.OLD_VERSION) {
                    // The provider has no method with the old signature, so the entry stays null
                    // and isMethodAvailable reports false.
                    if (implMethod == null) {
                        continue;
                    }
                    String impl = decode(22022, -13852) + methodName + decode(22033, -7255)
                            + provider.getClass().getName();
                    // A provider method with the old arguments but another return type cannot
                    // stand in for the old call, so construction fails.
                    if (implMethod.getReturnType() != localMethod.getReturnType()) {
                        throw new MetadataProviderException2(impl + decode(22026, -25732));
                    }
                    // The old signature being declared by MetadataProvider itself is treated as a
                    // setup error: it is logged and construction fails, naming the adapter class.
                    if (isInterfaceMethod(implMethod)) {
                        log.error(decode(22019, -10611) + impl);
                        throw new MetadataProviderException2(decode(22029, -29179) + adapterClassName);
                    } else if (isAdapterMethod(implMethod)) {
                        log.info(impl + decode(22025, -2334));
                    } else {
                        // The provider's own class has the old signature, so the interface's
                        // current form of the same name is found, by name alone, to check whether
                        // the provider implements that as well.
                        Method interfaceMethod = findInterfaceMethod(methodName, log);
                        assert interfaceMethod != null;
                        assert isInterfaceMethod(interfaceMethod);
                        assert interfaceMethod.getReturnType() == implMethod.getReturnType();

                        // look for an implementation of the interface signature as well
                        Method foundMethod = findDeclaredMethod(methodName,
                                                                interfaceMethod.getParameterTypes(),
                                                                provider,
                                                                log);
                        // The outcome depends on who declares the provider's current-signature
                        // method: the interface only (map the old method), an adapter (log only),
                        // or the provider itself (both forms exist, so fail).
                        if (foundMethod != null) {
                            if (isInterfaceMethod(foundMethod)) {
                                log.warn(impl + decode(22016, 3870));
                                // The provider overrides only the old form, so calls for this
                                // policy are sent to its old method.
                                methodTable[DispatchPolicy.getId(policy)] = implMethod;
                            } else if (isAdapterMethod(foundMethod)) {
                                log.debug(impl + decode(22030, -15712));
                            } else {
                                log.error(impl + decode(22024, -12454));
                                // A provider that implements both the old and the current
                                // signature itself is rejected instead of picking one of them.
                                throw new MetadataProviderException2(decode(22018, -28847) + adapterClassName);
                            }
                        } else {
                            log.warn(impl + decode(22028, -22880));
                            // The current signature is not found on the provider at all, so the
                            // old method is mapped.
                            methodTable[DispatchPolicy.getId(policy)] = implMethod;
                        }
                    }
                } else if (DispatchPolicy.getVersion(policy) == ProviderVersion.OLD_VERSION_SAME_ARGS) {
                    // The interface must declare this exact argument list; a miss is logged and
                    // asserted inside the lookup.
                    Method interfaceMethod = findInterfaceDeclaredMethod(methodName, argumentTypes, log);
                    assert interfaceMethod != null;
                    assert isInterfaceMethod(interfaceMethod);

                    String impl = methodName + decode(22039, 22598)
                            + provider.getClass().getName();

                    // If the interface already returns the local type, the old and current forms
                    // cannot be told apart, so construction fails.
                    if (interfaceMethod.getReturnType() == localMethod.getReturnType()) {
                        throw new MetadataProviderException2(decode(22038, 31974) + impl);
                    }
                    // The interface declares this signature and the provider implements it, so
                    // getMethod is expected to find a public method for it.
                    assert implMethod != null;
                    // The provider's method returns the current type. For example, a method
                    // declared in the provider's own class gives true, while one inherited from
                    // MetadataProviderAdapter gives false; either way the method table entry stays
                    // null.
                    if (implMethod.getReturnType() == interfaceMethod.getReturnType()) {
                        // flag a custom implementation of the interface signature
                        flagTable[DispatchPolicy.getId(policy)] = !isInterfaceMethod(implMethod)
                                && !isAdapterMethod(implMethod);
                    } else {
                        // A return type that matches neither the interface nor the local method
                        // fits no known form, so it is rejected.
                        if (implMethod.getReturnType() != localMethod.getReturnType()) {
                            throw new MetadataProviderException2(decode(22027, -24597) + impl
                                                                         + decode(22017, 1779));
                        }
                        assert !isInterfaceMethod(implMethod);
                        assert !isAdapterMethod(implMethod);
                        log.warn(decode(22035, 1424) + impl + decode(22036, -10989));
                        // The provider's method keeps the old return type, so it is mapped and
                        // calls use that old form.
                        methodTable[DispatchPolicy.getId(policy)] = implMethod;
                    }
                } else {
                    // Any other version: the method is optional, and a provider without it leaves
                    // the entry null.
                    if (implMethod == null) {
                        continue;
                    }
                    assert !isInterfaceMethod(implMethod);
                    assert !isAdapterMethod(implMethod);

                    String impl = decode(22032, -202) + methodName + decode(22039, 22598)
                            + provider.getClass().getName();
                    // A covariant return is accepted. For example, a local method returning Object
                    // is matched by a provider method returning String, while the reverse is only
                    // logged as a warning and left unmapped.
                    if (localMethod.getReturnType().isAssignableFrom(implMethod.getReturnType())) {
                        log.debug(impl);
                        methodTable[DispatchPolicy.getId(policy)] = implMethod;
                    } else {
                        log.warn(impl + decode(22041, 32630));
                    }
                }
            }
        }

        // Runs once per resolver, after both tables are filled, and only when Counter.getCount()
        // is not zero.
        if (Counter.getCount() != 0) {
            ClientSettings.setCounters(new Counter[5]);
        }
    }

    /**
     * Despite its name, this uses Class.getMethod, so it finds public methods declared on the
     * class or inherited from superclasses and interfaces. A missing method returns null silently.
     * Other runtime exceptions and errors, such as a SecurityException or a linkage error while
     * resolving types, are logged and also return null, so callers treat them as an absent method.
     */
    private static Method findDeclaredMethod(String name, Class<?>[] args, MetadataProvider provider,
                                             Logger2 logger) {
        Class<? extends MetadataProvider> clas = provider.getClass();
        try {
            return clas.getMethod(name, args);
        } catch (NoSuchMethodException e) {
            return null;
        } catch (RuntimeException e) {
            logger.warn(decode(22020, 17857) + clas.getCanonicalName());
            logger.trace(decode(22040, 9833) + name);
            return null;
        } catch (Error e) {
            logger.warn(decode(22020, 17857) + clas.getCanonicalName());
            logger.trace(decode(22040, 9833) + name);
            return null;
        }
    }

    /**
     * Matches MetadataProvider's own declared methods by name only, ignoring parameters. If two
     * share the name, an error is logged and an assertion fires; with assertions off, the last
     * match in getDeclaredMethods order is returned, and that order is not specified. If none
     * match, it logs, asserts and returns null.
     */
    private static Method findInterfaceMethod(String name, Logger2 logger) {
        Method foundMethod = null;
        for (Method m : MetadataProvider.class.getDeclaredMethods()) {
            if (m.getName()
                 .equals(name)) {
                if (foundMethod != null) {
                    // more than one interface method with this name
                    logger.error(decode(22034, -7506) + name);
                    assert false;
                }
                foundMethod = m;
            }
        }
        if (foundMethod == null) {
            logger.error(decode(22037, -26337) + name);
            assert false;
        }
        return foundMethod;
    }

    /**
     * Exact-signature lookup limited to methods declared on MetadataProvider itself; unlike
     * findDeclaredMethod, a missing method counts as an error here.
     */
    private static Method findInterfaceDeclaredMethod(String name, Class<?>[] args,
                                                      Logger2 logger) {
        try {
            return MetadataProvider.class.getDeclaredMethod(name, args);
        } catch (NoSuchMethodException e) {
            logger.error(decode(22021, -13584) + name);
            assert false;
            return null;
        } catch (RuntimeException e) {
            logger.warn(decode(22031, 1139)
                             + MetadataProvider.class.getCanonicalName());
            logger.trace(decode(22023, -23961) + name);
            return null;
        } catch (Error e) {
            logger.warn(decode(22031, 1139)
                             + MetadataProvider.class.getCanonicalName());
            logger.trace(decode(22023, -23961) + name);
            return null;
        }
    }

    /**
     * True only when the method is declared directly in MetadataProvider, such as an interface
     * default that the provider does not override.
     */
    private static boolean isInterfaceMethod(Method interfaceMethod) {
        return interfaceMethod.getDeclaringClass()
                              .equals(MetadataProvider.class);
    }

    /**
     * Matches only methods declared in these two classes; a subclass override of the same method
     * has the subclass as its declaring class and returns false.
     */
    private static boolean isAdapterMethod(Method interfaceMethod) {
        Class<?> clas = interfaceMethod.getDeclaringClass();
        if (clas.equals(MetadataProviderAdapter.class)) {
            return true;
        } else if (clas.equals(LiteralBasedProvider.class)) {
            return true;
        }
        return false;
    }

    /**
     * Only meaningful for OLD_VERSION_SAME_ARGS policies, the only ones whose flags the
     * constructor writes; other ids would just read false.
     */
    public boolean isFlagged(DispatchPolicy dp) {
        assert DispatchPolicy.getVersion(dp) == ProviderVersion.OLD_VERSION_SAME_ARGS;
        if (provider == null) {
            return false;
        }
        assert flagTable.length > DispatchPolicy.getId(dp);
        return flagTable[DispatchPolicy.getId(dp)];
    }

    /**
     * True only when the constructor mapped a provider method for this policy's id; a skipped or
     * adapter-covered policy gives false.
     */
    public boolean isMethodAvailable(DispatchPolicy dp) {
        if (provider == null) {
            return false;
        }
        assert methodTable.length > DispatchPolicy.getId(dp);
        return methodTable[DispatchPolicy.getId(dp)] != null;
    }

    /**
     * Returns the mapped provider method, or null when nothing was mapped or there is no provider.
     */
    public Method getMappedMethod(DispatchPolicy dp) {
        if (provider == null) {
            return null;
        }
        assert methodTable.length > DispatchPolicy.getId(dp);
        return methodTable[DispatchPolicy.getId(dp)];
    }

    private Method findMappedMethod(Method m) {
        Dispatch dispatch = m.getAnnotation(Dispatch.class);
        return dispatch != null ? getMappedMethod(dispatch.policy())
                                : null;
    }

    /**
     * Returns null for the placeholder resolver; otherwise the proxy wraps the provider, and the
     * resolver is passed along with it so its mapped methods stay reachable.
     */
    public MetadataProviderProxy createWrapper() {
        if (provider == null) {
            return null;
        }
        return new MetadataProviderWrapper(this, MetadataProviderProxy.wrap(provider));
    }

    public MetadataProvider getProvider() {
        return provider;
    }

    /**
     * Static entry point so other classes in this package can use the private findMappedMethod.
     */
    static Method resolveMethod(MetadataMethodResolver resolver, Method m) {
        return resolver.findMappedMethod(m);
    }

    // decodes and caches one of the packed strings
    private static String decode(int id, int seed) {
        // Maps a call-site id to a table slot by XOR with 0x5601 and keeping the low 16 bits. For
        // example, 22022 is 0x5606, and 0x5606 ^ 0x5601 gives slot 7; any id must land in 0 to 25.
        int index = (id ^ 0x5601) & 0xffff;
        // An unfilled slot returns an empty text and is not cached.
        if (encodedStrings[index] == null) return "";
        // Each slot is unpacked once, and later calls return the cached text.
        if (decodedStrings[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();
            int shift;
            // The low byte of the first packed character picks a shift from this table of 256
            // entries.
            switch (chars[0] & 0xff) {
                case 0: shift = 193; break;
                case 1: shift = 9; break;
                case 2: shift = 22; break;
                case 3: shift = 220; break;
                case 4: shift = 100; break;
                case 5: shift = 75; break;
                case 6: shift = 138; break;
                case 7: shift = 208; break;
                case 8: shift = 31; break;
                case 9: shift = 129; break;
                case 10: shift = 128; break;
                case 11: shift = 143; break;
                case 12: shift = 37; break;
                case 13: shift = 252; break;
                case 14: shift = 176; break;
                case 15: shift = 191; break;
                case 16: shift = 174; break;
                case 17: shift = 223; break;
                case 18: shift = 184; break;
                case 19: shift = 80; break;
                case 20: shift = 111; break;
                case 21: shift = 44; break;
                case 22: shift = 163; break;
                case 23: shift = 152; break;
                case 24: shift = 20; break;
                case 25: shift = 62; break;
                case 26: shift = 225; break;
                case 27: shift = 113; break;
                case 28: shift = 178; break;
                case 29: shift = 175; break;
                case 30: shift = 236; break;
                case 31: shift = 148; break;
                case 32: shift = 11; break;
                case 33: shift = 238; break;
                case 34: shift = 189; break;
                case 35: shift = 79; break;
                case 36: shift = 215; break;
                case 37: shift = 18; break;
                case 38: shift = 115; break;
                case 39: shift = 93; break;
                case 40: shift = 63; break;
                case 41: shift = 53; break;
                case 42: shift = 81; break;
                case 43: shift = 33; break;
                case 44: shift = 229; break;
                case 45: shift = 207; break;
                case 46: shift = 232; break;
                case 47: shift = 198; break;
                case 48: shift = 144; break;
                case 49: shift = 76; break;
                case 50: shift = 50; break;
                case 51: shift = 172; break;
                case 52: shift = 51; break;
                case 53: shift = 46; break;
                case 54: shift = 58; break;
                case 55: shift = 41; break;
                case 56: shift = 28; break;
                case 57: shift = 42; break;
                case 58: shift = 26; break;
                case 59: shift = 32; break;
                case 60: shift = 235; break;
                case 61: shift = 233; break;
                case 62: shift = 117; break;
                case 63: shift = 19; break;
                case 64: shift = 165; break;
                case 65: shift = 24; break;
                case 66: shift = 83; break;
                case 67: shift = 87; break;
                case 68: shift = 228; break;
                case 69: shift = 99; break;
                case 70: shift = 86; break;
                case 71: shift = 200; break;
                case 72: shift = 3; break;
                case 73: shift = 97; break;
                case 74: shift = 116; break;
                case 75: shift = 109; break;
                case 76: shift = 169; break;
                case 77: shift = 240; break;
                case 78: shift = 135; break;
                case 79: shift = 139; break;
                case 80: shift = 248; break;
                case 81: shift = 94; break;
                case 82: shift = 243; break;
                case 83: shift = 66; break;
                case 84: shift = 179; break;
                case 85: shift = 101; break;
                case 86: shift = 141; break;
                case 87: shift = 90; break;
                case 88: shift = 122; break;
                case 89: shift = 38; break;
                case 90: shift = 21; break;
                case 91: shift = 137; break;
                case 92: shift = 151; break;
                case 93: shift = 239; break;
                case 94: shift = 186; break;
                case 95: shift = 84; break;
                case 96: shift = 202; break;
                case 97: shift = 72; break;
                case 98: shift = 30; break;
                case 99: shift = 197; break;
                case 100: shift = 52; break;
                case 101: shift = 0; break;
                case 102: shift = 120; break;
                case 103: shift = 241; break;
                case 104: shift = 47; break;
                case 105: shift = 214; break;
                case 106: shift = 114; break;
                case 107: shift = 121; break;
                case 108: shift = 112; break;
                case 109: shift = 199; break;
                case 110: shift = 231; break;
                case 111: shift = 16; break;
                case 112: shift = 142; break;
                case 113: shift = 149; break;
                case 114: shift = 60; break;
                case 115: shift = 71; break;
                case 116: shift = 34; break;
                case 117: shift = 242; break;
                case 118: shift = 205; break;
                case 119: shift = 64; break;
                case 120: shift = 123; break;
                case 121: shift = 170; break;
                case 122: shift = 45; break;
                case 123: shift = 69; break;
                case 124: shift = 253; break;
                case 125: shift = 247; break;
                case 126: shift = 126; break;
                case 127: shift = 110; break;
                case 128: shift = 180; break;
                case 129: shift = 167; break;
                case 130: shift = 74; break;
                case 131: shift = 204; break;
                case 132: shift = 226; break;
                case 133: shift = 132; break;
                case 134: shift = 59; break;
                case 135: shift = 27; break;
                case 136: shift = 181; break;
                case 137: shift = 156; break;
                case 138: shift = 224; break;
                case 139: shift = 145; break;
                case 140: shift = 82; break;
                case 141: shift = 212; break;
                case 142: shift = 70; break;
                case 143: shift = 25; break;
                case 144: shift = 7; break;
                case 145: shift = 171; break;
                case 146: shift = 150; break;
                case 147: shift = 12; break;
                case 148: shift = 183; break;
                case 149: shift = 105; break;
                case 150: shift = 161; break;
                case 151: shift = 190; break;
                case 152: shift = 17; break;
                case 153: shift = 14; break;
                case 154: shift = 108; break;
                case 155: shift = 155; break;
                case 156: shift = 124; break;
                case 157: shift = 192; break;
                case 158: shift = 216; break;
                case 159: shift = 106; break;
                case 160: shift = 40; break;
                case 161: shift = 153; break;
                case 162: shift = 246; break;
                case 163: shift = 134; break;
                case 164: shift = 234; break;
                case 165: shift = 250; break;
                case 166: shift = 6; break;
                case 167: shift = 188; break;
                case 168: shift = 61; break;
                case 169: shift = 49; break;
                case 170: shift = 217; break;
                case 171: shift = 130; break;
                case 172: shift = 77; break;
                case 173: shift = 35; break;
                case 174: shift = 201; break;
                case 175: shift = 29; break;
                case 176: shift = 154; break;
                case 177: shift = 159; break;
                case 178: shift = 185; break;
                case 179: shift = 55; break;
                case 180: shift = 146; break;
                case 181: shift = 173; break;
                case 182: shift = 57; break;
                case 183: shift = 218; break;
                case 184: shift = 78; break;
                case 185: shift = 211; break;
                case 186: shift = 219; break;
                case 187: shift = 160; break;
                case 188: shift = 251; break;
                case 189: shift = 249; break;
                case 190: shift = 227; break;
                case 191: shift = 237; break;
                case 192: shift = 91; break;
                case 193: shift = 2; break;
                case 194: shift = 157; break;
                case 195: shift = 68; break;
                case 196: shift = 255; break;
                case 197: shift = 166; break;
                case 198: shift = 140; break;
                case 199: shift = 244; break;
                case 200: shift = 15; break;
                case 201: shift = 136; break;
                case 202: shift = 5; break;
                case 203: shift = 118; break;
                case 204: shift = 195; break;
                case 205: shift = 73; break;
                case 206: shift = 56; break;
                case 207: shift = 107; break;
                case 208: shift = 131; break;
                case 209: shift = 39; break;
                case 210: shift = 168; break;
                case 211: shift = 245; break;
                case 212: shift = 162; break;
                case 213: shift = 10; break;
                case 214: shift = 67; break;
                case 215: shift = 13; break;
                case 216: shift = 89; break;
                case 217: shift = 1; break;
                case 218: shift = 209; break;
                case 219: shift = 4; break;
                case 220: shift = 206; break;
                case 221: shift = 65; break;
                case 222: shift = 158; break;
                case 223: shift = 36; break;
                case 224: shift = 103; break;
                case 225: shift = 177; break;
                case 226: shift = 88; break;
                case 227: shift = 23; break;
                case 228: shift = 221; break;
                case 229: shift = 48; break;
                case 230: shift = 147; break;
                case 231: shift = 127; break;
                case 232: shift = 133; break;
                case 233: shift = 203; break;
                case 234: shift = 194; break;
                case 235: shift = 85; break;
                case 236: shift = 187; break;
                case 237: shift = 43; break;
                case 238: shift = 98; break;
                case 239: shift = 102; break;
                case 240: shift = 182; break;
                case 241: shift = 254; break;
                case 242: shift = 230; break;
                case 243: shift = 8; break;
                case 244: shift = 213; break;
                case 245: shift = 119; break;
                case 246: shift = 104; break;
                case 247: shift = 125; break;
                case 248: shift = 54; break;
                case 249: shift = 210; break;
                case 250: shift = 95; break;
                case 251: shift = 96; break;
                case 252: shift = 92; break;
                case 253: shift = 222; break;
                case 254: shift = 164; break;
                default: shift = 196; break;
            }
            // The seed's low byte minus the shift, wrapped into 0 to 255. For example, low byte 10
            // and shift 20 give -10, which becomes 246.
            int evenKey = (seed & 0xff) - shift;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // Uses the seed's second byte; masking with 0xffff first means negative seeds
            // contribute only their low 16 bits.
            int oddKey = ((seed & 0xffff) >>> 8) - shift;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even and odd positions use separate running keys. After each character, its key is
            // rotated right by three bits within one byte and XORed with the just-unpacked
            // character, so each result depends on all earlier characters of the same parity and a
            // text must be unpacked from its start.
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            // The text is interned before caching, so equal texts share one instance.
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }

}
