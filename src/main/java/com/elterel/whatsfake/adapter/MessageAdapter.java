/*
 * Binds a list of chat messages to RecyclerView rows. Every row inflates the same layout, which
 * holds all message variants, and bind shows just one of them by toggling visibility. The adapter
 * hands each message to its holder together with the message before it; when both have the same
 * direction, the "continue" variant of the layout is used instead of the normal one. Type selects
 * the family (3 picture, 2 voice, 1 text) and direction selects incoming (1) or outgoing (0).
 * Outgoing variants map a numeric status to a tick drawable, images load through Glide, and a row
 * click is passed with its message to the OnMessageClickListener given to the adapter.
 */
package com.elterel.whatsfake.adapter;

import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elterel.whatsfake.R;
import com.elterel.whatsfake.persistence.entity.Message;

import java.util.List;

/**
 * Adapter with a single view type: onCreateViewHolder ignores viewType, so all the per-message
 * choice happens in MessageViewHolder.bind at bind time.
 */
public final class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {
    /**
     * Backing list, kept by reference as passed to the constructor or setMessages; getItemCount
     * and onBindViewHolder read it directly, so changes the caller makes to this same list object
     * are seen on the next bind.
     */
    private List<Message> messages;
    /**
     * Shared by every holder: bind wraps it in a fresh per-row View.OnClickListener each time a
     * row is bound.
     */
    private final OnMessageClickListener clickListener;

    public MessageAdapter(List<Message> messageList, OnMessageClickListener itemClickListener) {

        super();
        this.messages = messageList;
        this.clickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        // Row count comes straight from the current list, so an empty list yields zero rows and
        // onBindViewHolder is never called.
        return this.messages.size();
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int i) {
        // For any row after the first, the previous list element is passed so bind can decide
        // whether this message continues a run from the same direction; e.g. at i = 5 the message
        // at index 4 is the predecessor.
        if (i != 0) {
            holder.bind(this.messages.get(i), this.messages.get(i - 1), false, this.clickListener);
        } else {
            // Row 0 has no predecessor, so it gets null and first = true; that makes bind show the
            // encryption banner and pick the non-continue variant.
            holder.bind(this.messages.get(i), null, true, this.clickListener);
        }

    }

    /**
     * Only replaces the list reference; nothing here notifies the RecyclerView, so rows already on
     * screen are redrawn only when the caller calls one of the adapter's notify methods.
     */
    public final void setMessages(List<Message> messageList) {
        this.messages = messageList;
    }


    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The same row layout is inflated for every position, with attachToRoot false because
        // RecyclerView attaches the view itself; the holder then looks up all variant views inside
        // it once.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_item_row, parent, false);
        return new MessageViewHolder(view);
    }

    /**
     * Caches every sub-view of the row so bind can switch between the thirteen layouts and fill
     * their text and image views without repeated lookups.
     */
    public static final class MessageViewHolder extends RecyclerView.ViewHolder {
        /**
         * Banner shown above the first row only.
         */
        private final LinearLayout encryptInfoLayout;

        /**
         * Containers for text messages: In and Out are the normal bubbles, the Continue ones are
         * used when the previous message had the same direction.
         */
        private final LinearLayout parentInLayout;
        private final LinearLayout parentOutLayout;
        private final LinearLayout parentInContinueLayout;
        private final LinearLayout parentOutContinueLayout;

        /**
         * Containers for picture messages, with the same normal and continue split for each
         * direction.
         */
        private final LinearLayout photoInLayout;
        private final LinearLayout pictureOutLayout;
        private final LinearLayout photoInContinueLayout;
        private final LinearLayout photoOutContinueLayout;

        /**
         * Containers for voice messages, with the same normal and continue split for each
         * direction.
         */
        private final LinearLayout voiceInLayout;
        private final LinearLayout voiceOutLayout;
        private final LinearLayout voiceInContinueLayout;
        private final LinearLayout voiceOutContinueLayout;

        /**
         * Text-message views; only the outgoing variants carry a status ImageView, set from
         * Message.getStatus in bind.
         */
        private final TextView simpleInMessage;
        private final TextView simpleInTime;
        private final TextView simpleInContinueMessage;
        private final TextView simpleInContinueTime;
        private final TextView simpleOutMessage;
        private final TextView simpleOutTime;
        private final ImageView simpleOutStatus;
        private final TextView simpleOutContinueMessage;
        private final TextView simpleOutContinueTime;
        private final ImageView simpleOutContinueStatus;

        /**
         * Picture-message views: the image target for Glide, the time label and, for outgoing, the
         * status icon.
         */
        private final ImageView pictureInImage;
        private final TextView pictureInTime;
        private final ImageView pictureInContinueImage;
        private final TextView pictureInContinueTime;
        private final ImageView pictureOutImage;
        private final TextView pictureOutTime;
        private final ImageView pictureOutStatus;
        private final ImageView pictureOutContinueImage;
        private final TextView pictureOutContinueTime;
        private final ImageView pictureOutContinueStatus;

        /**
         * Incoming voice views: an image, a duration label filled from getDuration and a time
         * label filled from getTime.
         */
        private final ImageView voiceInImage;
        private final TextView voiceInDuration;
        private final TextView voiceInTimeLabel;
        private final ImageView voiceInContinueImage;
        private final TextView voiceInContinueDuration;
        private final TextView voiceInContinueTimeLabel;

        /**
         * Outgoing voice views, which add a status icon to the incoming set.
         */
        private final ImageView voiceOutImage;
        private final TextView voiceOutDuration;
        private final TextView voiceOutTimeLabel;
        private final ImageView voiceOutStatus;
        private final ImageView voiceOutContinueImage;
        private final TextView voiceOutContinueDuration;
        private final TextView voiceOutContinueTimeLabel;
        private final ImageView voiceOutContinueStatus;

        /**
         * Runs once per inflated row; each cast assumes the layout declares that id with the
         * matching widget type, otherwise the cast throws ClassCastException here rather than
         * later in bind.
         */
        public MessageViewHolder(View view) {
            super(view);
            // One local is reused for every lookup and then cast into the final field; the order
            // of lookups does not matter because each id is independent.
            View  findViewById = view.findViewById(R.id.llEncryptInfo);
            this.encryptInfoLayout = (LinearLayout) findViewById;
            findViewById = view.findViewById(R.id.llParentIn);
            this.parentInLayout = (LinearLayout) findViewById;
            findViewById = view.findViewById(R.id.llParentOut);
            this.parentOutLayout = (LinearLayout) findViewById;
            findViewById = view.findViewById(R.id.llParentInContinue);
            this.parentInContinueLayout = (LinearLayout) findViewById;
            findViewById = view.findViewById(R.id.llParentOutContinue);
            this.parentOutContinueLayout = (LinearLayout) findViewById;
            findViewById = view.findViewById(R.id.llPhotoIn);
            this.photoInLayout = (LinearLayout) findViewById;
            findViewById = view.findViewById(R.id.llPictureOut);
            this.pictureOutLayout = (LinearLayout) findViewById;
            findViewById = view.findViewById(R.id.llPhotoInContinue);
            this.photoInContinueLayout = (LinearLayout) findViewById;
            findViewById = view.findViewById(R.id.llPhotoOutContinue);
            this.photoOutContinueLayout = (LinearLayout) findViewById;
            findViewById = view.findViewById(R.id.llVoiceIn);
            this.voiceInLayout = (LinearLayout) findViewById;
            findViewById = view.findViewById(R.id.llVoiceOut);
            this.voiceOutLayout = (LinearLayout) findViewById;
            findViewById = view.findViewById(R.id.llVoiceInContinue);
            this.voiceInContinueLayout = (LinearLayout) findViewById;
            findViewById = view.findViewById(R.id.llVoiceOutContinue);
            this.voiceOutContinueLayout = (LinearLayout) findViewById;
            findViewById = view.findViewById(R.id.txtSimpleInMsg);
            this.simpleInMessage = (TextView) findViewById;
            findViewById = view.findViewById(R.id.txtSimpleInTime);
            this.simpleInTime = (TextView) findViewById;
            findViewById = view.findViewById(R.id.txtSimpleInContinueMsg);
            this.simpleInContinueMessage = (TextView) findViewById;
            findViewById = view.findViewById(R.id.txtSimpleInContinueTime);
            this.simpleInContinueTime = (TextView) findViewById;
            findViewById = view.findViewById(R.id.txtSimpleOutMsg);
            this.simpleOutMessage = (TextView) findViewById;
            findViewById = view.findViewById(R.id.txtSimpleOutTime);
            this.simpleOutTime = (TextView) findViewById;
            findViewById = view.findViewById(R.id.imgSimpleOutSendStatus);
            this.simpleOutStatus = (ImageView) findViewById;
            findViewById = view.findViewById(R.id.txtSimpleOutContinueMsg);
            this.simpleOutContinueMessage = (TextView) findViewById;
            findViewById = view.findViewById(R.id.txtSimpleOutContinueTime);
            this.simpleOutContinueTime = (TextView) findViewById;
            findViewById = view.findViewById(R.id.imgSimpleOutContinueSendStatus);
            this.simpleOutContinueStatus = (ImageView) findViewById;
            findViewById = view.findViewById(R.id.msgPictureIn);
            this.pictureInImage = (ImageView) findViewById;
            findViewById = view.findViewById(R.id.msgPictureInTime);
            this.pictureInTime = (TextView) findViewById;
            findViewById = view.findViewById(R.id.msgPictureInContinue);
            this.pictureInContinueImage = (ImageView) findViewById;
            findViewById = view.findViewById(R.id.msgPictureInTimeContinue);
            this.pictureInContinueTime = (TextView) findViewById;
            findViewById = view.findViewById(R.id.msgPictureOut);
            this.pictureOutImage = (ImageView) findViewById;
            findViewById = view.findViewById(R.id.msgPictureOutTime);
            this.pictureOutTime = (TextView) findViewById;
            findViewById = view.findViewById(R.id.imgPhotoOutSendStatus);
            this.pictureOutStatus = (ImageView) findViewById;
            findViewById = view.findViewById(R.id.msgPictureOutContinue);
            this.pictureOutContinueImage = (ImageView) findViewById;
            findViewById = view.findViewById(R.id.msgPictureOutTimeContinue);
            this.pictureOutContinueTime = (TextView) findViewById;
            findViewById = view.findViewById(R.id.imgPhotoOutSendStatusContinue);
            this.pictureOutContinueStatus = (ImageView) findViewById;
            findViewById = view.findViewById(R.id.msgVoicePictureIn);
            this.voiceInImage = (ImageView) findViewById;
            findViewById = view.findViewById(R.id.voiceIntime);
            this.voiceInDuration = (TextView) findViewById;
            findViewById = view.findViewById(R.id.timeTextView);
            this.voiceInTimeLabel = (TextView) findViewById;
            findViewById = view.findViewById(R.id.msgVoicePictureInContinue);
            this.voiceInContinueImage = (ImageView) findViewById;
            findViewById = view.findViewById(R.id.voiceIntimeContinue);
            this.voiceInContinueDuration = (TextView) findViewById;
            findViewById = view.findViewById(R.id.timeTextViewContinue);
            this.voiceInContinueTimeLabel = (TextView) findViewById;
            findViewById = view.findViewById(R.id.msgVoicePictureOut);
            this.voiceOutImage = (ImageView) findViewById;
            findViewById = view.findViewById(R.id.voice_record_time_out);
            this.voiceOutDuration = (TextView) findViewById;
            findViewById = view.findViewById(R.id.timeTextView_out);
            this.voiceOutTimeLabel = (TextView) findViewById;
            findViewById = view.findViewById(R.id.readStatusOut);
            this.voiceOutStatus = (ImageView) findViewById;
            findViewById = view.findViewById(R.id.msgVoicePictureOutContinue);
            this.voiceOutContinueImage = (ImageView) findViewById;
            findViewById = view.findViewById(R.id.voiceTimeOutcontinue);
            this.voiceOutContinueDuration = (TextView) findViewById;
            findViewById = view.findViewById(R.id.timeTextView_outContinue);
            this.voiceOutContinueTimeLabel = (TextView) findViewById;
            findViewById = view.findViewById(R.id.readStatusOutContinue);
            this.voiceOutContinueStatus = (ImageView) findViewById;
        }

        /**
         * Chooses exactly one content layout to show for item, based on its type, its direction
         * and, for continuation, the direction of previous. Each handled branch sets all twelve
         * content containers explicitly, because a recycled holder still carries the visibility
         * left by its last bind. If type is not 1, 2 or 3, or direction is neither 0 nor 1, no
         * container is touched, and only the banner and the click listener are updated.
         */
        public final void bind(Message item, Message previous,  boolean first, OnMessageClickListener itemClickListener) {
            // The banner depends only on first, which onBindViewHolder sets only for position 0,
            // so it is hidden again whenever a recycled holder is bound to a later row.
            if(first)
            {
                this.encryptInfoLayout.setVisibility(View.VISIBLE);
            }else {
                this.encryptInfoLayout.setVisibility(View.GONE);
            }

            // num is a reused scratch Integer: it first holds the type, then this message's
            // direction, then the previous message's direction. Every comparison unboxes it only
            // after a null check, so a null type or direction never throws here.
            Integer num=item.getType();
            // Type 3 is the picture family.
            if (num != null && num == 3) {
                // Direction is read into num; the test below routes 0 to the outgoing else-branch
                // and everything else to the incoming check.
                num=item.getDirection();
                // True for null and for any non-zero direction, so this block can only reach the
                // incoming case; a null or unknown direction falls through and shows nothing new.
                if((num == null || num != 0)){
                    // Direction 1 is incoming; values other than 0 and 1 are ignored.
                    if( (num = item.getDirection()) != null && num ==1){//incomming
                        // Continuation test used in every branch: a predecessor must exist, this
                        // must not be the first row, and the predecessor must have the same
                        // direction. For example, for incoming pictures at positions 3 and 4,
                        // position 4 sees direction 1 at position 3 and takes the continue layout.
                        if( previous !=null && !first && (num = previous.getDirection()) != null && num ==1){
                            parentOutContinueLayout.setVisibility(View.GONE);
                            parentOutLayout.setVisibility(View.GONE);
                            parentInLayout.setVisibility(View.GONE);
                            parentInContinueLayout.setVisibility(View.GONE);
                            parentInContinueLayout.setVisibility(View.GONE);

                            photoOutContinueLayout.setVisibility(View.GONE);
                            pictureOutLayout.setVisibility(View.GONE);
                            photoInLayout.setVisibility(View.GONE);

                            // Only the incoming picture continue container is visible; every other
                            // container in this branch is set to GONE.
                            photoInContinueLayout.setVisibility(View.VISIBLE);

                            voiceInLayout.setVisibility(View.GONE);
                            voiceInContinueLayout.setVisibility(View.GONE);
                            voiceOutLayout.setVisibility(View.GONE);
                            voiceOutContinueLayout.setVisibility(View.GONE);

                            // The time string goes into the continue variant's own label, not the
                            // normal pictureInTime.
                            pictureInContinueTime.setText(item.getTime());

                            // The picture comes from getImage and is parsed as a Uri, so any
                            // scheme Glide can load works here.
                            Uri uri= Uri.parse(item.getImage());
                            // Glide shows the avatar drawable while loading and on failure. It
                            // keeps every variant in the disk cache but skips the memory cache, so
                            // each bind reloads at least from disk.
                            Glide.with(pictureInContinueImage.getContext())
                                    .load(uri)
                                    .placeholder(R.drawable.avatar)
                                    .error( R.drawable.avatar)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .skipMemoryCache(true)
                                    .into(pictureInContinueImage);

                        }else {
                            // Non-continue incoming picture: a first row, a predecessor with a
                            // different or null direction, or no predecessor at all.
                            parentOutContinueLayout.setVisibility(View.GONE);
                            parentOutLayout.setVisibility(View.GONE);
                            parentInLayout.setVisibility(View.GONE);
                            parentInContinueLayout.setVisibility(View.GONE);

                            photoOutContinueLayout.setVisibility(View.GONE);
                            pictureOutLayout.setVisibility(View.GONE);
                            // Only the normal incoming picture container is visible.
                            photoInLayout.setVisibility(View.VISIBLE);
                            photoInContinueLayout.setVisibility(View.GONE);

                            voiceInLayout.setVisibility(View.GONE);
                            voiceInContinueLayout.setVisibility(View.GONE);
                            voiceOutLayout.setVisibility(View.GONE);
                            voiceOutContinueLayout.setVisibility(View.GONE);

                            pictureInTime.setText(item.getTime());

                            Uri uri= Uri.parse(item.getImage());
                            Glide.with(pictureInImage.getContext())
                                    .load(uri)
                                    .placeholder(R.drawable.avatar)
                                    .error( R.drawable.avatar)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .skipMemoryCache(true)
                                    .into(pictureInImage);


                        }


                    }
                }else{//Outgoing
                    // Outgoing picture (direction 0): it continues the run only if the previous
                    // message was also outgoing.
                    if(previous !=null && !first && (num = previous.getDirection()) != null && num ==0){
                        parentOutContinueLayout.setVisibility(View.GONE);
                        parentOutLayout.setVisibility(View.GONE);
                        parentInLayout.setVisibility(View.GONE);
                        parentInContinueLayout.setVisibility(View.GONE);

                        photoOutContinueLayout.setVisibility(View.GONE);
                        pictureOutLayout.setVisibility(View.GONE);
                        photoInLayout.setVisibility(View.GONE);
                        photoInContinueLayout.setVisibility(View.GONE);

                        voiceInLayout.setVisibility(View.GONE);
                        voiceInContinueLayout.setVisibility(View.GONE);
                        voiceOutLayout.setVisibility(View.GONE);
                        voiceOutContinueLayout.setVisibility(View.GONE);

                        // Everything was hidden above, then only the outgoing picture continue
                        // container is made visible again; the net effect matches the other
                        // branches.
                        photoOutContinueLayout.setVisibility(View.VISIBLE);
                        pictureOutContinueTime.setText(item.getTime());

                        // Status to icon mapping, repeated in every outgoing branch: 2 gives
                        // crtick, 1 gives cstick, 0 gives cnsend, and null or any other value
                        // falls back to crtick, so an unknown status looks the same as 2.
                        Integer status = item.getStatus();
                        Resources resources = pictureOutContinueStatus.getContext().getResources();
                        // Resources come from the status view's own context; if they are null the
                        // icon is cleared to null instead of throwing.
                        if(status != null && status == 2){
                            pictureOutContinueStatus.setImageDrawable(resources != null ? resources.
                                    getDrawable(R.drawable.crtick) : null);
                        }else if(status != null && status == 1){
                            pictureOutContinueStatus.setImageDrawable(resources != null ? resources.
                                    getDrawable(R.drawable.cstick) : null);
                        }else if(status != null && status == 0){
                            pictureOutContinueStatus.setImageDrawable(resources != null ? resources.
                                    getDrawable(R.drawable.cnsend) : null);
                        }else {
                            pictureOutContinueStatus.setImageDrawable(resources != null ? resources.
                                    getDrawable(R.drawable.crtick) : null);
                        }
                        // Like the incoming case, the outgoing picture comes from getImage and
                        // loads with the same Glide options.
                        Uri uri= Uri.parse(item.getImage());
                        Glide.with(pictureOutContinueImage.getContext())
                                .load(uri)
                                .placeholder(R.drawable.avatar)
                                .error( R.drawable.avatar)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .skipMemoryCache(true)
                                .into(pictureOutContinueImage);


                    }else {
                        // Non-continue outgoing picture, used for the first row or after a message
                        // with a different direction.
                        parentOutContinueLayout.setVisibility(View.GONE);
                        parentOutLayout.setVisibility(View.GONE);
                        parentInLayout.setVisibility(View.GONE);
                        parentInContinueLayout.setVisibility(View.GONE);

                        photoOutContinueLayout.setVisibility(View.GONE);
                        // Only the normal outgoing picture container is visible.
                        pictureOutLayout.setVisibility(View.VISIBLE);
                        photoInLayout.setVisibility(View.GONE);
                        photoInContinueLayout.setVisibility(View.GONE);

                        voiceInLayout.setVisibility(View.GONE);
                        voiceInContinueLayout.setVisibility(View.GONE);
                        voiceOutLayout.setVisibility(View.GONE);
                        voiceOutContinueLayout.setVisibility(View.GONE);

                        pictureOutTime.setText(item.getTime());

                        // Same status mapping, written to the normal outgoing picture's status
                        // icon.
                        Integer status = item.getStatus();
                        Resources resources = pictureOutStatus.getContext().getResources();
                        if(status != null && status == 2){
                            pictureOutStatus.setImageDrawable(resources != null ? resources.
                                    getDrawable(R.drawable.crtick) : null);
                        }else if(status != null && status == 1){
                            pictureOutStatus.setImageDrawable(resources != null ? resources.
                                    getDrawable(R.drawable.cstick) : null);
                        }else if(status != null && status == 0){
                            pictureOutStatus.setImageDrawable(resources != null ? resources.
                                    getDrawable(R.drawable.cnsend) : null);
                        }else {
                            pictureOutStatus.setImageDrawable(resources != null ? resources.
                                    getDrawable(R.drawable.crtick) : null);
                        }
                        // The normal outgoing picture uses the same source and options as the
                        // continue variant, aimed at pictureOutImage.
                        Uri uri= Uri.parse(item.getImage());
                        Glide.with(pictureOutImage.getContext())
                                .load(uri)
                                .placeholder(R.drawable.avatar)
                                .error( R.drawable.avatar)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .skipMemoryCache(true)
                                .into(pictureOutImage);

                        simpleOutTime.setText(item.getTime());


                    }


                }
            }
            else if((num = item.getType()) != null && num == 2){
                // Type 2 is the voice family; num now switches from type to direction.
                num=item.getDirection();
                // Direction 0 is outgoing voice; direction 1 is handled further down, and any
                // other value shows nothing.
                if(num != null && num ==0){ //Outgoing Voice Messages
                    // Outgoing voice continues the run only when the predecessor is also outgoing.
                    if( previous !=null && !first && (num = previous.getDirection()) != null && num ==0){
                        parentOutContinueLayout.setVisibility(View.GONE);
                        parentOutLayout.setVisibility(View.GONE);
                        parentInLayout.setVisibility(View.GONE);
                        parentInContinueLayout.setVisibility(View.GONE);

                        photoOutContinueLayout.setVisibility(View.GONE);
                        pictureOutLayout.setVisibility(View.GONE);
                        photoInLayout.setVisibility(View.GONE);
                        photoInContinueLayout.setVisibility(View.GONE);

                        voiceInLayout.setVisibility(View.GONE);
                        voiceInContinueLayout.setVisibility(View.GONE);
                        voiceOutLayout.setVisibility(View.GONE);
                        // Only the outgoing voice continue container is visible.
                        voiceOutContinueLayout.setVisibility(View.VISIBLE);

                        // Duration and time are separate strings from the message and go into the
                        // continue variant's two labels.
                        voiceOutContinueDuration.setText(item.getDuration());
                        voiceOutContinueTimeLabel.setText(item.getTime());

                        // Outgoing voice rows load their image from getUserImage, while incoming
                        // voice rows use getImage.
                        Uri uri= Uri.parse(item.getUserImage());
                        Glide.with(voiceOutContinueImage.getContext())
                                .load(uri)
                                .placeholder(R.drawable.avatar)
                                .error( R.drawable.avatar)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .skipMemoryCache(true)
                                .into(voiceOutContinueImage);



                        // Same 2/1/0 status mapping, with crtick for null or any other value,
                        // applied to the continue variant's icon.
                        Integer status = item.getStatus();
                        Resources resources = voiceOutContinueStatus.getContext().getResources();
                        if(status != null && status == 2){
                            voiceOutContinueStatus.setImageDrawable( resources != null ? resources.
                                    getDrawable(R.drawable.crtick) : null);
                        }else if(status != null && status == 1){
                            voiceOutContinueStatus.setImageDrawable( resources != null ? resources.
                                    getDrawable(R.drawable.cstick) : null);
                        }else if(status != null && status == 0){
                            voiceOutContinueStatus.setImageDrawable( resources != null ? resources.
                                    getDrawable(R.drawable.cnsend) : null);
                        }else {
                            voiceOutContinueStatus.setImageDrawable( resources != null ? resources.
                                    getDrawable(R.drawable.crtick) : null);
                        }

                    }else {
                        // Non-continue outgoing voice, used for the first row or after a message
                        // with a different direction.
                        parentOutContinueLayout.setVisibility(View.GONE);
                        parentOutLayout.setVisibility(View.GONE);
                        parentInLayout.setVisibility(View.GONE);
                        parentInContinueLayout.setVisibility(View.GONE);

                        photoOutContinueLayout.setVisibility(View.GONE);
                        pictureOutLayout.setVisibility(View.GONE);
                        photoInLayout.setVisibility(View.GONE);
                        photoInContinueLayout.setVisibility(View.GONE);

                        voiceInLayout.setVisibility(View.GONE);
                        voiceInContinueLayout.setVisibility(View.GONE);
                        // Only the normal outgoing voice container is visible.
                        voiceOutLayout.setVisibility(View.VISIBLE);
                        voiceOutContinueLayout.setVisibility(View.GONE);

                        voiceOutDuration.setText(item.getDuration());
                        voiceOutTimeLabel.setText(item.getTime());

                        // The image again comes from getUserImage, with the same Glide
                        // placeholder, error and cache options.
                        Uri uri= Uri.parse(item.getUserImage());
                        Glide.with(voiceOutImage.getContext())
                                .load(uri)
                                .placeholder(R.drawable.avatar)
                                .error( R.drawable.avatar)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .skipMemoryCache(true)
                                .into(voiceOutImage);


                        // Status icon for the normal outgoing voice bubble, using the shared
                        // mapping.
                        Integer status = item.getStatus();
                        Resources resources = voiceOutStatus.getContext().getResources();
                        if(status != null && status == 2){
                            voiceOutStatus.setImageDrawable(resources != null ? resources
                                    .getDrawable(R.drawable.crtick) : null);
                        }else if(status != null && status == 1){
                            voiceOutStatus.setImageDrawable(resources != null ? resources
                                    .getDrawable(R.drawable.cstick) : null);
                        }else if(status != null && status == 0){
                            voiceOutStatus.setImageDrawable(resources != null ? resources
                                    .getDrawable(R.drawable.cnsend) : null);
                        }else {
                            voiceOutStatus.setImageDrawable(resources != null ? resources
                                    .getDrawable(R.drawable.crtick) : null);
                        }


                        simpleOutTime.setText(item.getTime());



                    }



                }else if(num != null && num == 1){


                    // Incoming voice (direction 1): it continues the run only if the previous
                    // message was also incoming.
                    if(previous !=null && !first && (num = previous.getDirection()) != null && num ==1){
                        parentOutContinueLayout.setVisibility(View.GONE);
                        parentOutLayout.setVisibility(View.GONE);
                        parentInLayout.setVisibility(View.GONE);
                        parentInContinueLayout.setVisibility(View.GONE);

                        photoOutContinueLayout.setVisibility(View.GONE);
                        pictureOutLayout.setVisibility(View.GONE);
                        photoInLayout.setVisibility(View.GONE);
                        photoInContinueLayout.setVisibility(View.GONE);

                        voiceInLayout.setVisibility(View.GONE);
                        // Only the incoming voice continue container is visible.
                        voiceInContinueLayout.setVisibility(View.VISIBLE);
                        voiceOutLayout.setVisibility(View.GONE);
                        voiceOutContinueLayout.setVisibility(View.GONE);

                        voiceInContinueDuration.setText(item.getDuration());
                        voiceInContinueTimeLabel.setText(item.getTime());

                        // Incoming voice images come from getImage, unlike the outgoing voice
                        // branches.
                        Uri uri= Uri.parse(item.getImage());
                        Glide.with(voiceInContinueImage.getContext())
                                .load(uri)
                                .placeholder(R.drawable.avatar)
                                .error( R.drawable.avatar)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .skipMemoryCache(true)
                                .into(voiceInContinueImage);


                    }else {
                        // Non-continue incoming voice, used for the first row or after a message
                        // with a different direction.
                        parentOutContinueLayout.setVisibility(View.GONE);
                        parentOutLayout.setVisibility(View.GONE);
                        parentInLayout.setVisibility(View.GONE);
                        parentInContinueLayout.setVisibility(View.GONE);

                        photoOutContinueLayout.setVisibility(View.GONE);
                        pictureOutLayout.setVisibility(View.GONE);
                        photoInLayout.setVisibility(View.GONE);
                        photoInContinueLayout.setVisibility(View.GONE);

                        // Only the normal incoming voice container is visible.
                        voiceInLayout.setVisibility(View.VISIBLE);
                        voiceInContinueLayout.setVisibility(View.GONE);
                        voiceOutLayout.setVisibility(View.GONE);
                        voiceOutContinueLayout.setVisibility(View.GONE);

                        voiceInDuration.setText(item.getDuration());
                        voiceInTimeLabel.setText(item.getTime());

                        // The same getImage source and Glide options as the incoming continue
                        // case.
                        Uri uri= Uri.parse(item.getImage());
                        Glide.with(voiceInImage.getContext())
                                .load(uri)
                                .placeholder(R.drawable.avatar)
                                .error( R.drawable.avatar)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .skipMemoryCache(true)
                                .into(voiceInImage);


                    }
                }
            }
            else if((num = item.getType()) != null && num == 1){
                // Type 1 is plain text; num now holds this message's direction.
                num=item.getDirection();
                // Direction 0 is outgoing text; direction 1 is handled below, and any other value
                // shows nothing.
                if(num != null && num ==0){
                    // Continuation needs an outgoing predecessor. For example, after an outgoing
                    // voice message an outgoing text still continues, because only direction is
                    // compared, not type.
                    if(previous !=null && !first && (num = previous.getDirection()) != null && num ==0 ){
                        // Only the outgoing text continue container is visible.
                        parentOutContinueLayout.setVisibility(View.VISIBLE);
                        parentOutLayout.setVisibility(View.GONE);
                        parentInLayout.setVisibility(View.GONE);
                        parentInContinueLayout.setVisibility(View.GONE);

                        photoOutContinueLayout.setVisibility(View.GONE);
                        pictureOutLayout.setVisibility(View.GONE);
                        photoInLayout.setVisibility(View.GONE);
                        photoInContinueLayout.setVisibility(View.GONE);

                        voiceInLayout.setVisibility(View.GONE);
                        voiceInContinueLayout.setVisibility(View.GONE);
                        voiceOutLayout.setVisibility(View.GONE);
                        voiceOutContinueLayout.setVisibility(View.GONE);

                        // Text and time are written to the continue bubble's views; a null text
                        // simply clears the TextView.
                        simpleOutContinueMessage.setText(item.getText());
                        simpleOutContinueTime.setText(item.getTime());


                        // Same status mapping as the picture and voice branches, for the continue
                        // text bubble's icon.
                        Integer status = item.getStatus();
                        Resources resources = simpleOutContinueStatus.getContext().getResources();
                        if(status != null && status == 2){
                            simpleOutContinueStatus.setImageDrawable(resources != null
                                    ? resources.getDrawable(R.drawable.crtick) : null);
                        }else if(status != null && status == 1){
                            simpleOutContinueStatus.setImageDrawable(resources != null
                                    ? resources.getDrawable(R.drawable.cstick) : null);
                        }else if(status != null && status == 0){
                            simpleOutContinueStatus.setImageDrawable(resources != null
                                    ? resources.getDrawable(R.drawable.cnsend) : null);
                        }else {
                            simpleOutContinueStatus.setImageDrawable(resources != null
                                    ? resources.getDrawable(R.drawable.crtick) : null);
                        }


                    }else {
                        // Non-continue outgoing text, used for the first row or after a message
                        // with a different direction.
                        parentOutContinueLayout.setVisibility(View.GONE);
                        parentOutLayout.setVisibility(View.VISIBLE);
                        parentInLayout.setVisibility(View.GONE);
                        parentInContinueLayout.setVisibility(View.GONE);

                        photoOutContinueLayout.setVisibility(View.GONE);
                        pictureOutLayout.setVisibility(View.GONE);
                        photoInLayout.setVisibility(View.GONE);
                        photoInContinueLayout.setVisibility(View.GONE);

                        voiceInLayout.setVisibility(View.GONE);
                        voiceInContinueLayout.setVisibility(View.GONE);
                        voiceOutLayout.setVisibility(View.GONE);
                        voiceOutContinueLayout.setVisibility(View.GONE);

                        // Fills the normal outgoing text bubble.
                        simpleOutMessage.setText(item.getText());
                        simpleOutTime.setText(item.getTime());

                        // Status icon for the normal outgoing text bubble: 2 gives crtick, 1 gives
                        // cstick, 0 gives cnsend, and anything else gives crtick.
                        Integer status = item.getStatus();
                        Resources resources = simpleOutStatus.getContext().getResources();
                        if(status != null && status == 2){
                            simpleOutStatus.setImageDrawable(resources != null ? resources
                                    .getDrawable(R.drawable.crtick) : null);
                        }else if(status != null && status == 1){
                            simpleOutStatus.setImageDrawable(resources != null ? resources
                                    .getDrawable(R.drawable.cstick) : null);
                        }else if(status != null && status == 0){
                            simpleOutStatus.setImageDrawable(resources != null ? resources
                                    .getDrawable(R.drawable.cnsend) : null);
                        }else {
                            simpleOutStatus.setImageDrawable(resources != null ? resources
                                    .getDrawable(R.drawable.crtick) : null);
                        }


                    }
                }else if(num != null && num ==1){
                    // Incoming text continues the run when the predecessor is also incoming.
                    if(previous !=null && !first && (num = previous.getDirection()) != null && num ==1 ){
                        parentOutContinueLayout.setVisibility(View.GONE);
                        parentOutLayout.setVisibility(View.GONE);
                        parentInLayout.setVisibility(View.GONE);
                        // Only the incoming text continue container is visible; incoming text has
                        // no status icon, so only text and time are set.
                        parentInContinueLayout.setVisibility(View.VISIBLE);

                        photoOutContinueLayout.setVisibility(View.GONE);
                        pictureOutLayout.setVisibility(View.GONE);
                        photoInLayout.setVisibility(View.GONE);
                        photoInContinueLayout.setVisibility(View.GONE);

                        voiceInLayout.setVisibility(View.GONE);
                        voiceInContinueLayout.setVisibility(View.GONE);
                        voiceOutLayout.setVisibility(View.GONE);
                        voiceOutContinueLayout.setVisibility(View.GONE);

                        // The continue bubble gets the message text and time.
                        simpleInContinueMessage.setText(item.getText());
                        simpleInContinueTime.setText(item.getTime());
                    }else {
                        // Non-continue incoming text, used for the first row or after a message
                        // with a different direction.
                        parentOutContinueLayout.setVisibility(View.GONE);
                        parentOutLayout.setVisibility(View.GONE);
                        parentInLayout.setVisibility(View.VISIBLE);
                        parentInContinueLayout.setVisibility(View.GONE);

                        photoOutContinueLayout.setVisibility(View.GONE);
                        pictureOutLayout.setVisibility(View.GONE);
                        photoInLayout.setVisibility(View.GONE);
                        photoInContinueLayout.setVisibility(View.GONE);

                        voiceInLayout.setVisibility(View.GONE);
                        voiceInContinueLayout.setVisibility(View.GONE);
                        voiceOutLayout.setVisibility(View.GONE);
                        voiceOutContinueLayout.setVisibility(View.GONE);

                        // The normal incoming bubble gets the message text and time.
                        simpleInMessage.setText(item.getText());
                        simpleInTime.setText(item.getTime());

                    }


                }
            }



            // A new listener is set on each bind and replaces the one from the holder's previous
            // message, so a click always reports the message currently bound to this row.
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // item is captured from this bind call, not looked up by adapter position, so
                    // a click reports the message this row was last bound to.
                    itemClickListener.onMessageClick(item);
                }
            });
        }
    }

    /**
     * Callback the adapter's owner implements to react when a row is tapped.
     */
    public interface OnMessageClickListener {
        /**
         * Receives the Message object bound to the tapped row.
         */
        void onMessageClick(Message message);
    }
}
