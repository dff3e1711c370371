package com.soldanor.dispatch;

import com.soldanor.core.util.Escaper;
import com.soldanor.message.Dealer;
import com.soldanor.engine.channel.StatusListener;
import com.soldanor.model.ResultCode;
import com.soldanor.protocol.state.SessionStatus;
import com.soldanor.session.client.StatusFilters;

public class StatusReporter extends RecordWriter implements StatusListener {
    
    private final boolean batchMode;
    private final boolean forceSend;
    
    public StatusReporter(Dealer gen, boolean batchMode, boolean isErrorManager) {
        super(gen);
        this.batchMode = batchMode;
        this.forceSend = isErrorManager;
    }
    
    @Override
    public void onRequest(ResultCode code, String reason) {
        beginRecord(REQUEST_RECORD);
        addField(Integer.toString(code.value));
        addField(Escaper.escape(reason));
    }
    
    @Override
    public void onState(boolean active) {
        beginRecord(PLAIN_RECORD);
    }
    
    @Override
    public void onResult(SessionStatus status) {
        
        String handle = TaskQueue.getCurrentSessionId();
        
        assert StatusFilters.isNotTerminal(status);
        
        if (this.batchMode) {
            // in batch mode, skippable statuses are only written when forced
            if (status.hasFlag(StatusFilters.SKIPPABLE) && !this.forceSend)
                return;
            if (!StatusFilters.isActive(status)) {
                // inactive statuses carry their code
                beginRecord(STATUS_RECORD);
                addField(Integer.toString(status.code.value));
                if (handle == null)
                    return;
            }
            beginRecord(STATUS_RECORD);
            if (handle == null)
                return;
        }
        beginRecord(PLAIN_RECORD);
        
    }
    
    @Override
    public boolean canHandle(ResultCode code, String reason) {
        onRequest(code, reason);
        
        return true;
    }
}
