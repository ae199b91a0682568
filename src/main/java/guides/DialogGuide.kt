package guides

import app.guide.AndroidGuideController

/**
 * A guide that shows its dialogs from doStart() and finishes when the user is done with them.
 */
abstract class DialogGuide(controller: AndroidGuideController) : Guide(controller)
