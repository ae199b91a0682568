/*
 * Keeps the content given to the setters and builds a new AlertDialog from the guide_dialog layout
 * on each show(). The dialog property exposes the dialog that is on screen, and dispose()
 * dismisses it.
 */
package popup

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import yo.app.R

/**
 * A guide step: title, image, message, details and one button. It is not cancelable, so the guide
 * goes on only through its button.
 */
class GuideDialog(private val activity: Activity) {
    private var title: String? = null
    private var message: CharSequence? = null
    private var details: String? = null
    private var buttonText: String? = null
    private var imageName: String? = null
    private var onButtonClick: (() -> Unit)? = null
    /**
     * Set by show(); null before the first show() and after dispose().
     */
    var dialog: AlertDialog? = null
        private set

    fun setTitle(title: String) {
        this.title = title
    }

    fun setMessage(message: CharSequence) {
        this.message = message
    }

    fun setDetails(details: String) {
        this.details = details
    }

    fun setButtonText(text: String) {
        buttonText = text
    }

    /**
     * The image is a drawable resource found by its name.
     */
    fun setImageName(name: String) {
        imageName = name
    }

    fun setOnButtonClick(action: () -> Unit) {
        onButtonClick = action
    }

    /**
     * The fields are read only once, here, so a setter called after show() does not change the
     * dialog already on screen.
     */
    fun show() {
        val view = LayoutInflater.from(activity).inflate(R.layout.guide_dialog, null)
        val imageView = view.findViewById<ImageView>(R.id.guide_image)
        // getIdentifier returns 0 for an unknown name. With no image name, or a name that matches
        // no drawable, the image view is hidden rather than left empty.
        val imageId = imageName?.let { activity.resources.getIdentifier(it, "drawable", activity.packageName) } ?: 0
        if (imageId != 0) {
            imageView.setImageResource(imageId)
        } else {
            imageView.visibility = View.GONE
        }
        view.findViewById<TextView>(R.id.guide_message).text = message
        val detailsView = view.findViewById<TextView>(R.id.guide_details)
        detailsView.text = details
        // Null details hide the details row; the message row is always shown, even when the
        // message is null.
        detailsView.visibility = if (details == null) View.GONE else View.VISIBLE
        val button = view.findViewById<Button>(R.id.guide_button)
        button.text = buttonText
        // A click only runs the action and does not close the dialog, which stays open until
        // something dismisses it, such as dispose().
        button.setOnClickListener { onButtonClick?.invoke() }
        val dialog = AlertDialog.Builder(activity)
            .setTitle(title)
            .setView(view)
            .setCancelable(false)
            .create()
        this.dialog = dialog
        dialog.show()
    }

    fun dispose() {
        dialog?.dismiss()
        dialog = null
    }
}
