/*
 * Shows four query plans, prices them in dollars from a live exchange rate, and starts a purchase
 * when a plan button is tapped. onCreate queues two background requests, one for the exchange rate
 * and one for the profile. It then fills the remaining-query counter from the stored user and
 * wires the plan buttons. A click stores the chosen product and plan id in fields and asks the
 * server whether the saved token is still valid; an invalid answer logs the user out and closes
 * the screen. All requests share one Volley queue, send the same form headers, use a 50-second
 * timeout and run their callbacks on the main thread, which is why they write views directly.
 */
package com.calridor.Payments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.calridor.Model.User;
import com.calridor.Preferences.SharedPrefManager;
import com.calridor.R;
import com.calridor.Utills.ApiCaller;
import com.calridor.Utills.CommonClass;
import com.calridor.Utills.Response_msgs;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only bound views, the saved token and the last chosen plan. Click handlers write these
 * fields on the main thread, and request callbacks read them later.
 */
public class BuyQueries extends AppCompatActivity {

    Button plan1, plan2, plan3, plan4;
    Button plan5;
    TextView rm_queries;

    /**
     * planid stays null until a plan button is clicked; every click overwrites current_id and
     * planid.
     */
    String token,planid = null, current_id;
    /**
     * Filled by currencyApi once the exchange rate arrives; each plan has a total-price view and a
     * per-query view.
     */
    TextView dollar_price_1, per_querry_plan1, dollar_price_2, per_querry_plan2, dollar_price_3, per_querry_plan3, dollar_price_4, per_querry_plan4;

    /**
     * Holds the exchange-rate request built by currencyApi; the other methods keep their requests
     * in local variables.
     */
    StringRequest stringRequest = null;
    /**
     * Button n is paired with product id buy_queriesN and with plan id n+1, so buy_queries1 goes
     * with "2" through buy_queries4 with "5".
     */
    String productID1 = "buy_queries1",
            productID2 = "buy_queries2",
            productID3 = "buy_queries3",
            productID4 = "buy_queries4";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_queries);

        rm_queries = findViewById(R.id.remaining_queries_counter_text);
        plan1 = findViewById(R.id.plan1);
        plan2 = findViewById(R.id.plan2);
        plan3 = findViewById(R.id.plan3);
        plan4 = findViewById(R.id.plan4);

        dollar_price_1 = findViewById(R.id.dollar_price_1);
        per_querry_plan1 = findViewById(R.id.per_querry_plan1);

        dollar_price_2 = findViewById(R.id.dollar_price_2);
        per_querry_plan2 = findViewById(R.id.per_querry_plan2);

        dollar_price_3 = findViewById(R.id.dollar_price_3);
        per_querry_plan3 = findViewById(R.id.per_querry_plan3);

        dollar_price_4 = findViewById(R.id.dollar_price_4);
        per_querry_plan4 = findViewById(R.id.per_querry_plan4);

        // currencyApi and updateUserInfo only queue requests and return at once. Their callbacks
        // run after onCreate finishes, so every view they write must already be bound above.
        currencyApi();
        // The counter first shows the remaining-query value stored with the user; only a later
        // successful plan update rewrites it.
        User user = SharedPrefManager.getInstance(this).getUser();
        updateUserInfo();
        rm_queries.setText(user.getRemaining_queries());

        // The token is read once here. Clicks can only arrive after onCreate returns, so the click
        // path always sees this field assigned.
        token = SharedPrefManager.getInstance(getApplicationContext()).getUserToken();


        ImageView shop_icon = findViewById(R.id.planimage);
        String title = rm_queries.getText().toString();

        // All four listeners follow one pattern and differ only in the product id and plan id they
        // store before starting the token check.
        plan1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                current_id = productID1;
                planid = "2";
                checkTokenValidation(current_id);
            }
        });

        plan2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                current_id = productID2;
                planid = "3";
                checkTokenValidation(current_id);

            }
        });

        plan3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                current_id = productID3;
                planid = "4";
                checkTokenValidation(current_id);

            }
        });

        plan4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                current_id = productID4;
                planid = "5";
                checkTokenValidation(current_id);
            }
        });
    }


    /**
     * Shows a blocking progress dialog and posts the token to the validation endpoint. Only
     * failure leads to action: the session is cleared, a toast is shown and the activity finishes.
     * A body containing vt_200 just dismisses the dialog, and nothing else is started from this
     * method.
     */
    public void checkTokenValidation(final String current_id){
        final ProgressDialog progressDialog;
        progressDialog = new ProgressDialog(BuyQueries.this);
        progressDialog.setMessage("Please wait...");
        // Not cancelable, so the user can't tap another plan while a check runs. The success,
        // exception and error paths below all dismiss it, so it never stays on screen.
        progressDialog.setCancelable(false);
        progressDialog.show();
        StringRequest androidLoginStringRequest = new StringRequest(Request.Method.POST, "tokenValidAPI",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            if(progressDialog.isShowing())
                                progressDialog.dismiss();
                            // Matches the raw body text instead of parsing JSON, so any response
                            // with vt_200 anywhere in it counts as valid.
                            if (!response.contains("vt_200")) {
                                // Logout runs before finish, so the session is already gone when
                                // the previous screen resumes. The toast uses this activity, which
                                // is still valid until finish completes.
                                SharedPrefManager.getInstance(getApplicationContext()).logout();
                                Toast.makeText(BuyQueries.this, "Login expired, please login again", Toast.LENGTH_LONG).show();
                                finish();
                            }
                        }catch (Exception e){


                            if(progressDialog.isShowing())
                                progressDialog.dismiss();
                            e.printStackTrace();
                        }
                        Log.d("TokenResponse",response);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(progressDialog.isShowing())
                            progressDialog.dismiss();

                        // The localized message may be null; it is only concatenated into the log,
                        // which then prints "herenull".
                        String body = error.getLocalizedMessage();

                        // A type-specific short toast may appear first. The if/else below always
                        // adds a long toast as well, so a failed check can show two messages in a
                        // row.
                        if (error instanceof NetworkError) {
                            Toast.makeText(BuyQueries.this, "Cannot connect to Internet...Please check your connection!", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof ServerError) {
                            Toast.makeText(BuyQueries.this, "The server could not be found. Please try again after some time!!", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(BuyQueries.this, "Cannot connect to Internet...Please check your connection!", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof ParseError) {
                            Toast.makeText(BuyQueries.this, "Parsing error! Please try again after some time!!", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof NoConnectionError) {
                            Toast.makeText(BuyQueries.this, "Cannot connect to Internet...Please check your connection!", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof TimeoutError) {
                            Toast.makeText(BuyQueries.this, "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_SHORT).show();
                        }

                        // Checks the error's string form, which includes the class name. Every
                        // other failure gets the generic upload-fail text, and its message is
                        // logged.
                        if (error.toString().contains("NoConnectionError")) {
                            Toast.makeText(BuyQueries.this, "Internet Connectivity Problem.", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(BuyQueries.this, "" + getResources().getString(R.string.string_upload_fail), Toast.LENGTH_LONG).show();

                            Log.d("logErrorqueries", "here" + body);
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> newparams = new HashMap<>();
                newparams.put("token", token.toString().trim().toLowerCase());
                return newparams;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("User-agent", CommonClass.getAgentString());
                return headers;
            }
        };

        RequestQueue requestQueue = ApiCaller.getRequestQueue();
        // 50000 ms is the timeout for each attempt. Retry count and backoff use Volley's default
        // constants, and the request joins the queue shared through ApiCaller.
        final int socketTimeout = 50000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        androidLoginStringRequest.setRetryPolicy(policy);
        requestQueue.add(androidLoginStringRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Posts the token and the current planid field to the plan-update endpoint. Response_msgs is
     * called for every parsed code. On upp_200 the counter view shows the new remaining count, and
     * the stored user is replaced with one built from the response; any other code shows a
     * try-again toast.
     */
    public void tellApi() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "updatePlaneAPI",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // Strips every non-digit to get a number for Response_msgs, for
                            // example "upp_200" becomes 200. The success test below still compares
                            // the full string.
                            int code = Integer.parseInt(String.valueOf(obj.getString("code")).replaceAll("[\\D]", ""));
                            Response_msgs.responce(code, BuyQueries.this);
                            Log.d("resMsgdd", obj.getString("msg"));

                            // Exact equality, unlike the substring test used for the token check.
                            if (obj.getString("code").equals("upp_200")) {
                                JSONObject data = obj.getJSONObject("data");
                                JSONObject userData = data.getJSONObject("userData");
                                JSONObject QueriesDetail = data.getJSONObject("QueriesDetail");
                                // The counter is updated before the User is built, so a missing
                                // key further down still leaves the new count on screen.
                                rm_queries.setText(QueriesDetail.getString("remaining_queries"));
                                User user = new User(
                                        userData.getString("user_id"),
                                        userData.getString("user_name"),
                                        userData.getString("user_email"),
                                        userData.getString("join_date"),
                                        userData.getString("token"),
                                        QueriesDetail.getString("remaining_queries"),
                                        QueriesDetail.getInt("used_queries"),
                                        QueriesDetail.getInt("query_words")
                                );

                                // userLogin overwrites the saved user, so screens that later read
                                // SharedPrefManager see the new query totals.
                                SharedPrefManager.getInstance(getApplicationContext()).userLogin(user);
                            } else {
                                Toast.makeText(BuyQueries.this, getString(R.string.errorTryAgain), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.d("response plag", response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String body = error.getLocalizedMessage();

                        // body is null-checked before contains because getLocalizedMessage can
                        // return null. An unknown host and no connection both map to the same
                        // internet-problem message.
                        if (body != null && body.contains("UnknownHostException")) {
                            Toast.makeText(BuyQueries.this, getString(R.string.interntPrb), Toast.LENGTH_LONG).show();
                        } else if (error.toString().contains("NoConnectionError")) {
                            Toast.makeText(BuyQueries.this, getString(R.string.interntPrb), Toast.LENGTH_LONG).show();
                        } else {

                            Toast.makeText(BuyQueries.this, "" + getResources().getString(R.string.string_upload_fail), Toast.LENGTH_LONG).show();

                            Log.d("logErrorqueries", "hhere" + body);
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> newparams = new HashMap<>();
                // Both values are read from fields when the request is sent, so the most recent
                // click decides the plan. The token is lower-cased, as in the one-argument token
                // check.
                newparams.put("token", token.toString().trim().toLowerCase());
                newparams.put("planid", planid.toString().trim().toLowerCase());
                return newparams;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("User-agent", CommonClass.getAgentString());
                return headers;
            }
        };

        RequestQueue requestQueue = ApiCaller.getRequestQueue();
        final int socketTimeout = 50000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }

    /**
     * Fetches the PKR_USD rate, converts each plan price to dollars, and derives a cents-per-query
     * figure for each plan. Failures are silent: the error listener shows nothing, and a parse
     * failure leaves the price views untouched.
     */
    public void currencyApi() {


        stringRequest = new StringRequest(Request.Method.GET, "http://free.currencyconverterapi.com/api/v5/convert?q=PKR_USD&compact=y",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject obj = new JSONObject(response);
                            JSONObject localobj = obj.getJSONObject("PKR_USD");
                            // The rate is read as text and parsed, so it works whether the JSON
                            // holds a number or a quoted number.
                            double currenyinUS = Double.parseDouble(localobj.getString("val"));

                            // Plan prices in PKR, shown as dollars and as cents per query
                            double plan1 = 300;
                            double plan2 = 600;
                            double plan3 = 1000;
                            double plan4 = 3500;
                            // With a rate of 0.005, 300 becomes 1.5 dollars, and 1.5 / 20 * 100 =
                            // 7.5 rounds half-up to 8.0 cents. The per-query value is taken from
                            // the unrounded price, so the two-place rounding on the next line
                            // never feeds into it.
                            double dollar_1 = plan1 * currenyinUS;
                            double perquery_1 = round((dollar_1 / 20.0) * 100.0, 0);
                            dollar_1 = round(dollar_1, 2);

                            // String.valueOf on a double drops trailing zeros, so 1.50 displays as
                            // "$1.5".
                            dollar_price_1.setText("$" + String.valueOf(dollar_1));
                            // Shows the cent sign followed by the rounded value; whole values
                            // still print with ".0", for example "8.0".
                            per_querry_plan1.setText("\u00A2" + String.valueOf(perquery_1));


                            double dollar_2 = plan2 * currenyinUS;
                            // Same steps with divisor 50: at 0.005, 600 gives 3.0 dollars and 3.0
                            // / 50 * 100 = 6.0 cents.
                            double perquery_2 = round((dollar_2 / 50.0) * 100.0, 0);
                            dollar_2 = round(dollar_2, 2);
                            dollar_price_2.setText("$" + String.valueOf(dollar_2));
                            per_querry_plan2.setText("\u00A2" + String.valueOf(perquery_2));

                            double dollar_3 = plan3 * currenyinUS;
                            // Divisor 100: at 0.005, 1000 gives 5.0 dollars and 5.0 cents per
                            // query.
                            double perquery_3 = round((dollar_3 / 100.0) * 100.0, 0);
                            dollar_3 = round(dollar_3, 2);
                            dollar_price_3.setText("$" + String.valueOf(dollar_3));
                            per_querry_plan3.setText("\u00A2" + String.valueOf(perquery_3));

                            double dollar_4 = plan4 * currenyinUS;
                            // Divisor 500: at 0.005, 3500 gives 17.5 dollars, and 17.5 / 500 * 100
                            // = 3.5 rounds half-up to 4.0 cents.
                            double perquery_4 = round((dollar_4 / 500.0) * 100.0, 0);
                            dollar_4 = round(dollar_4, 2);
                            dollar_price_4.setText("$" + String.valueOf(dollar_4));
                            per_querry_plan4.setText("\u00A2" + String.valueOf(perquery_4));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.d("response", response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String body = error.getLocalizedMessage();

                        if (error.toString().contains("NoConnectionError")) {
                        }

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> newparams = new HashMap<>();
                return newparams;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("User-agent", CommonClass.getAgentString());
                return headers;
            }
        };

        RequestQueue requestQueue = ApiCaller.getRequestQueue();
        final int socketTimeout = 50000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);

    }

    /**
     * Rounds half-up to the given number of decimal places and returns a double. For example, 7.5
     * at zero places gives 8.0, and 1.234 at two places gives 1.23. A negative places value throws
     * IllegalArgumentException.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        // new BigDecimal(double) keeps the exact binary value, so half-up applies to that value.
        // 2.5 is exact and becomes 3.0, but 1.005 is stored slightly below itself and becomes 1.0
        // at two places.
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    /**
     * Posts the stored token to the profile endpoint and, on pr_200, parses userData and
     * QueriesDetail into a User. Its getParams reads the token straight from SharedPrefManager, so
     * it doesn't depend on the token field, which onCreate assigns only after this call.
     */
    public void updateUserInfo(){

        StringRequest androidLoginStringRequest = new StringRequest(Request.Method.POST, "profileAPI",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("profilenewRes", response);
                        try {
                            JSONObject obj = new JSONObject(response);
                            String code=String.valueOf(obj.getString("code"));

                            // Only the exact code pr_200 is parsed. A missing key throws
                            // JSONException, which is caught and printed below.
                            if (obj.getString("code").equals("pr_200"))
                            {
                                JSONObject data = obj.getJSONObject("data");
                                JSONObject userData = data.getJSONObject("userData");

                                JSONObject QueriesDetail = data.getJSONObject("QueriesDetail");
                                User user = new User(
                                        userData.getString("user_id"),
                                        userData.getString("user_name"),
                                        userData.getString("user_email"),
                                        userData.getString("join_date"),
                                        userData.getString("token"),
                                        QueriesDetail.getString("remaining_queries"),
                                        QueriesDetail.getInt("used_queries"),
                                        QueriesDetail.getInt("query_words")
                                );

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only no-connection errors produce a toast; every other failure passes
                        // without a message.
                        if (error.toString().contains("NoConnectionError")) {
                            Toast.makeText(BuyQueries.this, "" + getString(R.string.interntPrb), Toast.LENGTH_LONG).show();
                        }

                    }
                })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap();

                // Appending "" turns a null token into the text "null", so the map never holds a
                // null value.
                map.put("token",SharedPrefManager.getInstance(getApplicationContext()).getUserToken()+"" );

                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("User-agent", CommonClass.getAgentString());
                return headers;
            }
        };

        RequestQueue requestQueue = ApiCaller.getRequestQueue();
        final int socketTimeout = 50000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        androidLoginStringRequest.setRetryPolicy(policy);
        requestQueue.add(androidLoginStringRequest);

    }


    /**
     * Same dialog, request and error handling as the one-argument version, except that a vt_200
     * body goes straight on to tellApi with the given ids. The token here is only trimmed, not
     * lower-cased. Because the ids are parameters, a later click that rewrites the fields can't
     * change what this chain sends.
     */
    public void checkTokenValidation(final String current_id, final String planid){
        final ProgressDialog progressDialog;
        progressDialog = new ProgressDialog(BuyQueries.this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        StringRequest androidLoginStringRequest = new StringRequest(Request.Method.POST, "tokenValidAPI",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            if(progressDialog.isShowing())
                                progressDialog.dismiss();
                            if (response.contains("vt_200")) {

                                // The dialog is dismissed before this call, so the plan update
                                // runs with no dialog on screen.
                                tellApi(current_id, planid);

                            } else {
                                SharedPrefManager.getInstance(getApplicationContext()).logout();
                                Toast.makeText(BuyQueries.this, "Login expired, please login again", Toast.LENGTH_LONG).show();
                                finish();
                            }
                        }catch (Exception e){


                            if(progressDialog.isShowing())
                                progressDialog.dismiss();
                            e.printStackTrace();
                        }
                        Log.d("TokenResponse",response);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(progressDialog.isShowing())
                            progressDialog.dismiss();

                        String body = error.getLocalizedMessage();

                        if (error instanceof NetworkError) {
                            Toast.makeText(BuyQueries.this, "Cannot connect to Internet...Please check your connection!", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof ServerError) {
                            Toast.makeText(BuyQueries.this, "The server could not be found. Please try again after some time!!", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(BuyQueries.this, "Cannot connect to Internet...Please check your connection!", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof ParseError) {
                            Toast.makeText(BuyQueries.this, "Parsing error! Please try again after some time!!", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof NoConnectionError) {
                            Toast.makeText(BuyQueries.this, "Cannot connect to Internet...Please check your connection!", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof TimeoutError) {
                            Toast.makeText(BuyQueries.this, "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_SHORT).show();
                        }

                        if (error.toString().contains("NoConnectionError")) {
                            Toast.makeText(BuyQueries.this, "Internet Connectivity Problem.", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(BuyQueries.this, "" + getResources().getString(R.string.string_upload_fail), Toast.LENGTH_LONG).show();

                            Log.d("logErrorqueries", "here" + body);
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> newparams = new HashMap<>();
                // Only trimmed, so a token with capital letters is sent as stored.
                newparams.put("token", token.toString().trim());
                return newparams;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("User-agent", CommonClass.getAgentString());
                return headers;
            }
        };

        RequestQueue requestQueue = ApiCaller.getRequestQueue();
        final int socketTimeout = 50000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        androidLoginStringRequest.setRetryPolicy(policy);
        requestQueue.add(androidLoginStringRequest);
    }

    /**
     * Works like the no-argument version, but planid comes from the parameter. On success only the
     * stored user is replaced; the counter view is not rewritten here.
     */
    public void tellApi(final String current_id, final String planid){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "updatePlaneAPI",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // Same digit stripping as before: "upp_200" becomes 200 for
                            // Response_msgs, while the equality test below uses the full string.
                            int code = Integer.parseInt(String.valueOf(obj.getString("code")).replaceAll("[\\D]", ""));
                            Response_msgs.responce(code, BuyQueries.this);
                            Log.d("resMsgdd", obj.getString("msg"));

                            if (obj.getString("code").equals("upp_200")) {
                                JSONObject data = obj.getJSONObject("data");
                                JSONObject userData = data.getJSONObject("userData");
                                JSONObject QueriesDetail = data.getJSONObject("QueriesDetail");
                                User user = new User(
                                        userData.getString("user_id"),
                                        userData.getString("user_name"),
                                        userData.getString("user_email"),
                                        userData.getString("join_date"),
                                        userData.getString("token"),
                                        QueriesDetail.getString("remaining_queries"),
                                        QueriesDetail.getInt("used_queries"),
                                        QueriesDetail.getInt("query_words")
                                );

                                // Persists the purchased totals, so the counter shows them the
                                // next time this screen is created and reads the stored user.
                                SharedPrefManager.getInstance(getApplicationContext()).userLogin(user);
                            } else {
                                Toast.makeText(BuyQueries.this, getString(R.string.errorTryAgain), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.d("response plag", response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String body = error.getLocalizedMessage();

                        // Same null-checked message test as the no-argument version; both
                        // connectivity cases share one toast.
                        if (body != null && body.contains("UnknownHostException")) {
                            Toast.makeText(BuyQueries.this, getString(R.string.interntPrb), Toast.LENGTH_LONG).show();
                        } else if (error.toString().contains("NoConnectionError")) {
                            Toast.makeText(BuyQueries.this, getString(R.string.interntPrb), Toast.LENGTH_LONG).show();
                        } else {

                            Toast.makeText(BuyQueries.this, "" + getResources().getString(R.string.string_upload_fail), Toast.LENGTH_LONG).show();

                            Log.d("logErrorqueries", "hhere" + body);
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> newparams = new HashMap<>();
                // The token is trimmed only; the plan id is trimmed and lower-cased, which leaves
                // plain digits such as "3" unchanged.
                newparams.put("token", token.toString().trim());
                newparams.put("planid", planid.toString().trim().toLowerCase());
                return newparams;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("User-agent", CommonClass.getAgentString());
                return headers;
            }
        };

        RequestQueue requestQueue = ApiCaller.getRequestQueue();
        // Same 50000 ms timeout for each attempt and the same default retry settings as the other
        // requests on this screen.
        final int socketTimeout = 50000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }

}
