/*
 * A login screen that skips straight to the main screen when a Kakao session is already open;
 * otherwise its button opens one first.
 */
package com.bean.note

import android.content.Intent
import android.os.Bundle
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import com.kakao.auth.Session

class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        findViewById<Button>(R.id.login_button).setOnClickListener {
            Session.getCurrentSession().open()
            redirectMainActivity()
        }
        if (Session.getCurrentSession().isOpened) {
            redirectMainActivity()
        }
    }

    private fun redirectMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        // finish() removes the login screen, so Back from the main screen does not come back here.
        finish()
    }
}
