/*
 * Screen that collects a user name, email and client code, asks for confirmation, and then sends a
 * password-reset request on a background thread. One text watcher on all three fields keeps the
 * send button enabled only while every field holds at least one character. Pressing send copies
 * the trimmed field values into user, email and client. The confirmation message and the request
 * both read these copies, so setData must run before askForSend. When a global default client is
 * set, the client field is filled with it and hidden, and the progress dialog is shown before the
 * thread starts and dismissed on the UI thread afterwards or in onDestroy.
 */
package com.obrovio.core.activities

import android.app.ProgressDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.obrovio.core.R
import com.obrovio.core.globals.Global
import com.obrovio.core.managers.LanguageManager
import com.obrovio.core.managers.ServiceManager
import com.obrovio.webservice.rest.request.ResetPasswordRequest

class ResetPasswordActivity : AppCompatActivity() {
    /**
     * The views are looked up lazily, so they resolve only after setContentView in onCreate;
     * touching one earlier would make the non-null cast fail.
     */
    private val editUser: EditText by lazy { findViewById(R.id.edit_user) as EditText }
    private val editEmail: EditText by lazy { findViewById(R.id.edit_email) as EditText }
    private val editClient: EditText by lazy { findViewById(R.id.edit_client) as EditText }
    private val buttonSend: Button by lazy { findViewById(R.id.button_send) as Button }

    /**
     * Holds the dialog only while a send is running, so hideSendingProgress can dismiss it; null
     * otherwise.
     */
    private var progressDialog: ProgressDialog? = null

    /**
     * Trimmed copies of the three fields, taken by setData when send is pressed.
     */
    private var user = ""
    private var email = ""
    private var client = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_reset_password)

        val toolbar = findViewById(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        setTitle(LanguageManager.getText("ResetPassword"))

        init()
    }

    override fun onDestroy() {
        hideSendingProgress()

        super.onDestroy()
    }

    /**
     * Returns true for every item, so any selection counts as handled, but only the home/up item
     * closes the screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> this.finish()
        }

        return true
    }

    private fun init() {
        val header = findViewById(R.id.header) as TextView
        header.setText(LanguageManager.getText("ResetPasswordHeader"))

        // User

        editUser.hint = LanguageManager.getText("ResetPasswordUser")
        editUser.addTextChangedListener(textWatcher)

        // Email

        editEmail.hint = LanguageManager.getText("ResetPasswordEmail")
        editEmail.addTextChangedListener(textWatcher)

        // Client

        editClient.hint = LanguageManager.getText("ResetPasswordClient")
        editClient.addTextChangedListener(textWatcher)

        // Send

        buttonSend.text = LanguageManager.getText("ResetPasswordSend")
        // All fields start empty, so the button starts disabled.
        buttonSend.isEnabled = canSend()
        buttonSend.setOnClickListener { beginSend() }

        // Default client

        if (Global._DefaultClient.length > 0) {
            editClient.setText(Global._DefaultClient)
            editClient.visibility = View.GONE
            editEmail.imeOptions = EditorInfo.IME_ACTION_DONE
        }
    }

    private fun beginSend() {
        setData()

        askForSend()
    }

    private fun setData() {
        user = editUser.text.toString().trim()
        email = editEmail.text.toString().trim()
        client = editClient.text.toString().trim()
    }

    /**
     * Both buttons dismiss the dialog, but only OK calls send.
     */
    private fun askForSend() {
        AlertDialog.Builder(this)
                .setTitle(LanguageManager.getText("ResetPasswordConfirm"))
                .setMessage(confirmationMessage)
                .setPositiveButton(LanguageManager.getText("OK"))
                    { dialog, id ->
                        send()

                        dialog.dismiss()
                    }
                .setNegativeButton(LanguageManager.getText("Cancel"))
                    { dialog, id ->
                        dialog.dismiss()
                    }
                .show()
    }

    /**
     * Lines are joined with CRLF. The client line is added only when there is no default client,
     * because otherwise the client field is hidden and its value is the default.
     */
    private val confirmationMessage: String
        get() {
            var message = (LanguageManager.getText("ResetPasswordCheckInfo") + "\r\n\r\n"
                    + LanguageManager.getText("ResetPasswordUser") + ": " + user + "\r\n"
                    + LanguageManager.getText("ResetPasswordEmail") + ": " + email)

            if (Global._DefaultClient.length == 0)
                message += "\r\n" + LanguageManager.getText("ResetPasswordClient") + ": " + client

            return message
        }

    /**
     * The network call runs off the UI thread and every view change is posted back with
     * runOnUiThread. The success dialog is skipped if the activity was destroyed meanwhile, and a
     * failure shows the exception message as a long toast. The finally block posts the dismissal
     * after the success or error post.
     */
    private fun send() {
        showSendingProgress()

        Thread(Runnable {
            try {
                ServiceManager.resetPassword(ResetPasswordRequest(client, user, email))

                runOnUiThread { if (!isDestroyed) showSuccess() }
            } catch (e: Exception) {
                runOnUiThread { Toast.makeText(applicationContext, e.message, Toast.LENGTH_LONG).show() }
            } finally {
                runOnUiThread { hideSendingProgress() }
            }
        }).start()
    }

    /**
     * Each call builds a new dialog and replaces the stored reference.
     */
    private fun showSendingProgress() {
        val progressDialog = ProgressDialog(this)

        progressDialog.setTitle(LanguageManager.getText("ResetPasswordSent"))
        progressDialog.setMessage(LanguageManager.getText("ResetPasswordSendingInfo"))
        progressDialog.show()

        this.progressDialog = progressDialog
    }

    /**
     * Does nothing when no dialog is held, so the finally block and onDestroy together dismiss a
     * dialog at most once.
     */
    private fun hideSendingProgress() {
        if (progressDialog != null) {
            progressDialog!!.dismiss()
            progressDialog = null
        }
    }

    private fun showSuccess() {
        AlertDialog.Builder(this)
                .setTitle(LanguageManager.getText("ResetPassword"))
                .setMessage(LanguageManager.getText("ResetPasswordSuccess"))
                .setPositiveButton(android.R.string.ok)
                    { dialog, id ->
                        dialog.dismiss()

                        finish()
                    }
                .show()
    }

    /**
     * Compares raw lengths before any trimming, so a field holding only spaces counts as filled.
     */
    private fun canSend(): Boolean {
        return (editUser.text.length > 0
            && editEmail.text.length > 0
            && editClient.text.length > 0)
    }

    /**
     * Only onTextChanged acts: it recomputes the button state after every edit in any of the three
     * fields.
     */
    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            // empty
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            buttonSend.isEnabled = canSend()
        }

        override fun afterTextChanged(s: Editable) {
            // empty
        }
    }
}
