// Stand-in for the game client: loads a mod as Forge does and plays one client session.
package host;

import java.io.InputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.Polarice3.Goety.client.events.ClientEvents;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.common.Mod;

public class GameClient {

    /** Takes the @Mod class name, constructs it if its value is the modId in mods.toml, then plays a session. */
    public static void main(String[] args) throws Exception {
        String modsToml;
        try (InputStream in = GameClient.class.getResourceAsStream("/META-INF/mods.toml")) {
            modsToml = new String(in.readAllBytes());
        }
        Matcher modId = Pattern.compile("modId\\s*=\\s*\"([^\"]*)\"").matcher(modsToml);
        Class<?> modClass = Class.forName(args[0]);
        Mod mod = modClass.getAnnotation(Mod.class);
        // Only the first modId in mods.toml is checked here, whereas Forge reads every [[mods]]
        // entry and finds @Mod classes by scanning rather than by a name argument.
        if (!modId.find() || mod == null || !mod.value().equals(modId.group(1))) {
            throw new IllegalArgumentException(args[0] + " is not the @Mod class of a modId in mods.toml");
        }
        modClass.getDeclaredConstructor().newInstance();

        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = new ClientLevel();
        LocalPlayer alex = new LocalPlayer("Alex", level);
        LivingEntity villager = new LivingEntity("Villager");
        Mob zombie = new Mob("Zombie");
        Mob skeleton = new Mob("Skeleton");
        Mob creeper = new Mob("Creeper");
        zombie.m_6710_(alex);
        skeleton.m_6703_(alex);
        creeper.m_6710_(villager);
        level.entities.addAll(List.of(alex, villager, zombie, skeleton, creeper));
        mc.f_91074_ = alex;
        mc.f_91073_ = level;
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(alex));
        for (int tick = 0; tick < 700; tick++) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        }
        ClientEvents.lastEntity = zombie;
        ClientEvents.entities.add(skeleton);
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(alex));

        mc.f_91073_ = new ClientLevel();
        mc.f_91074_ = new LocalPlayer("Steve", mc.f_91073_);
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(mc.f_91074_));

        for (Entity entity : level.entities) {
            if (entity instanceof Mob m) {
                System.out.printf("%s: target %s, last hurt by %s%n", name(m), name(m.m_5448_()), name(m.m_21188_()));
            }
        }
        System.out.printf("Alex's capabilities invalidated %d times, the first level's %d times%n",
                alex.capsInvalidations, level.capsInvalidations);
        System.out.printf("ClientEvents.lastEntity: %s, ClientEvents.entities: %s entries%n",
                name(ClientEvents.lastEntity), ClientEvents.entities.size());
    }

    private static String name(Entity entity) {
        return entity == null ? "none" : entity.m_7755_().getString();
    }
}
