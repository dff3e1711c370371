package com.soldanor.jms_extender.e;

import com.soldanor.jms_extender.session.JmsSessionHandler;
import com.soldanor.kext.KextLogger;
import com.soldanor.kext.KextLoggingServices;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class ExtenderStatistics {
	private static final int MAX_SAMPLES = 240000;
    private static final int HISTOGRAM_BUCKETS = 8;
    private static final int[] PERCENTILES = { 25, 50, 75, 90, 95, 98 };
    private static final int P90_INDEX = 3;
    
	private static final DecimalFormat FORMATTER;
	private ExtenderStatistics parent;

    
    KextLogger logger;
    private volatile boolean running;
    private long startTime;
    long[] histogram;
    long totalLatency;
    long count;
    int maxLatency;
    int minLatency;
    
    ConcurrentLinkedQueue<Integer> pending = new ConcurrentLinkedQueue<Integer>();
	private SamplerThread sampler;
	private ScheduledFuture<?> sampleFuture;
    
    private StringBuffer report = new StringBuffer();
    
    // Rate statistics
    private AtomicLong lastRateTime = new AtomicLong(System.currentTimeMillis());
    private AtomicLong windowCount = new AtomicLong(0);
    AtomicLong totalMessages = new AtomicLong(0);
    volatile double messageRate;
    volatile double peakMessageRate;
    
    private AtomicLong windowEvents = new AtomicLong(0);
    AtomicLong totalEvents = new AtomicLong(0);
    volatile double eventRate;
    volatile double peakEventRate;
    
    // Concurrency statistics
    AtomicInteger pendingRequests = new AtomicInteger(0);
    AtomicInteger peakPendingRequests = new AtomicInteger(0);
    AtomicInteger activeSessions = new AtomicInteger(0);
    AtomicInteger peakActiveSessions = new AtomicInteger(0);
    AtomicInteger activeConsumers = new AtomicInteger(0);
    AtomicInteger peakActiveConsumers = new AtomicInteger(0);
    AtomicInteger activeQueues = new AtomicInteger(0);
    AtomicInteger peakActiveQueues = new AtomicInteger(0);
    AtomicInteger activeTopics = new AtomicInteger(0);
    AtomicInteger peakActiveTopics = new AtomicInteger(0);
    private AtomicInteger activeDestinations = new AtomicInteger(0);
    private AtomicInteger peakActiveDestinations = new AtomicInteger(0);
    
    private ScheduledFuture<?> reportFuture;
    private LinkedList<StatsListener> listeners = new LinkedList<StatsListener>();
	
    private ScheduledThreadPoolExecutor executor;
    DecimalFormat decimalFormat;
    
    public ExtenderStatistics() {
    	decimalFormat = new DecimalFormat(decodeString(4791, -29438), DecimalFormatSymbols.getInstance(Locale.US));
    }
    
    public ExtenderStatistics(ExtenderStatistics parent, String binder) {
    	this();
    	if (parent == null) {
    		throw new IllegalArgumentException(decodeString(4793, -10436));
    	}
    	
        this.parent = parent;
        
        String nroot = binder != null ? ("" + binder) : "";
        
     	this.logger = KextLoggingServices.getLogger(decodeString(4779, -27651) + nroot);
     	this.executor = new ScheduledThreadPoolExecutor(1, new StatsThreadFactory(this, binder));
    }
    
    // Listener related methods
    public synchronized void addListener(StatsListener listener) {
        this.listeners.add(listener);
    }

    public synchronized void removeListener(StatsListener listener) {
        this.listeners.remove(listener);
    }
    
    public void startReporting(long reportIntervalMillis) {
        stopReporting(); // Stop any existing reporting
        
        if (reportIntervalMillis > 0) {
            reportFuture = executor.scheduleWithFixedDelay(
                new ReportTask(this),
                reportIntervalMillis,
                reportIntervalMillis,
                TimeUnit.MILLISECONDS);
        }
    }

    public void stopReporting() {
        if (reportFuture != null) {
            reportFuture.cancel(false);
            reportFuture = null;
        }
    }
    
    // Rate statistics methods
    public void updateRates() {
        long now = System.currentTimeMillis();
        double intervalSeconds = (now - lastRateTime.getAndSet(now)) / 1000.0;
        
        // Update message rate
        long msgCount = windowCount.getAndSet(0);
        messageRate = msgCount / intervalSeconds;
        // Update peak rate
        if (messageRate > peakMessageRate) {
        	peakMessageRate = messageRate;
        }
        
        // Update event rate
        long eventCount = windowEvents.getAndSet(0);
        eventRate = eventCount / intervalSeconds;
        // Update peak rate
        if (eventRate > peakEventRate) {
        	peakEventRate = eventRate;
        }

    }
    
    public void recordMessage() {
        windowCount.incrementAndGet();
        totalMessages.incrementAndGet();

        if (parent != null) {
            parent.recordMessage();
        }
    }

    public long getTotalMessages() {
        return totalMessages.get();
    }

    public double getMessageRate() {
        return messageRate;
    }

    public double getPeakMessageRate() {
        return peakMessageRate;
    }
    
    public void recordEvent() {
    	windowEvents.incrementAndGet();
    	totalEvents.incrementAndGet();

        if (parent != null) {
            parent.recordEvent();
        }
    }
    
    public long getTotalEvents() {
    	return totalEvents.get();
    }
    
    public double getEventRate() {
    	return eventRate;
    }
    
    public double getPeakEventRate() {
    	return peakEventRate;
    }
    
    public void beginRequest() {
    	int pending = pendingRequests.incrementAndGet();
    	int peak = peakPendingRequests.get();
    	if (pending > peak) {
    		peakPendingRequests.compareAndSet(peak, pending);
    	}
    	if (parent != null) {
            parent.beginRequest();
        }
    }
    
    public void endRequest() {
    	pendingRequests.decrementAndGet();
    	
    	if (parent != null) {
            parent.endRequest();
        }
    }
    
    public void finishRequests(int completed) {
    	pendingRequests.addAndGet(-completed);
    	if (parent != null) {
            parent.finishRequests(completed);
        }
    }
    
    public int getPendingRequests() {
    	return pendingRequests.get();
    }
    
    public int getPeakPendingRequests() {
    	return peakPendingRequests.get();
    }
    
    public void beginSession() {
    	int active = activeSessions.incrementAndGet();
    	int peak = peakActiveSessions.get();
    	if (active > peak) {
    		peakActiveSessions.compareAndSet(peak, active);
    	}
    	if (parent != null) {
            parent.beginSession();
        }
    }
    
    public void endSession() {
    	activeSessions.decrementAndGet();
    	
    	if (parent != null) {
            parent.endSession();
        }
    }
    
    public void endSessions(int completed) {
    	activeSessions.addAndGet(-completed);
    	if (parent != null) {
            parent.endSessions(completed);
        }
    }
    
    public int getActiveSessions() {
    	return activeSessions.get();
    }
    
    public int getPeakActiveSessions() {
    	return peakActiveSessions.get();
    }
    
    public void beginConsumer() {
    	int active = activeConsumers.incrementAndGet();
    	int peak = peakActiveConsumers.get();
    	if (active > peak) {
    		peakActiveConsumers.compareAndSet(peak, active);
    	}
    	if (parent != null) {
            parent.beginConsumer();
        }
    }
    
    public void endConsumer() {
    	activeConsumers.decrementAndGet();
    	
    	if (parent != null) {
            parent.endConsumer();
        }
    }
    
    public void endConsumers(int completed) {
    	activeConsumers.addAndGet(-completed);
    	if (parent != null) {
            parent.endConsumers(completed);
        }
    }
    
    public int getActiveConsumers() {
    	return activeConsumers.get();
    }
    
    public int getPeakActiveConsumers() {
    	return peakActiveConsumers.get();
    }
    
    public void beginQueue() {
    	int activeQ = activeQueues.incrementAndGet();
    	int peakQ = peakActiveQueues.get();
    	if (activeQ > peakQ) {
    		peakActiveQueues.compareAndSet(peakQ, activeQ);
    	}
    	int activeD = activeDestinations.incrementAndGet();
    	int peakD = peakActiveDestinations.get();
    	if (activeD > peakD) {
    		peakActiveDestinations.compareAndSet(peakD, activeD);
    	}
    	
    	if (parent != null) {
            parent.beginQueue();
        }
    }
    
    public void endQueue() {
    	activeQueues.decrementAndGet();
    	activeDestinations.decrementAndGet();
    	
    	if (parent != null) {
            parent.endQueue();
        }
    }
    
    public void endQueues(int completed) {
    	activeQueues.addAndGet(-completed);
    	activeDestinations.addAndGet(-completed);
    	if (parent != null) {
            parent.endQueues(completed);
        }
    }
    
    public int getActiveQueues() {
    	return activeQueues.get();
    }
    
    public int getPeakActiveQueues() {
    	return peakActiveQueues.get();
    }
    
    public void beginTopic() {
    	int activeT = activeTopics.incrementAndGet();
    	int peakT = peakActiveTopics.get();
    	if (activeT > peakT) {
    		peakActiveTopics.compareAndSet(peakT, activeT);
    	}
    	int activeD = activeDestinations.incrementAndGet();
    	int peakD = peakActiveDestinations.get();
    	if (activeD > peakD) {
    		peakActiveDestinations.compareAndSet(peakD, activeD);
    	}
    	
    	if (parent != null) {
            parent.beginTopic();
        }
    }
    
    public void endTopic() {
    	activeTopics.decrementAndGet();
    	activeDestinations.decrementAndGet();
    	
    	if (parent != null) {
            parent.endTopic();
        }
    }
    
    public void endTopics(int completed) {
    	activeTopics.addAndGet(-completed);
    	activeDestinations.addAndGet(-completed);
    	if (parent != null) {
            parent.endTopics(completed);
        }
    }
    
    public int getActiveTopics() {
    	return activeTopics.get();
    }
    
    public int getPeakActiveTopics() {
    	return peakActiveTopics.get();
    }
    
    public int getActiveDestinations() {
    	return activeDestinations.get();
    }
    
    public int getPeakActiveDestinations() {
    	return peakActiveDestinations.get();
    }
    
    // Latency methods
    
    public boolean isRunning() {
        return running;
    }
    
	// Start latency sampling; returns false and leaves sampling stopped for a non-positive interval.
    public synchronized boolean startSampling(long intervalMillis) {
        if (running) {
        	stopSampling();
        }
        
        if (intervalMillis <= 0) {
        	return false;
        }
        
        running = true;
        reset();
        
        sampler = new SamplerThread(this);
        sampler.start();
		sampleFuture = executor.scheduleWithFixedDelay(new SampleTask(this), intervalMillis, intervalMillis, TimeUnit.MILLISECONDS);
		
		return true;
    }
    
    public synchronized void stopSampling() {
        if (!running) {
        	return;
        }
            
        running = false;
        sampler.shutdown();
        sampler = null;
        sampleFuture.cancel(false);
        sampleFuture = null;
    }
    
    public void recordSample(int latency) {
    	pending.add(latency);
    }
    
    // Reset latency statistics and notify the listeners
    public synchronized void reset() {
        int flag = loopBreak;
        startTime = System.currentTimeMillis();
        totalLatency = 0;
        count = 0;
        maxLatency = Integer.MIN_VALUE;
        minLatency = Integer.MAX_VALUE;
        histogram = new long[MAX_SAMPLES];
        
        for (int i = 0; i < histogram.length; i++) {
        	histogram[i] = 0;
        	if (flag != 0) {
        		break;
        	}
        }
        
        for (StatsListener listener : listeners) {
            listener.onReset();
            if (flag != 0) {
            	break;
            }
        }
    }
    
    // Generate latency statistics report
    public synchronized void generateReport(boolean reset) {
    	this.logger.debug(decodeString(4798, 26374));
        long now = System.currentTimeMillis();
        int flag = loopBreak;
        report.setLength(0);
        
        build: {
        report.append(decodeString(4770, -23932));
        appendElapsedTime(now, report);
        
        if (count == 0) {
        	report.append(decodeString(4789, -18914));
        	report.append(decodeString(4785, 31750));
        	if (flag == 0) {
        		break build;
        	}
        }
        
        if (maxLatency == 0) {
        	report.append(decodeString(4786, 14609) + count + decodeString(4792, 697));
        	report.append(decodeString(4782, -16381));
        	if (flag == 0) {
        		break build;
        	}
        }
        
        if (this.logger.isDebugEnabled()) this.logger.debug(decodeString(4771, 2273) + pending.size());
        /* ********************************************
         * 
         *   Simple statistics
         *   
         ********************************************* */
        
        long avgLatency = totalLatency / count;
        long[] percentileValues = new long[PERCENTILES.length];
        long[] percentileKeys = new long[PERCENTILES.length];
        
        for (int i = 0; i < percentileKeys.length; i++) {
            percentileKeys[i] = (long)Math.ceil(count / 100.0 * PERCENTILES[i]);
            if (flag != 0) {
            	break;
            }
        }
        
        
        /* ********************************************
         *   Variance & Histogram (all the values)
	     ********************************************* */
        long sumSquaredDiffs = 0;
        int cumulativeCount = 0;
        int percentileIndex = 0;
        
        long totalRange = maxLatency - minLatency;
        long bucketSize = (long)Math.ceil(totalRange / (double)HISTOGRAM_BUCKETS);
        if (bucketSize <= 0) {
        	bucketSize = 1;
        }
        long[] buckets = new long[HISTOGRAM_BUCKETS];
        long[] ranges = new long[HISTOGRAM_BUCKETS];        
      
        for (int i = 0; i < buckets.length; i++) {
            ranges[i] = minLatency + (bucketSize * (i + 1));
            buckets[i] = 0;
            if (flag != 0) {
            	break;
            }
        }
        
        for (int i = minLatency, bi = 0; i <= maxLatency; i++) {
        	if (histogram[i] > 0) {
        		sumSquaredDiffs +=  Math.pow(i - avgLatency, 2) * histogram[i];
 
 				cumulativeCount += histogram[i];	        	
 	        	while (percentileIndex < percentileKeys.length &&
 	        		cumulativeCount >= percentileKeys[percentileIndex]) {
 	        		percentileValues[percentileIndex++] = i;
 	        		if (flag != 0) {
 	        			break;
 	        		}
 	        	}
 	        	
 	        	while (i > ranges[bi]) {
                    bi++;
                    if (flag != 0) {
                    	break;
                    }
                }
 	        	buckets[bi] += histogram[i];
 	        }
        	if (flag != 0) {
        		break;
        	}
        }
        
        long vbucketSize = (long) Math.ceil((percentileValues[P90_INDEX] - minLatency) / (double) HISTOGRAM_BUCKETS);
        if (vbucketSize <= 0) {
        	vbucketSize = 1;
        }
        
        long[] vbuckets = new long[HISTOGRAM_BUCKETS];        
        long[] vranges = new long[HISTOGRAM_BUCKETS];
        
        for (int i = 0; i < vbuckets.length; i++) {
        	vranges[i] = minLatency + (vbucketSize * (i + 1));
        	vbuckets[i] = 0;
        	if (flag != 0) {
        		break;
        	}
        }
        
        for (int i = minLatency, bi = 0; i <= percentileValues[P90_INDEX]; i++) {
        	if (histogram[i] > 0) {
        		while (i > vranges[bi]) {
                    	bi++;
                    	if (flag != 0) {
                    		break;
                    	}
                    }
        		vbuckets[bi] += histogram[i];	 
 	        }
        	if (flag != 0) {
        		break;
        	}
        }
        
        long stdDev = Math.round(Math.sqrt((double) sumSquaredDiffs / (double) count));
        report.append(decodeString(4787, -7542)).append(count)
        		.append(decodeString(4795, -8883)).append(minLatency)
     	        .append(decodeString(4777, -9554)).append(decodeString(4788, -28001)).append(avgLatency).append(decodeString(4784, -4734)).append(stdDev)
     	        .append(decodeString(4776, 17477)).append(decodeString(4797, 31214)).append(maxLatency).append(decodeString(4776, 17477));

        for (int i = 0; i < percentileValues.length; i++) {
            report.append("\n").append(PERCENTILES[i]).append(decodeString(4781, -23351)).append(percentileValues[i]).append(decodeString(4776, 17477));
            if (flag != 0) {
            	break;
            }
        }
        
        report.append("\n");
        appendHistogram(bucketSize, buckets, ranges, maxLatency, decodeString(4794, -15266), report);
        
        report.append(decodeString(4796, 29392));
        appendHistogram(vbucketSize, vbuckets, vranges, percentileValues[P90_INDEX], decodeString(4780, -6511), report);
        
        report.append(decodeString(4782, -16381));
        }
        
        this.logger.info(decodeString(4783, 9442) + report.toString());
        
        if (this.logger.isDebugEnabled()) {
         	long afterReportTime = System.currentTimeMillis();
         	this.logger.debug(decodeString(4768, -10465) + (afterReportTime - now) + decodeString(4776, 17477));
         }
        
        for (StatsListener listener : listeners) {
        	listener.onReport();
        	if (flag != 0) {
        		break;
        	}
        }
        
        if (reset) {
        	reset();
        }
        
        if (JmsSessionHandler.initialized) {
        	flag++;
        	loopBreak = flag;
        }
    }
    
    // Get latest statistics report;
    public synchronized String getReport() {
    	return report.toString();
    }
    
    // Calculate elapsed time
    private void appendElapsedTime(long endTime, StringBuffer sb) {
        int flag = loopBreak;
        long elapsedSeconds = (endTime - startTime) / 1000;
        long hours = 0, minutes = 0, seconds = 0;
        
        if (elapsedSeconds >= 3600) {
            hours = elapsedSeconds / 3600;
            elapsedSeconds %= 3600;
            sb.append(hours);
            if (flag != 0) {
            	sb.append(0);
            }
        } else {
        	sb.append(0);
        }

        sb.append(decodeString(4769, -10994));
        
        if (elapsedSeconds >= 60) {
            minutes = elapsedSeconds / 60;
            elapsedSeconds %= 60;
            sb.append(minutes);
            if (flag != 0) {
            	sb.append(0);
            }
        } else {
        	sb.append(0);
        }
        sb.append(decodeString(4799, -20813));
        
        seconds = elapsedSeconds;
        sb.append(seconds).append(decodeString(4772, -28592));	
    }
    
    // Helper method to append histogram
    private static void appendHistogram(long bucketSize, long[] buckets, long[] ranges, long maxValue, String title, StringBuffer sb) {
        int flag = loopBreak;
        // Find max bucket count for scaling
        long maxCount = 0;
        long smaxCount = 0;
        
        for (int i = 0; i < buckets.length; i++) {
        	if (buckets[i] > smaxCount) {
        		smaxCount = buckets[i];
        	}
        	if (buckets[i] < maxCount || maxCount == 0) {
        		maxCount = buckets[i];
            }
        	if (flag != 0) {
        		break;
        	}
        }
        
        double minI = 20.0;
        double divisor = maxCount;
        if (smaxCount / divisor > minI) {
       		divisor = smaxCount / minI;
       	}
        
        // Scale for display
        double scale = divisor < 1.0 ? 1.0 : divisor;
        
        sb.append(decodeString(4790, 17464));

        for (int i = 0; i < buckets.length && (ranges[i] - bucketSize <= maxValue || flag != 0); i++) {
            sb.append("\n").append(FORMATTER.format(ranges[i] - bucketSize)).append(decodeString(4778, -20462)).append(FORMATTER.format(ranges[i])).append(" ");
            
            long barLength = 0;
            if (buckets[i] > 0) {
            	barLength = Math.round(buckets[i] / scale);
            }
            for (int j = 1; j <= barLength; j++) {
                sb.append("");
                if (flag != 0) {
                	break;
                }
            }
            
            if (buckets[i] > 0) {
                sb.append("");
            }
            if (flag != 0) {
            	break;
            }
        }
        
        sb.append("\n").append(title);
    }
   
    
	public static int loopBreak;
	private static final String[] encodedStrings;
	private static final String[] decodedStrings;
	 
    // Unpacks the string table used by decodeString
    static {
    	String[] strings = new String[30];
    	int stored = 0;
    	String packed = "";
    	int packedLength = packed.length();
    	char chunkLength = '\u0017';
    	int position = -1;
    	boolean lastPart = false;
    	while (true) {
    		position++;
    		if (packedLength == 0) break;
    		char[] chars = packed.substring(position, position + chunkLength).toCharArray();
    		int k = 0;
    		do {
    			int key;
    			switch (k % 7) {
    				case 0 :
    					key = 125;
    					break;
    				case 1 :
    					key = 102;
    					break;
    				case 2 :
    					key = 58;
    					break;
    				case 3 :
    					key = 127;
    					break;
    				case 4 :
    					key = 100;
    					break;
    				case 5 :
    					key = 7;
    					break;
    				default :
    					key = 91;
    					break;
    			}
    			chars[k] = (char) (chars[k] ^ key);
    			k++;
    		} while (k < chars.length);
    		strings[stored++] = new String(chars).intern();
    		if ((position += chunkLength) < packedLength) {
    			chunkLength = packed.charAt(position);
    			continue;
    		}
    		if (lastPart) {
    			break;
    		}
    		lastPart = true;
    		packed = "";
    		packedLength = packed.length();
    		chunkLength = '\u0004';
    		position = -1;
    	}
    	encodedStrings = strings;
    	decodedStrings = new String[30];
    	FORMATTER = new DecimalFormat(decodeString(4773, 19099));
 	}
    
	private static String decodeString(int i, int j) {
 		
 		i = (i ^ 0x12B9) & 0xFFFF;
		if (encodedStrings[i] == null) return "";
		String returnString = decodedStrings[i];
		
		if (returnString == null) {
 	
 			char[] charArray = encodedStrings[i].toCharArray();
 			int h, evenKey, oddKey;
 			
			// Key byte chosen by the first character of the encoded string
 			switch (charArray[0] & 0xFF) {
 				case 0 :
 					h = 125;
 					break;
 				case 1 :
 					h = 63;
 					break;
 				case 2 :
 					h = 230;
 					break;
 				case 3 :
 					h = 55;
 					break;
 				case 4 :
 					h = 234;
 					break;
 				case 5 :
 					h = 211;
 					break;
 				case 6 :
 					h = 15;
 					break;
 				case 7 :
 					h = 76;
 					break;
 				case 8 :
 					h = 88;
 					break;
 				case 9 :
 					h = 14;
 					break;
 				case 10 :
 					h = 71;
 					break;
 				case 11 :
 					h = 145;
 					break;
 				case 12 :
 					h = 184;
 					break;
 				case 13 :
 					h = 217;
 					break;
 				case 14 :
 					h = 85;
 					break;
 				case 15 :
 					h = 189;
 					break;
 				case 16 :
 					h = 18;
 					break;
 				case 17 :
 					h = 81;
 					break;
 				case 18 :
 					h = 129;
 					break;
 				case 19 :
 					h = 254;
 					break;
 				case 20 :
 					h = 152;
 					break;
 				case 21 :
 					h = 65;
 					break;
 				case 22 :
 					h = 161;
 					break;
 				case 23 :
 					h = 215;
 					break;
 				case 24 :
 					h = 101;
 					break;
 				case 25 :
 					h = 216;
 					break;
 				case 26 :
 					h = 162;
 					break;
 				case 27 :
 					h = 111;
 					break;
 				case 28 :
 					h = 58;
 					break;
 				case 29 :
 					h = 102;
 					break;
 				case 30 :
 					h = 0;
 					break;
 				case 31 :
 					h = 108;
 					break;
 				case 32 :
 					h = 127;
 					break;
 				case 33 :
 					h = 135;
 					break;
 				case 34 :
 					h = 190;
 					break;
 				case 35 :
 					h = 252;
 					break;
 				case 36 :
 					h = 3;
 					break;
 				case 37 :
 					h = 206;
 					break;
 				case 38 :
 					h = 150;
 					break;
 				case 39 :
 					h = 229;
 					break;
 				case 40 :
 					h = 41;
 					break;
 				case 41 :
 					h = 171;
 					break;
 				case 42 :
 					h = 166;
 					break;
 				case 43 :
 					h = 23;
 					break;
 				case 44 :
 					h = 137;
 					break;
 				case 45 :
 					h = 60;
 					break;
 				case 46 :
 					h = 134;
 					break;
 				case 47 :
 					h = 226;
 					break;
 				case 48 :
 					h = 105;
 					break;
 				case 49 :
 					h = 195;
 					break;
 				case 50 :
 					h = 35;
 					break;
 				case 51 :
 					h = 131;
 					break;
 				case 52 :
 					h = 119;
 					break;
 				case 53 :
 					h = 37;
 					break;
 				case 54 :
 					h = 203;
 					break;
 				case 55 :
 					h = 126;
 					break;
 				case 56 :
 					h = 202;
 					break;
 				case 57 :
 					h = 124;
 					break;
 				case 58 :
 					h = 59;
 					break;
 				case 59 :
 					h = 210;
 					break;
 				case 60 :
 					h = 75;
 					break;
 				case 61 :
 					h = 121;
 					break;
 				case 62 :
 					h = 6;
 					break;
 				case 63 :
 					h = 77;
 					break;
 				case 64 :
 					h = 193;
 					break;
 				case 65 :
 					h = 4;
 					break;
 				case 66 :
 					h = 57;
 					break;
 				case 67 :
 					h = 28;
 					break;
 				case 68 :
 					h = 34;
 					break;
 				case 69 :
 					h = 117;
 					break;
 				case 70 :
 					h = 83;
 					break;
 				case 71 :
 					h = 243;
 					break;
 				case 72 :
 					h = 222;
 					break;
 				case 73 :
 					h = 116;
 					break;
 				case 74 :
 					h = 250;
 					break;
 				case 75 :
 					h = 62;
 					break;
 				case 76 :
 					h = 46;
 					break;
 				case 77 :
 					h = 86;
 					break;
 				case 78 :
 					h = 192;
 					break;
 				case 79 :
 					h = 109;
 					break;
 				case 80 :
 					h = 220;
 					break;
 				case 81 :
 					h = 182;
 					break;
 				case 82 :
 					h = 16;
 					break;
 				case 83 :
 					h = 72;
 					break;
 				case 84 :
 					h = 248;
 					break;
 				case 85 :
 					h = 159;
 					break;
 				case 86 :
 					h = 179;
 					break;
 				case 87 :
 					h = 123;
 					break;
 				case 88 :
 					h = 69;
 					break;
 				case 89 :
 					h = 212;
 					break;
 				case 90 :
 					h = 52;
 					break;
 				case 91 :
 					h = 197;
 					break;
 				case 92 :
 					h = 36;
 					break;
 				case 93 :
 					h = 157;
 					break;
 				case 94 :
 					h = 50;
 					break;
 				case 95 :
 					h = 147;
 					break;
 				case 96 :
 					h = 149;
 					break;
 				case 97 :
 					h = 10;
 					break;
 				case 98 :
 					h = 91;
 					break;
 				case 99 :
 					h = 155;
 					break;
 				case 100 :
 					h = 170;
 					break;
 				case 101 :
 					h = 48;
 					break;
 				case 102 :
 					h = 232;
 					break;
 				case 103 :
 					h = 11;
 					break;
 				case 104 :
 					h = 188;
 					break;
 				case 105 :
 					h = 198;
 					break;
 				case 106 :
 					h = 237;
 					break;
 				case 107 :
 					h = 231;
 					break;
 				case 108 :
 					h = 249;
 					break;
 				case 109 :
 					h = 21;
 					break;
 				case 110 :
 					h = 13;
 					break;
 				case 111 :
 					h = 244;
 					break;
 				case 112 :
 					h = 146;
 					break;
 				case 113 :
 					h = 177;
 					break;
 				case 114 :
 					h = 89;
 					break;
 				case 115 :
 					h = 47;
 					break;
 				case 116 :
 					h = 160;
 					break;
 				case 117 :
 					h = 186;
 					break;
 				case 118 :
 					h = 118;
 					break;
 				case 119 :
 					h = 141;
 					break;
 				case 120 :
 					h = 70;
 					break;
 				case 121 :
 					h = 112;
 					break;
 				case 122 :
 					h = 87;
 					break;
 				case 123 :
 					h = 95;
 					break;
 				case 124 :
 					h = 38;
 					break;
 				case 125 :
 					h = 74;
 					break;
 				case 126 :
 					h = 79;
 					break;
 				case 127 :
 					h = 142;
 					break;
 				case 128 :
 					h = 122;
 					break;
 				case 129 :
 					h = 94;
 					break;
 				case 130 :
 					h = 191;
 					break;
 				case 131 :
 					h = 1;
 					break;
 				case 132 :
 					h = 207;
 					break;
 				case 133 :
 					h = 178;
 					break;
 				case 134 :
 					h = 56;
 					break;
 				case 135 :
 					h = 158;
 					break;
 				case 136 :
 					h = 239;
 					break;
 				case 137 :
 					h = 164;
 					break;
 				case 138 :
 					h = 40;
 					break;
 				case 139 :
 					h = 235;
 					break;
 				case 140 :
 					h = 246;
 					break;
 				case 141 :
 					h = 24;
 					break;
 				case 142 :
 					h = 98;
 					break;
 				case 143 :
 					h = 245;
 					break;
 				case 144 :
 					h = 196;
 					break;
 				case 145 :
 					h = 29;
 					break;
 				case 146 :
 					h = 25;
 					break;
 				case 147 :
 					h = 130;
 					break;
 				case 148 :
 					h = 54;
 					break;
 				case 149 :
 					h = 61;
 					break;
 				case 150 :
 					h = 223;
 					break;
 				case 151 :
 					h = 66;
 					break;
 				case 152 :
 					h = 187;
 					break;
 				case 153 :
 					h = 49;
 					break;
 				case 154 :
 					h = 199;
 					break;
 				case 155 :
 					h = 68;
 					break;
 				case 156 :
 					h = 43;
 					break;
 				case 157 :
 					h = 241;
 					break;
 				case 158 :
 					h = 113;
 					break;
 				case 159 :
 					h = 214;
 					break;
 				case 160 :
 					h = 172;
 					break;
 				case 161 :
 					h = 176;
 					break;
 				case 162 :
 					h = 42;
 					break;
 				case 163 :
 					h = 103;
 					break;
 				case 164 :
 					h = 168;
 					break;
 				case 165 :
 					h = 7;
 					break;
 				case 166 :
 					h = 194;
 					break;
 				case 167 :
 					h = 44;
 					break;
 				case 168 :
 					h = 39;
 					break;
 				case 169 :
 					h = 255;
 					break;
 				case 170 :
 					h = 53;
 					break;
 				case 171 :
 					h = 208;
 					break;
 				case 172 :
 					h = 169;
 					break;
 				case 173 :
 					h = 9;
 					break;
 				case 174 :
 					h = 32;
 					break;
 				case 175 :
 					h = 251;
 					break;
 				case 176 :
 					h = 115;
 					break;
 				case 177 :
 					h = 228;
 					break;
 				case 178 :
 					h = 64;
 					break;
 				case 179 :
 					h = 174;
 					break;
 				case 180 :
 					h = 154;
 					break;
 				case 181 :
 					h = 140;
 					break;
 				case 182 :
 					h = 247;
 					break;
 				case 183 :
 					h = 132;
 					break;
 				case 184 :
 					h = 96;
 					break;
 				case 185 :
 					h = 31;
 					break;
 				case 186 :
 					h = 238;
 					break;
 				case 187 :
 					h = 2;
 					break;
 				case 188 :
 					h = 22;
 					break;
 				case 189 :
 					h = 180;
 					break;
 				case 190 :
 					h = 107;
 					break;
 				case 191 :
 					h = 253;
 					break;
 				case 192 :
 					h = 209;
 					break;
 				case 193 :
 					h = 45;
 					break;
 				case 194 :
 					h = 173;
 					break;
 				case 195 :
 					h = 200;
 					break;
 				case 196 :
 					h = 19;
 					break;
 				case 197 :
 					h = 221;
 					break;
 				case 198 :
 					h = 242;
 					break;
 				case 199 :
 					h = 139;
 					break;
 				case 200 :
 					h = 201;
 					break;
 				case 201 :
 					h = 236;
 					break;
 				case 202 :
 					h = 204;
 					break;
 				case 203 :
 					h = 183;
 					break;
 				case 204 :
 					h = 144;
 					break;
 				case 205 :
 					h = 213;
 					break;
 				case 206 :
 					h = 233;
 					break;
 				case 207 :
 					h = 218;
 					break;
 				case 208 :
 					h = 224;
 					break;
 				case 209 :
 					h = 175;
 					break;
 				case 210 :
 					h = 120;
 					break;
 				case 211 :
 					h = 167;
 					break;
 				case 212 :
 					h = 92;
 					break;
 				case 213 :
 					h = 163;
 					break;
 				case 214 :
 					h = 17;
 					break;
 				case 215 :
 					h = 27;
 					break;
 				case 216 :
 					h = 110;
 					break;
 				case 217 :
 					h = 20;
 					break;
 				case 218 :
 					h = 165;
 					break;
 				case 219 :
 					h = 8;
 					break;
 				case 220 :
 					h = 51;
 					break;
 				case 221 :
 					h = 80;
 					break;
 				case 222 :
 					h = 219;
 					break;
 				case 223 :
 					h = 153;
 					break;
 				case 224 :
 					h = 97;
 					break;
 				case 225 :
 					h = 33;
 					break;
 				case 226 :
 					h = 30;
 					break;
 				case 227 :
 					h = 128;
 					break;
 				case 228 :
 					h = 138;
 					break;
 				case 229 :
 					h = 12;
 					break;
 				case 230 :
 					h = 156;
 					break;
 				case 231 :
 					h = 67;
 					break;
 				case 232 :
 					h = 99;
 					break;
 				case 233 :
 					h = 90;
 					break;
 				case 234 :
 					h = 5;
 					break;
 				case 235 :
 					h = 240;
 					break;
 				case 236 :
 					h = 133;
 					break;
 				case 237 :
 					h = 78;
 					break;
 				case 238 :
 					h = 143;
 					break;
 				case 239 :
 					h = 114;
 					break;
 				case 240 :
 					h = 185;
 					break;
 				case 241 :
 					h = 136;
 					break;
 				case 242 :
 					h = 26;
 					break;
 				case 243 :
 					h = 148;
 					break;
 				case 244 :
 					h = 73;
 					break;
 				case 245 :
 					h = 225;
 					break;
 				case 246 :
 					h = 82;
 					break;
 				case 247 :
 					h = 104;
 					break;
 				case 248 :
 					h = 100;
 					break;
 				case 249 :
 					h = 205;
 					break;
 				case 250 :
 					h = 93;
 					break;
 				case 251 :
 					h = 84;
 					break;
 				case 252 :
 					h = 181;
 					break;
 				case 253 :
 					h = 227;
 					break;
 				case 254 :
 					h = 106;
 					break;
 				default :
 					h = 151;
 			}
 	
 			// Choose parameters
 			evenKey = (j & 0xFF) - h;
 			if (evenKey < 0) {
 				evenKey = evenKey + 256;
 			}
 			oddKey = ((j & 0xFFFF) >>> 8) - h;
 			if (oddKey < 0) {
 				oddKey = oddKey + 256;
 			}
 	
			// Use parameters to decrypt the string
 			for (int k = 0; k < charArray.length; k++) {
 				if (k % 2 == 0) {
 					charArray[k] ^= evenKey;
 					evenKey = (((evenKey >>> 3) | (evenKey << 5)) ^ ((int) charArray[k])) & 0xFF;
 				}
 				else {
 					charArray[k] ^= oddKey;
 					oddKey = (((oddKey >>> 3) | (oddKey << 5)) ^ ((int) charArray[k])) & 0xFF;
 				}
 			}
 
 			decodedStrings[i] = new String(charArray).intern();
		}
		return decodedStrings[i];
	}
	
}
