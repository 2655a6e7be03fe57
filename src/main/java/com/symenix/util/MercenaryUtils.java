/*
 * Talks to the mercenary camp and dungeon endpoints and keeps GameUserSession in step. list and
 * refresh decode camp grids with Gson and copy each mercenary card's template id onto the card
 * itself. recruit adds the card the server returns to the session's card collection.
 * initPartyCards fetches dungeon cards and parties and passes both to PartyUtils. mercenaryLeave
 * makes no request: it resets the session's dungeon parties so only the main-mode leader remains,
 * in the first slot of the first party.
 */
package com.symenix.util;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.symenix.constant.QuestMode;
import com.symenix.engine.entity.json.LomResponse;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.Card;
import com.symenix.entity.ComboSkill;
import com.symenix.entity.GameUserSession;
import com.symenix.entity.Party;
import com.symenix.entity.PartyInfo;
import com.symenix.entity.dungeon.MercenaryCampGrid;
import com.symenix.entity.dungeon.MercenaryCard;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MercenaryUtils {

    public static List<MercenaryCampGrid> list() throws LomServerCommunicateException {
        try {
            List<MercenaryCampGrid> list = Lists.newArrayList();

            JSONObject json = HttpUtils.getJSONFromUrl("/mercamp/list");

            // The grid array is read from the plural key datas, as a JSON string that Gson decodes
            // in one step.
            String dataStr = json.getString("datas");
            Gson gson = new Gson();
            MercenaryCampGrid[] mercampGrids = gson.fromJson(dataStr, MercenaryCampGrid[].class);

            for (MercenaryCampGrid mercampGrid : mercampGrids) {
                MercenaryCard mercenaryCard = mercampGrid.getMercenary();

                if (mercenaryCard != null) {
                    // A grid with a mercenary is expected to carry a card with a card template.
                    // The template's id is copied onto the card's templateId field, and empty
                    // grids are added unchanged.
                    Card card = mercenaryCard.getCard();

                    card.setTemplateId(card.getCardTemplate().getId());
                }

                list.add(mercampGrid);
            }

            return list;
        } catch (ClientProtocolException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * status is always copied. The card is built and stored only when the reply has a data key, so
     * a refusal leaves the session untouched.
     */
    public static LomResponse<Card> recruit(int id) throws LomServerCommunicateException {
        String url = "/mercamp/recruit?id=" + id;

        try {
            LomResponse<Card> response = new LomResponse<Card>();

            JSONObject responseJson = HttpUtils.getJSONFromUrl(url);
            int status = responseJson.getInt("status");
            response.setStatus(status);

            if (responseJson.has("data")) {
                // The session's card collection is changed in place rather than replaced.
                GameUserSession session = GameUserSession.getInstance();
                Collection<Card> cards = session.getCards();

                JSONObject cardJson = responseJson.getJSONObject("data");

                // Here data is a JSON object handed to CardUtils.cardFromJson, not a string
                // decoded with Gson as in list and refresh.
                Card card = CardUtils.cardFromJson(cardJson);
                
                response.setData(card);
                
                // The new card is placed in the session collection first, and
                // CardUtils.refreshUserCards is called only after that.
                cards.add(card);

                CardUtils.refreshUserCards();

            }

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
     * Decodes the replacement grid the same way as list, including the template id copy, but does
     * not touch the session.
     */
    public static LomResponse<MercenaryCampGrid> refresh(int id) throws LomServerCommunicateException {
        String url = "/mercamp/refresh?id=" + id;

        try {
            LomResponse<MercenaryCampGrid> response = new LomResponse<MercenaryCampGrid>();

            JSONObject responseJson = HttpUtils.getJSONFromUrl(url);
            int status = responseJson.getInt("status");
            response.setStatus(status);

            if (responseJson.has("data")) {
                String dataStr = responseJson.getString("data");
                Gson gson = new Gson();
                MercenaryCampGrid mercampGrid = gson.fromJson(dataStr, MercenaryCampGrid.class);

                MercenaryCard mercenaryCard = mercampGrid.getMercenary();

                if (mercenaryCard != null) {
                    Card card = mercenaryCard.getCard();
                    card.setTemplateId(card.getCardTemplate().getId());
                }

                response.setData(mercampGrid);
            }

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
     * Makes two GETs in a row, cards first and then parties. PartyUtils.initPartyCards needs both
     * because it resolves each party's card ids against the card list.
     */
    public static void initPartyCards() throws LomServerCommunicateException {

        try {

            JSONArray cardJsonArray = HttpUtils.getJSONArrayFromUrl("/dungeon/cards");

            JSONObject partyInfoJson = HttpUtils.getJSONFromUrl("/dungeon/parties");

            PartyUtils.initPartyCards(cardJsonArray, partyInfoJson);

        } catch (ClientProtocolException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

    }
    
    /**
     * Works only on session state. It needs a main-mode party info whose first party has a
     * non-null first card, and the session card collection must still hold a card with that card's
     * id, otherwise dungeonLeader stays null and the later stat reads fail.
     */
    public static void mercenaryLeave() {
        GameUserSession session = GameUserSession.getInstance();
        PartyInfo mainPartyInfo = session.getPartyInfo(
                QuestMode.Main);

        // The main leader is slot 0 of party 0 in the QuestMode.Main party info.
        Party mainLeaderParty = mainPartyInfo.getParties()[0];
        Card mainLeader = mainLeaderParty.getCards()[0];

        Collection<Card> cards = session.getCards();

        // The no-argument party info is the one PartyUtils.initPartyCards stores after the
        // /dungeon/parties call.
        PartyInfo dungeonPartyInfo = session.getPartyInfo();
        Party[] parties = dungeonPartyInfo.getParties();

        for (Party party : parties) {
            Card[] partyCards = party.getCards();

            for (int i = 0; i < partyCards.length; i++) {
                Card partyCard = partyCards[i];

                if (partyCard == null) {
                    continue;
                }

                // Matching is by id, so the leader stays in the session collection while every
                // other party card is removed from it.
                if (partyCard.getId() != mainLeader.getId()) {
                    cards.remove(partyCard);
                }
                // Every non-null slot is cleared, the leader's included, and the leader is placed
                // back below.
                partyCards[i] = null;
            }
            // Stats are zeroed and combo skills emptied for each party before the leader's values
            // are written to the first one.
            party.setAtk(0);
            party.setHp(0);
            party.setFullHp(0);
            List<ComboSkill> comboSkills = party.getComboSkills();
            if (comboSkills != null) {
                comboSkills.clear();
            }
        }

        Card dungeonLeader = null;
        // Scans all cards, so if two cards shared the id the last one would win.
        for (Card card : cards) {
            if (card.getId() == mainLeader.getId()) {
                dungeonLeader = card;
            }
        }
        // The party info totals become the leader's own values, for example atk 120 and hp 800
        // give party info atk 120 and hp 800.
        dungeonPartyInfo.setAtk(dungeonLeader.getAtk());
        dungeonPartyInfo.setHp(dungeonLeader.getHp());

        Party firstParty = parties[0];
        // The leader goes into slot 0 of the first party, and full HP is set equal to HP, so that
        // party starts unharmed.
        firstParty.getCards()[0] = dungeonLeader;
        firstParty.setAtk(dungeonLeader.getAtk());
        firstParty.setHp(dungeonLeader.getHp());
        firstParty.setFullHp(dungeonLeader.getHp());

        CardUtils.refreshUserCards();
    }

}
