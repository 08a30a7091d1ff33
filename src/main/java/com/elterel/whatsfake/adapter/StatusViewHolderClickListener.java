package com.elterel.whatsfake.adapter;

import android.view.View;

import com.elterel.whatsfake.persistence.entity.Status;

/**
 * Forwards a row tap to the adapter's listener with the status captured at bind time. The tapped
 * View is ignored.
 */
final class StatusViewHolderClickListener implements View.OnClickListener {

    private final StatusListAdapter.StatusItemClickListener itemClickListener;
    private final Status item;

    StatusViewHolderClickListener(StatusListAdapter.StatusItemClickListener itemClickListener, Status item) {
        this.itemClickListener = itemClickListener;
        this.item = item;
    }

    @Override
    public final void onClick(View it) {
        itemClickListener.onStatusClick(item);
    }
}
