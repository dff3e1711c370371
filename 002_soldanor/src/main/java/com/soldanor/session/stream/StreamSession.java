package com.soldanor.session.stream;

import com.soldanor.client.settings.ClientSettings;
import com.soldanor.session.BaseSession;
import com.soldanor.session.SessionException;
import com.soldanor.session.SessionPolicy;
import com.soldanor.session.stream.chunked.ChunkedConnection;
import com.soldanor.session.stream.chunked.ChunkedException;
import com.soldanor.session.stream.chunked.HeaderSet;
import com.soldanor.session.stream.chunked.Item;
import com.soldanor.session.stream.chunked.Metadata;
import com.soldanor.session.stream.chunked.ParseException;
import com.soldanor.session.stream.chunked.Property;
import com.soldanor.session.stream.chunked.SessionOpener;
import com.soldanor.session.stream.chunked.StatusException;
import com.soldanor.session.stream.chunked.ValueParser;
import com.soldanor.util.Value;
import com.soldanor.util.log.Logger;

import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * Session bound to a specific connection.
 */
public class StreamSession extends BaseSession {

  /**
   * The connection tied to the session.
   */
  private final ChunkedConnection connection;

  /**
   * The underlying session, if any.
   * The instance is null until {@link #openSession(ClientSettings) openSession} first succeeds.
   */
  private Session session;

  /**
   * The error caught by {@link #openSession(ClientSettings) openSession}, if any.
   * The session then stays null.
   */
  private SessionException error;

  /**
   * Whether the headers and metadata have been parsed and cached.
   */
  private boolean initialized = false;

  /**
   * The cached headers.
   */
  private HeaderSet headers;

  /**
   * The cached metadata.
   */
  private Metadata metadata;

  /**
   * The special value used to denote that the loadSettings value
   * has not been cached yet.
   */
  private static final Value unsetValue = Value.EMPTY;

  /**
   * The value cached by {@link #loadSettings()}, if that method is called.
   */
  private Value cachedValue = unsetValue;

  /**
   * The object used to log messages.
   */
  public final Logger logger;

  /**
   * The encoded string constants, indexed by slot.
   */
  private static final String[] encodedStrings;

  /**
   * The string constants decoded so far, indexed by slot.
   */
  private static final String[] decodedStrings;

  static {
    String[] strings = new String[38];
    int count = 0;
    String blob = "";
    int length = blob.length();
    int chunkLength = '1';
    int position = -1;
    int factor = 6;
    boolean secondBlob = false;
    while (true) {
      position++;
      char[] chars = blob.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        int key;
        switch (index % 7) {
          case 0: key = 89; break;
          case 1: key = 93; break;
          case 2: key = 85; break;
          case 3: key = 52; break;
          case 4: key = 16; break;
          case 5: key = 121; break;
          default: key = 124; break;
        }
        chars[index] = (char) (chars[index] ^ (factor ^ key));
        index++;
      } while (index < chars.length);
      strings[count++] = new String(chars).intern();
      if ((position += chunkLength) < length) {
        chunkLength = blob.charAt(position);
        continue;
      }
      if (secondBlob) {
        break;
      }
      blob = "";
      length = blob.length();
      chunkLength = '\u0007';
      position = -1;
      factor = 22;
      secondBlob = true;
    }
    encodedStrings = strings;
    decodedStrings = new String[38];
  }

  public StreamSession(ChunkedConnection connection, Logger logger) {
    this.connection = connection;
    this.logger = logger;
  }

  public Session openSession(ClientSettings clientSettings) throws SessionException {
    if (error != null) {
      throw new SessionException(error);
    }
    if (session != null) {
      return session;
    }

    SessionOpener opener = new SessionOpener(true);
    try {

      if (connection.getClientId() != null) {

        assert cachedValue != unsetValue;
        try {
          opener.init(connection, cachedValue != null);
        } catch (ChunkedException e) {
          logger.warn(e.getMessage());
          opener = new SessionOpener(true); // reset
          opener.init(connection, true);
        }

      } else {

        opener.init(connection, false);
      }

    } catch (ChunkedException e) {
      assert false;
      throw new RuntimeException(decode(3721, 24011), e);
    } catch (SessionException e) {
      error = e;
      throw e;
    }

    session = new Session(this, opener, clientSettings);
    return session;
  }

  @Override
  public Session getSession() {
    assert session != null || error != null;
    return error != null ? null : session;
  }

  @Override
  public boolean isBound() {
    return getStatus().equals(decode(3743, 10071));
  }

  @Override
  public boolean isPassive() {
    return false;
  }

  @Override
  public boolean isSupported() {
    return true;
  }

  @Override
  public boolean isPaused() {
    return hasStatus(decode(3715, 19387));
  }

  @Override
  public boolean isConnected() {
    try {
      return isAllowed(decode(3732, -21453));
    } catch (StatusException e) {
      return false;
    }
  }

  @Override
  public Context getContext() {
    return connection.getContext();
  }

  @Override
  public Value getState() {
    return connection.getState();
  }

  public boolean isReady() {
    return connection.isReady();
  }

  public void reset() {
    connection.getContext().clear();
  }

  public Value getField(String key) {
    return connection.findField(key);
  }

  public Value getValue(String valueName) {
    Item item = connection.findItem(valueName);
    return item == null ? null : item.getValue();
  }

  public boolean fieldContains(String key, String valueName) {
    Item item = connection.findItem(key);
    return item == null ? false : item.contains(valueName);
  }

  public Long getLongValue() throws StatusException {
    Value value = connection.findField(decode(3719, -24953));
    try {
      return ValueParser.parseLong(value);
    } catch (ParseException e) {
      throw new StatusException(this.toText(),
          decode(3729, 5806) + value.truncate(30)
                  + decode(3735, -9305) + e.getMessage());
    }
  }

  public Value getStatusField(String key) {
    return getContext().get(key);
  }

  public boolean canReconnect() {
    if (connection.isAnonymous()) {
      return fieldContains(decode(3775, -4452), decode(3725, -8205));
    }
    if (connection.isRecoverable()) {
      return !fieldContains(decode(3734, -8091), decode(3713, -714));
    }
    return false;
  }

  public boolean isAllowed(String status) throws StatusException {
    if (fieldContains(decode(3740, -5404), status)) {
      if (connection.isAnonymous()) {
        logger.warn(decode(3722, -7226));
        return false;
      }
      if (fieldContains(decode(3734, -8091), decode(3727, 2008))) {
        return true;
      }
      throw new StatusException(connection.getDescription(),
          decode(3730, 3853));
    } else {
      return false;
    }
  }

  public Date getLastUpdate() {
    Value value = connection.findField(decode(3726, -1320));
    return value == null ? null : value.convert(new DateConverter(this));
  }

  public Value getBinding() {
    Property property = connection.findProperty(decode(3741, 22936));
    return property == null ? null : property.getRawValue();
  }

  public Value loadSettings() throws ParseException {
    if (cachedValue != unsetValue) {
      return cachedValue;
    }

    Property property = connection.findProperty(decode(3720, -25823));
    if (property == null) {
      logger.info(decode(3742, 26148) + StandardCharsets.ISO_8859_1);
      cachedValue = null;
    } else {
      cachedValue = property.lookup(decode(3771, -13323), true);
      Value value = property.getRawValue();
      if (value.includes(decode(3731, -10419))) {
        if (cachedValue == null) {
          logger.error(decode(3718, 24849) + StandardCharsets.ISO_8859_1);
        }
      } else if (cachedValue == null) {
        logger.info(decode(3712, 17017) + StandardCharsets.ISO_8859_1
            + decode(3728, 1325) + value.truncate(100));
      } else {
        logger.error(decode(3716, 4965) + cachedValue.truncate(50) + decode(3772, 29518)
            + value.truncate(100));
      }
    }
    return cachedValue;
  }

  private void refresh() {
    Item header = connection.findItem(decode(3737, 9840));
    if (header == null) {
      metadata = null;
    } else {
      if (connection.isAnonymous()) {
        logger.warn(decode(3723, -19704));
      }
      metadata = header.getMetadata();
    }

    Item item = connection.findItem(decode(3714, -8785));
    if (item == null) {
      headers = null;
    } else {
      headers = item.getHeaders();
      if (headers.isEmpty() || headers.containsName(decode(3774, -7770))) {
        headers = null;
      }
    }

    if (metadata != null) {
      if (metadata.isBlank()) {
        metadata = null;
      } else if (!metadata.hasKey(decode(3770, -15161))
          && metadata.hasChild(decode(3773, 11814))) {
        Metadata internals = metadata.getChild(decode(3773, 11814));
        assert internals != null;
        assert !internals.isBlank();
        Value hv = internals.getHeaderValue();
        if (hv != null) {
          if (headers == null) {
            headers = new HeaderSet();
          }
          headers.add(hv);
          metadata = metadata.removeChild(decode(3773, 11814));
          assert metadata != null;
        }
      }
    }

    initialized = true;
  }

  public Metadata getMetadata() {
    if (!initialized) {
      refresh();
    }
    return metadata;
  }

  public HeaderSet getHeaders() {
    if (!initialized) {
      refresh();
    }
    return headers;
  }

  public boolean hasPositiveCount() {

    Item item = connection.findItem(decode(3739, -5197));
    if (item != null) {
      String name = decode(3724, 16358);
      Property property = item.getProperty(name);
      if (property == null) {
        name = "";
        property = item.getProperty(name);
      }

      if (property != null) {
        Integer value = null;
        try {
          value = property.getInt(true);
        } catch (ParseException e) {
          logger.warn(decode(3717, 1100) + e.getMessage() + "");
          return false;
        }
        return value == null ? true : value.intValue() > 0;
      }
    }

    return false;
  }

  public Value getStatus() {
    return connection.getStatus();
  }

  /**
   * Return the backing connection.
   *
   * @return The backing connection.
   */
  public ChunkedConnection getConnection() {
    return connection;
  }

  public final String describeState(String status, ClientSettings settings) {
    if (connection.isAnonymous()) {
      return decode(3738, 8757);
    }
    if (SessionPolicy.isRestricted(this, settings)) {
      return decode(3736, 14026);
    }
    if (SessionPolicy.isLimited(this, settings)) {
      return decode(3733, -21676);
    }
    if (status != null) {
      return status;
    }
    return connection.getStatusText();
  }

  /**
   * Returns a description of the current session status.
   */
  public final String toText() {
    return describeState((String) null, (ClientSettings) null);
  }

  /**
   * Decodes the string constant stored under the given id, caching the result.
   */
  private static String decode(int id, int seed) {
    int slot = (id ^ 0xe9e) & 0xffff;
    if (decodedStrings[slot] == null) {
      char[] chars = encodedStrings[slot].toCharArray();
      int shift;
      switch (chars[0] & 0xff) {
        case 0: shift = 189; break;
        case 1: shift = 234; break;
        case 2: shift = 105; break;
        case 3: shift = 141; break;
        case 4: shift = 69; break;
        case 5: shift = 214; break;
        case 6: shift = 34; break;
        case 7: shift = 190; break;
        case 8: shift = 52; break;
        case 9: shift = 250; break;
        case 10: shift = 207; break;
        case 11: shift = 213; break;
        case 12: shift = 178; break;
        case 13: shift = 208; break;
        case 14: shift = 42; break;
        case 15: shift = 94; break;
        case 16: shift = 4; break;
        case 17: shift = 199; break;
        case 18: shift = 132; break;
        case 19: shift = 108; break;
        case 20: shift = 151; break;
        case 21: shift = 100; break;
        case 22: shift = 23; break;
        case 23: shift = 13; break;
        case 24: shift = 53; break;
        case 25: shift = 225; break;
        case 26: shift = 201; break;
        case 27: shift = 229; break;
        case 28: shift = 177; break;
        case 29: shift = 101; break;
        case 30: shift = 243; break;
        case 31: shift = 26; break;
        case 32: shift = 73; break;
        case 33: shift = 170; break;
        case 34: shift = 202; break;
        case 35: shift = 240; break;
        case 36: shift = 95; break;
        case 37: shift = 127; break;
        case 38: shift = 124; break;
        case 39: shift = 254; break;
        case 40: shift = 216; break;
        case 41: shift = 49; break;
        case 42: shift = 187; break;
        case 43: shift = 30; break;
        case 44: shift = 120; break;
        case 45: shift = 97; break;
        case 46: shift = 148; break;
        case 47: shift = 3; break;
        case 48: shift = 98; break;
        case 49: shift = 172; break;
        case 50: shift = 27; break;
        case 51: shift = 16; break;
        case 52: shift = 14; break;
        case 53: shift = 47; break;
        case 54: shift = 230; break;
        case 55: shift = 72; break;
        case 56: shift = 184; break;
        case 57: shift = 137; break;
        case 58: shift = 179; break;
        case 59: shift = 193; break;
        case 60: shift = 113; break;
        case 61: shift = 198; break;
        case 62: shift = 63; break;
        case 63: shift = 165; break;
        case 64: shift = 166; break;
        case 65: shift = 231; break;
        case 66: shift = 77; break;
        case 67: shift = 107; break;
        case 68: shift = 96; break;
        case 69: shift = 85; break;
        case 70: shift = 150; break;
        case 71: shift = 206; break;
        case 72: shift = 78; break;
        case 73: shift = 35; break;
        case 74: shift = 36; break;
        case 75: shift = 80; break;
        case 76: shift = 128; break;
        case 77: shift = 181; break;
        case 78: shift = 217; break;
        case 79: shift = 138; break;
        case 80: shift = 197; break;
        case 81: shift = 245; break;
        case 82: shift = 82; break;
        case 83: shift = 169; break;
        case 84: shift = 244; break;
        case 85: shift = 17; break;
        case 86: shift = 168; break;
        case 87: shift = 119; break;
        case 88: shift = 221; break;
        case 89: shift = 205; break;
        case 90: shift = 115; break;
        case 91: shift = 89; break;
        case 92: shift = 32; break;
        case 93: shift = 71; break;
        case 94: shift = 209; break;
        case 95: shift = 156; break;
        case 96: shift = 67; break;
        case 97: shift = 255; break;
        case 98: shift = 160; break;
        case 99: shift = 125; break;
        case 100: shift = 116; break;
        case 101: shift = 195; break;
        case 102: shift = 76; break;
        case 103: shift = 121; break;
        case 104: shift = 163; break;
        case 105: shift = 118; break;
        case 106: shift = 38; break;
        case 107: shift = 29; break;
        case 108: shift = 211; break;
        case 109: shift = 238; break;
        case 110: shift = 171; break;
        case 111: shift = 212; break;
        case 112: shift = 79; break;
        case 113: shift = 57; break;
        case 114: shift = 227; break;
        case 115: shift = 135; break;
        case 116: shift = 139; break;
        case 117: shift = 218; break;
        case 118: shift = 153; break;
        case 119: shift = 247; break;
        case 120: shift = 164; break;
        case 121: shift = 146; break;
        case 122: shift = 237; break;
        case 123: shift = 90; break;
        case 124: shift = 130; break;
        case 125: shift = 81; break;
        case 126: shift = 74; break;
        case 127: shift = 25; break;
        case 128: shift = 159; break;
        case 129: shift = 191; break;
        case 130: shift = 68; break;
        case 131: shift = 86; break;
        case 132: shift = 41; break;
        case 133: shift = 192; break;
        case 134: shift = 182; break;
        case 135: shift = 133; break;
        case 136: shift = 6; break;
        case 137: shift = 21; break;
        case 138: shift = 249; break;
        case 139: shift = 87; break;
        case 140: shift = 2; break;
        case 141: shift = 185; break;
        case 142: shift = 92; break;
        case 143: shift = 62; break;
        case 144: shift = 131; break;
        case 145: shift = 91; break;
        case 146: shift = 246; break;
        case 147: shift = 174; break;
        case 148: shift = 161; break;
        case 149: shift = 109; break;
        case 150: shift = 7; break;
        case 151: shift = 83; break;
        case 152: shift = 70; break;
        case 153: shift = 1; break;
        case 154: shift = 204; break;
        case 155: shift = 99; break;
        case 156: shift = 228; break;
        case 157: shift = 48; break;
        case 158: shift = 253; break;
        case 159: shift = 93; break;
        case 160: shift = 248; break;
        case 161: shift = 122; break;
        case 162: shift = 210; break;
        case 163: shift = 194; break;
        case 164: shift = 46; break;
        case 165: shift = 44; break;
        case 166: shift = 0; break;
        case 167: shift = 10; break;
        case 168: shift = 31; break;
        case 169: shift = 24; break;
        case 170: shift = 200; break;
        case 171: shift = 20; break;
        case 172: shift = 11; break;
        case 173: shift = 167; break;
        case 174: shift = 114; break;
        case 175: shift = 39; break;
        case 176: shift = 66; break;
        case 177: shift = 22; break;
        case 178: shift = 175; break;
        case 179: shift = 155; break;
        case 180: shift = 9; break;
        case 181: shift = 129; break;
        case 182: shift = 60; break;
        case 183: shift = 222; break;
        case 184: shift = 28; break;
        case 185: shift = 251; break;
        case 186: shift = 242; break;
        case 187: shift = 140; break;
        case 188: shift = 180; break;
        case 189: shift = 37; break;
        case 190: shift = 154; break;
        case 191: shift = 12; break;
        case 192: shift = 18; break;
        case 193: shift = 103; break;
        case 194: shift = 239; break;
        case 195: shift = 40; break;
        case 196: shift = 65; break;
        case 197: shift = 123; break;
        case 198: shift = 5; break;
        case 199: shift = 33; break;
        case 200: shift = 45; break;
        case 201: shift = 51; break;
        case 202: shift = 43; break;
        case 203: shift = 111; break;
        case 204: shift = 56; break;
        case 205: shift = 203; break;
        case 206: shift = 84; break;
        case 207: shift = 162; break;
        case 208: shift = 61; break;
        case 209: shift = 186; break;
        case 210: shift = 147; break;
        case 211: shift = 54; break;
        case 212: shift = 152; break;
        case 213: shift = 15; break;
        case 214: shift = 219; break;
        case 215: shift = 145; break;
        case 216: shift = 196; break;
        case 217: shift = 134; break;
        case 218: shift = 106; break;
        case 219: shift = 110; break;
        case 220: shift = 157; break;
        case 221: shift = 8; break;
        case 222: shift = 241; break;
        case 223: shift = 173; break;
        case 224: shift = 117; break;
        case 225: shift = 59; break;
        case 226: shift = 126; break;
        case 227: shift = 112; break;
        case 228: shift = 144; break;
        case 229: shift = 183; break;
        case 230: shift = 176; break;
        case 231: shift = 224; break;
        case 232: shift = 75; break;
        case 233: shift = 88; break;
        case 234: shift = 188; break;
        case 235: shift = 143; break;
        case 236: shift = 104; break;
        case 237: shift = 236; break;
        case 238: shift = 58; break;
        case 239: shift = 252; break;
        case 240: shift = 158; break;
        case 241: shift = 233; break;
        case 242: shift = 136; break;
        case 243: shift = 235; break;
        case 244: shift = 226; break;
        case 245: shift = 19; break;
        case 246: shift = 215; break;
        case 247: shift = 149; break;
        case 248: shift = 220; break;
        case 249: shift = 64; break;
        case 250: shift = 50; break;
        case 251: shift = 142; break;
        case 252: shift = 55; break;
        case 253: shift = 232; break;
        case 254: shift = 102; break;
        default: shift = 223; break;
      }
      int low = (seed & 0xff) - shift;
      if (low < 0) {
        low += 256;
      }
      int high = ((seed & 0xffff) >>> 8) - shift;
      if (high < 0) {
        high += 256;
      }
      for (int index = 0; index < chars.length; index++) {
        if (index % 2 == 0) {
          chars[index] = (char) (chars[index] ^ low);
          low = ((low >>> 3 | low << 5) ^ chars[index]) & 0xff;
        } else {
          chars[index] = (char) (chars[index] ^ high);
          high = ((high >>> 3 | high << 5) ^ chars[index]) & 0xff;
        }
      }
      decodedStrings[slot] = new String(chars).intern();
    }
    return decodedStrings[slot];
  }
}
