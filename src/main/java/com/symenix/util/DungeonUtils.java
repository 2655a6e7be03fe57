/*
 * Static helpers for the dungeon: finding camp and stronghold tiles on its tiled map, and the
 * server calls to enter, quit, load quest data, step, attack and buy a key. Each map lookup scans
 * one layer of the map returned for (0, 0) for a global tile ID, then returns the tile at the same
 * column and row of the collision layer. Each server call fetches JSON from a dungeon path through
 * HttpUtils and turns it into a boolean, LomResponse, QuestResult or BattleResult. JSON, protocol
 * and IO failures are rethrown as RuntimeException. The only shared state read is the session's
 * stamina, used in go.
 */
package com.symenix.util;

import com.google.gson.Gson;
import com.symenix.GameActivity;
import com.symenix.engine.entity.json.LomResponse;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.engine.tmx.LomTMXLayer;
import com.symenix.engine.tmx.LomTMXTile;
import com.symenix.engine.tmx.LomTmxHandler;
import com.symenix.entity.Card;
import com.symenix.entity.Dialog;
import com.symenix.entity.GameUserSession;
import com.symenix.entity.User;
import com.symenix.entity.battle.BattleResult;
import com.symenix.entity.building.BuildingArea;
import com.symenix.entity.dungeon.DungeonQuestData;
import com.symenix.entity.quest.GuildDailyTask;
import com.symenix.entity.quest.QuestGoStatus;
import com.symenix.entity.quest.QuestResult;
import com.symenix.entity.quest.QuestStory;
import com.symenix.entity.quest.QuestTile;
import com.symenix.entity.quest.StoryDialog;

import java.io.IOException;
import java.util.List;

import org.andengine.extension.tmx.TMXLayer;
import org.andengine.extension.tmx.TMXTile;
import org.andengine.extension.tmx.TMXTiledMap;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DungeonUtils {

    /**
     * Global tile ID that the stronghold searches look for in the second-to-last layer.
     */
    private static final int STRONGHOLD_GID = 32;
    /**
     * Global tile ID that the camp search looks for in the top (last) layer.
     */
    private static final int CAMP_GID = 33;

    /**
     * 找到雇佣兵营地的位置，通过遍历地图场景，找到CAMP_GID
     *
     * @param lomTmxHandler 最上层数据为雇佣兵营地
     */
    public static LomTMXTile findMercenaryCamp(LomTmxHandler lomTmxHandler) throws LomServerCommunicateException {
        // The returned tile comes from the collision layer, not from the layer being scanned, so
        // callers get the collision tile at the camp's position.
        TMXTiledMap tmxTiledMap = lomTmxHandler.getTmxTiledMap(0, 0);
        LomTMXLayer collisionLayer = lomTmxHandler.getCollisionLayer();
        LomTMXTile campTile = null;
        List<TMXLayer> tmxLayers = tmxTiledMap.getTMXLayers();
        TMXLayer tmxLayer = tmxLayers.get(tmxLayers.size() - 1);
        // Scans row by row, left to right within a row, and stops at the first match, so only one
        // camp is ever reported.
        for (int rowIndex = 0; rowIndex < tmxLayer.getTileRows(); rowIndex++) {
            for (int colIndex = 0; colIndex < tmxLayer.getTileColumns(); colIndex++) {
                TMXTile tmxTile = tmxLayer.getTMXTile(colIndex, rowIndex);
                if (tmxTile != null) {
                    if (tmxTile.getGlobalTileID() == CAMP_GID) {
                        campTile = collisionLayer.getTMXTile(colIndex, rowIndex);
                        return campTile;
                    }
                }
            }
        }
        // Reached only when no tile has CAMP_GID, so the result is null and callers must check it.
        return campTile;
    }

    /**
     * Same row-major scan as findMercenaryCamp, but over the second-to-last layer for
     * STRONGHOLD_GID; returns the collision-layer tile at the first hit, or null if there is none.
     */
    public static LomTMXTile findFirstStronghold(LomTmxHandler lomTmxHandler) throws LomServerCommunicateException {
        TMXTiledMap tmxTiledMap = lomTmxHandler.getTmxTiledMap(0, 0);
        LomTMXLayer collisionLayer = lomTmxHandler.getCollisionLayer();
        LomTMXTile strongholdTile = null;
        List<TMXLayer> tmxLayers = tmxTiledMap.getTMXLayers();
        // Needs at least two layers; with one layer the index is -1 and get throws.
        TMXLayer tmxLayer = tmxLayers.get(tmxLayers.size() - 2);
        for (int rowIndex = 0; rowIndex < tmxLayer.getTileRows(); rowIndex++) {
            for (int colIndex = 0; colIndex < tmxLayer.getTileColumns(); colIndex++) {
                TMXTile tmxTile = tmxLayer.getTMXTile(colIndex, rowIndex);
                if (tmxTile != null) {
                    if (tmxTile.getGlobalTileID() == STRONGHOLD_GID) {
                        strongholdTile = collisionLayer.getTMXTile(colIndex, rowIndex);
                        return strongholdTile;
                    }
                }
            }
        }
        return strongholdTile;
    }

    /**
     * Finds a stronghold in the lowest row that has one, taking the leftmost in that row. For
     * example, with strongholds at row 5 col 1 and row 5 col 7, and none below row 5, it returns
     * the col 1 tile.
     */
    public static LomTMXTile findLastStronghold(LomTmxHandler lomTmxHandler) throws LomServerCommunicateException {
        TMXTiledMap tmxTiledMap = lomTmxHandler.getTmxTiledMap(0, 0);
        LomTMXLayer collisionLayer = lomTmxHandler.getCollisionLayer();
        LomTMXTile strongholdTile = null;
        List<TMXLayer> tmxLayers = tmxTiledMap.getTMXLayers();
        TMXLayer tmxLayer = tmxLayers.get(tmxLayers.size() - 2);
        // Rows run from the bottom up, but columns still run left to right.
        for (int rowIndex = tmxLayer.getTileRows() - 1; rowIndex >= 0; rowIndex--) {
            for (int colIndex = 0; colIndex < tmxLayer.getTileColumns(); colIndex++) {
                TMXTile tmxTile = tmxLayer.getTMXTile(colIndex, rowIndex);
                if (tmxTile != null) {
                    if (tmxTile.getGlobalTileID() == STRONGHOLD_GID) {
                        strongholdTile = collisionLayer.getTMXTile(colIndex, rowIndex);
                        return strongholdTile;
                    }
                }
            }
        }
        return strongholdTile;
    }

    /**
     * 进入地宫
     */
    public static boolean enter(GameActivity activity) throws LomServerCommunicateException {
        // A status of 0 means success; any other value gives false. A
        // LomServerCommunicateException from the request is not caught and reaches the caller.
        try {
            JSONObject jsonObject = HttpUtils.getJSONFromUrl("/dungeon/enter");
            int status = jsonObject.getInt("status");
            return status == 0;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        } catch (ClientProtocolException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The status is always copied into the response, while data stays unset when the answer has no
     * "data" key, so callers should check the status before using the data.
     */
    public static LomResponse<DungeonQuestData> getQuestData(GameActivity activity) throws LomServerCommunicateException {
        try {
            LomResponse<DungeonQuestData> lomResponse = new LomResponse<>();
            JSONObject jsonObject = HttpUtils.getJSONFromUrl("/dungeon/quest-data");
            int status = jsonObject.getInt("status");
            lomResponse.setStatus(status);
            if (jsonObject.has("data")) {
                // The "data" value is read as text and decoded by Gson into DungeonQuestData.
                String questDataStr = jsonObject.getString("data");
                Gson gson = new Gson();
                DungeonQuestData dungeonQuestData = gson.fromJson(questDataStr, DungeonQuestData.class);
                lomResponse.setData(dungeonQuestData);
            }
            return lomResponse;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        } catch (ClientProtocolException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 退出地宫
     */
    public static boolean quit(GameActivity activity) throws LomServerCommunicateException {
        // Same pattern as enter: true only for status 0.
        try {
            JSONObject jsonObject = HttpUtils.getJSONFromUrl("/dungeon/quit");
            int status = jsonObject.getInt("status");
            return status == 0;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        } catch (ClientProtocolException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Takes a step on the dungeon map by calling the shared step parser with the dungeon's step
     * path.
     */
    public static QuestResult go(int row, int col, int flag) {
        return go("/dungeon/go", row, col, flag);
    }

    /**
     * One step on the map whose step request is goPath: the dungeon's, or the quest map's through
     * QuestUtils.go.
     */
    static QuestResult go(String goPath, int row, int col, int flag) {
        // For example, row 3, col 5, flag 1 on the dungeon path gives
        // "/dungeon/go?row=3&col=5&flag=1".
        String url = goPath + "?" + "row=" + row + "&col=" + col + "&flag=" + flag;
        QuestResult questResult = new QuestResult();
        // Session stamina is preset so that a failed call still returns a usable value; the
        // answer's "stamina" replaces it on success.
        questResult.setStamina(GameUserSession.getInstance().getUserProps().getStamina());
        try {
            JSONObject jsonObject = HttpUtils.getJSONFromUrl(url);
            // An unknown goStatus name makes valueOf throw IllegalArgumentException, which none of
            // the catches below handle.
            QuestGoStatus status = QuestGoStatus.valueOf(jsonObject.getString("goStatus"));
            questResult.setStatus(status);
            if (status == QuestGoStatus.Treasure) {
                questResult.setTreasureIndex(jsonObject.getInt("treasureIndex"));
                questResult.setSalary(jsonObject.getInt("salary"));
                QuestTile.TileItem tileItem = QuestTile.TileItem.valueOf(jsonObject.getString("treasureItem"));
                questResult.setItem(tileItem);
                questResult.setItemAmount(jsonObject.getInt("treasureItemAmount"));
                // The card object is required only when the treasure item is a card.
                if (tileItem == QuestTile.TileItem.Card) {
                    JSONObject cardJson = jsonObject.getJSONObject("card");
                    Card card = CardUtils.cardFromJson(cardJson);
                    questResult.setCard(card);
                }
                // The guild daily task is optional, but once it is present all six of its fields
                // are required.
                if (jsonObject.has("guildDailyTask")) {
                    JSONObject guildDailyTaskJson = jsonObject.getJSONObject("guildDailyTask");
                    GuildDailyTask guildDailyTask = new GuildDailyTask();
                    guildDailyTask.setCrystal(guildDailyTaskJson.getInt("crystal"));
                    guildDailyTask.setDay(guildDailyTaskJson.getLong("day"));
                    guildDailyTask.setDiamond(guildDailyTaskJson.getInt("diamond"));
                    guildDailyTask.setFinished(guildDailyTaskJson.getBoolean("isFinished"));
                    guildDailyTask.setMineral(guildDailyTaskJson.getInt("mineral"));
                    guildDailyTask.setWood(guildDailyTaskJson.getInt("wood"));
                    questResult.setGuildDailyTask(guildDailyTask);
                }
            } else if (status == QuestGoStatus.Enemy) {
                JSONObject enemyJson = jsonObject.getJSONObject("enemy");
                User enemy = new User();
                enemy.setId(enemyJson.getInt("id"));
                enemy.setName(enemyJson.getString("name"));
                questResult.setEnemy(enemy);
                // An enemy step may also carry a treasure index.
                if (jsonObject.has("treasureIndex")) {
                    questResult.setTreasureIndex(jsonObject.getInt("treasureIndex"));
                }
            } else if (status == QuestGoStatus.Task) {
                // a task carries no extra fields
            } else if (status == QuestGoStatus.Mine) {
                questResult.setRefId(jsonObject.getInt("refId"));
            } else if (status == QuestGoStatus.BuildingArea) {
                // The building area is read as text and decoded by Gson.
                String buildingAreaJson = jsonObject.getString("buildingArea");
                questResult.setBuildingArea(new Gson().fromJson(buildingAreaJson, BuildingArea.class));
            }
            // The dialog, story dialogs and story are optional and are read for every status, not
            // only for the branches above.
            if (jsonObject.has("dialog")) {
                Dialog dialog = dialogFromJson(jsonObject.getJSONObject("dialog"));
                questResult.setDialog(dialog);
            }
            if (jsonObject.has("storyDialogs")) {
                JSONArray dialogJsonArray = jsonObject.getJSONArray("storyDialogs");

                List<StoryDialog> storyDialogs = QuestUtils.storyDialogsFromJsonArray(dialogJsonArray);
                questResult.setStoryDialogs(storyDialogs);
            }
            if (jsonObject.has("story")) {
                JSONObject storyJson = jsonObject.getJSONObject("story");
                QuestStory questStory = new QuestStory();
                questStory.setId(storyJson.getInt("id"));
                questStory.setConfirmDialog(storyJson.optString("confirmDialog", ""));
                questResult.setQuestStory(questStory);
            }
            // Stamina is required. If it is missing, a JSONException is raised and becomes a
            // RuntimeException, even though the fields above were already set.
            questResult.setStamina(jsonObject.getInt("stamina"));
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        } catch (LomServerCommunicateException e) {
            // A server error does not throw. The result carries SessionExpired or Failed, together
            // with the preset session stamina, and the other fields stay unset.
            if (e.getType() == LomServerCommunicateException.LomServerCommunicateExceptionType.SessionExpired) {
                questResult.setStatus(QuestGoStatus.SessionExpired);
            } else {
                questResult.setStatus(QuestGoStatus.Failed);
            }
        }
        return questResult;
    }

    /**
     * All four keys are required; a missing key becomes a RuntimeException. An unknown orderType
     * or speaker name throws IllegalArgumentException from valueOf.
     */
    private static Dialog dialogFromJson(JSONObject json) {
        Dialog dialog = new Dialog();
        try {
            dialog.setId(json.getInt("id"));
            dialog.setContent(json.getString("content"));
            dialog.setOrderType(Dialog.OrderType.valueOf(json.getString("orderType")));
            dialog.setSpeaker(Dialog.Speaker.valueOf(json.getString("speaker")));
            return dialog;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sends the target player's id as a query parameter and passes the raw response, with the
     * activity, to BattleUtils.attack to build the result.
     */
    public static BattleResult attack(int attackPlayerId, GameActivity activity) throws LomServerCommunicateException {
        String url = "/dungeon/attack?id=" + attackPlayerId;
        try {
            JSONObject jsonObject = HttpUtils.getJSONFromUrl(url);
            BattleResult battleResult = BattleUtils.attack(activity, jsonObject);
            return battleResult;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        } catch (ClientProtocolException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 购买地宫钥匙
     */
    public static boolean buyDungeonKey(GameActivity activity) {
        // Stays false unless status is 0. A LomServerCommunicateException is caught without
        // rethrowing, so this method also returns false in that case.
        boolean result = false;
        try {
            JSONObject jsonObject = HttpUtils.getJSONFromUrl("/dungeon/buy-key");
            int status = jsonObject.getInt("status");
            if (status == 0) {
                result = true;
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        } catch (ClientProtocolException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (LomServerCommunicateException e) {
        }
        return result;
    }
}
