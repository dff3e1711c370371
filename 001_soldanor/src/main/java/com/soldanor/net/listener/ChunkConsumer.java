package com.soldanor.net.listener;

/** Takes the chunks of an output (each a header and its data) and writes them on. */
public interface ChunkConsumer {

    /** Whether the consumer takes an output in several chunks. */
    boolean acceptsMultipleChunks();

    /** Whether a write of the consumer is not over yet. */
    boolean hasPendingWrite();

    /** Writes a chunk that more chunks of the same output follow. */
    void writeChunk(byte[] data, int length, byte[] header, int headerLength, boolean last, boolean flush);

    /**
     * Writes the last chunk of an output and tells the target that the output is complete.
     *
     * @param hasMore whether the output was written in several chunks
     * @return whether the chunk was written
     */
    boolean writeLastChunk(byte[] data, int length, byte[] header, int headerLength, OutputTarget target,
            boolean hasMore, boolean flush);
}
