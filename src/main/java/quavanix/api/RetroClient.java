/*
 * Builds the Retrofit service that posts one multipart file part to extract under ROOT_URL, with
 * Gson turning the reply body into a JsonObject.
 */
package quavanix.api;

import com.google.gson.JsonObject;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Retrofit client of the pdfExtract service. ROOT_URL (ending in "/") comes from remote config;
 * the reply is {code, msg, data:{text}}.
 */
public class RetroClient {
    /**
     * Must be set before getApiService, since Retrofit refuses a base URL that is empty or whose
     * path does not end in "/".
     */
    public static String ROOT_URL = "";

    public interface PdfExtractService {
        @Multipart
        @POST("extract")
        Call<JsonObject> extract(@Part MultipartBody.Part file);
    }

    /**
     * A new Retrofit and service are built on each call, so a changed ROOT_URL is used by the next
     * call.
     */
    public static PdfExtractService getApiService() {
        return new Retrofit.Builder().baseUrl(ROOT_URL).addConverterFactory(GsonConverterFactory.create())
                .build().create(PdfExtractService.class);
    }
}
