/*
 * Fetches a post's HTML and prefers a copy kept in storage. The cached string is returned only
 * when it was saved after the post's updatedAt time. Otherwise the API is called, the body is read
 * as a string, and the HTML and the time it was saved are written back under keys built from the
 * post id.
 */
package it.quanolio.shopping.ui.posts

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import it.quanolio.shopping.api.quanolio.IQuanolioApi
import it.quanolio.shopping.api.model.rows.RowItem
import it.quanolio.shopping.manager.storage.IStorageManager
import it.quanolio.shopping.sdk.util.QuanolioTime

import timber.log.Timber

import java.util.Date

class GetPostHtmlUseCase(
    private val storageManager: IStorageManager,
    private val api: IQuanolioApi
) : IGetPostHtmlUseCase {

    override fun invoke(post: RowItem.Post, onApiRequest: () -> Unit): Single<String> {

        // Stored as epoch millis; null when never saved, which forces the API path.
        val postCacheChangeDate =
            storageManager.getObject(POST_DATE_PREFIX + post.id, Long::class.java)?.let { Date(it) }

        val postUpdateDateFromPretty = QuanolioTime.dateFromPrettyTimestring(post.updatedAt)
        val cachedValue = storageManager.getString(POST_PREFIX + post.id)

        // The cached HTML is used only if it was stored after the post's last update
        return if (postCacheChangeDate != null &&
            postCacheChangeDate.after(postUpdateDateFromPretty) &&
            !cachedValue.isBlank()
        ) {
            Timber.d("from cache")
            Single.just(cachedValue)
        } else {
            Timber.d("from api")
            // Runs at invoke time, before anyone subscribes to the returned Single.
            onApiRequest()
            api.getPostHtml(post.id)
                .map { body -> body.string() }
                .doOnSuccess { html ->
                    Timber.d("writing to cache")
                    storageManager.saveString(POST_PREFIX + post.id, html)
                    // Post updated at 10:00 and fetched at 10:05 stays cached until updatedAt
                    // moves past 10:05.
                    storageManager.saveObject(POST_DATE_PREFIX + post.id, Date().time)
                }
                .subscribeOn(Schedulers.io())
        }
    }

    companion object {
        /**
         * For post id 42 the keys are post_date_42 and post_42.
         */
        const val POST_DATE_PREFIX = "post_date_"
        const val POST_PREFIX = "post_"
    }
}
