package com.soldanor.text;

import com.soldanor.protocol.SessionException;

import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters that a request's form body (name=value pairs joined by '&amp;', percent-coded)
 * carries, read when the session is set up.
 */
public class Response {
    private final boolean strict;
    private final Map<String, String> parameters = new LinkedHashMap<>();
    private boolean configured;

    /**
     * @param strict whether a malformed pair fails the set-up (else it is skipped).
     */
    public Response(boolean strict) {
        this.strict = strict;
    }

    /**
     * Reads the parameters of the request's body.
     *
     * @param request the request.
     * @param declaredCharset whether the body's charset was declared by the client (else a
     *        body that does not decode cleanly is a protocol error).
     */
    public void configure(Request request, boolean declaredCharset) throws ProtocolException, SessionException {
        if (configured) {
            throw new SessionException("session already set up for " + request.getDescription());
        }
        String body = request.getBody();
        Charset charset = request.getCharset() == null ? StandardCharsets.ISO_8859_1 : Charset.forName(request.getCharset());
        if (body != null && !body.isEmpty()) {
            for (String pair : body.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                if (eq <= 0) {
                    if (strict) {
                        throw new ProtocolException("malformed parameter in " + request.getDescription() + ": " + pair);
                    }
                    continue;
                }
                try {
                    parameters.put(URLDecoder.decode(pair.substring(0, eq), charset),
                            URLDecoder.decode(pair.substring(eq + 1), charset));
                } catch (IllegalArgumentException e) {
                    if (strict || !declaredCharset) {
                        throw new ProtocolException("bad escape in " + request.getDescription() + ": " + pair);
                    }
                }
            }
        }
        configured = true;
    }

    public String getParameter(String name) {
        return parameters.get(name);
    }

    public Map<String, String> getParameters() {
        return parameters;
    }
}
