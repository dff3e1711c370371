package com.soldanor.http;

import com.soldanor.a.cache.FolderFileServer;
import com.soldanor.a.cache.HttpFileServer;
import com.soldanor.common.logging.Logger2;
import com.soldanor.http.session.HttpResponse;
import com.soldanor.init.ConfigException;
import com.soldanor.session.ClientSession;
import com.soldanor.session.Connection;
import com.soldanor.text.ChunkedBodyDecoder;
import com.soldanor.text.MessageSource;
import com.soldanor.text.ProtocolError;
import com.soldanor.text.ProtocolException2;
import com.soldanor.text.Request;
import com.soldanor.util.MimeType;
import com.soldanor.util.listener.Listener;
import com.soldanor.util.listener.ListenerConfig;
import com.soldanor.util.listener.Options;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The HTTP/1.1 side of one connection: reads the requests from the bytes that come on it
 * (head through {@link MessageSource}, body by its length or, chunked, through
 * {@link ChunkedBodyDecoder}), makes a {@link ClientSession} of each and answers it with the
 * listener's file server.
 *
 * <p>Settings (configuration file given to Bootstrap, else system property):
 * {@code http.root} the served folder (default {@code pages}); {@code http.maxBody} the most
 * chars of a request body (default 1048576); {@code listener.<name>.gzip} whether the
 * listener allows gzip-coded responses (default true).
 */
public class HttpConnectionHandler implements Connection {

    /** Where the responses go. */
    public interface Output {
        void write(byte[] bytes) throws IOException;
    }

    private static final Map<String, HttpFileServer> SERVERS = new ConcurrentHashMap<>();
    private static final int MAX_HEAD = 64 * 1024;
    /** The logger handed to the file server's error answers (it depends on nothing of the handler). */
    private static final Logger2 FILE_LOGGER = Logger2.forName(HttpConnectionHandler.class.getName()).create(null);

    private final HttpFileServer server;
    private final Options options;
    private final Output output;
    private final MessageSource source;
    private final com.soldanor.init.Logger2 logger;
    private final int maxBody;

    private ClientSession session;
    private ChunkedBodyDecoder decoder;
    private StringBuilder body;
    private long bodyLength;
    private Request lastRequest;
    private boolean failed;

    public HttpConnectionHandler(HttpFileServer server, ListenerConfig config, String clientName, int maxBody, Output output) {
        this.server = server;
        this.options = new Options(config);
        this.output = output;
        this.maxBody = maxBody;
        this.logger = com.soldanor.init.Logger2.getLogger(HttpConnectionHandler.class.getName());
        this.source = new MessageSource(this, clientName, MAX_HEAD, logger);
    }

    /** The handler of a connection of the named listener, with the listener's file server. */
    public static HttpConnectionHandler create(String listenerName, String clientName, Output output) {
        String name = listenerName == null ? "" : listenerName;
        ListenerConfig config = new ListenerConfig(name,
                Boolean.parseBoolean(setting("listener." + name + ".gzip", "true")), 0, false);
        HttpFileServer server = SERVERS.computeIfAbsent(name, n -> new FolderFileServer(new Named(n),
                new File(setting("http.root", "pages"))));
        return new HttpConnectionHandler(server, config, clientName,
                Integer.parseInt(setting("http.maxBody", "1048576")), output);
    }

    /** The setting of the configuration file the server was started with, else the system property, else the default. */
    static String setting(String key, String def) {
        String value = com.soldanor.init.Strings.lookup(key);
        return value == null || value.trim().isEmpty() ? def : value.trim();
    }

    private static final class Named implements Listener {
        private final String name;

        Named(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }
    }

    /** The last request whose body was read in full. */
    public Request getLastRequest() {
        return lastRequest;
    }

    /** Handles the bytes that came on the connection (all of them are consumed). */
    public void onBytes(ByteBuffer input) throws IOException {
        byte[] bytes = new byte[input.remaining()];
        input.get(bytes);
        if (failed) {
            return;
        }
        source.append(bytes, 0, bytes.length);
        try {
            while (step()) {
                // next request of the same bytes
            }
        } catch (ProtocolError e) {
            fail(e.getCode(), e.getText(), e.getMessage());
        } catch (ProtocolException2 | ConfigException e) {
            fail(400, "", e.getMessage());
        }
    }

    /** Reads as far as the bytes go; true when a request was answered (more may follow). */
    private boolean step() throws IOException, ProtocolError, ProtocolException2, ConfigException {
        if (session == null) {
            com.soldanor.text.MessageView view = source.next();
            if (view == null) {
                return false;
            }
            Request request = view.toRequest();
            session = new ClientSession(request, logger);
            MimeType coding = request.lookupValue("Transfer-Encoding");
            MimeType length = request.lookupValue("Content-Length");
            body = new StringBuilder();
            if (coding != null && coding.toString().toLowerCase().endsWith("chunked")) {
                decoder = new ChunkedBodyDecoder(session, request.getPath());
                decoder.start(body, -1, maxBody);
                bodyLength = -1;
            } else if (length != null) {
                try {
                    bodyLength = Long.parseLong(length.toString().trim());
                } catch (NumberFormatException e) {
                    throw new ProtocolException2(request.getPath(), true, "bad body length: " + length);
                }
                if (bodyLength > maxBody) {
                    throw new ProtocolError(request.getPath(), 413, "", true, "body of " + bodyLength + " bytes over the limit " + maxBody);
                }
            } else {
                bodyLength = 0;
            }
        }
        if (decoder != null) {
            if (source.available() == 0) {
                return false;
            }
            byte[] data = source.take(source.available());
            int from = 0;
            while (from < data.length) {
                int next = decoder.decodeChunk(data, from, data.length, false);
                if (next == -1) {
                    return false; // the decoder keeps the partial chunk
                }
                from = next;
                if (!decoder.isUnknownLength()) {
                    break; // the last chunk was read
                }
            }
            if (decoder.isUnknownLength()) {
                return false;
            }
            source.unread(data, from, data.length - from);
            decoder = null;
        } else if (bodyLength > 0) {
            if (source.available() < bodyLength) {
                return false;
            }
            byte[] data = source.take((int) bodyLength);
            Charset charset;
            try {
                charset = Charset.forName(session.fetchValue().toString());
            } catch (com.soldanor.text.ParseException2 | RuntimeException e) {
                charset = StandardCharsets.ISO_8859_1;
            }
            body.append(new String(data, charset));
        }
        Request request = session.getConnection();
        if (body.length() > 0 || bodyLength != 0) {
            MimeType marker;
            try {
                marker = session.fetchValue();
            } catch (com.soldanor.text.ParseException2 e) {
                marker = ClientSession.LATIN1;
            }
            request.setBody(body.toString(), marker.toString());
        }
        lastRequest = request;
        ClientSession done = session;
        session = null;
        body = null;
        answer(done);
        return true;
    }

    /** Answers a request with the file server. */
    private void answer(ClientSession session) throws IOException {
        Request request = session.getConnection();
        String method = request.getRoot().toString();
        HttpResponse response = new HttpResponse(HttpFileServer.isCompressionAllowed(options.getOptions())
                && options.getOptions().isCompression());
        response.setHeadOnly(method.equals("HEAD"));
        MimeType path = MimeType.of(request.getPath());
        if (method.equals("GET") || method.equals("HEAD") || method.equals("POST")) {
            if (path.toString().equals("/")) {
                try {
                    server.sendPage(session, response);
                } catch (ConfigException e) {
                    response.reset();
                    HttpFileServer.serveErrorHeaders(session, response, FILE_LOGGER);
                }
            } else if (session.getDate() != null) {
                server.serveIfModified(path, options, session, response, path, Clock.NOW.getTime());
            } else {
                try {
                    server.serveFile(path, options, session, response, Clock.NOW.getTime());
                } catch (RequestException e) {
                    response.reset();
                    HttpFileServer.serveErrorHeaders(session, response, FILE_LOGGER);
                }
            }
        } else {
            HttpFileServer.serveErrorHeaders(session, response, FILE_LOGGER);
        }
        output.write(response.toBytes());
    }

    /** Answers a request that cannot be read with the status; the bytes that follow are ignored. */
    private void fail(int status, String reason, String message) throws IOException {
        failed = true;
        logger.warn("Request refused (" + status + "): " + message);
        HttpResponse response = new HttpResponse(false);
        String protocol = session != null ? session.getProtocol() : "HTTP/1.1";
        response.getHeaders().setStatus(protocol, status, reason == null ? "" : reason);
        response.getHeaders().setHeader("Connection", "close");
        output.write(response.toBytes());
        session = null;
        decoder = null;
    }

    @Override
    public void reload() {
        // the served folder and the listener settings are read when the handler is created
    }

    @Override
    public MimeType getMetaValue(String name) {
        String value = setting(name, null);
        return value == null ? null : MimeType.of(value);
    }
}
