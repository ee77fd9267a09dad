/*
 * Process-wide chat service that fills its inherited collaborators from other singletons and runs
 * two inherited operations on a background executor. getInstance builds the single instance on
 * first call, then initServices assigns every collaborator before init() runs, so init sees them
 * all set. Sending attachment messages and flushing pending interactions return at once, and the
 * superclass work is done later on the executor.
 */
package com.pelberen.sdk.services.chatService;

import app.calllog.AppCallLogService;

import android.content.Context;

import app.core.AppSettingsStore;

import app.call.AppServices;

import app.location2.LocationServiceImpl;

import com.pelberen.sdk.models.chat.ChatMessage;
import com.pelberen.sdk.services.contactsService.ContactsServiceImpl;
import com.pelberen.sdk.services.xmpp.XmppServiceImpl;

import org.androidannotations.api.BackgroundExecutor;

import app.lock.LockToken;

public final class ChatServiceImpl extends ChatService {
  private static ChatServiceImpl instance;
  private Context appContext;
  private Object payload;

  private ChatServiceImpl(Context appContext) {
    this.appContext = appContext;
  }

  private void initServices() {
    this.contactsManager = ContactsServiceImpl.getInstance(appContext);
    this.xmppService = XmppServiceImpl.getInstance(appContext);
    this.uiNotifier = AppServices.getInstance(appContext);
    this.chatCache = ContextChatAttachmentFileHelper.create(appContext, payload);
    this.messageSender = AppCallLogService.getInstance(appContext);
    this.accountManager = AppSettingsStore.getInstance(appContext);
    this.locationProvider = LocationServiceImpl.getInstance(appContext);
    this.context = appContext;
    init();
  }

  public static ChatServiceImpl getInstance(Context appContext) {
    if (ChatServiceImpl.instance == null) {
      // The current lock token is swapped out for null during construction and the previous one is
      // put back afterwards.
      LockToken token = LockToken.swap(null);
      // Only the application context is kept, so the singleton does not hold a shorter-lived
      // Context such as an Activity.
      ChatServiceImpl.instance = new ChatServiceImpl(appContext.getApplicationContext());
      ChatServiceImpl.instance.initServices();
      LockToken.swap(token);
    }
    return ChatServiceImpl.instance;
  }

  @Override
  protected void sendAttachmentMessage(boolean isFileAttached, String attachmentClassName, ChatMessage chatMsg) {
    // Failures on the background thread are handed to the default uncaught-exception handler
    // rather than lost inside the executor.
    BackgroundExecutor.Task task = new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          ChatServiceImpl.super.sendAttachmentMessage(isFileAttached, attachmentClassName, chatMsg);
        } catch (Throwable e) {
          Thread.currentThread()
              .getDefaultUncaughtExceptionHandler()
              .uncaughtException(Thread.currentThread(), e);
        }
      }
    };
    BackgroundExecutor.execute(task);
  }

  @Override
  protected void flushPendingInteractions() {
    // Same background pattern as sendAttachmentMessage.
    BackgroundExecutor.Task task = new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          ChatServiceImpl.super.flushPendingInteractions();
        } catch (Throwable e) {
          Thread.currentThread()
              .getDefaultUncaughtExceptionHandler()
              .uncaughtException(Thread.currentThread(), e);
        }
      }
    };
    BackgroundExecutor.execute(task);
  }

}
