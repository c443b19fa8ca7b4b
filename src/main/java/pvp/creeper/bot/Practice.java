package pvp.creeper.bot;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1844;
import net.minecraft.class_1847;
import net.minecraft.class_3222;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/** Practice mode: while on, every living non-spectator player gets the shared supplies topped up
 *  to full stacks and a fixed item kept in the offhand; humans get one more item topped up, bots a
 *  stack of potions. */
final class Practice {
  static boolean on;

  private static final class_1792[] SHARED = {class_1802.field_8503, class_1802.field_8626,
      class_1802.field_8786, class_1802.field_20412};

  /** Ticks to wait after a player's stock drops before topping it up again. */
  private static final int HOLD_OFF = 8;

  /** Per player and item: the last count seen and the tick it last dropped. */
  private static final Map<UUID, Map<class_1792, int[]>> SEEN = new HashMap<>();

  static void tick(MinecraftServer server, int tick) {
    // Turning practice off drops all history, so it starts fresh when practice comes back on.
    if (!on) {
      SEEN.clear();
      return;
    }
    for (class_3222 player : server.method_3760().method_14571()) {
      // Spectators, players for whom method_68878 is true, and players not alive get nothing.
      if (player.method_7325() || player.method_68878() || !player.method_5805()) continue;
      for (class_1792 item : SHARED) top(player, item, tick);
      if (BotManager.isBot(player.method_5667())) windPotions(player, tick);
      else top(player, class_1802.field_8634, tick);
      if (!player.method_6079().method_31574(class_1802.field_8288)) {
        // Slot 40 is the offhand in the player inventory; whatever was held there is replaced.
        player.method_31548().method_5447(40, new class_1799(class_1802.field_8288));
      }
    }
  }

  private static void top(class_3222 player, class_1792 item, int tick) {
    class_1661 inv = player.method_31548();
    int held = inv.method_18861(item);
    int[] seen = SEEN.computeIfAbsent(player.method_5667(), id -> new HashMap<>())
        .computeIfAbsent(item, key -> new int[] {held, -HOLD_OFF});
    // A falling count means the item is being spent; topping up is held off until HOLD_OFF ticks
    // have passed since the last drop.
    if (held < seen[0]) seen[1] = tick; // being spent: hold the top-up off
    seen[0] = held;
    if (tick - seen[1] < HOLD_OFF) return;
    for (int slot = 0; slot < inv.method_5439(); slot++) {
      class_1799 stack = inv.method_5438(slot);
      if (stack.method_31574(item) && stack.method_7947() < stack.method_7914()) {
        stack.method_7939(stack.method_7914());
        // The refill raises the count, so it is read again here, or the next tick would see it as
        // unchanged only by chance.
        seen[0] = inv.method_18861(item);
      }
    }
  }

  /** Bots: a fresh 99-stack of potions into an empty slot when none is carried, else a top-up. */
  private static void windPotions(class_3222 player, int tick) {
    class_1661 inv = player.method_31548();
    if (inv.method_18861(class_1802.field_8436) == 0) {
      class_1799 stack = new class_1799(class_1802.field_8436, 99);
      // The component allowing a 99-stack is set before the count, so the count of 99 fits the
      // stack's maximum.
      stack.method_57379(class_9334.field_50071, 99);
      stack.method_57379(class_9334.field_49651, new class_1844(class_1847.field_50153));
      stack.method_7939(99);
      int slot = inv.method_7376();
      // When the inventory has no empty slot, no potions are given.
      if (slot >= 0) inv.method_5447(slot, stack);
      return;
    }
    top(player, class_1802.field_8436, tick);
  }

  private Practice() {}
}
