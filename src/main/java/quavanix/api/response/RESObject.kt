/*
 * Holds the upload result found under the JSON key "RES".
 */
package quavanix.api.response

import com.google.gson.annotations.SerializedName

data class RESObject(

    @SerializedName("RES")
    var resObject :UploadContentResponse

)
