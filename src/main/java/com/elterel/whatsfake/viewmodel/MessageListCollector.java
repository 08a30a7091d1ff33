/*
 * Wraps another Flow collector so that emitted message lists reach it through this class's emit.
 */
package com.elterel.whatsfake.viewmodel;

import java.util.List;

// Forwards each emitted list to the wrapped collector.
public final class MessageListCollector implements kotlinx.coroutines.flow.FlowCollector {
    final kotlinx.coroutines.flow.FlowCollector delegate;

    public MessageListCollector(kotlinx.coroutines.flow.FlowCollector collector, StatusFlowCollector statusFlowCollector) {
        this.delegate = collector;
    }

    /**
     * The value is cast to List before forwarding, and a non-list value throws ClassCastException.
     * The delegate's return value, including a suspension marker, is passed back unchanged.
     */
    @Override
    public Object emit(Object obj, kotlin.coroutines.Continuation continuation) {
        return delegate.emit((List) obj, continuation);
    }
}
