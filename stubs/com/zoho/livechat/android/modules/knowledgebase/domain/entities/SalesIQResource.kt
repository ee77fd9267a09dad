// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android.modules.knowledgebase.domain.entities

/** Knowledge-base entries: articles, categories and sub-categories. */
sealed class SalesIQResource {
    data class Data(val id: String, val title: String?, val content: String?, val categoryId: String?, val departmentId: String?) : SalesIQResource()
    data class Category(val id: String, val name: String?, val departmentId: String?) : SalesIQResource()
    data class SubCategory(val id: String, val parentCategoryId: String?, val name: String?, val articlesCount: Int) : SalesIQResource()
}

/** What a reader did with an article. */
enum class ArticleAction { Liked, Disliked, Viewed }
