package com.soldanor.buffer;

/** The settings of the buffer's writers. */
final class Settings
{
    private static final Settings INSTANCE = new Settings();
    
    // the most bytes a writer hands the stream at once
    int chunkSize = 8192;
    
    private Settings()
    {
    }
    
    static Settings current()
    {
        return INSTANCE;
    }
    
    static Settings instance()
    {
        return INSTANCE;
    }
    
    boolean isValid()
    {
        return this.chunkSize > 0;
    }
}
