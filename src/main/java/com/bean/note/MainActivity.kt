/*
 * Runs the main screen of a note app. It loads the signed-in user's memos from a PHP backend into
 * a list, opens one for reading or writing, and saves, deletes or shares it through KakaoTalk
 * links. onCreate fetches the Kakao profile, and only its success callback starts ShowMemoTask.
 * The click handlers then copy the chosen memo into the Now_* fields, and the AsyncTask inner
 * classes read those fields on a background thread and update views in onPostExecute. The bottom
 * bar's navigation icon serves as the screen flag: it is null while a memo is open and the menu
 * icon on the list, and EditMode (0 read, 1 write) tells the two memo modes apart. The class also
 * handles a fingerprint lock, shake or volume-key undo and redo, colour themes, and a search over
 * a kept copy of the list.
 */
package com.bean.note

import android.annotation.TargetApi
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bean.note.fingerprint.FingerprintAuthenticationDialogFragment
import com.bean.note.utilities.NetworkUtils
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.google.firebase.iid.FirebaseInstanceId
import com.kakao.auth.ApiResponseCallback
import com.kakao.kakaolink.v2.KakaoLinkService
import com.kakao.kakaotalk.callback.TalkResponseCallback
import com.kakao.kakaotalk.response.KakaoTalkProfile
import com.kakao.kakaotalk.v2.KakaoTalkService
import com.kakao.message.template.ButtonObject
import com.kakao.message.template.ContentObject
import com.kakao.message.template.FeedTemplate
import com.kakao.message.template.LinkObject
import com.kakao.network.ErrorResult
import com.kakao.usermgmt.UserManagement
import com.kakao.usermgmt.callback.LogoutResponseCallback
import com.kakao.usermgmt.callback.MeV2ResponseCallback
import com.kakao.usermgmt.response.MeV2Response
import com.kakao.usermgmt.response.model.UserProfile

import java.net.URL
import java.security.MessageDigest
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

class MainActivity : AppCompatActivity(), CellAdapter.CellListOnClickListener,
CellAdapter.CellListOnLongClickListener, SharerAdapter.SharerListOnClickListener,
FingerprintAuthenticationDialogFragment.SecretAuthorize, SensorEventListener {

    /**
     * Inflated bottom sheet content, set once in onCreate. textName and imgProfile are looked up
     * in the header of its NavigationView, and dialog shows the sheet when the home button is
     * pressed.
     */
    var view: View? = null
    var imgProfile: ImageView? = null
    var dialog: BottomSheetDialog? = null

    private var mRecyclerView: RecyclerView? = null
    private var mCellAdapter: CellAdapter? = null
    /**
     * Full, unfiltered memo list from the last successful ShowMemoTask. Searching filters this
     * copy, so clearing the query brings every memo back. It stays null until the first load
     * succeeds, and Searching dereferences it with !!.
     */
    private var mMemoData_Origin: Array<Data>? = null

    /**
     * Sharer list inside the info dialog. InfoNote makes a fresh adapter each time, and
     * deleteClick reads the tapped position from whichever adapter is current.
     */
    private var mRecyclerView_sharer: RecyclerView? = null
    private var mCellAdapter_sharer: SharerAdapter? = null

    /**
     * Note is the memo body editor. helper wraps it in onCreate and serves Undo, Redo, the shake
     * dialog and the volume-key shortcuts.
     */
    var textName: TextView? = null; var Note: EditText? = null; private var helper: TextViewUndoRedo? = null

    /**
     * State of the memo that is open or long-pressed, copied from the list in cellClicked or
     * cellLongClicked, or set fresh for a new memo. The upload, delete, share and info tasks all
     * read it. Now_date is null only for a memo never saved to the server, and Now_id is compared
     * with User_ID to decide ownership.
     */
    var Now_title: String? = null; var Now_date: String? = null
    var Now_date_c: String? = null; var Now_id: String? = null
    /**
     * Now_share lists sharer IDs, each followed by a slash, for example "12/34/". Membership tests
     * put a slash in front and look for "/id/", so "12" never matches inside "112".
     */
    var Now_link: String? = null; var Now_share: String? = null
    /**
     * Text and title as last loaded or saved. Comparing the current values against them, together
     * with isThemeChange, decides whether there is anything to save.
     */
    var Now_note_origin: String? = null; var Now_title_origin: String? = null
    /**
     * Theme key such as "theme0" to "theme5", sent with each upload and used by cellClicked to
     * colour the screen.
     */
    var Now_Theme: String? = null

    /**
     * Filled in by request_exist_profile's success callback. Before that it is null, and
     * User_ID.toString() yields the text "null".
     */
    var User_ID: Long? = null
    var User_Email: String? = null

    var User_Name: String? = null
    var User_Profile_image: String? = "https://images.example/profile/profile_640x640s.jpg"

    /**
     * isThemeChange marks a theme pick that is not yet saved. isAutoSave and isVolumeEdit mirror
     * the AUTO_SAVE and VOLUME_EDIT preferences and are reread in every onStart.
     */
    var isThemeChange = false
    var isAutoSave = true
    var isVolumeEdit = false
    /**
     * Tells UploadTask.onPostExecute where to go after a successful save. 0 (the FAB save) and 1
     * stay on the memo in read mode; 2 (save chosen in the back dialog) and 3 (auto-save on back)
     * return to the list.
     */
    var saveDirection = 0
    /**
     * 0 is read mode, with the body shown in textView_read; 1 is write mode, with editText_write
     * visible. Saving, title editing, theme choice, shake and volume undo or redo all require 1.
     */
    var EditMode = 0
    /**
     * FCM registration token read in onCreate and sent by Sending_profile. redirectLoginActivity
     * blanks it before sending.
     */
    var refreshedToken: String? = null

    /**
     * Views inside the info dialog. SearchSharerTask and SearchOwnerTask fill them only after
     * InfoNote has inflated and assigned them.
     */
    var no_sharer_alert: TextView? = null
    var owner_name: TextView? = null
    var owner_image: ImageView? = null

    /**
     * Runs whenever the FAB is hidden through hide(addVisibilityChanged). The end of the hide
     * animation triggers the alignment flip, the menu swap and the icon change, then shows the FAB
     * again, so the switch happens while the button is out of view.
     */
    var addVisibilityChanged: FloatingActionButton.OnVisibilityChangedListener? = object : FloatingActionButton.OnVisibilityChangedListener() {
        override fun onShown(fab: FloatingActionButton?) {
            super.onShown(fab)
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun onHidden(fab: FloatingActionButton?) {
            super.onHidden(fab)
            // After the toggle, currentFabAlignmentMode holds the mode from before the flip.
            // BottomAppBar defines CENTER as 0 and END as 1. An old END means the bar just moved
            // to the center and gets the list menu; an old CENTER means a memo screen, which gets
            // the edit menu.
            toggleFabAlignment(findViewById<BottomAppBar>(R.id.bottomAppBar))
            val menuId = if (currentFabAlignmentMode == BottomAppBar.FAB_ALIGNMENT_MODE_END) {
                R.menu.bottomappbar_menu
            } else {
                R.menu.bottomappbar_menu_edit
            }

            findViewById<BottomAppBar>(R.id.bottomAppBar).replaceMenu(menuId)

            // The icon follows the same rule. After moving from center to end, the save icon is
            // shown, with the variant picked by EditMode; after moving back to center, the add
            // icon returns.
            fab?.setImageDrawable(if (currentFabAlignmentMode == BottomAppBar.FAB_ALIGNMENT_MODE_CENTER && EditMode == 0){ getDrawable(R.drawable.ic_save_black_24dp)}
                else if(currentFabAlignmentMode == BottomAppBar.FAB_ALIGNMENT_MODE_CENTER && EditMode == 1) {getDrawable(R.drawable.ic_save_white_24dp)}
                else { getDrawable(R.drawable.ic_add_black_24dp)})

            fab?.show()
        }
    }

    /**
     * Fingerprint unlock dialog. onCreate creates it and registers this activity as its callback,
     * and that must happen before onStart dereferences it.
     */
    private var mFragment: FingerprintAuthenticationDialogFragment? = null

    /**
     * With FINGERPRINT_LOCK on, the whole MainFrame stays hidden until success() is called back.
     * The dialog is shown only when it is not already added, so a restart does not stack a second
     * copy.
     */
    override fun onStart() {
        super.onStart()

        if (getSharedPreferences("NOTE_INFO", Context.MODE_PRIVATE).getBoolean(
                "FINGERPRINT_LOCK",
                false
            )
        ) {
            val frame: FrameLayout = findViewById(R.id.MainFrame)
            frame.visibility = View.INVISIBLE
            if (!mFragment!!.isAdded) {
                mFragment!!.show(
                    this.fragmentManager,
                    "my_fragment"
                )
            }
        }
        // Both preferences are reread on each start, so a change made on another screen applies as
        // soon as this activity is visible again.
        this.isAutoSave = getSharedPreferences(
            "NOTE_INFO",
            Context.MODE_PRIVATE
        ).getBoolean("AUTO_SAVE", false)

        this.isVolumeEdit = getSharedPreferences(
            "NOTE_INFO",
            Context.MODE_PRIVATE
        ).getBoolean("VOLUME_EDIT", false)
        // The sensor is null on devices without an accelerometer, in which case shake-to-undo is
        // off. Registration here is paired with unregisterListener in onStop.
        if (accelerormeterSensor != null)
            sensorManager!!.registerListener(this, accelerormeterSensor,
                SensorManager.SENSOR_DELAY_GAME)
    }

    /**
     * Last read SORT preference. 0 selects sortByDate_c and any other value selects sortByDate;
     * ShowMemoTask applies the same choice after each load.
     */
    var sort : Int? = null

    /**
     * The sort is reapplied on every resume, so a changed preference reorders the list without a
     * reload.
     */
    override fun onResume() {
        super.onResume()
        sort = getSharedPreferences("NOTE_INFO", Context.MODE_PRIVATE).getInt(
            "SORT",0
        )
        if(sort == 0)
            mCellAdapter!!.sortByDate_c()
        else
            mCellAdapter!!.sortByDate()

    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById<BottomAppBar>(R.id.bottomAppBar))

        // Must exist before onStart runs, since onStart uses mFragment with !!.
        mFragment = FingerprintAuthenticationDialogFragment()
        mFragment!!.setCallback(this)

        this.sort = getSharedPreferences("NOTE_INFO", Context.MODE_PRIVATE).getInt(
            "SORT",0
        )

        // The token may be null at this point; Sending_profile then leaves the token field out.
        refreshedToken = FirebaseInstanceId.getInstance().token
        Log.v("FCM Token: ", "" + refreshedToken)

        // The light status bar flag, which gives dark icons, needs API 23, so only those versions
        // get a white bar. API 21 and 22 get a black bar instead.
        val decorView: View = this.window.decorView
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            this.window.statusBarColor = Color.parseColor("#ffffff")
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.window.statusBarColor = Color.BLACK
        }

        val context = this@MainActivity
        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        mRecyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        // The activity is passed as both the click and the long-click listener, which brings list
        // taps to cellClicked and cellLongClicked.
        mCellAdapter = CellAdapter(this, this)
        mRecyclerView!!.layoutManager = layoutManager
        mRecyclerView!!.setHasFixedSize(true)
        mRecyclerView!!.adapter = mCellAdapter

        Note = findViewById<EditText>(R.id.editText_write)
        helper = TextViewUndoRedo(Note)

        val refreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipe_layout)
        // Pull to refresh reloads the list; ShowMemoTask turns the spinner on and off itself.
        refreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                ShowMemoTask().execute()
            }
        })

        val fab: FloatingActionButton = findViewById(R.id.fab)
        val iconColor = ColorStateList.valueOf(getColor(R.color.mainBlack))
        fab.backgroundTintList = iconColor

        view = layoutInflater.inflate(R.layout.fragment_bottomsheet, null)
        dialog = BottomSheetDialog(context)
        dialog!!.setContentView(view!!)

        textName = view!!.findViewById<NavigationView>(R.id.navigation_view).getHeaderView(0)
            .findViewById(R.id.Nick_name)
        imgProfile =
            view!!.findViewById<NavigationView>(R.id.navigation_view).getHeaderView(0)
                .findViewById(R.id.Profile_image)

        view!!.findViewById<NavigationView>(R.id.navigation_view)
            .setNavigationItemSelectedListener(NavigationItemListener(this))

        // The FAB's role depends on the screen. On the list (navigation icon present) it starts a
        // new memo. On an open memo in read mode it only shows a warning, and in write mode it
        // saves if anything changed.
        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener {
            if (findViewById<BottomAppBar>(R.id.bottomAppBar).navigationIcon == null && EditMode == 0) {
                Toast.makeText(applicationContext,"수정 모드에서만 메모를 저장할 수 있습니다.",
                    Toast.LENGTH_LONG).show()
            } else if (findViewById<BottomAppBar>(R.id.bottomAppBar).navigationIcon != null) {
                // Start a new, empty memo in write mode
                findViewById<FloatingActionButton>(R.id.fab).hide(addVisibilityChanged)
                invalidateOptionsMenu()
                // On the list the icon is set, so it is cleared here; a null icon is what the rest
                // of the class reads as an open memo.
                findViewById<BottomAppBar>(R.id.bottomAppBar).navigationIcon = if (findViewById<BottomAppBar>(R.id.bottomAppBar).navigationIcon != null) null else getDrawable(R.drawable.ic_menu_black_24dp)
                findViewById<View>(R.id.Search_Box).visibility = View.GONE
                findViewById<LinearLayout>(R.id.Toolbar).visibility = View.VISIBLE
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(findViewById<EditText>(R.id.search_editText).windowToken,
                    0)
                findViewById<View>(R.id.include_main).visibility = View.GONE
                findViewById<View>(R.id.include_write).visibility = View.VISIBLE
                findViewById<TextView>(R.id.edit_mode).visibility = View.VISIBLE
                findViewById<TextView>(R.id.edit_mode).text = "읽기 모드"
                // The creation timestamp is also part of the memo's identity, since DeleteTask
                // addresses a memo by id and date_c.
                val now = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().time)
                EditMode = 1
                findViewById<TextView>(R.id.textView_read).visibility = View.GONE
                findViewById<EditText>(R.id.editText_write).visibility = View.VISIBLE
                findViewById<TextView>(R.id.main_title).text = ""
                Note!!.setText("")
                Now_title = ""
                // Now_date stays null until the first successful upload, so DeleteNote and the
                // empty check below treat a new memo as never saved.
                Now_date = null
                Now_date_c = now
                // The creator owns the memo, so its id is the user ID. If User_ID is not set yet,
                // this becomes "null".
                Now_id = User_ID.toString()
                // A fresh random token identifies the memo in share links and server lookups.
                Now_link = newMemoLink()
                Now_share = ""
                Now_note_origin = ""
                Now_title_origin = ""
                Now_Theme = "theme0"
                isThemeChange = false
            } else if (EditMode == 1) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(findViewById<EditText>(R.id.search_editText).windowToken,
                    0)
                // A memo that was never saved and has nothing typed is not uploaded. A memo
                // already on the server passes this check even when emptied, because Now_date is
                // set.
                if(Now_title == "" && Note!!.text.toString() == "" && Now_date == null){
                    Toast.makeText(applicationContext,"입력하신 내용이 없습니다.",
                        Toast.LENGTH_LONG).show()
                }else if (Now_note_origin == Note!!.text.toString() && Now_title_origin == Now_title && !isThemeChange){
                    Toast.makeText(applicationContext,"변경된 내용이 없습니다.",
                        Toast.LENGTH_LONG).show()
                }else{
                    saveDirection = 0
                    UploadTask().execute()
                }
            }
        }
        // The profile fetch comes first; its success callback stores the ID and only then starts
        // ShowMemoTask.
        request_exist_profile()

        // The activity can be opened from a shared KakaoTalk link, whose link_id parameter carries
        // the Now_link written by SendLink. A missing parameter throws at the !!, lands in the
        // catch and shows the error toast.
        val linkData: Uri? = intent.data
        if (linkData != null) {
            try {
                val linkID = linkData.getQueryParameter("link_id")
                SearchMemoLinkTask(linkID!!).execute()
            } catch (e: Exception) {
                Toast.makeText(applicationContext, "Link Error! 잠시 뒤에 다시 시도하세요.",
                    Toast.LENGTH_LONG).show()
            }
        }

        findViewById<TextView>(R.id.edit_mode).setOnClickListener(EditModeClickListener(this))
        // Created once and reused by onSensorChanged, whose isShowing check keeps repeated shakes
        // from stacking dialogs.
        ad_UndoRedo = AlertDialog.Builder(context).create()
        sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
        // May be null; onStart checks it before registering.
        accelerormeterSensor = sensorManager!!.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)

    }

    private var currentFabAlignmentMode: Int = 0

    /**
     * Stores the bar's current mode, then flips it with xor 1, so 0 becomes 1 and 1 becomes 0.
     * With CENTER at 0 and END at 1, this swaps the FAB between center and end.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun toggleFabAlignment(bar: BottomAppBar) {
        currentFabAlignmentMode = bar.fabAlignmentMode
        bar.fabAlignmentMode = currentFabAlignmentMode xor 1
    }

    /**
     * Asks Kakao for nickname, profile image and email. A closed session sends the user to login.
     * Any other failure only shows a toast, and the list is not loaded, since ShowMemoTask starts
     * only on success.
     */
    private fun request_exist_profile() {
        val keys = ArrayList<String>()
        keys.add("properties.nickname")
        keys.add("properties.profile_image")
        keys.add("kakao_account.email")

        UserManagement.getInstance().me(keys, object : MeV2ResponseCallback() {
            override fun onSessionClosed(errorResult: ErrorResult) {
                redirectLoginActivity()
            }

            override fun onFailure(errorResult: ErrorResult?) {
                val message = "failed to get user info. msg=" + errorResult!!
                Toast.makeText(applicationContext, "인터넷 연결이 불안정합니다.",
                    Toast.LENGTH_SHORT).show()
            }

            override fun onSuccess(response: MeV2Response) {

                // Sending_profile leaves out the email when it is null or empty.
                User_Name = response.nickname
                User_Email = response.kakaoAccount.email
                User_ID = response.id
                User_Profile_image = response.profileImagePath
                Setting_User_profile()
                val prefs = getSharedPreferences("NOTE_INFO", Context.MODE_PRIVATE)
                val editor = prefs.edit()
                // The ID is saved so SearchMemoLinkTask can recognise the user's own memos, even
                // in a later session. commit writes synchronously, and a null User_ID is stored as
                // "null".
                editor.putString("ID", User_ID.toString())
                editor.commit()
                // Sends the profile and token to the backend on every successful profile fetch.
                Sending_profile().execute()
                if (User_ID == null) {
                    Toast.makeText(applicationContext, "인터넷 연결이 불안정합니다.",
                        Toast.LENGTH_SHORT).show()
                    finish()
                }
                else {
                    ShowMemoTask().execute()
                }
            }
        })
    }

    /**
     * The image is loaded on a separate thread through SettingUserProfileRunnable, while the name
     * is set here on the main thread. A null name leaves the header text unchanged.
     */
    fun Setting_User_profile() {
        val thread = Thread(SettingUserProfileRunnable(this))
        thread.start()
        if(User_Name != null ) textName!!.text = User_Name
    }

    /**
     * Pulls the KakaoTalk nickname and picture, shows them, sends them to the backend and then
     * writes them to the Kakao user properties. Failures are only logged, through
     * KakaoTalkResponseCallback.
     */
    internal fun renew_Profile() {
        KakaoTalkService.getInstance().requestProfile(object : KakaoTalkResponseCallback<KakaoTalkProfile>() {


            override fun onSuccess(talkProfile: KakaoTalkProfile) {
                User_Name = talkProfile.nickName
                User_Profile_image = talkProfile.profileImageUrl
                Setting_User_profile()
                Sending_profile().execute()
                requestUpdateProfile()
            }


        })

    }

    private fun requestUpdateProfile() {
        val properties = HashMap<String, String>()
        // The "" + value form turns a null field into the text "null" instead of leaving the key
        // out.
        properties["nickname"] = "" + User_Name
        properties["profile_image"] = "" + User_Profile_image

        UserManagement.getInstance().requestUpdateProfile(object : ApiResponseCallback<Long>() {
            override fun onSessionClosed(errorResult: ErrorResult) {

            }

            override fun onNotSignedUp() {

            }

            // On success the same properties are merged into the cached Kakao profile and the
            // cache is saved, so later cache reads see the new values.
            override fun onSuccess(userId: Long) {
                val userProfile = UserProfile.loadFromCache()
                userProfile!!.updateUserProfile(properties)
                userProfile.saveUserToCache()
                Toast.makeText(applicationContext, "프로필 동기화 완료",
                    Toast.LENGTH_LONG).show()
            }

            override fun onFailure(errorResult: ErrorResult) {
                val message = "failed to get user info. msg=$errorResult"
                Log.v("kakao failure", "" + message)
            }


        }, properties)
    }

    /**
     * A blocking download and decode, so it must run off the main thread, where Android rejects
     * network access. BitmapFactory returns null for bytes it cannot decode, and use closes the
     * stream either way.
     */
    fun getImage(image_Url: String): Bitmap? {
        val img_url = URL(image_Url)
        val conn = img_url.openConnection()
        return conn.getInputStream().use { BitmapFactory.decodeStream(it) }
    }


    /**
     * Opens the login screen, blanks the FCM token and finishes this activity, so Back does not
     * return to the memo list.
     */
    private fun redirectLoginActivity() {
        val intent = Intent(this, LoginActivity::class.java)
        startActivity(intent)
        refreshedToken = ""
        // Clears the token on the backend; nobody is signed in when the session was closed at start
        if (User_ID != null) Sending_profile().execute()
        finish()

    }

    /**
     * Logout completes asynchronously; the redirect, which also clears the token on the server,
     * runs only in the completion callback.
     */
    fun kakao_Logout() {

        UserManagement.getInstance().requestLogout(object : LogoutResponseCallback() {
            override fun onCompleteLogout() {
                redirectLoginActivity()
            }
        })

    }

    /**
     * The list menu is the starting state; the FAB's onHidden callback swaps between this menu and
     * the edit menu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater: MenuInflater = getMenuInflater()
        inflater.inflate(R.menu.bottomappbar_menu, menu)
        return true
    }


    /**
     * Each action works on the memo held in the Now_* fields; home opens the bottom sheet.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            android.R.id.home -> {
                openBottomNavigation()
            }
            R.id.app_bar_delete -> {
                // Marks the delete as coming from the open memo, so DeleteTask returns to the list
                // afterwards; longClick_delete sets true so the list stays as it is.
                isLongClick = false
                DeleteNote()
            }
            R.id.app_bar_info -> {
                InfoNote()
            }
            R.id.app_bar_share -> {
                SendLink()

            }
            R.id.app_bar_search -> {
                findViewById<LinearLayout>(R.id.Toolbar).visibility = View.INVISIBLE
                findViewById<View>(R.id.Search_Box).visibility = View.VISIBLE
                findViewById<EditText>(R.id.search_editText).requestFocus()
                // Every edit refilters the full list. An empty query matches every memo, since
                // every string contains the empty string.
                findViewById<EditText>(R.id.search_editText).addTextChangedListener(object : TextWatcher {
                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    }

                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                    }

                    override fun afterTextChanged(arg0: Editable) {
                        val text = findViewById<EditText>(R.id.search_editText).text.toString()
                        Searching(text)
                    }
                })

                findViewById<EditText>(R.id.search_editText).imeOptions = EditorInfo.IME_ACTION_SEARCH
                findViewById<EditText>(R.id.search_editText)?.setOnEditorActionListener { v, actionId, event ->
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(findViewById<EditText>(R.id.search_editText).windowToken,
                            0)
                        return@setOnEditorActionListener true
                    }
                    false
                }
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // Forces the keyboard up so the focused search box can be typed into at once.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)

            }
            R.id.app_bar_edit -> {
                // Themes can only be picked in write mode, matching the other editing actions.
                if (EditMode == 0) {
                    Toast.makeText(applicationContext, "수정 모드에서 변경해주세요.",
                        Toast.LENGTH_LONG).show()
                } else {
                    val dialog = AlertDialog.Builder(this).create()
                    val view: View = layoutInflater.inflate(R.layout.theme_alert, null)
                    dialog.setView(view)
                    dialog.setTitle("원하는 테마를 선택하세요.")
                    dialog.setMessage("메모 수정 후 저장을 해야 최종적으로 적용됩니다.")

                    // Each swatch only recolours the screen and records Now_Theme; UploadTask
                    // sends it as theme on the next save.
                    view.findViewById<LinearLayout>(R.id.theme0).setOnClickListener(
                        object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                findViewById<ConstraintLayout>(R.id.main).setBackgroundColor(getColor(
                                    R.color.theme0))
                                Now_Theme = "theme0"
                            }
                        })

                    view.findViewById<LinearLayout>(R.id.theme1).setOnClickListener(
                        object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                findViewById<ConstraintLayout>(R.id.main).setBackgroundColor(getColor(
                                    R.color.theme1))
                                Now_Theme = "theme1"
                            }
                        })

                    view.findViewById<LinearLayout>(R.id.theme2).setOnClickListener(
                        object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                findViewById<ConstraintLayout>(R.id.main).setBackgroundColor(getColor(
                                    R.color.theme2))
                                Now_Theme = "theme2"
                            }
                        })

                    view.findViewById<LinearLayout>(R.id.theme3).setOnClickListener(
                        object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                findViewById<ConstraintLayout>(R.id.main).setBackgroundColor(getColor(
                                    R.color.theme3))
                                Now_Theme = "theme3"
                            }
                        })

                    view.findViewById<LinearLayout>(R.id.theme4).setOnClickListener(
                        object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                findViewById<ConstraintLayout>(R.id.main).setBackgroundColor(getColor(
                                    R.color.theme4))
                                Now_Theme = "theme4"
                            }
                        })

                    view.findViewById<LinearLayout>(R.id.theme5).setOnClickListener(
                        object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                findViewById<ConstraintLayout>(R.id.main).setBackgroundColor(getColor(
                                    R.color.theme5))
                                Now_Theme = "theme5"
                            }
                        })
                    dialog.show()
                    // This is set when the dialog opens, so just opening it counts as a change for
                    // the save and back checks, even if no swatch is tapped.
                    isThemeChange = true

                }
            }
        }
        return true
    }


    fun openBottomNavigation() {
        dialog!!.show()

    }

    /**
     * Shares the current memo as a KakaoTalk feed message. An empty title or body is replaced by
     * placeholder text, and the button carries link_id=Now_link, which onCreate reads back when
     * the link is opened.
     */
    fun SendLink() {

        val title: String? = Now_title
        val note: String = Note!!.text.toString()

        val final_title: String? = if (title == "") { "제목 없음" } else { title }
        val final_note : String = if (note == "") { "내용 없음" } else { note }

        var params = FeedTemplate
            .newBuilder(ContentObject.newBuilder(final_title,
                "",
                LinkObject.newBuilder()
                .build())
            .setDescrption(final_note)
            .build())
            .addButton(ButtonObject("메모 공유하기", LinkObject.newBuilder().setAndroidExecutionParams("link_id="+ Now_link).build()))
            .build()

        KakaoLinkService.getInstance().sendDefault(this@MainActivity, params, SendLinkCallback())

    }

    /**
     * Called from the sharer list in the info dialog, and only the owner may remove someone. For
     * example, Now_share "12/34/" with sharer 34 becomes "/12/34/", then "/12/", then "12/" after
     * substring(1).
     */
    override fun deleteClick(position: Int) {
        if (Now_id == User_ID.toString()) {
            val sharer = mCellAdapter_sharer!!.getSharerItem(position)
            Now_share = ("/" + Now_share!!).replace("/" + sharer.id + "/", "/").substring(1)
            // The link is regenerated so the removed sharer's old link stops working
            val newLink = newMemoLink()
            // Now_share is already trimmed at this point, but Now_link changes only when the
            // server answers "1" in UpdateMemoLink.onPostExecute.
            UpdateMemoLink(Now_link!!, newLink, Now_share!!).execute()
        } else {
            Toast.makeText(applicationContext, "소유자만 공유 대상을 지울 수 있습니다.",
                Toast.LENGTH_LONG).show()
        }
    }


    /**
     * Opens the tapped memo in read mode and copies all its fields into the Now_* state, resetting
     * the change tracking.
     */
    override fun cellClicked(clickedItemIndex: Int) {
        val curentData = mCellAdapter!!.cellData

        // Hiding through the listener flips the FAB to the end position and switches to the edit
        // menu.
        findViewById<FloatingActionButton>(R.id.fab).hide(addVisibilityChanged)

        invalidateOptionsMenu()
        findViewById<BottomAppBar>(R.id.bottomAppBar).navigationIcon = if (findViewById<BottomAppBar>(R.id.bottomAppBar).navigationIcon != null) null else getDrawable(R.drawable.ic_menu_black_24dp)
        findViewById<View>(R.id.Search_Box).visibility = View.GONE
        findViewById<LinearLayout>(R.id.Toolbar).visibility = View.VISIBLE
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(findViewById<EditText>(R.id.search_editText).windowToken, 0)
        findViewById<View>(R.id.include_main).visibility = View.GONE
        findViewById<View>(R.id.include_write).visibility = View.VISIBLE

        findViewById<TextView>(R.id.edit_mode).visibility = View.VISIBLE
        findViewById<TextView>(R.id.edit_mode).text = "수정 모드"
        // A memo always opens read-only; the FAB turns white with the save icon, and tapping it in
        // this mode only shows a warning.
        EditMode =0

        findViewById<FloatingActionButton>(R.id.fab).backgroundTintList = ColorStateList.valueOf(getColor(R.color.mainWhite))
        findViewById<FloatingActionButton>(R.id.fab).setImageResource(R.drawable.ic_save_black_24dp)
        findViewById<EditText>(R.id.editText_write).visibility = View.GONE
        findViewById<TextView>(R.id.textView_read).visibility = View.VISIBLE
        // The body goes into both views: textView_read displays it, while Note keeps it for write
        // mode and for the change checks.
        findViewById<TextView>(R.id.textView_read).text = curentData!![clickedItemIndex].memo_cont
        Note!!.setText(curentData[clickedItemIndex].memo_cont)
        findViewById<TextView>(R.id.main_title).text = curentData[clickedItemIndex].memo_name

        Now_id = curentData[clickedItemIndex].memo_id
        Now_date = curentData[clickedItemIndex].memo_date
        Now_date_c = curentData[clickedItemIndex].memo_date_c
        Now_title = curentData[clickedItemIndex].memo_name
        Now_link = curentData[clickedItemIndex].memo_link
        Now_share = curentData[clickedItemIndex].memo_share

        Now_note_origin = curentData[clickedItemIndex].memo_cont
        Now_title_origin = curentData[clickedItemIndex].memo_name
        Now_Theme = curentData[clickedItemIndex].memo_theme
        isThemeChange = false

        // The theme comes from server data. The literal text "null" and theme0 give the default
        // colour, theme1 to theme5 give their colours, and any other value leaves the background
        // as it was.
        if (Now_Theme == "null" || Now_Theme == "theme0"  ) {
            findViewById<ConstraintLayout>(R.id.main).setBackgroundColor(getColor(
                R.color.theme0))
        }else if (Now_Theme == "theme1") { findViewById<ConstraintLayout>(R.id.main).setBackgroundColor(getColor(
            R.color.theme1)) }
        else if (Now_Theme == "theme2") { findViewById<ConstraintLayout>(R.id.main).setBackgroundColor(getColor(
            R.color.theme2)) }
        else if (Now_Theme == "theme3") { findViewById<ConstraintLayout>(R.id.main).setBackgroundColor(getColor(
            R.color.theme3))}
        else if (Now_Theme == "theme4") { findViewById<ConstraintLayout>(R.id.main).setBackgroundColor(getColor(
            R.color.theme4)) }
        else if (Now_Theme == "theme5") { findViewById<ConstraintLayout>(R.id.main).setBackgroundColor(getColor(
            R.color.theme5)) }

    }

    var ad_longClick: AlertDialog? = null
    var isLongClick = false

    /**
     * Loads the memo into the Now_* state without leaving the list, so the popup's share, info and
     * delete actions act on it. Now_Theme and isThemeChange are not touched here.
     */
    override fun cellLongClicked(clickedItemIndex: Int) {
        val curentData = mCellAdapter!!.cellData

        findViewById<View>(R.id.Search_Box).visibility = View.GONE
        findViewById<LinearLayout>(R.id.Toolbar).visibility = View.VISIBLE
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(findViewById<EditText>(R.id.search_editText).windowToken, 0)
        Note!!.setText(curentData!![clickedItemIndex].memo_cont)
        Now_id = curentData[clickedItemIndex].memo_id
        Now_date = curentData[clickedItemIndex].memo_date
        Now_date_c = curentData[clickedItemIndex].memo_date_c
        Now_title = curentData[clickedItemIndex].memo_name
        Now_link = curentData[clickedItemIndex].memo_link
        Now_share = curentData[clickedItemIndex].memo_share
        Now_note_origin = curentData[clickedItemIndex].memo_cont
        Now_title_origin = curentData[clickedItemIndex].memo_name

        // A new dialog is made on each long press; the longClick_* handlers dismiss the one
        // created last, so it must exist before they run.
        ad_longClick = AlertDialog.Builder(this).create()

        if (Now_title == "") {
            ad_longClick!!.setTitle("'제목 없음'에 수행할 작업을 선택하세요.")
        } else {
            ad_longClick!!.setTitle("'" + Now_title + "'에 수행할 작업을 선택하세요.")
        }
        val view: View = layoutInflater.inflate(R.layout.cell_longclick_alert, null)
        ad_longClick!!.setView(view)
        ad_longClick!!.show()
    }

    /**
     * The View parameter matches Android's click-handler signature; the handler shares the
     * long-pressed memo and closes the popup.
     */
    fun longClick_share(v: View) {
        SendLink()
        ad_longClick!!.dismiss()
    }

    fun longClick_info(v: View) {
        InfoNote()
        ad_longClick!!.dismiss()
    }

    /**
     * isLongClick true tells DeleteTask to stay on the list, since no memo screen is open.
     */
    fun longClick_delete(v: View) {
        isLongClick = true
        DeleteNote()
        ad_longClick!!.dismiss()
    }

    /**
     * Owners delete the memo itself. Anyone else only removes their own ID from the share list,
     * and the original memo stays in place.
     */
    fun DeleteNote() {

        if (Now_id == User_ID.toString()) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle("선택한 메모를 삭제하시겠습니까?")
            builder.setMessage("\n한번 삭제된 메모는 복구할 수 없습니다.")
            builder.setPositiveButton("확인", object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    // A memo never uploaded (Now_date null) has nothing on the server, so only the
                    // screen is closed.
                    if (Now_date != null) {
                        DeleteTask().execute()
                    } else {
                        Back_to_Main()
                        Toast.makeText(applicationContext, "삭제되었습니다.",
                            Toast.LENGTH_LONG).show()
                    }
                    dialog.dismiss()
                }
            })
            builder.setNegativeButton("취소", DeleteNoteCancelListener)
            builder.show()

        } else {
            val builder = AlertDialog.Builder(this)
            builder.setTitle("선택한 메모를 삭제하시겠습니까?")
            builder.setMessage("\n본인 소유의 메모만 완전한 삭제가 가능합니다.\n\n원본 메모는 그대로 남아있으며,\n본인만 공유 대상에서 지워집니다.")
            builder.setPositiveButton("확인", object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    // Removes this user from the list. For example, with User_ID 34, "12/34/56/"
                    // becomes "/12/56/" and then "12/56/".
                    Now_share = ("/" + Now_share!!).replace("/" + User_ID.toString() + "/", "/").substring(1)
                    // chk_share 0 tells ShareMemo.onPostExecute this was a removal, so it goes
                    // back to the list with the removal message.
                    chk_share = 0
                    ShareMemo(Now_link!!, Now_share!!).execute()
                    dialog.dismiss()
                }
            })
            builder.setNegativeButton("취소", DeleteNoteCancelListener)
            builder.show()
        }
    }

    /**
     * Shows the modified and created dates; for a memo never saved, the modified date prints as
     * "null". Owner and sharers are filled in by two tasks that may finish in either order, since
     * each writes only its own views.
     */
    fun InfoNote() {
        val context = this@MainActivity
        val builder = AlertDialog.Builder(context)
        builder.setTitle("정보")
        builder.setMessage("\n최근 수정된 날짜: " + Now_date + "\n\n생성된 날짜: " + Now_date_c)
        val view = layoutInflater.inflate(R.layout.info_alert, null)
        builder.setView(view)
        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        mRecyclerView_sharer = view.findViewById<RecyclerView>(R.id.recycler_view_sharer)
        // A fresh adapter each time; deleteClick reads positions from this latest one.
        mCellAdapter_sharer = SharerAdapter(this)
        mRecyclerView_sharer!!.layoutManager = layoutManager
        mRecyclerView_sharer!!.setHasFixedSize(true)
        mRecyclerView_sharer!!.adapter = mCellAdapter_sharer

        no_sharer_alert = view.findViewById(R.id.no_sharer_alert)

        owner_name = view.findViewById(R.id.owner_name)
        owner_image = view.findViewById(R.id.owner_image)
        SearchOwnerTask().execute()
        SearchSharerTask().execute()

        builder.show()
    }

    /**
     * Looks up the users in Now_share and shows them in the info dialog.
     */
    inner class SearchSharerTask : AsyncTask<Void, String, Array<Sharer>?>() {

        override fun doInBackground(vararg params: Void): Array<Sharer>? {

            val map = HashMap<String, String>()
            // Now_share must be non-null; it comes from the memo data or is "" for a new memo.
            map["share"] = Now_share!!
            val url = NetworkUtils.buildUrl("search_sharer.php", map)
            val responseString = NetworkUtils.getResponseFromHttpUrl(url)
            val simpleJsonData = SharerJSONUtils.getDataDataFromJSON(responseString)

            return simpleJsonData
        }

        override fun onPreExecute() {

        }

        override fun onPostExecute(result: Array<Sharer>?) {

            // isownernow stays true for an empty list or when the viewer owns the memo;
            // SharerAdapter gets false only when there are sharers and the viewer is not the
            // owner.
            var isownernow = true

            if (result != null) {
                if (result.size == 0) {
                    no_sharer_alert!!.visibility = View.VISIBLE
                } else {
                    no_sharer_alert!!.visibility = View.GONE
                    if (Now_id != User_ID.toString())
                        isownernow = false
                }

                mCellAdapter_sharer!!.setCellData(result, isownernow)

            } else {
                Log.v("null", "NULL")
            }
        }
    }

    /**
     * Sends a notification request after a save: the title names the memo, or a placeholder when
     * it has none, and the info text gives the editor's name and the save time.
     */
    inner class PushNotification internal constructor() : AsyncTask<Void, String, String>() {

        override fun doInBackground(vararg params: Void): String? {

            val map = HashMap<String, String>()

            if (Now_title != "" && Now_title != null) {
                map["title"] = "'" + Now_title + "'의 메모가 수정되었습니다."
            } else {
                map["title"] = "'제목 없음'의 메모가 수정되었습니다."
            }
            // Now_date must already hold the new save time; UploadTask sets it just before
            // starting this task.
            map["info"] = "수정한 사람 : " + User_Name + "  \n" + "수정 시각 : " + Now_date!!
            // Joins the owner ID to the sharer list; for example, owner 12 with "34/56/" gives
            // "12/34/56/", so the request covers owner and sharers.
            map["share"] = Now_id + "/" + Now_share!!

            val url = NetworkUtils.buildUrl("push_notification.php", map)

            return NetworkUtils.getResponseFromHttpUrl(url)

        }

        override fun onPreExecute() {

        }

        override fun onPostExecute(result: String?) {

        }

    }

    /**
     * Looks up the owner record by Now_id, reusing the Sharer JSON format. It reads result[0], so
     * the response must contain at least one entry.
     */
    inner class SearchOwnerTask : AsyncTask<Void, String, Array<Sharer>?>() {

        override fun doInBackground(vararg params: Void): Array<Sharer>? {

            val map = HashMap<String, String>()
            map["id"] = Now_id!!
            val url = NetworkUtils.buildUrl("search_owner.php", map)
            val responseString = NetworkUtils.getResponseFromHttpUrl(url)
            val simpleJsonData = SharerJSONUtils.getDataDataFromJSON(responseString)

            return simpleJsonData
        }

        override fun onPreExecute() {

        }

        override fun onPostExecute(result: Array<Sharer>?) {

            if (result != null) {
                owner_name!!.text = result[0].name
                owner_image!!.setImageBitmap(result[0].profile)

            } else {
                Log.v("null", "NULL")
            }
        }
    }

    /**
     * Turns a shared link into its memo and then decides, in order: not found, own memo, already
     * shared with this user, or an offer to accept with a preview.
     */
    inner class SearchMemoLinkTask internal constructor(var Link: String) :
        AsyncTask<Void, String, Array<Data>?>() {
        val activity: MainActivity get() = this@MainActivity

        override fun doInBackground(vararg params: Void): Array<Data>? {
            val map = HashMap<String, String>()
            map["link"] = Link

            val url = NetworkUtils.buildUrl("search.php", map)
            val responseString = NetworkUtils.getResponseFromHttpUrl(url)
            val simpleJsonData = DataJSONUtils.getDataDataFromJSON(responseString)

            return simpleJsonData
        }

        override fun onPreExecute() {

        }

        override fun onPostExecute(result: Array<Data>?) {

            val builder = AlertDialog.Builder(this@MainActivity)

            val prefs = getSharedPreferences("NOTE_INFO", Context.MODE_PRIVATE)
            // ID comes from SharedPreferences, saved by request_exist_profile, possibly in an
            // earlier session, since this task can start before the profile callback. It must be
            // non-null to reach the membership test.
            val ID = prefs.getString("ID", null)
            if (result != null) {
                if (result.size == 0) {
                    builder.setTitle("삭제된 메모이거나, 링크가 유효하지 않습니다.")
                    builder.setPositiveButton("확인", MemoNotFoundListener)
                    builder.show()
                } else if (result[0].memo_id == ID) {
                    builder.setTitle("본인 소유의 메모입니다.")
                    builder.setPositiveButton("확인", OwnMemoListener)
                    builder.show()

                } else if (("/" + result[0].memo_share!!).contains("/" + ID!! + "/")) {
                    builder.setTitle("이미 공유된 메모입니다.")
                    builder.setPositiveButton("확인", AlreadySharedListener)
                    builder.show()
                } else {

                    builder.setTitle("메모 공유를 수락하시겠습니까?")

                    val popupView = layoutInflater.inflate(R.layout.text_view_alert, null)
                    builder.setView(popupView)

                    val Name: TextView = popupView.findViewById(R.id.text_name_alert)
                    val Content: TextView = popupView.findViewById(R.id.text_content_alert)

                    Name.text = result[0].memo_name
                    Content.text = result[0].memo_cont

                    // Accepting is handled by SearchMemoLinkShareListener, which is given this
                    // task, the result and the user's ID.
                    builder.setPositiveButton("수락", SearchMemoLinkShareListener(this, result, ID))
                    builder.setNegativeButton("거절", RejectMemoListener)
                    builder.show()

                }
            } else {
                Log.v("null", "NULL")
            }

        }
    }

    /**
     * Replaces the memo's link with New_link and stores the trimmed share list in one request. On
     * "1" the local link is updated and the sharer list reloaded, so the open dialog shows the
     * removal.
     */
    inner class UpdateMemoLink internal constructor(var Link: String, var New_link: String, var Share: String) :
        AsyncTask<Void, String, String>() {

        override fun doInBackground(vararg params: Void): String? {

            val map = HashMap<String, String>()
            map["link"] = Link
            map["new_link"] = New_link
            map["share"] = Share

            val url = NetworkUtils.buildUrl("update_link.php", map)

            return NetworkUtils.getResponseFromHttpUrl(url)
        }

        override fun onPreExecute() {

        }

        override fun onPostExecute(result: String?) {

            if (result == "1") {
                Now_link = New_link
                SearchSharerTask().execute()
                Toast.makeText(applicationContext, "공유 대상에서 제거되었습니다.",
                    Toast.LENGTH_LONG).show()
            } else {
                Log.v("null", "NULL")
            }

        }

    }

    /**
     * Writes a new share list for the memo at Link. It serves both adding and removing sharers,
     * and chk_share tells the two outcomes apart.
     */
    inner class ShareMemo internal constructor(var Link: String, var Share: String) :
        AsyncTask<Void, String, String>() {

        override fun doInBackground(vararg params: Void): String? {

            val map = HashMap<String, String>()
            map["link"] = Link
            map["share"] = Share

            val url = NetworkUtils.buildUrl("share.php", map)

            return NetworkUtils.getResponseFromHttpUrl(url)
        }

        override fun onPreExecute() {

        }

        override fun onPostExecute(result: String?) {

            if (result == "1") {
                // The memo list is reloaded so the change shows up there.
                ShowMemoTask().execute()
                if (chk_share == 1) {
                    Toast.makeText(applicationContext, "메모가 공유 되었습니다.",
                        Toast.LENGTH_LONG).show()
                } else if (chk_share == 0) {
                    Back_to_Main()
                    Toast.makeText(applicationContext, "공유 메모가 삭제되었습니다.",
                        Toast.LENGTH_LONG).show()
                }
            } else {
                Log.v("null", "NULL")
            }

        }

    }

    /**
     * Works only on an open memo in write mode. The new title is kept locally and reaches the
     * server on the next save, since Now_title then differs from Now_title_origin.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun Edit_Title(view: View) {
        if (findViewById<BottomAppBar>(R.id.bottomAppBar).navigationIcon == null && EditMode == 1) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle("제목을 정해주세요.")
            val popupView = layoutInflater.inflate(R.layout.edit_text_alert, null)
            builder.setView(popupView)
            val input = popupView.findViewById<EditText>(R.id.eText)
            input.setText(Now_title)
            builder.setPositiveButton("확인",
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        Now_title = input.text.toString()
                        findViewById<TextView>(R.id.main_title).text = Now_title
                    }
                })
            builder.setNegativeButton("취소", EditTitleNoOpListener)
            builder.show()
        }
    }

    /**
     * Returns to the list. It resets the FAB tint, the background colour and the header title, but
     * leaves the Now_* fields as they are.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun Back_to_Main() {
        val iconColor = ColorStateList.valueOf(getColor(R.color.mainBlack))
        findViewById<FloatingActionButton>(R.id.fab).backgroundTintList = iconColor
        findViewById<ConstraintLayout>(R.id.main).setBackgroundColor(getColor(
            R.color.theme0))

        // Flips the FAB alignment through addVisibilityChanged, so it has to pair with the flip
        // made on entering the memo screen for center and end to stay in step.
        findViewById<FloatingActionButton>(R.id.fab).hide(addVisibilityChanged)

        invalidateOptionsMenu()
        findViewById<BottomAppBar>(R.id.bottomAppBar).navigationIcon = getDrawable(R.drawable.ic_menu_black_24dp)
        findViewById<View>(R.id.include_write).visibility = View.GONE
        findViewById<View>(R.id.include_main).visibility = View.VISIBLE
        findViewById<TextView>(R.id.edit_mode).visibility = View.GONE
        findViewById<TextView>(R.id.main_title).text = "NOTE"
        EditMode = 0
    }

    /**
     * 1 means a share was added and is the default; DeleteNote sets 0 before a removal.
     */
    var chk_share = 1

    /**
     * Deletes by owner id and creation timestamp, so both must be set. An answer other than "1"
     * leaves the screen unchanged with no message.
     */
    inner class DeleteTask internal constructor() : AsyncTask<Void, String, String>() {

        override fun doInBackground(vararg params: Void): String? {
            val map = HashMap<String, String>()
            map["id"] = Now_id!!
            map["date_c"] = Now_date_c!!

            val url = NetworkUtils.buildUrl("delete.php", map)

            return NetworkUtils.getResponseFromHttpUrl(url).toString()

        }

        override fun onPreExecute() {

        }

        override fun onPostExecute(result: String) {

            if (result == "1") {
                ShowMemoTask().execute()
                // A delete started from the long-press popup happens on the list, so there is no
                // memo screen to close.
                if (!isLongClick)
                    Back_to_Main()

                Toast.makeText(applicationContext, "삭제되었습니다.",
                    Toast.LENGTH_LONG).show()

            }

        }

    }

    /**
     * Saves the open memo. For a shared memo already on the server, it first checks the server's
     * modified date against Now_date and stops with "collision" if another edit came in between.
     */
    inner class UploadTask : AsyncTask<Void, String, String>() {
        /**
         * Written on the background thread and read in onPostExecute, which AsyncTask makes
         * visible; it stays null on a collision.
         */
        var date : String? = null
        val activity: MainActivity get() = this@MainActivity

        override fun doInBackground(vararg params: Void): String? {

            val c = Calendar.getInstance()
            val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

            // A shared memo changed on the server since it was loaded is reported as a collision
            if (Now_date != null && Now_share != "" && Now_share != null) {
                val map = HashMap<String, String>()
                map["link"] = Now_link!!
                val url = NetworkUtils.buildUrl("search.php", map)
                val responseString = NetworkUtils.getResponseFromHttpUrl(url)
                val simpleJsonData = DataJSONUtils.getDataDataFromJSON(responseString)

                if (simpleJsonData != null) {
                    // An empty search result does not count as a collision, and the insert goes
                    // ahead.
                    if (simpleJsonData.size != 0 && simpleJsonData[0].memo_date != Now_date) {
                        // The server's text and date are kept for the merge dialog.
                        Collision_data = simpleJsonData[0].memo_cont
                        Collision_date = simpleJsonData[0].memo_date
                        return "collision"
                    }
                }
            }
            date = df.format(c.time)
            // Every field is dereferenced with !!, so the new-memo branch or cellClicked must have
            // set them. Unlike the other requests, this one is sent as a POST.
            val map = HashMap<String, String>()
            map["id"] = Now_id!!
            map["memo"] = Note!!.text.toString()
            map["date"] = date!!
            map["title"] = Now_title!!
            map["date_c"] = Now_date_c!!
            map["link"] = Now_link!!
            map["theme"] = Now_Theme!!


            return NetworkUtils.sendPostRequest(NetworkUtils.getBaseUrl() + "insert.php", map)
        }

        override fun onPreExecute() {

        }

        override fun onPostExecute(result: String?) {


            if (result == "1") {
               if(saveDirection == 0 || saveDirection == 1){
                    // The origins move to the saved text and title, so the next save or back press
                    // sees no change.
                    Now_note_origin = Note!!.text.toString()
                    Now_title_origin = Now_title
                    Toast.makeText(applicationContext, "저장되었습니다.",
                        Toast.LENGTH_LONG).show()
                    EditMode = 0
                    findViewById<TextView>(R.id.textView_read).text = Note!!.text
                    findViewById<EditText>(R.id.editText_write).visibility = View.GONE
                    findViewById<TextView>(R.id.textView_read).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.edit_mode).text = "수정 모드"
                    findViewById<FloatingActionButton>(R.id.fab).backgroundTintList = ColorStateList.valueOf(getColor(R.color.mainWhite))
                    findViewById<FloatingActionButton>(R.id.fab).setImageResource(R.drawable.ic_save_black_24dp)
                    // Calling hide() and then show() without the listener replays the FAB
                    // animation with the new icon, without flipping the alignment.
                    findViewById<FloatingActionButton>(R.id.fab).hide()
                    findViewById<FloatingActionButton>(R.id.fab).show()}
                else if(saveDirection == 2) {
                   Toast.makeText(applicationContext, "저장되었습니다.",
                       Toast.LENGTH_LONG).show()
                   Back_to_Main()
               }else if(saveDirection == 3) {
                   Toast.makeText(applicationContext, "자동 저장되었습니다.",
                       Toast.LENGTH_LONG).show()
                   Back_to_Main()
               }
                // Records the save time so the next collision check compares against this save;
                // this must happen before PushNotification reads it.
                Now_date = date!!
                // A notification is sent only when the memo has sharers; the text "null" from the
                // server counts as none.
                if (Now_share != "null" && Now_share != "" && Now_share != null)
                    PushNotification().execute()
                ShowMemoTask().execute()
            } else if (result == "collision") {
                // Shows the server's text and the local text side by side. Each button gets its
                // listener class, given this task and the dialog.
                val dialog = AlertDialog.Builder(this@MainActivity).create()
                val view: View = layoutInflater.inflate(R.layout.upload_collision_alert, null)
                dialog.setView(view)
                val theirs: TextView = view.findViewById(R.id.edit_theirs)
                val yours: TextView = view.findViewById(R.id.edit_yours)
                theirs.text = Collision_data
                yours.text = Note!!.text.toString()

                val mergeTheirs: Button = view.findViewById(R.id.merge_theirs)
                mergeTheirs.setOnClickListener (UploadTaskTheirsClickListener(this, theirs, dialog))

                val mergeYours: Button = view.findViewById(R.id.merge_yours)
                mergeYours.setOnClickListener ( UploadTaskYoursClickListener(this, yours, dialog))

                val mergeCancel: Button = view.findViewById(R.id.merge_cancel)
                mergeCancel.setOnClickListener (UploadTaskShowMemoClickListener(this, dialog))

                dialog.show()

            }

        }

    }

    /**
     * On a memo screen, chooses between auto-save (saveDirection 3), asking (2) and leaving at
     * once. On the list, it closes the search box first and only then falls back to the default
     * back action.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onBackPressed() {

        if (findViewById<BottomAppBar>(R.id.bottomAppBar).navigationIcon == null) {

            // The auto-save branch checks for changes only, not EditMode.
            if ( isAutoSave && (Now_note_origin != Note!!.text.toString() || Now_title_origin != Now_title || isThemeChange)) {
                saveDirection = 3
                UploadTask().execute()
            } else if (!isAutoSave && ((Now_note_origin != Note!!.text.toString() || Now_title_origin != Now_title || isThemeChange) && EditMode == 1)) {

                val builder = AlertDialog.Builder(this@MainActivity)
                builder.setTitle("메모를 저장하시겠습니까?")
                builder.setMessage("\n수정된 내용이 있습니다.\n\n저장하고 목록으로 이동하려면 저장을 누르세요.\n저장 안함을 누르면 변경된 내용이 저장되지 않습니다.")
                builder.setPositiveButton("저장", DialogInterface.OnClickListener { dialog, which ->
                    saveDirection = 2
                    UploadTask().execute()
                })
                builder.setNegativeButton("저장 안함", DialogInterface.OnClickListener { dialog, which ->
                    Back_to_Main()
                })

                builder.setNeutralButton("취소", OnBackPressedNoOpListener)
                builder.show()
            } else {
                Back_to_Main()
            }

        } else {
            if (findViewById<View>(R.id.Search_Box).visibility == View.VISIBLE) {
                // Clearing the query triggers the watcher, which restores the full list before the
                // box is hidden.
                findViewById<EditText>(R.id.search_editText).setText("")
                findViewById<View>(R.id.Search_Box).visibility = View.GONE
                findViewById<LinearLayout>(R.id.Toolbar).visibility = View.VISIBLE
            } else super.onBackPressed()
        }

    }

    /**
     * Registers the user with join.php. id, name and profile image must be set, while email and
     * token are sent only when present; the result is only logged.
     */
    inner class Sending_profile internal constructor() : AsyncTask<Void, String, String>() {

        override fun doInBackground(vararg params: Void): String? {
            val map = HashMap<String, String>()
            map["id"] = User_ID!!.toString()
            map["name"] = User_Name!!
            map["profile"] = User_Profile_image!!
            if (User_Email != null && User_Email != "")
                map["email"] = User_Email!!

            if (refreshedToken != null)
                map["token"] = refreshedToken!!

            val url = NetworkUtils.buildUrl("join.php", map)
            return NetworkUtils.getResponseFromHttpUrl(url)
        }

        override fun onPreExecute() {

        }

        override fun onPostExecute(result: String?) {
            if (result == "1") {
                Log.v("Join", "success!")
            }

        }

    }

    /**
     * Logs every failure case, so callers such as renew_Profile only need to override onSuccess.
     */
    private abstract inner class KakaoTalkResponseCallback<T> : TalkResponseCallback<T>() {

        override fun onFailure(errorResult: ErrorResult?) {
            Log.e("kakao callback", "failure : " + errorResult!!)
        }

        override fun onSessionClosed(errorResult: ErrorResult) {
            Log.e("kakao callback", "failure on session closed: $errorResult")
        }

        override fun onNotKakaoTalkUser() {
            Log.w("kakao callback", "not a KakaoTalk user")
        }

        override fun onNotSignedUp() {
            Log.e("kakao callback", "failure on not signedup")
        }
    }

    /**
     * Loads the user's memos with the refresh spinner showing, keeps the full array for search and
     * applies the saved sort.
     */
    inner class ShowMemoTask internal constructor() : AsyncTask<Void, String, Array<Data>?>() {

        override fun onPreExecute() {
            this@MainActivity.findViewById<SwipeRefreshLayout>(R.id.swipe_layout).setRefreshing(
                true)
        }

        override fun doInBackground(vararg params: Void): Array<Data>? {
            val map = HashMap<String, String>()
            // If User_ID is still null, this sends the text "null" as id.
            map["id"] = User_ID.toString()
            val url = NetworkUtils.buildUrl("show_memo.php", map)
            val responseString = NetworkUtils.getResponseFromHttpUrl(url)
            val simpleJsonData = DataJSONUtils.getDataDataFromJSON(responseString)

            return simpleJsonData
        }

        override fun onPostExecute(result: Array<Data>?) {

            if (result != null) {
                // Kept separately so Searching can filter the full list while the adapter shows
                // the filtered one.
                mMemoData_Origin = result
                mCellAdapter!!.setCellData(result)
                if(sort == 0)
                mCellAdapter!!.sortByDate_c()
                else
                    mCellAdapter!!.sortByDate()
            } else {
                Log.v("null", "NULL")
            }
            // The spinner is turned off in both branches, so a failed load does not leave it
            // spinning.
            this@MainActivity.findViewById<SwipeRefreshLayout>(R.id.swipe_layout).setRefreshing(
                false)
        }
    }


    /**
     * Builds the token from 16 random bytes, each printed as two lowercase hex digits, for 32
     * characters. For a Byte, %02x prints negatives as their unsigned value, so -1 becomes "ff".
     */
    private fun newMemoLink(): String {
        val bytes = ByteArray(16)
        SecureRandom().nextBytes(bytes)
        val hexString = StringBuilder()
        for (b in bytes) {
            hexString.append(String.format("%02x", b))
        }
        return hexString.toString()
    }

    /**
     * Hex MD5 digest of the string's UTF-8 bytes: 16 bytes, 32 characters. Masking with 0xFF makes
     * -1 print as "ff", and the loop pads single digits, so 10 becomes "a" and then "0a".
     */
    fun md5(s: String): String {
        val MD5 = "MD5"
        val digest = MessageDigest
            .getInstance(MD5)
        digest.update(s.toByteArray())
        val messageDigest = digest.digest()

        // Create Hex String
        val hexString = StringBuilder()
        for (aMessageDigest in messageDigest) {
            var h = Integer.toHexString(0xFF and aMessageDigest.toInt())
            while (h.length < 2)
                h = "0$h"
            hexString.append(h)
        }
        return hexString.toString()

    }

    /**
     * Shake cutoff in the units of onSensorChanged's speed formula.
     */
    private val SHAKE_THRESHOLD = 6000
    /**
     * SensorManager's index constants 0, 1 and 2, the same positions read through values[0] to
     * values[2].
     */
    private val DATA_X = SensorManager.DATA_X
    private val DATA_Y = SensorManager.DATA_Y
    private val DATA_Z = SensorManager.DATA_Z
    private var lastX = 0f
    private var lastY = 0f
    private var lastZ = 0f
    private var accelerormeterSensor: Sensor? = null
    private var x=0f;            private var y=0f;            private var z=0f
    private var speed=0f;        private var lastTime: Long = 0

    /**
     * Pairs with the registration in onStart, so the accelerometer is not read while the screen is
     * not visible.
     */
    override fun onStop(){
        super.onStop()
        if (sensorManager != null) {
            sensorManager!!.unregisterListener(this)
        }
    }

    /**
     * The server version found by UploadTask when a collision occurs; the merge dialog shows it.
     */
    var Collision_data: String? = null
    var Collision_date: String? = null

    var ad_UndoRedo: AlertDialog? = null
    private var sensorManager: SensorManager? = null
    /**
     * Samples at most once per 100 ms. speed is the change in x+y+z divided by the elapsed
     * milliseconds, times 10000, so a change of 70 over 110 ms gives about 6364, above 6000. The
     * first reading has a huge diffTime, since lastTime starts at 0, and so gives almost zero.
     */
    override fun onSensorChanged(event: SensorEvent) {

        if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
            val curTime = System.currentTimeMillis()
            val diffTime = curTime - lastTime
            if (diffTime > 100) {
                lastTime = curTime
                x = event.values[0]
                y = event.values[1]
                z = event.values[2]

                speed = Math.abs(x + y + z - lastX - lastY - lastZ) / diffTime * 10000

        // A shake while editing opens the undo/redo dialog
        if (speed > SHAKE_THRESHOLD && EditMode == 1) {
            // The same dialog is reused, with a freshly inflated layout each time it opens.
            if (!ad_UndoRedo!!.isShowing) {
                ad_UndoRedo!!.setTitle("흔들어서 수정하기")
                ad_UndoRedo!!.setMessage("원하는 작업을 선택하세요.")
                val view: View = layoutInflater.inflate(R.layout.undo_redo_alert, null)
                ad_UndoRedo!!.setView(view)
                ad_UndoRedo!!.show()
            }

        }

                // The last values are updated after the test, so the next sample is measured
                // against this one.
                lastX = event.values[DATA_X]
                lastY = event.values[DATA_Y]
                lastZ = event.values[DATA_Z]
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

    }

    fun Redo(v: View) {

        helper!!.redo()
    }

    /**
     * Undo acts only while the text differs from Now_note_origin, the last loaded or saved text.
     */
    fun Undo(v: View) {

        if (Note!!.text.toString() != Now_note_origin) {
            helper!!.undo()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(findViewById<EditText>(R.id.search_editText).windowToken, 0)
        }
        // The volume keys are taken over only in write mode with the VOLUME_EDIT preference on;
        // returning true stops the volume change. All other keys fall through.
        if (EditMode == 1 && isVolumeEdit) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {

                helper!!.redo()
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {

                if (Note!!.text.toString() != Now_note_origin) {

                    helper!!.undo()
                }

                return true;
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Two passes over the full list. The first counts case-insensitive matches in the title or
     * body, and the second copies them into a new array of that size. For example, a query "SHOP"
     * against a single memo titled "Shopping" gives counter 1. memo_name and memo_cont must be
     * non-null.
     */
    fun Searching(charText: String) {
        val lowerText = charText.toLowerCase()
        var counter = 0

        for (i in mMemoData_Origin!!.indices) {
            if (mMemoData_Origin!![i].memo_name!!.toLowerCase().contains(lowerText) ||
                mMemoData_Origin!![i].memo_cont!!.toLowerCase().contains(
                    lowerText)
            ) {
                counter++
            }
        }
        // Nine empty strings serve as placeholder values, overwritten field by field in the second
        // pass.
        val newdata = Array<Data>(counter) { Data("", "", "", "", "", "", "", "", "") }

        counter = 0
        for (i in mMemoData_Origin!!.indices) {
            if (mMemoData_Origin!![i].memo_name!!.toLowerCase().contains(lowerText) ||
                mMemoData_Origin!![i].memo_cont!!.toLowerCase().contains(
                    lowerText)
            ) {
                newdata[counter].memo_id = mMemoData_Origin!![i].memo_id
                newdata[counter].memo_date = mMemoData_Origin!![i].memo_date
                newdata[counter].memo_date_c = mMemoData_Origin!![i].memo_date_c
                newdata[counter].memo_name = mMemoData_Origin!![i].memo_name
                newdata[counter].memo_cont = mMemoData_Origin!![i].memo_cont
                newdata[counter].memo_share = mMemoData_Origin!![i].memo_share
                newdata[counter].memo_link = mMemoData_Origin!![i].memo_link
                newdata[counter].memo_permission = mMemoData_Origin!![i].memo_permission
                newdata[counter].memo_theme = mMemoData_Origin!![i].memo_theme
                counter++
            }
        }
        mCellAdapter!!.cellData = newdata
    }

    fun CheckSharerEdit() {
    }

    /**
     * Reveals the MainFrame hidden in onStart once the fingerprint check passes.
     */
    override fun success() {
        val frame: FrameLayout = findViewById(R.id.MainFrame)
        frame.visibility = View.VISIBLE
        Toast.makeText(this, "잠금이 해제되었습니다.",
            Toast.LENGTH_SHORT).show()
    }

    /**
     * Only a toast is shown; the MainFrame stays hidden.
     */
    override fun fail() {
        Toast.makeText(this, "인증 실패",
            Toast.LENGTH_SHORT).show()
    }


}
