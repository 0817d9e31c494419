// Stand-in for Minecraft's DamageSource: the damage type's message id and the entity behind it.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {

    private final String msgId;
    private final Entity entity;

    public DamageSource(String msgId, Entity entity) {
        this.msgId = msgId;
        this.entity = entity;
    }

    public String getMsgId() {
        return msgId;
    }

    /** The entity responsible, or null. */
    public Entity getEntity() {
        return entity;
    }
}
