// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android.modules.knowledgebase.ui.entities

/** An article as the knowledge-base screens show it. */
data class Resource(val id: String, val title: String?, val content: String?)

/** A department that owns articles. */
data class ResourceDepartment(val id: String, val name: String?)
