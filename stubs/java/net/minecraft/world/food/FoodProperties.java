// Stand-in for Minecraft's FoodProperties: marks an item as food.
package net.minecraft.world.food;

public record FoodProperties(int nutrition) {
}
