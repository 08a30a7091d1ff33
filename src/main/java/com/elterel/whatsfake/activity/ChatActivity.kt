/*
 * Builds the main screen: a tab pager of chats, status and calls pages plus a camera-icon page,
 * under an action bar whose custom title the user can rename. The title is stored under the
 * "app_new_title" preference key. saveTitle writes that key and refreshTitle reads it back, so the
 * renamed title survives restarts. onCreate must set preferences before refreshTitle runs, and it
 * inflates the action bar's custom view before anything touches appNameView. The rename dialog can
 * be opened by tapping the title or from the options menu.
 */
package com.elterel.whatsfake.activity

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import b.a.a.f.f
import com.elterel.whatsfake.R
import com.elterel.whatsfake.ViewIds
import com.elterel.whatsfake.adapter.MainPagerAdapter
import com.elterel.whatsfake.calls.CallsFragment
import com.elterel.whatsfake.calls.ChatsFragment
import com.elterel.whatsfake.calls.StatusFragment
import com.elterel.whatsfake.extensions.PreferencesKt.applyEdit
import com.elterel.whatsfake.time.Constants
import com.google.android.material.tabs.TabLayout

class ChatActivity : AppCompatActivity() {
    // Using a field declaration as soon as possible and find and set it in onCreate
    private lateinit var preferences: SharedPreferences 
    /**
     * Found in the action bar's custom view and stays null if that view or its txtAppName child is
     * missing, so every use goes through a safe call.
     */
    private var appNameView: TextView? = null

    /**
     * Save new title
     *
     * @param newTitle The new title
     */
    private fun saveTitle(newTitle: String) {
        // Writes the same key that refreshTitle reads, so the next launch shows the saved name.
        applyEdit(preferences) { it.putString("app_new_title", newTitle) }
    }

    /**
     * Show dialog for renaming app in action bar
     */
    private fun showRenameDialog() {
        // Inflating dialog for getting new name for app
        @SuppressLint("InflateParams") 
        val title = layoutInflater.inflate(R.layout.newtitle_dialog, null)
        val edtChangeAppName = title.findViewById<EditText>(R.id.edtChangeAppName)

        // Building action dialog
        val appNameDialogBuilder = AlertDialog.Builder(this)
        appNameDialogBuilder.setTitle(resources.getString(R.string.action_appname))
        appNameDialogBuilder.setView(title)

        appNameDialogBuilder.setPositiveButton(resources.getString(R.string.okey)) { dialog, _ ->
            if (edtChangeAppName.text != null) {
                // Input is trimmed before the check and before use, so "  Chats " is saved as
                // "Chats" and whitespace-only input saves nothing. The standard AlertDialog button
                // handling still closes the dialog in that case.
                if (edtChangeAppName.text.toString().trim().isNotEmpty()) {
                    // Set new title
                    appNameView?.let { it.text = edtChangeAppName.text.toString().trim() }
                    saveTitle(edtChangeAppName.text.toString().trim())

                    dialog.dismiss()
                }
            }
        }
        val appNameDialog = appNameDialogBuilder.create()
        appNameDialog.show()

        // Request focus on edit text and showing keyboard
        edtChangeAppName.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // Set from the focus listener because the dialog's window exists only after
                // show(); requestFocus below then triggers it to bring up the keyboard.
                appNameDialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
            }
        }
        edtChangeAppName.requestFocus()
    }

    /**
     * Refresh title of action bar
     */
    private fun refreshTitle() {
        // Get title from shared preferences and set it
        val newTitle = preferences.getString("app_new_title", this.resources.getString(R.string.app_name))
        appNameView?.text = newTitle
    }

    /**
     * Setup and initialize tab layout
     */
    private fun setupTabs() {
        val adapter = MainPagerAdapter(supportFragmentManager)
        val fragmentContacts = CallsFragment.newInstance()
        val fragmentChat = ChatsFragment.newInstance()
        // The adapter's order decides page positions: 0 is the untitled camera page, 1 chats, 2
        // status and 3 calls.
        val fragmentStatus = StatusFragment.factory.newInstance()
        val fragmentCalls = CallsFragment.newInstance()
        
        adapter.addFragment(fragmentContacts, "")
        adapter.addFragment(fragmentChat, getString(R.string.chats))
        adapter.addFragment(fragmentStatus, getString(R.string.status))
        adapter.addFragment(fragmentCalls, getString(R.string.calls))
        
        // A limit of 4 is more than the 3 neighbours any of the 4 pages can have, so every
        // fragment stays alive while swiping.
        findViewById<ViewPager>(ViewIds.viewpager).offscreenPageLimit = 4
        findViewById<ViewPager>(ViewIds.viewpager).adapter = adapter
        // Starts on page 1 so chats, not the camera page, is shown first.
        findViewById<ViewPager>(ViewIds.viewpager).currentItem = 1
        findViewById<TabLayout>(ViewIds.tabs).setupWithViewPager(findViewById(ViewIds.viewpager))

        // Set tab icons and layout
        findViewById<TabLayout>(ViewIds.tabs).getTabAt(0)?.setIcon(R.drawable.ic_cam)
        // Relies on the TabLayout's first child being a LinearLayout tab strip whose children are
        // LinearLayout tabs; otherwise these casts throw ClassCastException.
        val slidingTabStrip = findViewById<TabLayout>(ViewIds.tabs).getChildAt(0) as LinearLayout
        val tab = slidingTabStrip.getChildAt(0) as LinearLayout
        val cameraTabLayout = tab.layoutParams as LinearLayout.LayoutParams
        // A weight of 0.43 makes the camera tab take a smaller share of the strip than tabs with
        // larger weights.
        cameraTabLayout.weight = 0.43f
        tab.layoutParams = cameraTabLayout

        // When the camera page is reached, select the chats tab again
        findViewById<ViewPager>(ViewIds.viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Reaching page 0 selects tab 1 again, which moves the pager back to chats.
                if (position == 0) {
                    findViewById<TabLayout>(ViewIds.tabs).getTabAt(1)?.select()
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_chat)

        // Check if device is tablet. If so, show error and exit.
        resources?.getBoolean(com.elterel.whatsfake.R.bool.isTablet)?.let {
            if (it) {
                Toast.makeText(this, resources.getString(com.elterel.whatsfake.R.string.notTabletAvailable), Toast.LENGTH_LONG).show()
                finish()
            }
        }

        // Set display options and custom view of action bar
        supportActionBar?.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
        supportActionBar?.setCustomView(com.elterel.whatsfake.R.layout.main_toolbar)

        // Set appNameView value
        appNameView = (supportActionBar?.customView)?.findViewById(com.elterel.whatsfake.R.id.txtAppName)
        appNameView?.setOnClickListener { showRenameDialog() }

        // Getting shared preferences
        preferences = getSharedPreferences(Constants.PreferenceNames.preferencesName, Context.MODE_PRIVATE)

        // Show intro to title app
        val mPopUp: b.a.a.i.a_2.f
        mPopUp = b.a.a.i.a_2.f(this)
        mPopUp.a(false)
        mPopUp.c(true)
        mPopUp.a(b.a.a.f.c_2.CENTER)
        mPopUp.a(b.a.a.f.b_2.ALL)
        mPopUp.a(500)
        mPopUp.b(true)
        mPopUp.d(true)
        mPopUp.a(resources.getString(com.elterel.whatsfake.R.string.introAppName))
        mPopUp.a(f.CIRCLE)
        mPopUp.a(appNameView)
        mPopUp.b(Constants.PreferenceNames.appNameIntroKey)
        mPopUp.b()

        // Set new title on action bar
        refreshTitle()

        // Setup and initialize tabs
        setupTabs()
    }

    /**
     * Returning true makes the inflated menu show.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(com.elterel.whatsfake.R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            com.elterel.whatsfake.R.id.action_appname -> {
                showRenameDialog()
                true
            }
            com.elterel.whatsfake.R.id.action_status -> {
                startActivity(Intent(this, SettingsActivity::class.java))
                true
            }
            com.elterel.whatsfake.R.id.action_star -> {
                try {
                    // The market: link opens a store app. If no activity handles it, the catch
                    // block retries with the web URL for the same package.
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
                } catch (anfe: ActivityNotFoundException) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
                }
                // Unlike the other handled items, this one returns the superclass result instead
                // of true.
                super.onOptionsItemSelected(item)
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object
}
