/*
 * Gson model of an upload result: content and process ids, process status (in processState), and
 * counts of valid sentences and remaining words.
 */
package quavanix.api.response

import com.google.gson.annotations.SerializedName

class UploadContentResponse (
	@SerializedName("content_id") var contentId:Int,
	@SerializedName("process_id") var processId:String,
	@SerializedName("process_status") var processState:String,
	@SerializedName("valid_sentences") var validSentences:Int,
	@SerializedName("remaining_words") var remainingWords:Int
)
