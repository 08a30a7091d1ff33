package com.elterel.whatsfake.adapter;

import android.view.View;

import com.elterel.whatsfake.persistence.entity.Chat;

/**
 * Forwards a long press to the adapter's listener, passing the chat captured at bind time.
 */
final class ChatViewHolderLongClickListener implements View.OnLongClickListener {

    private final ChatListAdapter.OnChatLongClickListener itemLongPressListener;
    private final Chat item;

    ChatViewHolderLongClickListener(ChatListAdapter.OnChatLongClickListener itemLongPressListener, Chat item) {
        this.itemLongPressListener = itemLongPressListener;
        this.item = item;
    }

    @Override
    public final boolean onLongClick(View it) {
        itemLongPressListener.onChatLongClick(item);
        // Returning true consumes the long press, so no ordinary click is delivered after it.
        return true;
    }
}
