/*
 * Wraps another Flow collector so that emitted status lists reach it through this class's emit.
 */
package com.elterel.whatsfake.viewmodel;

import java.util.List;

// Forwards each emitted list to the wrapped collector.
public final class StatusListCollector implements kotlinx.coroutines.flow.FlowCollector {
    final kotlinx.coroutines.flow.FlowCollector delegate;

    public StatusListCollector(kotlinx.coroutines.flow.FlowCollector collector, MessageFlowCollector messageFlowCollector) {
        this.delegate = collector;
    }

    /**
     * The value must be a List, or the cast throws before the delegate is reached. The delegate's
     * result, suspension marker included, is returned as is.
     */
    @Override
    public Object emit(Object obj, kotlin.coroutines.Continuation continuation) {
        return delegate.emit((List) obj, continuation);
    }
}
