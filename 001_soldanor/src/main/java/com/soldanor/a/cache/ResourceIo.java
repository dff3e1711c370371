package com.soldanor.a.cache;

import com.soldanor.common.logging.Logger2;
import com.soldanor.util.MimeType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/** The files of the served folder: finding them by request path, opening, typing and copying them. */
final class ResourceIo {
    private static volatile File root = new File(".");
    /** The canonical form of the root, worked out at the first request that needs it after setRoot. */
    private static volatile CanonicalRoot canonicalRoot;

    private ResourceIo() {
    }

    /** Sets the folder whose files are served. */
    static void setRoot(File folder) {
        root = folder;
    }

    static File getRoot() {
        return root;
    }

    /**
     * The file of the request path under the served folder, or null if there is none (or the
     * path leads out of the folder).
     *
     * @throws MissingResourceException for a folder asked for without its final '/': the
     *         name to redirect to.
     */
    static File findFile(MimeType path, Logger2 logger) throws MissingResourceException {
        String p = path.toString();
        File base;
        File file;
        try {
            base = canonicalRoot();
            file = new File(base, p).getCanonicalFile();
        } catch (IOException e) {
            logger.warn("Unreadable path " + path.truncate(200) + ": " + e.getMessage());
            return null;
        }
        if (!file.toPath().startsWith(base.toPath())) {
            logger.warn("Path out of the served folder: " + path.truncate(200));
            return null;
        }
        if (file.isDirectory()) {
            if (!p.endsWith("/")) {
                throw new MissingResourceException(p + "/");
            }
            return null;
        }
        return file.isFile() ? file : null;
    }

    /**
     * The canonical form of the root, worked out once per root set (lazily: setRoot does not
     * fail, a root that cannot be made canonical fails each request, as it did, and is tried again).
     */
    private static File canonicalRoot() throws IOException {
        File current = root;
        CanonicalRoot known = canonicalRoot;
        if (known == null || known.root != current) {
            known = new CanonicalRoot(current, current.getCanonicalFile());
            canonicalRoot = known;
        }
        return known.canonical;
    }

    /** A root and its canonical form. */
    private static final class CanonicalRoot {
        final File root;
        final File canonical;

        CanonicalRoot(File root, File canonical) {
            this.root = root;
            this.canonical = canonical;
        }
    }

    /** The stream of the request path's file, or null if there is none. */
    static InputStream openStream(MimeType path, Logger2 logger) throws IOException {
        File file;
        try {
            file = findFile(path, logger);
        } catch (MissingResourceException e) {
            return null;
        }
        if (file == null) {
            return null;
        }
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /** The stream of a resource of the class path, or null. */
    static InputStream openResource(String name) {
        return ResourceIo.class.getClassLoader().getResourceAsStream(name.startsWith("/") ? name.substring(1) : name);
    }

    /** The content type of the file name, from its extension. */
    static String contentType(MimeType fileName) {
        String type = URLConnection.guessContentTypeFromName(fileName.toString());
        return type == null ? "application/octet-stream" : type;
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        in.transferTo(out);
    }
}
