package com.elterel.whatsfake.viewmodel;

import java.util.List;

// Forwards each emitted list to the wrapped collector.
public final class MessageListCollector implements kotlinx.coroutines.v2.b_2 {
    final kotlinx.coroutines.v2.b_2 delegate;

    public MessageListCollector(kotlinx.coroutines.v2.b_2 collector, StatusFlowCollector statusFlowCollector) {
        this.delegate = collector;
    }

    @Override
    public Object a(Object obj, e.u.c_2 continuation) {
        // Anything other than a List fails this cast; the continuation passes straight through.
        return delegate.a((List) obj, continuation);
    }
}
