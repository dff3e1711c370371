/*
 * Writes records for client requests, state changes and task results through the inherited
 * RecordWriter calls: each callback opens one or more records with beginRecord and may add fields.
 * Result handling reads the session id that TaskQueue holds statically. In batch mode, the two
 * constructor flags decide which results are written and whether status records carry codes.
 */
package com.soldanor.dispatch;

import com.soldanor.core.util.Escaper;
import com.soldanor.message.Dealer;
import com.soldanor.session.listener.RequestHandler;
import com.soldanor.subscriptions.ClientRequest;
import com.soldanor.transport.scheduling.TaskResult;
import com.soldanor.session.client.StatusFilters;

public class StatusReporter extends RecordWriter implements RequestHandler {
    
    private final boolean batchMode;
    private final boolean forceSend;
    
    public StatusReporter(Dealer gen, boolean batchMode, boolean isErrorManager) {
        super(gen);
        this.batchMode = batchMode;
        this.forceSend = isErrorManager;
    }
    
    @Override
    public void onRequest(ClientRequest code, String reason) {
        beginRecord(REQUEST_RECORD);
        addField(Integer.toString(code.value));
        addField(Escaper.escape(reason));
    }
    
    @Override
    public void onState(boolean active) {
        beginRecord(PLAIN_RECORD);
    }
    
    @Override
    public void onResult(TaskResult status) {
        
        String handle = TaskQueue.getCurrentSessionId();
        
        // The result must not be terminal, but this is checked only when assertions are enabled.
        assert StatusFilters.isNotTerminal(status);
        
        // Example in batch mode with a non-skippable inactive status and no session id: one
        // STATUS_RECORD holding the code is written, then the method returns. With a session id,
        // that record is followed by an empty STATUS_RECORD and a PLAIN_RECORD.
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
    public boolean canHandle(ClientRequest code, String reason) {
        // The request record is written as a side effect, and every request is accepted.
        onRequest(code, reason);
        
        return true;
    }
}
