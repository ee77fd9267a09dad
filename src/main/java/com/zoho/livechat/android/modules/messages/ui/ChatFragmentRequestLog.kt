/*
 * Shows a logs dialog listing the given strings and, on its positive button, asks the view model
 * to send them for the current chat.
 */
package com.zoho.livechat.android.modules.messages.ui

import android.content.DialogInterface

import dialogs.LogsDialog

import utils.StringUtils

internal fun showLogDialog(fragment: ChatFragment, arrayList: ArrayList<String>) {
  val ad =
    LogsDialog(fragment.activity) { dialogInterface: DialogInterface?, i: Int ->
      onLogDialogClick(fragment, arrayList, dialogInterface, i)
    }
  ad.setLogs(arrayList)
  ad.show()
}
private fun onLogDialogClick(fragment: ChatFragment, list: ArrayList<String>, dialogInterface: DialogInterface?, i: Int) {
  // -2 and -1 are DialogInterface's negative and positive button values; any other value leaves
  // the dialog open.
  if (i == -2) {
    dialogInterface?.dismiss()
  } else if (i == -1) {
    // Logs go out only when both visitor id and chat id are valid, but the dialog closes either
    // way.
    if (StringUtils.isValid(fragment.chat?.visitorid) && StringUtils.isValid(fragment.chat?.chid)) {
      fragment.viewModel.sendLogs(fragment.chat?.visitorid!!, fragment.chat?.convID, fragment.chat?.chid!!, list)
    }
    dialogInterface?.dismiss()
  }
}
