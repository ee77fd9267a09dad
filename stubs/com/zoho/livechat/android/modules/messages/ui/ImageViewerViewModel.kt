// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android.modules.messages.ui

import androidx.lifecycle.ViewModel
import com.zoho.livechat.android.modules.messages.data.local.entities.MessageStore
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import models.ImageMessage

/** The images of one chat whose files are on the device, oldest first. */
class ImageViewerViewModel : ViewModel() {
    private val imageList = MutableStateFlow<List<ImageMessage>>(emptyList())

    val images: StateFlow<List<ImageMessage>> get() = imageList

    fun loadImages(chatId: String) {
        imageList.value = MessageStore.all()
            .filter { it.chatId == chatId && it.messageType == Message.Type.Image }
            .mapNotNull { message ->
                val path = message.extras?.localFilePath ?: return@mapNotNull null
                ImageMessage(message.id ?: return@mapNotNull null, message.attachment?.getFileName(),
                    message.clientTime ?: 0L, File(path), message.displayName)
            }
    }
}
