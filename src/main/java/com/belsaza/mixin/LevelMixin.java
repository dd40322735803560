/*
 * On the client, swaps the world border returned by Level#getWorldBorder for the rectangular
 * border stored for the level's dimension. It checks at the method head and cancels the vanilla
 * call only when a border exists for that dimension and is bound to this exact ClientLevel. In
 * every other case, including server levels, the vanilla border is returned.
 */
package com.belsaza.mixin;

import com.belsaza.client.BelsaZaClient;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.border.WorldBorder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 客户端：在 {@code Level#getWorldBorder} 入口直接返回 {@link BelsaZaClient.RectWorldBorder}，
 * 前提是该自定义边界已绑定到当前的客户端 Level。
 */
@Mixin(Level.class)
public abstract class LevelMixin {

    @Inject(method = "getWorldBorder()Lnet/minecraft/world/level/border/WorldBorder;",
            at = @At("HEAD"), cancellable = true)
    private void belsaza$overrideWorldBorder(
            CallbackInfoReturnable<WorldBorder> cir) {
        // 服务端继续走原版逻辑；只有客户端且为当前维度、当前对象时才顶替。
        if ((Object) this instanceof ClientLevel level) {
            BelsaZaClient.RectWorldBorder custom =
                    BelsaZaClient.getRectBorderFor(level.dimension().location());
            // A border stored under the same dimension id but bound to a different Level object is
            // ignored, so the vanilla border is used instead.
            if (custom != null && custom.isBoundTo(level)) {
                cir.setReturnValue(custom);
            }
        }
    }
}
