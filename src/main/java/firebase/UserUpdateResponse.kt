/*
 * Reply to the upsert call, read from the capitalised JSON keys in its annotations and carrying
 * the user id and error details.
 */
package firebase

import com.google.gson.annotations.SerializedName

data class UserUpdateResponse(
    @SerializedName("UserId") private val userId: Int,
    @SerializedName("ErrorId") private val errorId: Int,
    @SerializedName("MissingLicensesNames") private val missingLicensesNames: String,
    @SerializedName("ErrorDesc") private val errorDesc: String,
    @SerializedName("PasswordValidationErrorId") private val passwordValidationErrorId: Int)
