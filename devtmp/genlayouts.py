# Writes core's layouts: just the views the code looks up, of the types it casts them to.
import os
RES='/work/wt/core/src/main/res/layout/'
A='xmlns:android="http://schemas.android.com/apk/res/android"'
def v(t, i=None, w='match_parent', h='wrap_content', text=None, kids=None, extra=''):
    return (t, i, w, h, text, kids or [], extra)
def render(node, root=False, ind='    '):
    t,i,w,h,text,kids,extra=node
    attrs=[]
    if root: attrs.append(A)
    if i: attrs.append(f'android:id="@+id/{i}"')
    attrs.append(f'android:layout_width="{w}"'); attrs.append(f'android:layout_height="{h}"')
    if t=='LinearLayout' and 'orientation' not in extra: attrs.append('android:orientation="vertical"')
    if text: attrs.append(f'android:text="{text}"')
    if extra: attrs.append(extra)
    pad=ind
    s=f'{pad[4:] if root else pad}<{t}\n' + ''.join(f'{pad if root else pad+"    "}{a}\n' for a in attrs)
    s=s.rstrip('\n')
    if kids:
        s+='>\n'+''.join(render(k, False, ind+'    ' if not root else ind) for k in kids)+f'{pad[4:] if root else pad}</{t}>\n'
    else:
        s+=' />\n'
    return s
def write(name, root):
    open(RES+name+'.xml','w').write('<?xml version="1.0" encoding="utf-8"?>\n'+render(root, True))
LL='LinearLayout'; FL='FrameLayout'; TV='TextView'; B='Button'; IV='ImageView'; PB='ProgressBar'; ET='EditText'; CB='CheckBox'
MARK='android:background="#D0D0D0"'
def btn(i, word): return v(B, i, 'wrap_content', 'wrap_content', word)
def tv(i, w='match_parent'): return v(TV, i, w)
def iv(i, size='48dp'): return v(IV, i, size, size)
def mark(i): return v('View', i, '12dp', '12dp', extra=MARK)
def pb(i): return v(PB, i, 'wrap_content', 'wrap_content', extra='android:visibility="gone"')
def frame(i, h='match_parent'): return v(FL, i, 'match_parent', h)
HL='android:orientation="horizontal"'
# ---- messages
write('message_screen_layout', v(FL, None, 'match_parent', 'match_parent', kids=[
  v(LL, None, 'match_parent', 'match_parent', kids=[
    v(LL, 'messageHeaderContainer', extra=HL, kids=[
      v(LL, 'messagesReceivedButton', 'wrap_content', 'wrap_content', extra=HL, kids=[iv('messagesReceivedButtonIcon','24dp'), v(TV,'messagesReceivedButtonText','wrap_content','wrap_content','Inbox')]),
      v(LL, 'messagesSentButton', 'wrap_content', 'wrap_content', extra=HL, kids=[iv('messagesSentButtonIcon','24dp'), v(TV,'messagesSentButtonText','wrap_content','wrap_content','Sent')]),
      btn('messageSearchButton','Search'), btn('messageFilterButton','Filter'), btn('messageComposeButton','New')]),
    v(LL, 'messageSearchBlock', extra=HL+' android:visibility="gone"', kids=[v(ET,'messageSearchTermBox','0dp','wrap_content', extra='android:layout_weight="1"'), btn('messageSearchCancelButton','Cancel')]),
    pb('messageListSpinner'),
    v('ListView','messagesList','match_parent','match_parent')]),
  v('View','messageReaderContainerOverlay','match_parent','match_parent', extra='android:visibility="gone" android:background="#80000000"'),
  frame('messageReaderContainer'), frame('messageComposerConatiner')]))
write('messsages_filter_dialogue_layout', v(LL, None, kids=[
  v(CB,'messagesKindFilterSimple',text='Messages'), v(CB,'messagesKindFilterOpenEnded',text='Open questions'), v(CB,'messagesKindFilterMultipleQuestion',text='Multiple choice'),
  v(LL, None, extra=HL, kids=[btn('messageFilterDialogueCancel','Cancel'), btn('messageFilterDialogueOk','OK')])]))
write('switcher_tab_container', v(LL, None, 'match_parent', 'match_parent', kids=[
  v(LL, None, extra=HL, kids=[v(TV,'duetSwitcherButton1','0dp','wrap_content','Report',extra='android:layout_weight="1"'), v(TV,'duetSwitcherButton2','0dp','wrap_content','Message',extra='android:layout_weight="1"')]),
  v('ViewSwitcher','duetSwitcherContentArea','match_parent','match_parent')]))
write('message_reader_report_view', v(LL, None, kids=[tv('messageSentPendingCount'), tv('messageSentReceivedCount'), tv('messageSentOpenedCount'), tv('messageSentAnsweredCount'), btn('messageReaderDownloadButton','Download'), pb('messageReaderDownloadSpinner')]))
write('message_reader_core_layout', v(FL, 'messageReaderFragmentParentView', 'match_parent', 'match_parent', kids=[
  v('ScrollView', None, 'match_parent', 'match_parent', kids=[v(LL, 'messageReaderContent', kids=[
    v(LL, None, extra=HL, kids=[iv('messageReaderComposerAvatar'), v(LL, None, '0dp', 'wrap_content', extra='android:layout_weight="1"', kids=[tv('messageReaderComposerName'), tv('messageReaderTimeComposed'), tv('messageReaderExpirationText')]), mark('messageReaderUrgencyIndicator')]),
    tv('messageReaderMessageTitle'),
    v('WebView','messageReaderMessageBody','match_parent','wrap_content'),
    v('androidx.viewpager.widget.ViewPager','messageReaderAttachmentCarousel','match_parent','160dp'),
    v('androidx.constraintlayout.widget.ConstraintLayout','messageReaderLocationAndPhotoReplyBlock', kids=[
      v(LL, None, kids=[v(CB,'messageReaderLocationShareCheckbox',text='Share location'), tv('messageReaderLocationExplanationText'), iv('messageReaderPhotoAttach'), tv('messageReaderAddPhotoCaption'), pb('messageReaderPhotoLoading')])]),
    v(LL, 'messageReaderSendBlock', kids=[v(ET,'messageReaderEditText'), btn('messageReaderSendButton','Send')])])]),
  v(PB,'messageReaderSpinner','wrap_content','wrap_content', extra='android:layout_gravity="center" android:visibility="gone"')]))
write('messages_incoming_list_line', v(LL, None, extra=HL, kids=[iv('messageListIncomingAvatar'),
  v(LL, None, '0dp', 'wrap_content', extra='android:layout_weight="1"', kids=[tv('messageListIncomingText'), tv('messageListIncomingComposedTime'), tv('messageListIncomingExpirationText')]),
  mark('messageListIncomingIndicatorsUrgent'), mark('messageListIncomingIndicatorsAttach'), mark('messageListPinIndicator'), v(IV,'messageLineMoreButton','32dp','32dp')]))
write('messages_outgoing_list_line', v(LL, None, extra=HL, kids=[iv('messageListOutgoingAvatar'),
  v(LL, None, '0dp', 'wrap_content', extra='android:layout_weight="1"', kids=[tv('messageListOutgoingText'), tv('messageListOutgoingSentTime'), tv('messageListOutgoingReadCount')]),
  mark('messageListOutgoingIndicatorsUrgent'), mark('messageListOutgoingIndicatorsAttach'), v(IV,'messageLineMoreButton','32dp','32dp')]))
write('message_contacts_layout', v(LL, None, 'match_parent', 'match_parent', kids=[
  v(LL, None, extra=HL, kids=[v('com.belrorix.android.apis.subsystems.messagesubsystem.CustomAutoCompleteTextView','messageContactListSearchBox','0dp','wrap_content',extra='android:layout_weight="1"'), pb('messageAutoCompleteSpinner'), btn('messageContactsListDoneButton','Done')]),
  v('ListView','messageContactsSearchList','match_parent','match_parent')]))
write('message_contacts_line_layout', v(LL, None, extra=HL, kids=[iv('messageContactListAvatar'), v(TV,'messageContactListName','0dp','wrap_content',extra='android:layout_weight="1"'), btn('messageContactListDeleteUserButton','Remove')]))
write('message_contacts_verbose_line_layout', v(LL, None, extra=HL, kids=[iv('messageContactListAvatar'), v(TV,'messageContactListName','0dp','wrap_content',extra='android:layout_weight="1"'), btn('messageContactListDeleteUserButton','Remove')]))
write('message_composer_layout', v(FL, 'messageComposerArena', 'match_parent', 'match_parent', kids=[
  v(LL, None, 'match_parent', 'match_parent', kids=[
    v(LL, 'messageComposerHeader', extra=HL, kids=[btn('messageComposerPriorityButton','Urgent'), btn('messageComposerAttachButton','Attach'), btn('messageComposerHistoryButton','History'), btn('messageComposerLocationButton','Location'), btn('messageComposerSendButton','Send')]),
    v(LL, None, extra=HL, kids=[v(TV,'messageComposerRecipients','0dp','wrap_content',extra='android:layout_weight="1"'), v('View','messageComposerRecipientsChevron','24dp','24dp',extra=MARK)]),
    v(ET,'messageComposerSubject'),
    v('ScrollView','messageComposerScroller','match_parent','0dp',extra='android:layout_weight="1"', kids=[v(LL, None, kids=[
      v(FL,'messageComposerMessageTextContainer', kids=[v('jp.wasabeef.richeditor.RichEditor','richTextEditorTextBox','match_parent','wrap_content'), v(TV,'richTextEditorTextBoxSpacer','match_parent','wrap_content')]),
      v(LL,'messageComposerMultipleChoiceBlock', kids=[v(LL,'messageComposerMultipleChoiceContainer'), btn('messageComposerMultipleChoiceAdd','Add')])])]),
    v(LL,'messageComposerBottomBar', extra=HL, kids=[v('ImageButton','messageComposerMessageTypeButton','48dp','48dp'), v('ImageButton','messageComposerOpenEndedQuestionTypeButton','48dp','48dp'), v('ImageButton','messageComposerMultipleChoiceQuestionTypeButton','48dp','48dp')])]),
  v('RelativeLayout','messageComposerOverlay','match_parent','match_parent'),
  v(PB,'messageComposerSpinner','wrap_content','wrap_content',extra='android:layout_gravity="center" android:visibility="gone"')]))
write('message_composer_multi_choice_row', v(LL, None, extra=HL, kids=[v(ET,'messageComposerChoiceText','0dp','wrap_content',extra='android:layout_weight="1"'), btn('messageComposerChoiceRemove','Remove')]))
write('tooltip_textview', v(TV, 'tooltipTextView', 'wrap_content', 'wrap_content', extra='android:background="#FFF8DC" android:padding="8dp"'))
# ---- escort
write('escort_layout', v('ScrollView', None, 'match_parent', 'match_parent', kids=[v(LL, None, kids=[
  tv('escort_top_slogan'),
  v(LL,'escortAboutBlock', kids=[tv('escortYouAreConnectedTo'), tv('escortWillCallListOfContacts'), tv('escortSosWillCall'), tv('escortInAdditionContactsExplanation')]),
  v(TV,'escortEmergencyContactsListTitle',text='Emergency contacts'),
  v(LL,'escortEmergencyContactsList'),
  v(LL, None, extra=HL, kids=[btn('escortUpdateContactsButton','Update'), pb('escortUpdateContactsBusy')]),
  v(TV,'escortStartSosText',text='Slide for SOS'),
  v('com.belrorix.android.apis.ui.buildingblocks.PanicSlider','escortSosSlider')])]))
write('contact_line_layout', v(LL, None, extra=HL, kids=[v(TV,'escortListContactLineText','0dp','wrap_content',extra='android:layout_weight="1"'), tv('escortListContactLineContact','wrap_content')]))
write('contact_line_empty_layout', v(TV, None, 'match_parent', 'wrap_content', 'No contacts'))
write('full_size_frame', v(FL, None, 'match_parent', 'match_parent'))
write('escort_setup', v(LL, None, kids=[tv('escort_setup_need_escort'), tv('escort_setup_explanation_text'), tv('escort_setup_what_is_the_escort_time'),
  v('SeekBar','escort_setup_snooze_slide'), v(IV,'escort_setup_snooze_slide_ticks','match_parent','24dp'), tv('escort_setup_minutes_window'), tv('escort_setup_due_time'),
  v(LL, None, extra=HL, kids=[btn('escort_setup_button_cancel','Cancel'), btn('escort_setup_button_start','Start')])]))
write('escort_extend', v(LL, None, kids=[tv('escort_setup_need_escort'), tv('escort_setup_explanation_text'), tv('escort_setup_what_is_the_escort_time'), tv('escort_setup_time_extend_by'),
  v('SeekBar','escort_setup_snooze_slide'), v(IV,'escort_setup_snooze_slide_ticks','match_parent','24dp'), tv('escort_setup_minutes_window'), tv('escort_setup_due_time'),
  v(LL, None, extra=HL, kids=[btn('escort_setup_button_cancel','Cancel'), btn('escort_setup_button_restart','Extend')])]))
write('escort_countdown', v(LL, None, kids=[
  v(FL, None, 'match_parent', '200dp', kids=[v('com.belrorix.android.apis.ui.buildingblocks.RoundCountdownIndicator','escort_countdown_indicator','match_parent','match_parent'),
    v(LL, None, 'wrap_content', 'wrap_content', extra='android:layout_gravity="center"', kids=[v(TV,'escort_countdown_circle_time_left','wrap_content','wrap_content'), v(TV,'escort_countdown_circle_time_left_unit','wrap_content','wrap_content')])]),
  v(LL, None, extra=HL, kids=[btn('escort_countdown_button_cancel','Cancel'), btn('escort_countdown_button_extend','Extend')])]))
# ---- camera / video
write('image_preview', v(FL, None, 'match_parent', 'wrap_content', kids=[v(IV,'imageViewPreview','match_parent','300dp')]))
write('dynamic_field_change_image', v(LL, None, kids=[v(IV,'changeImageCloseImageView','32dp','32dp'),
  v(LL,'changeCameraContainer', extra=HL, kids=[v(TV,None,'wrap_content','wrap_content','Camera')]),
  v(LL,'changeGalleryContainer', extra=HL, kids=[v(TV,None,'wrap_content','wrap_content','Gallery')])]))
# ---- searchable assets
write('asset_lookup_add_asset_layout', v(LL, None, 'match_parent', 'match_parent', kids=[
  v('ScrollView','assetLookupAddAssetContainer','match_parent','0dp',extra='android:layout_weight="1"', kids=[v(LL,'assetLookupAddAssetComponentContainer')]),
  v(LL, None, extra=HL, kids=[btn('assetLookupAddCancelButton','Cancel'), btn('assetLookupAddSaveButton','Save')])]))
write('asset_lookup_add_line', v(LL, None, kids=[tv('assetLookupAddLineCaption'), v(ET,'assetLookupAddLineData')]))
write('asset_lookup_add_spinner_field', v(LL, None, kids=[tv('assetLookupAddSpinnerCaption'), v('Spinner','assetLookupAddSpinnerData')]))
write('asset_lookup_add_image_field', v(LL, None, kids=[v(IV,'assetLookupAddAssetImage','96dp','96dp')]))
write('asset_lookup_one_spinner_line_layout', v(LL, None, extra=HL, kids=[iv('assetLookupSpinnerLineImage','32dp'), tv('assetLookupSpinnerLineText')]))
write('asset_lookup_details_fragment', v('ScrollView', None, 'match_parent', 'match_parent', kids=[v(LL, None, kids=[
  iv('assetLookupDetailsAvatar','96dp'), v(LL,'assetLookupDetailsSection1Container'), v(LL,'assetLookupDetailsSection2Container')])]))
write('asset_lookup_details_line', v(LL, None, extra=HL, kids=[v(TV,'assetLookupDetailsLineCaption','0dp','wrap_content',extra='android:layout_weight="1"'), v(TV,'assetLookupDetailsLineData','0dp','wrap_content',extra='android:layout_weight="1"')]))
write('asset_lookup_details_seperator', v('View', None, 'match_parent', '1dp', extra=MARK))
write('asset_lookup_logs_fragment', v(FL, None, 'match_parent', 'match_parent', kids=[
  v('androidx.recyclerview.widget.RecyclerView','assetLookupLogList','match_parent','match_parent'), v(TV,'assetLookupLogPlaceholder','match_parent','wrap_content',extra='android:visibility="gone"')]))
write('asset_lookup_log_text_type', v(LL, None, extra=HL, kids=[iv('assetLookupLogItemAvatar','40dp'),
  v(LL, None, kids=[tv('assetLookupLogTextTitle'), tv('assetLookupLogTextAddress'), tv('assetLookupLogTextDate'), tv('assetLookupLogTextTime')])]))
write('asset_lookup_log_incident_type', v(LL, None, extra=HL, kids=[iv('assetLookupLogItemAvatar','40dp'),
  v(LL, None, kids=[tv('assetLookupLogIncidentTitle'), tv('assetLookupLogIncidentAddress'), tv('assetLookupLogIncidentDescription'), tv('assetLookupLogIncidentDate'), tv('assetLookupLogIncidentTime')])]))
write('asset_lookup_log_user_type', v(LL, None, extra=HL, kids=[iv('assetLookupUserLogImage','40dp'),
  v(LL, None, kids=[tv('assetLookupUserLogCaller'), tv('assetLookupUserLogEventText'), tv('assetLookupUserLogDate'), tv('assetLookupUserLogTime')])]))
write('asset_lookup_relations_fragment', v(FL, None, 'match_parent', 'match_parent', kids=[
  v('androidx.recyclerview.widget.RecyclerView','assetLookupRelationsList','match_parent','match_parent'), v(TV,'assetLookupRelationsPlaceholder','match_parent','wrap_content',extra='android:visibility="gone"')]))
write('asset_lookup_relations_header', v(LL, None, extra=HL, kids=[iv('assetLookupRelationHeaderImageView','32dp'), tv('assetLookupRelationHeaderTextView')]))
write('asset_lookup_relations_data', v(LL, None, kids=[tv('assetLookupRelationLineData')]))
write('asset_lookup_forms_fragment', v(FL, None, 'match_parent', 'match_parent', kids=[
  v('WebView','assetLookupFormWebView','match_parent','match_parent'), v(TV,'fragmentWebViewNothingToShow','match_parent','wrap_content',extra='android:visibility="gone"'),
  v(PB,'fragmentWebViewProgress','wrap_content','wrap_content',extra='android:layout_gravity="center"')]))
write('asset_lookup_report_layout', v(LL, None, kids=[
  v(LL, None, extra=HL, kids=[iv('assetLookupReportAssetAvatar'), tv('assetLookupReportAssetName')]),
  v('AutoCompleteTextView','assetLookupReportLocationName'), tv('assetLookupReportTimeName'), v(ET,'assetLookupReportDescription'),
  v(LL, None, extra=HL, kids=[v('ImageButton','assetLookupReportSaveButton','48dp','48dp'), pb('assetLookupReportBusySpinner')])]))
write('homemade_action_menu_line', v(TV, None, 'match_parent', 'wrap_content', extra='android:padding="12dp"'))
write('dropdown_simple_text', v(TV, 'spinnerTextView', 'match_parent', 'wrap_content', extra='android:padding="8dp"'))
# ---- shared alert (reporter error): the views its users look up
write('reporter_generic_error', v(LL, None, kids=[
  v(LL,'closeViewGroup','wrap_content','wrap_content',extra='android:layout_gravity="end"', kids=[v(TV,None,'wrap_content','wrap_content','X')]),
  v(IV,'errorImageView','64dp','64dp',extra='android:layout_gravity="center_horizontal"'), tv('errorTitleTextView'), tv('errorBodyTextView'),
  v(TV,'yesSingleTextView',text='OK'),
  v(LL,'buttonsContainerViewGroup', extra=HL, kids=[v(TV,'noTextView','0dp','wrap_content','No',extra='android:layout_weight="1"'), v('View','buttonsContainerViewGroupSeparator','1dp','match_parent',extra=MARK), v(TV,'yesTextView','0dp','wrap_content','Yes',extra='android:layout_weight="1"')]),
  v(TV,'otherSingleTextView',text='Other',extra='android:visibility="gone"')]))
