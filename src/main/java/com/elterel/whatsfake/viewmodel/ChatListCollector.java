package com.elterel.whatsfake.viewmodel;

import java.util.List;

// Forwards each emitted list to the wrapped collector.
public final class ChatListCollector implements kotlinx.coroutines.v2.b_2 {
    final kotlinx.coroutines.v2.b_2 delegate;

    public ChatListCollector(kotlinx.coroutines.v2.b_2 collector, CallFlowCollector callFlowCollector) {
        this.delegate = collector;
    }

    @Override
    public Object a(Object obj, e.u.c_2 continuation) {
        // Throws ClassCastException if upstream emits a non-List; the continuation passes through
        // untouched.
        return delegate.a((List) obj, continuation);
    }
}
