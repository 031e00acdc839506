/*
 * Retrofit interface with two form-encoded POST calls: break_content sends a token, content and
 * language fields for a BreakContentModel, and check_plag sends a token, content id and one query
 * as query[0] for a ResponseModel.
 */
package com.calridor.Retrofit;

import com.calridor.Retrofit.Model.BreakContentModel;
import com.calridor.Retrofit.Model.ResponseModel;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiService {

    @FormUrlEncoded
    @POST("break_content")
    Call<BreakContentModel> breakCall(@Field("token") String toke, @Field("content") String content, @Field("lang_format") String format, @Field("lang") String lang);

    @FormUrlEncoded
    @POST("check_plag")
    Call<ResponseModel> call(@Field("token") String token, @Field("content_id") String content_id, @Field("query[0]") String query);

}
