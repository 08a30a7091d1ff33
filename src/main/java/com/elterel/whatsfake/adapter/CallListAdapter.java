/*
 * Shows a list of call records as rows in a RecyclerView. onCreateViewHolder inflates
 * call_item_row, and the holder looks up its six views once. onBindViewHolder hands each record to
 * bind with a flag that is true only at the final position, so only the last row hides its
 * divider. bind fills the name, description, photo and the type and status icons, then sets a
 * click handler that passes the record to the listener given to the constructor. The list is kept
 * as passed, not copied, so the row count follows the caller's list.
 */
package com.elterel.whatsfake.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elterel.whatsfake.R;
import com.elterel.whatsfake.persistence.entity.CallEntity;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class CallListAdapter extends RecyclerView.Adapter<CallListAdapter.CallViewHolder> {

    private final List<CallEntity> callList;
    private final OnCallClickListener itemClickListener;


    /**
     * Implemented by the caller; it receives the record of the tapped row.
     */
    public interface OnCallClickListener {
        void onCallClick(CallEntity item);
    }


    public static final class CallViewHolder extends RecyclerView.ViewHolder {

        private final TextView txtName;
        private final ImageView userPhoto;
        private final TextView descText;
        private final ImageView typeIcon;
        private final ImageView statusIcon;
        private final View bottomLine;


        /**
         * Each lookup is checked for null, so a layout missing any of these ids throws here with a
         * message naming that lookup.
         */
        public CallViewHolder(View view) {
            super(view);
            Intrinsics.checkParameterIsNotNull(view, "view");

            View found = view.findViewById(R.id.txtCallUserName);
            Intrinsics.checkExpressionValueIsNotNull(found, "view.findViewById(R.id.txtCallUserName)");
            this.txtName = (TextView) found;

            found = view.findViewById(R.id.imgCallUserPhoto);
            Intrinsics.checkExpressionValueIsNotNull(found, "view.findViewById(R.id.imgCallUserPhoto)");
            this.userPhoto = (ImageView) found;

            found = view.findViewById(R.id.txtCallDesc);
            Intrinsics.checkExpressionValueIsNotNull(found, "view.findViewById(R.id.txtCallDesc)");
            this.descText = (TextView) found;

            found = view.findViewById(R.id.imgCallType);
            Intrinsics.checkExpressionValueIsNotNull(found, "view.findViewById(R.id.imgCallType)");
            this.typeIcon = (ImageView) found;

            found = view.findViewById(R.id.imgCallStatus);
            Intrinsics.checkExpressionValueIsNotNull(found, "view.findViewById(R.id.imgCallStatus)");
            this.statusIcon = (ImageView) found;

            found = view.findViewById(R.id.viewCallBottomLine);
            Intrinsics.checkExpressionValueIsNotNull(found, "view.findViewById(R.id.viewCallBottomLine)");
            this.bottomLine = found;
        }

        // Bit 4 of mask means isLastIndex was not given and defaults to false
        public static void bindWithDefault(CallViewHolder holder, CallEntity item, CallListAdapter.OnCallClickListener listener, boolean isLastIndex, int mask, Object marker) {
            if ((mask & 4) != 0) {
                isLastIndex = false;
            }

            // onBindViewHolder passes mask 4, so 4 & 4 is non-zero and isLastIndex becomes false
            // whatever value was passed.
            holder.bind(item, listener, isLastIndex);
        }

        public final void bind(CallEntity item, OnCallClickListener itemClickListener, boolean isLastIndex) {
            Intrinsics.checkParameterIsNotNull(item, "item");
            Intrinsics.checkParameterIsNotNull(itemClickListener, "itemClickListener");
            this.txtName.setText(item.getUserName());

            String description;
            // A null description clears the text the recycled holder last showed.
            if ((description = item.getDescription()) != null) {
                this.descText.setText(description);
            } else {
                this.descText.setText("");
            }

            // Only the last row hides its bottom divider.
            int visibility = View.VISIBLE;
            if (isLastIndex) {
                visibility = View.GONE;
            }

            bottomLine.setVisibility(visibility);
            // The photo string is parsed as an address. Glide shows the avatar drawable while
            // loading and on failure, and skips the memory cache.
            Uri uri = Uri.parse(item.getUserPhoto());
            com.bumptech.glide.Glide.with(this.userPhoto.getContext()).load(uri).placeholder(R.drawable.avatar)
                    .error(R.drawable.avatar).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).skipMemoryCache(true).into(this.userPhoto);


            // Type 1 sets the callphonelist icon and type 2 the callvideolist icon. Any other
            // value sets nothing, so a recycled row keeps the icon it showed before.
            if (item.getCallType() == 1)
                typeIcon.setImageResource(R.drawable.callphonelist);
             else if (item.getCallType() == 2)
                typeIcon.setImageResource(R.drawable.callvideolist);


            // Status 1, 2 and 3 select leftdownacp, leftdownrej and rightup. Other values leave
            // the previous icon.
            if (item.getCallStatus() == 1)
                statusIcon.setImageResource(R.drawable.leftdownacp);
            else if (item.getCallStatus() == 2)
                statusIcon.setImageResource(R.drawable.leftdownrej);
            else if (item.getCallStatus() == 3)
                this.statusIcon.setImageResource(R.drawable.rightup);


            // A new listener replaces the one from the row's previous record on every bind, so a
            // tap reports the record now shown.
            itemView.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View it) {
                    itemClickListener.onCallClick(item);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return this.callList.size();
    }

    @Override
    public void onBindViewHolder(CallViewHolder callViewHolder, int position) {
        Intrinsics.checkParameterIsNotNull(callViewHolder, "holder");
        // Only the final position passes true. Other rows go through bindWithDefault, which yields
        // false. An empty list never reaches here.
        if (position == this.callList.size() - 1) {
            callViewHolder.bind(this.callList.get(position), itemClickListener, true);
        } else
            CallListAdapter.CallViewHolder.bindWithDefault(callViewHolder, this.callList.get(position), this.itemClickListener, false, 4, null);
    }

    @Override
    public CallViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        // attachToRoot is false because RecyclerView adds the row itself; parent only supplies the
        // layout parameters.
        int itemLayout = R.layout.call_item_row;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(itemLayout, parent, false);

        Intrinsics.checkExpressionValueIsNotNull(view, "view");
        return new CallViewHolder(view);
    }

    /**
     * Both arguments are checked here, and a null one throws at once.
     */
    public CallListAdapter(List<CallEntity> callList, OnCallClickListener itemClickListener) {
        Intrinsics.checkParameterIsNotNull(callList, "callList");
        Intrinsics.checkParameterIsNotNull(itemClickListener, "itemClickListener");
        this.callList = callList;
        this.itemClickListener = itemClickListener;
    }
}
