/*
 * For each plain file in the "landscapes" folder of the app's external files, the task creates a
 * document of the same name under the root of the picked tree, copies the bytes and deletes the
 * source. isRequired() reports whether any such file is still there.
 */
package migration

import android.net.Uri
import android.provider.DocumentsContract
import host.App
import rs.lib.mp.RsError
import rs.lib.mp.task.Task
import yo.lib.mp.model.landscapeStorage
import yo.lib.mp.model.storage.YoStorage
import java.io.File

/**
 * Moves the landscapes of the old landscape folder (app external files, "landscapes") into the
 * storage folder the user picked.
 */
class LandscapeMigrationTask : Task() {
    override fun doStart() {
        val context = App.get()
        // The folder was picked before the migration starts
        val treeUri = Uri.parse(checkNotNull(YoStorage.landscapeStorage.folderUri))
        val resolver = context.contentResolver
        // New documents go under the tree's root document.
        val parent = DocumentsContract.buildDocumentUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri))
        try {
            for (file in legacyFiles()) {
                val document = DocumentsContract.createDocument(resolver, parent, "application/octet-stream", file.name)
                    ?: throw IllegalStateException("Cannot create " + file.name)
                val output = resolver.openOutputStream(document) ?: throw IllegalStateException("Cannot write " + file.name)
                // Both streams are closed before the source file is deleted.
                output.use { out -> file.inputStream().use { it.copyTo(out) } }
                // A file is deleted only after its full copy. Files moved before a failure stay
                // moved, and the rest are left for a later run.
                file.delete()
            }
        } catch (e: Exception) {
            // Any exception ends the task with an error, and done() is then not reached.
            errorFinish(RsError("migration", "Landscape migration failed: " + e.message))
            return
        }
        done()
    }

    companion object {
        private fun legacyFiles(): List<File> {
            val dir = File(App.get().getExternalFilesDir(null), "landscapes")
            // listFiles() gives null when the folder is missing or unreadable, which becomes an
            // empty list.
            return dir.listFiles()?.filter { it.isFile } ?: emptyList()
        }

        /**
         * Stays true while any file remains, including after a partial failure.
         */
        fun isRequired(): Boolean = legacyFiles().isNotEmpty()
    }
}
