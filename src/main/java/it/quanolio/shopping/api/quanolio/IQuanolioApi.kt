/*
 * Declares the Retrofit calls to the main backend: endpoint registration for pushes, a post's
 * HTML, session creation from a sign-in request, reading and deleting a guest, reading and
 * updating demographics, and the organization. Paths are relative to the Retrofit base URL. Each
 * call runs only when its Rx source is subscribed.
 */
package it.quanolio.shopping.api.quanolio

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import it.quanolio.shopping.api.model.Guest
import it.quanolio.shopping.api.model.Organization
import it.quanolio.shopping.api.model.Session
import it.quanolio.shopping.api.model.demographics.DynamicField
import it.quanolio.shopping.sdk.models.Endpoint
import it.quanolio.shopping.ui.signup.activedirectory.ADSessionRequest
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface IQuanolioApi {
    /**
     * This returns an Observable rather than a Single, so subscribers receive each endpoint it
     * emits.
     */
    @POST("endpoints")
    fun endpointPosts(@Body endpoint: Endpoint): Observable<Endpoint>

    @GET("posts/{id}/html")
    fun getPostHtml(@Path("id") id: String): Single<ResponseBody>

    @POST("sessions")
    fun postSessions(@Body request: ADSessionRequest): Single<Session>

    @GET("guests/{id}")
    fun getGuest(@Path("id") guestId: String): Single<Guest>

    @DELETE("guests/{id}")
    fun deleteGuest(@Path("id") guestId: String): Completable

    @GET("guests/{id}/demographics")
    fun getDemographics(@Path("id") guestId: String): Single<List<DynamicField>>

    /**
     * The Gson converter sends the body as a JSON object that maps each field key to its value.
     */
    @PUT("guests/{id}/demographics")
    fun putDemographics(@Path("id") guestId: String, @Body values: Map<String, String>): Single<List<DynamicField>>

    @GET("organization")
    fun getOrganization(): Single<Organization>
}
