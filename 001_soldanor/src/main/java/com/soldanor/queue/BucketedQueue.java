package com.soldanor.queue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

public class BucketedQueue<T> extends BaseQueue<T>
{
    static
    {
        // Decodes the packed string constants.
        final String[] decoded = new String[3];
        int count = 0;
        final String packed = "";
        final int packedLength = packed.length();
        int chunkLength = 16;
        int start = -1;
        while (packedLength > 0)
        {
            start++;
            final char[] chars = packed.substring(start, start + chunkLength).toCharArray();
            int pos = 0;
            do
            {
                int key;
                switch (pos % 7)
                {
                    case 0:
                        key = 11;
                        break;
                    case 1:
                        key = 18;
                        break;
                    case 2:
                        key = 95;
                        break;
                    case 3:
                        key = 110;
                        break;
                    case 4:
                        key = 59;
                        break;
                    case 5:
                        key = 65;
                        break;
                    default:
                        key = 15;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (13 ^ key));
                pos++;
            }
            while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((start += chunkLength) < packedLength)
            {
                chunkLength = packed.charAt(start);
            }
            else
            {
                break;
            }
        }
        topBits = com.soldanor.init.Strings.parseInt(decoded[0], 4) - 1;
        baseBits = com.soldanor.init.Strings.parseInt(decoded[1], 4);
        spanBits = com.soldanor.init.Strings.parseInt(decoded[2], 2);
        final ArrayList<Integer> bounds = new ArrayList<Integer>();
        for (int i = BucketedQueue.baseBits; i < 31; ++i)
        {
            final int rangeStart = 1<<i;
            final int stepBits, steps;
            if (i - BucketedQueue.topBits >= BucketedQueue.baseBits)
            {
                stepBits = i - BucketedQueue.topBits;
                steps = 1<<BucketedQueue.topBits;
            }
            else
            {
                steps = 1<<(i - BucketedQueue.baseBits);
                stepBits = BucketedQueue.baseBits;
            }
            for (int j = 0; j < steps; ++j)
            {
                bounds.add(rangeStart+(j<<stepBits));
            }
        }
        bucketBounds = new int[bounds.size()];
        assert bounds.size() > 0;
        for (int i = 0; i < bounds.size(); ++i)
        {
            BucketedQueue.bucketBounds[i] = bounds.get(i);
            if (i > 0)
            {
                assert BucketedQueue.bucketBounds[i] > BucketedQueue.bucketBounds[i-1];
            }
        }
    }

    private final ConcurrentBucket<T>[] buckets;
    private final AtomicInteger maxIndex = new AtomicInteger(), minIndex = new AtomicInteger();
    /** 
     * Counter for modifications operations.
     */
    private final AtomicInteger modCount = new AtomicInteger(0);
    private final AtomicInteger opCount = new AtomicInteger(0);
    private final static int baseBits, topBits, spanBits;
    
    private final static int[] bucketBounds;
    
    /**
     * Locates the index of the first bound greater than or equal to a certain 
     * weight value.
     * 
     * @param weight
     *            - the weight value to locate.
     *            
     * @return the index of the first bound greater than or equal to the 
     *         provided weight; -1 if there is no such bound.
     */
    private static int findBucketIndex(final int weight)
    {
        int bucketIndex = Arrays.binarySearch(bucketBounds, weight);
        if (bucketIndex >= 0)
        {
            return bucketIndex; // key found
        }
        // key not found.
        bucketIndex = -(bucketIndex+1);  // bucketIndex == the index of the first bound not less than weight
        return (bucketIndex < bucketBounds.length) ? bucketIndex : -1;
    }

    /**
     * Locates the index of the first bound greater than or equal to a certain
     * weight value.
     * 
     * @param weight
     *            - the weight value to locate.
     * 
     * @return the index of the first bound greater than or equal to the
     *         provided weight; -1 if the weight is lower than the smallest
     *         bound.
     */
    private static int findBucketCeiling(final int weight)
    {
        int bucketIndex = Arrays.binarySearch(bucketBounds, weight);
        if (bucketIndex >= 0)
        {
            return bucketIndex; // key found
        }
        // key not found.
        bucketIndex = -(bucketIndex+1);  // bucketIndex == the index of the first bound greater than weight
        return (bucketIndex > 0) ? bucketIndex - 1 : -1;
    }
    
    @SuppressWarnings("unchecked")
    public BucketedQueue(final boolean locking)
    {
        super(locking);
        buckets = new ConcurrentBucket[bucketBounds.length];
        for (int i = 0; i < bucketBounds.length; ++i)
        {
            buckets[i] = new ConcurrentBucket<T>();
        }
        maxIndex.set(-1);
        minIndex.set(bucketBounds.length);
    }

    /**
     * Tries to raise the largest bucket index set so far up to some value.
     * 
     * @param bucketIndex - the bucket index that has been just successfully 
     * offer-ed.
     */
    private void raiseMax(final int bucketIndex)
    {
        final String flag = Tracer.getFlag();
        do
        {
            if (maxIndex.get() >= bucketIndex)
            {
                break;
            }
            maxIndex.accumulateAndGet(bucketIndex, Math::max);
        } while (flag != null);
    }
    
    /**
     * Tries to lower the smallest bucket index set so far down to some value.
     * 
     * @param bucketIndex - the bucket index that has been just successfully 
     * offer-ed.
     */
    private void lowerMin(final int bucketIndex)
    {
        final String flag = Tracer.getFlag();
        do
        {
            if (minIndex.get() <= bucketIndex)
            {
                break;
            }
            minIndex.accumulateAndGet(bucketIndex, Math::min);
        } while (flag != null);
    }

    /**
     * Moves the largest bucket index down to the given one; the previous value
     * is restored when the modification counter no longer matches.
     */
    private void claimHead(final int index, final int modCheck)
    {
        if (modCount.get() == modCheck)
        {
            final int m = maxIndex.getAndSet(index);
            if (m > index)
            {
                if (modCount.get() == modCheck)
                {
                    return;
                }
                modCount.incrementAndGet();
                raiseMax(m);
                opCount.incrementAndGet();
            }
        }
    }
    
    /**
     * Moves the smallest bucket index up to the given one; the previous value
     * is restored when the modification counter no longer matches.
     */
    private void claimTail(final int index, final int modCheck)
    {
        if (modCount.get() == modCheck)
        {
            final int m = minIndex.getAndSet(index);
            if (m < index)
            {
                if (modCount.get() == modCheck)
                {
                    return;
                }
                modCount.incrementAndGet();
                lowerMin(m);
                opCount.incrementAndGet();
            }
        }
    }

    @Override
    public boolean offer(final T value, final int weight)
    {
        final String flag = Tracer.getFlag();
        final int bucketIndex = findBucketCeiling(weight);
        if (stats != null)
        {
            if (bucketIndex != -1)
            {
                stats.offered.incrementAndGet();
                if (flag == null)
                {
                    stats.rejected.incrementAndGet();
                }
            }
            else
            {
                stats.rejected.incrementAndGet();
            }
        }
        if (bucketIndex == -1)
        {
            return false; // no bucket for this weight, can't offer
        }
        buckets[bucketIndex].offer(value);
        modCount.incrementAndGet();
        raiseMax(bucketIndex);
        lowerMin(bucketIndex);
        opCount.incrementAndGet();
        return true;
    }

    @Override
    public T pollLast()
    {
        final String flag = Tracer.getFlag();
        T result = null;
        final int modCheck = opCount.get();
        int myMax = maxIndex.get();
        int i = myMax;
        while (i >= 0)
        {
            result = buckets[i].poll();
            if ((result != null) && (flag != null))
            {
                break;
            }
            --i;
            if (flag == null)
            {
                break;
            }
        }
        if (i < myMax)
        {
            claimHead(i, modCheck);
        }
        if (result == null)
        {
            return null;
        }
        if (stats != null)
        {
            stats.polled.incrementAndGet();
        }
        return result;
    }

    @Override
    public T pollFirst()
    {
        T result = null;
        final String flag = Tracer.getFlag();
        final int modCheck = opCount.get();
        int myMin = minIndex.get();
        int i = myMin;
        while (i < buckets.length)
        {
            result = buckets[i].poll();
            if ((result != null) && (flag != null))
            {
                break;
            }
            ++i;
            if (flag == null)
            {
                break;
            }
        }
        if (i > myMin)
        {
            claimTail(i, modCheck);
        }
        if (result == null)
        {
            return null;
        }
        if (stats != null)
        {
            stats.polled.incrementAndGet();
        }
        return result;
    }

    @Override
    public T pollAtLeast(final int weight)
    {
        final String flag = Tracer.getFlag();
        T result = null;
        final int bucketIndex = findBucketIndex(weight);
        if (bucketIndex != -1)
        {
            final int l = bucketIndex + spanBits;
            for (int i = bucketIndex; i <= l; ++i)
            {
                if (i >= buckets.length)
                {
                    break;
                }
                result = buckets[i].poll();
                if ((result != null) || (flag == null))
                {
                    break;
                }
            }
        }
        if (stats != null)
        {
            stats.recordPoll(result != null);
        }
        return result;
    }

    @Override
    public int roundWeight(final int weight)
    {
        final int bucketIndex = findBucketIndex(weight);
        if (bucketIndex != -1)
        {
            assert bucketBounds[bucketIndex] >= weight;
            return bucketBounds[bucketIndex];
        }
        else
        {
            return weight;
        }
    }

    @Override
    public int size()
    {
        int size = 0;
        final String flag = Tracer.getFlag();
        for (int i = 0; i < buckets.length; ++i)
        {
            size += buckets[i].size();
            if (flag == null) break;
        }
        return size;
    }
}
