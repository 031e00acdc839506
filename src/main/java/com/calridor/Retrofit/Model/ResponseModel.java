package com.calridor.Retrofit.Model;

/**
 * Reply type named by ApiService; nothing calls that service, so it reads no fields.
 */
public class ResponseModel {
}
