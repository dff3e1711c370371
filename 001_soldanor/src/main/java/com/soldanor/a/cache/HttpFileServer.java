/*
 * Serves files and error pages over HTTP for a listener, with class-load settings read through
 * Strings and keys produced by decodeString from a static table. serveFile and serveIfModified
 * locate or open a stream through ResourceIo and pass it to writeStream, which writes a 200
 * response, copies the body and may compress it through writeCacheHeaders. When no stream is
 * available or copying fails, writeStream falls back to serveErrorHeaders, which streams a
 * configured not-found file or a generated 404 body that is built once and kept in the shared
 * preamble field. sendPage and sendErrorPage stream configured files through the static sendFile
 * and streamFile helpers. The static block must run before any field that calls decodeString,
 * which the declaration order guarantees.
 */
package com.soldanor.a.cache;

import com.soldanor.init.ConfigException;
import com.soldanor.util.MimeType;
import com.soldanor.common.logging.Logger2;
import com.soldanor.common.logging.LoggerFactory;
import com.soldanor.http.CacheControl;
import com.soldanor.http.Clock;
import com.soldanor.http.Conditions;
import com.soldanor.http.RequestException;
import com.soldanor.session.ClientSession;
import com.soldanor.http.session.HttpResponse;
import com.soldanor.http.session.ResponseHeaders;
import com.soldanor.init.LogLevel;
import com.soldanor.init.Strings;
import com.soldanor.util.Product;
import com.soldanor.registry.SingletonHolder;
import com.soldanor.util.listener.Listener;
import com.soldanor.util.listener.ListenerConfig;
import com.soldanor.util.listener.Options;
import com.soldanor.util.SystemInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * Base class for components that serve files and error pages over HTTP.
 */
public abstract class HttpFileServer {

    /**
     * Encoded entries filled by the static block and indexed by decodeString; an entry is turned
     * into readable text only when decodeString first asks for it.
     */
    private static final String[] encodedStrings;
    /**
     * Decoded, interned results, one slot per entry of the table above, so decodeString does the
     * work for each index at most once.
     */
    private static final String[] stringCache;

    // Builds the table of encoded strings; they are decoded lazily by decodeString
    static {
        // Holds up to 42 entries; count is the next free slot and rises by one per decoded chunk.
        String[] decoded = new String[42];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // The first chunk is 43 chars long; each later length is read from the char that follows
        // the previous chunk.
        int chunkLength = 43;
        // Starts at -1 because the loop increments position before each substring, which also
        // steps over the length char read at the end of the previous pass.
        int position = -1;
        int key = 64;
        boolean secondPart = false;
        while (dataLength > 0) {
            position++;
            String chunk = data.substring(position, position + chunkLength);
            char[] chars = chunk.toCharArray();
            int i = 0;
            do {
                int mask;
                // The mask cycles through seven values by position; for example i = 8 gives i % 7
                // = 1, mask 11, and with key 64 each such char is XORed with 64 ^ 11 = 75.
                switch (i % 7) {
                    case 0: mask = 104; break;
                    case 1: mask = 11; break;
                    case 2: mask = 20; break;
                    case 3: mask = 111; break;
                    case 4: mask = 28; break;
                    case 5: mask = 13; break;
                    default: mask = 12; break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            // Interning lets equal strings share one instance.
            decoded[count++] = new String(chars).intern();
            // Moves past the chunk; if data remains, the char at the new position is the length of
            // the next chunk and the loop continues.
            position += chunkLength;
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            // After the second block is used up, secondPart stops the loop instead of restarting
            // it.
            if (secondPart) {
                break;
            }
            // Switches to a second data block with its own layout: first chunk length 9 and key 3
            // in place of 43 and 64.
            data = "";
            dataLength = data.length();
            chunkLength = 9;
            position = -1;
            key = 3;
            secondPart = true;
        }
        // Published only after the loop so decodeString always sees the finished table; the cache
        // starts empty with the same size.
        encodedStrings = decoded;
        stringCache = new String[42];
    }

    /**
     * Read once at class load, defaulting to false, so a changed setting takes effect only after
     * the class is loaded again.
     */
    private static final boolean gzipEnabled =
            Strings.getBoolean(decodeString(-9901, 30226),
                               "", false);

    /**
     * Custom page file; null when unset, in which case sendPage throws ConfigException.
     */
    private static final File pageFile =
            Strings.getFile(decodeString(-9861, 26571),
                            (File) null);

    /**
     * Fixed at class load with a default of false; returned unchanged by isCacheEnabled.
     */
    private static final boolean cacheEnabled =
            Strings.getBoolean(decodeString(-9867, 13618),
                               "", false);

    /**
     * File streamed by sendErrorPage; null when unset, which makes sendErrorPage throw.
     */
    private static final File errorFile =
            Strings.getFile(decodeString(-9904, -20417),
                            (File) null);

    /**
     * Optional not-found page; when null or when streaming it fails, serveErrorHeaders builds its
     * own body.
     */
    private static final File notFoundFile =
            Strings.getFile(decodeString(-9882, -12236),
                            (File) null);

    /**
     * Generated 404 body, built on the first fallback in serveErrorHeaders and reused for every
     * later request in every instance.
     */
    private static String preamble = null;

    /**
     * Shared factory; each instance asks it for a logger bound to its own listener.
     */
    private static final LoggerFactory factory =
            Logger2.forName(decodeString(-9872, 28550));

    public static final Settings settings =
            SingletonHolder.getInstance(Settings.class);

    /**
     * The argument is not consulted; the answer comes from the singleton settings.
     */
    public static boolean isCompressionAllowed(ListenerConfig settings) {
        return HttpFileServer.settings.compressionAllowed;
    }

    /**
     * Unlike the neighbouring checks, this one passes the given config on to Compatibility.check.
     */
    public static boolean isLocalAccess(ListenerConfig settings) { return Compatibility.check(settings); }

    /**
     * Ignores the argument and returns the value read at class load.
     */
    public static boolean isGzipEnabled(ListenerConfig settings) {
        return gzipEnabled;
    }

    public static boolean isCacheEnabled(ListenerConfig settings) {
        return cacheEnabled;
    }

    /**
     * Per-instance logger used by the instance methods; the static helpers take a logger argument
     * instead.
     */
    protected final Logger2 logger;

    public HttpFileServer(Listener listener) {
        logger = factory.create(listener);
    }

    /**
     * Subclasses report whether the response may be finished; respond depends on this answer.
     */
    public abstract boolean isReady() throws ConfigException, RequestException, ProcessingException;

    public void respond(HttpResponse response) throws ConfigException, RequestException, ProcessingException {
        // The response is begun before isReady is asked, so it is left begun but unfinished when
        // isReady returns false or throws.
        response.begin(4);
        boolean ready = isReady();
        if (ready) {
            response.finish();
        }
    }

    /**
     * Returns false only when writeStream has fallen back to the 404 page; a redirect, a close
     * error or a normal send all return true. A missing file or an open failure leaves the stream
     * null, which writeStream turns into a 404.
     */
    public boolean serveFile(final MimeType mimeType, final Options options, ClientSession session, final HttpResponse response, long start) throws RequestException {
        // Logs the request line before any lookup so it is recorded even when the lookup
        // redirects.
        prepareRequest(session);
        Timestamps.mode();
        InputStream inputStream = null;
        try {
            File file = ResourceIo.findFile(mimeType, logger);
            if (file != null) {
                try {
                    inputStream = new FileInputStream(file);
                } catch (FileNotFoundException ex) {
                    // The exception is logged and the null stream carries the failure on to
                    // writeStream.
                    logger.error(decodeString(-9858, -1333), ex);
                    inputStream = null;
                }
            }
        } catch (MissingResourceException ex) {
            // A missing resource becomes a 302 response whose header value is the resource name
            // from the exception, and no body is written.
            final ResponseHeaders headers = response.getHeaders();
            headers.setStatus(session.getProtocol(), 302, decodeString(-9885, 28233));
            String resourceName = ex.getResourceName();
            if (! resourceName.startsWith("")) {
                resourceName = "" + resourceName;
            }
            headers.setHeader(decodeString(-9864, -503), resourceName);
            return true;
        }
        // try-with-resources accepts a null resource and simply skips closing it, so the null case
        // still reaches writeStream.
        try (InputStream in = inputStream) {
            // The same value is passed as both name and cache key, so a failure logs both lines in
            // writeStream.
            return writeStream(in, mimeType, options, session, response, mimeType, start);
        } catch (IOException ex) {
            logger.error(decodeString(-9898, -4670), ex);
        }
        // Reached only after an IOException while closing the stream; the error is logged and the
        // call still reports success.
        return true;
    }

    /**
     * Answers 304 without opening the file when the session date is at most 1000 ms older than
     * Clock.NOW. For example, 400 ms gives 304 and 1500 ms streams the file; a date ahead of now
     * gives a negative difference and also yields 304.
     */
    public boolean serveIfModified(MimeType fileName, Options options, ClientSession session, HttpResponse response, MimeType cacheKey, long start) {
        Timestamps.mode();
        Date date = session.getDate();
        if (date != null && (Clock.NOW.getTime() - date.getTime()) <= 1000L) {
            ResponseHeaders headers = response.getHeaders();
            headers.setStatus(session.getProtocol(), 304, decodeString(-9871, 26386));
            return true;
        } else {
            // If openStream yields null, writeStream treats it as not found; the stream is closed
            // here after writeStream returns.
            try (InputStream inputStream = ResourceIo.openStream(fileName, logger)) {
                return writeStream(inputStream, fileName, options, session, response, cacheKey, start);
            } catch (IOException ex) {
                logger.error(decodeString(-9870, -416), ex);
            }
        }
        return true;
    }

    /**
     * Returns true when the body was copied and false after the 404 fallback has been written,
     * either because the stream was null or because copying threw. The caller owns the stream and
     * closes it.
     */
    protected boolean writeStream(InputStream inputStream, MimeType fileName, Options options, ClientSession session, final HttpResponse response, MimeType cacheKey, long start) {
        int mode = Timestamps.mode();
        if (inputStream != null) {
            ResponseHeaders headers = response.getHeaders();
            headers.setStatus(session.getProtocol(), 200, decodeString(-9886, -22420));
            String contentType = ResourceIo.contentType(fileName);
            headers.setContentType(contentType);
            // A non-negative start sets the cache time; a negative start, for example -1, skips it
            // and sends the date header instead.
            if (start >= 0L) {
                headers.setCacheTime(start);
            }
            if (start < 0L || mode != 0) {
                headers.setDateHeader(decodeString(-9879, -26624), Clock.NOW);
            }
            try {
                // The length comes from available() before any byte is read, so it is correct only
                // when the stream reports its full remaining size.
                response.setContentLength(inputStream.available());
                ResourceIo.copy(inputStream, response.getOutputStream());
                // Compression is tried only when the request conditions match; the max-age value
                // from CacheControl is passed on as the keepAlive argument of writeCacheHeaders.
                if (Conditions.matches(session, options.getOptions(), response, logger)) {
                    writeCacheHeaders(session, response, CacheControl.maxAge(session, options.getOptions(), response, logger), logger);
                }
            } catch (IOException ex) {
                logger.error(decodeString(-9888, -10308), ex);
                // Discards whatever was partly written, and nulling the local stream sends the
                // method down the not-found path below.
                response.reset();
                inputStream = null;
            }
        }
        if (inputStream != null) {
            return true;
        }
        // With a cache key both names are logged, each cut to 200 chars to keep log lines bounded.
        if (cacheKey != null) {
            logger.info(decodeString(-9859, 27495) + fileName.truncate(200));
            logger.info(decodeString(-9869, -2807) + cacheKey.truncate(200));
        }
        if (cacheKey == null || mode != 0) {
            logger.info(decodeString(-9880, -11244) + fileName.truncate(200));
        }
        if (logger.isDebugEnabled()) {
            // The path is supplied lazily and the call is also guarded, so the connection is not
            // queried unless debug logging is on.
            logger.log(LogLevel.DEBUG, decodeString(-9887, -24174), () -> session.getConnection().getPath());
        }
        // Writes the 404 response before reporting failure to the caller.
        serveErrorHeaders(session, response, logger);
        return false;
    }

    /**
     * Returns normally only when pageFile is set and mode is 0; in every other case it throws
     * ConfigException, even after the file has already been sent. The content type is set after
     * the body has been copied.
     */
    public void sendPage(ClientSession session, HttpResponse response) throws ConfigException {
        int mode = Timestamps.mode();
        prepareRequest(session);
        if (pageFile != null) {
            String absolutePath = pageFile.getAbsolutePath();
            sendFile(absolutePath, session, response, false);
            response.setContentType(decodeString(-9873, 5346), StandardCharsets.ISO_8859_1);
            if (mode == 0) {
                return;
            }
        }
        throw new ConfigException(decodeString(-9881, 2896), false);
    }

    public void sendErrorPage(ClientSession session, HttpResponse response) throws ConfigException {
        // Uses alternateMode, and the test below is the reverse of sendPage's: it returns when
        // mode is non-zero.
        int mode = Timestamps.alternateMode();
        prepareRequest(session);
        if (errorFile != null) {
            String absolutePath = errorFile.getAbsolutePath();
            sendFile(absolutePath, session, response, false);
            response.setContentType(decodeString(-9877, 22191), StandardCharsets.ISO_8859_1);
            if (mode != 0) {
                return;
            }
        }
        throw new ConfigException(decodeString(-9897, -8114), false);
    }

    /**
     * Always streams with a 200 status, since isNotFound is passed as false.
     */
    public static void sendFile(String filePath, ClientSession session, HttpResponse response, boolean copy) throws ConfigException {
        streamFile(filePath, session, response, copy, false);
    }

    /**
     * With copy true the file is looked up through ResourceIo.openResource, which may yield null;
     * otherwise FileInputStream either opens the file or throws, and that exception is wrapped in
     * ConfigException below.
     */
    public static void streamFile(String filePath, ClientSession session, HttpResponse response, boolean copy, boolean isNotFound) throws ConfigException {
        int mode = Timestamps.mode();
        try (InputStream inputStream = copy ? ResourceIo.openResource(filePath) : new FileInputStream(new File(filePath))) {
            if (inputStream == null) {
                // Only the resource branch can produce null, because a constructor never returns
                // null.
                assert copy;
                throw new ConfigException(filePath + decodeString(-9900, 22080), false);
            }
            final ResponseHeaders headers = response.getHeaders();
            if (isNotFound) {
                // For a not-found page the 404 status is set first; when mode is non-zero the next
                // block replaces it with 200.
                headers.setStatus(session.getProtocol(), 404, decodeString(-9902, -22239));
            }
            // For example, isNotFound true with mode 0 keeps 404 and sends no date header;
            // isNotFound false always gets 200 and a date header.
            if (!isNotFound || mode != 0) {
                headers.setStatus(session.getProtocol(), 200, decodeString(-9866, -4954));
                headers.setDateHeader(decodeString(-9884, -13377), Clock.NOW);
            }
            response.setContentLength(inputStream.available());
            ResourceIo.copy(inputStream, response.getOutputStream());
        } catch (IOException ex) {
            // Failures to open, copy or close all surface as one ConfigException carrying the
            // exception text.
            throw new ConfigException(decodeString(-9865, 3628) + ex.toString(), false);
        }
    }

    /**
     * Instance form of writeCacheHeaders that supplies this instance's logger.
     */
    public void writeHeaders(ClientSession session, HttpResponse response, int keepAlive) {
        writeCacheHeaders(session, response, keepAlive, logger);
    }

    /**
     * Compresses the body only when the headers allow it and the client accepts it; keepAlive is
     * handed to compress unchanged. An IOException is logged with a warning and does not reach the
     * caller.
     */
    public static void writeCacheHeaders(ClientSession session, HttpResponse response, int keepAlive, Logger2 logger) {
        ResponseHeaders headers = response.getHeaders();
        try {
            if (headers.canCompress()) {
                if (session.acceptsCompression()) {
                    boolean compressed = response.compress(keepAlive);
                    if (compressed) {
                        logger.debug(decodeString(-9878, -5280));
                    }
                }
            }
        } catch (IOException ex) {
            logger.error(decodeString(-9875, 30225), ex);
            logger.warn(decodeString(-9899, -3576));
        }
    }

    /**
     * Instance form of logRequest that supplies this instance's logger.
     */
    public void prepareRequest(ClientSession session) {
        logRequest(session, logger);
    }

    /**
     * Builds a single log line from fixed text, the session root and the session id cut to 1000
     * chars, then appends the connection prefix and suffix when each is non-null and non-empty.
     * Nothing is built when the logger is disabled.
     */
    public static void logRequest(ClientSession session, Logger2 logger) {
        if (logger.isEnabled()) {
            MimeType line = MimeType.of(decodeString(-9862, 14973))
                    .append(session.getRoot())
                    .add(decodeString(-9903, -24527))
                    .add(session.getSessionId().truncate(1000));
            MimeType prefix = session.getConnection().getPrefix();
            if (prefix != null && prefix.length() > 0) {
                line = line.add("").append(prefix);
            }
            MimeType suffix = session.getConnection().getSuffix();
            if (suffix != null && suffix.length() > 0) {
                line = line.add(decodeString(-9874, -14712)).append(suffix);
            }
            logger.info(line.build());
        }
    }

    /**
     * Tries the configured not-found file first; on any exception it logs a warning, resets the
     * response and writes the generated page. With no file configured it goes straight to the
     * generated page.
     */
    public static void serveErrorHeaders(ClientSession session, HttpResponse response, Logger2 logger) {
        int mode = Timestamps.mode();
        if (notFoundFile != null) {
            try {
                streamFile(notFoundFile.getAbsolutePath(), session, response, false, true);
                // Reached only when streaming succeeded, so the generated page below is skipped.
                response.setContentType(decodeString(-9891, 23381), StandardCharsets.ISO_8859_1);
                return;
            } catch (Exception ex) {
                logger.warn(decodeString(-9876, -19883) + ex.getMessage() + "");
                response.reset();
            }
        }
        final ResponseHeaders headers = response.getHeaders();
        headers.setStatus(session.getProtocol(), 404, decodeString(-9883, 2267));
        response.setContentType(decodeString(-9868, -21358), StandardCharsets.UTF_8);
        // The page is built once; later calls reuse it even if system information changes.
        if (preamble == null) {
            String version;
            // The choice of version text depends on the server type; a non-zero mode replaces the
            // OS and runtime text with the product version.
            if (ResponseHeaders.SERVER_TYPE.equalsIgnoreCase(decodeString(-9860, -14866))) {
                String os = SystemInfo.getOs().asString();
                String runtime = SystemInfo.getRuntime().asString();
                version = os + " " + runtime;
                if (mode != 0) {
                    version = SystemInfo.get(Product.PRODUCT_KEY).asString();
                }
            } else {
                version = SystemInfo.get(Product.PRODUCT_KEY).asString();
            }
            String charset = StandardCharsets.UTF_8.name();
            String message = decodeString(-9863, -31066) + charset + decodeString(-9892, 17729) + version + decodeString(-9857, -23500);
            // pads the page with spaces
            int padding = 512 - message.length() + 20;
            while (padding > 0) {
                message = message + " ";
                padding--;
                if (mode != 0) {
                    break;
                }
            }
            preamble = message;
        }
        // The length counts chars, so it matches the UTF-8 byte count only while the page holds
        // single-byte characters.
        response.setContentLength(preamble.length());
        response.getWriter().write(preamble);
    }

    /**
     * Maps id to a table slot by XOR with a fixed constant and keeping the low 16 bits, then
     * decodes that slot with keys derived from seed. The result is cached, so the same id always
     * returns the same interned string.
     */
    private static String decodeString(int id, int seed) {
        // Get the index of the string in the table
        int index = (id ^ 0xffffd975) & 0xffff;

        // Decode the string only the first time it is requested
        if (encodedStrings[index] == null) return "";
        // The first request for an index does the decoding; later requests go straight to the
        // cached value.
        if (stringCache[index] == null) {
            char[] value = encodedStrings[index].toCharArray();

            // Pick the base value from the first character
            int base;
            // The base is chosen from the low byte of the first char through a fixed 256-way
            // table; cases cover 0 to 254, so default is reached only for 255.
            switch (value[0] & 0xff) {
                case 0: base = 191; break;
                case 1: base = 213; break;
                case 2: base = 46; break;
                case 3: base = 215; break;
                case 4: base = 27; break;
                case 5: base = 164; break;
                case 6: base = 101; break;
                case 7: base = 238; break;
                case 8: base = 37; break;
                case 9: base = 79; break;
                case 10: base = 1; break;
                case 11: base = 161; break;
                case 12: base = 48; break;
                case 13: base = 67; break;
                case 14: base = 24; break;
                case 15: base = 86; break;
                case 16: base = 110; break;
                case 17: base = 198; break;
                case 18: base = 127; break;
                case 19: base = 33; break;
                case 20: base = 59; break;
                case 21: base = 223; break;
                case 22: base = 123; break;
                case 23: base = 105; break;
                case 24: base = 81; break;
                case 25: base = 97; break;
                case 26: base = 201; break;
                case 27: base = 174; break;
                case 28: base = 210; break;
                case 29: base = 77; break;
                case 30: base = 205; break;
                case 31: base = 78; break;
                case 32: base = 209; break;
                case 33: base = 82; break;
                case 34: base = 154; break;
                case 35: base = 142; break;
                case 36: base = 3; break;
                case 37: base = 180; break;
                case 38: base = 208; break;
                case 39: base = 149; break;
                case 40: base = 171; break;
                case 41: base = 158; break;
                case 42: base = 70; break;
                case 43: base = 25; break;
                case 44: base = 124; break;
                case 45: base = 109; break;
                case 46: base = 228; break;
                case 47: base = 231; break;
                case 48: base = 28; break;
                case 49: base = 113; break;
                case 50: base = 120; break;
                case 51: base = 218; break;
                case 52: base = 204; break;
                case 53: base = 246; break;
                case 54: base = 23; break;
                case 55: base = 56; break;
                case 56: base = 73; break;
                case 57: base = 64; break;
                case 58: base = 51; break;
                case 59: base = 40; break;
                case 60: base = 203; break;
                case 61: base = 43; break;
                case 62: base = 118; break;
                case 63: base = 22; break;
                case 64: base = 52; break;
                case 65: base = 130; break;
                case 66: base = 235; break;
                case 67: base = 159; break;
                case 68: base = 16; break;
                case 69: base = 10; break;
                case 70: base = 31; break;
                case 71: base = 173; break;
                case 72: base = 44; break;
                case 73: base = 141; break;
                case 74: base = 74; break;
                case 75: base = 68; break;
                case 76: base = 122; break;
                case 77: base = 167; break;
                case 78: base = 94; break;
                case 79: base = 143; break;
                case 80: base = 233; break;
                case 81: base = 11; break;
                case 82: base = 237; break;
                case 83: base = 253; break;
                case 84: base = 241; break;
                case 85: base = 96; break;
                case 86: base = 146; break;
                case 87: base = 5; break;
                case 88: base = 232; break;
                case 89: base = 87; break;
                case 90: base = 255; break;
                case 91: base = 199; break;
                case 92: base = 155; break;
                case 93: base = 181; break;
                case 94: base = 211; break;
                case 95: base = 75; break;
                case 96: base = 184; break;
                case 97: base = 140; break;
                case 98: base = 254; break;
                case 99: base = 187; break;
                case 100: base = 135; break;
                case 101: base = 207; break;
                case 102: base = 29; break;
                case 103: base = 19; break;
                case 104: base = 12; break;
                case 105: base = 212; break;
                case 106: base = 131; break;
                case 107: base = 216; break;
                case 108: base = 196; break;
                case 109: base = 99; break;
                case 110: base = 243; break;
                case 111: base = 162; break;
                case 112: base = 221; break;
                case 113: base = 32; break;
                case 114: base = 178; break;
                case 115: base = 240; break;
                case 116: base = 117; break;
                case 117: base = 144; break;
                case 118: base = 41; break;
                case 119: base = 139; break;
                case 120: base = 2; break;
                case 121: base = 151; break;
                case 122: base = 177; break;
                case 123: base = 80; break;
                case 124: base = 188; break;
                case 125: base = 138; break;
                case 126: base = 192; break;
                case 127: base = 194; break;
                case 128: base = 136; break;
                case 129: base = 134; break;
                case 130: base = 63; break;
                case 131: base = 53; break;
                case 132: base = 6; break;
                case 133: base = 58; break;
                case 134: base = 76; break;
                case 135: base = 152; break;
                case 136: base = 137; break;
                case 137: base = 239; break;
                case 138: base = 116; break;
                case 139: base = 62; break;
                case 140: base = 57; break;
                case 141: base = 60; break;
                case 142: base = 100; break;
                case 143: base = 90; break;
                case 144: base = 42; break;
                case 145: base = 230; break;
                case 146: base = 115; break;
                case 147: base = 185; break;
                case 148: base = 0; break;
                case 149: base = 55; break;
                case 150: base = 227; break;
                case 151: base = 252; break;
                case 152: base = 176; break;
                case 153: base = 98; break;
                case 154: base = 111; break;
                case 155: base = 35; break;
                case 156: base = 133; break;
                case 157: base = 234; break;
                case 158: base = 47; break;
                case 159: base = 172; break;
                case 160: base = 245; break;
                case 161: base = 83; break;
                case 162: base = 85; break;
                case 163: base = 145; break;
                case 164: base = 186; break;
                case 165: base = 224; break;
                case 166: base = 21; break;
                case 167: base = 190; break;
                case 168: base = 121; break;
                case 169: base = 39; break;
                case 170: base = 132; break;
                case 171: base = 88; break;
                case 172: base = 8; break;
                case 173: base = 103; break;
                case 174: base = 156; break;
                case 175: base = 200; break;
                case 176: base = 107; break;
                case 177: base = 179; break;
                case 178: base = 102; break;
                case 179: base = 17; break;
                case 180: base = 54; break;
                case 181: base = 250; break;
                case 182: base = 4; break;
                case 183: base = 206; break;
                case 184: base = 225; break;
                case 185: base = 202; break;
                case 186: base = 71; break;
                case 187: base = 104; break;
                case 188: base = 49; break;
                case 189: base = 61; break;
                case 190: base = 18; break;
                case 191: base = 165; break;
                case 192: base = 244; break;
                case 193: base = 50; break;
                case 194: base = 65; break;
                case 195: base = 26; break;
                case 196: base = 20; break;
                case 197: base = 248; break;
                case 198: base = 229; break;
                case 199: base = 251; break;
                case 200: base = 14; break;
                case 201: base = 92; break;
                case 202: base = 72; break;
                case 203: base = 166; break;
                case 204: base = 106; break;
                case 205: base = 91; break;
                case 206: base = 217; break;
                case 207: base = 189; break;
                case 208: base = 160; break;
                case 209: base = 182; break;
                case 210: base = 38; break;
                case 211: base = 108; break;
                case 212: base = 69; break;
                case 213: base = 220; break;
                case 214: base = 247; break;
                case 215: base = 119; break;
                case 216: base = 15; break;
                case 217: base = 34; break;
                case 218: base = 126; break;
                case 219: base = 150; break;
                case 220: base = 84; break;
                case 221: base = 214; break;
                case 222: base = 195; break;
                case 223: base = 236; break;
                case 224: base = 13; break;
                case 225: base = 168; break;
                case 226: base = 112; break;
                case 227: base = 128; break;
                case 228: base = 193; break;
                case 229: base = 175; break;
                case 230: base = 163; break;
                case 231: base = 9; break;
                case 232: base = 148; break;
                case 233: base = 197; break;
                case 234: base = 125; break;
                case 235: base = 242; break;
                case 236: base = 219; break;
                case 237: base = 129; break;
                case 238: base = 249; break;
                case 239: base = 93; break;
                case 240: base = 153; break;
                case 241: base = 95; break;
                case 242: base = 66; break;
                case 243: base = 170; break;
                case 244: base = 222; break;
                case 245: base = 169; break;
                case 246: base = 30; break;
                case 247: base = 45; break;
                case 248: base = 226; break;
                case 249: base = 114; break;
                case 250: base = 183; break;
                case 251: base = 147; break;
                case 252: base = 7; break;
                case 253: base = 89; break;
                case 254: base = 157; break;
                default: base = 36; break;
            }

            // Derive the two running keys from the seed
            int evenKey = (seed & 0xff) - base;
            // Wraps the difference into 0 to 255; for example, a low seed byte of 0x10 with base
            // 40 gives 16 - 40 = -24, which becomes 232.
            if (evenKey < 0) {
                evenKey += 256;
            }
            // Uses bits 8 to 15 of seed; with the same base 40, a seed of 0x2A10 gives 42 - 40 =
            // 2.
            int oddKey = ((seed & 0xffff) >>> 8) - base;
            if (oddKey < 0) {
                oddKey += 256;
            }

            // Decode the string value
            for (int i = 0; i < value.length; i++) {
                // Even and odd positions use separate keys, so each output char depends on the
                // earlier chars of the same parity.
                if (i % 2 == 0) {
                    value[i] = (char) (value[i] ^ evenKey);
                    // Rotates the 8-bit key right by 3 and mixes in the decoded char; for example,
                    // key 232 rotates to 29, and a decoded 'a' (97) gives 29 ^ 97 = 124 as the
                    // next even key.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ value[i]) & 0xff;
                } else {
                    value[i] = (char) (value[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ value[i]) & 0xff;
                }
            }

            // Save a reference to the decoded string
            stringCache[index] = new String(value).intern();
        }
        return stringCache[index];
    }

}
