/*
 * Holds one user's profile as read from a JSON object and writes it back to JSON under the same
 * key names. fromJson reads each top-level key through a JsonParser and fills the fields of this
 * same instance in place. It hands each nested list to a helper or nested type: Title, Department
 * and Equipment through ProfileItem.readJson, and MissionData, AddressDesc and LicenseTypeDesc
 * through their own fromJson. toJson rebuilds the object with JsonObjectBuilder, and nested lists
 * are written back through each element's toJson. isValid reports whether both userId and orgId
 * are positive, and invalidate makes it false.
 */
package com.belrorix.android.apis.model.configuration.datastructs

import json.JsonObjectBuilder
import json.JsonParser
import json.JsonSerializable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class UserDetails {

    companion object {
        /**
         * Marker for an id that has not been read; each ProfileItem id starts at this value.
         */
        private const val DUMMY_CONFIGURATION_INT = -1

        /**
         * Only -1 counts as invalid, so indexIsValid(-1) is false while indexIsValid(0) and
         * indexIsValid(-2) are both true.
         */
        fun indexIsValid(index: Int) : Boolean = index != DUMMY_CONFIGURATION_INT
    }

    /**
     * fromJson fills these from the top-level keys Phone, AreaCodePda and PhonePda, and toJson
     * writes them back at top level, not as a nested object.
     */
    class Telephony {
        var phone = ""
        var areaCodePda = ""
        var phonePda = ""
    }

    /**
     * Fields shared by titles, departments and equipments; each subclass maps them to its own key
     * names. Each subclass's fromJson only forwards to readJson, which changes this instance and
     * returns it.
     */
    abstract class ProfileItem : JsonSerializable {
        abstract override fun fromJson(jsonParser: JsonParser): JsonSerializable
        abstract override fun toJson(): JSONObject

        var caption : String? = null
        var iconUrl : String? = null
        var inactive : Boolean = false
        /**
         * Stays -1 when the id key is missing, because each readJson passes the current id as the
         * default.
         */
        var id: Int = DUMMY_CONFIGURATION_INT

        abstract fun readJson(jsonParser: JsonParser): ProfileItem
    }

    class Title : ProfileItem() {
        /**
         * Returns this same Title typed as JsonSerializable; parseTitles casts it back to Title.
         */
        override fun fromJson(jsonParser: JsonParser): JsonSerializable = readJson(jsonParser = jsonParser)

        /**
         * Key spelling differs between subclasses: Title and Equipment use IconURL, Department
         * uses IconUrl, so readJson and toJson must stay paired per class.
         */
        override fun toJson(): JSONObject = JsonObjectBuilder()
            .putStringOptional("TitleName", caption)
            .putNumber("TitleId", id)
            .putStringOptional("IconURL", iconUrl)
            .putBoolean("IsInActive", inactive)
            .getJson()

        override fun readJson(jsonParser: JsonParser): ProfileItem {
            caption = jsonParser.optString("TitleName", "")
            // Using id as the default keeps the value already held (-1 on a fresh instance) when
            // TitleId is absent.
            id = jsonParser.getInt("TitleId", id)
            inactive = jsonParser.getBoolean("IsInActive", false)
            iconUrl = jsonParser.optString("IconURL", "")
            return this
        }
    }

    class Department : ProfileItem() {
        override fun fromJson(jsonParser: JsonParser): JsonSerializable = readJson(jsonParser = jsonParser)

        override fun toJson(): JSONObject = JsonObjectBuilder()
            .putStringOptional("DepartmentName", caption)
            .putNumber("DepartmentId", id)
            .putStringOptional("IconUrl", iconUrl)
            .putBoolean("IsInActive", inactive)
            .putStringOptional("PttChannelId", pttChannelId)
            .getJson()

        override fun readJson(jsonParser: JsonParser): ProfileItem {
            // Same default rule as Title: a missing DepartmentId leaves id at its current value.
            id = jsonParser.getInt("DepartmentId", id)
            caption = jsonParser.optString("DepartmentName", "")
            iconUrl = jsonParser.optString("IconUrl", "")
            inactive = jsonParser.getBoolean("IsInActive", false)
            // Unlike the other strings here, the default is null, so a missing PttChannelId stays
            // null.
            pttChannelId = jsonParser.optString("PttChannelId", null)
            return this
        }

        /**
         * Only departments carry this field; it is read and written under the PttChannelId key.
         */
        var pttChannelId: String? = null
    }

    class Equipment : ProfileItem() {
        override fun fromJson(jsonParser: JsonParser): JsonSerializable = readJson(jsonParser = jsonParser)

        override fun toJson(): JSONObject = JsonObjectBuilder()
            .putStringOptional("EquipmentName", caption)
            .putStringOptional("IconURL", iconUrl)
            .putBoolean("IsInActive", inactive)
            .putNumber("EquipmentId", id)
            .getJson()

        override fun readJson(jsonParser: JsonParser): ProfileItem {
            id = jsonParser.getInt("EquipmentId", id)
            caption = jsonParser.optString("EquipmentName", "")
            iconUrl = jsonParser.optString("IconURL", "")
            inactive = jsonParser.getBoolean("IsInActive", false)
            return this
        }
    }

    /**
     * Unlike the other nested types, this one does not implement JsonSerializable and reads a raw
     * JSONObject. It is filled either from incident details or from JSON.
     */
    class MissionData {
        var incidentId: Long = 0
            private set

        private var isOneByOneIncident: Boolean = false

        var userIncidentLastStatus: Int = 0

        var isActiveInIncidentStatus: Boolean = false

        var statusIcon: String? = null
            private set

        /**
         * Sets only the incident id and status; isOneByOneIncident keeps false,
         * isActiveInIncidentStatus keeps its current value and statusIcon keeps null.
         */
        fun fromIncidentDetails(incidentId: Long, userIncidentLastStatus: Int) : MissionData {
            this.incidentId = incidentId
            this.userIncidentLastStatus = userIncidentLastStatus
            return this
        }

        fun fromJson(jsonObject: JSONObject): MissionData {
            val jsonParser = JsonParser(jsonObject)

            // A missing IncidentId becomes -1, not the 0 that a fresh instance holds.
            incidentId = jsonParser.getLong("IncidentId", -1)
            isOneByOneIncident = jsonParser.getBoolean("IsOneByOneIncident", false)
            userIncidentLastStatus = jsonParser.getInt("UserIncidentLastStatus", -1)
            isActiveInIncidentStatus = jsonParser.getBoolean("IsActiveInIncidentStatus", false)
            statusIcon = jsonParser.optString("StatusIcon", "")

            return this
        }

        fun toJson() : JSONObject {
            val json: JSONObject = JSONObject()

            try {
                json.put("IncidentId", incidentId)
                json.put("IsOneByOneIncident", isOneByOneIncident)
                json.put("UserIncidentLastStatus", userIncidentLastStatus)
                json.put("IsActiveInIncidentStatus", isActiveInIncidentStatus)
                // With org.json, putting a null value removes the key, so an instance built by
                // fromIncidentDetails is written without StatusIcon.
                json.put("StatusIcon", statusIcon)
            } catch (e: JSONException) {
            }

            return json
        }
    }

    /**
     * Reads and writes 17 address fields; the private ones (neighborhood, addressId,
     * organizationId, addressType, mobileUserId) can only be set through fromJson.
     * UserDetails.fromJson obtains instances through getObjects(AddressDesc::class.java).
     */
    class AddressDesc : JsonSerializable {
        var city: String = ""
        var entrance: String = ""
        var apartment: String = ""
        private var neighborhood: String = ""
        var zip: String = ""
        private var addressId: Int = 0
        var floor: Int = 0
        private var organizationId: Int = 0
        private var addressType: Int = 0
        var number: String = ""
        var longitude: Double = 0.0
        var street: String = ""
        private var mobileUserId: Int = 0
        var comments: String = ""
        var latitude: Double = 0.0
        var isPrimary: Boolean = false
        var addressTitle: String = ""

        override fun toJson(): JSONObject = JsonObjectBuilder()
            .putStringOptional("City", city)
            .putStringOptional("Entrance", entrance)
            .putStringOptional("Apartment", apartment)
            .putStringOptional("Neighborhood", neighborhood)
            .putStringOptional("Zip", zip)
            .putNumber("AddressId", addressId.toLong())
            .putNumber("Floor", floor.toLong())
            .putNumber("OrganizationId", organizationId.toLong())
            .putNumber("AddressType", addressType.toLong())
            .putStringOptional("Number", number)
            .putNumber("Longitude", longitude)
            .putStringOptional("Street", street)
            .putNumber("MobileUserId", mobileUserId.toLong())
            .putStringOptional("Comments", comments)
            .putNumber("Latitude", latitude)
            .putBoolean("IsPrimary", isPrimary)
            .putStringOptional("AddressTitle", addressTitle)
            .getJson()

        override fun fromJson(jsonParser: JsonParser): AddressDesc {
            // The !! means a null from optString would throw NullPointerException and stop the
            // parse of this address.
            city = jsonParser.optString("City", "")!!
            entrance = jsonParser.optString("Entrance", "")!!
            apartment = jsonParser.optString("Apartment", "")!!
            neighborhood = jsonParser.optString("Neighborhood", "")!!
            zip = jsonParser.optString("Zip", "")!!
            // Missing numeric keys become -1, while a fresh instance holds 0, so the two cases can
            // be told apart.
            addressId = jsonParser.getInt("AddressId", -1)
            floor = jsonParser.getInt("Floor", -1)
            organizationId = jsonParser.getInt("OrganizationId", -1)
            addressType = jsonParser.getInt("AddressType", -1)
            number = jsonParser.optString("Number", "")!!
            // Missing coordinates become -1.0 rather than the initial 0.0.
            longitude = jsonParser.getDouble("Longitude", -1.0)
            street = jsonParser.optString("Street", "")!!
            mobileUserId = jsonParser.getInt("MobileUserId", -1)
            comments = jsonParser.optString("Comments", "")!!
            latitude = jsonParser.getDouble("Latitude", -1.0)
            isPrimary = jsonParser.getBoolean("IsPrimary", false)
            addressTitle = jsonParser.optString("AddressTitle", "")!!

            return this
        }
    }

    /**
     * Each Int field holds -1 both on a fresh instance and after fromJson when its key is missing.
     */
    class LicenseTypeDesc : JsonSerializable {
        var licenseTypeId: Int = -1
        var licenseTypeName: String = ""
        var licenseTypeIconPath: String = ""
        var licenseLevel: Int = -1
        var defaultNumberOfLicences: Int = -1
        var licenseTypeIconURL: String = ""
        var licenseGroup: Int = -1
        var numberOfReports: Int = -1

        override fun toJson(): JSONObject = JsonObjectBuilder()
            .putNumber("LicenseTypeId", licenseTypeId)
            .putStringOptional("LicenseTypeName", licenseTypeName)
            .putStringOptional("LicenseTypeIconPath", licenseTypeIconPath)
            .putNumber("LicenseLevel", licenseLevel)
            .putNumber("DefaultNumberOfLicences", defaultNumberOfLicences)
            .putStringOptional("LicenseTypeIconURL", licenseTypeIconURL)
            .putNumber("LicenseGroup", licenseGroup)
            .putNumber("NumberOfReports", numberOfReports)
            .getJson()

        override fun fromJson(jsonParser: JsonParser): LicenseTypeDesc {
            this.licenseTypeId = jsonParser.getInt("LicenseTypeId", -1)
            // The elvis fallback turns a null result into an empty string instead of throwing,
            // unlike the !! used in AddressDesc.
            this.licenseTypeName = jsonParser.optString("LicenseTypeName", "") ?: ""
            this.licenseTypeIconPath = jsonParser.optString("LicenseTypeIconPath", "") ?: ""
            this.licenseLevel = jsonParser.getInt("LicenseLevel", -1)
            this.defaultNumberOfLicences = jsonParser.getInt("DefaultNumberOfLicences", -1)
            this.licenseTypeIconURL = jsonParser.optString("LicenseTypeIconURL", "") ?: ""
            this.licenseGroup = jsonParser.getInt("LicenseGroup", -1)
            this.numberOfReports = jsonParser.getInt("NumberOfReports", -1)
            return this
        }
    }
    //////////////////////////////////////////////////////////////
    // Fields start
    //////////////////////////////////////////////////////////////

    var mobilityId: Long = -1
    var mobility: Long = -1

    var firstName: String = ""
    var lastName: String = ""
    var userName: String = ""
    var pictureUrl: String = ""
    /**
     * userId and orgId start at 0 and fromJson defaults them to -1, so both a fresh instance and
     * one read without these keys fail isValid.
     */
    var userId: Long = 0
    var orgId: Long = 0
    var organizationName: String = ""
    private var isSuperUser: Boolean = false
    private var deviceId: String = ""
    var locationLatitude : Double = 0.0
    var locationLongitude : Double = 0.0
    /**
     * Private and never replaced; its three values are only set by fromJson and only read by
     * toJson.
     */
    private val telephony = Telephony()
    /**
     * Outside this class it can only be changed through fromJson or setUserInSos.
     */
    var isUserInSos: Boolean = false
        private set
    var token: String = ""
    var permissions: Permissions = Permissions()
    /**
     * Filled by MobileAppId.valueOf in fromJson and written back as its appId.
     */
    private var mobileAppId: MobileAppId = MobileAppId.None
    var activeMissions: Array<MissionData> = emptyArray()
    var titles: Array<Title> = emptyArray()
    var departments: Array<Department> = emptyArray()
    var equipments: Array<Equipment> = emptyArray()
    var shift: String = ""
    var unitId: Long = -1
    var unitName: String = ""
    var unitTypeIconCodeId: Int = 0
    var unitTypeIconUrl: String = ""
    var unitUserId: Long = -1
    var lastLocationDateTime: String = ""

    var profileName: String = ""
    /**
     * Declared as a read-only Collection; fromJson replaces the whole value with the list that
     * getObjects returns.
     */
    var mobileUsersAddresses: Collection<AddressDesc> = mutableListOf()
    var mobileUserLicenseTypes: Collection<LicenseTypeDesc> = mutableListOf()
    var profileId: Int = -1
    private var isUnit : Boolean = false

    //PTT
    private var pttUserName: String? = null
    var isPttActiveUser: Boolean? = true
    var pttPassword: String? = null
    var pttUserId : String? = null
    var pttUserEmail: String? = null
    var userPolicyId : String? = null

    var email : String? = null
    var primaryAddress : String? = null
    var primaryLatitude : Double = 0.0
    var primaryLongitude : Double = 0.0
    var availabilityId : Int = -1

    /////////////////////////////////////////////////////////////
    // Functions start
    /////////////////////////////////////////////////////////////

    // An entry that fails to parse is replaced by an empty instance.
    private fun parseTitles(jsonParser: JsonParser) : Array<Title> {
        // The result has one slot per TitleList entry, so positions match the source array even
        // when some entries fail.
        val jsonArrayParser = jsonParser.getArrayParser("TitleList")

        return Array(jsonArrayParser.length()) {
                (try {
                    // newInstance needs the public no-argument constructor that Title has. The
                    // cast succeeds because fromJson returns the same Title, and a
                    // ClassCastException would be caught like any other failure.
                    Title::class.java.cast(Title::class.java.newInstance().fromJson(jsonArrayParser.getWrapperAt(it)))
                } catch (e: Exception) {
                    null
                }) ?: Title::class.java.newInstance()
                }
    }

    /**
     * Same pattern as parseTitles over DepartmentsList: one bad entry gives a Department whose id
     * is -1 instead of failing the whole user.
     */
    private fun parseDepartments(jsonParser: JsonParser) : Array<Department> {
        val jsonArrayParser = jsonParser.getArrayParser("DepartmentsList")

        return Array(jsonArrayParser.length()) {
            (try {
                Department::class.java.cast(Department::class.java.newInstance().fromJson(jsonArrayParser.getWrapperAt(it)))
            } catch (e: Exception) {
                null
            }) ?: Department::class.java.newInstance()
        }
    }

    /**
     * Same pattern over EquipmentList, with an empty Equipment for each entry that fails.
     */
    private fun parseEquipments(jsonParser: JsonParser) : Array<Equipment> {
        val jsonArrayParser = jsonParser.getArrayParser("EquipmentList")

        return Array(jsonArrayParser.length()) {
            (try {
                Equipment::class.java.cast(Equipment::class.java.newInstance().fromJson(jsonArrayParser.getWrapperAt(it)))
            } catch (e: Exception) {
                null
            }) ?: Equipment::class.java.newInstance()
        }
    }

    /**
     * There is no catch here, unlike the profile-item parsers, so an exception from getObjectAt or
     * MissionData.fromJson leaves UserDetails.fromJson.
     */
    private fun parseActiveMissions(jsonParser: JsonParser) : Array<MissionData> {
        val jsonArrayParser = jsonParser.getArrayParser("UserDispatchedIncidents")

        return Array(jsonArrayParser.length()) {
            MissionData().fromJson(jsonArrayParser.getObjectAt(it))
        }
    }

    /**
     * Array<out ProfileItem> lets titles, departments and equipments share this method, and each
     * element is written with its own subclass's keys. A null or empty array gives an empty
     * JSONArray.
     */
    private fun jsonProfileItems(items: Array<out ProfileItem>?) : JSONArray {
        val result: JSONArray = JSONArray()

        items?.forEach { item -> result.put(item.toJson()) }

        return result
    }

    private fun jsonActiveMissions(activeMissions: Array<MissionData>?) : JSONArray {
        val result: JSONArray = JSONArray()

        activeMissions?.forEach { mission -> result.put(mission.toJson()) }

        return result
    }

    /**
     * A null argument changes nothing and returns this unchanged. Otherwise every field read below
     * is overwritten, with its default when its key is missing, so earlier values are replaced and
     * not merged. The assignments run one by one, so an exception partway through leaves earlier
     * fields updated and later ones as they were.
     */
    fun fromJson(jsonObject: JSONObject?): UserDetails {
        if (jsonObject != null) {
            val jsonParser = JsonParser(jsonObject)

            mobilityId = jsonParser.getLong("MobilityId", -1)
            mobility = jsonParser.getLong("Mobility", -1)
            firstName = jsonParser.getStringOrDefault("FirstName", "")
            lastName = jsonParser.getStringOrDefault("LastName", "")
            userName = jsonParser.getStringOrDefault("UserName", "")
            pictureUrl = jsonParser.getStringOrDefault("PictureUrl", "")
            userId = jsonParser.getLong("UserId", -1)
            orgId = jsonParser.getLong("OrganizationId", -1)
            organizationName = jsonParser.getStringOrDefault("OrganizationName", "")
            isSuperUser = jsonParser.getBoolean("IsSuperUser", false)
            deviceId = jsonParser.getStringOrDefault("DeviceId", "")
            // A missing location becomes -720.0, not the initial 0.0.
            locationLatitude = jsonParser.getDouble("LocationLatitude", -720.0)
            // toJson writes this same LocationLongtitude key; changing the spelling in only one
            // place would lose the value on a round trip.
            locationLongitude = jsonParser.getDouble("LocationLongtitude", -720.0)
            telephony.phone = jsonParser.getStringOrDefault("Phone", "")
            telephony.areaCodePda = jsonParser.getStringOrDefault("AreaCodePda", "")
            telephony.phonePda = jsonParser.getStringOrDefault("PhonePda", "")
            isUserInSos = jsonParser.getBoolean("IsUserInSOS", false)
            token = jsonParser.getStringOrDefault("SecurityToken", "")
            activeMissions = parseActiveMissions(jsonParser)
            titles = parseTitles(jsonParser)
            departments = parseDepartments(jsonParser)
            equipments = parseEquipments(jsonParser)
            permissions = Permissions().fromJson(jsonParser.getJsonArray("Permissions"))
            mobileAppId = MobileAppId.valueOf(jsonParser.getInt("MobileAppId", -1))
            availabilityId = jsonParser.getInt("AvailabilityId", -1)
            // The only string here that defaults to N/A instead of empty.
            profileName = jsonParser.getStringOrDefault("ProfileName", "N/A")
            unitId = jsonParser.getLong("UnitID", -1)
            unitUserId = jsonParser.getLong("UnitUserID", -1)
            unitName = jsonParser.getStringOrDefault("UnitName", "")
            unitTypeIconCodeId = jsonParser.getInt("UnitTypeIconCodeId", 0)
            unitTypeIconUrl = jsonParser.getStringOrDefault("UnitTypeIconUrl", "")
            isUnit = jsonParser.getBoolean("IsUnit", false)
            lastLocationDateTime = jsonParser.getStringOrDefault("LastLocationDateTime", "")

            // Both settings lists come from the nested MobileUserSettings object, and toJson
            // writes them back nested under that key with the same list key names.
            mobileUsersAddresses = jsonParser.getParser("MobileUserSettings")
                .getArrayParser("MobileUsersAdresses").getObjects(AddressDesc::class.java)
            mobileUserLicenseTypes = jsonParser.getParser("MobileUserSettings")
                .getArrayParser("LicenseTypes").getObjects(LicenseTypeDesc::class.java)

            //PTT
            pttUserName = jsonParser.optString("PTTUserName", "")
            pttPassword = jsonParser.optString("PTTPassword", "")

            pttUserId = jsonParser.optString("PTTUserId", "")
            pttUserEmail = jsonParser.optString("PTTUserEmail", "")

            userPolicyId  = jsonParser.optString("UserPolicyId", "")

            email = jsonParser.optString("Email", "")
            // A missing ProfileId gives -1, the same as the initial value.
            profileId = jsonParser.getInt("ProfileId",-1)

            primaryAddress = jsonParser.optString("PrimaryAddress", "")
            primaryLatitude = jsonParser.getDouble("PrimaryLatitude", 0.0)
            primaryLongitude = jsonParser.getDouble("PrimaryLongitude", 0.0)
        }
        return this
    }

    /**
     * The setter of isUserInSos is private, so this method is the way to change it; it returns
     * this so calls can be chained.
     */
    fun setUserInSos(isUserInSos: Boolean): UserDetails {
        this.isUserInSos = isUserInSos
        return this
    }

    /**
     * Uses the same keys that fromJson reads, though not in the same order (UnitUserID follows
     * UserId here). The telephony values are written flat, and the two settings lists go inside a
     * nested MobileUserSettings builder.
     */
    fun toJson(): JSONObject = JsonObjectBuilder()
        .putNumber("MobilityId", mobilityId)
        .putNumber("Mobility", mobility)
        .putStringOptional("FirstName", firstName)
        .putStringOptional("LastName", lastName)
        .putStringOptional("UserName", userName)
        .putStringOptional("PictureUrl", pictureUrl)
        .putNumber("UserId", userId)
        .putNumber("UnitUserID", unitUserId)
        .putNumber("OrganizationId", orgId)
        .putStringOptional("OrganizationName", organizationName)
        .putBoolean("IsSuperUser", isSuperUser)
        .putStringOptional("DeviceId", deviceId)
        .putNumber("LocationLatitude", locationLatitude)
        .putNumber("LocationLongtitude", locationLongitude)
        .putStringOptional("Phone", telephony.phone)
        .putStringOptional("AreaCodePda", telephony.areaCodePda)
        .putStringOptional("PhonePda", telephony.phonePda)
        .putBoolean("IsUserInSOS", isUserInSos)
        .putStringOptional("SecurityToken", token)
        .putJsonArray("UserDispatchedIncidents", jsonActiveMissions(activeMissions))
        .putJsonArray("TitleList", jsonProfileItems(titles))
        .putJsonArray("DepartmentsList", jsonProfileItems(departments))
        .putJsonArray("EquipmentList", jsonProfileItems(equipments))
        .putJsonArray("Permissions", permissions.toJson())
        .putNumber("MobileAppId", mobileAppId.appId.toLong())
        .putNumber("AvailabilityId", availabilityId.toLong())
        .putStringOptional("ProfileName", profileName)
        .putNumber("UnitID", unitId)
        .putStringOptional("UnitName", unitName)
        .putNumber("UnitTypeIconCodeId", unitTypeIconCodeId)
        .putStringOptional("UnitTypeIconUrl", unitTypeIconUrl)
        .putBoolean("IsUnit", isUnit)
        .putStringOptional("LastLocationDateTime", lastLocationDateTime)
        .putBuilder(
            "MobileUserSettings", JsonObjectBuilder()
                .putList("MobileUsersAdresses", mobileUsersAddresses)
                .putList("LicenseTypes", mobileUserLicenseTypes)
        )
        .putStringOptional("PTTUserName", pttUserName)
        .putStringOptional("PTTPassword", pttPassword)
        .putStringOptional("PTTUserId", pttUserId)
        .putStringOptional("PTTUserEmail", pttUserEmail)
        .putStringOptional("UserPolicyId", userPolicyId)
        .putStringOptional("Email", email)
        .putNumber("ProfileId", profileId)
        .putStringOptional("PrimaryAddress", primaryAddress)
        .putNumber("PrimaryLatitude", primaryLatitude)
        .putNumber("PrimaryLongitude", primaryLongitude)
        .getJson()

    /**
     * Only the two ids are reset, so after this isValid is false while toJson still writes every
     * other field as it was.
     */
    fun invalidate() {
        userId = -1
        orgId = -1
    }

    fun isValid() : Boolean {
        // Both ids must be strictly positive: userId 5 with orgId 0 gives false, and the 0 and -1
        // defaults both fail.
        return userId > 0 && orgId > 0
    }
}
