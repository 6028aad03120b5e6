/*
 * Builds a JSON body from the role info, signs it with HeaderManager and sends it through
 * ServerCall to the origin host. Only on a success state is the role saved as the history
 * character, with its level as an int. The task then finishes with the server's state message. Any
 * other reply, no reply, or a body that fails to build ends the task with an error.
 */
package com.solraren.sdk.commond.task;

import com.solraren.authcore.info.SolrarenSDKRoleInfo;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.commond.Info.CharacterStartInfo;
import com.solraren.sdk.commond.Info.RoleLoadFinishMessage;
import com.solraren.sdk.network.SdkUrlManager;
import com.solraren.sdk.network.routers.RoleReportRequest;
import com.valderia.core.network.HeaderManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports the role the player has loaded (server, role, level, chapter and the game's numbers) once
 * SDK init has succeeded. The role taken becomes the history character.
 */
public class CmdReportRoleInfo extends SdkinitDependentSingleTask<SolrarenSDKRoleInfo, RoleLoadFinishMessage> {

    @Override
    public String getTaskName() {
        return "CmdReportRoleInfo";
    }

    @Override
    protected boolean onSdkinitError(SolrarenSDKRoleInfo roleInfo, SolrarenSDKError error) {
        // False makes the base class end the task with error 10022 when init has not succeeded.
        return false;
    }

    @Override
    protected void onSdkinitFinish(final SolrarenSDKRoleInfo roleInfo, final CallbackHelper callbackHelper) {
        String body;
        try {
            JSONObject json = new JSONObject();
            json.put("part_id", roleInfo.getPartId());
            json.put("part_name", roleInfo.getPartName());
            json.put("role_id", roleInfo.getRoleId());
            json.put("role_name", roleInfo.getRoleName());
            json.put("role_level", roleInfo.getRoleLevel());
            json.put("chapter", roleInfo.getChapter());
            if (roleInfo.getExt() != null) {
                // ext must be a JSON object in text form; text that does not parse throws
                // JSONException and ends the task with 10022, the same code as the init check,
                // told apart by the client message.
                json.put("ext", new JSONObject(roleInfo.getExt()));
            }
            json.put("timestamp", System.currentTimeMillis() / 1000);
            body = json.toString();
        } catch (JSONException e) {
            callbackHelper.onError(SolrarenSDKError.newBuilder(10022)
                    .setClientMessage("reportRoleInfoError")
                    .setException(e)
                    .setErrorDomain("SDKErrorDomainSDKClient").build());
            return;
        }
        // The sign is computed over the exact body string that is sent.
        ServerCall.enqueue(SdkUrlManager.getOriginRetrofit().create(RoleReportRequest.class)
                        .reportRole(HeaderManager.getInstance().getHeaderSign(body), body),
                "reportRoleInfoError", new ServerCall.Result() {
                    @Override
                    public void onData(String data, String msg) {
                        int level = 0;
                        try {
                            // The server gets the level string as given; only the saved history
                            // needs an int, e.g. "35" gives 35, while null also throws
                            // NumberFormatException.
                            level = Integer.parseInt(roleInfo.getRoleLevel());
                        } catch (NumberFormatException e) {
                            // a level that is no number is kept as 0
                        }
                        // The history is written only after the server has accepted the report.
                        CharacterStartInfo.saveHistoryCharacterInfo(roleInfo.getContext(), roleInfo.getRoleId(),
                                roleInfo.getRoleName(), roleInfo.getPartId(), roleInfo.getPartName(), level);
                        // The task result is the server's state message; the reply's data is not
                        // used.
                        callbackHelper.onFinish(new RoleLoadFinishMessage(msg));
                    }

                    @Override
                    public void onError(SolrarenSDKError error) {
                        callbackHelper.onError(error);
                    }
                });
    }
}
