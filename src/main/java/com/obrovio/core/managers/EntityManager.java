/*
 * Tells which entities a schema version has and whether each is master or transactional. It reads
 * the schema file from assets on the first call and keeps the parsed object for later calls. The
 * file maps each version number, as a string key, to an array of objects with a name and a type.
 * getEntity and the two checks built on it rebuild that list on each call and scan it in order.
 */
package com.obrovio.core.managers;

import com.obrovio.core.globals.Global;
import com.obrovio.data.services.entities.EntityVersion;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The entities of each schema version, from the schema shipped in assets/schema.json.
 */
public class EntityManager {

    public enum EntityType {
        Master,
        Transactional
    }

    /** The shipped schema, read once. */
    private static JSONObject schema;

    /**
     * Synchronized so that two first calls cannot both read the file. A version missing from the
     * schema gives an empty list, not an error.
     */
    public static synchronized List<EntityVersion> getEntities(int schemaVersion) {
        List<EntityVersion> entities = new ArrayList<>();

        try {
            if (schema == null) {
                try (InputStream in = Global._App.getAssets().open("schema.json")) {
                    schema = new JSONObject(IOUtils.toString(in, StandardCharsets.UTF_8));
                }
            }

            JSONArray jEntities = schema.optJSONArray(String.valueOf(schemaVersion));
            for (int i = 0; jEntities != null && i < jEntities.length(); i++) {
                JSONObject jEntity = jEntities.getJSONObject(i);
                // valueOf needs the type to match a constant name exactly, e.g. "Master". Any
                // other text throws IllegalArgumentException, which the catch below does not turn
                // into IllegalStateException.
                entities.add(new EntityVersion(jEntity.getString("name"), EntityType.valueOf(jEntity.getString("type"))));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("schema.json", e);
        }

        return entities;
    }

    /** Null when the schema version has no such entity. */
    public static EntityVersion getEntity(String entityName, int schemaVersion) {
        for (EntityVersion entity : getEntities(schemaVersion)) {
            if (entity.getName().equals(entityName)) {
                return entity;
            }
        }

        return null;
    }

    public static boolean checkIfEntityExists(String entityName, int schemaVersion) {
        return getEntity(entityName, schemaVersion) != null;
    }

    public static EntityType getEntityType(String entityName, int schemaVersion) {
        EntityVersion entity = getEntity(entityName, schemaVersion);
        return entity != null ? entity.getType() : null;
    }
}
