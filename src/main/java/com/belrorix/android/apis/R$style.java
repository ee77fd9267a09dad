package com.belrorix.android.apis;

/**
 * Maps style and theme names to int resource IDs, one public static field per style, for calls
 * such as Activity.setTheme or a view constructor's default-style argument. The fields are only
 * read: there is no method, no other shared state and no call order. Names sort by character code,
 * so every name that begins with an uppercase letter comes before every name that begins with a
 * lowercase one. The IDs climb with that order, from ActionButtonStyle at 2132082688 to
 * upper_view_shadow at 2132084196.
 */
public final class R$style {
    public static int ActionButtonStyle = 2132082688;
    /**
     * AppTheme takes 2132082703, and its four AppTheme_ variants follow at 2132082704 to
     * 2132082707. The base name sorts first because it is a prefix of the others, and each variant
     * is a separate style with its own ID.
     */
    public static int AppTheme = 2132082703;
    public static int AppTheme_AppBarOverlay = 2132082704;
    public static int AppTheme_NoActionBar = 2132082705;
    public static int AppTheme_NoActionBar_FullScreen = 2132082706;
    public static int AppTheme_PopupOverlay = 2132082707;
    /**
     * The fourteen Curtain styles hold the unbroken run 2132082990 to 2132083003. Yet
     * AppTheme_PopupOverlay at 2132082707 sits 283 below CurtainBoxField, so the distance between
     * two IDs carries no meaning and each ID must be read from its own field.
     */
    public static int CurtainBoxField = 2132082990;
    public static int CurtainButton = 2132082991;
    public static int CurtainContentText = 2132082992;
    public static int CurtainDropdownItemContainer = 2132082993;
    public static int CurtainDropdownTextCell = 2132082994;
    public static int CurtainEditText = 2132082995;
    public static int CurtainIconisedText = 2132082996;
    public static int CurtainPageStyle = 2132082997;
    public static int CurtainSpinner = 2132082998;
    public static int CurtainTabCaptionText = 2132082999;
    public static int CurtainTabStatusText = 2132083000;
    public static int CurtainText = 2132083001;
    public static int CurtainTheme = 2132083002;
    public static int CurtainTitle = 2132083003;
    public static int CustomAlertDialog = 2132083004;
    /**
     * DarkButton comes before DashButtonText because 'r' sorts before 's'. Its _Black and _Blue
     * variants follow it at 2132083006 and 2132083007.
     */
    public static int DarkButton = 2132083005;
    public static int DarkButton_Black = 2132083006;
    public static int DarkButton_Blue = 2132083007;
    public static int DashButtonText = 2132083008;
    public static int DashCountBarText = 2132083009;
    public static int DashCountBarText_Compound = 2132083010;
    public static int DashCountBarText_CountItem = 2132083011;
    public static int DashInfoBarText = 2132083012;
    public static int DashInfoBarText_Compound = 2132083013;
    public static int DynamicFieldLayoutStyle = 2132083017;
    public static int EscortButton = 2132083018;
    public static int EscortButton_white = 2132083019;
    public static int EscortButton_white_greyish = 2132083020;
    public static int EscortButton_white_tealish = 2132083021;
    public static int MessageBoldEditText = 2132083076;
    public static int MessageBoldText = 2132083077;
    public static int MessageComposerHeadButton = 2132083078;
    public static int MessageComposerHeaderBorder = 2132083079;
    /**
     * MessageHeadButton at 2132083080 and MessageHeadButton_chosen at 2132083081 are distinct
     * styles with distinct IDs, so neither field stands in for the other.
     */
    public static int MessageHeadButton = 2132083080;
    public static int MessageHeadButton_chosen = 2132083081;
    public static int MessageHeadCompositeButton = 2132083082;
    public static int MessageIndicatorButton = 2132083083;
    public static int MessageRegularEditText = 2132083084;
    public static int MessageRegularText = 2132083085;
    public static int NFActionBar = 2132083086;
    public static int PanicStateTextLineButtonStyle = 2132083088;
    public static int PanicStateUserIconStyle = 2132083089;
    public static int PanicStateUserIconStyle_Mine = 2132083090;
    public static int PanicStateUserIconStyle_Their = 2132083091;
    public static int PasswordFieldStyle = 2132083092;
    public static int RowEditText = 2132083145;
    public static int SecondaryTabStyle = 2132083331;
    public static int ShowPasswordButtonStyle = 2132083397;
    public static int SimpleCurtainButton = 2132083398;
    public static int SimpleFlatRippleButton = 2132083399;
    public static int SimpleFlatRippleButton_White = 2132083400;
    public static int StatusUpdateScreen = 2132083401;
    public static int StatusUpdateScreen_Header = 2132083402;
    public static int TabStyle = 2132083403;
    public static int TealishBarButton = 2132083404;
    public static int TealishBarButton_selected = 2132083405;
    public static int TealishBarButton_unselected = 2132083406;
    public static int UnitInlayHeaderText = 2132083760;
    /**
     * This is the last uppercase name, at 2132084029, and assetLookupFormCaption at 2132084145 is
     * the first lowercase one, because 'W' is character 87 and 'a' is 97.
     */
    public static int Widget_MaterialComponents_AutoCompleteTextView_OutlinedBox_Dense = 2132084029;
    /**
     * The eleven assetLookup styles take 2132084145 to 2132084155. The assetLookupForm names come
     * before the assetLookupReadOnly names, which come before TabButton and then User, following
     * 'F', 'R', 'T', 'U'.
     */
    public static int assetLookupFormCaption = 2132084145;
    public static int assetLookupFormDataField = 2132084146;
    public static int assetLookupFormDataField_Phone = 2132084147;
    public static int assetLookupFormRow = 2132084148;
    public static int assetLookupFormSoloLine = 2132084149;
    public static int assetLookupReadOnlyFormCaption = 2132084150;
    public static int assetLookupReadOnlyFormContainedItem = 2132084151;
    public static int assetLookupReadOnlyFormData = 2132084152;
    public static int assetLookupTabButton = 2132084153;
    public static int assetLookupUserCaption = 2132084154;
    public static int assetLookupUserData = 2132084155;
    public static int cameraViewFinderButton = 2132084156;
    public static int cameraViewFinderButton_flip = 2132084157;
    public static int cameraViewFinderButton_stop = 2132084158;
    public static int channelAvatarCircular = 2132084159;
    public static int curtainSplitter = 2132084160;
    public static int dashInfoBarSpacer = 2132084161;
    public static int dashSynopsisListDescriptionBlock = 2132084162;
    public static int dashSynopsisListTimeBlock = 2132084163;
    public static int escortMonitorBlockEntry = 2132084164;
    public static int escortMonitorBlockText = 2132084165;
    public static int escortMonitorBlockText_bold = 2132084166;
    public static int escortMonitorBlockText_heading = 2132084167;
    /**
     * Each panicStateChat base style is followed by its _Mine and _Their variants, for example
     * panicStateChatBubbleContainer at 2132084169, 2132084170 and 2132084171. Since 'M' sorts
     * before 'T', _Mine gets the lower ID in each of these pairs.
     */
    public static int panicStateChatBubbleContainer = 2132084169;
    public static int panicStateChatBubbleContainer_Mine = 2132084170;
    public static int panicStateChatBubbleContainer_Their = 2132084171;
    public static int panicStateChatTextLine = 2132084172;
    public static int panicStateChatTextLine_Mine = 2132084173;
    public static int panicStateChatTextLine_Their = 2132084174;
    public static int panicStateTextLine = 2132084175;
    public static int policyCardContentStyle = 2132084176;
    public static int policyCardTitleStyle = 2132084177;
    public static int pseudoLink = 2132084178;
    public static int retractedText = 2132084180;
    public static int retractedText_itemSpec = 2132084181;
    public static int retractedText_title = 2132084182;
    public static int settingsCheckboxStyle = 2132084183;
    public static int settingsRowButton = 2132084184;
    public static int settingsRowFormCentredStyle = 2132084185;
    public static int settingsRowFormStyle = 2132084186;
    public static int settingsRowText = 2132084187;
    public static int settingsSpacerStyle = 2132084188;
    public static int settingsUtilsRowButton = 2132084189;
    public static int synopsisListImage = 2132084190;
    public static int synopsisListText = 2132084191;
    public static int synopsisListText_CallerDetails = 2132084192;
    public static int synopsisListText_ItemDetails = 2132084193;
    public static int synopsisListText_ItemKind = 2132084194;
    public static int synopsisListText_Time = 2132084195;
    public static int upper_view_shadow = 2132084196;

    /**
     * Private, so no other class can create an instance; with the class final, styles are reached
     * only by static reads such as R$style.AppTheme.
     */
    private R$style() {
    }
}
