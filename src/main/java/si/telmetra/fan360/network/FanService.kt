/*
 * Retrofit declaration of the server's HTTP API, where each method maps one endpoint path,
 * relative to the base URL, to an RxJava Single that emits one parsed response or an error. GET
 * calls send their parameters as query strings. POST calls send a serialized body object,
 * form-encoded fields, or query parameters. Nothing is sent until a Single is subscribed, and each
 * subscription issues its own request.
 */
package si.telmetra.fan360.network

import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import si.telmetra.fan360.ui.matches.models.SaveTournamentsBody
import si.telmetra.fan360.ui.onboarding.models.SavePlayersBody
import si.telmetra.fan360.ui.onboarding.models.SaveTeamsBody
import si.telmetra.fan360.ui.settings.models.SaveUserProfileBody

interface FanService {
    @GET("page")
    fun getPageContent(@Query("PageKey") pageKey: String): Single<PageContentResponse>

    @GET("user-profile")
    fun getUserProfile(): Single<UserProfileResponse>

    @POST("save-user-profile")
    fun saveUserProfile(@Body params: SaveUserProfileBody): Single<DefaultResponse>

    @POST("save-teams")
    fun saveTeams(@Body params: SaveTeamsBody): Single<DefaultResponse>

    @POST("save-players")
    fun savePlayers(@Body params: SavePlayersBody): Single<DefaultResponse>

    @POST("save-tournaments")
    fun saveTournaments(@Body params: SaveTournamentsBody): Single<DefaultResponse>

    @FormUrlEncoded
    @POST("forgot-password")
    fun forgotPassword(@Field("Email") email: String): Single<DefaultResponse>

    /**
     * facebookLogin and userLogin post to the same user-login path and differ only in the form
     * fields they send. The two registration calls below share a path in the same way.
     */
    @FormUrlEncoded
    @POST("user-login")
    fun facebookLogin(@Field("FacebookAccessToken") token: String): Single<AuthResponse>

    @FormUrlEncoded
    @POST("user-registration")
    fun facebookRegistration(@Field("Username") username: String,
                             @Field("FacebookAccessToken") token: String,
                             @Field("Language") language: String,
                             @Field("Timezone") timezone: String
    ): Single<AuthResponse>

    @FormUrlEncoded
    @POST("user-login")
    fun userLogin(@Field("Email") email: String, @Field("Password") password: String): Single<AuthResponse>

    @FormUrlEncoded
    @POST("user-registration")
    fun userRegistration(@Field("Username") username: String,
                      @Field("Email") email: String,
                      @Field("Password") password: String,
                      @Field("Language") language: String,
                      @Field("Timezone") timezone: String
    ): Single<AuthResponse>

    /**
     * Both the match ID and the prediction are sent as plain form strings. Any encoding of the
     * prediction value is left to the caller.
     */
    @FormUrlEncoded
    @POST("save-prediction")
    fun saveMatchPrediction(@Field("MatchID") matchId: String,
                            @Field("Prediction") prediction: String
    ): Single<SavePredictionResponse>

    @GET("news-detail")
    fun getNewsDetail(@Query("NewsID") newsId: String): Single<NewsDetailResponse>

    /**
     * This call uses the same NewsID key and response type as getNewsDetail, and differs only in
     * its path.
     */
    @GET("rumor-detail")
    fun getRumorDetail(@Query("NewsID") newsId: String): Single<NewsDetailResponse>

    @GET("related-news")
    fun getRelatedNews(@Query("NewsID") newsId: String, @Query("Count") count: Int): Single<RelatedNewsResponse>

    /**
     * Page is the offset of the first item and NewsPerPage the count; for example page 30 with
     * limit 20 asks for items 30 to 49.
     */
    @GET("latest-news")
    fun getNews(@Query("NewsType") type: String, @Query("Filter") filter: String, @Query("Page") page: Int, @Query("NewsPerPage") limit: Int): Single<NewsResponse>

    @GET("tournament")
    fun getTournament(@Query("SportRadarTournamentID") tournamentId: String): Single<TournamentResponse>

    /**
     * The four match calls below share one match-ID query key. getMatchHighlights sends its ID
     * under MatchID instead.
     */
    @GET("match-basic")
    fun getMatchBasic(@Query("SportRadarMatchID") matchId: String): Single<MatchBasicResponse>

    @GET("match-statistics")
    fun getMatchStatistics(@Query("SportRadarMatchID") matchId: String): Single<MatchStatisticsResponse>

    @GET("match-summary")
    fun getMatchSummary(@Query("SportRadarMatchID") matchId: String): Single<MatchSummaryResponse>

    @GET("match-standings")
    fun getMatchStandings(@Query("SportRadarMatchID") matchId: String): Single<MatchStandingsResponse>

    @GET("followed-teams")
    fun getFollowedTeams(): Single<FollowedTeamsResponse>

    @GET("followed-players")
    fun getFollowedPlayers(): Single<FollowedPlayersResponse>

    @GET("tweets")
    fun getTweets(@Query("Count") count: Int): Single<TweetsResponse>

    /**
     * The dates are sent exactly as given, so the caller must supply the format the server
     * expects.
     */
    @GET("matches")
    fun getMatches(@Query("MatchDateStart") startDate: String, @Query("MatchDateEnd") endDate: String): Single<MatchesResponse>

    @GET("tournaments")
    fun getTournaments(): Single<TournamentsResponse>

    /**
     * This POST carries all of its values in the query string and sends no body.
     */
    @POST("log-notification-event")
    fun logNotificationEvent(@Query("Action") action: String, @Query("Type") type: String, @Query("ItemId") itemId: String): Single<DefaultResponse>

    /**
     * Retrofit writes the Boolean into the query as the text true or false.
     */
    @POST("follow-match")
    fun followMatch(@Query("MatchID") matchId: String, @Query("State") state: Boolean): Single<DefaultResponse>

    @FormUrlEncoded
    @POST("check-if-email-exists")
    fun checkEmailAvailable(@Field("Email") email: String): Single<DefaultResponse>

    @GET("match-highlights")
    fun getMatchHighlights(@Query("MatchID") matchId: String): Single<HighlightsResponse>

    @GET("teams")
    fun getTeams(): Single<TeamsResponse>

    @GET("players")
    fun getPlayers(): Single<PlayersResponse>

    /**
     * The token is sent as a single form field, and the reply is only a DefaultResponse.
     */
    @FormUrlEncoded
    @POST("register-token")
    fun registerToken(@Field("Token") token: String): Single<DefaultResponse>
}
