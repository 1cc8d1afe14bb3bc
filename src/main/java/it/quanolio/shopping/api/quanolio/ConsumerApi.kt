/*
 * Retrofit endpoints for the list of point expiries and for a game's raw response body, each
 * emitted once as an RxJava Single.
 */
package it.quanolio.shopping.api.quanolio

import io.reactivex.Single
import it.quanolio.shopping.api.model.PointExpiry
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Path

interface ConsumerApi {
    @GET("points/expiry")
    fun getPointsExpiry(): Single<List<PointExpiry>>

    @GET("games/{id}")
    fun getGame(@Path("id") id: String): Single<ResponseBody>
}
