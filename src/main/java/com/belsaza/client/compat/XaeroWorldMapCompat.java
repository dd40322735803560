/*
 * Hooks the post-render of every client screen to draw border outlines on Xaero's world map. It
 * recognises that map by class name anywhere in the screen's superclass chain. It then reads the
 * map's camera position and scale fields by reflection and passes them to
 * XaeroWorldMapOverlay.render. Field handles are cached per screen class. The first reflective
 * failure sets a flag that turns the integration off for the rest of the session and logs one
 * warning.
 */
package com.belsaza.client.compat;

import com.belsaza.BelsaZa;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

import org.slf4j.Logger;

@EventBusSubscriber(modid = BelsaZa.MODID, value = Dist.CLIENT)
public final class XaeroWorldMapCompat {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Compared as a string, so this code never references the map mod's classes directly.
     */
    private static final String XAERO_GUI_MAP = "xaero.map.gui.GuiMap";

    private static Class<?> cachedScreenClass;
    private static Field cameraXField;
    private static Field cameraZField;
    private static Field scaleField;
    private static Field screenScaleField;
    /**
     * Once set it is never cleared, so every later render returns before any lookup.
     */
    private static boolean reflectionFailed;

    private XaeroWorldMapCompat() {
    }

    @SubscribeEvent
    public static void onScreenRender(ScreenEvent.Render.Post event) {
        Object screen = event.getScreen();
        Class<?> screenClass = screen.getClass();
        if (!isXaeroMapScreen(screenClass)) return;
        if (!ensureFields(screenClass)) return;

        try {
            // getDouble throws IllegalArgumentException, a RuntimeException, if a field is not a
            // double or widenable primitive; that path also disables the integration.
            XaeroWorldMapOverlay.render(
                    event.getGuiGraphics(),
                    cameraXField.getDouble(screen),
                    cameraZField.getDouble(screen),
                    scaleField.getDouble(screen),
                    screenScaleField.getDouble(screen));
        } catch (IllegalAccessException | RuntimeException ex) {
            disableReflection(ex);
        }
    }

    private static boolean isXaeroMapScreen(Class<?> type) {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            if (XAERO_GUI_MAP.equals(current.getName())) return true;
        }
        return false;
    }

    private static boolean ensureFields(Class<?> screenClass) {
        if (reflectionFailed) return false;
        // A cache hit needs the same concrete class. Another subclass triggers a fresh lookup that
        // overwrites all four fields, and cachedScreenClass is set only after all four are found.
        if (cachedScreenClass == screenClass && cameraXField != null) return true;

        try {
            cameraXField = findField(screenClass, "cameraX");
            cameraZField = findField(screenClass, "cameraZ");
            scaleField = findField(screenClass, "scale");
            screenScaleField = findField(screenClass, "screenScale");
            cachedScreenClass = screenClass;
            return true;
        } catch (ReflectiveOperationException | RuntimeException ex) {
            disableReflection(ex);
            return false;
        }
    }

    /**
     * Walks up the superclasses because the field may be declared on a parent, and makes private
     * fields readable. If no class in the chain declares it, the exception names the starting
     * type.
     */
    private static Field findField(Class<?> type, String name) throws NoSuchFieldException {
        Class<?> current = type;
        while (current != null) {
            try {
                Field field = current.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                current = current.getSuperclass();
            }
        }
        throw new NoSuchFieldException(type.getName() + "." + name);
    }

    private static void disableReflection(Exception ex) {
        // Guard so the warning is logged at most once.
        if (reflectionFailed) return;
        reflectionFailed = true;
        LOGGER.warn("BelsaZa: Xaero World Map integration disabled because its map internals changed.", ex);
    }
}
