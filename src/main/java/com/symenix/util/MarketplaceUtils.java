/*
 * Calls the marketplace endpoints. getMarketplace decodes the reply's data string with Gson only
 * when status is 0. exchange and saveTaxRate pass their arguments as query parameters and return
 * just the status in a LomResponse. Transport and JSON errors are rethrown inside
 * RuntimeException.
 */
package com.symenix.util;

import com.google.gson.Gson;
import com.symenix.engine.entity.json.LomResponse;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.building.Marketplace;
import com.symenix.entity.quest.QuestTile.TileItem;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketplaceUtils {

    public static Marketplace getMarketplace() throws LomServerCommunicateException {
        try {

            JSONObject responseJson = HttpUtils.getJSONFromUrl("/marketplace/get-market");

            // Stays null for any non-zero status, so callers get null rather than an exception
            // when the server refuses.
            Marketplace marketplace = null;
            int status = responseJson.getInt("status");
            if (status == 0) {
                // data arrives as a JSON string inside the reply, and Gson maps that string onto
                // Marketplace.
                String dataStr = responseJson.getString("data");
                Gson gson = new Gson();
                marketplace = gson.fromJson(dataStr, Marketplace.class);

            }

            return marketplace;
        } catch (ClientProtocolException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public static LomResponse<Integer> exchange(TileItem from, TileItem to, int amount) throws LomServerCommunicateException {
        // The item arguments are sent by enum name, and amount is formatted with %s, so 5 becomes
        // amount=5.
        String url = String.format("/marketplace/exchange?from=%s&to=%s&amount=%s", from.name(), to.name(), amount);

        try {
            JSONObject responseJson = HttpUtils.getJSONFromUrl(url);

            // Only status is set. The Integer data slot is never filled here.
            LomResponse<Integer> response = new LomResponse<Integer>();
            response.setStatus(responseJson.getInt("status"));

            return response;
        } catch (ClientProtocolException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public static LomResponse<Integer> saveTaxRate(int amount) throws LomServerCommunicateException {
        // amount is formatted straight into the query, for example 12 gives save-rate?amount=12,
        // and the reply's status is the only thing returned.
        String url = String.format("/marketplace/save-rate?amount=%s", amount);

        try {
            JSONObject responseJson = HttpUtils.getJSONFromUrl(url);

            LomResponse<Integer> response = new LomResponse<Integer>();
            response.setStatus(responseJson.getInt("status"));

            return response;
        } catch (ClientProtocolException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

}
