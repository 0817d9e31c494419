// Stand-in for Minecraft's ItemStack: a named item, its count, and its food properties if edible.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;

public class ItemStack {

    private final Component name;
    private final int count;
    private final FoodProperties food;

    public ItemStack(String name, int count, FoodProperties food) {
        this.name = Component.literal(name);
        this.count = count;
        this.food = food;
    }

    public Component getHoverName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    /** Null for an item that is not food. */
    public FoodProperties getFoodProperties(LivingEntity entity) {
        return food;
    }
}
