/*
 * Shows one fake chat conversation and writes every new message into the local database instead of
 * sending it anywhere. The chat arrives as a serialized extra. A view model observes that chat's
 * messages, and its observer redraws the list, toggles the empty-state views and records the
 * newest message id on the chat. The send bar routes each tap to a text, voice or image write,
 * tagged with the current me/you toggle. The screen also counts sends to show an interstitial ad
 * on every fifth tap, and it keeps the toolbar header and the wallpaper in sync with the chat and
 * the saved preferences.
 */
package com.elterel.whatsfake.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.elterel.whatsfake.R
import com.elterel.whatsfake.adapter.MessageAdapter
import com.elterel.whatsfake.base.MessageViewModelFactory
import com.elterel.whatsfake.persistence.FakeChatDbManager
import com.elterel.whatsfake.persistence.entity.Chat
import com.elterel.whatsfake.persistence.entity.Message
import com.elterel.whatsfake.time.Constants
import com.elterel.whatsfake.time.TimeFormatter
import com.elterel.whatsfake.viewmodel.MessageViewModel
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.mikhaellopez.circularimageview.CircularImageView
import kotlinx.android.synthetic.main.activity_chat_detail.*

class ChatDetail : AppCompatActivity() {

    // Built in onCreate with a factory that takes the message DAO and this chat's id, so
    // messageData only carries this chat's messages.
    private lateinit var viewModel: MessageViewModel
    // Kept in step with the input by the TextWatcher and resetMessageInput; the send tap uses it
    // to choose between the text path and the voice path.
    private var textEntered: Boolean = false
    // Flipped by the imgMsgSendOptions tap and read by every send method to set senderType, so the
    // same screen can write messages for both sides.
    private var senderIsMe: Boolean = true
    // Set by the message observer and read by the keyboard layout listener; zero means there is no
    // row to scroll to.
    private var messageCount: Int = 0

    // Filled from the "select_user" extra in onCreate; every header, send and dialog method reads
    // it, so none of them may run before that assignment.
    lateinit var selectedChatItem: Chat

    // Replaced with a fresh getInstance result at the start of each database write, and through
    // setDbManager when deleting.
    private var dbManager: FakeChatDbManager? = FakeChatDbManager.getInstance(this)

    private var interstitialAd: InterstitialAd? = null
    // Counts send taps since the last ad attempt and goes back to 0 when it reaches 5.
    private var sendCount: Int = 0

    // Asks for storage read access through Dexter before opening the picker. A rationale request
    // is continued at once without showing an explanation. A full grant opens the picker, a
    // permanent denial shows the settings dialog, and a Dexter error shows a toast.
    private fun requestStoragePermission() {
        Dexter.withContext(this)
            .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionRationaleShouldBeShown(
                    list: MutableList<PermissionRequest>?,
                    permissionToken: PermissionToken?
                ) {
                    permissionToken?.continuePermissionRequest()
                }

                override fun onPermissionsChecked(report: MultiplePermissionsReport) {

                    if (report.areAllPermissionsGranted()) {
                        openImagePicker()
                    }

                    if (report.isAnyPermissionPermanentlyDenied) {

                        showPermissionDialog()

                    }

                }
            }).withErrorListener {
                Toast.makeText(
                    this@ChatDetail,
                    resources.getString(R.string.generalError),
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
            .onSameThread()
            .check()
    }

    // Fills the custom toolbar from selectedChatItem, so it must run after setCustomView in
    // onCreate. Each view is looked up with safe calls, so a missing view is skipped silently.
    private fun updateHeader() {
        supportActionBar?.customView?.findViewById<CircularImageView>(R.id.imgChatDetailUserPhoto)
            ?.let {
                // With a null avatar nothing is loaded and the photo view keeps its layout image.
                // Otherwise Glide reads through its disk cache but skips the memory cache, and it
                // shows the avatar drawable while loading and on failure.
                selectedChatItem.avatar?.let { avatarUri ->
                    Glide.with(this)
                        .load(Uri.parse(avatarUri))
                        .placeholder(R.drawable.avatar)
                        .error(R.drawable.avatar)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                        .skipMemoryCache(true)
                        .into(it)
                }


            }
        supportActionBar?.customView?.findViewById<TextView>(R.id.txtDetailUserName)?.let {
            it.text = selectedChatItem.name
        }

        // Status precedence is typing, then online, then statusText. For example, a chat that is
        // both typing and online shows only the typing string.
        supportActionBar?.customView?.findViewById<TextView>(R.id.txtDetailLastSeen)?.let {
            if (selectedChatItem.isTyping) {
                it.text = getString(R.string.typingshow)
            } else if (selectedChatItem.isOnline) {
                it.text = getString(R.string.online)
            } else if (selectedChatItem.statusText == null) {
                it.visibility = View.GONE
                // This return leaves updateHeader itself, because let is inline. That skips the
                // VISIBLE line below, so a null or empty statusText keeps the view hidden.
                return
            } else if (selectedChatItem.statusText!!.isEmpty()) {
                it.visibility = View.GONE
                return
            } else {
                it.text = selectedChatItem.statusText
            }
            it.visibility = View.VISIBLE
        }

    }

    // Attached to the conversation-info EditText; when the field gains focus it asks the dialog
    // window to keep the soft keyboard visible.
    private class FocusListener internal constructor(private val dialog: AlertDialog) :
        View.OnFocusChangeListener {

        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (hasFocus) {
                dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
            }
        }
    }


    // Shows the cached ad only when it has finished loading; otherwise it starts a new load, so
    // this tap shows nothing and a later fifth tap can use the new ad.
    private fun showInterstitial() {
        // Show the ad if it's ready, otherwise reload it.
        val ad = interstitialAd
        if (ad != null && ad.isLoaded) {
            ad.show()
            Log.d("intersital", "chatdetailactivity")
            return
        }
        reloadInterstitial()
    }


    // Shown after a permanent denial, when the system will no longer prompt. The positive button
    // closes the dialog and opens this app's settings page; the negative one only cancels.
    private fun showPermissionDialog() {

        val builder = android.app.AlertDialog.Builder(this)
        builder.setTitle(resources.getString(R.string.apppermissions))

        builder.setMessage(resources.getString(R.string.apppermissionsdesc))

        builder.setPositiveButton(
            resources.getString(R.string.gosettings)
        ) { di, _ ->
            di.cancel()
            openAppSettings()
        }
        builder.setNegativeButton(resources.getString(R.string.cancel), CancelListener)
        builder.show()
    }


    // Replaces the ad object instead of reusing it, and then requests a load for the new one.
    private fun reloadInterstitial() {

        interstitialAd = createInterstitialAd()
        loadAdRequest()
    }

    // Inserts the trimmed input as a text message for this chat with the current time and sender.
    // The input is reset whether the insert succeeds or throws, and exceptions are not reported.
    private fun sendTextMessage() {
        try {
            dbManager = FakeChatDbManager.getInstance(this@ChatDetail)
            //0 me   1 you
            val senderType = if (senderIsMe) 0 else 1
            val message = Message()
            message.text = edtNewMsgTxt.text.toString().trim()
            message.senderType = senderType
            // messageType separates the three send paths: 1 for text, 2 for voice, 3 for image.
            // statusType is 2 (read) on all of them.
            message.messageType = 1
            message.chatId = selectedChatItem.id
            message.time = TimeFormatter.instance.currentTime()
            message.statusType = 2
            dbManager?.messageDao?.insertMessage(message)
            resetMessageInput()
        } catch (exception: Exception) {

            resetMessageInput()
        }


    }

    // Runs when the send button is tapped with an empty input. It stores no audio data, only the
    // sender-specific length, and then resets the input the same way as the text path.
    private fun sendMediaMessage() {
        try {
            dbManager = FakeChatDbManager.getInstance(this@ChatDetail)
            val senderType = if (senderIsMe) 0 else 1
            // The voice length follows the current sender toggle.
            val voiceLength = if (senderIsMe) {
                Constants.PreferenceNames.myVoiceLength
            } else {
                Constants.PreferenceNames.yourVoiceLength
            }

            val message = Message()
            message.senderType = senderType
            message.messageType = 2
            message.chatId = selectedChatItem.id
            message.time = TimeFormatter.instance.currentTime()
            message.statusType = 2
            // A media message stores the sender-specific length in recordTime. It stores the
            // chat's avatar as mediaUri, with an empty userImage.
            message.recordTime = voiceLength
            message.mediaUri = selectedChatItem.avatar
            message.userImage = ""
            dbManager?.messageDao?.insertMessage(message)
            resetMessageInput()
        } catch (exception: Exception) {
            resetMessageInput()
        }

    }

    // Writes the newest message id to the chat row and mirrors it in selectedChatItem so both stay
    // equal; the observer passes -1 when the chat has no messages. Failures are ignored.
    private fun updateChatStatus(messageId: Int) {
        try {
            dbManager = FakeChatDbManager.getInstance(this@ChatDetail)
            dbManager?.chatDao?.updateChatStatus(selectedChatItem.id, messageId)
            selectedChatItem.lastMessageId = messageId
        } catch (exception: Exception) {

        }


    }

    // Saves the edited conversation note for this chat; the dialog has already updated the visible
    // text. It also clears and refocuses the message input as a side effect.
    private fun updateConversationInfo(info: String) {
        try {
            dbManager = FakeChatDbManager.getInstance(this@ChatDetail)
            dbManager?.chatDao?.updateConversationInfo(selectedChatItem.id, info)
            resetMessageInput()
        } catch (exception: Exception) {

        }

    }

    // Reached only from onActivityResult with the picked URI as a string; it writes an image
    // message and resets the input like the other send paths.
    private fun sendImageMessage(path: String) {
        try {
            dbManager = FakeChatDbManager.getInstance(this@ChatDetail)
            val senderType = if (senderIsMe) 0 else 1
            val message = Message()
            message.senderType = senderType
            message.messageType = 3
            message.chatId = selectedChatItem.id
            message.time = TimeFormatter.instance.currentTime()
            message.statusType = 2
            // The picked content URI is stored as text. Reading it later depends on the read access
            // kept in onActivityResult.
            message.mediaUri = path
            dbManager?.messageDao?.insertMessage(message)
            resetMessageInput()
        } catch (exception: Exception) {

            resetMessageInput()
        }


    }

    // Accessors used by the delete dialog; they read and write the same dbManager field the send
    // methods use.
    fun getDbManager(): FakeChatDbManager? {
        return dbManager
    }

    fun setDbManager(value: FakeChatDbManager?) {
        dbManager = value
    }

    // Picks the intent action by API level and limits it to images. Request code 102 is the one
    // onActivityResult handles.
    private fun openImagePicker() {
        val pickImageIntent: Intent
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pickImageIntent = Intent(Intent.ACTION_OPEN_DOCUMENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        } else {
            pickImageIntent = Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        }
        pickImageIntent.type = "image/*"
        pickImageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivityForResult(pickImageIntent, 102)
    }

    // Opens the system details page for this package; request code 101 has no branch in
    // onActivityResult.
    private fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        startActivityForResult(intent, 101)
    }

    // Only successful picker results (code 102) are handled; other codes and cancelled results are
    // ignored.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 102) {
                // Kept read access lets the stored picture open again after a restart.
                data?.data?.let { contentResolver.takePersistableUriPermission(it, Intent.FLAG_GRANT_READ_URI_PERMISSION) }
                sendImageMessage(data?.data.toString())
            }
        }
    }

    // Setup order matters here: selectedChatItem must be read before updateHeader, the view model
    // factory and the listeners, all of which read it. The toolbar must also be swapped to the
    // custom layout before updateHeader looks up its views.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_detail)

        if (intent != null) {
            if (intent.extras != null) {
                selectedChatItem =
                    intent.extras!!.getSerializable("select_user") as Chat
                if (selectedChatItem == null) {
                    finish()
                }
            } else {
                finish()
            }
        } else {
            finish()
        }
        initAds()
        //Change the default titlebar
        supportActionBar?.displayOptions = ActionBar.DISPLAY_SHOW_CUSTOM
        supportActionBar?.setCustomView(R.layout.chat_detail_toolbar)

        // Opens the voice call screen with this chat passed under "active_user".
        supportActionBar?.customView?.findViewById<ImageView>(R.id.detailCallVoice)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {

                    val bundle = Bundle()
                    bundle.putSerializable("active_user", selectedChatItem)
                    val intent = Intent(this@ChatDetail, CallVoice::class.java)
                    intent.putExtras(bundle)
                    this@ChatDetail.startActivity(intent)


                }
            })

        supportActionBar?.customView?.findViewById<ImageView>(R.id.imDetailBack)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    finish()
                }
            })

        // Opens NewChatActivity with this chat under "select_chat" to edit it, and closes this
        // screen.
        supportActionBar?.customView?.findViewById<LinearLayout>(R.id.llchatDetailUserInfo)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val intent = Intent(this@ChatDetail, NewChatActivity::class.java)
                    val bundlePassMsg = Bundle()
                    bundlePassMsg.putSerializable("select_chat", selectedChatItem)
                    intent.putExtras(bundlePassMsg)
                    startActivity(intent)
                    finish()
                }

            })



        updateHeader()
        // Reads the saved wallpaper URI from private preferences. Glide puts the error drawable
        // default_bg into the target when loading fails, and the catch covers exceptions thrown
        // while building the request.
        val prefsMain = getSharedPreferences(Constants.PreferenceNames.preferencesName, Context.MODE_PRIVATE)
        val backgroundUri = prefsMain.getString(Constants.PreferenceNames.wallpaperKey, "")
        try {
            Glide.with(this@ChatDetail)
                .load(Uri.parse(backgroundUri))
                .placeholder(R.drawable.default_bg)
                .error(R.drawable.default_bg)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .into(object : SimpleTarget<Drawable>() {
                    // The target sets the root layout's background rather than filling an
                    // ImageView, so the wallpaper sits behind the whole chat.
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        rlChatDetailRoot.background = resource
                    }
                })
        } catch (e: Exception) {
            rlChatDetailRoot.setBackgroundResource(R.drawable.default_bg)
        }


        // Runs on every layout pass and treats a large gap under the visible frame as an open
        // keyboard, so the last message stays in view above it.
        rlChatDetailRoot.viewTreeObserver.addOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener {
            val r = Rect()
            rlChatDetailRoot.getWindowVisibleDisplayFrame(r)
            val screenHeight = rlChatDetailRoot.rootView.height

            // r.bottom is the position above soft keypad or device button.
            // if keypad is shown, the r.bottom is smaller than that before.
            val keypadHeight = screenHeight - r.bottom

            // For example, with a 2000 px root view and r.bottom at 1200, keypadHeight is 800,
            // which exceeds the 300 px threshold, so the list scrolls to row messageCount - 1.
            if (keypadHeight > 0.15 * screenHeight) {
                // keyboard is opened
                if (messageCount != 0)
                    chatDetailList.scrollToPosition(messageCount - 1)
            }
        })
        txtConversationInfo.text = selectedChatItem.conversationInfo
        edtNewMsgTxt.requestFocus()
        chatDetailList.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // A local captured by the observer lambda, so the adapter is built on the first non-empty
        // list and only refilled on later ones.
        var adapter: MessageAdapter? = null
        // The `!!` requires dbManager and its messageDao to be non-null at this point, or onCreate
        // throws.
        viewModel =
            ViewModelProviders.of(this, MessageViewModelFactory(dbManager?.messageDao!!, selectedChatItem.id))
                .get(MessageViewModel::class.java)

        // Each emission is the full message list for this chat. A non-empty list shows the list
        // and the conversation-info bar. An empty or null list shows the encryption notice and
        // records -1 as the last message id.
        viewModel.messageData?.observe(this, Observer { messageData ->
            if (messageData != null && messageData.isNotEmpty()) {
                llEncryptInfoDefault.visibility = View.GONE
                rlConversationInfo.visibility = View.VISIBLE
                messageCount = messageData.size
                if (adapter == null) {
                    // last() is safe here because the branch only runs for a non-empty list; the
                    // chat row then points at the newest message.
                    updateChatStatus(messageData.last().id)
                    // Tapping a message opens EditMessage with that message under
                    // "select_message"; the saved edit arrives back through this same observer.
                    adapter = MessageAdapter(messageData, object : MessageAdapter.OnMessageClickListener {
                        override fun onMessageClick(message: Message) {
                            val intent = Intent(this@ChatDetail, EditMessage::class.java)
                            val bundlePassMsg = Bundle()
                            bundlePassMsg.putSerializable("select_message", message)
                            intent.putExtras(bundlePassMsg)
                            startActivity(intent)
                        }
                    })
                    chatDetailList.scrollToPosition(messageData.size - 1)
                    chatDetailList.setAdapter(adapter)
                } else {
                    updateChatStatus(messageData.last().id)
                    // The adapter gets the new list and a full refresh, then the view scrolls to
                    // the newest row, the same as on first load.
                    adapter!!.setMessages(messageData)
                    adapter!!.notifyDataSetChanged()
                    chatDetailList.scrollToPosition(messageData.size - 1)
                }

                chatDetailList.visibility = View.VISIBLE
            } else {
                updateChatStatus(-1)
                messageCount = 0
                llEncryptInfoDefault.visibility = View.VISIBLE
                rlConversationInfo.visibility = View.GONE
                chatDetailList.visibility = View.GONE
            }

        })


        // Switches the send button between the send and mic icons and swaps the option views, so
        // the same tap later sends text or a voice message.
        edtNewMsgTxt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                if (s.isNotEmpty()) {
                    textEntered = true
                    imgSendType.setImageResource(R.drawable.send)
                    imgMsgDefOptions.visibility = View.GONE
                    imgMsgSendOptions.visibility = View.VISIBLE
                } else {
                    textEntered = false
                    imgSendType.setImageResource(R.drawable.mic)
                    imgMsgDefOptions.visibility = View.VISIBLE
                    imgMsgSendOptions.visibility = View.GONE
                }


            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        // Each tap flips senderIsMe and its icon, so the next message is written for the other
        // side.
        imgMsgSendOptions.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                if (senderIsMe) {
                    imgSender.setImageResource(R.drawable.sendyou)
                    senderIsMe = false
                } else {
                    imgSender.setImageResource(R.drawable.sendme)
                    senderIsMe = true
                }

            }
        })
        // Text wins when the input is non-empty. Whitespace-only input sends nothing, yet the tap
        // still counts toward the ad. For example, taps one to four only count, the fifth calls
        // showInterstitial, and the count starts over.
        llnewMsgSend.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (textEntered) {
                    if (edtNewMsgTxt.text.toString().trim().isNotEmpty()) {
                        sendTextMessage()
                    }
                } else {
                    sendMediaMessage()
                }
                sendCount += 1
                if (sendCount == 5) {
                    showInterstitial()
                    sendCount = 0
                }
            }
        })

        // Starts the image path: permission check, then the picker, then onActivityResult, then
        // sendImageMessage.
        imgCamera.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                requestStoragePermission()

            }
        })

        // Emoji keyboard toggled by the smiley button
        val popup = d.a.a.a.a_2(this, rlChatDetailRoot, edtNewMsgTxt, newMsgSmiley, "#495C66", "#DCE1E2", "#E6EBEF")
        popup.a(R.drawable.keyboard, R.drawable.smiley)
        popup.a()


        // Tapping the note bar opens the dialog that edits the conversation note.
        rlConversationInfo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showConversationInfoDialog()
            }
        })
        // Intro hint on the message input
        val sequence = b.a.a.i.a_2.f(this)
        sequence.a(false)
        sequence.c(true)
        sequence.a(b.a.a.f.c_2.CENTER)
        sequence.a(b.a.a.f.b_2.ALL)
        sequence.a(500)
        sequence.b(true)
        sequence.d(true)
        sequence.a(resources.getString(R.string.introFirstMessage))
        sequence.a(b.a.a.f.f.CIRCLE)
        sequence.a(edtNewMsgTxt)
        sequence.b(Constants.PreferenceNames.tutorialKey)
        sequence.b()


    }

    // Builds a dialog with one button that saves the trimmed note to the screen and the database.
    // Blank or whitespace-only input changes neither.
    private fun showConversationInfoDialog() {
        val customLayout = layoutInflater.inflate(R.layout.conversation_edit_dialog, null)
        val edtConversationInfo = customLayout.findViewById<EditText>(R.id.edtConversationInfo)
        val builder = AlertDialog.Builder(this)
        builder.setTitle(resources.getString(R.string.conversationInfo))
        builder.setView(customLayout)
        builder.setNegativeButton(resources.getString(R.string.okey)) { di, _ ->
            if (edtConversationInfo.text != null) {
                if (edtConversationInfo.text.toString().trim().isNotEmpty()) {

                    findViewById<TextView>(R.id.txtConversationInfo).text = edtConversationInfo.text.toString().trim()
                    updateConversationInfo(edtConversationInfo.text.toString().trim())
                    di.dismiss()

                }
            }
        }

        val alertDialog = builder.create()
        alertDialog.show()
        // The listener is set before requestFocus so the focus change reaches it and the keyboard
        // opens with the dialog.
        edtConversationInfo.onFocusChangeListener = FocusListener(alertDialog)
        edtConversationInfo.requestFocus()

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_chat, menu)
        return true
    }

    // Only the delete item is handled here; any other item goes to the default handling.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_delete -> {
                showDeleteChatDialog()
                return true

            }
            else -> super.onOptionsItemSelected(item)
        }

    }

    // A confirmed delete removes this chat through the DAO and closes the screen. The screen also
    // closes when the delete throws, after a short error toast.
    private fun showDeleteChatDialog() {
        val builder = AlertDialog.Builder(this@ChatDetail)
        builder.setTitle(resources.getString(R.string.deleteChatTitle))
        builder
            .setMessage(resources.getString(R.string.deleteAsk))
            .setCancelable(true)
            .setNegativeButton(resources.getString(R.string.btnNo), DismissListener)
            .setPositiveButton(resources.getString(R.string.btnYes)
            ) { di, id ->
                //del
                try {
                    setDbManager(FakeChatDbManager.getInstance(this@ChatDetail))
                    getDbManager()?.chatDao?.deleteChat(
                        selectedChatItem
                    )
                    finish()
                } catch (exc: Exception) {
                    Toast.makeText(
                        this@ChatDetail,
                        resources.getString(R.string.generalError),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                    finish()
                }
                di.dismiss()
            }
        val alertDialog = builder.create()
        alertDialog.show()
    }

    // Stateless singletons shared by every dialog that uses them; cancel differs from dismiss in
    // that it also fires any cancel listener on the dialog.
    private object DismissListener : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    private object CancelListener : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.cancel()
        }
    }

    // setText("") fires the TextWatcher with empty text, which applies the same mic icon and view
    // state; the lines after it then set that state directly as well.
    private fun resetMessageInput() {
        edtNewMsgTxt.setText("")
        textEntered = false
        imgSendType.setImageResource(R.drawable.mic)
        imgMsgDefOptions.visibility = View.VISIBLE
        imgMsgSendOptions.visibility = View.GONE
        edtNewMsgTxt.requestFocus()
    }


    // Called once from onCreate; it initializes the ads SDK and starts loading the first
    // interstitial, so a later showInterstitial can find a loaded ad.
    private fun initAds() {
        MobileAds.initialize(this)

        interstitialAd = createInterstitialAd()

        loadAdRequest()
    }

    private fun loadAdRequest() {
        val adRequest = AdRequest.Builder().build()
        // Both callers assign interstitialAd just before this call, so the `!!` holds on those
        // paths.
        interstitialAd!!.loadAd(adRequest)
    }

    // Builds an ad with this screen's unit id from resources. Closing a shown ad loads a fresh
    // one; load results themselves are not acted on.
    private fun createInterstitialAd(): InterstitialAd? {
        val interstitialAd = InterstitialAd(this)
        interstitialAd.adUnitId = resources?.getString(R.string.inter_ad_chat_detail_activity)
        interstitialAd.adListener = object : AdListener() {
            override fun onAdLoaded() {
            }

            override fun onAdFailedToLoad(errorCode: Int) {
            }

            override fun onAdClosed() {
                reloadInterstitial()
            }
        }
        return interstitialAd
    }

    companion object {


    }
}
