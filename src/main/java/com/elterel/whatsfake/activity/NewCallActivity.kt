/*
 * Shows a form for creating, editing or deleting one call record, kept through the callDao of
 * FakeChatDbManager. onCreate may receive a CallEntity under "select_call". If it does, the screen
 * switches to edit mode, and populateFields copies that entity into the widgets and into the
 * callType, callStatus and photoUri fields. The two choice dialogs change callType and callStatus.
 * The photo path runs from a tap to the Dexter storage permission check, then the picker, then
 * onActivityResult, which stores the URI and shows it with Glide. The save button runs isFormValid
 * and then either saveCall or updateCall, and both of those, like deleteCall, usually end with
 * finish().
 */
package com.elterel.whatsfake.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.elterel.whatsfake.R
import com.elterel.whatsfake.ViewIds
import com.elterel.whatsfake.persistence.FakeChatDbManager
import com.elterel.whatsfake.persistence.entity.CallEntity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.material.snackbar.Snackbar
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.mikhaellopez.circularimageview.CircularImageView
import kotlinx.android.synthetic.main.activity_new_call.*

class NewCallActivity : AppCompatActivity() {
    // Fetched again by saveCall, updateCall and deleteCall each time they run, so nothing relies
    // on it being set earlier.
    private var dbManager: FakeChatDbManager? = null
    // Non-null only in edit mode; it decides between insert and update on save, and it is the very
    // instance that gets updated or deleted.
    private var call: CallEntity? = null
    // 0 means nothing chosen, which isFormValid rejects; 1 and 2 are the phone and video entries,
    // matching their positions in the list of showCallTypeDialog.
    private var callType = 0
    // 0 means nothing chosen; 1 to 3 are the positions of the three statuses in the list of
    // showCallStatusDialog, after the prompt entry at 0.
    private var callStatus = 0
    // Set by the picker result or parsed from the loaded call, and stored on the entity as its
    // string form.
    private var photoUri: Uri? = null

    // Called once from onCreate and fills the banner view found by ViewIds.bannerAdNewCall.
    private fun loadBannerAd() {
        val adRequest = AdRequest.Builder().build()
        findViewById<AdView>(ViewIds.bannerAdNewCall).loadAd(adRequest)
    }

    private fun openImagePicker() {
        // From Lollipop on, ACTION_OPEN_DOCUMENT is used, whose document URIs can be kept with
        // takePersistableUriPermission in onActivityResult; older versions use GET_CONTENT.
        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent(Intent.ACTION_OPEN_DOCUMENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        } else {
            Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        }
        intent.type = "image/*"
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // Request code 102 is the one onActivityResult checks for before it accepts a picked
        // image.
        startActivityForResult(intent, 102)
    }

    // Reached only when Dexter reports a permanent denial, where the system prompt no longer
    // appears, so the only way forward is the settings page.
    private fun showPermissionDeniedDialog() {
        val builder = android.app.AlertDialog.Builder(this)

        builder.setTitle(getString(R.string.apppermissions))
        builder.setMessage(getString(R.string.apppermissionsdesc))

        builder.setPositiveButton(getString(R.string.gosettings)) { dialog, which ->
            dialog.cancel()
            openAppSettings()
        }

        builder.setNegativeButton(
            getString(R.string.cancel),
            CancelClickListener.instance
        )

        builder.show()
    }

    private fun openAppSettings() {
        val myAppSettings = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", this.packageName, null)
        myAppSettings.data = uri
        // Request code 101 is not handled in onActivityResult, so returning from settings changes
        // nothing here; the user must tap the photo again to retry.
        startActivityForResult(myAppSettings, 101)
    }

    // The two checks in the listener are independent: granted opens the picker, permanently denied
    // shows the settings dialog, and a plain one-time denial does nothing.
    private fun requestStoragePermission() {
        Dexter.withContext(this)
            .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                    if (report!!.areAllPermissionsGranted()) {
                        openImagePicker()
                    }

                    if (report.isAnyPermissionPermanentlyDenied) {
                        showPermissionDeniedDialog()
                    }
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: MutableList<PermissionRequest>?,
                    token: PermissionToken?
                ) {
                    // Continuing the request lets the system prompt appear again without a custom
                    // explanation first.
                    token?.continuePermissionRequest()
                }
            }).withErrorListener {
                // Failures inside Dexter itself only show a short toast and leave the photo
                // unchanged.
                Toast.makeText(
                    this,
                    getString(R.string.generalError),
                    Toast.LENGTH_SHORT
                ).show()
            }
            .onSameThread()
            .check()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 102 is the image picker opened from the photo view
        if (resultCode == Activity.RESULT_OK && requestCode == 102) {
            // Replaces any earlier photo, including one that populateFields loaded from an edited
            // call.
            photoUri = data?.data
            // Kept read access lets the saved address open again after a restart.
            data?.data?.let { contentResolver.takePersistableUriPermission(it, Intent.FLAG_GRANT_READ_URI_PERMISSION) }

            // The image skips the memory cache but is kept on disk, so it is reloaded from the
            // disk cache; the avatar drawable shows while loading and on failure.
            Glide
                .with(this)
                .load(photoUri)
                .placeholder(R.drawable.avatar)
                .error(R.drawable.avatar)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .into(findViewById<CircularImageView>(ViewIds.imgNewCallPhoto))
        }
    }

    // Checks run in the order name, type, status, and only the first failure shows its snackbar.
    // For example, an empty name with no type shows only the name message. Because the name is
    // trimmed, a name of only spaces counts as empty.
    private fun isFormValid(): Boolean {
        if (edtNewCallName.text.toString().trim().isEmpty()) {
            Snackbar.make(
                newCallBaseLayout,
                getString(R.string.requiredName),
                Snackbar.LENGTH_LONG
            ).show()
            return false
        } else if (callType == 0) {
            Snackbar.make(
                newCallBaseLayout,
                getString(R.string.requireCallType),
                Snackbar.LENGTH_LONG
            ).show()
            return false
        } else if (callStatus == 0) {
            Snackbar.make(
                newCallBaseLayout,
                getString(R.string.requireCallStatus),
                Snackbar.LENGTH_LONG
            ).show()
            return false
        }

        return true
    }

    // Copies the loaded call into the widgets and into callType, callStatus and photoUri, so
    // saving without changes writes the same values back.
    private fun populateFields() {
        if (call?.name != null) {
            edtNewCallName.setText(call?.name)
        }

        if (call?.photoUri != null) {
            photoUri = Uri.parse(call?.photoUri)
            Glide
                .with(this)
                .load(photoUri)
                .placeholder(R.drawable.avatar)
                .error(R.drawable.avatar)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .into(findViewById<CircularImageView>(ViewIds.imgNewCallPhoto))
        }

        // This check fails only when call is null; a stored type other than 0, 1 or 2 is kept but
        // leaves both views as the layout set them.
        if (call?.callType != null) {
            callType = call!!.callType

            when (callType) {
                1 -> {
                    btnChooseCallType.visibility = View.GONE
                    imgSelectedCallType.visibility = View.VISIBLE
                    imgSelectedCallType.setImageResource(R.drawable.callphonelist)
                }
                2 -> {
                    btnChooseCallType.visibility = View.GONE
                    imgSelectedCallType.visibility = View.VISIBLE
                    imgSelectedCallType.setImageResource(R.drawable.callvideolist)
                }
                0 -> {
                    btnChooseCallType.visibility = View.VISIBLE
                    imgSelectedCallType.visibility = View.GONE
                }
            }
        }

        // As with the type, a status outside 0 to 3 is stored in callStatus but changes neither
        // the button nor the icon.
        if (call?.callStatus != null) {
            callStatus = call!!.callStatus

            when (callStatus) {
                1 -> {
                    btnChooseCallStatus.visibility = View.GONE
                    imgSelectedCallStatus.visibility = View.VISIBLE
                    imgSelectedCallStatus.setImageResource(R.drawable.leftdownacp)
                }
                2 -> {
                    btnChooseCallStatus.visibility = View.GONE
                    imgSelectedCallStatus.visibility = View.VISIBLE
                    imgSelectedCallStatus.setImageResource(R.drawable.leftdownrej)
                }
                3 -> {
                    btnChooseCallStatus.visibility = View.GONE
                    imgSelectedCallStatus.visibility = View.VISIBLE
                    imgSelectedCallStatus.setImageResource(R.drawable.rightup)
                }
                0 -> {
                    btnChooseCallStatus.visibility = View.VISIBLE
                    imgSelectedCallStatus.visibility = View.GONE
                }
            }
        }

        if (call?.description != null) {
            edtNewCallLastSeen.setText(call?.description)
        }
    }

    // Builds a fresh entity from the form, storing a missing photo as an empty string. The
    // activity finishes whether the insert succeeds or throws; a throw also shows a toast.
    private fun saveCall() {
        try {
            dbManager = FakeChatDbManager.getInstance(this)

            val call = CallEntity()
            call.name = edtNewCallName.text.toString().trim()
            call.photoUri = photoUri?.toString() ?: ""
            call.description = edtNewCallLastSeen.text.toString().trim()
            call.callType = callType
            call.callStatus = callStatus

            dbManager?.callDao?.insertCall(call)

            finish()
        } catch (e: Exception) {
            Toast.makeText(this, getString(R.string.generalError), Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    // Runs only from the save button while call is non-null. It writes the form values into the
    // loaded instance and passes that same object to updateCall, so whatever the entity carried
    // beyond these five fields goes back unchanged.
    private fun updateCall() {
        try {
            dbManager = FakeChatDbManager.getInstance(this)

            if (call != null) {
                call!!.name = edtNewCallName.text.toString().trim()
                call!!.photoUri = photoUri.toString()
                call!!.description = edtNewCallLastSeen.text.toString().trim()
                call!!.callType = callType
                call!!.callStatus = callStatus
            }

            // If the manager or its dao is null, the screen closes without saving and without a
            // message.
            if (dbManager == null) {
                finish()
                return
            }

            val callDao = dbManager?.callDao
            if (callDao == null) {
                finish()
                return
            }

            callDao.updateCall(call!!)

            finish()
        } catch (e: Exception) {
            Toast.makeText(this, getString(R.string.generalError), Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    private fun deleteCall() {
        try {
            // With no loaded call this returns and the screen stays open; onCreate makes the
            // delete button visible only in edit mode.
            if (call == null) {
                return
            }

            dbManager = FakeChatDbManager.getInstance(this)

            if (dbManager == null) {
                finish()
                return
            }

            val callDao = dbManager?.callDao
            if (callDao == null) {
                finish()
                return
            }

            callDao.deleteCall(call!!)

            finish()
        } catch (e: Exception) {
            Toast.makeText(this, getString(R.string.generalError), Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    // Tapping an item changes callType at once, and OK only redraws the views. Back restores the
    // value from before the dialog opened, and outside touches are disabled. For example, if 1 was
    // shown and the user taps video (2) and then presses Back, callType returns to 1.
    private fun showCallTypeDialog() {
        val builder = android.app.AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.callType))
        // Back closes the dialog without OK, so the shown type is kept.
        val shownType = callType
        builder.setOnCancelListener { callType = shownType }

        builder.setSingleChoiceItems(
            arrayOf(
                getString(R.string.choosePlease),
                getString(R.string.callTypePhone),
                getString(R.string.callTypeVideo)
            ),
            callType
        ) { dialog, which ->
            when (which) {
                // List positions map directly onto callType values, with position 0 being the
                // prompt entry.
                0 -> callType = 0
                1 -> callType = 1
                2 -> callType = 2
            }
        }

        builder.setPositiveButton(getString(R.string.okey)) { dialog, which ->
            when (callType) {
                // Choosing the prompt entry and pressing OK brings the chooser button back and
                // hides the icon, so isFormValid will reject the form again.
                0 -> {
                    btnChooseCallType.visibility = View.VISIBLE
                    imgSelectedCallType.visibility = View.GONE
                }
                1 -> {
                    btnChooseCallType.visibility = View.GONE
                    imgSelectedCallType.visibility = View.VISIBLE
                    imgSelectedCallType.setImageResource(R.drawable.callphonelist)
                }
                2 -> {
                    btnChooseCallType.visibility = View.GONE
                    imgSelectedCallType.visibility = View.VISIBLE
                    imgSelectedCallType.setImageResource(R.drawable.callvideolist)
                }
                else -> {
                    // Reached only when callType was already outside 0 to 2, for example from a
                    // loaded call; the views are left as they were.
                    dialog.dismiss()
                    return@setPositiveButton
                }
            }
            dialog.dismiss()
        }

        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    // Works like showCallTypeDialog, over four entries: the prompt plus three statuses. Taps
    // change callStatus at once, and Back restores the earlier value.
    private fun showCallStatusDialog() {
        val builder = android.app.AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.callStatus))
        // Back closes the dialog without OK, so the shown status is kept.
        val shownStatus = callStatus
        builder.setOnCancelListener { callStatus = shownStatus }

        builder.setSingleChoiceItems(
            arrayOf(
                getString(R.string.choosePlease),
                getString(R.string.comeSuccess),
                getString(R.string.comeFail),
                getString(R.string.upSuccess)
            ),
            callStatus
        ) { dialog, which ->
            when (which) {
                // List positions map directly onto callStatus values, so a new status must keep
                // the same order here, in the OK handler and in populateFields.
                0 -> callStatus = 0
                1 -> callStatus = 1
                2 -> callStatus = 2
                3 -> callStatus = 3
            }
        }

        builder.setPositiveButton(getString(R.string.okey)) { dialog, which ->
            when (callStatus) {
                // The prompt entry with OK hides the icon and shows the chooser button again, so
                // validation will fail until a status is picked.
                0 -> {
                    btnChooseCallStatus.visibility = View.VISIBLE
                    imgSelectedCallStatus.visibility = View.GONE
                }
                1 -> {
                    btnChooseCallStatus.visibility = View.GONE
                    imgSelectedCallStatus.visibility = View.VISIBLE
                    imgSelectedCallStatus.setImageResource(R.drawable.leftdownacp)
                }
                2 -> {
                    btnChooseCallStatus.visibility = View.GONE
                    imgSelectedCallStatus.visibility = View.VISIBLE
                    imgSelectedCallStatus.setImageResource(R.drawable.leftdownrej)
                }
                3 -> {
                    btnChooseCallStatus.visibility = View.GONE
                    imgSelectedCallStatus.visibility = View.VISIBLE
                    imgSelectedCallStatus.setImageResource(R.drawable.rightup)
                }
                else -> {
                    // Reached only for a status already outside 0 to 3; nothing is redrawn.
                    dialog.dismiss()
                    return@setPositiveButton
                }
            }
            dialog.dismiss()
        }

        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_call)

        supportActionBar?.setTitle(getString(R.string.newCall))

        if (intent != null) {
            if (intent.extras != null) {
                // An entity passed under "select_call" puts the screen into edit mode, with a
                // different title, a visible delete button and prefilled fields.
                call = intent.extras!!.getSerializable("select_call") as CallEntity

                if (call != null) {
                    supportActionBar?.setTitle(getString(R.string.editCall))
                    findViewById<Button>(ViewIds.btnCallDelete).visibility = View.VISIBLE

                    populateFields()
                } else {
                    findViewById<Button>(ViewIds.btnCallDelete).visibility = View.GONE
                }
            }
        }

        // The ad loads in both create and edit mode, after any prefill.
        loadBannerAd()

        // Tapping the photo goes through the permission check first, and the picker opens only
        // once access is granted.
        imgNewCallPhoto.setOnClickListener {
            requestStoragePermission()
        }

        btnChooseCallStatus.setOnClickListener {
            showCallStatusDialog()
        }

        btnChooseCallType.setOnClickListener {
            showCallTypeDialog()
        }

        // An invalid form keeps the screen open and changes nothing in storage.
        btnNewCallSave.setOnClickListener {
            if (!isFormValid()) {
                return@setOnClickListener
            }

            // No loaded call means a new record is inserted; otherwise the loaded one is updated
            // in place.
            if (call == null) {
                saveCall()
            } else {
                updateCall()
            }
        }

        btnCallDelete.setOnClickListener {
            deleteCall()
        }

        // Tapping the selected icon reopens the same dialog, starting from the current choice, so
        // it can be changed or cleared.
        imgSelectedCallType.setOnClickListener {
            showCallTypeDialog()
        }

        imgSelectedCallStatus.setOnClickListener {
            showCallStatusDialog()
        }
    }

    companion object {

    }
}
