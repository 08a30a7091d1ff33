package com.elterel.whatsfake.adapter;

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
import com.elterel.whatsfake.persistence.entity.Chat;
import com.elterel.whatsfake.persistence.entity.Message;
import com.vanniktech.emoji.EmojiTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for chat rows. Each row pairs a chat with the message at the same index in
 * lastMessagesList.
 */
public final class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ChatViewHolder> {

    /**
     * chatList and lastMessagesList are parallel lists. lastMessagesList must be at least as long
     * as chatList, or binding a row throws IndexOutOfBoundsException.
     */
    private List<Chat> chatList;
    private ArrayList<Message> lastMessagesList;

    private final OnChatClickListener itemClickListener;
    private final OnChatLongClickListener itemLongPressListener;

    public ChatListAdapter(List<Chat> chatList, ArrayList<Message> lastMessagesList, OnChatClickListener itemClickListener, OnChatLongClickListener itemLongPressListener) {
        this.chatList = chatList;
        this.lastMessagesList = lastMessagesList;
        this.itemClickListener = itemClickListener;
        this.itemLongPressListener = itemLongPressListener;
    }

    @Override
    public int getItemCount() {
        // The row count comes from chatList alone, so lastMessagesList must keep up with it.
        return chatList.size();
    }

    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position) {
        // Only the final row gets isLastChat true, which hides its divider. With a single chat,
        // position 0 is that row.
        if (position == chatList.size() - 1) {
            // Entries in lastMessagesList may be null. bind then takes the time from the chat and
            // skips all message-based views.
            holder.bind(
                chatList.get(position),
                lastMessagesList.get(position),
                itemClickListener,
                itemLongPressListener,
                true
            );
        } else {
            holder.bind(
                chatList.get(position),
                lastMessagesList.get(position),
                itemClickListener,
                itemLongPressListener
            );
        }
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches rows itself. Passing the parent
        // still applies the row XML's layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_row, parent, false);
        return new ChatViewHolder(view);
    }

    public interface OnChatClickListener {
        void onChatClick(Chat item);
    }

    public interface OnChatLongClickListener {
        void onChatLongClick(Chat item);
    }

    /**
     * Looks up the row's views once per inflated row, so recycling avoids repeated findViewById
     * calls.
     */
    public static final class ChatViewHolder extends RecyclerView.ViewHolder {

        private final TextView userNameView;
        private final ImageView userPhotoView;
        private final TextView timeView;
        private final EmojiTextView descView;
        private final ImageView tickView;
        private final ImageView otherTypeView;
        private final LinearLayout unreadLayout;
        private final View bottomLineView;

        public ChatViewHolder(View view) {
            super(view);
            this.userNameView = view.findViewById(R.id.txtChatUserName);
            this.userPhotoView = view.findViewById(R.id.imgChatUserPhoto);
            this.timeView = view.findViewById(R.id.txtChatTime);
            this.descView = view.findViewById(R.id.txtChatDesc);
            this.tickView = view.findViewById(R.id.imgChatTick);
            this.otherTypeView = view.findViewById(R.id.imgChatOtherType);
            this.unreadLayout = view.findViewById(R.id.chatUnreadMsgLyt);
            this.bottomLineView = view.findViewById(R.id.viewBottomLine);
        }

        /**
         * Overload for every row except the last, so the divider stays visible.
         */
        public final void bind(Chat item, Message message, OnChatClickListener itemClickListener, OnChatLongClickListener itemLongPressListener) {
            bind(item, message, itemClickListener, itemLongPressListener, false);
        }

        /**
         * message may be null. In that case the preview and its icons are cleared; the name, time,
         * unread badge (hidden), divider and photo are set.
         */
        public final void bind(Chat item, Message message, OnChatClickListener itemClickListener, OnChatLongClickListener itemLongPressListener, boolean isLastChat) {

            this.userNameView.setText(item.getUserName());
            // Shows the last message's time when there is one, otherwise the chat's own time.
            this.timeView.setText(message != null ? message.getTime() : item.getTime());
            this.descView.setText("");
            this.tickView.setVisibility(View.GONE);
            this.otherTypeView.setVisibility(View.GONE);

            // Direction 0 shows the delivery tick (2, 1, 0 by status); direction 1 hides it.
            if (message != null) {
                // Type, direction and tick are boxed values. Each comparison checks for null
                // first, so a null field falls through instead of throwing on unboxing.
                if (message.getType() != null && message.getType() == 1) {
                    // Type 1 previews the message text and hides the type icon.
                    this.descView.setText(message.getText());
                    this.descView.setVisibility(View.VISIBLE);
                    this.otherTypeView.setVisibility(View.GONE);

                    if (message.getDirection() != null && message.getDirection() == 0) {
                        if (message.getTick() != null && message.getTick() == 2) {
                            this.tickView.setImageResource(R.drawable.crtick);
                        } else if (message.getTick() != null && message.getTick() == 1) {
                            this.tickView.setImageResource(R.drawable.cstick);
                        } else if (message.getTick() != null && message.getTick() == 0) {
                            this.tickView.setImageResource(R.drawable.cnsend);
                        }
                        this.tickView.setVisibility(View.VISIBLE);
                    } else if (message.getDirection() != null && message.getDirection() == 1) {
                        this.tickView.setVisibility(View.GONE);
                    }
                } else if (message.getType() != null && message.getType() == 3) {
                    // Type 3 ignores the message text. The preview is the messagePhoto string plus
                    // the sendp icon.
                    this.otherTypeView.setImageResource(R.drawable.sendp);
                    this.otherTypeView.setVisibility(View.VISIBLE);

                    this.descView.setText(this.descView.getContext().getResources().getString(R.string.messagePhoto));
                    this.descView.setVisibility(View.VISIBLE);

                    if (message.getDirection() != null && message.getDirection() == 0) {
                        if (message.getTick() != null && message.getTick() == 2) {
                            this.tickView.setImageResource(R.drawable.crtick);
                        } else if (message.getTick() != null && message.getTick() == 1) {
                            this.tickView.setImageResource(R.drawable.cstick);
                        } else if (message.getTick() != null && message.getTick() == 0) {
                            this.tickView.setImageResource(R.drawable.cnsend);
                        }
                        this.tickView.setVisibility(View.VISIBLE);
                    } else if (message.getDirection() != null && message.getDirection() == 1) {
                        this.tickView.setVisibility(View.GONE);
                    }
                } else if (message.getType() != null && message.getType() == 2) {
                    // Type 2 previews the voice length. Its icon depends on direction: cmicro for 0, gmic
                    // for 1.
                    this.descView.setText(message.getDuration());
                    this.descView.setVisibility(View.VISIBLE);

                    if (message.getDirection() != null && message.getDirection() == 0) {
                        this.otherTypeView.setImageResource(R.drawable.cmicro);
                        this.otherTypeView.setVisibility(View.VISIBLE);

                        if (message.getTick() != null && message.getTick() == 2) {
                            this.tickView.setImageResource(R.drawable.crtick);
                        } else if (message.getTick() != null && message.getTick() == 1) {
                            this.tickView.setImageResource(R.drawable.cstick);
                        } else if (message.getTick() != null && message.getTick() == 0) {
                            this.tickView.setImageResource(R.drawable.cnsend);
                        }
                        this.tickView.setVisibility(View.VISIBLE);
                    } else if (message.getDirection() != null && message.getDirection() == 1) {
                        this.otherTypeView.setImageResource(R.drawable.gmic);
                        this.otherTypeView.setVisibility(View.VISIBLE);
                        this.tickView.setVisibility(View.GONE);
                    }
                }
            }

            // The unread badge and highlighted time appear only when the last message has
            // direction 1 and the chat is not read. A null message or direction hides the badge.
            if (message != null && message.getDirection() != null && message.getDirection() == 1 && !item.isReaded()) {
                this.unreadLayout.setVisibility(View.VISIBLE);
                this.timeView.setTextColor(this.timeView.getResources().getColor(R.color.colorFabNewChat));
            } else {
                this.unreadLayout.setVisibility(View.GONE);
                this.timeView.setTextColor(this.timeView.getResources().getColor(R.color.textGrey));
            }

            if (isLastChat) {
                this.bottomLineView.setVisibility(View.GONE);
            } else {
                this.bottomLineView.setVisibility(View.VISIBLE);
            }

            // The memory cache is skipped but every disk cache is used, so each bind reloads from
            // disk rather than memory. The placeholder and the error image are both the avatar.
            Uri uri = Uri.parse(item.getPhotoUrl());
            Glide.with(this.userPhotoView.getContext())
                .load(uri)
                .placeholder(R.drawable.avatar)
                .error(R.drawable.avatar)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .into(this.userPhotoView);

            // Listeners are rebuilt on every bind so a recycled row reports the chat it currently
            // shows, not a previous one.
            itemView.setOnClickListener(new ChatViewHolderClickListener(itemClickListener, item));
            itemView.setOnLongClickListener(new ChatViewHolderLongClickListener(itemLongPressListener, item));
        }
    }
}
