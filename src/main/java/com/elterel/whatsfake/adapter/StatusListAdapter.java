package com.elterel.whatsfake.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elterel.whatsfake.R;
import com.elterel.whatsfake.persistence.entity.Status;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.List;

/**
 * Adapter for status rows. Each row needs only its own Status; there is no parallel list.
 */
public final class StatusListAdapter extends RecyclerView.Adapter<StatusListAdapter.StatusViewHolder> {

    private final List<Status> statusList;
    private final StatusItemClickListener itemClickListener;

    public StatusListAdapter(List<Status> statusList, StatusItemClickListener itemClickListener) {
        this.statusList = statusList;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return statusList.size();
    }

    @Override
    public void onBindViewHolder(StatusViewHolder holder, int position) {
        // Only the final row gets isLastItem true, which hides its divider. With a single status,
        // position 0 is that row.
        if (position == statusList.size() - 1) {
            holder.bind(statusList.get(position),
                itemClickListener,
                true
            );
        } else {
            holder.bind(statusList.get(position),
                itemClickListener
            );
        }
    }

    @Override
    public StatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches rows itself. Passing the parent
        // keeps the row XML's layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.status_item_row, parent, false);
        return new StatusViewHolder(view);
    }

    public interface StatusItemClickListener {
        void onStatusClick(Status item);
    }

    /**
     * Looks up the status row's views once per inflated row, so reuse avoids repeated findViewById
     * calls.
     */
    public static final class StatusViewHolder extends RecyclerView.ViewHolder {

        private final TextView userNameView;
        private final CircularImageView userPhotoView;
        private final TextView descView;
        private final View bottomLineView;
        private final LinearLayout photoLayout;

        public StatusViewHolder(View view) {
            super(view);
            this.userNameView = view.findViewById(R.id.txtStatusUserName);
            this.userPhotoView = view.findViewById(R.id.imgStatusUserPhoto);
            this.descView = view.findViewById(R.id.txtStatusDesc);
            this.bottomLineView = view.findViewById(R.id.viewStatusBottomLine);
            this.photoLayout = view.findViewById(R.id.llStatusUserPhoto);
        }

        /**
         * Overload for every row except the last, so the divider stays visible.
         */
        public final void bind(Status item, StatusItemClickListener itemClickListener) {
            bind(item, itemClickListener, false);
        }

        public final void bind(Status item, StatusItemClickListener itemClickListener, boolean isLastItem) {
            this.userNameView.setText(item.getUserName());

            if (item.getDescription() != null) {
                this.descView.setText(item.getDescription());
            } else {
                this.descView.setText("");
            }

            if (isLastItem) {
                this.bottomLineView.setVisibility(View.GONE);
            } else {
                this.bottomLineView.setVisibility(View.VISIBLE);
            }

            // Same loading rules as chat rows: the memory cache is skipped, disk caching is full,
            // and the avatar is shown while loading or on failure.
            Uri uri = Uri.parse(item.getPhotoUrl());
            Glide.with(this.userPhotoView.getContext())
                .load(uri)
                .placeholder(R.drawable.avatar)
                .error(R.drawable.avatar)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .into(this.userPhotoView);

            // The background shape around the photo marks whether the status was viewed.
            if (item.isViewed()) {
                this.photoLayout.setBackground(this.photoLayout.getContext().getResources().getDrawable(R.drawable.viewed_shape));
            } else {
                this.photoLayout.setBackground(this.photoLayout.getContext().getResources().getDrawable(R.drawable.not_viewed_shape));
            }

            // The listener is rebuilt on every bind so a recycled row reports the status it
            // currently shows.
            itemView.setOnClickListener(new StatusViewHolderClickListener(itemClickListener, item));
        }
    }
}
