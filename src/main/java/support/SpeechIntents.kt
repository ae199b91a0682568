/*
 * Builds the intent that opens the system speech recognizer.
 */
package support

import android.content.Intent
import android.speech.RecognizerIntent

object SpeechIntents {
    fun createRecognizerIntent(): Intent {
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        // The free-form model is meant for open speech rather than search phrasing.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        return intent
    }
}
