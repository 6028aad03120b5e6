/*
 * Two constructors fill the fields. The context-only one reads the history JSON stored under
 * "history_character_info", while the five-argument one takes the given values and leaves level 0,
 * scene null and the history flag false. saveHistoryCharacterInfo writes that same JSON with the
 * same keys, so the writer and the reader must change together. Setters can override fields after
 * either constructor.
 */
package com.solraren.sdk.commond.Info;

import android.content.Context;

import com.solraren.sdk.task.BaseTaskStartInfo;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game character a request is about, and the scene the game asks for. Made with the context
 * alone it starts as the last character the server took (the history character), if any.
 */
public class CharacterStartInfo extends BaseTaskStartInfo {
    private String characterId;
    private String characterName;
    private String serverId;
    private String serverName;
    private int characterLevel;
    private String cpScene;
    /**
     * True only when the context-only constructor parsed a stored history. Later setter calls do
     * not clear it.
     */
    private boolean historyCharacterInfo;

    private static final String KEY_HISTORY = "history_character_info";

    public CharacterStartInfo(Context context) {
        super(context);
        // A null context skips the preferences, so every field stays empty.
        String history = context == null ? null : PreferencesUtil.getString(context, KEY_HISTORY);
        if (!StringUtil.isBlank(history)) {
            try {
                JSONObject json = new JSONObject(history);
                // optString gives "" and optInt gives 0 for a missing key, so partial JSON still
                // counts as history. For example, {"character_id":"7"} yields id "7", empty names
                // and level 0.
                characterId = json.optString("character_id");
                characterName = json.optString("character_name");
                serverId = json.optString("server_id");
                serverName = json.optString("server_name");
                characterLevel = json.optInt("level");
                historyCharacterInfo = true;
            } catch (JSONException e) {
                // Only the parse above can throw, and it does so before any field is set, so
                // unparsable text leaves all fields null and the flag false.
                historyCharacterInfo = false;
            }
        }
    }

    public CharacterStartInfo(Context context, String characterId, String characterName, String serverId, String serverName) {
        super(context);
        this.characterId = characterId;
        this.characterName = characterName;
        this.serverId = serverId;
        this.serverName = serverName;
    }

    /**
     * Keeps the character the server has taken as the history character.
     */
    public static void saveHistoryCharacterInfo(Context context, String characterId, String characterName,
                                                String serverId, String serverName, int level) {
        // With a null context nothing is stored, and any earlier history stays.
        if (context == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("character_id", characterId);
            json.put("character_name", characterName);
            json.put("server_id", serverId);
            json.put("server_name", serverName);
            json.put("level", level);
        } catch (JSONException e) {
            // If a put fails, nothing is written, and the old history stays as it was.
            return;
        }
        // This replaces any earlier history, so the context-only constructor always sees the last
        // character saved.
        PreferencesUtil.putString(context, KEY_HISTORY, json.toString());
    }

    public boolean hasHistoryCharacterInfo() {
        return historyCharacterInfo;
    }

    public String getCharacterId() {
        return characterId;
    }

    public void setCharacterId(String characterId) {
        this.characterId = characterId;
    }

    public String getCharacterName() {
        return characterName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public int getCharacterLevel() {
        return characterLevel;
    }

    public void setCharacterLevel(int characterLevel) {
        this.characterLevel = characterLevel;
    }

    public String getCpScene() {
        return cpScene;
    }

    public void setCpScene(String cpScene) {
        this.cpScene = cpScene;
    }
}
