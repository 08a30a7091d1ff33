/*
 * Lets the user create a fake chat entry, or edit and delete an existing one, depending on whether
 * a serialized chat arrives in the launching intent's extras under "select_chat". When a chat
 * arrives, its fields fill the form, and the save button updates that same object instead of
 * inserting a new one. Tapping the photo first asks for storage read permission through Dexter. It
 * then opens an image picker, whose result comes back in onActivityResult and is held in photoUri
 * until save. Save, update and delete all go through the FakeChatDbManager singleton's chat DAO,
 * and an exception in any of them shows a general error toast.
 */
package com.elterel.whatsfake.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.elterel.whatsfake.R
import com.elterel.whatsfake.persistence.FakeChatDbManager
import com.elterel.whatsfake.persistence.entity.Chat
import com.elterel.whatsfake.time.TimeFormatter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.material.snackbar.Snackbar
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.mikhaellopez.circularimageview.CircularImageView
import com.suke.widget.SwitchButton
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class NewChatActivity : AppCompatActivity() {

    /**
     * Fetched from FakeChatDbManager.getInstance at each save, update or delete, so it stays null
     * until one of those runs.
     */
    private var dbManager : FakeChatDbManager? = null

    /**
     * Non-null only in edit mode; it sets the screen title and decides whether save calls
     * updateChat or saveNewChat, and updateChat changes this same instance in place.
     */
    private var chat: Chat? = null

    /**
     * Holds the picked image's content address, or the stored one parsed in populateFields, until
     * save writes it as text into photoUrl.
     */
    private var photoUri: Uri? = null

    /**
     * Request codes tell the settings screen's result apart from the image picker's result in
     * onActivityResult, which acts only on PICK_IMAGE_CODE.
     */
    companion object {
        private const val PERMISSION_REQ_CODE = 101
        private const val PICK_IMAGE_CODE = 102
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_newchat)

        // Title for create mode; it is replaced below when a chat is passed in.
        supportActionBar?.title = resources.getString(R.string.newChat)


        // Edit mode comes only from an extras bundle; a launch without extras keeps the create
        // title and leaves the delete button at its layout visibility.
        if (intent != null && intent.extras != null) {
            chat = intent.extras!!.getSerializable("select_chat") as Chat

            if(chat != null) {
                supportActionBar?.title = resources.getString(R.string.editChat)
                findViewById<Button>(R.id.newChatDelete).visibility = View.VISIBLE
                populateFields()
            }else{
                findViewById<Button>(R.id.newChatDelete).visibility = View.GONE
            }
        }

        loadBannerAd()

        // The picker never opens from here directly, only from the Dexter callback once access is
        // granted.
        findViewById<CircularImageView>(R.id.imgNewChatPhoto).setOnClickListener{
            requestPermissions()
        }

        // A blank name stops here with a snackbar, so neither database path runs without a name.
        findViewById<Button>(R.id.btnNewChatSave).setOnClickListener{
            if (validateName()) {
                if(chat != null){
                    updateChat()
                }else{
                    saveNewChat()
                }
            }
        }

        findViewById<Button>(R.id.newChatDelete).setOnClickListener{
            deleteChat()
        }
    }

    /**
     * Copies the passed chat into the form. The stored photo address is also parsed into photoUri,
     * so saving without picking a new image keeps the old address.
     */
    @SuppressLint("CheckResult")
    private fun populateFields(){
        if(chat?.name != null){
            findViewById<EditText>(R.id.edtNewChatName).setText(chat!!.name)
        }

        if(chat?.photoUrl != null){
            photoUri = Uri.parse(chat?.photoUrl)
            Glide.with(this@NewChatActivity).load(photoUri)
                .placeholder(R.drawable.avatar)
                .error(R.drawable.avatar)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .into(findViewById<CircularImageView>(R.id.imgNewChatPhoto))
        }

        if(chat != null){
            findViewById<SwitchButton>(R.id.swNewChatOnline).isChecked = chat!!.isOnline
        }

        if(chat != null){
            findViewById<SwitchButton>(R.id.swNewChatTyping).isChecked = chat!!.isTyping
        }

        if(chat?.lastSeen != null){
            findViewById<EditText>(R.id.edtNewChatLastSeen).setText(chat!!.lastSeen)
        }

        if(chat?.conversationInfo != null){
            findViewById<EditText>(R.id.edtConversationInfo).setText(chat!!.conversationInfo)
        }
    }

    private fun loadBannerAd(){
        val adBanner = findViewById<AdView>(R.id.bannerAdNewChat)
        val adRequest = AdRequest.Builder().build()
        adBanner.loadAd(adRequest)
    }

    /**
     * Opens this app's system details page so a user who permanently denied storage access can
     * grant it by hand; the result returns with PERMISSION_REQ_CODE and is ignored, so the user
     * must tap the photo again afterwards.
     */
    private fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        startActivityForResult(intent, PERMISSION_REQ_CODE)
    }

    private fun requestPermissions(){
            Dexter.withContext(this).withPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE
            ).withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    // Both checks run on every report. With the single requested permission, a
                    // grant opens the picker and a permanent denial opens the settings dialog,
                    // while a plain denial does neither.
                    if (report.areAllPermissionsGranted()) {
                        pickImage()
                    }

                    if (report.isAnyPermissionPermanentlyDenied) {
                        showPermissionDialog()
                    }
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: List<PermissionRequest>?,
                    token: PermissionToken?
                ) {
                    // Continuing without showing a rationale lets the system prompt appear
                    // straight away.
                    token?.continuePermissionRequest()
                }

            }).withErrorListener {
                Toast.makeText(this, resources.getString(R.string.generalError), Toast.LENGTH_SHORT).show()
            }.onSameThread().check()
    }

    @SuppressLint("IntentReset")
    private fun pickImage(){
        // From API 21 on, ACTION_OPEN_DOCUMENT is used, whose returned addresses can take the
        // persistable permission requested in onActivityResult; older versions use
        // ACTION_GET_CONTENT.
        val intent: Intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent(Intent.ACTION_OPEN_DOCUMENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        } else {
            Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        }
        intent.type = "image/*"
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivityForResult(intent, PICK_IMAGE_CODE)
    }

    @SuppressLint("CheckResult")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick leaves photoUri and the preview as they were.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PICK_IMAGE_CODE) {
                photoUri = data?.data
                // Kept read access lets the saved address open again after a restart.
                data?.data?.let { contentResolver.takePersistableUriPermission(it, Intent.FLAG_GRANT_READ_URI_PERMISSION) }
                Glide.with(this@NewChatActivity).load(photoUri)
                        .placeholder(R.drawable.avatar)
                        .error(R.drawable.avatar)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(true)
                        .into(findViewById<CircularImageView>(R.id.imgNewChatPhoto))
            }
        }
    }

    /**
     * Returns true for any name with at least one non-whitespace character; for example "  "
     * fails, while " Ann " passes and is later stored trimmed as "Ann".
     */
    private fun validateName() : Boolean{
        val name = findViewById<EditText>(R.id.edtNewChatName).text.toString()

        if(name.trim().isEmpty()) {
            Snackbar.make(findViewById<LinearLayout>(R.id.newChatBaseLayout),
                resources.getString(R.string.requiredName), Snackbar.LENGTH_LONG).show()
            return false
        }

        return true
    }

    /**
     * Builds a new Chat from the form, stamps it with the current time and date, and inserts it
     * before closing the screen.
     */
    private fun saveNewChat() {
        try {
            dbManager = FakeChatDbManager.getInstance(this)

            val calendar: Calendar = Calendar.getInstance()
            // The date is formatted as two-digit day, two-digit month and four-digit year joined
            // by dots.
            val simpleDateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
            var date  = simpleDateFormat.format(calendar.time)
            // Conversation info falls back to the localized "today" string unless the field holds
            // non-blank text, which is then stored trimmed.
            var info = resources.getString(R.string.today)

            val confInfo = findViewById<EditText>(R.id.edtConversationInfo)
            if(confInfo.text.toString().trim().isNotEmpty()){
                info = confInfo.text.toString().trim()
            }

            val newChat = Chat().apply {
                name = findViewById<EditText>(R.id.edtNewChatName).text.toString().trim()
                // With no photo picked, photoUri is null and an empty text is stored.
                photoUrl = photoUri?.toString() ?: ""
                isOnline = findViewById<SwitchButton>(R.id.swNewChatOnline).isChecked
                isTyping = findViewById<SwitchButton>(R.id.swNewChatTyping).isChecked
                lastSeen = findViewById<EditText>(R.id.edtNewChatLastSeen).text.toString().trim()
                time = TimeFormatter.instance.currentTime()
                this.date = date
                this.conversationInfo = info
            }

            dbManager?.chatDao?.insertChat(newChat)
            // Closing returns to the calling screen only after the insert call has returned.
            finish()

        }catch (ignored: Exception){
            // On any failure the screen still closes, so the form contents are lost.
            Toast.makeText(this, resources.getString(R.string.generalError), Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    private fun showPermissionDialog(){
        val builder = AlertDialog.Builder(this)
        builder.setTitle(resources.getString(R.string.apppermissions))
        builder.setMessage(resources.getString(R.string.apppermissionsdesc))
        // The dialog is dismissed before settings opens, so it is not left showing when the user
        // returns.
        builder.setPositiveButton(resources.getString(R.string.gosettings)){
            dialog, _ -> dialog.cancel()
            openAppSettings()
        }
        builder.setNegativeButton(resources.getString(R.string.cancel)) { dialog, _ -> dialog.cancel() }
        builder.show()
    }

    /**
     * Reads the form the same way saveNewChat does, but writes into the existing chat object, so
     * the DAO receives the same instance that was passed in. The time and date are reset to now on
     * every edit.
     */
    private fun updateChat() {
        try {
            dbManager = FakeChatDbManager.getInstance(this)

            val calendar: Calendar = Calendar.getInstance()
            val simpleDateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
            var date  = simpleDateFormat.format(calendar.time)
            var info = resources.getString(R.string.today)

            val confInfo = findViewById<EditText>(R.id.edtConversationInfo)
            if(confInfo.text.toString().trim().isNotEmpty()){
                info = confInfo.text.toString().trim()
            }

            // chat is non-null here because the save button routes to updateChat only in edit
            // mode.
            val editedChat = chat!!.apply {
                name = findViewById<EditText>(R.id.edtNewChatName).text.toString().trim()
                photoUrl = photoUri.toString()
                isOnline = findViewById<SwitchButton>(R.id.swNewChatOnline).isChecked
                isTyping = findViewById<SwitchButton>(R.id.swNewChatTyping).isChecked
                lastSeen = findViewById<EditText>(R.id.edtNewChatLastSeen).text.toString().trim()
                time = TimeFormatter.instance.currentTime()
                this.date = date
                this.conversationInfo = info
            }

            dbManager?.chatDao?.updateChat(editedChat)
            finish()

        }catch (ignored: Exception){
            Toast.makeText(this, resources.getString(R.string.generalError), Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    /**
     * Deletes the chat that was passed in; the delete button is made visible only in edit mode. On
     * failure the toast shows, but the screen stays open.
     */
    private fun deleteChat(){
        try {
            dbManager = FakeChatDbManager.getInstance(this)
            dbManager?.chatDao?.deleteChat(chat!!)
            finish()

        }catch (ignored: Exception){
            Toast.makeText(this, resources.getString(R.string.generalError), Toast.LENGTH_SHORT).show()
        }
    }
}
