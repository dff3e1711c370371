/*
 * Timer task that, when it fires, asks the owning SubscriptionManager to subscribe for the stored
 * request with the forced flag and a fixed tag. It then attaches a result callback and an error
 * callback to the pending result that comes back. Both callbacks receive the opener itself and
 * that result.
 */
package com.soldanor.scheduling;

import com.soldanor.scheduler.BaseTimer;
import com.soldanor.map.AbstractStatusBase;
import com.soldanor.data.map.ItemException;
import com.soldanor.data.ItemUpdate;

class StreamOpener extends BaseTimer {
    final ItemUpdate request;
    final boolean forced;

    private final static String tag;

    final SubscriptionManager owner;

    static {
        // decodes the obfuscated constant in place
        char[] chars = "".toCharArray();
        int index = 0;
        // The guard keeps the do-while off an empty array; each character is XORed with a key
        // picked by its position modulo 7.
        if (chars.length > 0) do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 49;
                    break;
                case 1:
                    mask = 81;
                    break;
                case 2:
                    mask = 37;
                    break;
                case 3:
                    mask = 47;
                    break;
                case 4:
                    mask = 70;
                    break;
                case 5:
                    mask = 91;
                    break;
                default:
                    mask = 93;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (63 ^ mask));
            index++;
        } while (index < chars.length);
        tag = new String(chars).intern();
    }

    StreamOpener(SubscriptionManager owner, ItemUpdate request, boolean forced) {
        super();
        this.owner = owner;
        this.request = request;
        this.forced = forced;
    }

    @Override
    public void execute() {
        // If subscribeFor throws AbstractStatusBase or ItemException, execute returns quietly with
        // no callback registered.
        try {
            StreamException siphon = SubscriptionManager.subscribeFor(owner, request, forced, tag);
            siphon.whenDone(new StreamResultCallback (this, siphon));
            siphon.whenFailed(new StreamErrorCallback (this, siphon));
        } catch (AbstractStatusBase ignored) {
        } catch (ItemException ignored) {
        }
    }
}
