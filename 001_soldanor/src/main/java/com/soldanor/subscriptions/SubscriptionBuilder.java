package com.soldanor.subscriptions;

import com.soldanor.common.ConfigException;
import com.soldanor.util.MimeType;
import com.soldanor.d.s.ItemGroup;
import com.soldanor.scheduler.ConnectionHost;
import com.soldanor.map.AbstractEventBase;
import com.soldanor.map.ClientContext;
import com.soldanor.map.ItemUpdate;
import com.soldanor.data.map.MapException;
import com.soldanor.map.ProviderRegistry;
import com.soldanor.data.map.Session;
import com.soldanor.h.subscription.Notification;
import com.soldanor.h.subscription.SubscriptionGroup;
import com.soldanor.h.subscription.TableSubscription;
import com.soldanor.init.BaseException;
import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.protocol.RequestData;
import com.soldanor.protocol.TableRequest;
import com.soldanor.protocol.errors.ItemRequestException;
import com.soldanor.protocol.errors.KeyFieldException;
import com.soldanor.protocol.errors.SubscriptionException2;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

public class SubscriptionBuilder {

    public final static String EMPTY = new String("");

    private ClientContext schema;
    private LinkedList<SubscriptionGroup> items;
    private LinkedList<String> itemNames;
    private final MimeType settings;

    private static AtomicInteger counter=new AtomicInteger(-1);

    private ItemSubscriber subscriber;

    
    public static SubscriptionBuilder create(Session client, int itemNumber, MimeType prefix, MimeType namePrefix, String[] groups, int[] indexes, long[] itemKeys, MimeType keyPrefix, String[] itemNames, MimeType itemListKey,MimeType dataAdapter,Boolean snapshotEnabled, Boolean acksEnabled, Integer maxFrequency, Boolean return_heartbeats,Boolean schemaProvided, boolean now, ConnectionHost sink) throws KeyFieldException, SubscriptionException2, ConfigException {
        SubscriptionBuilder builder = new SubscriptionBuilder(MimeType.parse(decodeString(9352, -2827)));
        builder.items = new LinkedList<SubscriptionGroup>();
        ClientContext context = builder.lookupSchema(client,itemListKey);
        SubscriptionGroup group = SubscriptionGroup.create(itemNumber, EMPTY,prefix, namePrefix, groups, indexes, itemKeys, keyPrefix, itemNames,context,dataAdapter,snapshotEnabled,acksEnabled, maxFrequency, return_heartbeats, schemaProvided, now, sink);
        builder.items.add(group);
        builder.schema = context;
        builder.itemNames = null;
        return builder;
    }
    
    public static SubscriptionBuilder createSingle(int itemNumber, ConnectionHost sink) {
        SubscriptionBuilder builder = new SubscriptionBuilder(MimeType.parse(decodeString(9373, 15493)));
        builder.items = new LinkedList<SubscriptionGroup>();
        SubscriptionGroup group = new SubscriptionGroup(itemNumber, null);
        builder.items.add(group);
        group.setSink(sink);
        return builder;
    }

    public SubscriptionBuilder(MimeType settings) {
        this.settings = settings;
    }

    
    public void initItems(RequestData prefix, Notification notification, TableRequest flushMaxDelay) throws KeyFieldException, SubscriptionException2 {
        Integer itemsNumber;
        boolean isCommandMode=flushMaxDelay.isCommandMode(); //check command/non-command mode
        try {
            itemNames=new LinkedList<String>();
            if (isMergeOrDistinct()) {
                if (isSingleItem()) {
                    itemsNumber=counter.getAndDecrement();
                } else {
                    itemsNumber=isCommandMode?ParameterParser.getInteger(prefix, decodeString(9393, -19522), false):ParameterParser.getInteger(prefix, decodeString(9349, -19668), false);
                    if (itemsNumber==null) {
                        items=null;
                        return;
                    }
                }
            } else {
                itemsNumber=isCommandMode?ParameterParser.getInteger(prefix, decodeString(9356, 11263), false):ParameterParser.getInteger(prefix, decodeString(9391, -17098), false);
            }
        } catch (KeyFieldException ex) {
            throw wrap(ex);
        }
        try {
            if (itemsNumber!=null) {
                items=new LinkedList<SubscriptionGroup>();
                createItem(prefix, notification, itemsNumber, isCommandMode);
                return;
            }
            itemsNumber=isCommandMode?ParameterParser.getInteger(prefix, decodeString(9402, 29433), false):ParameterParser.getInteger(prefix, decodeString(9380, -10186), false);
            if (itemsNumber!=null) {
                if (isCommandMode) {
                    if (prefix.hasDefaultItems()) {
                        items=new LinkedList<SubscriptionGroup>();
                        addDefaultItems(prefix, notification);
                        return;
                    } else {
                        throw new SubscriptionException2(decodeString(9400, 32407));
                    }
                } else {
                    items=new LinkedList<SubscriptionGroup>();
                    addIndexedItems(prefix, notification);
                    return;
                }
            } else {
                if (isCommandMode) {
                    items=null;
                    return;
                }
            }
            itemsNumber=ParameterParser.getInteger(prefix, decodeString(9370, 12349),false);
            if (itemsNumber!=null) {
                items=new LinkedList<SubscriptionGroup>();
                createItemRange(prefix, notification, itemsNumber.intValue());
                return;
            }
            itemsNumber=ParameterParser.getInteger(prefix, decodeString(9351, 27606),false);
            if (itemsNumber!=null) {
                items=new LinkedList<SubscriptionGroup>();
                addItemSeries(prefix, notification);
                return;
            }
            items=null;
        } catch (KeyFieldException ex) {
            throw wrap(ex);
        }
    }
    
    public void replaceItem(SubscriptionGroup prev, SubscriptionGroup with) {
        for(int i=0;i<items.size();i++) {
            if (items.get(i)==prev)
                items.set(i, with);
        }
    }
 
    public void subscribe(RequestData prefix, Notification notification, String requestId, ConnectionHost sink, TableRequest flushMaxDelay) throws KeyFieldException, SubscriptionException2, ConfigException, MapException, AbstractEventBase, ItemUpdate {
        if (items==null) return; //nothing to subscribe
        try{
            if (isSingleItem()) {
                if (flushMaxDelay.isCommandMode()) {
                    subscriber = new ItemSubscriber(prefix, notification, EMPTY, true, false);
                } else {
                    subscriber = new ItemSubscriber(prefix, notification, EMPTY, false, true);
                }
            }
        }catch (KeyFieldException ex) {
            throw wrap(ex);
        }
        Iterator<String> itemsNameIter=itemNames.iterator();
        for (SubscriptionGroup group : items) {      
            group.setSink(sink);
            if (isCommand()) {
                assert !group.isEmpty();
                try {
                    Iterator<?> subscriptions = group.iterator();
                    while (subscriptions.hasNext()) {
                        TableSubscription subscription = (TableSubscription) subscriptions.next();
                        subscription.subscribe(notification, requestId, ItemSubscription.Type.DEFAULT == ItemSubscription.Type.SNAPSHOT, prefix.getLogger());
                        String itemName = itemsNameIter.next();
                        ItemSubscription newSubscription = new ItemSubscription(prefix, notification, itemName, flushMaxDelay);
                        if (isMergeOrDistinct()) {
                            if (subscription.getMode()!=Mode.MERGE && subscription.getMode()!=Mode.DISTINCT) {
                                throw new KeyFieldException(decodeString(9382, 11494), ErrorCodes.MODE_ERROR);
                            }
                            if (newSubscription.isRejected()) {
                                throw new KeyFieldException(decodeString(9366, -3829), ErrorCodes.STATE_ERROR);
                            }
                        }
                        newSubscription.start(notification, subscription);
                    }
                } catch (KeyFieldException ex) {
                    ex.release(group);
                    throw ex;
                }
            } else {
                assert group.isEmpty() || (isSingleItem() && isMergeOrDistinct());
            }
        }
        itemNames=null;//no more needed
    }
    
    public void unsubscribe(Notification notification) throws KeyFieldException, SubscriptionException2, MapException, AbstractEventBase {
        assert subscriber!=null;
        Iterator<SubscriptionGroup> groups = iterateItems();
        while (groups.hasNext()) {
            Iterator<?> subscriptions = groups.next().iterator();
            while (subscriptions.hasNext()) {
                subscriber.unsubscribe(notification, (TableSubscription) subscriptions.next());
            }
        }
    }
    
    private SubscriptionGroup createItem(RequestData prefix, Notification notification, int itemKey, boolean commandMode) throws KeyFieldException, SubscriptionException2 {
        Integer gid = ParameterParser.getInteger(prefix, decodeString(9398, -7426), false);
        SubscriptionGroup group = new SubscriptionGroup(itemKey, gid==null?null:new ItemGroup(gid.intValue()));
        Integer priority = ParameterParser.getInteger(prefix, decodeString(9347, 23287), false);
        if (priority!=null) group.setPriority(priority);
        items.add(group);
        try {
            if (isCommand() || (isSingleItem() && isMergeOrDistinct())) {
                TableSubscription s = createItemEntry(prefix, notification, 1, EMPTY, commandMode);
                if(s!=null) {
                    group.add(s);
                    itemNames.add(EMPTY);
                    this.schema=s.getContext();
                } else {
                    throw new SubscriptionException2(decodeString(9397, -8153));
                }
            }
        } catch (KeyFieldException ex) {
            ex.release(group);
            throw ex;
        }
        return group;
    }    
    
    private SubscriptionGroup createItemRange(RequestData prefix, Notification notification, int itemGroup) throws KeyFieldException, SubscriptionException2  {        
        Integer gid = ParameterParser.getInteger(prefix, decodeString(9359, 23871), false);
        SubscriptionGroup group = new SubscriptionGroup(itemGroup, gid==null?null:new ItemGroup(gid.intValue()));
        Integer priority = ParameterParser.getInteger(prefix, decodeString(9383, -11651), false);
        if (priority!=null) group.setPriority(priority);
        items.add(group);
        
        if (isCommand()) {
            int i=1;
            try {
                String itemName;
                do {
                    itemName=Integer.toString(i);
                    TableSubscription s;
                    try {
                      s = createItemEntry(prefix, notification, i, itemName, false);
                    } catch (SubscriptionException2 ex) {
                        throw new SubscriptionException2(ex.getMessage()+decodeString(9346, -20645)+itemName);
                    }
                    if (s!=null) {
                        group.add(s);
                        itemNames.add(itemName);
                    } else {
                        if (i==1) {
                            throw new SubscriptionException2(decodeString(9387, 25247));
                        } else {
                            break;
                        }
                    }
                    i++;
                } while (true);
            } catch (KeyFieldException ex) {
                ex.release(group);
                throw ex;
            }
        } else {
            assert !isSingleItem();
        }
        return group;
    }

    private void addItemSeries(RequestData prefix, Notification notification) throws KeyFieldException, SubscriptionException2  {        
        int count=1;
        do {
            String suffix=Integer.toString(count);
            Integer itemKey=ParameterParser.getInteger(prefix, decodeString(9376, 15055)+suffix, false);
            if (itemKey==null) break;
            Integer gid = ParameterParser.getInteger(prefix, decodeString(9359, 23871)+suffix, false);
            SubscriptionGroup group = new SubscriptionGroup(itemKey, gid==null?null:new ItemGroup(gid.intValue()));
            Integer priority = ParameterParser.getInteger(prefix, decodeString(9383, -11651)+suffix, false);
            if (priority!=null) group.setPriority(priority);
            items.add(group);
            count++;
        } while (true);
        
        if (isCommand()) {
            MimeType dataAdapter=prefix.getParameter(decodeString(9392, 21588));
            MimeType itemListKey=prefix.getParameter(decodeString(9388, 29416));
            MimeType snapshot=prefix.getFlagParameter(decodeString(9371, -5441));
            String suffix=Integer.toString(1);
            int innerCount=0;
            //set subscriptions
            for(SubscriptionGroup group: items) {
                innerCount++;
                String itemName=Integer.toString(innerCount);
                try {
                    TableSubscription s = createTypedEntry(prefix, notification, suffix, itemName, snapshot,dataAdapter,itemListKey);
                    if(s!=null) {
                        group.add(s);
                        itemNames.add(itemName);
                        this.schema=s.getContext();
                    } else {
                        throw new SubscriptionException2(decodeString(9389, 14630));
                    }
                } catch (SubscriptionException2 ex) {
                    throw new SubscriptionException2(ex.getMessage()+decodeString(9369, -1993)+itemName);
                } catch (KeyFieldException ex) {
                    ex.release(group);
                    throw ex;
                }
            }
        } else {
            assert !isSingleItem();
        }
    }
    
    private void addIndexedItems(RequestData prefix, Notification notification) throws KeyFieldException, SubscriptionException2 {
        int count=1;
        do {
            String suffix=Integer.toString(count);
            Integer itemKey=ParameterParser.getInteger(prefix, decodeString(9391, -17098)+suffix,false);
            if (itemKey==null) break;
            SubscriptionGroup group = new SubscriptionGroup(itemKey, null);
            items.add(group);
            count++;
        } while (true);
        
        if (isCommand()) {
            MimeType dataAdapter=prefix.getParameter(decodeString(9353, -10586));
            MimeType itemKeyPrefix=prefix.getParameter(decodeString(9404, 27665));
            MimeType snapshot=prefix.getFlagParameter(decodeString(9368, 24929));
            int innerCount=0;
            //set subscriptions
            for(SubscriptionGroup group: items) {
                innerCount++;
                String itemName=Integer.toString(innerCount);
                try {
                    TableSubscription s = createTypedEntry(prefix, notification, EMPTY, itemName, snapshot,dataAdapter,itemKeyPrefix);
                    if(s!=null) {
                        group.add(s);
                        itemNames.add(itemName);
                        this.schema=s.getContext();
                    } else {
                        throw new SubscriptionException2(decodeString(9344, 19323));
                    }
                } catch (SubscriptionException2 ex) {
                    throw new SubscriptionException2(ex.getMessage()+decodeString(9345, 17051)+itemName);
                } catch (KeyFieldException ex) {
                    ex.release(group);
                    throw ex;
                }
            }
        }
    }
    
    private void addDefaultItems(RequestData prefix, Notification notification) throws KeyFieldException, SubscriptionException2  {        
        int count=1;
        do {
            String suffix=Integer.toString(count);
            Integer itemKey=ParameterParser.getInteger(prefix, decodeString(9356, 11263)+suffix, false);
            if (itemKey==null) break;
            SubscriptionGroup group = new SubscriptionGroup(itemKey, null);
            items.add(group);
            count++;
        } while (true);
        
        if (isCommand()) {
            int innerCount=0;
            //set subscriptions
            for(SubscriptionGroup group: items) {
                innerCount++;
                String itemName=Integer.toString(innerCount);
                try {
                    TableSubscription s = createItemEntry(prefix, notification, innerCount, itemName, true);
                    if(s!=null) {
                        group.add(s);
                        itemNames.add(itemName);
                    } else {
                        throw new SubscriptionException2(decodeString(9389, 14630));
                    }
                } catch (SubscriptionException2 ex) {
                    throw new SubscriptionException2(ex.getMessage()+decodeString(9396, 10263)+itemName);
                } catch (KeyFieldException ex) {
                    ex.release(group);
                    throw ex;
                }
            }
        } 
    }

    private TableSubscription createItemEntry(RequestData prefix, Notification notification, int gid,  String itemName, boolean commandMode) throws SubscriptionException2, KeyFieldException {
        MimeType itemKey = prefix.getParameter((commandMode?decodeString(9358, 23924):decodeString(9355, 16418))+itemName);
        if (itemKey==null) return null;
        MimeType dataAdapter = prefix.getParameter(decodeString(9392, 21588)+itemName);
        if (dataAdapter==null) throw new SubscriptionException2(decodeString(9350, -619));
        MimeType dataAdapterKey = prefix.getParameter(decodeString(9388, 29416)+itemName);
        MimeType snapshot = prefix.getFlagParameter(decodeString(9371, -5441)+itemName);
        MimeType itemListKey = prefix.getParameter(decodeString(9372, -14828)+itemName);
        ClientContext context = resolveSchema(notification,snapshot);
        return new TableSubscription(gid, commandMode?"":itemName, dataAdapter, itemKey, dataAdapterKey, itemListKey, context);
    }

    private TableSubscription createTypedEntry(RequestData prefix, Notification notification, String groupIndex, String itemName, MimeType snapshot,  MimeType table, MimeType itemKey) throws SubscriptionException2, ItemRequestException, KeyFieldException {
        MimeType dataAdapter = prefix.getParameter(decodeString(9386, 16640)+itemName);
        if (dataAdapter==null) return null;
        if (table==null) throw new SubscriptionException2(decodeString(9374, -11273));
        MimeType dataAdapterKey = prefix.getParameter(decodeString(9377, 21095)+itemName);
        ClientContext context = resolveSchema(notification ,snapshot);
        return new TableSubscription(1/*gid*/, groupIndex, table, dataAdapter, itemKey, dataAdapterKey, context);
    }
    
    private ClientContext resolveSchema(Notification notification, MimeType itemListKey) throws KeyFieldException {
        return lookupSchema(notification.getSession(), itemListKey);
    }
    
    private ClientContext lookupSchema(Session client, MimeType dataAdapter) throws KeyFieldException {
        ClientContext context;
        if (dataAdapter!=null) {
            context=dataAdapter.resolve(new SchemaLookup(this, client));
            if (context==null) throw new KeyFieldException(decodeString(9405, 1868)+dataAdapter.toShortString(100)+decodeString(9384, 17456)+client.id, ErrorCodes.SCHEMA_ERROR);
        } else {
            String userDefinedSchema=decodeString(9379, 11270);
            context=ProviderRegistry.getInstance().getContext(client, userDefinedSchema);
            if (context==null) throw new KeyFieldException(decodeString(9357, 8173)+client.id, ErrorCodes.SCHEMA_ERROR);
        }
        return context;
    }
    
    public ClientContext getSchema() {
        return schema;
    }
 
    public Iterator<SubscriptionGroup> iterateItems() {
        return items.iterator();
    }
    
    public boolean isEmpty() {
        return items==null||items.isEmpty();
    }
    
    public boolean isCommand() {
        return settings.has(decodeString(9352, -2827))||settings.has(decodeString(9385, -3300))||settings.has(decodeString(9390, 13741));
    }
    
    public boolean isAutoSubscribe() {
        return settings.has(decodeString(9395, 24168));
    }
    
    public boolean isSingleItem() {
        return settings.has(decodeString(9375, -5103))||settings.has(decodeString(9354, 14663));
    }
    
    public boolean isSpecial() {
        return settings.has(decodeString(9352, -2827))||settings.has(decodeString(9394, 28021));
    }
    
    public boolean isMergeOrDistinct() {
        return settings.has(decodeString(9403, -31736)) || settings.has(decodeString(9407, 8239))||settings.has(decodeString(9399, 5764))||settings.has(decodeString(9406, -21718))||settings.has(decodeString(9381, 10986));
    }
    
    public String getModeName() {
        if (isCommand()) {
            return decodeString(9378, 11409);
        } else if (isAutoSubscribe()) {
            return decodeString(9395, 24168);
        } else if (isSingleItem()) {
            return decodeString(9348, 8031);
        } else if (isSpecial()) {
            return decodeString(9367, 10629);
        } else {
            return decodeString(9401, -10139);
        }
    }

    
    private static <T extends BaseException> T wrap(T ex) {
        return ex;
    }

    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    // decodes the string table, made of two blocks with their own keys
    static {
        String[] strings = new String[58];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\b';
        int pos = -1;
        int key = 46;
        boolean lastBlock = false;
        while (true) {
            if (dataLength == 0) break;
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int charPos = 0;
            do {
                int mask;
                switch (charPos % 7) {
                    case 0:
                        mask = 18;
                        break;
                    case 1:
                        mask = 31;
                        break;
                    case 2:
                        mask = 60;
                        break;
                    case 3:
                        mask = 68;
                        break;
                    case 4:
                        mask = 65;
                        break;
                    case 5:
                        mask = 22;
                        break;
                    default:
                        mask = 84;
                        break;
                }
                chars[charPos] = (char) (chars[charPos] ^ (key ^ mask));
                charPos++;
            } while (charPos < chars.length);
            strings[count++] = new String(chars).intern();
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = ""
                    .length();
            chunkLength = '\u0005';
            pos = -1;
            key = 51;
            lastBlock = true;
        }
        encodedStrings = strings;
        decodedStrings = new String[58];
    }
    
    private static String decodeString(int index, int key) {
      int slot = (index ^ 0x24af) & 0xffff;
      if (encodedStrings[slot] == null) return "";
      if (decodedStrings[slot] == null) {
        String encoded = encodedStrings[slot];
        char[] chars = encoded.toCharArray();
        int seed;
          switch (chars[0]&255) {
            case 0: {
              seed = 33;
              break;
            }
            case 1: {
              seed = 131;
              break;
            }
            case 2: {
              seed = 227;
              break;
            }
            case 3: {
              seed = 118;
              break;
            }
            case 4: {
              seed = 175;
              break;
            }
            case 5: {
              seed = 74;
              break;
            }
            case 6: {
              seed = 254;
              break;
            }
            case 7: {
              seed = 181;
              break;
            }
            case 8: {
              seed = 83;
              break;
            }
            case 9: {
              seed = 129;
              break;
            }
            case 10: {
              seed = 142;
              break;
            }
            case 11: {
              seed = 187;
              break;
            }
            case 12: {
              seed = 246;
              break;
            }
            case 13: {
              seed = 40;
              break;
            }
            case 14: {
              seed = 17;
              break;
            }
            case 15: {
              seed = 218;
              break;
            }
            case 16: {
              seed = 224;
              break;
            }
            case 17: {
              seed = 114;
              break;
            }
            case 18: {
              seed = 197;
              break;
            }
            case 19: {
              seed = 86;
              break;
            }
            case 20: {
              seed = 117;
              break;
            }
            case 21: {
              seed = 213;
              break;
            }
            case 22: {
              seed = 0;
              break;
            }
            case 23: {
              seed = 61;
              break;
            }
            case 24: {
              seed = 30;
              break;
            }
            case 25: {
              seed = 130;
              break;
            }
            case 26: {
              seed = 150;
              break;
            }
            case 27: {
              seed = 235;
              break;
            }
            case 28: {
              seed = 39;
              break;
            }
            case 29: {
              seed = 84;
              break;
            }
            case 30: {
              seed = 139;
              break;
            }
            case 31: {
              seed = 172;
              break;
            }
            case 32: {
              seed = 170;
              break;
            }
            case 33: {
              seed = 51;
              break;
            }
            case 34: {
              seed = 48;
              break;
            }
            case 35: {
              seed = 138;
              break;
            }
            case 36: {
              seed = 221;
              break;
            }
            case 37: {
              seed = 31;
              break;
            }
            case 38: {
              seed = 149;
              break;
            }
            case 39: {
              seed = 184;
              break;
            }
            case 40: {
              seed = 158;
              break;
            }
            case 41: {
              seed = 59;
              break;
            }
            case 42: {
              seed = 209;
              break;
            }
            case 43: {
              seed = 91;
              break;
            }
            case 44: {
              seed = 29;
              break;
            }
            case 45: {
              seed = 159;
              break;
            }
            case 46: {
              seed = 102;
              break;
            }
            case 47: {
              seed = 11;
              break;
            }
            case 48: {
              seed = 53;
              break;
            }
            case 49: {
              seed = 63;
              break;
            }
            case 50: {
              seed = 141;
              break;
            }
            case 51: {
              seed = 226;
              break;
            }
            case 52: {
              seed = 241;
              break;
            }
            case 53: {
              seed = 43;
              break;
            }
            case 54: {
              seed = 232;
              break;
            }
            case 55: {
              seed = 81;
              break;
            }
            case 56: {
              seed = 144;
              break;
            }
            case 57: {
              seed = 222;
              break;
            }
            case 58: {
              seed = 143;
              break;
            }
            case 59: {
              seed = 47;
              break;
            }
            case 60: {
              seed = 171;
              break;
            }
            case 61: {
              seed = 69;
              break;
            }
            case 62: {
              seed = 12;
              break;
            }
            case 63: {
              seed = 113;
              break;
            }
            case 64: {
              seed = 7;
              break;
            }
            case 65: {
              seed = 3;
              break;
            }
            case 66: {
              seed = 19;
              break;
            }
            case 67: {
              seed = 77;
              break;
            }
            case 68: {
              seed = 210;
              break;
            }
            case 69: {
              seed = 105;
              break;
            }
            case 70: {
              seed = 125;
              break;
            }
            case 71: {
              seed = 198;
              break;
            }
            case 72: {
              seed = 250;
              break;
            }
            case 73: {
              seed = 214;
              break;
            }
            case 74: {
              seed = 4;
              break;
            }
            case 75: {
              seed = 216;
              break;
            }
            case 76: {
              seed = 189;
              break;
            }
            case 77: {
              seed = 133;
              break;
            }
            case 78: {
              seed = 18;
              break;
            }
            case 79: {
              seed = 199;
              break;
            }
            case 80: {
              seed = 249;
              break;
            }
            case 81: {
              seed = 124;
              break;
            }
            case 82: {
              seed = 14;
              break;
            }
            case 83: {
              seed = 72;
              break;
            }
            case 84: {
              seed = 243;
              break;
            }
            case 85: {
              seed = 65;
              break;
            }
            case 86: {
              seed = 13;
              break;
            }
            case 87: {
              seed = 208;
              break;
            }
            case 88: {
              seed = 212;
              break;
            }
            case 89: {
              seed = 215;
              break;
            }
            case 90: {
              seed = 110;
              break;
            }
            case 91: {
              seed = 85;
              break;
            }
            case 92: {
              seed = 233;
              break;
            }
            case 93: {
              seed = 135;
              break;
            }
            case 94: {
              seed = 155;
              break;
            }
            case 95: {
              seed = 160;
              break;
            }
            case 96: {
              seed = 211;
              break;
            }
            case 97: {
              seed = 147;
              break;
            }
            case 98: {
              seed = 225;
              break;
            }
            case 99: {
              seed = 24;
              break;
            }
            case 100: {
              seed = 122;
              break;
            }
            case 101: {
              seed = 25;
              break;
            }
            case 102: {
              seed = 21;
              break;
            }
            case 103: {
              seed = 173;
              break;
            }
            case 104: {
              seed = 242;
              break;
            }
            case 105: {
              seed = 163;
              break;
            }
            case 106: {
              seed = 22;
              break;
            }
            case 107: {
              seed = 167;
              break;
            }
            case 108: {
              seed = 174;
              break;
            }
            case 109: {
              seed = 161;
              break;
            }
            case 110: {
              seed = 88;
              break;
            }
            case 111: {
              seed = 73;
              break;
            }
            case 112: {
              seed = 228;
              break;
            }
            case 113: {
              seed = 140;
              break;
            }
            case 114: {
              seed = 255;
              break;
            }
            case 115: {
              seed = 127;
              break;
            }
            case 116: {
              seed = 93;
              break;
            }
            case 117: {
              seed = 168;
              break;
            }
            case 118: {
              seed = 37;
              break;
            }
            case 119: {
              seed = 60;
              break;
            }
            case 120: {
              seed = 56;
              break;
            }
            case 121: {
              seed = 82;
              break;
            }
            case 122: {
              seed = 146;
              break;
            }
            case 123: {
              seed = 192;
              break;
            }
            case 124: {
              seed = 98;
              break;
            }
            case 125: {
              seed = 70;
              break;
            }
            case 126: {
              seed = 66;
              break;
            }
            case 127: {
              seed = 80;
              break;
            }
            case 128: {
              seed = 237;
              break;
            }
            case 129: {
              seed = 165;
              break;
            }
            case 130: {
              seed = 205;
              break;
            }
            case 131: {
              seed = 157;
              break;
            }
            case 132: {
              seed = 26;
              break;
            }
            case 133: {
              seed = 2;
              break;
            }
            case 134: {
              seed = 75;
              break;
            }
            case 135: {
              seed = 220;
              break;
            }
            case 136: {
              seed = 236;
              break;
            }
            case 137: {
              seed = 252;
              break;
            }
            case 138: {
              seed = 46;
              break;
            }
            case 139: {
              seed = 136;
              break;
            }
            case 140: {
              seed = 182;
              break;
            }
            case 141: {
              seed = 223;
              break;
            }
            case 142: {
              seed = 20;
              break;
            }
            case 143: {
              seed = 154;
              break;
            }
            case 144: {
              seed = 5;
              break;
            }
            case 145: {
              seed = 194;
              break;
            }
            case 146: {
              seed = 204;
              break;
            }
            case 147: {
              seed = 62;
              break;
            }
            case 148: {
              seed = 151;
              break;
            }
            case 149: {
              seed = 119;
              break;
            }
            case 150: {
              seed = 104;
              break;
            }
            case 151: {
              seed = 57;
              break;
            }
            case 152: {
              seed = 148;
              break;
            }
            case 153: {
              seed = 234;
              break;
            }
            case 154: {
              seed = 169;
              break;
            }
            case 155: {
              seed = 207;
              break;
            }
            case 156: {
              seed = 8;
              break;
            }
            case 157: {
              seed = 64;
              break;
            }
            case 158: {
              seed = 202;
              break;
            }
            case 159: {
              seed = 79;
              break;
            }
            case 160: {
              seed = 23;
              break;
            }
            case 161: {
              seed = 36;
              break;
            }
            case 162: {
              seed = 32;
              break;
            }
            case 163: {
              seed = 10;
              break;
            }
            case 164: {
              seed = 200;
              break;
            }
            case 165: {
              seed = 67;
              break;
            }
            case 166: {
              seed = 132;
              break;
            }
            case 167: {
              seed = 107;
              break;
            }
            case 168: {
              seed = 55;
              break;
            }
            case 169: {
              seed = 94;
              break;
            }
            case 170: {
              seed = 186;
              break;
            }
            case 171: {
              seed = 52;
              break;
            }
            case 172: {
              seed = 164;
              break;
            }
            case 173: {
              seed = 6;
              break;
            }
            case 174: {
              seed = 42;
              break;
            }
            case 175: {
              seed = 103;
              break;
            }
            case 176: {
              seed = 178;
              break;
            }
            case 177: {
              seed = 193;
              break;
            }
            case 178: {
              seed = 54;
              break;
            }
            case 179: {
              seed = 41;
              break;
            }
            case 180: {
              seed = 1;
              break;
            }
            case 181: {
              seed = 229;
              break;
            }
            case 182: {
              seed = 183;
              break;
            }
            case 183: {
              seed = 231;
              break;
            }
            case 184: {
              seed = 92;
              break;
            }
            case 185: {
              seed = 34;
              break;
            }
            case 186: {
              seed = 78;
              break;
            }
            case 187: {
              seed = 240;
              break;
            }
            case 188: {
              seed = 58;
              break;
            }
            case 189: {
              seed = 16;
              break;
            }
            case 190: {
              seed = 217;
              break;
            }
            case 191: {
              seed = 251;
              break;
            }
            case 192: {
              seed = 15;
              break;
            }
            case 193: {
              seed = 188;
              break;
            }
            case 194: {
              seed = 90;
              break;
            }
            case 195: {
              seed = 176;
              break;
            }
            case 196: {
              seed = 38;
              break;
            }
            case 197: {
              seed = 244;
              break;
            }
            case 198: {
              seed = 196;
              break;
            }
            case 199: {
              seed = 49;
              break;
            }
            case 200: {
              seed = 44;
              break;
            }
            case 201: {
              seed = 109;
              break;
            }
            case 202: {
              seed = 239;
              break;
            }
            case 203: {
              seed = 9;
              break;
            }
            case 204: {
              seed = 179;
              break;
            }
            case 205: {
              seed = 245;
              break;
            }
            case 206: {
              seed = 76;
              break;
            }
            case 207: {
              seed = 120;
              break;
            }
            case 208: {
              seed = 185;
              break;
            }
            case 209: {
              seed = 248;
              break;
            }
            case 210: {
              seed = 101;
              break;
            }
            case 211: {
              seed = 96;
              break;
            }
            case 212: {
              seed = 230;
              break;
            }
            case 213: {
              seed = 203;
              break;
            }
            case 214: {
              seed = 166;
              break;
            }
            case 215: {
              seed = 45;
              break;
            }
            case 216: {
              seed = 156;
              break;
            }
            case 217: {
              seed = 247;
              break;
            }
            case 218: {
              seed = 137;
              break;
            }
            case 219: {
              seed = 100;
              break;
            }
            case 220: {
              seed = 121;
              break;
            }
            case 221: {
              seed = 134;
              break;
            }
            case 222: {
              seed = 153;
              break;
            }
            case 223: {
              seed = 128;
              break;
            }
            case 224: {
              seed = 87;
              break;
            }
            case 225: {
              seed = 126;
              break;
            }
            case 226: {
              seed = 206;
              break;
            }
            case 227: {
              seed = 108;
              break;
            }
            case 228: {
              seed = 191;
              break;
            }
            case 229: {
              seed = 35;
              break;
            }
            case 230: {
              seed = 152;
              break;
            }
            case 231: {
              seed = 111;
              break;
            }
            case 232: {
              seed = 27;
              break;
            }
            case 233: {
              seed = 219;
              break;
            }
            case 234: {
              seed = 195;
              break;
            }
            case 235: {
              seed = 71;
              break;
            }
            case 236: {
              seed = 95;
              break;
            }
            case 237: {
              seed = 106;
              break;
            }
            case 238: {
              seed = 28;
              break;
            }
            case 239: {
              seed = 177;
              break;
            }
            case 240: {
              seed = 201;
              break;
            }
            case 241: {
              seed = 97;
              break;
            }
            case 242: {
              seed = 112;
              break;
            }
            case 243: {
              seed = 115;
              break;
            }
            case 244: {
              seed = 253;
              break;
            }
            case 245: {
              seed = 50;
              break;
            }
            case 246: {
              seed = 190;
              break;
            }
            case 247: {
              seed = 162;
              break;
            }
            case 248: {
              seed = 123;
              break;
            }
            case 249: {
              seed = 68;
              break;
            }
            case 250: {
              seed = 238;
              break;
            }
            case 251: {
              seed = 89;
              break;
            }
            case 252: {
              seed = 116;
              break;
            }
            case 253: {
              seed = 99;
              break;
            }
            case 254: {
              seed = 145;
              break;
            }
            default: {
              seed = 180;
            }
          }
        int low = (key & 0xff) - seed;
        if (low < 0) {
          low += 256;
        }
        int high = ((key & 0xffff) >>> 8) - seed;
        if (high < 0) {
          high += 256;
        }
        for (int pos = 0; pos < chars.length; pos++) {
          if (pos % 2 == 0) {
            chars[pos] = (char) (chars[pos] ^ low);
            low = ((low >>> 3 | low << 5) ^ chars[pos]) & 0xff;
          } else {
            chars[pos] = (char) (chars[pos] ^ high);
            high = ((high >>> 3 | high << 5) ^ chars[pos]) & 0xff;
          }
        }
        decodedStrings[slot] = new String(chars).intern();
      }
      return decodedStrings[slot];
    }
}
