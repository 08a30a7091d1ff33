package com.elterel.whatsfake.viewmodel;

import java.util.List;

// Forwards each emitted list to the wrapped collector.
public final class StatusListCollector implements kotlinx.coroutines.v2.b_2 {
    final kotlinx.coroutines.v2.b_2 delegate;

    public StatusListCollector(kotlinx.coroutines.v2.b_2 collector, MessageFlowCollector messageFlowCollector) {
        this.delegate = collector;
    }

    @Override
    public Object a(Object obj, e.u.c_2 continuation) {
        // The cast throws ClassCastException for anything but a List; continuation goes through
        // as-is.
        return delegate.a((List) obj, continuation);
    }
}
