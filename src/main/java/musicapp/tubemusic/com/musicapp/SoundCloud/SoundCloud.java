/*
 * Both getters return a fresh service, with its own OkHttp client and Retrofit instance, and the
 * two differ in nothing. Responses are parsed by Gson into lists of Audio.
 */
package musicapp.tubemusic.com.musicapp.SoundCloud;

import java.io.IOException;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Client of the online track API. The base address is the system property musicapp.api.url,
 * read on every call, and defaults to the SoundCloud API. Each request carries a client id from
 * Config.
 */
public class SoundCloud {
    public static final String API_URL_PROPERTY = "musicapp.api.url";
    public static final String API_URL_DEFAULT = "https://api.soundcloud.com/";

    public interface SoundCloudService {
        /**
         * Both methods send the same query parameters to the same path; Retrofit drops a null
         * query value, so a null created omits that filter.
         */
        @GET("tracks")
        Call<List<Audio>> getRecentTracks(@Query("q") String query, @Query("duration[to]") int duration, @Query("created_at[from]") String created);

        @GET("tracks")
        Call<List<Audio>> getRecentTracksNewest(@Query("q") String query, @Query("duration[to]") int duration, @Query("created_at[from]") String created);
    }

    public static SoundCloudService getService() {
        return createService();
    }

    public static SoundCloudService getServiceNewest() {
        return createService();
    }

    private static SoundCloudService createService() {
        String baseUrl = System.getProperty(API_URL_PROPERTY, API_URL_DEFAULT);
        // Retrofit's baseUrl rejects a URL whose path does not end in a slash, so one is added.
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // client_id is added after the request's own query parameters, with the id
                        // Config draws at that moment.
                        HttpUrl url = chain.request().url().newBuilder()
                                .addQueryParameter("client_id", Config.getInstance().getClientID())
                                .build();
                        return chain.proceed(chain.request().newBuilder().url(url).build());
                    }
                })
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(SoundCloudService.class);
    }
}
