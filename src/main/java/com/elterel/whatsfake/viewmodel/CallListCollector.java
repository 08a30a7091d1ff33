/*
 * Wraps another Flow collector so that emitted call lists reach it through this class's emit.
 */
package com.elterel.whatsfake.viewmodel;

import java.util.List;

// Forwards each emitted list to the wrapped collector.
public final class CallListCollector implements kotlinx.coroutines.flow.FlowCollector {
    final kotlinx.coroutines.flow.FlowCollector delegate;

    public CallListCollector(kotlinx.coroutines.flow.FlowCollector collector, ChatFlowCollector chatFlowCollector) {
        this.delegate = collector;
    }

    /**
     * The value is cast to List first, so a non-list emission throws ClassCastException. The
     * delegate's result, including a coroutine suspension marker, is returned unchanged.
     */
    @Override
    public Object emit(Object obj, kotlin.coroutines.Continuation continuation) {
        return delegate.emit((List) obj, continuation);
    }
}
