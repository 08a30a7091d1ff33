/*
 * Wraps another Flow collector so that emitted chat lists reach it through this class's emit.
 */
package com.elterel.whatsfake.viewmodel;

import java.util.List;

// Forwards each emitted list to the wrapped collector.
public final class ChatListCollector implements kotlinx.coroutines.flow.FlowCollector {
    final kotlinx.coroutines.flow.FlowCollector delegate;

    public ChatListCollector(kotlinx.coroutines.flow.FlowCollector collector, CallFlowCollector callFlowCollector) {
        this.delegate = collector;
    }

    /**
     * The cast to List happens before forwarding, so a non-list value fails here. Whatever the
     * delegate's emit returns, suspension marker or not, goes straight back to the caller.
     */
    @Override
    public Object emit(Object obj, kotlin.coroutines.Continuation continuation) {
        return delegate.emit((List) obj, continuation);
    }
}
