/*
 * Lets the user change one stored chat message and then save or delete it. onCreate reads the
 * Message from the launching intent, and bindMessage copies its sender and status into the
 * senderType and statusType fields and sets up the panel for its messageType. Clicks change those
 * fields, the time text views and, through the storage permission, image picker and
 * onActivityResult, the message's image URIs. The save button calls the save method for the type,
 * which writes everything through messageDao.updateMessage and finishes. Both buttons then try to
 * show an interstitial ad, which reloads itself after each close.
 */
package com.elterel.whatsfake.activity

import android.app.Activity
import android.app.AlertDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.elterel.whatsfake.R
import com.elterel.whatsfake.persistence.FakeChatDbManager
import com.elterel.whatsfake.persistence.entity.Message
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.material.snackbar.Snackbar
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.DexterError
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.PermissionRequestErrorListener
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

import kotlinx.android.synthetic.main.activity_edit_message.*

import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Edits one Message received in the launching intent. messageType picks the panel: 1 uses the
 * standard text panel, 2 the llVoiceEditMsg panel and 3 the llPhotoEditMsg panel. Save writes the
 * edited fields back through the message DAO and closes the screen.
 */
class EditMessage: AppCompatActivity() {

    /**
     * Replaced with a new instance on every load, so show() always acts on the most recently
     * requested ad.
     */
    private var interstitialAd : InterstitialAd? = null
    /**
     * Fetched once at construction and again in deleteMessage; the save methods use this value
     * through safe calls.
     */
    private var dbManager : FakeChatDbManager? = FakeChatDbManager.getInstance(this)
    /**
     * The message being edited; the save methods change this same object in place and pass it to
     * updateMessage.
     */
    private var message : Message? = null
    /**
     * Working status code that the save methods write back. bindMessage seeds it from the message,
     * and the status icon cycles it through 0, 1 and 2.
     */
    private var statusType = 2;
    /**
     * Working sender code, 0 or 1. It is seeded by bindMessage, toggled by the sender icon and
     * written back on save.
     */
    private var senderType = 0;

    /**
     * If no ad is loaded yet, this call shows nothing and starts a fresh load instead, so an ad
     * can appear only on a later call.
     */
    private fun showInterstitialAd(){
        if(interstitialAd != null && interstitialAd!!.isLoaded){
            interstitialAd!!.show()
            Log.d("intersital", "editmessageactivity")
        }
        else
        {
            loadInterstitialAd()
        }
    }

    /**
     * Shown when storage permission is permanently denied, so the user can grant it on the app's
     * system settings page.
     */
    private fun showPermissionDialog(){
        val builder = AlertDialog.Builder(this)
        builder.setTitle(resources.getString(R.string.apppermissions))
        builder.setMessage(resources.getString(R.string.apppermissionsdesc))

        builder.setPositiveButton(resources.getString(R.string.gosettings),
            object: DialogInterface.OnClickListener{
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    dialog!!.cancel()
                    openAppSettings()
                }
            })

        // Shared listener from CancelClickListener, which only dismisses the dialog.
        builder.setNegativeButton(resources.getString(R.string.cancel), CancelClickListener.instance)

        builder.show()
    }

    /**
     * Discards the current ad object and requests a new one.
     */
    private fun loadInterstitialAd(){
        interstitialAd = createInterstitialAd()
        requestAd()
    }

    /**
     * Each path ends in finish(): a missing manager or DAO closes the screen without deleting, and
     * any exception shows a general error toast first.
     */
    private fun deleteMessage(){
        try {
            // Fetched again here rather than trusting the field set at construction.
            dbManager = FakeChatDbManager.getInstance(this)
            if(dbManager == null)
            {
                finish()
                return;
            }
            var messageDao = dbManager!!.messageDao
            if(messageDao == null)
            {
                finish()
                return;
            }
            messageDao.deleteMessage(message!!);
            finish()
        }
        catch (ex : Exception)
        {
            Toast.makeText(this, resources.getString(R.string.generalError), Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    /**
     * Needs interstitialAd to be set first, which is why both callers create it just before.
     */
    private fun requestAd(){
        var adRequest = AdRequest.Builder().build()
        interstitialAd!!.loadAd(adRequest)
    }

    /**
     * The ad unit id comes from a string resource specific to this screen. The listener only
     * reacts to a close.
     */
    private fun createInterstitialAd(): InterstitialAd {
        var interstitialAd = InterstitialAd(this)
        interstitialAd.adUnitId = resources?.getString(R.string.inter_ad_edit_message_activity)

        interstitialAd.adListener = object : AdListener(){
            override fun onAdLoaded() {

            }
            override fun onAdFailedToLoad(errorCode: Int) {

            }
            // Loading again after each close means the next showInterstitialAd call usually finds
            // a ready ad.
            override fun onAdClosed() {
                loadInterstitialAd()
            }
        }
        return interstitialAd
    }

    /**
     * Opens an image chooser whose result comes back to onActivityResult under request code 102.
     */
    private fun openImagePicker(){
        val intent: Intent
        // ACTION_OPEN_DOCUMENT is used from API 21 on, and older devices fall back to
        // ACTION_GET_CONTENT.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            intent = Intent(Intent.ACTION_OPEN_DOCUMENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        }
        else
        { intent = Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        }
        intent.type = "image/*"
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // Must match the 102 checked in onActivityResult, or the chosen image is ignored.
        startActivityForResult(intent, 102)
    }

    /**
     * The result code 101 does not pass the 102 check in onActivityResult, so returning from
     * settings changes nothing here.
     */
    private fun openAppSettings(){
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // Builds a "package:<this app's package>" URI so settings opens this app's own details
        // page.
        val uri : Uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        startActivityForResult(intent, 101)
    }

    /**
     * Initializes the Mobile Ads SDK before the first interstitial is created and requested.
     */
    private fun initAds(){
        MobileAds.initialize(this)
        interstitialAd = createInterstitialAd()
        requestAd()
    }

    /**
     * Asks for READ_EXTERNAL_STORAGE through Dexter. onSameThread delivers the callbacks on the
     * calling thread, and errors only show a toast.
     */
    private fun requestStoragePermission(){
        Dexter.withContext(this).withPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE).withListener(
            object : MultiplePermissionsListener{
                override fun onPermissionRationaleShouldBeShown(
                    permissions: MutableList<PermissionRequest>?,
                    token: PermissionToken?
                ) {
                    // Continues the request without a custom rationale, so the system prompt is
                    // shown again.
                    token?.continuePermissionRequest()
                }

                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    // Only full grant opens the picker; a plain denial does nothing.
                    if(report.areAllPermissionsGranted()){
                        openImagePicker()
                    }

                    // Permanent denial means the system will not prompt again, so the user is sent
                    // toward app settings instead.
                    if(report.isAnyPermissionPermanentlyDenied){
                        //settings
                        showPermissionDialog()
                    }
                }
            }
        ).withErrorListener(object :PermissionRequestErrorListener{
            override fun onError(error: DexterError?) {
                Toast.makeText(this@EditMessage, resources.getString(R.string.generalError), Toast.LENGTH_SHORT).show()

            }
        }
        ).onSameThread().check()
    }

    /**
     * Save path for photo messages (type 3). No text is read; the mediaUri set in onActivityResult
     * is saved along with sender, time and status.
     */
    private fun saveMessageDetails(){
        try {
            message!!.senderType = this.senderType
            message!!.sendTime = txtStandartMsgSendTime.text.toString()
            message!!.statusType = this.statusType
            // If the manager or DAO is null, nothing is written but the screen still closes.
            dbManager?.messageDao?.updateMessage(message!!)
            finish()
        }
        catch (ex: Exception){
            Toast.makeText(this, resources.getString(R.string.generalError), Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    /**
     * Save path for text messages (type 1); it rejects blank input before touching the message.
     */
    private fun saveStandardMessage(){
        var messageText = edtStandartMsgInput.text.toString()

        // Whitespace-only input such as "   " trims to empty, so a Snackbar is shown and the
        // screen stays open with nothing saved.
        if(messageText.trim().isEmpty()){
            Snackbar.make(editMessageBaseLayout, resources.getString(R.string.requeiredMessage), Snackbar.LENGTH_LONG).show()
            return
        }
        try {

            // The stored text is trimmed, so "  hi " is saved as "hi".
            message!!.messageText = edtStandartMsgInput.text.toString().trim()
            message!!.senderType = this.senderType
            message!!.sendTime = txtStandartMsgSendTime.text.toString()
            message!!.statusType = this.statusType
            dbManager?.messageDao?.updateMessage(message!!)
            finish()
        }
        catch (ex: Exception){
            Toast.makeText(this, resources.getString(R.string.generalError), Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    /**
     * Save path for voice messages (type 2). Any image URIs set in onActivityResult are on the
     * same message object and are saved by this update.
     */
    private fun saveVoiceMessage(){
        try {
            // Reads the panel's record time text, set from the message in bindMessage or by the
            // time picker.
            message!!.recordTime = txtVoiceEditRecordTime.text.toString().trim()
            message!!.senderType = this.senderType
            message!!.sendTime = txtStandartMsgSendTime.text.toString()
            message!!.statusType = this.statusType
            dbManager?.messageDao?.updateMessage(message!!)
            finish()
        }
        catch (ex: Exception){
            Toast.makeText(this, resources.getString(R.string.generalError), Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    /**
     * Fills the views for the message's type and wires their click listeners. Types other than 1,
     * 2 and 3 match no branch, so no view is filled and no listener is set.
     */
    private fun bindMessage(){
        when(message!!.messageType){
            1 -> {
                edtStandartMsgInput.setText(message!!.messageText)

                // Any sender other than 0 or 1 is treated as 0, so the toggle below always starts
                // from a valid state.
                if(message!!.senderType == 0){
                    this.senderType = 0
                    imgStandartMsgEditSender!!.setImageResource(R.drawable.sendme)

                }
                else if(message!!.senderType == 1){
                    this.senderType = 1
                    imgStandartMsgEditSender!!.setImageResource(R.drawable.sendyou)
                }
                else
                {
                    this.senderType = 0
                    imgStandartMsgEditSender!!.setImageResource(R.drawable.sendme)
                }
                txtStandartMsgSendTime.setText(message!!.sendTime)

                // Any status outside 0 to 2 falls back to 2, the same as the field default.
                if(message!!.statusType == 2){
                    this.statusType = 2
                    imgStandartMsgEditStatus.setImageResource(R.drawable.crtick)
                }
                else if(message!!.statusType == 1)
                {
                    this.statusType = 1
                    imgStandartMsgEditStatus.setImageResource(R.drawable.cstick)
                }
                else if(message!!.statusType == 0)
                {
                    this.statusType = 0
                    imgStandartMsgEditStatus.setImageResource(R.drawable.cnsend)
                }
                else
                {
                    this.statusType = 2
                    imgStandartMsgEditStatus.setImageResource(R.drawable.crtick)
                }

                // Toggles 0 and 1 only; this relies on the normalization above having set a valid
                // value.
                imgStandartMsgEditSender.setOnClickListener{
                    if(this.senderType == 0)
                    {
                        this.senderType = 1
                        imgStandartMsgEditSender.setImageResource(R.drawable.sendyou)
                    }
                    else if(this.senderType == 1)
                    {
                        this.senderType = 0
                        imgStandartMsgEditSender.setImageResource(R.drawable.sendme)
                    }
                }

                // The picker opens at the current device time, not at the time already shown, and
                // it uses a 24-hour clock.
                txtStandartMsgSendTime.setOnClickListener {
                    val calendar = Calendar.getInstance()
                    val timeSetListener =
                        TimePickerDialog.OnTimeSetListener { timePicker, hour, minute ->
                            calendar.set(Calendar.HOUR_OF_DAY, hour)
                            // Only hour and minute are set; the date part of the calendar is
                            // ignored by the format below.
                            calendar.set(Calendar.MINUTE, minute)
                            // Picking hour 9, minute 5 gives "09:05", which the save methods store
                            // as sendTime.
                            txtStandartMsgSendTime.setText(SimpleDateFormat("HH:mm").format(calendar.time)) }
                    TimePickerDialog(
                        this,
                        R.style.TimePickerTheme,
                        timeSetListener,
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE),
                        true
                    ).show()
                }

                // Each tap advances the status 0 → 1 → 2 → 0 and swaps the icon to match.
                imgStandartMsgEditStatus.setOnClickListener{
                    if(this.statusType == 0)
                    {
                        this.statusType = 1
                        imgStandartMsgEditStatus.setImageResource(R.drawable.cstick)
                    }
                    else if(this.statusType == 1)
                    {
                        this.statusType = 2
                        imgStandartMsgEditStatus.setImageResource(R.drawable.crtick)

                    }
                    else if(this.statusType == 2)
                    {
                        this.statusType = 0
                        imgStandartMsgEditStatus.setImageResource(R.drawable.cnsend)

                    }
                }

                // Text messages show the text input and details panels and hide the photo and
                // voice panels.
                llStandartEditMsg.visibility = View.VISIBLE
                llStandartEdtMsgDetails.visibility = View.VISIBLE
                llPhotoEditMsg.visibility = View.GONE
                llVoiceEditMsg.visibility = View.GONE
            }
            2 -> {
                // Record time is kept as plain text and edited with the same HH:mm picker as the
                // send time.
                txtVoiceEditRecordTime.setText(message!!.recordTime)
                if(message!!.senderType == 0){
                    this.senderType = 0
                    imgStandartMsgEditSender!!.setImageResource(R.drawable.sendme)
                }
                else if(message!!.senderType == 1){
                    this.senderType = 1
                    imgStandartMsgEditSender!!.setImageResource(R.drawable.sendyou)
                }
                else
                {
                    this.senderType = 0
                    imgStandartMsgEditSender!!.setImageResource(R.drawable.sendme)
                }
                txtStandartMsgSendTime.setText(message!!.sendTime)

                if(message!!.statusType == 2){
                    this.statusType = 2
                    imgStandartMsgEditStatus.setImageResource(R.drawable.crtick)
                }
                else if(message!!.statusType == 1)
                {
                    this.statusType = 1
                    imgStandartMsgEditStatus.setImageResource(R.drawable.cstick)
                }
                else if(message!!.statusType == 0)
                {
                    this.statusType = 0
                    imgStandartMsgEditStatus.setImageResource(R.drawable.cnsend)
                }
                else
                {
                    this.statusType = 2
                    imgStandartMsgEditStatus.setImageResource(R.drawable.crtick)
                }

                // Unlike types 1 and 3, turning the sender to 1 here also clears userImage on the
                // message.
                imgStandartMsgEditSender.setOnClickListener{
                    if(this.senderType == 0)
                    {
                        this.senderType = 1
                        imgStandartMsgEditSender.setImageResource(R.drawable.sendyou)
                        // userImage is cleared when the sender becomes 1. This matches
                        // onActivityResult, where a pick for a sender-1 voice message goes to
                        // mediaUri and userImage is emptied, while for sender 0 the URI goes to
                        // userImage.
                        message!!.userImage = ""

                    }
                    else if(this.senderType == 1)
                    {
                        this.senderType = 0
                        imgStandartMsgEditSender.setImageResource(R.drawable.sendme)
                    }
                }

                txtStandartMsgSendTime.setOnClickListener {
                    val calendar = Calendar.getInstance()
                    val timeSetListener =
                        TimePickerDialog.OnTimeSetListener { timePicker, hour, minute ->
                            calendar.set(Calendar.HOUR_OF_DAY, hour)
                            calendar.set(Calendar.MINUTE, minute)
                            txtStandartMsgSendTime.setText(SimpleDateFormat("HH:mm").format(calendar.time)) }
                    TimePickerDialog(
                        this,
                        R.style.TimePickerTheme,
                        timeSetListener,
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE),
                        true
                    ).show()
                }

                imgStandartMsgEditStatus.setOnClickListener{
                    if(this.statusType == 0)
                    {
                        this.statusType = 1
                        imgStandartMsgEditStatus.setImageResource(R.drawable.cstick)
                    }
                    else if(this.statusType == 1)
                    {
                        this.statusType = 2
                        imgStandartMsgEditStatus.setImageResource(R.drawable.crtick)

                    }
                    else if(this.statusType == 2)
                    {
                        this.statusType = 0
                        imgStandartMsgEditStatus.setImageResource(R.drawable.cnsend)

                    }
                }

                // Same picker as the send time, but it writes to the record time field that
                // saveVoiceMessage reads.
                txtVoiceEditRecordTime.setOnClickListener {
                    val calendar = Calendar.getInstance()
                    val timeSetListener =
                        TimePickerDialog.OnTimeSetListener { timePicker, hour, minute ->
                            calendar.set(Calendar.HOUR_OF_DAY, hour)
                            calendar.set(Calendar.MINUTE, minute)
                            txtVoiceEditRecordTime.setText(SimpleDateFormat("HH:mm").format(calendar.time)) }
                    TimePickerDialog(
                        this,
                        R.style.TimePickerTheme,
                        timeSetListener,
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE),
                        true
                    ).show()
                }

                // The picture goes by sender in onActivityResult. llStandartEditMsg keeps
                // whatever visibility the layout gives it.
                imgEditPhotoMessage.setOnClickListener{ requestStoragePermission() }

                // Voice messages show both the voice and photo panels, so the image button below
                // is reachable.
                llStandartEdtMsgDetails.visibility = View.VISIBLE
                llPhotoEditMsg.visibility = View.VISIBLE
                llVoiceEditMsg.visibility = View.VISIBLE

            }
            3 -> {
                // The stored mediaUri string is parsed back into a Uri for loading.
                var fileUri = Uri.parse(message!!.mediaUri)
                // skipMemoryCache(true) makes Glide reload the image from disk cache or source
                // each time; the avatar drawable covers both the loading and failed states.
                Glide.with(this).load(fileUri).placeholder(R.drawable.avatar)
                    .error(R.drawable.avatar).diskCacheStrategy(
                        DiskCacheStrategy.AUTOMATIC
                    ).skipMemoryCache(true).into(imgEditPhotoMessage)

                if(message!!.senderType == 0){
                    this.senderType = 0
                    imgStandartMsgEditSender!!.setImageResource(R.drawable.sendme)
                }
                else if(message!!.senderType == 1){
                    this.senderType = 1
                    imgStandartMsgEditSender!!.setImageResource(R.drawable.sendyou)
                }
                else
                {
                    this.senderType = 0
                    imgStandartMsgEditSender!!.setImageResource(R.drawable.sendme)
                }
                txtStandartMsgSendTime.setText(message!!.sendTime)

                if(message!!.statusType == 2){
                    this.statusType = 2
                    imgStandartMsgEditStatus.setImageResource(R.drawable.crtick)
                }
                else if(message!!.statusType == 1)
                {
                    this.statusType = 1
                    imgStandartMsgEditStatus.setImageResource(R.drawable.cstick)
                }
                else if(message!!.statusType == 0)
                {
                    this.statusType = 0
                    imgStandartMsgEditStatus.setImageResource(R.drawable.cnsend)
                }
                else
                {
                    this.statusType = 2
                    imgStandartMsgEditStatus.setImageResource(R.drawable.crtick)
                }

                imgStandartMsgEditSender.setOnClickListener{
                    if(this.senderType == 0)
                    {
                        this.senderType = 1
                        imgStandartMsgEditSender.setImageResource(R.drawable.sendyou)
                    }
                    else if(this.senderType == 1)
                    {
                        this.senderType = 0
                        imgStandartMsgEditSender.setImageResource(R.drawable.sendme)
                    }
                }

                txtStandartMsgSendTime.setOnClickListener {
                    val calendar = Calendar.getInstance()
                    val timeSetListener =
                        TimePickerDialog.OnTimeSetListener { timePicker, hour, minute ->
                            calendar.set(Calendar.HOUR_OF_DAY, hour)
                            calendar.set(Calendar.MINUTE, minute)
                            txtStandartMsgSendTime.setText(SimpleDateFormat("HH:mm").format(calendar.time)) }
                    TimePickerDialog(
                        this,
                        R.style.TimePickerTheme,
                        timeSetListener,
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE),
                        true
                    ).show()
                }

                // Same 0 → 1 → 2 → 0 status cycle as the other panels.
                imgStandartMsgEditStatus.setOnClickListener{
                    if(this.statusType == 0)
                    {
                        this.statusType = 1
                        imgStandartMsgEditStatus.setImageResource(R.drawable.cstick)
                    }
                    else if(this.statusType == 1)
                    {
                        this.statusType = 2
                        imgStandartMsgEditStatus.setImageResource(R.drawable.crtick)

                    }
                    else if(this.statusType == 2)
                    {
                        this.statusType = 0
                        imgStandartMsgEditStatus.setImageResource(R.drawable.cnsend)

                    }
                }

                // A new image goes through the permission check first and reaches onActivityResult
                // only if access is granted.
                imgEditPhotoMessage.setOnClickListener{
                    requestStoragePermission()
                }

                // Photo messages hide the text input and voice panels and show the image with the
                // shared details panel.
                llStandartEditMsg.visibility = View.GONE
                llStandartEdtMsgDetails.visibility = View.VISIBLE
                llPhotoEditMsg.visibility = View.VISIBLE
                llVoiceEditMsg.visibility = View.GONE
            }
        }
    }

    /**
     * Loads the banner once per onCreate with a default request.
     */
    private fun loadBannerAd(){
        var adRequest = AdRequest.Builder().build()
        bannerAdEditMsg.loadAd(adRequest)
    }

    /**
     * Handles only the image picker result; it updates the message in memory, and the change is
     * saved only when the user presses save.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and other request codes, such as the settings request 101, are ignored.
        if(resultCode == Activity.RESULT_OK && requestCode == 102){
            // Kept read access lets the saved address open again after a restart.
            data?.data?.let { contentResolver.takePersistableUriPermission(it, Intent.FLAG_GRANT_READ_URI_PERMISSION) }
            when(message!!.messageType){
                // Text messages carry no image, so a pick for them is dropped.
                1 ->{ }
                2 ->{
                    // This branches on the sender loaded into the message, not on this.senderType;
                    // sender toggles reach message.senderType only at save time.
                    if(message!!.senderType == 0){
                        message!!.userImage = data?.data.toString()
                    }
                    else if(message!!.senderType == 1){
                        message!!.mediaUri = data?.data.toString()
                        message!!.userImage = ""
                    }
                }
                // The chosen image replaces mediaUri and is previewed right away with the same
                // Glide settings as bindMessage.
                3 -> {
                    message!!.mediaUri = data?.data.toString()
                    Glide.with(this).load(data?.data).placeholder(R.drawable.avatar)
                        .error(R.drawable.avatar).diskCacheStrategy(
                            DiskCacheStrategy.AUTOMATIC
                        ).skipMemoryCache(true).into(imgEditPhotoMessage)
                }
            }
        }
    }

    /**
     * Setup order matters: the layout must be set before bindMessage touches its views, and the
     * ads are set up after binding.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_message)

        var actionBar = supportActionBar
        actionBar?.let { it.title = resources.getString(R.string.editMessage) }

        if(intent != null && intent.extras != null){
            var bundle = intent.extras
            // Expects a Serializable Message under "select_message"; the cast to non-null Message
            // throws if the value is missing or has another type.
            message = bundle!!.getSerializable("select_message") as Message

            if(message != null){

                bindMessage()
            }
            else
            {
                finish()
            }
        }

        // Starts loading the first interstitial so it may be ready when save or delete is pressed.
        initAds()
        loadBannerAd()

        btnMessageSave.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // Types other than 1 to 3 save nothing, but the ad is still attempted.
                when(message!!.messageType){
                    1 -> {
                        saveStandardMessage()
                    }
                    2 ->{
                        saveVoiceMessage()
                    }
                    3 ->{
                        saveMessageDetails()
                    }
                }

                // Called after the save method, which has already requested finish().
                showInterstitialAd()
            }
        })

        // Deletes at once with no confirmation, then attempts an ad the same way as save.
        btnMessageDelete.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                deleteMessage()
                showInterstitialAd()
            }
        })
    }

    companion object {
    }

}
