package si.telmetra.fan360.network

import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The interface which provides methods for downloading a generated match prediction.
 */
interface ImageDownloadService {

    /**
     * All four values are sent as query parameters. The body is returned raw, not parsed as JSON.
     */
    @GET("generate-prediction")
    fun generateMatchPrediction(@Query("TeamA") teamA: String, @Query("TeamB") teamB: String,
                                @Query("Prediction") prediction: String, @Query("MatchID") matchId: String): Single<ResponseBody>
}
