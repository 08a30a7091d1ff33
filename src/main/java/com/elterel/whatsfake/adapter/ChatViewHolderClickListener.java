package com.elterel.whatsfake.adapter;

import android.view.View;

import com.elterel.whatsfake.persistence.entity.Chat;

/**
 * Forwards a row tap to the adapter's listener with the chat captured at bind time. The tapped
 * View is ignored.
 */
final class ChatViewHolderClickListener implements View.OnClickListener {

    private final ChatListAdapter.OnChatClickListener itemClickListener;
    private final Chat item;

    ChatViewHolderClickListener(ChatListAdapter.OnChatClickListener itemClickListener, Chat item) {
        this.itemClickListener = itemClickListener;
        this.item = item;
    }

    @Override
    public final void onClick(View it) {
        itemClickListener.onChatClick(item);
    }
}
