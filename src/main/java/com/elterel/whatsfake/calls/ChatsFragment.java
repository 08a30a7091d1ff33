/*
 * Shows the user's chats in a RecyclerView fed by a ChatsViewModel built on the chat DAO, and
 * swaps to a "first chat" prompt when the list is empty. setupViews prepares the list, the click
 * handlers and the interstitial ad, while onActivityCreated opens the database, creates the view
 * model and observes its chat data; each update rebuilds the adapter with every chat's last
 * message looked up by id. Long-pressing a chat opens a dialog to delete it, edit it or flip its
 * read flag, each change written through the DAO. An update counter shows an interstitial when it
 * reaches three on a non-empty list, and a new ad is loaded whenever none is ready or one closes.
 * Views are fetched through an id-keyed cache that is emptied when the view is destroyed.
 */
package com.elterel.whatsfake.calls;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elterel.whatsfake.R;
import com.elterel.whatsfake.ViewIds;
import com.elterel.whatsfake.activity.ChatDetail;
import com.elterel.whatsfake.activity.NewChatActivity;
import com.elterel.whatsfake.adapter.ChatListAdapter;
import com.elterel.whatsfake.base.BaseFragment;
import com.elterel.whatsfake.base.ChatViewModelFactory;
import com.elterel.whatsfake.persistence.FakeChatDbManager;
import com.elterel.whatsfake.persistence.dao.ChatDao;
import com.elterel.whatsfake.persistence.dao.MessageDao;
import com.elterel.whatsfake.persistence.entity.Chat;
import com.elterel.whatsfake.persistence.entity.Message;
import com.elterel.whatsfake.viewmodel.ChatsViewModel;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 *
 * Fragment showing a list of chats
 *
 */
public final class ChatsFragment extends BaseFragment {

    /**
     * Single instance of the factory class, used by the static newInstance.
     */
    public static final Companion Companion = new Companion();

    /**
     * Maps view ids (boxed ints) to views; filled lazily by findCachedView and emptied by
     * clearViews.
     */
    private HashMap viewCache;
    private ChatsViewModel viewModel;

    /**
     * Current interstitial; each reload replaces it with a new instance rather than reloading the
     * old one.
     */
    private InterstitialAd  interstitialAd;
    /**
     * Set in onActivityCreated; findLastMessages, deleteChat and toggleRead skip their DAO work
     * when it is null.
     */
    private FakeChatDbManager dbManager;

    /**
     * Counts observed chat-list updates; reset to zero after an ad is shown at three.
     */
    private int  adCounter;

    /**
     * The ad must be created before loadAdRequest runs, because loadAdRequest throws when
     * interstitialAd is null.
     */
    private final void initAds()
    {
        MobileAds.initialize(getActivity());
        interstitialAd = createInterstitialAd();
        loadAdRequest();
    }

    private final void loadAdRequest()
    {
        // A default request with no extra targeting.
        AdRequest adRequest =
                (new AdRequest.Builder())
                        .build();
        InterstitialAd  ad =
                this.interstitialAd;
        // Callers must assign interstitialAd first; a null field ends in a NullPointerException
        // instead of a skipped load.
        if (ad != null) {
            ad.loadAd(adRequest);
        } else {
            
            throw new NullPointerException();
        }
    }

    /**
     * Binds the ad to the host activity and takes its unit id from string resources; the ternary
     * passes a null id if no Resources are returned.
     */
    private final InterstitialAd createInterstitialAd() {
        final InterstitialAd  newAd =
                new InterstitialAd(getActivity());
        Resources resources = getResources();
        newAd.setAdUnitId(resources != null ? resources.getString(R.string.inter_ad_chat_fragment) : null);
        newAd.setAdListener(new AdListener() {
            // Load failures are ignored, so a retry only happens the next time showInterstitialAd
            // finds no loaded ad.
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            // Reloading after close means the next trigger can show an ad that is already
            // prepared.
            @Override
            public void onAdClosed() {
                // load a new interstitial ad
                loadInterstitial();
            }

            @Override
            public void onAdLoaded() {
            }
        });
        return newAd;
    }

    /**
     * If no ad is loaded yet, this call shows nothing and only starts a reload, so the missed
     * trigger is not retried later.
     */
    private final void showInterstitialAd()
    {
        InterstitialAd  currentAd =
                interstitialAd;

        if (currentAd != null && currentAd.isLoaded()) {
            InterstitialAd  ad =
                    interstitialAd;

            if (ad == null) {
                throw new NullPointerException();
            }
            ad.show();
            Log.d("intersital", "chatsfragment");
            return;
        }
        loadInterstitial();
    }

    /**
     * Builds a fresh ad object and starts its load, discarding the previous instance.
     */
    private void loadInterstitial() {
        interstitialAd = createInterstitialAd();
        loadAdRequest();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying the cache stops a recreated view from being served views from the destroyed
        // hierarchy.
        clearViews();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // open the database
        Activity currentActivity = getActivity();
        // Requires an attached activity, since the database is opened with it.
        if (currentActivity == null) {
            throw new NullPointerException();
        }
        dbManager = FakeChatDbManager.Companion.getDatabase(
                currentActivity
                );

        // Without a database the fragment cannot work, so the else branch shows a toast and
        // finishes the host activity.
        if (dbManager != null) {
            // retrieve chats
            ChatDao chatDao = dbManager != null ? dbManager.getChatDao() : null;

            if(chatDao != null) {
                // The view model is scoped to this fragment, and the factory hands it the chat DAO
                // that backs getChatData.
                this.viewModel = ViewModelProviders.of(this, new ChatViewModelFactory(
                        chatDao))
                        .get(ChatsViewModel.class);


                // One-element array so the anonymous observer can store and read the adapter it
                // creates.
                final ChatListAdapter[]  adapterRef = new ChatListAdapter[1];

                TextView txtFirstChatMsg = (TextView) findCachedView(ViewIds.txtFirstChatMsg);
                // Both the prompt and the list stay hidden until the first chat update decides
                // which one to show.
                txtFirstChatMsg.setVisibility(View.GONE);
                RecyclerView chatListRecyclerView = (RecyclerView) findCachedView(ViewIds.chatList);
                chatListRecyclerView.setVisibility(View.GONE);


                ChatsViewModel currentViewModel = this.viewModel;
                if (currentViewModel != null) {
                    // The fragment's view is the lifecycle owner, so updates are delivered only
                    // while the view is active.
                    currentViewModel.getChatData()
                            .observe(getViewLifecycleOwner(), new Observer() {


                                @Override
                                public final void onChanged(Object value) {
                                    // A null or empty list falls to the else branch and shows the
                                    // prompt instead of the list.
                                    final List chats = (List) value;
                                    // count the updates of the chat list
                                    ChatsFragment.this.adCounter++;
                                    if (chats != null && !chats.isEmpty()) {
                                        // Three non-empty updates in a row give counts 1, 2 and 3,
                                        // so the ad is attempted on the third and the count
                                        // restarts at 0.
                                        if(adCounter == 3){
                                            showInterstitialAd();
                                         adCounter = 0;
                                        }

                                            // Runs the DAO lookups right here in the observer
                                            // callback; the result is index-aligned with chats.
                                            ArrayList messages = ChatsFragment.this.findLastMessages(chats);


                                            // A new adapter is built on every update instead of
                                            // changing the data of the existing one.
                                            ChatListAdapter chatListAdapter = new ChatListAdapter(
                                                    chats,
                                                    messages,
                                                    new ChatListAdapter.OnChatClickListener() {
                                                        @Override
                                                        public void onChatClick(Chat chat) {
                                                            // click on a chat to open it
                                                            Intent intent = new Intent(ChatsFragment.this.getActivity(), ChatDetail.class);
                                                            Bundle bundle = new Bundle();
                                                            // The selected Chat travels to ChatDetail as a
                                                            // Serializable extra under the key "select_user".
                                                            bundle.putSerializable("select_user", chat);
                                                            intent.putExtras(bundle);
                                                            ChatsFragment.this.startActivity(intent);
                                                        }
                                                    },
                                                    new ChatListAdapter.OnChatLongClickListener() {
                                                        @Override
                                                        public void onChatLongClick(Chat chat) {
                                                            // show the chat options
                                                            showChatOptions(chat);
                                                        }
                                                    }
                                            );
                                            adapterRef[0] = chatListAdapter;
                                            RecyclerView recyclerView = (RecyclerView) ChatsFragment.this.findCachedView(ViewIds.chatList);
                                            recyclerView.setAdapter(adapterRef[0]);
                                            RecyclerView.Adapter adapter = adapterRef[0];
                                            if (adapter == null) {

                                                throw new NullPointerException();

                                            }

                                            adapter.notifyDataSetChanged();
                                            // Shows the list and hides the first-chat prompt now
                                            // that there is data.
                                            ChatsFragment.this.findCachedView(ViewIds.chatList).invalidate();

                                            ChatsFragment.this.findCachedView(ViewIds.txtFirstChatMsg).setVisibility(View.GONE);

                                            ChatsFragment.this.findCachedView(ViewIds.chatList).setVisibility(View.VISIBLE);
                                   }
                                        else {
                                            // Empty state: the prompt is shown and the list is
                                            // hidden.
                                            ChatsFragment.this.findCachedView(ViewIds.txtFirstChatMsg).setVisibility(View.VISIBLE);

                                            ChatsFragment.this.findCachedView(ViewIds.chatList).setVisibility(View.GONE);
                                        }

                                }
                            });
                } else {

                    throw new NullPointerException();

                }
            }
            else{
                throw new NullPointerException();
            }

        }
        else
        {
            Toast.makeText(getActivity(), getResources().getString(R.string.generalError), Toast.LENGTH_SHORT).show();
            Activity activity = getActivity();

            if(activity != null)
               activity.finish();
        }

    }

    /**
     * Returns exactly one entry per chat, in the same order, so the adapter can pair them by
     * index; an entry is null when there is no DAO, no message with the chat's last message id, or
     * the lookup throws.
     */
    private final ArrayList<Message> findLastMessages(List chats)
    {
        ArrayList<Message> chatMessages = new ArrayList<>();

        Iterator iterator = chats.iterator();

        while(iterator.hasNext()) {
            // fetch the last message of the chat
            Object element = iterator.next();
            // Unchecked cast: the list must contain only Chat objects.
            Chat chat = (Chat)element;

            try {

                Message lastMessage = null;

                FakeChatDbManager dbManager = this.dbManager;
                MessageDao messageDao  = dbManager != null ? dbManager.getMessageDao() : null;

                if(messageDao != null)
                   lastMessage = messageDao.findMessageById(chat.getLastMessageId());

                if (lastMessage != null) {
                    chatMessages.add(lastMessage);
                } else {
                    chatMessages.add(null);
                }

                } catch (Exception e) {
                chatMessages.add(null);
            }
        }

        return chatMessages;
    }

    /**
     * Removes the chat through the DAO; any exception is turned into a general error toast.
     */
    private final void deleteChat(Chat chat)
    {
        // delete the chat
        try {

            FakeChatDbManager dbManager = this.dbManager;
            ChatDao chatDao = dbManager != null ? dbManager.getChatDao() : null;

            if(chatDao != null)
               chatDao.deleteChat(chat);

        } catch (Exception e) {
            Activity activity = getActivity();
            if (activity != null) {
                Toast.makeText(
                        activity, getResources().getString(R.string.generalError), Toast.LENGTH_SHORT).show();
            } else {

                throw new NullPointerException();

            }
        }

    }

    private final void toggleRead(Chat chat)
    {
        try {
            // The new value is the opposite of the flag on the Chat object passed in, which may be
            // older than the stored row; for example, a chat shown as read is written back as
            // unread.
            boolean isReaded = !chat.isReaded();

            FakeChatDbManager dbManager = this.dbManager;
            ChatDao chatDao = dbManager != null ? dbManager.getChatDao() : null;

            // Writes only the read flag, matched by chat id, rather than saving the whole Chat.
            if(chatDao != null)
               chatDao.updateReadStatus(chat.getChatId(), isReaded);
        } catch (Exception e) {
            Activity activity = getActivity();
            if (activity != null) {
                Toast.makeText(
                        activity, getResources().getString(R.string.generalError), Toast.LENGTH_SHORT).show();
            } else {

                throw new NullPointerException();

            }
        }

    }

    /**
     * Builds a three-button dialog: the positive button deletes, the negative button edits and the
     * neutral button toggles read state.
     */
    private final void showChatOptions(final Chat chat)
    {
        Activity activity = getActivity();
        if (activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    activity, R.style.AlertDialogCustom);

            builder.setTitle(getResources().getString(R.string.options));
            builder.setCancelable(true);
            builder.setPositiveButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    deleteChat(chat);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.edit), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface d, int i) {
                    d.dismiss();
                    Intent intent = new Intent(getActivity(), NewChatActivity.class);
                    Bundle bundle = new Bundle();
                    // Editing reuses NewChatActivity with the chat under "select_chat"; starting
                    // it with no extra, as setupViews does, is the new-chat path.
                    bundle.putSerializable("select_chat", chat);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            // The label names the state the chat will move to: a read chat offers "unread", an
            // unread one offers "read".
            String readUnreadOption = chat.isReaded() ? getResources()
                    .getString(R.string.unread) : getResources().getString(R.string.read);
            builder.setNeutralButton(readUnreadOption, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface d, int i) {
                    d.dismiss();
                    toggleRead(chat);
                }
            });
            Dialog dlg = builder.create();
            if (dlg != null) {
                dlg.show();
            } else {
                
                throw new NullPointerException();
            }
        } else {
            throw new NullPointerException();
        }

    }

    /**
     * Looks the id up in the cache first and only searches the fragment's view on a miss; while
     * there is no view it returns null and stores nothing.
     */
    public View findCachedView(int id) {
        if(viewCache == null) {
            viewCache = new HashMap<>();
        }

        View view = (View) viewCache.get(id);
        if(view == null) {
            View fromFragment = this.getView();
            if (fromFragment != null) {
                view = fromFragment.findViewById(id);
                // A null findViewById result is also stored, but a later call sees null and
                // searches again.
                viewCache.put(id, view);
            }
        }

            return view;
    }

    @Override
    public void clearViews() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }


    @Override
    protected int getLayoutId()
    {
        // Layout resource used for this fragment's view.
        return R.layout.fragment_chat;
    }

    @Override
    public void setupViews()
    {
        // Ads are initialized here, so interstitialAd is set before any chat update can try to
        // show one.
        super.setupViews();
        this.initAds();

        RecyclerView chatListRecyclerView = (RecyclerView) findCachedView(ViewIds.chatList);
        // Vertical, non-reversed list, so chats appear in the order the view model supplies them.
        chatListRecyclerView.setLayoutManager(
                new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        TextView txtFirstChatMessage = (TextView) findCachedView(ViewIds.txtFirstChatMsg);
        // The empty-state prompt and the floating button both open NewChatActivity with no extras,
        // which starts a new chat.
        txtFirstChatMessage.setOnClickListener((view) -> {
                    Intent intent = new Intent(getActivity(), NewChatActivity.class);
                    startActivity(intent);
                });

        FloatingActionButton fabNewChat = (FloatingActionButton) findCachedView(ViewIds.fabNewChat);
        fabNewChat.setOnClickListener((view) -> {
            Intent intent = new Intent(getActivity(), NewChatActivity.class);
            startActivity(intent);
        });

    }

    /**
     * The companion's newInstance as a static call, for Kotlin callers.
     */
    public static Fragment newInstance() {
        return Companion.newInstance();
    }

    /**
     * Holds the factory method; its private constructor leaves the static Companion field as the
     * only instance.
     */
    public static final class Companion
    {
        private Companion() {
        }

        public final Fragment newInstance() {
            Fragment fragment = new ChatsFragment();
            return fragment;
        }
    }
}
