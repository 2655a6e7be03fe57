/*
 * Wraps the server's mail endpoints. Each static method builds a relative URL or a JSON body and
 * calls HttpUtils. list and get copy fields from the JSON reply into MailJson objects with a
 * minimal sender User, while the delete, reward, bid and fine calls return only the server's
 * integer status. Every IOException and JSONException is rethrown inside a RuntimeException, so
 * the only checked exception left for callers is the declared LomServerCommunicateException. No
 * state is kept between calls.
 */
package com.symenix.util;

import com.google.gson.Gson;
import com.symenix.engine.entity.json.LomResponse;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.MailJson;
import com.symenix.entity.MailJson.MailActivity;
import com.symenix.entity.MailJson.MailType;
import com.symenix.entity.MailJson.UserMailStatus;
import com.symenix.entity.MailUnreadCounts;
import com.symenix.entity.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MailUtils {

    /**
     * rowStart goes into the start query parameter and type.name() into the type parameter. The
     * result holds one MailJson per array element, in the order the server sent them, and an empty
     * array gives an empty list.
     */
    public static List<MailJson> list(int rowStart, MailType type) throws LomServerCommunicateException {
        String url = "/mail/list?start=" + rowStart + "&type=" + type.name();
        try {
            List<MailJson> mails = new ArrayList<>();
            JSONArray responseJsonArray = HttpUtils.getJSONArrayFromUrl(url);

            for (int i = 0; i < responseJsonArray.length(); i++) {
                JSONObject responseJson = responseJsonArray.getJSONObject(i);
                MailJson mail = new MailJson();
                mail.setId(responseJson.getInt("id"));
                mail.setDate(new Date(responseJson.getLong("date")));
                mail.setSubject(responseJson.getString("subject"));
                // valueOf throws IllegalArgumentException for a name with no matching constant,
                // and that exception is not one of the two caught below, so it reaches the caller
                // unwrapped.
                mail.setStatus(UserMailStatus.valueOf(responseJson.getString("status")));
                mail.setMailType(MailType.valueOf(responseJson.getString("mailType")));
                // mailActivity and data are optional keys. When a key is absent its setter is
                // never called, so the field keeps whatever MailJson starts with.
                if (responseJson.has("mailActivity")) {
                    mail.setMailActivity(MailActivity.valueOf(responseJson.getString("mailActivity")));
                }

                if (responseJson.has("data")) {
                    mail.setData(responseJson.getString("data"));
                }

                // sender is required, and getJSONObject throws JSONException if it is missing.
                // That exception is wrapped below, so one malformed element fails the whole list
                // rather than being skipped.
                JSONObject senderJson = responseJson.getJSONObject("sender");
                User sender = new User();
                sender.setId(senderJson.getInt("id"));
                sender.setName(senderJson.getString("name"));

                mail.setSender(sender);

                mails.add(mail);
            }

            return mails;
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads the same fields as list plus content, but not status. A missing content or sender key
     * fails the call through the JSONException wrapper.
     */
    public static MailJson get(int id) throws LomServerCommunicateException {
        String url = "/mail/get?id=" + id;
        try {
            JSONObject responseJson = HttpUtils.getJSONFromUrl(url);

            MailJson mail = new MailJson();
            mail.setId(responseJson.getInt("id"));
            mail.setDate(new Date(responseJson.getLong("date")));
            mail.setMailType(MailType.valueOf(responseJson.getString("mailType")));
            if (responseJson.has("mailActivity")) {
                mail.setMailActivity(MailActivity.valueOf(responseJson.getString("mailActivity")));
            }
            mail.setSubject(responseJson.getString("subject"));
            mail.setContent(responseJson.getString("content"));
            if (responseJson.has("data")) {
                mail.setData(responseJson.getString("data"));
            }

            JSONObject senderJson = responseJson.getJSONObject("sender");
            User sender = new User();
            sender.setId(senderJson.getInt("id"));
            sender.setName(senderJson.getString("name"));

            mail.setSender(sender);

            return mail;
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the raw status integer from the reply without interpreting it.
     */
    public static int delAllByType(MailType type) throws LomServerCommunicateException {
        String url = "/mail/del-all-by-type?type=" + type.name();
        try {
            JSONObject responseJson = HttpUtils.getJSONFromUrl(url);

            int status = responseJson.getInt("status");

            return status;
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public static int delUserMails(List<Integer> mailIDs) throws LomServerCommunicateException {

        // Gson turns the id list into a JSON array body, for example [3, 7] for ids 3 and 7. An
        // empty list posts [].
        String json = new Gson().toJson(mailIDs);
        try {
            String responseJsonStr = HttpUtils.postJSONString("/mail/del-user-mails", json);

            // postJSONString returns text rather than a parsed object, so the reply is parsed here
            // before status is read.
            int status = new JSONObject(responseJsonStr).getInt("status");

            return status;
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * size is required. The four category counts are read only when present, and absent ones keep
     * the MailUnreadCounts defaults.
     */
    public static MailUnreadCounts getUnreadSize() throws LomServerCommunicateException {
        try {
            MailUnreadCounts mailUnreadCounts = new MailUnreadCounts();

            JSONObject responseJson = HttpUtils.getJSONFromUrl("/mail/unread-size");

            mailUnreadCounts.setSize(responseJson.getInt("size"));

            if (responseJson.has("systemSize")) {
                mailUnreadCounts.setSystemSize(responseJson.getInt("systemSize"));
            }
            if (responseJson.has("guildSize")) {
                mailUnreadCounts.setGuildSize(responseJson.getInt("guildSize"));
            }
            if (responseJson.has("rewardSize")) {
                mailUnreadCounts.setRewardSize(responseJson.getInt("rewardSize"));
            }
            if (responseJson.has("bidSize")) {
                mailUnreadCounts.setBidSize(responseJson.getInt("bidSize"));
            }

            return mailUnreadCounts;
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Only status is copied into the LomResponse, and its data is never set.
     */
    public static LomResponse<Object> receiveArenaReward(int mailId) throws LomServerCommunicateException {
        String url = "/mail/receive-reward?id=" + mailId;
        try {
            LomResponse<Object> response = new LomResponse<Object>();

            int status = HttpUtils.getJSONFromUrl(url).getInt("status");

            response.setStatus(status);

            return response;
        } catch (ClientProtocolException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same request shape as receiveArenaReward against the receive-bid endpoint, and only status
     * is returned.
     */
    public static LomResponse<Object> receiveBid(int mailId) throws LomServerCommunicateException {
        String url = "/mail/receive-bid?id=" + mailId;
        try {
            LomResponse<Object> response = new LomResponse<Object>();

            int status = HttpUtils.getJSONFromUrl(url).getInt("status");

            response.setStatus(status);

            return response;
        } catch (ClientProtocolException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same request shape against the pay-bid-fine endpoint, and only status is returned.
     */
    public static LomResponse<Object> payBidFine(int mailId) throws LomServerCommunicateException {
        String url = "/mail/pay-bid-fine?id=" + mailId;
        try {
            LomResponse<Object> response = new LomResponse<Object>();

            int status = HttpUtils.getJSONFromUrl(url).getInt("status");

            response.setStatus(status);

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
