/*
 * Shows and edits the app's note settings: sort order, a lock that needs a password, auto-save and
 * volume-edit toggles, all kept in the "NOTE_INFO" preferences. onCreate reads those preferences
 * to set the radio buttons and switches, then attaches listeners that write each change back
 * through one shared editor and commit it at once. The lock switch first opens a password dialog,
 * and the lock flag is set to true only after a non-empty password is confirmed. A background
 * thread loads the store page to show the latest published version, and click handlers open the
 * store or a prefilled support email.
 */
package com.bean.note

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import org.jsoup.Jsoup
import java.io.IOException

class SettingsActivity : AppCompatActivity() {

    /**
     * pref and editor are assigned at the start of onCreate and then used by every listener and by
     * the email handlers, so none of those may run before onCreate.
     */
    private var pref: SharedPreferences? = null
    var editor: SharedPreferences.Editor? = null
    /**
     * Holds the default preferences and is filled only when a password is confirmed in the lock
     * dialog.
     */
    var mSharedPreferences: SharedPreferences? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        //Set Status Bar Color
        val view = this.window.decorView
        // On API 23 and above, the light-status-bar flag turns the icons dark so they stay visible
        // on the white bar. That flag is not available on API 21–22, so those versions get a black
        // bar instead, and below 21 the bar colour is left as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (view != null) {
                view.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                window.statusBarColor = Color.parseColor("#ffffff")
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.BLACK
        }

        //Acquire preference and editor
        pref = getSharedPreferences("NOTE_INFO", MODE_PRIVATE)
        // One editor is shared by all the listeners, and each put is followed by commit, which
        // writes synchronously.
        editor = pref!!.edit()

        //Set Default value of UI
        if (pref!!.getInt("SORT", 0) == 0) {
            val radioButton: RadioButton = findViewById(R.id.radioButton)
            radioButton.isChecked = true
        } else {
            val radioButton2: RadioButton = findViewById(R.id.radioButton2)
            radioButton2.isChecked = true
        }

        // The switch states are restored before their listeners are attached further down, so
        // restoring a checked lock switch does not open the password dialog.
        if (pref!!.getBoolean("FINGERPRINT_LOCK", false)) {
            findViewById<Switch>(R.id.switch1).isChecked = true
        } else {
            findViewById<Switch>(R.id.switch1).isChecked = false
        }

        if (pref!!.getBoolean("AUTO_SAVE", false)) {
            findViewById<Switch>(R.id.switch2).isChecked = true
        } else {
            findViewById<Switch>(R.id.switch2).isChecked = false
        }

        if (pref!!.getBoolean("VOLUME_EDIT", false)) {
            findViewById<Switch>(R.id.switch3).isChecked = true
        } else {
            findViewById<Switch>(R.id.switch3).isChecked = false
        }

        // The listener is attached after the stored sort choice is checked, so restoring it does
        // not write SORT again.
        findViewById<RadioGroup>(R.id.radioGroup).setOnCheckedChangeListener(mRadioCheck)


        //Check app's version
        try {
            // If the package lookup throws NameNotFoundException, the version view keeps its
            // layout text.
            val pInfo: PackageInfo = getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA)
            val version = pInfo.versionName
            val version_view: TextView = findViewById(R.id.version)
            version_view.text = version
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        //Check market version
        val version_view_new: TextView = findViewById(R.id.version_new)
        // This placeholder stays visible until the background lookup returns.
        version_view_new.text = "확인 중"


        /*
          Market version = DOM 크롤링.
         */
        Thread(Runnable {
            // The network request has to run off the main thread, and the note.store system
            // property can replace the store URL. A null result is passed to the TextView as it
            // is.
            val newVersion = getMarketVersion(System.getProperty("note.store", "https://play.google.com/store/apps/details?id=com.bean.note"))

            // Views may only be changed on the UI thread, so the result is posted back there.
            runOnUiThread {
                version_view_new.text = newVersion
            }
        }).start()

        //Diagnose each switch
        findViewById<Switch>(R.id.switch1).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                val passwordView = layoutInflater.inflate(R.layout.password_alert, null)
                val textPassword = passwordView.findViewById<EditText>(R.id.pText)
                val alertDialog = AlertDialog.Builder(this@SettingsActivity)
                        .setView(passwordView)
                        .setTitle("암호를 설정해주세요.")
                        .setMessage("\n지문인식을 사용하기 위해 먼저 암호를 설정해주세요.\n\n암호로도 노트 잠금을 풀 수 있습니다.\n")
                        .setPositiveButton("확인", null)
                        .setNegativeButton("취소", null)
                        .setCancelable(false)
                        .create()
                // The builder gives both buttons null listeners and the real ones are set here,
                // because a builder listener would always close the dialog. Setting them here lets
                // an empty password keep the dialog open.
                alertDialog.setOnShowListener { //Positive button 커스터마이즈
                    val button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    //Positive Button 눌렀을 때의 액션
                    val action = View.OnClickListener {
                        // For example, an empty field shows a toast and leaves the dialog open
                        // with the switch still on, while "1234" is saved under password_num and
                        // FINGERPRINT_LOCK becomes true.
                        if (textPassword.text.toString() != "") {

                            //Note: SharedPreferences is used to store userPassword.
                            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this@SettingsActivity)
                            val mSharedPreferencesEditor = mSharedPreferences!!.edit()
                            mSharedPreferencesEditor.putString("password_num", textPassword.text.toString())
                            mSharedPreferencesEditor.commit()

                            editor!!.putBoolean("FINGERPRINT_LOCK", true)
                            editor!!.commit()

                            Toast.makeText(this@SettingsActivity, "잠금이 설정되었습니다.", Toast.LENGTH_SHORT).show()
                            alertDialog.dismiss()
                        } else {
                            Toast.makeText(this@SettingsActivity, "암호를 입력해주세요.", Toast.LENGTH_SHORT).show()
                        }
                    }
                    button.setOnClickListener(action)
                    //Negative button 커스터마이즈
                    val button2 = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                    //Negative button 클릭할 때의 액션
                    button2.setOnClickListener {
                        // Unchecking the switch runs its listener again with isChecked false,
                        // which writes FINGERPRINT_LOCK false.
                        alertDialog.dismiss()
                        //switch1 off 해야함.
                        findViewById<Switch>(R.id.switch1).isChecked = false
                    }
                }
                alertDialog.show()
            } else {
                // Turning the lock off clears only the flag, and any saved password stays in the
                // default preferences.
                editor!!.putBoolean("FINGERPRINT_LOCK", false)
                editor!!.commit()
            }
        }
        // The stored AUTO_SAVE value simply mirrors isChecked and is committed on every change.
        findViewById<Switch>(R.id.switch2).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                //AUTO SAVE
                editor!!.putBoolean("AUTO_SAVE", true)
                editor!!.commit()
            } else {
                //NO AUTO SAVE
                editor!!.putBoolean("AUTO_SAVE", false)
                editor!!.commit()
            }
        }
        // VOLUME_EDIT is handled the same way as AUTO_SAVE and mirrors the switch state.
        findViewById<Switch>(R.id.switch3).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                //VOLUME EDIT ENABLED
                editor!!.putBoolean("VOLUME_EDIT", true)
                editor!!.commit()
            } else {
                //VOLUME EDIT DISABLED
                editor!!.putBoolean("VOLUME_EDIT", false)
                editor!!.commit()
            }
        }
    }

    var mRadioCheck: RadioGroup.OnCheckedChangeListener = object : RadioGroup.OnCheckedChangeListener {
        override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
            // Only radioGroup is handled, and a checked id other than the two buttons writes
            // nothing.
            when (group.id) {
                R.id.radioGroup ->
                    when (checkedId) {
                        R.id.radioButton -> {
                            editor!!.putInt("SORT", 0)
                            editor!!.commit()
                        }
                        R.id.radioButton2 -> {
                            editor!!.putInt("SORT", 1)
                            editor!!.commit()
                        }
                    }
            }
        }
    }

    //Parse version from Google Play Store.
    fun getMarketVersion(packageName: String): String? {
        // Loads the page at the given URL and pairs the two CSS selections by index: if the first
        // selection's element at position i reads "Current Version", the text at position i of the
        // second selection is returned. It returns null when no label matches or when the request
        // throws IOException.
        try {
            val doc = Jsoup.connect(packageName).get()
            val elements = doc.select(".BgcNfc")
            val elements2 = doc.select("div.hAyfc div span.htlgb")

            for (i in 0 until elements.size) {
                if (elements[i].text() == "Current Version") {
                    return elements2[i].text()
                }
            }
            return null
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Tries the market: scheme first, which needs an app that can handle it, and falls back to the
     * web URL when no activity handles it.
     */
    fun Update(v: View) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
    }

    fun Wonbin(v: View) {
        // Builds a send intent with one fixed recipient, a fixed subject and a body that starts
        // with the ID stored in NOTE_INFO, or "Error!" when no ID is stored.
        val it = Intent(Intent.ACTION_SEND)
        it.type = "plain/text"
        it.putExtra(Intent.EXTRA_EMAIL, arrayOf<String>("contact1@mail.example"))
        it.putExtra(Intent.EXTRA_SUBJECT, "[ NOTE 앱 문의 ]")
        it.putExtra(Intent.EXTRA_TEXT, "ID: " + pref!!.getString("ID", "Error!") + "\n\n문의 사항: ")
        startActivity(it)
    }

    fun Hanvit(v: View) {
        // Builds the same message as Wonbin, but for a different recipient.
        val it = Intent(Intent.ACTION_SEND)
        it.type = "plain/text"
        it.putExtra(Intent.EXTRA_EMAIL, arrayOf<String>("contact2@mail.example"))
        it.putExtra(Intent.EXTRA_SUBJECT, "[ NOTE 앱 문의 ]")
        it.putExtra(Intent.EXTRA_TEXT, "ID: " + pref!!.getString("ID", "Error!") + "\n\n문의 사항: ")
        startActivity(it)
    }
}
