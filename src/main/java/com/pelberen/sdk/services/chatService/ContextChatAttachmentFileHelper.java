/*
 * Attachment helper built from a Context: the constructor fills the parent's appContext and
 * storage fields that path building needs, and instances come only from create, so those fields
 * are always set.
 */
package com.pelberen.sdk.services.chatService;

import android.content.Context;

import app.core.AppPermissionChecker;

public final class ContextChatAttachmentFileHelper extends ChatAttachmentFileHelper {
  private Context context;
  private Object attachmentSource;

  private ContextChatAttachmentFileHelper(Context context,Object attachmentSource) {
    this.context = context;
    this.attachmentSource = attachmentSource;
    initialize();
  }

  private void initialize(){
    this.storage = AppPermissionChecker.getInstance(this.context);
    this.appContext = this.context;
  }

  public static ContextChatAttachmentFileHelper create(Context context, Object attachmentSource) {
    return new ContextChatAttachmentFileHelper(context,attachmentSource);
  }
}
