/*
 * Declares the Retrofit endpoints the app calls, each returning an RxJava Observable of a
 * ServerResult wrapper; relative paths resolve against the base URL the service factory is
 * configured with, and no request is sent until the Observable is subscribed.
 */
package direction.vehicleroadcooperation.api;

import com.zalridex.basestone.rest.ServerResult;

import direction.vehicleroadcooperation.location.DirverTrack;
import direction.vehicleroadcooperation.location.TrackLocationConfig;
import direction.vehicleroadcooperation.location.UserMark;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface ApiService {
    @POST("insertDirverTrackFromApp")
    Observable<ServerResult<DirverTrack>> insertDirverTrack(@Body DirverTrack track);

    @GET("trackLocationConfig")
    Observable<ServerResult<TrackLocationConfig>> getTrackLocationConfig();

    /**
     * Multipart upload: the caller assembles every part, files included, before calling.
     */
    @Multipart
    @POST("reportEventData")
    Observable<ServerResult<DriverReportEvent>> reportEventData(@Part List<MultipartBody.Part> file);


    @POST("insertUserMark")
    Observable<ServerResult<UserMark>> insertUserMark(@Body UserMark userMark);
}
