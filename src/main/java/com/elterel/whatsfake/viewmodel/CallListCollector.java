package com.elterel.whatsfake.viewmodel;

import java.util.List;

// Forwards each emitted list to the wrapped collector.
public final class CallListCollector implements kotlinx.coroutines.v2.b_2 {
    final kotlinx.coroutines.v2.b_2 delegate;

    public CallListCollector(kotlinx.coroutines.v2.b_2 collector, ChatFlowCollector chatFlowCollector) {
        this.delegate = collector;
    }

    @Override
    public Object a(Object obj, e.u.c_2 continuation) {
        // A non-List value fails the cast with ClassCastException; the continuation is forwarded
        // unchanged.
        return delegate.a((List) obj, continuation);
    }
}
