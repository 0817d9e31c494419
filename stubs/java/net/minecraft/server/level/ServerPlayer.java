// Stand-in for Minecraft's ServerPlayer: the player in a level; chat messages to it are printed
// and kept.
package net.minecraft.server.level;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {

    private final Level level = new Level();
    /** Stand-in only: what the player's chat shows, oldest first. */
    public final List<String> chat = new CopyOnWriteArrayList<>();

    public ServerPlayer(String name) {
        super(name);
    }

    public Level level() {
        return level;
    }

    public BlockPos blockPosition() {
        return new BlockPos(0, 64, 0);
    }

    public void sendSystemMessage(Component message) {
        chat.add(message.getString());
        System.out.println("[chat] " + message.getString());
    }
}
