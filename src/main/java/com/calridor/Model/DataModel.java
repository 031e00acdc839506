/*
 * Holds one sentence result. mapJson fills every field from a server JSON object, and the getters
 * return the values unchanged, all as raw strings, flags included. The expandable adapter reads
 * query, unique and plag to colour its rows, and the URL list for the child rows.
 */
package com.calridor.Model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One checked sentence: its id, text, the server's unique and is_plag flags, and the source URLs.
 */
public class DataModel {
    private String s_ids, query, unique, plag;
    private List<String> urlarray;

    public DataModel() {
    }

    public DataModel(String s_ids, String query, String unique, List<String> urlarray, String plag,
                     String uniqueText, String plagText, String unidentifiedText, String unused) {
        this.s_ids = s_ids;
        this.query = query;
        this.unique = unique;
        this.urlarray = urlarray;
        this.plag = plag;
    }

    /**
     * Reads a result item: {query_id, is_plag, details:{query, unique, webs:[{title, url}]}}.
     */
    public void mapJson(JSONObject item) throws JSONException {
        // getString throws JSONException when query_id, is_plag, details, query or unique is
        // absent, and any fields set before that point stay overwritten.
        s_ids = item.getString("query_id");
        plag = item.getString("is_plag");
        JSONObject details = item.getJSONObject("details");
        query = details.getString("query");
        unique = details.getString("unique");
        // A fresh list on each call, so a reused model does not keep URLs from an earlier item;
        // missing webs gives an empty list, and a web entry without url throws.
        urlarray = new ArrayList<>();
        JSONArray webs = details.optJSONArray("webs");
        for (int i = 0; webs != null && i < webs.length(); i++)
            urlarray.add(webs.getJSONObject(i).getString("url"));
    }

    public String getS_ids() {
        return s_ids;
    }

    public String getQuery() {
        return query;
    }

    public String getUnique() {
        return unique;
    }

    public String getPlag() {
        return plag;
    }

    public List<String> getUrlarray() {
        return urlarray;
    }
}
