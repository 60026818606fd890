/*
 * Drives the mod's handlers by posting logout, login and client tick events on the stub bus, then
 * checks entity references, capability counts and the ClientEvents caches. JUnit gives each test a
 * fresh level and player, but the bus, the Minecraft singleton and ClientEvents are static, so
 * tests that read lastEntity set it first.
 */
package com.example.goetyclientfix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.Polarice3.Goety.client.events.ClientEvents;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent.LoggingIn;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent.LoggingOut;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Drives the mod through the event bus, as the host does once it has constructed the @Mod class. */
class ClientLeakFixerTest {
    private final ClientLevel level = new ClientLevel();
    private final LocalPlayer player = new LocalPlayer("Alex", level);

    @BeforeEach
    void load() {
        // The stub bus checks @OnlyIn against this side when a class registers, so the side is set
        // before the mod is built.
        FMLEnvironment.dist = Dist.CLIENT;
        new GoetyClientFix();
        ClientEvents.entities.clear();
    }

    private static void post(Object event) {
        MinecraftForge.EVENT_BUS.post(event);
    }

    private static void ticks(TickEvent.Phase phase) {
        // Posts 600 events of one phase; the periodic test expects its cleanup within 600 END
        // ticks and none from START ticks.
        for (int i = 0; i < 600; i++) {
            post(new TickEvent.ClientTickEvent(phase));
        }
    }

    @Test
    void logoutClearsWhatPointsAtThePlayer() {
        Mob hunter = new Mob("Zombie");
        Mob other = new Mob("Creeper");
        LivingEntity villager = new LivingEntity("Villager");
        hunter.m_6710_(player);
        other.m_6710_(villager);
        villager.m_6703_(player);
        level.entities.addAll(List.of(player, hunter, other, villager));
        ClientEvents.lastEntity = hunter;
        ClientEvents.entities.add(hunter);

        // Expected: references to the player are dropped, the target on the villager stays, the
        // player and its level are invalidated once, and the entity-headed list is emptied.
        post(new LoggingOut(player));

        assertNull(hunter.m_5448_());
        assertSame(villager, other.m_5448_());
        assertNull(villager.m_21188_());
        assertEquals(1, player.capsInvalidations);
        assertEquals(1, level.capsInvalidations);
        assertNull(ClientEvents.lastEntity);
        assertTrue(ClientEvents.entities.isEmpty());
    }

    @Test
    void loginInvalidatesTheOldPlayerAndLevelAgain() {
        post(new LoggingOut(player));
        post(new LoggingIn(new LocalPlayer("Steve", new ClientLevel())));
        // Logging in another player invalidates the old player and level a second time, taking
        // both counts from 1 to 2.
        assertEquals(2, player.capsInvalidations);
        assertEquals(2, level.capsInvalidations);
    }

    @Test
    void periodicCleanupHandlesALingeringOldPlayerOnce() {
        Minecraft mc = Minecraft.m_91087_();
        mc.f_91073_ = new ClientLevel();
        mc.f_91074_ = new LocalPlayer("Steve", mc.f_91073_);
        // The player logs out while Steve is current, then lastEntity is pointed back at it to
        // leave a lingering reference.
        post(new LoggingOut(player));
        ClientEvents.lastEntity = player;

        ticks(TickEvent.Phase.START);
        assertEquals(1, player.capsInvalidations);
        ticks(TickEvent.Phase.END);
        assertEquals(2, player.capsInvalidations);
        assertNull(ClientEvents.lastEntity);

        // A reference left after the first cleanup is not touched, and the player is not
        // invalidated a third time.
        ClientEvents.lastEntity = player;
        ticks(TickEvent.Phase.END);
        assertEquals(2, player.capsInvalidations);
        assertSame(player, ClientEvents.lastEntity);
    }

    @Test
    void aDedicatedServerLoadsTheModWithoutTheClientHandlers() {
        // Passes if construction does not throw; load() puts the side back to CLIENT for the next
        // test.
        FMLEnvironment.dist = Dist.DEDICATED_SERVER;
        new GoetyClientFix();
    }

    // The rules the jobs rest on.

    @Test
    void logoutWithoutAPlayerChangesNothing() {
        ClientEvents.lastEntity = player;
        post(new LoggingOut(null));
        assertSame(player, ClientEvents.lastEntity);
    }

    @Test
    void theSamePlayerLoggingInAgainKeepsItsCapabilities() {
        post(new LoggingOut(player));
        post(new LoggingIn(player));
        // A re-login of the same player leaves its count at 1, while its level still goes to 2.
        assertEquals(1, player.capsInvalidations);
        assertEquals(2, level.capsInvalidations);
    }

    @Test
    void aListHeadedByAnotherTypeIsKept() {
        ClientEvents.entities.addAll(List.of("trail", player));
        post(new LoggingOut(player));
        assertEquals(2, ClientEvents.entities.size());
    }
}
