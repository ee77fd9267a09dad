/*
 * Provides one process-wide XMPP service built lazily from the application context. The first
 * getInstance call constructs it and runs initServices, which fills service fields declared in
 * XmppService from other classes' getInstance or factory methods. Later calls return the same
 * object.
 */
package com.pelberen.sdk.services.xmpp;

import android.content.Context;

import app.core.AppSettingsStore;
import app.lock.LockToken;
import app.login.NetKeeperControllerImpl;
import app.login.NetKeeperInstance;
import app.login.PresenceService;
import app.mapentity.MapEntityServiceImpl;

import com.pelberen.sdk.services.chatService.ChatServiceImpl;
import com.pelberen.sdk.services.chatService.ContextChatAttachmentFileHelper;
import com.pelberen.sdk.services.contactsService.ContactsServiceImpl;
import com.pelberen.sdk.services.sensorService.SensorServiceImpl;

public final class XmppServiceImpl extends XmppService
{
	private Context context;

	private Object listener;

	private static XmppServiceImpl instance;

	private XmppServiceImpl(final Context context)
	{
		this.context = context;
	}

	/**
	 * After the first call, the context argument is ignored and the existing instance is returned.
	 */
	public static XmppServiceImpl getInstance(final Context context)
	{
		if(instance == null)
		{
			// Swap in an empty token while the singleton is built, then restore the previous one
			LockToken lock = LockToken.swap(null);

			// Keeping the application context instead of the caller's context stops the long-lived
			// singleton from holding an activity.
			instance = new XmppServiceImpl(context.getApplicationContext());
			// Must run after the constructor, since every lookup below passes the stored context.
			instance.initServices();

			LockToken.swap(lock);
		}
		return instance;
	}

	/**
	 * Assigns each inherited service field from its collaborator using the same application
	 * context, and sets appContext last.
	 */
	private void initServices()
	{
		contactsService = ContactsServiceImpl.getInstance(context);
		chatService = ContextChatAttachmentFileHelper.create(context, listener);
		netKeeper = NetKeeperInstance.getInstance(context);
		settingsService = AppSettingsStore.getInstance(context);
		chatStorage = ChatServiceImpl.getInstance(context);
		locationService = PresenceService.getInstance(context);
		fileUploadState = NetKeeperControllerImpl.getInstance(context);
		sensorService = SensorServiceImpl.getInstance(context);
		groupService = MapEntityServiceImpl.getInstance(context);
		appContext = context;
	}
}
