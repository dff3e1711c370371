package com.soldanor.fileserver;

import com.soldanor.base.HandlerException;
import com.soldanor.base.Text;
import com.soldanor.base.log.Logger;
import com.soldanor.base.log.LoggerFactory;
import com.soldanor.base.log.MessageSupplier;
import com.soldanor.session2.ServerContext;
import com.soldanor.client.SettingsRegistry;
import com.soldanor.client.settings.ConnectionSettings;
import com.soldanor.client.settings.HandlerContext;
import com.soldanor.client.settings.RequestInfo;
import com.soldanor.init.ConfigLoader;
import com.soldanor.init.LogLevel;
import com.soldanor.session.ConnectionMode;
import com.soldanor.session.ConnectionPolicy;
import com.soldanor.session.ServerClock;
import com.soldanor.session.SessionException;
import com.soldanor.session.http.HttpResponse;
import com.soldanor.session.http.ResponseHeaders;
import com.soldanor.session.stream.StreamSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public abstract class FileRequestHandler {
   protected final Logger log;

   private static final boolean cacheEnabled;

   private static final File welcomeFile;

   private static final boolean verbose;

   private static final File fallbackFile;

   private static final File notFoundFile;

   private static String serverHeader;

   private static final LoggerFactory loggerFactory;

   public static final FileServerSettings settings;

   private static final String[] stringTable;

   private static final String[] stringCache;

   static {
      // Builds the encoded string table used by decodeString
      String[] table = new String[43];
      int count = 0;
      String data = "";
      int dataLength = "".length();
      char partLength = '\u0016';
      int pos = -1;
      int key = 100;
      boolean lastBlock = false;
      while (true) {
         pos++;
         char[] chars = data.substring(pos, pos + partLength).toCharArray();
         int i = 0;
         do {
            int mask;
            switch (i % 7) {
               case 0:
                  mask = 7;
                  break;
               case 1:
                  mask = 4;
                  break;
               case 2:
                  mask = 32;
                  break;
               case 3:
                  mask = 94;
                  break;
               case 4:
                  mask = 14;
                  break;
               case 5:
                  mask = 102;
                  break;
               default:
                  mask = 50;
                  break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
            i++;
         } while (i < chars.length);
         table[count++] = new String(chars).intern();
         if ((pos += partLength) < dataLength) {
            partLength = data.charAt(pos);
            continue;
         }
         if (lastBlock) {
            break;
         }
         data = "";
         dataLength = "".length();
         partLength = '\u0002';
         pos = -1;
         key = 36;
         lastBlock = true;
      }
      stringTable = table;
      stringCache = new String[43];

      cacheEnabled = ConfigLoader.getBoolean(decodeString(-4865, 229), "", false);
      welcomeFile = ConfigLoader.getFile(decodeString(-4895, 11013), (File) null);
      verbose = ConfigLoader.getBoolean(decodeString(-4866, 28265), "", false);
      fallbackFile = ConfigLoader.getFile(decodeString(-4874, 11677), (File) null);
      notFoundFile = ConfigLoader.getFile(decodeString(-4888, -16483), (File) null);
      loggerFactory = Logger.factory(decodeString(-4918, -1294));
      settings = SettingsRegistry.get(FileServerSettings.class);
   }

   public FileRequestHandler(HandlerContext context) {
      this.log = loggerFactory.getLogger(context);
   }

   public static boolean isServerEnabled(ConnectionSettings cs) {
      return settings.enabled;
   }

   public static boolean matchesFilter(ConnectionSettings cs) {
      return RequestFilter.matches(cs);
   }

   public static boolean isCacheEnabled(ConnectionSettings cs) {
      return cacheEnabled;
   }

   public static boolean isVerbose(ConnectionSettings cs) {
      return verbose;
   }

   public abstract boolean hasContent() throws HandlerException, SessionException, FileServerException;

   public void serve(HttpResponse response) throws HandlerException, SessionException, FileServerException {
      response.setState(4);
      if (this.hasContent()) {
         response.complete();
      }
   }

   public boolean serveConditional(Text reqFile, RequestInfo info, StreamSession streamSession, HttpResponse response, Text reqETag, long lastModified) {
      Date ifModifiedSince = streamSession.getIfModifiedSince();
      if (ifModifiedSince != null && ServerClock.START_TIME.getTime() - ifModifiedSince.getTime() <= 1000L) {
         ResponseHeaders headerWriter = response.getHeaders();
         headerWriter.setStatus(streamSession.getProtocol(), 304, decodeString(-4926, -12860));
         return true;
      }

      try (InputStream content = FileResources.openStream(reqFile, this.log)) {
         return this.sendStream(content, reqFile, info, streamSession, response, reqETag, lastModified);
      } catch (IOException e) {
         this.log.warn(decodeString(-4894, 27905), e);
         return true;
      }
   }

   public boolean serveFile(Text reqFile, RequestInfo info, StreamSession streamSession, HttpResponse response, long lastModified) throws SessionException {
      this.logRequest(streamSession);
      InputStream inputStream = null;

      try {
         File content = FileResources.resolveFile(reqFile, this.log);
         if (content != null) {
            try {
               inputStream = new FileInputStream(content);
            } catch (FileNotFoundException e) {
               this.log.warn(decodeString(-4875, 22512), e);
               inputStream = null;
            }
         }
      } catch (RedirectException redirect) {
         ResponseHeaders headerWriter = response.getHeaders();
         headerWriter.setStatus(streamSession.getProtocol(), 302, decodeString(-4876, -18543));
         String redirectLocation = redirect.getLocation();
         if (!redirectLocation.startsWith("")) {
            redirectLocation = "" + redirectLocation;
         }

         headerWriter.setHeader(decodeString(-4887, -16795), redirectLocation);
         return true;
      }

      try (InputStream input = inputStream) {
         return this.sendStream(input, reqFile, info, streamSession, response, reqFile, lastModified);
      } catch (IOException e) {
         this.log.warn(decodeString(-4884, -11377), e);
         return true;
      }
   }

   protected boolean sendStream(InputStream inputStream, Text reqFile, RequestInfo info, StreamSession streamSession, HttpResponse response, Text reqETag, long lastModified) {
      if (inputStream != null) {
         ResponseHeaders headerWriter = response.getHeaders();
         headerWriter.setStatus(streamSession.getProtocol(), 200, decodeString(-4917, 6225));
         String mime = FileResources.getMimeType(reqFile);
         headerWriter.setContentType(mime, null);
         if (lastModified >= 0L) {
            headerWriter.setLastModified(lastModified);
         } else {
            headerWriter.setDateHeader(decodeString(-4928, 24551), ServerClock.START_TIME);
         }

         try {
            response.setContentLength(inputStream.available());
            FileResources.copy(inputStream, response.getOutput());
            if (ConnectionPolicy.applies(streamSession, info.getContext(), response, this.log)) {
               logTiming(streamSession, response, ConnectionMode.resolve(streamSession, info.getContext(), response, this.log), this.log);
            }
         } catch (IOException e) {
            this.log.warn(decodeString(-4872, 29636), e);
            response.abort();
            inputStream = null;
         }
      }

      if (inputStream != null) {
         return true;
      }

      if (reqETag != null) {
         this.log.info(decodeString(-4891, -5754) + reqFile.truncate(200));
         this.log.info(decodeString(-4880, -12514) + reqETag.truncate(200));
      } else {
         this.log.info(decodeString(-4923, -11952) + reqFile.truncate(200));
      }

      if (this.log.isDebugEnabled()) {
         this.log.log(LogLevel.DEBUG, decodeString(-4927, -31153),
               (MessageSupplier) () -> streamSession.getRequestData().describe());
      }

      serveNotFound(streamSession, response, this.log);
      return false;
   }

   public void serveIndex(StreamSession streamSession, HttpResponse response) throws HandlerException {
      this.logRequest(streamSession);
      if (welcomeFile != null) {
         sendFile(welcomeFile.getAbsolutePath(), streamSession, response, false);
         ResponseHeaders headerWriter = response.getHeaders();
         headerWriter.setContentType(decodeString(-4882, 12415), decodeString(-4867, -19763));
      } else {
         throw new HandlerException(decodeString(-4925, -13438));
      }
   }

   public void serveFallback(StreamSession streamSession, HttpResponse response) throws HandlerException {
      this.logRequest(streamSession);
      if (fallbackFile != null) {
         sendFile(fallbackFile.getAbsolutePath(), streamSession, response, false);
         ResponseHeaders headerWriter = response.getHeaders();
         headerWriter.setContentType(decodeString(-4896, 8842), decodeString(-4877, -21707));
      } else {
         throw new HandlerException(decodeString(-4924, 2542));
      }
   }

   public static void sendFile(String filename, StreamSession streamSession, HttpResponse response, boolean isFallbackFile) throws HandlerException {
      streamFile(filename, streamSession, response, isFallbackFile, false);
   }

   public static void streamFile(String filename, StreamSession streamSession, HttpResponse response, boolean isFallbackFile, boolean isNotFoundFile) throws HandlerException {
      try {
         InputStream content;
         if (isFallbackFile) {
            content = FileResources.openResource(filename);
         } else {
            content = new FileInputStream(new File(filename));
         }

         try (InputStream input = content) {
            if (input == null) {
               throw new HandlerException(filename + decodeString(-4869, 30883));
            }

            ResponseHeaders stats = response.getHeaders();
            if (isNotFoundFile) {
               stats.setStatus(streamSession.getProtocol(), 404, decodeString(-4878, 11870));
            } else {
               stats.setStatus(streamSession.getProtocol(), 200, decodeString(-4893, 22416));
               stats.setDateHeader(decodeString(-4886, -7470), ServerClock.START_TIME);
            }

            response.setContentLength(input.available());
            FileResources.copy(input, response.getOutput());
         }
      } catch (IOException e) {
         throw new HandlerException(decodeString(-4879, -15868) + e.toString());
      }
   }

   public void logResponse(StreamSession streamSession, HttpResponse response, int code) {
      logTiming(streamSession, response, code, this.log);
   }

   public static void logTiming(StreamSession streamSession, HttpResponse response, int code, Logger logger) {
      if (response.getHeaders().isPersistent() && streamSession.isTracked()) {
         try {
            if (response.terminate(code)) {
               logger.debug(decodeString(-4883, -27365));
            }
         } catch (IOException e) {
            logger.warn(decodeString(-4871, -20942), e);
            logger.error(decodeString(-4885, -79));
         }
      }
   }

   public void logRequest(StreamSession streamSession) {
      writeDebugHeaders(streamSession, this.log);
   }

   public static void writeDebugHeaders(StreamSession streamSession, Logger logger) {
      if (logger.isInfoEnabled()) {
         Text line = Text
               .of(decodeString(-4890, 28078))
               .appendText(streamSession.getClientAddress())
               .append(decodeString(-4881, 14826))
               .append(streamSession.getRequestLine().truncate(1000));
         Text otherPluginInfo = streamSession.getRequestData().getPluginInfo();
         if (otherPluginInfo != null && otherPluginInfo.length() > 0) {
            line = line.append("").appendText(otherPluginInfo);
         }

         Text eventPluginInfo = streamSession.getRequestData().getEventInfo();
         if (eventPluginInfo != null && eventPluginInfo.length() > 0) {
            line = line.append(decodeString(-4870, 14278)).appendText(eventPluginInfo);
         }

         logger.info(line.asString());
      }
   }

   public static void serveNotFound(StreamSession streamSession, HttpResponse response, Logger logger) {
      if (notFoundFile != null) {
         String path = notFoundFile.getAbsolutePath();
         File file = new File(path);

         try (InputStream istr = new FileInputStream(file)) {
            ResponseHeaders stats = response.getHeaders();
            stats.setStatus(streamSession.getProtocol(), 404, decodeString(-4920, -22765));
            stats.setContentType(decodeString(-4889, -28585), decodeString(-4867, -19763));
            response.setContentLength(istr.available());
            FileResources.copy(istr, response.getOutput());
            return;
         } catch (Exception e) {
            logger.error(decodeString(-4922, -19351) + e.getMessage() + "");
            response.abort();
         }
      }

      ResponseHeaders headerWriter = response.getHeaders();
      headerWriter.setStatus(streamSession.getProtocol(), 404, decodeString(-4920, -22765));
      headerWriter.setContentType(decodeString(-4921, 9494), decodeString(-4867, -19763));
      if (serverHeader == null) {
         String serverName;
         if (ResponseHeaders.SERVER_IDENTITY.equalsIgnoreCase(decodeString(-4873, 24721))) {
            serverName = ServerContext.current.getProductName().getValue();
            String serverVersion = ServerContext.current.getProductVersion().getValue();
            serverName = serverName + " " + serverVersion;
         } else {
            serverName = ServerContext.current.getLabel(ServerContext.EDITION).getValue();
         }

         String headerContent = decodeString(-4892, -18797) + serverName + decodeString(-4868, 19679);

         // Pads the default page to a minimum size
         for (int delta = 512 - headerContent.length() + 20; delta > 0; --delta) {
            headerContent = headerContent + " ";
         }

         serverHeader = headerContent;
      }

      response.setContentLength(serverHeader.length());
      response.getOutput().write(serverHeader);
   }

   // Decodes and caches the string stored at the slot derived from index
   private static String decodeString(int index, int key) {
      int slot = (index ^ 0xffffece2) & 0xffff;
      if (stringCache[slot] == null) {
         char[] chars = stringTable[slot].toCharArray();
         int seed;
         switch (chars[0] & 0xff) {
            case 0: seed = 212; break;
            case 1: seed = 39; break;
            case 2: seed = 201; break;
            case 3: seed = 34; break;
            case 4: seed = 235; break;
            case 5: seed = 8; break;
            case 6: seed = 65; break;
            case 7: seed = 90; break;
            case 8: seed = 30; break;
            case 9: seed = 180; break;
            case 10: seed = 67; break;
            case 11: seed = 160; break;
            case 12: seed = 226; break;
            case 13: seed = 79; break;
            case 14: seed = 24; break;
            case 15: seed = 98; break;
            case 16: seed = 73; break;
            case 17: seed = 217; break;
            case 18: seed = 155; break;
            case 19: seed = 191; break;
            case 20: seed = 206; break;
            case 21: seed = 104; break;
            case 22: seed = 80; break;
            case 23: seed = 16; break;
            case 24: seed = 216; break;
            case 25: seed = 109; break;
            case 26: seed = 88; break;
            case 27: seed = 118; break;
            case 28: seed = 193; break;
            case 29: seed = 133; break;
            case 30: seed = 68; break;
            case 31: seed = 245; break;
            case 32: seed = 159; break;
            case 33: seed = 44; break;
            case 34: seed = 25; break;
            case 35: seed = 189; break;
            case 36: seed = 7; break;
            case 37: seed = 138; break;
            case 38: seed = 26; break;
            case 39: seed = 218; break;
            case 40: seed = 3; break;
            case 41: seed = 252; break;
            case 42: seed = 157; break;
            case 43: seed = 107; break;
            case 44: seed = 71; break;
            case 45: seed = 129; break;
            case 46: seed = 141; break;
            case 47: seed = 47; break;
            case 48: seed = 186; break;
            case 49: seed = 100; break;
            case 50: seed = 152; break;
            case 51: seed = 74; break;
            case 52: seed = 194; break;
            case 53: seed = 236; break;
            case 54: seed = 219; break;
            case 55: seed = 150; break;
            case 56: seed = 143; break;
            case 57: seed = 45; break;
            case 58: seed = 228; break;
            case 59: seed = 62; break;
            case 60: seed = 249; break;
            case 61: seed = 154; break;
            case 62: seed = 15; break;
            case 63: seed = 128; break;
            case 64: seed = 246; break;
            case 65: seed = 75; break;
            case 66: seed = 103; break;
            case 67: seed = 239; break;
            case 68: seed = 0; break;
            case 69: seed = 134; break;
            case 70: seed = 221; break;
            case 71: seed = 162; break;
            case 72: seed = 169; break;
            case 73: seed = 54; break;
            case 74: seed = 232; break;
            case 75: seed = 86; break;
            case 76: seed = 187; break;
            case 77: seed = 231; break;
            case 78: seed = 227; break;
            case 79: seed = 105; break;
            case 80: seed = 64; break;
            case 81: seed = 1; break;
            case 82: seed = 66; break;
            case 83: seed = 215; break;
            case 84: seed = 213; break;
            case 85: seed = 209; break;
            case 86: seed = 149; break;
            case 87: seed = 29; break;
            case 88: seed = 163; break;
            case 89: seed = 19; break;
            case 90: seed = 173; break;
            case 91: seed = 124; break;
            case 92: seed = 93; break;
            case 93: seed = 185; break;
            case 94: seed = 140; break;
            case 95: seed = 179; break;
            case 96: seed = 20; break;
            case 97: seed = 28; break;
            case 98: seed = 112; break;
            case 99: seed = 224; break;
            case 100: seed = 220; break;
            case 101: seed = 234; break;
            case 102: seed = 230; break;
            case 103: seed = 167; break;
            case 104: seed = 42; break;
            case 105: seed = 14; break;
            case 106: seed = 241; break;
            case 107: seed = 111; break;
            case 108: seed = 94; break;
            case 109: seed = 35; break;
            case 110: seed = 2; break;
            case 111: seed = 87; break;
            case 112: seed = 91; break;
            case 113: seed = 184; break;
            case 114: seed = 13; break;
            case 115: seed = 46; break;
            case 116: seed = 4; break;
            case 117: seed = 92; break;
            case 118: seed = 198; break;
            case 119: seed = 151; break;
            case 120: seed = 244; break;
            case 121: seed = 37; break;
            case 122: seed = 145; break;
            case 123: seed = 6; break;
            case 124: seed = 126; break;
            case 125: seed = 120; break;
            case 126: seed = 240; break;
            case 127: seed = 195; break;
            case 128: seed = 130; break;
            case 129: seed = 242; break;
            case 130: seed = 210; break;
            case 131: seed = 17; break;
            case 132: seed = 192; break;
            case 133: seed = 214; break;
            case 134: seed = 205; break;
            case 135: seed = 83; break;
            case 136: seed = 196; break;
            case 137: seed = 211; break;
            case 138: seed = 137; break;
            case 139: seed = 5; break;
            case 140: seed = 63; break;
            case 141: seed = 165; break;
            case 142: seed = 153; break;
            case 143: seed = 135; break;
            case 144: seed = 95; break;
            case 145: seed = 61; break;
            case 146: seed = 97; break;
            case 147: seed = 78; break;
            case 148: seed = 59; break;
            case 149: seed = 238; break;
            case 150: seed = 69; break;
            case 151: seed = 84; break;
            case 152: seed = 122; break;
            case 153: seed = 203; break;
            case 154: seed = 38; break;
            case 155: seed = 175; break;
            case 156: seed = 161; break;
            case 157: seed = 131; break;
            case 158: seed = 33; break;
            case 159: seed = 58; break;
            case 160: seed = 248; break;
            case 161: seed = 188; break;
            case 162: seed = 32; break;
            case 163: seed = 119; break;
            case 164: seed = 96; break;
            case 165: seed = 204; break;
            case 166: seed = 139; break;
            case 167: seed = 52; break;
            case 168: seed = 200; break;
            case 169: seed = 49; break;
            case 170: seed = 10; break;
            case 171: seed = 156; break;
            case 172: seed = 81; break;
            case 173: seed = 190; break;
            case 174: seed = 27; break;
            case 175: seed = 247; break;
            case 176: seed = 82; break;
            case 177: seed = 146; break;
            case 178: seed = 158; break;
            case 179: seed = 123; break;
            case 180: seed = 50; break;
            case 181: seed = 148; break;
            case 182: seed = 108; break;
            case 183: seed = 99; break;
            case 184: seed = 182; break;
            case 185: seed = 115; break;
            case 186: seed = 21; break;
            case 187: seed = 176; break;
            case 188: seed = 113; break;
            case 189: seed = 121; break;
            case 190: seed = 237; break;
            case 191: seed = 23; break;
            case 192: seed = 114; break;
            case 193: seed = 9; break;
            case 194: seed = 31; break;
            case 195: seed = 171; break;
            case 196: seed = 117; break;
            case 197: seed = 48; break;
            case 198: seed = 142; break;
            case 199: seed = 53; break;
            case 200: seed = 18; break;
            case 201: seed = 222; break;
            case 202: seed = 116; break;
            case 203: seed = 170; break;
            case 204: seed = 174; break;
            case 205: seed = 144; break;
            case 206: seed = 147; break;
            case 207: seed = 40; break;
            case 208: seed = 208; break;
            case 209: seed = 178; break;
            case 210: seed = 89; break;
            case 211: seed = 127; break;
            case 212: seed = 255; break;
            case 213: seed = 233; break;
            case 214: seed = 51; break;
            case 215: seed = 183; break;
            case 216: seed = 168; break;
            case 217: seed = 251; break;
            case 218: seed = 60; break;
            case 219: seed = 250; break;
            case 220: seed = 70; break;
            case 221: seed = 101; break;
            case 222: seed = 85; break;
            case 223: seed = 12; break;
            case 224: seed = 57; break;
            case 225: seed = 36; break;
            case 226: seed = 132; break;
            case 227: seed = 136; break;
            case 228: seed = 225; break;
            case 229: seed = 172; break;
            case 230: seed = 223; break;
            case 231: seed = 110; break;
            case 232: seed = 22; break;
            case 233: seed = 77; break;
            case 234: seed = 253; break;
            case 235: seed = 197; break;
            case 236: seed = 177; break;
            case 237: seed = 207; break;
            case 238: seed = 55; break;
            case 239: seed = 125; break;
            case 240: seed = 106; break;
            case 241: seed = 41; break;
            case 242: seed = 76; break;
            case 243: seed = 243; break;
            case 244: seed = 164; break;
            case 245: seed = 181; break;
            case 246: seed = 254; break;
            case 247: seed = 166; break;
            case 248: seed = 72; break;
            case 249: seed = 102; break;
            case 250: seed = 229; break;
            case 251: seed = 11; break;
            case 252: seed = 56; break;
            case 253: seed = 202; break;
            case 254: seed = 199; break;
            default: seed = 43; break;
         }

         int evenKey = (key & 0xff) - seed;
         if (evenKey < 0) {
            evenKey += 256;
         }

         int oddKey = ((key & 0xffff) >>> 8) - seed;
         if (oddKey < 0) {
            oddKey += 256;
         }

         for (int i = 0; i < chars.length; i++) {
            if (i % 2 == 0) {
               chars[i] = (char) (chars[i] ^ evenKey);
               evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
            } else {
               chars[i] = (char) (chars[i] ^ oddKey);
               oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
            }
         }

         stringCache[slot] = new String(chars).intern();
      }

      return stringCache[slot];
   }
}
