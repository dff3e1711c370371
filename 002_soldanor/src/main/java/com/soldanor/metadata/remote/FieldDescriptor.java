/*
 * Exposes one named schema entry as a Descriptor by reading its spec and field map through static
 * ItemSchema accessors. The lower-bound, upper-bound, default and fallback getters each take a
 * ValueSet from the spec and convert it with SchemaRegistry.toOptions. Nothing is cached, so the
 * spec is fetched again on each call.
 */
package com.soldanor.metadata.remote;

import com.soldanor.engine.worker.WorkerOptions;
import com.soldanor.init.InitMarker;
import java.util.ArrayList;
import java.util.List;

class FieldDescriptor implements Descriptor {
    /**
     * Passed to every toOptions call, so all conversions go through this registry.
     */
    final SchemaRegistry owner;
    final String name;
    final ItemSchema metadata;

    FieldDescriptor(SchemaRegistry owner, String name, ItemSchema metadata) {
        this.owner = owner;
        this.name = name;
        this.metadata = metadata;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isEnabled() {
        // The enabled flag is read from the spec's config on each call rather than stored at
        // construction.
        Config cfg = ItemSchema.getSpec(metadata).getConfig();
        return cfg.enabled;
    }

    @Override
    public List<String> getValueNames() {
        // Markers are read once before the loop, so all iterations take the same branch; the list
        // is empty when there are no fields.
        InitMarker[] markers = RuntimeState.getMarkers();
        List<String> valueNames = new ArrayList<>();
        for (FieldDef field : ItemSchema.getFields(metadata).values()) {
            Info info = FieldDef.getInfo(field);
            valueNames.add(info.name);
            // with markers present only the first value is collected
            if (markers != null) {
                break;
            }
        }
        return valueNames;
    }

    @Override
    public WorkerOptions getLowerBound() {
        ValueSet set = ItemSchema.getSpec(metadata).lowerBound();
        return SchemaRegistry.toOptions(owner, set);
    }

    @Override
    public WorkerOptions getUpperBound() {
        ValueSet set = ItemSchema.getSpec(metadata).upperBound();
        return SchemaRegistry.toOptions(owner, set);
    }

    @Override
    public WorkerOptions getDefaultValue() {
        ValueSet set = ItemSchema.getSpec(metadata).defaultValue();
        return SchemaRegistry.toOptions(owner, set);
    }

    @Override
    public WorkerOptions getFallback() {
        ValueSet set = ItemSchema.getSpec(metadata).fallback();
        return SchemaRegistry.toOptions(owner, set);
    }
}
