/*
 * Holds an entity's name and its master or transactional type as EntityManager reads them from the
 * schema. SynchroManager skips master entities when sending.
 */
package com.obrovio.data.services.entities;

import com.obrovio.core.managers.EntityManager;

/**
 * An entity as a schema version defines it.
 */
public class EntityVersion {
    private final String name;
    private final EntityManager.EntityType type;

    public EntityVersion(String name, EntityManager.EntityType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public EntityManager.EntityType getType() {
        return type;
    }
}
