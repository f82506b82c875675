/*
 * Builds an email intent with a recipient, an optional subject and a body, and adds an optional
 * text attachment written to support.txt in the cache directory. It then opens the system chooser.
 * The attachment is exposed as a FileProvider content URI, or as a plain file URI when the
 * installer package name matches the hardcoded store name.
 */
package es.calrerio.support

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log
import androidx.core.content.FileProvider
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter

class Share {
    /**
     * Sent as the body whenever the caller's body is null or empty.
     */
    private val defaultEmailBodyString = "Support email."

    fun composeEmail(unityActivity: Activity, to: String, subject: String, body: String?, attachment: String?, activityTitle: String?) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(to))
        // An empty subject leaves EXTRA_SUBJECT unset.
        if (subject.isNotEmpty()) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        }
        intent.putExtra(Intent.EXTRA_TEXT, if (body.isNullOrEmpty()) defaultEmailBodyString else body)

        // ACTION_SEND carries the extras, while the mailto ACTION_SENDTO selector decides which
        // apps can handle the intent.
        intent.type = "message/rfc822"
        intent.data = Uri.parse("mailto:")
        intent.selector = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse("mailto:")
        }

        // A null or empty attachment skips the file and the stream extra entirely.
        if (!attachment.isNullOrEmpty()) {
            val packageManager = unityActivity.packageManager
            val installerPackageName = packageManager.getInstallerPackageName(unityActivity.packageName)
            // Amazon store installs get a plain file URI instead of a FileProvider URI
            val isNotAmazon = installerPackageName != "com.amazon.venezia"

            try {
                val logFile = File(unityActivity.cacheDir, "support.txt")
                // Each call overwrites the same support.txt, and use closes the writer even if the
                // write fails.
                BufferedWriter(OutputStreamWriter(FileOutputStream(logFile), "UTF-8")).use { writer ->
                    writer.write(attachment)
                }

                if (isNotAmazon) {
                    // The authority must match a provider declared as packageName plus
                    // ".fileprovider". Otherwise getUriForFile throws, the catch below handles it,
                    // and the email goes out without an attachment.
                    val logUri: Uri = FileProvider.getUriForFile(unityActivity, "${unityActivity.packageName}.fileprovider", logFile)
                    intent.putExtra(Intent.EXTRA_STREAM, logUri)
                } else {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(logFile))
                }

                // Lets the receiving app read the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } catch (e: Exception) {
                // Failures are only logged, and the chooser still opens.
                Log.e("Unity", "Error creating attachment: ${e.message}\n" +
                        TextUtils.join("\n", e.stackTrace))
            }
        }
        // EXTRA_TITLE is added only on Q and later, and only for a non-null title.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && activityTitle != null) {
            intent.putExtra(Intent.EXTRA_TITLE, activityTitle)
        }
        unityActivity.startActivity(Intent.createChooser(intent, activityTitle))
    }
}
