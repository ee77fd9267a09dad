/*
 * Declares the data-access contract for knowledge-base articles, categories, sub-categories and
 * departments. Every method wraps its outcome in ApiResult. The suspend methods cover syncing,
 * article actions, read and view tracking, cache clearing, availability checks and removal. The
 * article, sub-category and resource lookups return a Flow for callers to collect. Categories and
 * departments come back as plain lists, and the remaining methods return single flags or the
 * language code.
 */
package app.knowledgebase

import result.ApiResult
import com.zoho.livechat.android.modules.knowledgebase.domain.entities.ArticleAction
import com.zoho.livechat.android.modules.knowledgebase.domain.entities.SalesIQResource
import com.zoho.livechat.android.modules.knowledgebase.ui.entities.Resource
import com.zoho.livechat.android.modules.knowledgebase.ui.entities.ResourceDepartment
import kotlinx.coroutines.flow.Flow

interface KnowledgeBaseRepository {

    /**
     * departmentId has a default but comes before the required categoryId, so callers that omit it
     * must name the later arguments. Implementations inherit these defaults and may not redeclare
     * them.
     */
    suspend fun syncArticles(
        departmentId: String? = null,
        categoryId: String,
        searchQuery: String,
        isInitialCall: Boolean,
        languageCode: String? = null
    ): ApiResult<Boolean>

    fun getCategoryArticles(
        departmentId: String,
        categoryId: String?,
        fetchOnlyFromChildCategories: Boolean
    ): ApiResult<Flow<List<SalesIQResource.Data>>>

    fun searchArticles(
        categoryId: String?,
        departmentId: String?,
        searchKey: String,
        shouldIgnoreCategoryCheck: Boolean,
        shouldSearchFromAll: Boolean
    ): ApiResult<Flow<List<SalesIQResource.Data>>>

    fun searchArticlesExcluding(
        exceptionalIds: List<String>,
        searchKey: String?
    ): ApiResult<Flow<List<SalesIQResource.Data>>>

    fun getArticleData(
        articleId: String
    ): ApiResult<Flow<SalesIQResource.Data>>

    fun getAllArticles(): ApiResult<Flow<List<SalesIQResource.Data>>>

    /**
     * Returns a plain list rather than a Flow, unlike the article lookups.
     */
    fun getCategories(): ApiResult<List<SalesIQResource.Category>>

    fun getDepartments(): ApiResult<List<ResourceDepartment>>

    fun searchSubCategories(
        parentCategoryId: String,
        departmentId: String?,
        searchKey: String?
    ): ApiResult<Flow<List<SalesIQResource.SubCategory>>>

    suspend fun performArticleAction(
        articleId: String,
        languageCode: String?,
        action: ArticleAction
    ): ApiResult<Unit>

    fun getArticleResource(
        articleId: String
    ): ApiResult<Flow<Resource>>

    /**
     * Unlike trackArticleView, this accepts a null article id.
     */
    suspend fun markArticleRead(
        articleId: String?
    ): ApiResult<Unit>

    suspend fun trackArticleView(
        articleId: String
    ): ApiResult<Unit>

    fun hasPendingChanges(): ApiResult<Boolean>

    fun isDepartmentsLoaded(): ApiResult<Boolean>

    fun getLanguageCode(): ApiResult<String>

    fun isOfflineSupported(): ApiResult<Boolean>

    fun isCacheValid(): ApiResult<Boolean>

    fun isSearchEnabled(): ApiResult<Boolean>

    suspend fun clearCache(): ApiResult<Unit>

    suspend fun hasArticles(
        departmentId: String?,
        parentCategoryId: String?,
        hasNoArticles: Boolean
    ): ApiResult<Boolean>

    suspend fun removeArticle(
        articleId: String
    ): ApiResult<Unit>

    suspend fun isArticleAvailable(
        articleId: String,
        fetchFromRemoteIfNotExist: Boolean
    ): ApiResult<Boolean>
}
