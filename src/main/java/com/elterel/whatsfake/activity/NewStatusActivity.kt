/*
 * A form screen that creates or edits a Status record and stores it through FakeChatDbManager's
 * statusDao. If the launching intent carries a Status under "select_status", that object is kept
 * in status, copied into the form by bindStatus, and the delete button is shown. Otherwise Save
 * builds a new record. The photo follows its own path: a tap on the image asks for storage
 * permission, then opens the picker, and onActivityResult stores the result in photoUri and shows
 * it with Glide. Both save paths read photoUri later, so a picked image only persists when Save is
 * pressed.
 */
package com.elterel.whatsfake.activity

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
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
import com.elterel.whatsfake.ViewIds
import com.elterel.whatsfake.persistence.FakeChatDbManager
import com.elterel.whatsfake.persistence.entity.Status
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

class NewStatusActivity : AppCompatActivity() {

    /**
     * Set only in onCreate from the intent; non-null means edit mode, and it decides between
     * update and insert when Save is pressed.
     */
    private var status : Status?= null
    private var dbManager : FakeChatDbManager? = null
    /**
     * Holds either the picker result or the parsed photo string of the loaded status; it is
     * written back as a string into Status.photo.
     */
    private var photoUri : Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_status)

        supportActionBar?.title = getString(R.string.newStatus)

        // Any launch with extras is read as carrying a Status under "select_status"; when one is
        // present the title, delete button and fields switch to edit mode.
        if (intent != null && intent.extras != null){
            status = intent.extras!!.getSerializable("select_status") as Status
            if (status != null){
                supportActionBar?.title = getString(R.string.editStatus)
                val btnDelete = findViewById<Button>(ViewIds.btnStatusDelete)
                btnDelete.visibility = View.VISIBLE
                bindStatus()

            }else{
                val btnDelete = findViewById<Button>(ViewIds.btnStatusDelete)
                btnDelete.visibility = View.GONE
            }
        }

        loadAd()
        val imgPhoto = findViewById<CircularImageView>(ViewIds.imgNewStatusPhoto)
        // The picker opens only after the permission check in requestStoragePermission succeeds,
        // not directly on tap.
        imgPhoto.setOnClickListener { requestStoragePermission() }

        val btnSave = findViewById<Button>(ViewIds.btnNewStatusSave)
        // Nothing is written unless the name passes isNameValid.
        btnSave.setOnClickListener {
            if (isNameValid()) {
                if (status != null) {
                    updateStatus()
                } else {
                    saveNewStatus()
                }
            }
        }
        val btnDelete = findViewById<Button>(ViewIds.btnStatusDelete)
        // The button acts only when status is set, because deleteStatus does its work inside
        // status?.let.
        btnDelete.setOnClickListener { deleteStatus() }

    }

    /**
     * Each non-null field of the loaded status is copied into its view, and null fields keep the
     * layout defaults. The stored photo string is parsed back into photoUri, so saving without
     * picking a new image writes the same address again. The description goes into the field named
     * LastSeen.
     */
    private fun bindStatus(){
        status?.let {
            if (status!!.name != null) {
                val edtName = findViewById<EditText>(ViewIds.edtNewStatusName)
                edtName.setText(status!!.name)
            }
            if (status!!.photo != null) {
                photoUri = Uri.parse(status!!.photo)
                // The avatar drawable shows while loading and when the address cannot be read;
                // skipMemoryCache(true) makes Glide skip its in-memory copy and load from disk
                // cache or source.
                Glide.with(this).load(photoUri).placeholder(R.drawable.avatar).error(R.drawable.avatar).diskCacheStrategy(
                    DiskCacheStrategy.ALL).skipMemoryCache(true).into(findViewById<CircularImageView>(ViewIds.imgNewStatusPhoto))
            }
            val switchView = findViewById<SwitchButton>(ViewIds.swStatusView)
            switchView.isChecked = status!!.isViewed
            if (status!!.description != null) {
                val edtLastSeen = findViewById<EditText>(ViewIds.edtNewStatusLastSeen)
                edtLastSeen.setText(status!!.description)
            }
        }
    }

    /**
     * On Lollipop and later ACTION_OPEN_DOCUMENT is used, whose results can be given the
     * persistable read grant taken in onActivityResult. Request code 102 matches the branch there.
     */
    private fun openImagePicker() {
        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent(Intent.ACTION_OPEN_DOCUMENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        } else {
            Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        }
        intent.type = "image/*"
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivityForResult(intent, 102)
    }

    /**
     * Opens this app's system details page so a permanently denied permission can be granted by
     * hand. Request code 101 has no branch in onActivityResult, so returning from settings changes
     * nothing on screen.
     */
    private fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        startActivityForResult(intent, 101)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK, such as a cancelled pick, leave photoUri and the preview
        // as they were.
        when (resultCode) {
            RESULT_OK -> when (requestCode) {
                102 -> {
                    photoUri = data?.data
                    // Kept read access lets the saved address open again after a restart.
                    data?.data?.let { contentResolver.takePersistableUriPermission(it, Intent.FLAG_GRANT_READ_URI_PERMISSION) }
                    Glide.with(this).load(photoUri).placeholder(R.drawable.avatar).error(R.drawable.avatar).diskCacheStrategy(
                        DiskCacheStrategy.ALL).skipMemoryCache(true).into(findViewById<CircularImageView>(ViewIds.imgNewStatusPhoto))
                }
            }
        }
    }

    /**
     * Asks for READ_EXTERNAL_STORAGE through Dexter. If it is granted, the picker opens. If it is
     * permanently denied, a dialog offers the settings page. A plain denial does nothing further.
     */
    private fun requestStoragePermission() {
        val multiplePermissionsListener: MultiplePermissionsListener =
            object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    if (report.areAllPermissionsGranted()) {
                        openImagePicker()
                    }
                    if (report.isAnyPermissionPermanentlyDenied) {
                        showPermissionDialog()
                    }
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: List<PermissionRequest?>,
                    token: PermissionToken?
                ) {
                    // The rationale step is skipped by continuing at once, so the system prompt
                    // shows again.
                    token?.continuePermissionRequest()
                }
            }
        Dexter.withContext(this).withPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE
        ).withListener(multiplePermissionsListener).withErrorListener {
            Toast.makeText(
                this@NewStatusActivity,
                getString(R.string.generalError),
                Toast.LENGTH_SHORT
            ).show()
        }.onSameThread().check()
    }

    /**
     * With no picked photo, the photo is stored as an empty string. Both success and any exception
     * end by closing the screen, and a failure also shows a toast.
     */
    private fun saveNewStatus(){
        try {
            dbManager = FakeChatDbManager.getInstance(this)
            val newStatus = Status()
            val edtStatusName = findViewById<EditText>(ViewIds.edtNewStatusName)
            newStatus.name = edtStatusName.text.toString().trim()
            newStatus.photo = photoUri?.toString() ?: ""
            val edtLastSeen = findViewById<EditText>(ViewIds.edtNewStatusLastSeen)
            newStatus.description = edtLastSeen.text.toString().trim()
            val enableStatusView = findViewById<SwitchButton>(ViewIds.swStatusView)
            newStatus.isViewed = enableStatusView.isChecked
            dbManager?.statusDao?.insertStatus(newStatus)
            finish()
        }catch (err: Exception){
            Toast.makeText(this, getString(R.string.generalError), Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    /**
     * The loaded object has all four fields overwritten in place and is then passed back to
     * updateStatus, so whatever key it already carries is reused for the row.
     */
    private fun updateStatus(){
        try {
            dbManager = FakeChatDbManager.getInstance(this)
            status?.let {
                val edtStatusName = findViewById<EditText>(ViewIds.edtNewStatusName)
                status!!.name = edtStatusName.text.toString().trim()
                status!!.photo = photoUri.toString()
                val edtLastSeen = findViewById<EditText>(ViewIds.edtNewStatusLastSeen)
                status!!.description = edtLastSeen.text.toString().trim()
                val enableStatusView = findViewById<SwitchButton>(ViewIds.swStatusView)
                status!!.isViewed = enableStatusView.isChecked
            }
            dbManager?.statusDao?.updateStatus(status!!)
            finish()
        }catch (err: Exception){
            Toast.makeText(this, getString(R.string.generalError), Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    private fun deleteStatus(){
        try {
            // The manager is fetched and the row removed only when a status was loaded; otherwise
            // the screen stays open.
            status?.let { dbStatus ->
                dbManager = FakeChatDbManager.getInstance(this)
                dbManager?.statusDao?.deleteStatus(dbStatus)
                finish()
            }
        }catch (err: Exception){
            Toast.makeText(this, getString(R.string.generalError), Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    /**
     * The name is trimmed first, so a name of spaces only, for example "   ", becomes "" and
     * fails. A snackbar then explains the problem and nothing is saved.
     */
    private fun isNameValid(): Boolean {
        val edtStatusName = findViewById<EditText>(ViewIds.edtNewStatusName)
        if (edtStatusName.text.toString().trim().isEmpty()) {
            Snackbar.make(findViewById<LinearLayout>(ViewIds.newStatusBaseLayout), getString(R.string.requiredName), Snackbar.LENGTH_LONG).show()
            return false
        }
        return true
    }

    private fun loadAd(){
        // A default ad request is built and loaded into the banner on every onCreate.
        val adRequest = AdRequest.Builder().build()
        findViewById<AdView>(ViewIds.bannerAdNewStatus).loadAd(adRequest)
    }

    /**
     * Shown only from the permanently-denied branch. Going to settings closes the dialog first,
     * and Cancel just dismisses it.
     */
    private fun showPermissionDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.apppermissions))
        builder.setMessage(getString(R.string.apppermissionsdesc))
        builder.setPositiveButton(getString(R.string.gosettings)) { dialogInterface: DialogInterface, i: Int ->
            dialogInterface.cancel()
            openAppSettings()
        }
        builder.setNegativeButton(getString(R.string.cancel)) { dialogInterface: DialogInterface, i: Int ->
            dialogInterface.cancel()
        }
        builder.show()
    }
}
