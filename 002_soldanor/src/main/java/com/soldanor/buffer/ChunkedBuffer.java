/*
 * Holds a byte sequence as a closed, doubly linked ring of chunks. head is the newest node and
 * head.next the oldest, so following next from firstNode gives bytes in append order and ends at
 * head. Incoming chunks go through offerChunk, which copies small ones into ArrayChunk nodes of
 * capacity chunkSize, links large ones directly, and merges the whole ring into one array once ten
 * nodes exist. Readers either drain nodes from the oldest end (toByteArray, split, discard,
 * writeTo) or walk the ring without unlinking (toBytesFromHead, copyTo). Every mutator keeps size
 * and count in step with the ring, and checkInvariants verifies this under assertions.
 */
package com.soldanor.buffer;

import com.soldanor.text.CharRope;
import java.nio.charset.CharacterCodingException;

public final class ChunkedBuffer implements Buffer {

  /**
   * Per-thread scratch chunk that writeTo borrows as its intermediate; it is set once in the
   * static initializer and must be empty between calls.
   */
  private static ThreadLocal<ArrayChunk> chunkHolder;

  /**
   * Newest node, or null when the buffer holds nothing; its next is the oldest node and its prev
   * the next-newest.
   */
  private Node head = null;
  /**
   * Total bytes across every node's chunk; paths that shrink or grow a chunk in place adjust it by
   * hand, while unlinkNode and appendChunk adjust it for whole nodes.
   */
  private int size = 0;
  private int count = 0; // Total number of nodes
  /**
   * Capacity given to each new ArrayChunk made in offerChunk; it starts at INITIAL_HEAD_SIZE and
   * only changes, always upward, during compaction.
   */
  private int chunkSize = INITIAL_HEAD_SIZE;

  /**
   * Two entries that decodeString turns, on first use, into the matching slot of DECODED_STRINGS.
   */
  private static final String[] ENCODED_STRINGS = {
    "`?\3:\6\3p.<i\5rh\1\u00E2?\1\u00EB",
    "\u007F\u00DCq\u00C9M+\u00B8$\u00E1BR\u008C\u00E5\u0242\u00B0\u00E2\u00AE\u00CCD\u00D1\""
  };
  /**
   * Cache filled lazily by decodeString, one slot per entry of ENCODED_STRINGS; a null slot means
   * the entry has not been requested yet.
   */
  private static final String[] DECODED_STRINGS = new String[2];

  /**
   * Links a chunk in as the new head, after the newest and before the oldest node, and adds its
   * bytes to size; callers pass only non-empty chunks, since checkInvariants asserts that no
   * linked chunk is empty.
   */
  private void appendChunk(Chunk chunk) {

    assert checkInvariants();

    Node node = new Node(chunk);
    // Node that was at the head is now one behind the new head
    if (head == null) {
      // A lone node points at itself both ways, which keeps the ring closed even with one member.
      node.prev = node;
      node.next = node;
    } else {
      node.prev = head;
      node.next = head.next; // the oldest node, where the ring wraps around
      // Example: with A oldest and B as head, adding C sets A.prev and B.next to C, so next runs
      // A, B, C and back to A.
      node.next.prev = node;
      head.next = node;
    }
    head = node;

    size += chunk.size();
    count++;

    assert checkInvariants();
  }

  /**
   * Removes a node from the ring and subtracts its chunk's size, moving head back to the
   * next-newest node when head itself leaves. The removed node keeps its own prev and next, so
   * callers can still step to node.next after unlinking, which copyBytes, split, discard,
   * appendAll and writeTo all do; a lone node stays linked to itself, which setHeadNode relies on.
   */
  private void unlinkNode(Node node) {
    assert checkInvariants();
    assert containsNode(node);
    size -= node.chunk.size();
    count--;
    if (head == node) { // Head updated
      if (node.prev == node) { // Only one node
        // With one node, its chunk was the whole buffer, so size and count have both just reached
        // zero.
        assert size == 0;
        assert count == 0;
        head = null;
      } else {
        // The next-newest node becomes head, so later appends continue after the newest remaining
        // bytes.
        head = node.prev;
      }
    } else {
      assert head != null;
    }
    // The splice is the same whether or not the node was head; for a lone node both lines just
    // write the node back to itself.
    node.prev.next = node.next;
    node.next.prev = node.prev;
    assert checkInvariants();
  }

  /**
   * Puts a detached, self-linked node back as the only node of an empty buffer; writeTo uses it to
   * restore the last node after handing unwritten bytes back to it.
   */
  private void setHeadNode(Node node) {
    assert checkInvariants();
    assert head == null;
    assert node.prev == node;
    assert node.next == node;
    head = node;

    size += node.chunk.size();
    count++;

    assert checkInvariants();
  }

  /**
   * Assertion helper that walks backwards from head.prev until it comes round to head, so its cost
   * grows with count.
   */
  private boolean containsNode(Node node) {
    if (head == null) {
      return false;
    }
    if (head == node) {
      return true;
    }
    for (Node current = head.prev; current != head; current = current.prev)
      if (current == node) {
        return true;
      }
    return false;
  }

  /**
   * Always returns true so it can sit inside an assert; the real checks are the inner asserts,
   * which run only when assertions are enabled.
   */
  private boolean checkInvariants() {

    if (head != null) {
      assert size > 0;
      assert count > 0;
    } else {
      assert size == 0;
      assert count == 0;
      return true;
    }

    // These locals shadow the fields and hold a fresh recount, which is then compared against
    // this.count and this.size.
    int count = 0;
    int size = 0;
    Node node = head;
    // Steps prev exactly count times from head; a well-formed ring is back at head after that many
    // steps and never meets head earlier.
    for (; count < this.count; node = node.prev) {
      assert node != null;
      assert count == 0 || node != head;
      assert node.next.prev == node;
      assert node.prev.next == node;

      // An empty chunk must never stay linked, so every path that fully drains a chunk also
      // unlinks its node.
      assert !node.chunk.isEmpty();
      size += node.chunk.size();
      count++;
    }

    assert node == head;
    assert size == this.size;
    return true;
  }

  /**
   * New ArrayChunks start at 50 bytes, so at first offerChunk copies chunks of up to 25 bytes into
   * them.
   */
  private static final int INITIAL_HEAD_SIZE = 50;
  /**
   * Once the ring holds this many nodes, the next offerChunk merges all of them into one array.
   */
  private static final int MIN_COMPACT_SIZE = 10;
  private static final int MAX_SIZE = 1000;

  public ChunkedBuffer() {
    assert checkInvariants();
  }

  /**
   * Releases every node's chunk, walking prev from head once round the ring; nodes stay linked and
   * size and count are left unchanged.
   */
  @Override
  public void release() {
    checkInvariants();
    if (head != null) {
      Node n = head;
      do {
        n.chunk.release();
        n = n.prev;
      } while (n != head);
    }
  }

  /**
   * The oldest node, where reading starts, or null when empty; it is head itself when only one
   * node exists.
   */
  private Node firstNode() {
    return head == null ? null : head.next;
  }

  /**
   * The assertion states that offerChunk either links the given object itself or leaves it empty
   * after copying, so a non-empty chunk is never dropped.
   */
  public void append(ByteArrayChunk chunk) {
    boolean chunkAdded = offerChunk(chunk, true);
    assert chunkAdded || chunk.isEmpty();
  }

  /**
   * Adds a chunk's bytes at the newest end and returns true only when the passed object itself
   * became a node. False means its bytes were copied and it was left empty, or it was empty to
   * begin with. When retainByteArrayChunks is false, a large chunk that is not a ByteArrayChunk is
   * copied into a fresh array, which writeTo needs so that its thread-local intermediate never
   * becomes a node.
   */
  private boolean offerChunk(Chunk chunk, boolean retainByteArrayChunks) {

    assert checkInvariants();

    // Compaction: copyBytes drains every node into one array, which returns as a single
    // ByteArrayChunk node. chunkSize then grows: with chunkSize 50, a merged 80 bytes doubles it
    // to 100, while a merged 300 bytes exceeds 100 and sets it to 300.
    if (count >= MIN_COMPACT_SIZE) {
      byte[] newBytes = copyBytes(decodeString(-19271, 4965));
      assert isEmpty();
      appendChunk(new ByteArrayChunk(newBytes));
      if (newBytes.length > chunkSize * 2) {
        chunkSize = newBytes.length;
      } else {
        chunkSize *= 2;
      }
    }

    if (chunk.isEmpty()) {
      assert checkInvariants();
      return false;
    }

    // Fast path: the newest node is an ArrayChunk with room, so the bytes are copied into it in
    // place; no node is added, so size is raised here by hand.
    if (head != null && head.chunk instanceof ArrayChunk) {
      ArrayChunk ac = (ArrayChunk) head.chunk;
      if (ac.remaining() >= chunk.size()) { // there is room for the whole new chunk
        size += chunk.size();
        ac.fillFrom(chunk);
        assert chunk.isEmpty();

        assert checkInvariants();
        return false;
      }
    }
    // A chunk no larger than half of chunkSize goes into a new ArrayChunk, which leaves room for
    // later small chunks to take the fast path above.
    if (chunk.size() <= chunkSize / 2) { // smallish chunk
      // append byte array to head of chain
      ArrayChunk ac = new ArrayChunk(chunkSize);
      ac.fillFrom(chunk);
      assert chunk.isEmpty();

      appendChunk(ac);

      assert checkInvariants();
      return false;
    }
    if (chunk instanceof ByteArrayChunk || retainByteArrayChunks) { // large chunk
      // create a new node
      appendChunk(chunk);

      assert checkInvariants();
      return true;
    } else {
      // Copying gives the new node its own array; the assertion states that toByteArray empties
      // the caller's chunk.
      byte[] newBytes = chunk.toByteArray();
      appendChunk(new ByteArrayChunk(newBytes));
      assert chunk.isEmpty();

      assert checkInvariants();
      return false;
    }
  }

  /**
   * Moves every node of otherBuf, oldest first, onto this buffer and leaves otherBuf empty; each
   * chunk goes through offerChunk, so small ones may be copied into this buffer's ArrayChunks
   * rather than linked.
   */
  public void appendAll(ChunkedBuffer otherBuf) {

    assert checkInvariants();
    assert otherBuf.checkInvariants();

    int finalSize = size + otherBuf.size();

    Node curNode = otherBuf.firstNode();

    while (!otherBuf.isEmpty()) {

      // Unlinking before offering keeps both buffers' sizes right at each step, and curNode.next
      // stays usable afterwards because unlinkNode does not clear the removed node's links.
      otherBuf.unlinkNode(curNode);

      Chunk chunk = curNode.chunk;
      offerChunk(chunk, true);

      curNode = curNode.next;
    }

    assert size == finalSize;

    assert otherBuf.isEmpty();

    assert checkInvariants();

    assert otherBuf.checkInvariants();
  }

  @Override
  public int size() {
    return size;
  }

  @Override
  public boolean isEmpty() {
    return size == 0;
  }

  /**
   * Returns every byte in append order and empties the buffer, because copyBytes unlinks each node
   * as it copies; toBytesFromHead gives the same bytes while leaving the buffer as it was.
   */
  @Override
  public byte[] toByteArray() {
    return copyBytes(decodeString(-19272, -17231));
  }

  /**
   * Copies nodes oldest first into one array of exactly size bytes, unlinking each one, so the
   * buffer is empty on return; offerChunk's compaction relies on this before it relinks the merged
   * bytes.
   */
  private byte[] copyBytes(String reason) {
    assert checkInvariants();
    byte[] targetArray = new byte[size];
    int i = 0;
    int netSize = size;

    Node curNode = firstNode();
    // The loop runs until size reaches zero rather than until the walk returns to its start, since
    // the start node is unlinked on the first pass.
    while (!isEmpty()) {
      System.arraycopy(curNode.chunk.bytes, curNode.chunk.offset, targetArray, i, curNode
          .chunk.size());
      i += curNode.chunk.size();
      unlinkNode(curNode);
      curNode = curNode.next;
    }

    assert i == netSize;

    assert checkInvariants();
    return targetArray;
  }

  @Override
  public byte[] toBytesFromHead() {
    assert checkInvariants();
    byte[] targetArray = new byte[size];
    int i = 0;
    int netSize = size;

    Node startNode = firstNode();

    if (startNode != null) {
      Node node = startNode;
      do {
        System.arraycopy(node.chunk.bytes, node.chunk.offset, targetArray, i,
            node.chunk.size());
        i += node.chunk.size();
        node = node.next;
      } while (node != startNode);
    }

    assert i == netSize;

    assert checkInvariants();
    return targetArray;
  }

  @Override
  public Chunk coalesce(int minSize) {

    assert checkInvariants();

    Node startNode = firstNode();

    if (startNode == null) {
      return ByteArrayChunk.EMPTY;
    }
    // A single node is returned as it is, even when it holds fewer than minSize bytes.
    if (startNode == head) {
      return startNode.chunk;
    }
    if (startNode.chunk.size() >= minSize) {
      return startNode.chunk;
    }
    // The result can hold fewer than minSize bytes when the whole buffer is smaller; the ring then
    // shrinks to startNode alone.
    ArrayChunk ac = new ArrayChunk(minSize);
    ac.fillFrom(startNode.chunk);
    assert startNode.chunk.isEmpty();
    // The first node keeps its place in the ring but now holds ac, which carries the same bytes,
    // so size is unchanged.
    startNode.chunk = ac;
    Node curNode = startNode.next;
    while (curNode != startNode) {
      if (curNode.chunk.size() <= ac.remaining()) {
        unlinkNode(curNode);
        assert !isEmpty();
        // unlinkNode subtracted this node's bytes and fillFrom's return adds back those moved into
        // ac, so size stays equal to the bytes still held.
        size += ac.fillFrom(curNode.chunk);
        assert curNode.chunk.isEmpty();
        curNode = curNode.next;
      } else {
        // Bytes moved here pass between two nodes that both stay linked, so size needs no change.
        ac.fillFrom(curNode.chunk); // the return value is ignored here
        break;
      }
    }

    if (curNode == startNode) { // startNode is both head and tail
      assert (startNode.next == startNode && startNode.prev == startNode);
      assert (head == startNode);
    } else {
      assert head != null;
    }

    assert checkInvariants();

    return ac;
  }

  @Override
  public Buffer split(int n) {

    assert checkInvariants();
    assert n <= size;

    int finalSize = size - n;
    int initialN = n;

    final Node startNode = firstNode();

    Buffer out = null;

    if (startNode != null) { // only when there is something to split
      // The first chunk is too short, so whole nodes move into a new ChunkedBuffer and the node
      // straddling the cut is split. Example: with chunks of 10, 6 and 8 bytes and n = 20, the 10
      // and the 6 move whole, leaving n = 4, then 4 bytes are split off the 8-byte chunk.
      if (startNode.chunk.size() < n) {
        ChunkedBuffer bb = new ChunkedBuffer();
        Node curNode = startNode;
        while (!isEmpty()) {
          if (curNode.chunk.size() <= n) {
            final int previousSize = curNode.chunk.size();
            unlinkNode(curNode);
            bb.offerChunk(curNode.chunk, true);
            n -= previousSize;
          } else {
            // Splitting in place shortens this chunk without unlinking it, so size is reduced by
            // hand; the cast expects split to yield a ByteArrayChunk here.
            ByteArrayChunk c = (ByteArrayChunk) curNode.chunk.split(n);
            size -= n;
            bb.append(c);
            n = 0;
            break;
          }
          curNode = curNode.next;
        }
        out = bb;
      } else if (startNode.chunk.size() == n) {
        unlinkNode(startNode);
        out = startNode.chunk.split(n);
        n = 0;
      } else {
        // The first chunk is longer than n, so only that chunk is split and no node is unlinked.
        out = startNode.chunk.split(n);
        size -= n;
        n = 0;
      }
      assert (out.size() == initialN);
    }

    assert n == 0;
    assert size == finalSize;

    assert checkInvariants();
    return out;
  }

  @Override
  public void discard(int n) {

    assert checkInvariants();
    assert n <= size;

    int finalSize = size - n;

    final Node startNode = firstNode();

    Node curNode = startNode;
    while (!isEmpty()) {
      if (curNode.chunk.size() <= n) {
        unlinkNode(curNode);
        // Reading the chunk's size after unlinking is fine, since unlinkNode changes only links
        // and counters, not the chunk.
        n -= curNode.chunk.size();
      } else {
        curNode.chunk.discard(n);
        // Trimming in place leaves the node linked, so size is reduced here directly.
        size -= n;
        n = 0;
        break;
      }
      curNode = curNode.next;
    }

    assert n == 0;
    assert size == finalSize;

    assert checkInvariants();
  }

  @Override
  public void copyTo(byte[] buf, int cursor) {

    assert checkInvariants();

    int currentLoc = cursor;
    Node startNode = firstNode();
    if (startNode != null) {
      Node node = startNode;
      do {
        node.chunk.copyTo(buf, currentLoc);
        currentLoc += node.chunk.size();

        node = node.next;
      } while (node != startNode);
    }

    assert checkInvariants();
  }

  @Override
  public void writeTo(CharRope out, boolean cumulate)
      throws CharacterCodingException {

    assert checkInvariants();

    final Node startNode = firstNode();

    if (startNode != null) {
      // The following is only safe if the method is NOT called recursively
      ArrayChunk intermediate = chunkHolder.get();
      // writeNode needs the borrowed chunk empty on entry, and the finally block below clears it
      // so the next call on this thread finds it that way.
      assert intermediate.isEmpty();
      try {
        Node curNode = startNode;
        // Each node but the newest is unlinked before it is written, so size falls as bytes leave;
        // if writing throws, nodes already unlinked stay out of the buffer.
        while (curNode != head) {
          unlinkNode(curNode);
          assert !isEmpty();

          writeNode(curNode, out, intermediate, false);

          assert curNode.chunk.isEmpty();

          curNode = curNode.next;
        }
        assert curNode == head;

        // Walking forward from the oldest node ends at head, so exactly one node remains at this
        // point.
        assert count == 1;
        // The size before writing bounds how many trailing bytes can be handed back to this chunk
        // further down.
        final int prevSize = curNode.chunk.size();
        unlinkNode(curNode);
        writeNode(curNode, out, intermediate, cumulate);

        assert curNode.chunk.isEmpty();

        // Whatever writeNode left buffered gets one more attempt, this time with the caller's
        // cumulate.
        if (!intermediate.isEmpty()) {
          intermediate.writeTo(out, cumulate);
          if (!intermediate.isEmpty()) {
            assert !cumulate;
            // The unwritten bytes are the final ones of the data and number no more than this
            // chunk held, so they are the tail of its bytes; moving its offset back by their count
            // makes the chunk cover them again. Example: 3 unwritten bytes from a 40-byte last
            // chunk move its offset back by 3.
            if (intermediate.size() <= prevSize) {
              // return the unwritten bytes to the last node's chunk
              Chunk c = curNode.chunk;
              c.offset = c.offset - intermediate.size();
              intermediate.clear();
              setHeadNode(curNode);
            } else if (curNode.chunk instanceof ArrayChunk) {
              ((ArrayChunk) curNode.chunk).fillFrom(intermediate);
              // A larger remainder is copied back into the last node when its chunk is an
              // ArrayChunk, and the node is then relinked as the only node.
              setHeadNode(curNode);
            }
          }
        }

        // Anything still left is copied into the buffer; passing false makes offerChunk copy the
        // thread-local chunk rather than link it, as the assertion confirms.
        if (!intermediate.isEmpty()) {
          boolean keepBigNode = offerChunk(intermediate, false);
          assert !keepBigNode;
        }

        assert intermediate.isEmpty();
      } finally {
        // Clearing in finally keeps the thread-local chunk empty even when writing throws, which
        // the assertion at the top of the next call requires.
        intermediate.clear();
      }
    }

    assert checkInvariants();
  }

  /**
   * Writes one unlinked node's bytes to os while keeping at least reserve bytes free in
   * intermediate after every step. Bytes already waiting in intermediate are first topped up from
   * the node, so a held remainder joins the bytes that follow it. The node is then written
   * directly or buffered, depending on its size and cumulate. On return the node's chunk is empty,
   * and any bytes os did not take sit in intermediate.
   */
  private void writeNode(Node node, CharRope os, ArrayChunk intermediate,
      boolean cumulate) throws CharacterCodingException {
    assert checkInvariants();
    // Twenty bytes stay free so that a remainder of up to that size can always be held from one
    // node to the next.
    int reserve = 20;
    assert intermediate.remaining() >= reserve;
    if (!intermediate.isEmpty()) {
      int delta = intermediate.fillFrom(node.chunk);
      assert node.chunk.isEmpty() || delta >= reserve;
      // Too little room is left, so intermediate is flushed; at most reserve bytes can remain
      // after that, as asserted.
      if (intermediate.remaining() < reserve) {
        intermediate.writeTo(os, false);
        assert intermediate.remaining() >= reserve;
        if (!intermediate.isEmpty()) {
          assert intermediate.size() <= reserve;
          // At least reserve bytes came from this chunk in the top-up and no more than reserve
          // remain, so every leftover byte came from this chunk; moving its offset back by their
          // count returns them. Example: 12 leftover bytes after a 30-byte top-up move the offset
          // back by 12.
          if (!node.chunk.isEmpty()) {
            assert delta >= reserve;
            // return the unwritten bytes to the node's chunk
            Chunk c = node.chunk;
            c.offset = c.offset - intermediate.size();
            intermediate.clear();
          }
        }
      }
    }
    assert intermediate.remaining() >= reserve;
    if (!node.chunk.isEmpty()) {
      // With nothing held and cumulate set, the chunk goes straight to os, and the assertion
      // expects os to take every byte.
      if (intermediate.isEmpty() && cumulate) {
        node.chunk.writeTo(os, true);
        assert node.chunk.isEmpty();
      } else if (node.chunk.size() < intermediate.remaining() - reserve) {
        intermediate.fillFrom(node.chunk);
        assert node.chunk.isEmpty();
        assert intermediate.remaining() >= reserve;
      } else {
        assert intermediate.isEmpty();
        // Direct write without cumulate; bytes os leaves unwritten are moved into intermediate, to
        // be joined with the next node's bytes.
        node.chunk.writeTo(os, false);
        intermediate.fillFrom(node.chunk);
        assert node.chunk.isEmpty();
        assert intermediate.remaining() >= reserve;
      }
    }
    assert checkInvariants();
  }

  /**
   * Returns the cached string for a slot, building it on first request from ENCODED_STRINGS. The
   * slot is the low 16 bits of id XOR 0xffffb4b9, and only slots 0 and 1 exist. seed supplies two
   * key bytes, one from its low byte and one from bits 8 to 15, each offset by k1.
   */
  private static String decodeString(int id, int seed) {
    int index = (id ^ 0xffffb4b9) & 0xffff;
    // A slot is decoded only once; later calls return the cached string.
    if (DECODED_STRINGS[index] == null) {
      char[] ca = ENCODED_STRINGS[index].toCharArray();
      // super simple rolling XOR
      int k1;
      // k1 comes from a fixed lookup keyed by the low byte of the still-encoded first character;
      // cases 0 to 254 are listed and 255 falls to the default.
      switch (ca[0] & 0xff) {
        case 0: {
          k1 = 0x000000d8;
          break;
        }
        case 1: {
          k1 = 0x00000075;
          break;
        }
        case 2: {
          k1 = 0x000000d3;
          break;
        }
        case 3: {
          k1 = 0x000000bc;
          break;
        }
        case 4: {
          k1 = 0x00000034;
          break;
        }
        case 5: {
          k1 = 0x00000041;
          break;
        }
        case 6: {
          k1 = 0x00000068;
          break;
        }
        case 7: {
          k1 = 0x000000b2;
          break;
        }
        case 8: {
          k1 = 0x00000056;
          break;
        }
        case 9: {
          k1 = 0x0000008b;
          break;
        }
        case 10: {
          k1 = 0x000000c3;
          break;
        }
        case 11: {
          k1 = 0x00000033;
          break;
        }
        case 12: {
          k1 = 0x000000a5;
          break;
        }
        case 13: {
          k1 = 0x000000fd;
          break;
        }
        case 14: {
          k1 = 0x000000f4;
          break;
        }
        case 15: {
          k1 = 0x00000096;
          break;
        }
        case 16: {
          k1 = 0x00000057;
          break;
        }
        case 17: {
          k1 = 0x000000fb;
          break;
        }
        case 18: {
          k1 = 0x000000e8;
          break;
        }
        case 19: {
          k1 = 0x00000081;
          break;
        }
        case 20: {
          k1 = 0x00000079;
          break;
        }
        case 21: {
          k1 = 0x00000019;
          break;
        }
        case 22: {
          k1 = 0x0000007b;
          break;
        }
        case 23: {
          k1 = 0x000000b4;
          break;
        }
        case 24: {
          k1 = 0x0000000a;
          break;
        }
        case 25: {
          k1 = 0x00000014;
          break;
        }
        case 26: {
          k1 = 0x00000078;
          break;
        }
        case 27: {
          k1 = 0x0000002d;
          break;
        }
        case 28: {
          k1 = 0x000000eb;
          break;
        }
        case 29: {
          k1 = 0x0000008c;
          break;
        }
        case 30: {
          k1 = 0x00000083;
          break;
        }
        case 31: {
          k1 = 0x0000001d;
          break;
        }
        case 32: {
          k1 = 0x000000df;
          break;
        }
        case 33: {
          k1 = 0x000000a8;
          break;
        }
        case 34: {
          k1 = 0x000000e2;
          break;
        }
        case 35: {
          k1 = 0x000000ea;
          break;
        }
        case 36: {
          k1 = 0x00000058;
          break;
        }
        case 37: {
          k1 = 0x000000fc;
          break;
        }
        case 38: {
          k1 = 0x00000006;
          break;
        }
        case 39: {
          k1 = 0x0000000f;
          break;
        }
        case 40: {
          k1 = 0x000000b0;
          break;
        }
        case 41: {
          k1 = 0x00000039;
          break;
        }
        case 42: {
          k1 = 0x0000005c;
          break;
        }
        case 43: {
          k1 = 0x0000004b;
          break;
        }
        case 44: {
          k1 = 0x000000bf;
          break;
        }
        case 45: {
          k1 = 0x00000004;
          break;
        }
        case 46: {
          k1 = 0x000000a2;
          break;
        }
        case 47: {
          k1 = 0x000000c6;
          break;
        }
        case 48: {
          k1 = 0x0000009c;
          break;
        }
        case 49: {
          k1 = 0x0000003e;
          break;
        }
        case 50: {
          k1 = 0x00000002;
          break;
        }
        case 51: {
          k1 = 0x000000dd;
          break;
        }
        case 52: {
          k1 = 0x000000a3;
          break;
        }
        case 53: {
          k1 = 0x00000052;
          break;
        }
        case 54: {
          k1 = 0x00000062;
          break;
        }
        case 55: {
          k1 = 0x00000060;
          break;
        }
        case 56: {
          k1 = 0x00000025;
          break;
        }
        case 57: {
          k1 = 0x000000fe;
          break;
        }
        case 58: {
          k1 = 0x0000006c;
          break;
        }
        case 59: {
          k1 = 0x000000f8;
          break;
        }
        case 60: {
          k1 = 0x00000010;
          break;
        }
        case 61: {
          k1 = 0x00000050;
          break;
        }
        case 62: {
          k1 = 0x00000065;
          break;
        }
        case 63: {
          k1 = 0x00000095;
          break;
        }
        case 64: {
          k1 = 0x0000001f;
          break;
        }
        case 65: {
          k1 = 0x0000001e;
          break;
        }
        case 66: {
          k1 = 0x00000071;
          break;
        }
        case 67: {
          k1 = 0x000000c1;
          break;
        }
        case 68: {
          k1 = 0x0000005d;
          break;
        }
        case 69: {
          k1 = 0x00000080;
          break;
        }
        case 70: {
          k1 = 0x000000cd;
          break;
        }
        case 71: {
          k1 = 0x000000d7;
          break;
        }
        case 72: {
          k1 = 0x000000c7;
          break;
        }
        case 73: {
          k1 = 0x000000b6;
          break;
        }
        case 74: {
          k1 = 0x000000ed;
          break;
        }
        case 75: {
          k1 = 0x00000037;
          break;
        }
        case 76: {
          k1 = 0x000000d4;
          break;
        }
        case 77: {
          k1 = 0x000000de;
          break;
        }
        case 78: {
          k1 = 0x00000073;
          break;
        }
        case 79: {
          k1 = 0x00000076;
          break;
        }
        case 80: {
          k1 = 0x00000098;
          break;
        }
        case 81: {
          k1 = 0x000000f7;
          break;
        }
        case 82: {
          k1 = 0x00000099;
          break;
        }
        case 83: {
          k1 = 0x00000032;
          break;
        }
        case 84: {
          k1 = 0x00000042;
          break;
        }
        case 85: {
          k1 = 0x00000017;
          break;
        }
        case 86: {
          k1 = 0x0000006b;
          break;
        }
        case 87: {
          k1 = 0x0000000d;
          break;
        }
        case 88: {
          k1 = 0x00000038;
          break;
        }
        case 89: {
          k1 = 0x0000004c;
          break;
        }
        case 90: {
          k1 = 0x00000045;
          break;
        }
        case 91: {
          k1 = 0x0000005f;
          break;
        }
        case 92: {
          k1 = 0x000000af;
          break;
        }
        case 93: {
          k1 = 0x0000007f;
          break;
        }
        case 94: {
          k1 = 0x00000001;
          break;
        }
        case 95: {
          k1 = 0x000000dc;
          break;
        }
        case 96: {
          k1 = 0x00000077;
          break;
        }
        case 97: {
          k1 = 0x00000093;
          break;
        }
        case 98: {
          k1 = 0x000000ee;
          break;
        }
        case 99: {
          k1 = 0x000000f2;
          break;
        }
        case 100: {
          k1 = 0x0000003d;
          break;
        }
        case 101: {
          k1 = 0x000000ae;
          break;
        }
        case 102: {
          k1 = 0x000000bd;
          break;
        }
        case 103: {
          k1 = 0x00000018;
          break;
        }
        case 104: {
          k1 = 0x000000b5;
          break;
        }
        case 105: {
          k1 = 0x000000b1;
          break;
        }
        case 106: {
          k1 = 0x00000089;
          break;
        }
        case 107: {
          k1 = 0x00000035;
          break;
        }
        case 108: {
          k1 = 0x000000ac;
          break;
        }
        case 109: {
          k1 = 0x00000003;
          break;
        }
        case 110: {
          k1 = 0x00000013;
          break;
        }
        case 111: {
          k1 = 0x000000b9;
          break;
        }
        case 112: {
          k1 = 0x00000020;
          break;
        }
        case 113: {
          k1 = 0x00000015;
          break;
        }
        case 114: {
          k1 = 0x00000016;
          break;
        }
        case 115: {
          k1 = 0x0000003a;
          break;
        }
        case 116: {
          k1 = 0x0000008f;
          break;
        }
        case 117: {
          k1 = 0x0000003c;
          break;
        }
        case 118: {
          k1 = 0x00000085;
          break;
        }
        case 119: {
          k1 = 0x000000a1;
          break;
        }
        case 120: {
          k1 = 0x000000e0;
          break;
        }
        case 121: {
          k1 = 0x00000005;
          break;
        }
        case 122: {
          k1 = 0x000000a6;
          break;
        }
        case 123: {
          k1 = 0x00000092;
          break;
        }
        case 124: {
          k1 = 0x00000082;
          break;
        }
        case 125: {
          k1 = 0x000000a4;
          break;
        }
        case 126: {
          k1 = 0x00000053;
          break;
        }
        case 127: {
          k1 = 0x0000008a;
          break;
        }
        case 128: {
          k1 = 0x000000d2;
          break;
        }
        case 129: {
          k1 = 0x00000074;
          break;
        }
        case 130: {
          k1 = 0x000000b3;
          break;
        }
        case 131: {
          k1 = 0x00000021;
          break;
        }
        case 132: {
          k1 = 0x00000000;
          break;
        }
        case 133: {
          k1 = 0x000000c8;
          break;
        }
        case 134: {
          k1 = 0x000000e5;
          break;
        }
        case 135: {
          k1 = 0x0000006d;
          break;
        }
        case 136: {
          k1 = 0x000000f9;
          break;
        }
        case 137: {
          k1 = 0x000000ec;
          break;
        }
        case 138: {
          k1 = 0x000000e9;
          break;
        }
        case 139: {
          k1 = 0x0000000b;
          break;
        }
        case 140: {
          k1 = 0x000000cf;
          break;
        }
        case 141: {
          k1 = 0x000000a0;
          break;
        }
        case 142: {
          k1 = 0x00000026;
          break;
        }
        case 143: {
          k1 = 0x000000cc;
          break;
        }
        case 144: {
          k1 = 0x00000067;
          break;
        }
        case 145: {
          k1 = 0x00000030;
          break;
        }
        case 146: {
          k1 = 0x0000002c;
          break;
        }
        case 147: {
          k1 = 0x00000090;
          break;
        }
        case 148: {
          k1 = 0x00000063;
          break;
        }
        case 149: {
          k1 = 0x000000c9;
          break;
        }
        case 150: {
          k1 = 0x00000069;
          break;
        }
        case 151: {
          k1 = 0x0000001b;
          break;
        }
        case 152: {
          k1 = 0x0000009b;
          break;
        }
        case 153: {
          k1 = 0x000000b8;
          break;
        }
        case 154: {
          k1 = 0x00000094;
          break;
        }
        case 155: {
          k1 = 0x000000b7;
          break;
        }
        case 156: {
          k1 = 0x00000086;
          break;
        }
        case 157: {
          k1 = 0x000000f1;
          break;
        }
        case 158: {
          k1 = 0x000000e1;
          break;
        }
        case 159: {
          k1 = 0x000000a9;
          break;
        }
        case 160: {
          k1 = 0x0000004a;
          break;
        }
        case 161: {
          k1 = 0x0000006a;
          break;
        }
        case 162: {
          k1 = 0x00000054;
          break;
        }
        case 163: {
          k1 = 0x0000009a;
          break;
        }
        case 164: {
          k1 = 0x0000006e;
          break;
        }
        case 165: {
          k1 = 0x0000002f;
          break;
        }
        case 166: {
          k1 = 0x00000059;
          break;
        }
        case 167: {
          k1 = 0x00000070;
          break;
        }
        case 168: {
          k1 = 0x0000007e;
          break;
        }
        case 169: {
          k1 = 0x00000055;
          break;
        }
        case 170: {
          k1 = 0x0000007d;
          break;
        }
        case 171: {
          k1 = 0x000000ab;
          break;
        }
        case 172: {
          k1 = 0x000000d1;
          break;
        }
        case 173: {
          k1 = 0x000000ca;
          break;
        }
        case 174: {
          k1 = 0x00000036;
          break;
        }
        case 175: {
          k1 = 0x0000009d;
          break;
        }
        case 176: {
          k1 = 0x0000004d;
          break;
        }
        case 177: {
          k1 = 0x000000c4;
          break;
        }
        case 178: {
          k1 = 0x000000d6;
          break;
        }
        case 179: {
          k1 = 0x000000c2;
          break;
        }
        case 180: {
          k1 = 0x0000000c;
          break;
        }
        case 181: {
          k1 = 0x0000002a;
          break;
        }
        case 182: {
          k1 = 0x000000e4;
          break;
        }
        case 183: {
          k1 = 0x0000005e;
          break;
        }
        case 184: {
          k1 = 0x000000fa;
          break;
        }
        case 185: {
          k1 = 0x000000f6;
          break;
        }
        case 186: {
          k1 = 0x0000007a;
          break;
        }
        case 187: {
          k1 = 0x00000061;
          break;
        }
        case 188: {
          k1 = 0x000000d5;
          break;
        }
        case 189: {
          k1 = 0x0000001a;
          break;
        }
        case 190: {
          k1 = 0x000000d0;
          break;
        }
        case 191: {
          k1 = 0x00000027;
          break;
        }
        case 192: {
          k1 = 0x00000066;
          break;
        }
        case 193: {
          k1 = 0x00000087;
          break;
        }
        case 194: {
          k1 = 0x000000be;
          break;
        }
        case 195: {
          k1 = 0x0000009f;
          break;
        }
        case 196: {
          k1 = 0x000000e7;
          break;
        }
        case 197: {
          k1 = 0x0000005a;
          break;
        }
        case 198: {
          k1 = 0x0000002b;
          break;
        }
        case 199: {
          k1 = 0x0000008d;
          break;
        }
        case 200: {
          k1 = 0x00000011;
          break;
        }
        case 201: {
          k1 = 0x000000ba;
          break;
        }
        case 202: {
          k1 = 0x0000008e;
          break;
        }
        case 203: {
          k1 = 0x00000031;
          break;
        }
        case 204: {
          k1 = 0x00000049;
          break;
        }
        case 205: {
          k1 = 0x0000004f;
          break;
        }
        case 206: {
          k1 = 0x00000022;
          break;
        }
        case 207: {
          k1 = 0x0000000e;
          break;
        }
        case 208: {
          k1 = 0x0000001c;
          break;
        }
        case 209: {
          k1 = 0x00000007;
          break;
        }
        case 210: {
          k1 = 0x000000ad;
          break;
        }
        case 211: {
          k1 = 0x000000f3;
          break;
        }
        case 212: {
          k1 = 0x00000048;
          break;
        }
        case 213: {
          k1 = 0x00000028;
          break;
        }
        case 214: {
          k1 = 0x0000007c;
          break;
        }
        case 215: {
          k1 = 0x000000f0;
          break;
        }
        case 216: {
          k1 = 0x00000088;
          break;
        }
        case 217: {
          k1 = 0x00000040;
          break;
        }
        case 218: {
          k1 = 0x00000046;
          break;
        }
        case 219: {
          k1 = 0x000000c0;
          break;
        }
        case 220: {
          k1 = 0x0000005b;
          break;
        }
        case 221: {
          k1 = 0x0000004e;
          break;
        }
        case 222: {
          k1 = 0x00000072;
          break;
        }
        case 223: {
          k1 = 0x000000cb;
          break;
        }
        case 224: {
          k1 = 0x000000da;
          break;
        }
        case 225: {
          k1 = 0x000000aa;
          break;
        }
        case 226: {
          k1 = 0x000000c5;
          break;
        }
        case 227: {
          k1 = 0x0000006f;
          break;
        }
        case 228: {
          k1 = 0x000000e6;
          break;
        }
        case 229: {
          k1 = 0x000000db;
          break;
        }
        case 230: {
          k1 = 0x00000008;
          break;
        }
        case 231: {
          k1 = 0x00000043;
          break;
        }
        case 232: {
          k1 = 0x000000f5;
          break;
        }
        case 233: {
          k1 = 0x00000047;
          break;
        }
        case 234: {
          k1 = 0x0000009e;
          break;
        }
        case 235: {
          k1 = 0x00000097;
          break;
        }
        case 236: {
          k1 = 0x00000051;
          break;
        }
        case 237: {
          k1 = 0x00000029;
          break;
        }
        case 238: {
          k1 = 0x00000023;
          break;
        }
        case 239: {
          k1 = 0x00000091;
          break;
        }
        case 240: {
          k1 = 0x00000044;
          break;
        }
        case 241: {
          k1 = 0x0000003b;
          break;
        }
        case 242: {
          k1 = 0x000000bb;
          break;
        }
        case 243: {
          k1 = 0x0000002e;
          break;
        }
        case 244: {
          k1 = 0x00000009;
          break;
        }
        case 245: {
          k1 = 0x000000d9;
          break;
        }
        case 246: {
          k1 = 0x00000064;
          break;
        }
        case 247: {
          k1 = 0x000000ff;
          break;
        }
        case 248: {
          k1 = 0x00000024;
          break;
        }
        case 249: {
          k1 = 0x000000a7;
          break;
        }
        case 250: {
          k1 = 0x00000084;
          break;
        }
        case 251: {
          k1 = 0x000000e3;
          break;
        }
        case 252: {
          k1 = 0x000000ef;
          break;
        }
        case 253: {
          k1 = 0x00000012;
          break;
        }
        case 254: {
          k1 = 0x000000ce;
          break;
        }
        default: {
          k1 = 0x0000003f;
          break;
        }
      }// end switch
      // one key byte for even positions, one for odd positions
      int xb = (seed & 0xff) - k1;
      // The subtraction wraps into 0 to 255: a low seed byte of 0x10 with k1 0x20 gives -16, then
      // 240.
      if (xb < 0) {
        xb += 256;
      }
      // The second key byte comes from bits 8 to 15 of seed and wraps the same way.
      int yb = ((seed & 0xffff) >>> 8) - k1;
      if (yb < 0) {
        yb += 256;
      }
      // Each character is XORed with its parity's key byte, which then rotates right by 3 within 8
      // bits and mixes in the just-decoded character, so each output depends on every earlier
      // character of the same parity.
      for (int count = 0; count < ca.length; count++) {
        if ((count % 2) == 0) {
          ca[count] = (char) ((ca[count]) ^ xb);
          xb = ((xb >>> 3 | xb << 5) ^ ca[count]) & 0xff;
        } else {
          ca[count] = (char) ((ca[count]) ^ yb);
          yb = ((yb >>> 3 | yb << 5) ^ ca[count]) & 0xff;
        }
      }
      // Interning makes the cached value the canonical instance for its content.
      DECODED_STRINGS[index] = new String(ca).intern();
    }

    return DECODED_STRINGS[index];
  }// end decode

  static {
    // ChunkLocal provides the ThreadLocal whose per-thread ArrayChunk writeTo uses as its
    // intermediate.
    chunkHolder = new ChunkLocal();
  }
}
