package dialogs

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.landscape.MainFragment
import locale.Localizer
import rs.lib.mp.event.Signal
import store.ChoiceResult
import yo.app.R
import yo.app.view.ads.RewardedVideo

/**
 * An offer dialog: image, message, trial days, and the unlock, rewarded-video and select buttons,
 * plus Close. Unlock opens the purchase flow for [source] and keeps the dialog. The rewarded video
 * closes the dialog as a choice: its result goes to the rewarded-result action, and the dismiss
 * action is skipped. Any other dismissal runs the dismiss action. onClose follows every dismissal.
 */
class OptionDialog(
    private val fragment: MainFragment,
    private val title: String,
    private val message: String?,
    private val source: Int
) {
    val onClose = Signal<Any?>()
    lateinit var dialog: AlertDialog
        private set
    private var isTrialOver = false
    private var trialDaysCounter = -1
    private var imageId = -1
    private var fullVersionText: String? = null
    private var unlockButtonText: String? = null
    private var isRewardedVideoEnabled = false
    private var rewardedButtonText: String? = null
    private var onRewardedResult: ((ChoiceResult) -> Unit)? = null
    private var isCancelable = true
    private var isCanceledOnTouchOutside = true
    private var isSelectButtonVisible = false
    private var selectButtonText: String? = null
    private var onSelect: (() -> Unit)? = null
    private var onDismissAction: (() -> Unit)? = null
    private var isChoiceMade = false

    fun setTrialOver(value: Boolean) {
        isTrialOver = value
    }

    fun setTrialDaysCounter(days: Int) {
        trialDaysCounter = days
    }

    /**
     * -1 shows no image.
     */
    fun setImageId(id: Int) {
        imageId = id
    }

    fun setFullVersionText(text: String) {
        fullVersionText = text
    }

    fun setUnlockButtonText(text: String) {
        unlockButtonText = text
    }

    fun enableRewardedVideo() {
        isRewardedVideoEnabled = true
    }

    fun setRewardedButtonText(text: String) {
        rewardedButtonText = text
    }

    fun setOnRewardedResult(action: (ChoiceResult) -> Unit) {
        onRewardedResult = action
    }

    fun setCancelable(value: Boolean) {
        isCancelable = value
    }

    fun setCanceledOnTouchOutside(value: Boolean) {
        isCanceledOnTouchOutside = value
    }

    fun setSelectButtonVisible(value: Boolean) {
        isSelectButtonVisible = value
    }

    fun setSelectButtonText(text: String) {
        selectButtonText = text
    }

    fun setOnSelect(action: () -> Unit) {
        onSelect = action
    }

    fun setOnDismissAction(action: () -> Unit) {
        onDismissAction = action
    }

    /**
     * [onShown] runs once the dialog is on screen.
     */
    fun show(onShown: () -> Unit) {
        val activity = fragment.requireActivity()
        val view = LayoutInflater.from(activity).inflate(R.layout.option_dialog, null)
        val imageView = view.findViewById<ImageView>(R.id.option_image)
        if (imageId > 0) {
            imageView.setImageResource(imageId)
        } else {
            imageView.visibility = View.GONE
        }
        setText(view.findViewById(R.id.option_message), message)
        val daysText = when {
            isTrialOver -> Localizer.translate("The trial is over")
            trialDaysCounter >= 0 -> Localizer.format("Trial days left: {0}", trialDaysCounter)
            else -> null
        }
        setText(view.findViewById(R.id.option_days), daysText)
        setText(view.findViewById(R.id.option_full_version), fullVersionText)

        val unlockButton = view.findViewById<Button>(R.id.option_unlock)
        setText(unlockButton, unlockButtonText)
        unlockButton.setOnClickListener { fragment.showSubscription(source) }

        val rewardedButton = view.findViewById<Button>(R.id.option_rewarded)
        setText(rewardedButton, if (isRewardedVideoEnabled) rewardedButtonText else null)
        rewardedButton.setOnClickListener { showRewardedVideo() }

        val selectButton = view.findViewById<Button>(R.id.option_select)
        setText(selectButton, if (isSelectButtonVisible) selectButtonText else null)
        selectButton.setOnClickListener { onSelect?.invoke() }

        val dialog = AlertDialog.Builder(activity)
            .setTitle(title)
            .setView(view)
            .setNegativeButton(Localizer.translate("Close"), null)
            .setCancelable(isCancelable)
            .create()
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside)
        dialog.setOnShowListener { onShown() }
        dialog.setOnDismissListener {
            if (!isChoiceMade) {
                onDismissAction?.invoke()
            }
            onClose.dispatch()
        }
        this.dialog = dialog
        dialog.show()
    }

    /**
     * The dialog is hidden while the video plays, then closed with the video's result.
     */
    private fun showRewardedVideo() {
        dialog.hide()
        RewardedVideo.show(fragment.requireActivity(), "landscape_trial") { outcome: RewardedVideo.Outcome ->
            val result = when (outcome) {
                RewardedVideo.Outcome.REWARDED -> ChoiceResult(ChoiceResult.REWARDED, REWARDED_DAYS)
                RewardedVideo.Outcome.CLOSED -> ChoiceResult(ChoiceResult.CLOSED, 0)
                RewardedVideo.Outcome.NOT_AVAILABLE -> ChoiceResult(ChoiceResult.NOT_AVAILABLE, 0)
            }
            isChoiceMade = true
            dialog.dismiss()
            onRewardedResult?.invoke(result)
        }
    }

    private fun setText(view: TextView, text: String?) {
        view.text = text
        view.visibility = if (text == null) View.GONE else View.VISIBLE
    }

    companion object {
        /**
         * Days of use a watched video gives, as the offer text says.
         */
        const val REWARDED_DAYS = 3
    }
}
