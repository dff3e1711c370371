package com.soldanor.scheduler;

/**
 * Fallback scope node that inherits its host from its parent.
 */
class FallbackNode extends ScopeNode {
    
    private FallbackNode(String name, Transport transport, boolean push, 
                        boolean http, ScopeNode parent) {
        super(name, transport, push, http, parent);
    }
    
    @Override
    public boolean isRoot() {
        return false;
    }
    
    @Override
    public ConnectionHost getHost() {
        // Inherit host from parent
        return parent != null ? parent.getHost() : null;
    }

    FallbackNode(String name, Transport transport, boolean push,
                 boolean http, ScopeNode parent, FallbackNodeAccess access) {
        this(name, transport, push, http, parent);
    }
}
