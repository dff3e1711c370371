package com.soldanor.a.cache;

import com.soldanor.util.listener.Listener;

import java.io.File;

/** The file server of a listener: serves the files of one folder. */
public class FolderFileServer extends HttpFileServer {
    private final File folder;

    public FolderFileServer(Listener listener, File folder) {
        super(listener);
        this.folder = folder;
        ResourceIo.setRoot(folder);
    }

    public File getFolder() {
        return folder;
    }

    /** Ready while the folder exists. */
    @Override
    public boolean isReady() {
        return folder.isDirectory();
    }
}
