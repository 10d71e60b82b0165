/*
 * Pushes waiting changes to the server one entity at a time. The first syncSend walks the current
 * schema version's entities and passes each non-master one to the second. The second sends that
 * entity's file with the session token and deletes the file only after sendChanges returns without
 * throwing.
 */
package com.obrovio.core.managers;

import android.content.Context;

import com.obrovio.core.cordova.SessionTokenInyector;
import com.obrovio.core.globals.Global;
import com.obrovio.core.globals.Path;
import com.obrovio.data.services.entities.EntityVersion;
import com.obrovio.webservice.rest.SynchroService;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;

/**
 * Sends the local changes of entities to the server. The changes of an entity wait in
 * changes/{entity}.json (a JSON array) until the server has accepted them.
 */
public class SynchroManager {

    public static void syncSend(Context context) throws IOException {
        for (EntityVersion entity : EntityManager.getEntities(Global._App.getSchemaVersion())) {
            if (entity.getType() != EntityManager.EntityType.Master) {
                syncSend(context, entity);
            }
        }
    }

    public static void syncSend(Context context, EntityVersion entity) throws IOException {
        File changes = new File(Path.getChangesDir(), entity.getName() + ".json");

        if (changes.exists()) {
            String token = SessionTokenInyector.INSTANCE.getToken();
            String json = FileUtils.readFileToString(changes, StandardCharsets.UTF_8);

            new SynchroService(Global._ServerUrl).sendChanges(token, entity.getName(), json);
            // A failed send throws before this line, so the file stays for the next sync.
            changes.delete();
        }
    }
}
