package com.soldanor.h.subscription;

import com.soldanor.scheduler.ConnectionHost;
import com.soldanor.d.s.ItemEventCallback;
import com.soldanor.d.s.ItemGroup;
import com.soldanor.util.MimeType;
import com.soldanor.core.ConfigException;
import com.soldanor.core.StringPool;
import com.soldanor.init.Logger2;
import com.soldanor.init.Counter;
import com.soldanor.init.Strings;
import com.soldanor.interfaces.metadata.ItemsException;
import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.interfaces.metadata.SchemaException;
import com.soldanor.interfaces.metadata.SubscriptionStatistics;
import com.soldanor.interfaces.metadata.TableInfo;
import com.soldanor.subscriptions.ErrorCodes;
import com.soldanor.snapshot.SubscriptionManager;
import com.soldanor.map.SubscriptionRequest;
import com.soldanor.map.WeakTableInfo;
import com.soldanor.map.AbstractEventBase;
import com.soldanor.map.ItemUpdate;
import com.soldanor.map.ProviderRegistry;
import com.soldanor.map.provider.Binding;
import com.soldanor.map.ClientSettings;
import com.soldanor.map.ClientContext;
import com.soldanor.protocol.errors.ItemRequestException;
import com.soldanor.protocol.errors.KeyFieldException;
import com.soldanor.protocol.errors.FieldRequestException;
import com.soldanor.protocol.errors.SubscriptionException2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * A table-level subscription object, holding the mode, the items and the
 * fields of a subscribed table.
 */
public class TableSubscription {
    private final int tableId;
    private final ItemGroup itemGroup;

    private SubscriptionGroup listener;
    private MimeType dataAdapter;
    private Item[] items;
    private MimeType keyField;
    private String[] fieldNames;
    private int[] commandIndexes;
    private final Mode mode;
    private final MimeType dataKey;
    private int commandPosition;
    private boolean snapshot;
    private boolean activated;
    private final ClientContext context;

    private boolean disposed = false;

    private int startIndex;
    private int endIndex;

    private boolean active;
    private ItemEventCallback callback;
    private AbstractSubscription[] itemStatistics;

    /**
     * Creates a table subscription whose items and fields are resolved later
     * by {@link #subscribe}.
     *
     * @param tableId        the table identifier
     * @param itemGroupSpec  the group of items in the form of a list or range
     * @param modeSource     the mode parameter in string format
     * @param dataAdapter    the data adapter name
     * @param keyField       the key field
     * @param dataKey        the data key
     * @param context        the client context
     * @throws SubscriptionException2 if the mode is not supported
     */
    public TableSubscription(
            int tableId,
            String itemGroupSpec,
            MimeType modeSource,
            MimeType dataAdapter,
            MimeType keyField,
            MimeType dataKey,
            ClientContext context) throws SubscriptionException2
    {
        this.tableId = tableId;
        if (itemGroupSpec.length() > 0) {
            itemGroup = new ItemGroup(itemGroupSpec);
        } else {
            itemGroup = null;
        }
        assert(dataAdapter != null);
        this.dataAdapter = dataAdapter;
        this.listener = null;
        this.itemStatistics = null;
        this.keyField = keyField;
        this.commandPosition = -1;
        this.snapshot = false;
        this.dataKey = dataKey;
        this.active = false;
        this.callback = null;

        if (modeSource.matches(Mode.RAW.toString())) {
            mode = Mode.RAW;
        } else if (modeSource.matches(Mode.MERGE.toString())) {
            mode = Mode.MERGE;
        } else if (modeSource.matches(Mode.DISTINCT.toString())) {
            mode = Mode.DISTINCT;
        } else if (modeSource.matches(Mode.COMMAND.toString())) {
            mode = Mode.COMMAND;
        } else {
            throw new SubscriptionException2(decodeString(-27367, -32514) + modeSource.abbreviate(20));
        }

        this.context = context;
        Binding binding = ProviderRegistry.getInstance().getBinding(context);
        assert(binding != null);
        this.activated = binding.isEnabled();
    }


    /**
     * Creates a table subscription with already known items and fields.
     *
     * @param tableId        the table identifier
     * @param itemGroupSpec  the group of items in the form of a list or range
     * @param modeSource     the mode parameter in string format
     * @param keyField       the key field
     * @param fieldNameArray the list of fields
     * @param dataAdapter    the data adapter name
     * @param itemNameArray  the list of items
     * @param levelArray     the update limits of the items
     * @param offsetArray    the update intervals of the items
     * @param dataKey        the data key
     * @param context        the client context
     * @throws SubscriptionException2 if the mode is not supported
     * @throws ConfigException        if a field name is null
     */
    public TableSubscription(
            int tableId,            
            String itemGroupSpec,            
            MimeType modeSource,
            MimeType keyField,
            String[] fieldNameArray,
            MimeType dataAdapter,
            String[] itemNameArray,
            int[] levelArray,
            long[] offsetArray,
            MimeType dataKey,
            ClientContext context) throws SubscriptionException2, ConfigException
    {
        this.tableId = tableId;
        if (itemGroupSpec.length() > 0) {
            itemGroup = new ItemGroup(itemGroupSpec);
        } else {
            itemGroup = null;
        }
        assert (dataAdapter != null);
        this.dataAdapter = dataAdapter;
        this.listener = null;
        this.itemStatistics = null;
        this.keyField = keyField;
        this.commandPosition = -1;
        this.dataKey = dataKey;
        this.active = false;
        this.callback = null;
        if (modeSource.matches(Mode.RAW.toString())) {
            mode = Mode.RAW;
        } else if (modeSource.matches(Mode.MERGE.toString())) {
            mode = Mode.MERGE;
        } else if (modeSource.matches(Mode.DISTINCT.toString())) {
            mode = Mode.DISTINCT;
        } else if (modeSource.matches(Mode.COMMAND.toString())) {
            mode = Mode.COMMAND;
        } else {
            throw new SubscriptionException2(decodeString(-27365, 10236) + modeSource.abbreviate(20));
        }
        this.context = context;
        Binding binding = ProviderRegistry.getInstance().getBinding(context);
        assert (binding != null);
        this.activated = binding.isEnabled();
        if (itemNameArray == null) {
            itemNameArray = new String[0];
        }
        if (fieldNameArray == null) {
            fieldNameArray = new String[0];
        }

        // double-check we don't have any null fields
        for (int i = 0; i < fieldNameArray.length; i++)
            if (fieldNameArray[i] == null) {
                throw new ConfigException(decodeString(-27331, 20945)
                        + MimeType.abbreviate(keyField, 1000), false);
            }

        if (fieldNameArray.length == 0) {
            itemNameArray = new String[0];
        } else if (itemNameArray.length == 0) {
            fieldNameArray = new String[0];
        }
        this.fieldNames = fieldNameArray;
        if (mode == Mode.COMMAND) {
            commandIndexes = findKeyIndexes(fieldNameArray);
        } else {
            commandIndexes = null;
        }

        items = new Item[itemNameArray.length];
        for (int i = 0; i < itemNameArray.length; i++) {
            String itemName = itemNameArray[i];
            items[i] = new Item(itemName, context, false, this);
            items[i].setMaxUpdates(levelArray[i]);
            items[i].setPeriodMillis((int) offsetArray[i]);

        }

        this.startIndex = 1;
        this.endIndex = items.length;
    }


    /**
     * Copy constructor
     * @param orig the original table subscription
     */

    public TableSubscription(TableSubscription orig) {
        tableId = orig.tableId;
        itemGroup = orig.itemGroup;
        listener = null;
        dataAdapter = orig.dataAdapter;
        keyField = orig.keyField;
        mode = orig.mode;
        context = orig.context;
        dataKey = orig.dataKey;
        commandPosition = orig.commandPosition;
        snapshot = orig.snapshot;
        endIndex = orig.endIndex;
        startIndex = orig.startIndex;
        active = orig.active;
        activated = orig.activated;
        callback = orig.callback;
        commandIndexes = orig.commandIndexes;
        disposed = orig.disposed;
        fieldNames = orig.fieldNames;
        if (orig.items != null) {
            items = new Item[orig.items.length];
            for (int i = 0; i < items.length; i++)
                items[i] = new Item(orig.items[i], this);
        }
        itemStatistics = null;
    }

    /**
     * Checks that the given table matches this one and updates the items from it.
     *
     * @param table the table to update from
     * @throws ConfigException if the tables do not match
     */
    public void updateFrom(TableSubscription table) throws ConfigException {
        if (tableId != table.tableId
                || !Objects.equals(dataAdapter, table.dataAdapter)
                || !Objects.equals(keyField, table.keyField)
                || mode != table.mode
                || !Objects.equals(context, table.context)
                || !Objects.equals(dataKey, table.dataKey)
                || commandPosition != table.commandPosition
                || snapshot != table.snapshot
                || startIndex != table.startIndex
                || endIndex != table.endIndex
                || activated != table.activated
                || active != table.active
                || !Objects.equals(callback, table.callback)
                || !Arrays.equals(commandIndexes, table.commandIndexes)
                || disposed != table.disposed
                || !Arrays.equals(fieldNames, table.fieldNames) )
            throw new ConfigException(decodeString(-27374, 1649), true);
        if (items == table.items) // same or both null
            return;
        else if (items == null && table.items.length == 0) // null and empty are alike
            return;
        else if (table.items == null && items.length == 0)
            return;
        else if (items == null || table.items == null || items.length != table.items.length)
            throw new ConfigException(decodeString(-27385, 12839), true);
        else {
            for (int i = 0; i < items.length; i++)
                items[i].updateFrom(table.items[i]);
        }
    }

    private static int[] findKeyIndexes(String[] fieldNames) {
        List<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < fieldNames.length; i++) {
            if (decodeString(-27388, -22362).equals(fieldNames[i]))
                indexes.add(i);
            if (decodeString(-27348, 7115).equals(fieldNames[i]))
                indexes.add(i);
        }
        int[] ii = new int[indexes.size()];
        for (int i = 0; i < ii.length; i++)
            ii[i] = indexes.get(i);
        return ii;
    }


    /**
     * Checks whether a given field is one of the COMMAND mode special fields.
     * 
     * @param field zero-based field position
     * @return {@code true} if {@code field} is a COMMAND field
     */
    public boolean isCommandField(int field) {
        if (commandIndexes == null)
            return false;
        for (int i : commandIndexes)
            if (field == i)
                return true;
        return false;
    }

    /**
     * Returns the position of a given name among the COMMAND mode special fields
     *
     * @param name the string field name
     * @return the index of this field name, or -1 if not found
     */          
    private int indexOfCommandField(String name) {
        if (commandIndexes == null)
            return -1;
        for (int i : commandIndexes)
            if (name.equals(fieldNames[i]))
                return i;
        return -1;
    }

    public void releaseAdapters() {
        this.keyField = null;
        this.dataAdapter = null;
    }


    /**
     * Transforms a table subscription object into a {@link TableInfo} object in order
     * to show informations to an external actor
     *
     * @param hasLiveItemDetail {@code true} if the item details are wanted
     * @param request           the control request originating this call
     * @param host              the connection host this table is in
     * @return the wrapped information represented by a {@link TableInfo}
     * object
     */
    public TableInfo toTableInfo(boolean hasLiveItemDetail, SubscriptionRequest request, ConnectionHost host) {
        int n = endIndex - startIndex + 1;
        String[] itemNames = new String[n];
        for (int i = 0, j = startIndex - 1; i < n; i++, j++)
            itemNames[i] = items[j].getInfo().name;

        SubscriptionStatistics[] itemStats = null;
        if (hasLiveItemDetail) {
            itemStats = new SubscriptionStatistics[n];
            if (itemStatistics != null) {
                AbstractSubscription[] sset = getItemStatistics();
                assert sset.length == n;
                for (int i = 0; i < n; i++) {
                    Tally t = sset[i].snapshot();
                    itemStats[i] = new SubscriptionStatistics(t.getInserted(), t.getUpdated(), t.getDeleted());
                }
            } else {
                SubscriptionStatistics stats = new SubscriptionStatistics(0L, 0L, 0L);
                for (int i = 0; i < n; i++)
                    itemStats[i] = stats;
            }
        }
        return new WeakTableInfo(listener.getGroupId(), mode, dataAdapter.getValue(),
                context.name, MimeType.valueOf(keyField),
                startIndex, endIndex, MimeType.valueOf(dataKey),
                itemNames, itemStats, request, host);
    }

    /**
     * Assigns the {@link SubscriptionGroup} of this table.
     *
     * @param listener the listener to add
     */
    public void setListener(SubscriptionGroup listener) {
        this.listener = listener;
    }

    /**
     * Resolves the items and fields of this table through the metadata and
     * checks the client's rights on them.
     *
     * @param content          the control request
     * @param itemExpr         the target item expression
     * @param isSubscribedSnapshot if set, a missing field list is accepted in RAW mode
     * @param logger           the logger to use for log output
     * @throws ItemRequestException  raised whenever the items or fields cannot be obtained or used
     * @throws FieldRequestException raised whenever no field list is given in RAW mode
     * @throws ConfigException       raised whenever a null item or field name is received
     * @throws ItemUpdate            propagated from the metadata
     * @throws AbstractEventBase     propagated from the metadata
     */
    public void subscribe(Notification content, String itemExpr, boolean isSubscribedSnapshot, Logger2 logger) throws ItemRequestException, FieldRequestException, ConfigException, ItemUpdate, AbstractEventBase {
        if (mode == Mode.RAW && ! isSubscribedSnapshot && ! content.hasFieldList()) {
            throw new FieldRequestException(decodeString(-27347, 29243), ErrorCodes.MISSING_FIELDS);
        }

        ClientSettings settings = content.getSettings();
        if (logger.isDebugEnabled()) {
            logger.debug(decodeString(-27375, 2765) + dataAdapter.abbreviate(1000));
            logger.debug(decodeString(-27360, 28729) + MimeType.abbreviate(
                    keyField, 1000));
        }
        String[] items;
        try {
            items = settings.getItems(content.getUser(),
                    itemExpr, dataAdapter.getValue(), context.name);
            if (items == null)
                items = new String[0];
        } catch (ItemsException e) {
            String itemGroup = dataAdapter.abbreviate(100);
            logger.error(decodeString(-27391, -7546) + itemGroup
                    + decodeString(-27390, 28966) + e.getMessage());
            throw new ItemRequestException(e.getMessage(), ErrorCodes.ITEMS_ERROR);
        }

        // double-check we don't receive any null items
        for (int i = 0; i < items.length; i++)
            if (items[i] == null) {
                throw new ConfigException(
                        decodeString(-27352, -25548)
                                + dataAdapter.abbreviate(1000),
                        false);
            }

        try {
            fieldNames = settings.getFields(content.getUser(),
                    itemExpr, dataAdapter.getValue(), context.name,
                                MimeType.valueOf(keyField));
            if (fieldNames == null)
                fieldNames = new String[0];
        } catch (ItemsException e) {
            String itemGroup = dataAdapter.abbreviate(100);
            logger.error(decodeString(-27335, -13993) + itemGroup
                    + decodeString(-27381, -22764)
                    + e.getMessage());
            throw new ItemRequestException(e.getMessage(),
                    ErrorCodes.ITEM_FIELDS_ERROR);
        } catch (SchemaException e) {
            String kf = MimeType.abbreviate(
                    keyField, 100);
            logger.error(decodeString(-27363, -26847) + kf
                    + decodeString(-27353, -23688)
                    + e.getMessage());
            throw new ItemRequestException(e.getMessage(),
                    ErrorCodes.SCHEMA_ERROR);
        }
        

        // double-check we don't receive any null fields
        for (int i = 0; i < fieldNames.length; i++)
            if (fieldNames[i] == null) {
                throw new ConfigException(
                        decodeString(-27368, 7769)
                                + MimeType.abbreviate(keyField,
                                             1000),
                        false);
            }

        if (logger.isDebugEnabled()) {
            logger.debug(decodeString(-27386, 28554) + Arrays.toString(items));
            logger.debug(decodeString(-27333, 27214)
                    + Arrays.toString(fieldNames));
        }
        if (fieldNames.length == 0) {
            items = new String[0];
        } else if (items.length == 0) {
            fieldNames = new String[0];
        }
        if (mode == Mode.COMMAND) {
            commandIndexes = findKeyIndexes(fieldNames);
        } else {
            commandIndexes = null;
        }

        this.items = new Item[items.length];
        for (int i = 0; i < items.length; i++) {
            String itemName = items[i];
            if (! SubscriptionManager.getInstance().isModeAllowed(itemName, context, mode)) {
                throw new ItemRequestException(
                        decodeString(-27357, -18370)
                                + mode + decodeString(-27339, 10398) + itemName,
                        ErrorCodes.MODE_NOT_ALLOWED);
            }
            if (! settings.canSubscribe(content.getUser(),
                            itemName, context.name, mode)) {
                throw new ItemRequestException(
                        decodeString(-27351, 25302)
                                + mode + decodeString(-27387, -10194)
                                + itemName + decodeString(-27384, 17368),
                        ErrorCodes.MODE_NOT_ALLOWED);
            }
            if (dataKey != null) {
                if (! settings.canUseDataKey(content.getUser(),
                                itemName, context.name, dataKey.getValue())) {
                    throw new ItemRequestException(
                            decodeString(-27346, 14407)
                                    + itemName,
                            ErrorCodes.DATA_KEY_NOT_ALLOWED);
                }
            }
            boolean snapshot =
                    settings.isSnapshotAvailable(content.getUser(),
                                               itemName, context.name);
            this.items[i] = new Item(itemName, context, snapshot, this);
        }
        this.startIndex = 1;
        this.endIndex = this.items.length;
        if (Counter.getState() != 0)
            Flags.set(new String[2]);
    }

    /**
     * Updates the update limits of the subscribed items within the table
     * @param content     the request
     * @param maxUpdates   the requested limit, if any
     * @param commandHint  the command position, if any
     * @param logger       the logger in use
     * @throws ItemRequestException raised whenever the request cannot be satisfied
     * @throws ItemUpdate     propagated from the metadata
     * @throws AbstractEventBase          propagated from the metadata
     */
    public void updateFrequency(Notification content, Integer maxUpdates,
                                Integer commandHint, Logger2 logger)
            throws ItemRequestException, ItemUpdate, AbstractEventBase {
        assert content != null;
        ClientSettings settings = content.getSettings();
        if (commandHint != null)
            commandPosition = commandHint;
        if (maxUpdates != null) {
            String clientType = context.name;
            for (Item item : items) {
                String itemName = item.getInfo().name;

                // Obtain the limit allowed by the metadata for this item
                int requestedMax =
                        settings.getMaxUpdates(content.getUser(), itemName,
                                                 clientType);
                if (logger.isDebugEnabled())
                    logger.debug(decodeString(-27371, -28873)
                            + content.getUser() + decodeString(-27369, -19537) + itemName + decodeString(-27330, 28748)
                            + requestedMax);

                // Merge the requested limit with the allowed one;
                // we keep the most restrictive value
                int newMax;
                if (requestedMax <= 0 && maxUpdates <= 0)
                    newMax = 0;
                else if (requestedMax <= 0)
                    newMax = maxUpdates;
                else if (maxUpdates <= 0)
                    newMax = requestedMax;
                else
                    newMax = Math.min(requestedMax, maxUpdates);
                if (logger.isDebugEnabled())
                    logger.debug(decodeString(-27373, 14430)
                            + itemName + decodeString(-27364, 20236) + maxUpdates
                            + decodeString(-27329, -22795) + requestedMax + decodeString(-27359, -888)
                            + newMax);

                // Apply the resulting limit to the item
                item.setMaxUpdates(newMax);
            }
        }
    }

    /**
     * Updates frequency values for the subscribed items within the table
     *
     * @param content           the request
     * @param limit             the requested max frequency for items
     * @param enableFiltering   the requested filtering flag, if any
     * @param logger            the logger in use
     * @throws ItemRequestException raised whenever the requested frequency cannot be applied
     * @throws ItemUpdate     propagated from the metadata
     * @throws AbstractEventBase           propagated from the metadata
     */
    public void applyRequestedFrequency(Notification content,
                                        Double limit,
                                        Boolean enableFiltering,
                                        Logger2 logger)
            throws ItemRequestException, ItemUpdate, AbstractEventBase {
        assert content != null;
        ClientSettings settings = content.getSettings();
        if (enableFiltering != null)
            snapshot = enableFiltering;
        if (limit != null) {
            for (Item item : items) {
                String itemName = item.getInfo().name;
                double frequency = settings
                        .getMaxFrequency(content.getUser(), itemName, context.name);
                if (logger.isDebugEnabled())
                    logger.debug(decodeString(-27345, 4311)
                            + content.getUser() + decodeString(-27355, 7933) + itemName + decodeString(-27332, 26458)
                            + frequency);
                int periodMillis;
                if (snapshot) {
                    if (frequency != 0)
                        throw new ItemRequestException(
                                decodeString(-27380, -13579)
                                        + itemName, ErrorCodes.FILTERING_NOT_ALLOWED);
                    if (mode != Mode.COMMAND) {
                        if (SubscriptionManager.getInstance().getFrequency(itemName, context) != 0.0)
                            throw new ItemRequestException(decodeString(-27354, 10220)
                                    + itemName, ErrorCodes.FREQUENCY_CONFLICT);
                    }
                    periodMillis = toPeriodMillis(limit);
                    if (logger.isDebugEnabled()) {
                        if (periodMillis != 0)
                            logger.debug(decodeString(-27372, 28672) + itemName + decodeString(-27361, 5573)
                                    + periodMillis + decodeString(-27370, 28893));
                        else
                            logger.debug(decodeString(-27379, -17725) + itemName);
                    }
                } else {
                    // RAW mode uses the requested value alone; other modes also consider the metadata limit
                    if (mode == Mode.RAW) {
                        periodMillis = toPeriodMillis(limit);
                        if (logger.isDebugEnabled()) {
                            if (periodMillis != 0)
                                logger.debug(decodeString(-27358, -7074) + itemName
                                        + decodeString(-27392, -26650)
                                        + periodMillis + decodeString(-27336, -17319));
                            else
                                logger.debug(decodeString(-27340, -16147) + itemName);
                        }
                    } else {
                        int periodMillisByClient = toPeriodMillis(frequency);
                        int periodMillisByRequest = toPeriodMillis(limit);
                        periodMillis = Math.max(periodMillisByRequest,
                                periodMillisByClient);
                        if (logger.isDebugEnabled())
                            logger.debug(decodeString(-27356, -7382) + itemName
                                    + decodeString(-27378, -20553) + periodMillisByRequest
                                    + decodeString(-27377, 2859) + periodMillisByClient
                                    + decodeString(-27334, -30271) + periodMillis
                            + decodeString(-27336, -17319));
                    }
                }
                item.setPeriodMillis(periodMillis);
            }
        }
    }

    private static int toPeriodMillis(double speedSeconds) {
        if (speedSeconds > 0) {
            long millis = (long) Math.ceil(1000d / speedSeconds);
            if (millis >= Integer.MAX_VALUE)
                return Integer.MAX_VALUE;
            if (millis <= 0)
                return 1;
            return (int) millis;
        }
        return 0;
    }

    /**
     * Sets the index of the starting item to display in the notifications.
     *
     * @param start the starting index
     */
    public void setStartIndex(int start) {
        if (start < 1)
            start = 1;
        this.startIndex = start;
    }

    /**
     * Sets the index of the ending item to display in the notifications.
     *
     * @param end the ending index
     */
    public void setEndIndex(int end) {
        if (end > items.length)
            end = items.length;
        this.endIndex = end;
    }

    /**
     * Sets the command position of this subscription.
     *
     * @param commandPosition the command position
     */
    public final void setCommandPosition(int commandPosition) {
        this.commandPosition = commandPosition;
    }

    /**
     * Sets the snapshot flag for this subscription.
     *
     * @param snapshot the snapshot value
     */
    public final void setSnapshot(boolean snapshot) {
        this.snapshot = snapshot;
    }

    /**
     * Sets the activation status for this subscription.
     * <p>
     * Once set, the flag is not cleared.
     *
     * @param activated {@code true} if the subscription is activated
     */
    public final void setActivated(boolean activated) {
        if (! this.activated)
            this.activated = activated;
    }

    /**
     * Marks this table subscription object as disposed.
     */
    public final void dispose() {
        this.disposed = true;
    }

    /**
     * Sets the table as eligible to send live notification to the client
     *
     * @param active {@code true} if the subscription is active
     */
    public final void setActive(boolean active) {
        assert ! this.active;
        this.active = active;
    }

    /**
     * Installs an {@link ItemEventCallback} for this table subscription.
     *
     * @param callback the callback
     */
    public void setCallback(ItemEventCallback callback) {
        assert this.callback == null;
        this.callback = callback;
    }

    /**
     * Returns the number of items that this subscription is covering.
     *
     * @return the number of connected items
     */
    public int  getItemCount() {
        return endIndex - startIndex + 1;
    }

    /**
     * @return the list of statistics of current live item subscriptions
     */
    public AbstractSubscription[] getItemStatistics() {
        if (itemStatistics != null)
            return itemStatistics;
        throw new IllegalStateException(decodeString(-27350, 24413));
    }

    /**
     * @return the list of descriptors of the ordered subscriptions among the available items
     */
    public AbstractSubscription[] buildItemStatistics() {
        itemStatistics = new AbstractSubscription[endIndex - startIndex + 1];
        for (int i = startIndex; i <= endIndex; i++)
            itemStatistics[i - startIndex] = items[i - 1].toSubscription(i);
        return itemStatistics;
    }

    /**
     * Returns the currently assigned table Identifier.
     *
     * @return the table Identifier
     */
    public final int getTableId() {
        return tableId;
    }
    
    /**
     * Returns the data adapter of this table.
     *
     * @return the data adapter
     */
    public MimeType getDataAdapter() {
        return dataAdapter;
    }

    /**
     * Returns the array of items of this table.
     *
     * @return the table's items
     */
    public Item[] getItems() {
        return items;
    }

    /**
     * Returns the key field of this table.
     * @return the key field
     */
    public MimeType getKeyField() {
        return keyField;
    }

    /**
     * Returns the item group from this table.
     *
     * @return the item group
     */
    public final ItemGroup getItemGroup() {
        return itemGroup;
    }

    /**
     * Returns the listener attached to this table.
     *
     * @return the listener
     */
    public final SubscriptionGroup getListener() {
        return listener;
    }

    /**
     * Returns the array of selected or schema field names.
     *
     * @return the field names
     */
    public String[] getFieldNames() {
        return fieldNames;
    }

    /**
     * Returns the COMMAND mode key field index, if the subscription is in
     * COMMAND mode.
     *
     * @return the key field index, or -1 if not in COMMAND mode
     * @throws KeyFieldException if no key field can be found
     */
    public final int getKeyIndex() throws KeyFieldException {
        if (mode == Mode.COMMAND) {
            int keyIndex = indexOfCommandField(decodeString(-27349, 11352));
            if (keyIndex != -1) {
                return keyIndex;
            } else {
                throw new KeyFieldException(decodeString(-27376, -8712),
                        ErrorCodes.KEY_FIELD_MISSING);
            }
        } else {
            return -1;
        }
    }

    /**
     * Returns the COMMAND mode command field index.
     *
     * @return the command field index, or -1 if not in COMMAND mode
     * @throws KeyFieldException if no command field can be found
     */
    public final int getCommandIndex() throws KeyFieldException {
        if (mode == Mode.COMMAND) {
            int commandIndex = indexOfCommandField(decodeString(-27382, -487));
            if (commandIndex != -1) {
                return commandIndex;
            } else {
                throw new KeyFieldException(decodeString(-27366, 8502),
                        ErrorCodes.COMMAND_FIELD_MISSING);
            }
        } else {
            return -1;
        }
    }

    /**
     * Tests if another table subscription object has the same identifier and a matching listener.
     *
     * @param otherTable the table to compare
     * @return {@code true} if the tables match
     */
    public boolean isSameAs(TableSubscription otherTable) {
        if (tableId != otherTable.tableId)
            return false;
        return listener.sameGroupAs(otherTable.listener);
    }

    /**
     * Returns the Mode for this subscription.
     *
     * @return the {@link Mode mode} associated to this subscription.
     */
    public final Mode getMode() {
        return mode;
    }

    /**
     * Returns the data-key as it was provided by the client.
     *
     * @return the data-key
     */
    public final MimeType getDataKey() {
        return dataKey;
    }

    /**
     * Returns the snapshot flag.
     *
     * @return the snapshot flag
     */
    public final boolean isSnapshot() {
        return snapshot;
    }

    /**
     * Returns {@code true} if a command position has been set.
     *
     * @return {@code true} if the command position is not negative
     */
    public final boolean hasCommandPosition() {
        return commandPosition >= 0;
    }

    /**
     * Returns the command position of this subscription.
     *
     * @return the command position, or a negative value if none
     */
    public final int getCommandPosition() {
        return commandPosition;
    }

    /**
     * Returns {@code true} if this subscription has been activated.
     *
     * @return {@code true} if activated
     */
    public final boolean isActivated() {
        return activated;
    }

    /**
     * Returns {@code true} if this table has been disposed.
     *
     * @return {@code true} if this table has been disposed.
     */
    public final boolean isDisposed() {
        return disposed;
    }

    /**
     * Returns {@code true} if the table subscription is marked active.
     *
     * @return {@code true} if marked active
     */
    public final boolean isActive() {
        return active;
    }

    /**
     * Checks if the table is allowed to send live data for a given field.
     *
     * @param keyIndex the field array index
     * @return {@code true} if allowed, {@code false} if excluded
     */
    public boolean isFieldSubscribed(int keyIndex) {
        if (! active)
            return false;
        if (mode != Mode.COMMAND)
            return true;
        return ! isCommandField(keyIndex);
    }

    /**
     * Returns the registered callback handling notifications for data updates.
     *
     * @return the data callback
     */
    public final ItemEventCallback getCallback() {
        return callback;
    }

    /**
     * Returns the client context of this table subscription.
     *
     * @return the client context
     */
    public final ClientContext getContext() {
        return context;
    }



    private static final boolean stringPoolsEnabled;
    private static final boolean internFields;
    private static final boolean internNames;
    private static final StringPool stringPool;
    private static final StringPool namePool;
    public void internStrings() {
        if (internNames) {
            for (int i = 0; i < fieldNames.length; i++)
                fieldNames[i] = namePool.intern(fieldNames[i]);
        }
        if (internFields) {
            for (int i = 0; i < items.length; i++) {
                String iName = stringPool.intern(items[i].getInfo().name);
                items[i] = new Item(items[i], iName);
            }
        }
    }
    public void releaseStrings() {
        if (internNames) {
            for (int i = 0; i < fieldNames.length; i++)
                namePool.release(fieldNames[i]);
        }
        if (internFields) {
            for (int i = 0; i < items.length; i++)
                stringPool.release(items[i].getInfo().name);
        }
    }

    // Decodes and caches the string stored at the index derived from msk
    private static String decodeString(int msk, int ofs) {
        int index = (msk ^ 0xFFFF950C) & 0xFFFF;
        if (decodedStrings[index] == null) return "";
        if (decodedCache[index] == null) {
            char[] cArr = decodedStrings[index].toCharArray();
            int key;
            switch (cArr[0] & 0xFF) {
                case 0: key = 6; break;
                case 1: key = 234; break;
                case 2: key = 70; break;
                case 3: key = 209; break;
                case 4: key = 173; break;
                case 5: key = 196; break;
                case 6: key = 201; break;
                case 7: key = 191; break;
                case 8: key = 252; break;
                case 9: key = 4; break;
                case 10: key = 53; break;
                case 11: key = 210; break;
                case 12: key = 27; break;
                case 13: key = 148; break;
                case 14: key = 13; break;
                case 15: key = 219; break;
                case 16: key = 95; break;
                case 17: key = 164; break;
                case 18: key = 213; break;
                case 19: key = 87; break;
                case 20: key = 169; break;
                case 21: key = 39; break;
                case 22: key = 222; break;
                case 23: key = 52; break;
                case 24: key = 61; break;
                case 25: key = 111; break;
                case 26: key = 66; break;
                case 27: key = 223; break;
                case 28: key = 86; break;
                case 29: key = 26; break;
                case 30: key = 0; break;
                case 31: key = 198; break;
                case 32: key = 105; break;
                case 33: key = 188; break;
                case 34: key = 11; break;
                case 35: key = 75; break;
                case 36: key = 137; break;
                case 37: key = 217; break;
                case 38: key = 69; break;
                case 39: key = 242; break;
                case 40: key = 73; break;
                case 41: key = 37; break;
                case 42: key = 255; break;
                case 43: key = 64; break;
                case 44: key = 103; break;
                case 45: key = 123; break;
                case 46: key = 102; break;
                case 47: key = 119; break;
                case 48: key = 51; break;
                case 49: key = 76; break;
                case 50: key = 166; break;
                case 51: key = 227; break;
                case 52: key = 82; break;
                case 53: key = 67; break;
                case 54: key = 129; break;
                case 55: key = 189; break;
                case 56: key = 190; break;
                case 57: key = 205; break;
                case 58: key = 171; break;
                case 59: key = 130; break;
                case 60: key = 208; break;
                case 61: key = 146; break;
                case 62: key = 195; break;
                case 63: key = 22; break;
                case 64: key = 83; break;
                case 65: key = 160; break;
                case 66: key = 77; break;
                case 67: key = 16; break;
                case 68: key = 236; break;
                case 69: key = 92; break;
                case 70: key = 128; break;
                case 71: key = 124; break;
                case 72: key = 46; break;
                case 73: key = 24; break;
                case 74: key = 230; break;
                case 75: key = 17; break;
                case 76: key = 199; break;
                case 77: key = 237; break;
                case 78: key = 184; break;
                case 79: key = 158; break;
                case 80: key = 187; break;
                case 81: key = 34; break;
                case 82: key = 202; break;
                case 83: key = 101; break;
                case 84: key = 29; break;
                case 85: key = 141; break;
                case 86: key = 177; break;
                case 87: key = 100; break;
                case 88: key = 233; break;
                case 89: key = 120; break;
                case 90: key = 117; break;
                case 91: key = 56; break;
                case 92: key = 144; break;
                case 93: key = 200; break;
                case 94: key = 193; break;
                case 95: key = 183; break;
                case 96: key = 156; break;
                case 97: key = 14; break;
                case 98: key = 106; break;
                case 99: key = 179; break;
                case 100: key = 240; break;
                case 101: key = 97; break;
                case 102: key = 110; break;
                case 103: key = 10; break;
                case 104: key = 178; break;
                case 105: key = 135; break;
                case 106: key = 112; break;
                case 107: key = 58; break;
                case 108: key = 170; break;
                case 109: key = 108; break;
                case 110: key = 133; break;
                case 111: key = 65; break;
                case 112: key = 68; break;
                case 113: key = 136; break;
                case 114: key = 3; break;
                case 115: key = 89; break;
                case 116: key = 235; break;
                case 117: key = 40; break;
                case 118: key = 254; break;
                case 119: key = 157; break;
                case 120: key = 94; break;
                case 121: key = 241; break;
                case 122: key = 90; break;
                case 123: key = 54; break;
                case 124: key = 245; break;
                case 125: key = 62; break;
                case 126: key = 80; break;
                case 127: key = 12; break;
                case 128: key = 55; break;
                case 129: key = 25; break;
                case 130: key = 81; break;
                case 131: key = 31; break;
                case 132: key = 220; break;
                case 133: key = 48; break;
                case 134: key = 229; break;
                case 135: key = 218; break;
                case 136: key = 63; break;
                case 137: key = 78; break;
                case 138: key = 42; break;
                case 139: key = 214; break;
                case 140: key = 113; break;
                case 141: key = 212; break;
                case 142: key = 36; break;
                case 143: key = 175; break;
                case 144: key = 74; break;
                case 145: key = 246; break;
                case 146: key = 152; break;
                case 147: key = 44; break;
                case 148: key = 93; break;
                case 149: key = 238; break;
                case 150: key = 228; break;
                case 151: key = 231; break;
                case 152: key = 150; break;
                case 153: key = 239; break;
                case 154: key = 182; break;
                case 155: key = 139; break;
                case 156: key = 244; break;
                case 157: key = 143; break;
                case 158: key = 115; break;
                case 159: key = 215; break;
                case 160: key = 181; break;
                case 161: key = 155; break;
                case 162: key = 84; break;
                case 163: key = 47; break;
                case 164: key = 125; break;
                case 165: key = 43; break;
                case 166: key = 50; break;
                case 167: key = 167; break;
                case 168: key = 203; break;
                case 169: key = 138; break;
                case 170: key = 114; break;
                case 171: key = 88; break;
                case 172: key = 96; break;
                case 173: key = 99; break;
                case 174: key = 57; break;
                case 175: key = 107; break;
                case 176: key = 204; break;
                case 177: key = 9; break;
                case 178: key = 127; break;
                case 179: key = 118; break;
                case 180: key = 104; break;
                case 181: key = 145; break;
                case 182: key = 1; break;
                case 183: key = 159; break;
                case 184: key = 247; break;
                case 185: key = 253; break;
                case 186: key = 149; break;
                case 187: key = 2; break;
                case 188: key = 7; break;
                case 189: key = 224; break;
                case 190: key = 197; break;
                case 191: key = 21; break;
                case 192: key = 163; break;
                case 193: key = 165; break;
                case 194: key = 132; break;
                case 195: key = 226; break;
                case 196: key = 225; break;
                case 197: key = 221; break;
                case 198: key = 71; break;
                case 199: key = 249; break;
                case 200: key = 168; break;
                case 201: key = 250; break;
                case 202: key = 28; break;
                case 203: key = 41; break;
                case 204: key = 180; break;
                case 205: key = 45; break;
                case 206: key = 122; break;
                case 207: key = 194; break;
                case 208: key = 154; break;
                case 209: key = 72; break;
                case 210: key = 206; break;
                case 211: key = 172; break;
                case 212: key = 20; break;
                case 213: key = 98; break;
                case 214: key = 109; break;
                case 215: key = 15; break;
                case 216: key = 131; break;
                case 217: key = 79; break;
                case 218: key = 30; break;
                case 219: key = 18; break;
                case 220: key = 19; break;
                case 221: key = 121; break;
                case 222: key = 91; break;
                case 223: key = 251; break;
                case 224: key = 147; break;
                case 225: key = 38; break;
                case 226: key = 23; break;
                case 227: key = 232; break;
                case 228: key = 161; break;
                case 229: key = 59; break;
                case 230: key = 216; break;
                case 231: key = 134; break;
                case 232: key = 186; break;
                case 233: key = 142; break;
                case 234: key = 174; break;
                case 235: key = 116; break;
                case 236: key = 162; break;
                case 237: key = 60; break;
                case 238: key = 126; break;
                case 239: key = 153; break;
                case 240: key = 49; break;
                case 241: key = 207; break;
                case 242: key = 32; break;
                case 243: key = 176; break;
                case 244: key = 5; break;
                case 245: key = 8; break;
                case 246: key = 35; break;
                case 247: key = 248; break;
                case 248: key = 85; break;
                case 249: key = 243; break;
                case 250: key = 211; break;
                case 251: key = 151; break;
                case 252: key = 140; break;
                case 253: key = 185; break;
                case 254: key = 192; break;
                default: key = 33; break;
            }
            int evenKey = (ofs & 0xFF) - key;
            if (evenKey < 0) evenKey += 256;
            int oddKey = ((ofs & 0xFFFF) >>> 8) - key;
            if (oddKey < 0) oddKey += 256;
            for (int i = 0; i < cArr.length; i++) {
                if (i % 2 == 0) {
                    cArr[i] ^= evenKey;
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ cArr[i]) & 0xFF;
                } else {
                    cArr[i] ^= oddKey;
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ cArr[i]) & 0xFF;
                }
            }
            decodedCache[index] = new String(cArr).intern();
        }
        return decodedCache[index];
    }

	
	private static final String[] decodedStrings;
	private static final String[] decodedCache;
	
	static {
		String[] strings = new String[58];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '!';
		int offset = -1;
		int key = 123;
		boolean lastBlock = false;
		while (true) {
			if (dataLength == 0) break;
			offset++;
			char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
					case 0: mask = 5; break;
					case 1: mask = 41; break;
					case 2: mask = 25; break;
					case 3: mask = 50; break;
					case 4: mask = 30; break;
					case 5: mask = 62; break;
					default: mask = 86; break;
				}
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chars.length);
			strings[count++] = new String(chars).intern();
			if ((offset += chunkLength) < dataLength) {
				chunkLength = data.charAt(offset);
				continue;
			}
			if (lastBlock)
				break;
			// continue with the second block of encoded strings
			data = "";
			dataLength = "".length();
			chunkLength = '\u001a';
			offset = -1;
			key = 41;
			lastBlock = true;
		}
		decodedStrings = strings;
		decodedCache = new String[58];
		stringPoolsEnabled = Strings.getBoolean(decodeString(-27389, -23014), "", true);
		internFields = stringPoolsEnabled && Strings.getBoolean(decodeString(-27383, 10832), "", true);
		stringPool = new StringPool();
		internNames = stringPoolsEnabled && Strings.getBoolean(decodeString(-27362, -1045), "", true);
		namePool = new StringPool();
	}
}
