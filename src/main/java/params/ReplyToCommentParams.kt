/*
 * Turns a comment and the landscape card it belongs to into a JSON string and back. toJsonString
 * writes the comment and the item's fields under fixed keys, and parse reads them back into a new
 * LandscapeItem.
 */
package params

import catalog.LandscapeItem
import org.json.JSONObject

/**
 * The comment to answer on a landscape card. It travels in organizer params as a JSON string.
 */
class ReplyToCommentParams(val comment: String?, val landscapeItem: LandscapeItem) {
    fun toJsonString(): String {
        val json = JSONObject()
        // A null comment leaves the key out, because JSONObject.put with a null value removes the
        // key; parse reads a missing key back as null through isNull.
        json.put("comment", comment)
        json.put("category", landscapeItem.category)
        json.put("id", landscapeItem.id)
        json.put("name", landscapeItem.name)
        json.put("thumbnailUrl", landscapeItem.thumbnailUrl)
        json.put("enabled", landscapeItem.isEnabled())
        return json.toString()
    }

    companion object {
        /**
         * Throws JSONException when the text is not JSON or when category, id, name or enabled is
         * missing.
         */
        fun parse(text: String): ReplyToCommentParams {
            val json = JSONObject(text)
            val item = LandscapeItem(json.getString("category"), json.getString("id"))
            item.name = json.getString("name")
            item.thumbnailUrl = if (json.isNull("thumbnailUrl")) null else json.getString("thumbnailUrl")
            item.setEnabled(json.getBoolean("enabled"))
            val comment = if (json.isNull("comment")) null else json.getString("comment")
            return ReplyToCommentParams(comment, item)
        }
    }
}
