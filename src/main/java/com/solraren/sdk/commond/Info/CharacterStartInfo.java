package com.solraren.sdk.commond.Info;

import android.content.Context;

import com.solraren.sdk.task.BaseTaskStartInfo;

/**
 * The game character a request is about, and the scene the game asks for.
 */
public class CharacterStartInfo extends BaseTaskStartInfo {
    private String characterId;
    private String characterName;
    private String serverId;
    private String serverName;
    private int characterLevel;
    private String cpScene;

    public CharacterStartInfo(Context context) {
        super(context);
    }

    public CharacterStartInfo(Context context, String characterId, String characterName, String serverId, String serverName) {
        super(context);
        this.characterId = characterId;
        this.characterName = characterName;
        this.serverId = serverId;
        this.serverName = serverName;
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
