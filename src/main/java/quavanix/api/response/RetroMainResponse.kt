/*
 * Top-level response: a code string, a message string, and data holding the RES wrapper.
 */
package quavanix.api.response

import com.google.gson.annotations.SerializedName

data class RetroMainResponse(
    @SerializedName("code")
    var ResponseCode:String,
    @SerializedName("msg")
    var ResponseMessage:String,
    @SerializedName("data")
    var responseData :RESObject

)
