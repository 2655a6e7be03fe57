/*
 * Fetches the summon activity list as a JSON array from the server path "/summon-activity/get"
 * through HttpUtils and collects the "image" string of each entry that has one, in array order.
 */
package com.symenix.util;

import com.google.common.collect.Lists;
import com.symenix.GameActivity;
import com.symenix.engine.exception.LomServerCommunicateException;

import java.io.IOException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抽卡活动辅助类。
 */
public class SummonActivityUtils
{

    /**
     * 获取抽卡活动的图片列表。
     */
    public static List<String> getSummonActivityImages(GameActivity activity)
    {
        List<String> images = Lists.newArrayList();
        JSONArray summonActivityJsonArray;
        try
        {
            summonActivityJsonArray = HttpUtils.getJSONArrayFromUrl("/summon-activity/get");
            for (int i = 0; i < summonActivityJsonArray.length(); i++)
            {
                JSONObject summonActivityJson = summonActivityJsonArray.getJSONObject(i);
                // Entries without an "image" key are skipped, so the result can be shorter than
                // the array.
                if(summonActivityJson.has("image")) {
                    images.add(summonActivityJson.getString("image"));
                }
                
            }
        }
        catch (ClientProtocolException e)
        {
            // Protocol, IO and JSON parse failures are wrapped in RuntimeException, so callers see
            // no checked exceptions from this method.
            throw new RuntimeException(e);
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
        catch (JSONException e)
        {
            throw new RuntimeException(e);
        }
        catch (LomServerCommunicateException e)
        {
            // do nothing
        }
        
        // A server communication failure is swallowed; only the URL fetch can raise it, so in that
        // case the returned list is empty.
        return images;
    }

}
