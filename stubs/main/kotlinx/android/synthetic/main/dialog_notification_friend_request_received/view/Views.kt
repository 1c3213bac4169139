// Stand-in for the kotlin-android-extensions plugin's view properties (the plugin is Gradle-only and
// gone since Kotlin 1.8): the views of dialog_notification_friend_request_received that its banner reads.
package kotlinx.android.synthetic.main.dialog_notification_friend_request_received.view

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.sellerex.id.R

val View.gameIconView: ImageView get() = findViewById(R.id.gameIconView)
val View.logoImageView: ImageView get() = findViewById(R.id.logoImageView)
val View.messageTextView: TextView get() = findViewById(R.id.messageTextView)
val View.timestampTextView: TextView get() = findViewById(R.id.timestampTextView)
val View.rejectButton: Button get() = findViewById(R.id.rejectButton)
val View.acceptButton: Button get() = findViewById(R.id.acceptButton)
val View.okButton: Button get() = findViewById(R.id.okButton)
