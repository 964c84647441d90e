/*
 * Draws team info panels and ally markers above living entities that share the local player's team
 * or an alliance, and keeps those entities from being culled so the overlay stays visible. Each
 * client tick consumes toggle key presses, requests team state while none is synced, and every so
 * often marks nearby teammates and allies as not culled. Each post-render event for a living
 * entity decides from the config mode, the cycle counter and distance whether to draw a health,
 * role and task panel, a marker glyph with a name, or both. Team and role lookups read the synced
 * client state first and fall back to TeamManager. Smoothing caches keyed by entity UUID carry
 * scale and height between frames.
 */
package com.example.teammanagement.client;

import com.example.teammanagement.network.NetworkHandler;
import com.example.teammanagement.team.TeamRole;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "teammanagement", value = Dist.CLIENT)
public final class TeamInfoOverlay {
    private TeamInfoOverlay() {}

    /**
     * Position in the three-step TOGGLE cycle: 0 shows the info panel, 1 shows the marker, 2 shows
     * neither; toggleOverlay moves it 0 to 1 to 2 to 0.
     */
    private static int overlayCycle = 0;
    /**
     * Tick value of the last keep-alive pass. A new pass runs only after more than 10 ticks have
     * passed since this value, or once the tick value is lower, as in a newly joined world.
     */
    private static long lastCullKeepAlive = 0L;
    /**
     * Set after the first reflective lookup attempt, whether it succeeded or not, so a failed
     * lookup is never retried.
     */
    private static boolean EC_INIT = false;
    /**
     * Interface class found by reflection; null when the lookup failed, which callers treat as no
     * integration.
     */
    private static Class<?> CULLABLE_CLS = null;
    /**
     * Methods of CULLABLE_CLS resolved once by initEntityCullingIntegration and null together when
     * that lookup fails.
     */
    private static java.lang.reflect.Method EC_isCulled;
    private static java.lang.reflect.Method EC_setCulled;
    private static java.lang.reflect.Method EC_setTimeout;

    /**
     * Set only after the whitelist function was registered; while it is false the registration is
     * tried again on each tick where the overlay is enabled.
     */
    private static boolean EC_DYNAMIC_INIT = false;
    /**
     * Tick value at which renderedThisFrame was last emptied; -1 makes the first render event
     * clear it.
     */
    private static long renderedFrameStamp = -1L;
    private static final java.util.HashSet<java.util.UUID> renderedThisFrame = new java.util.HashSet<>();
    /**
     * Smoothed render scale per entity UUID, written by both the info panel and the marker branch,
     * so both read and update the same entry for one entity.
     */
    private static final java.util.WeakHashMap<java.util.UUID, Float> markerScaleCache = new java.util.WeakHashMap<>();
    /**
     * Smoothed marker baseline height per entity UUID, used only by the marker branch.
     */
    private static final java.util.WeakHashMap<java.util.UUID, Float> markerHeightCache = new java.util.WeakHashMap<>();

    /**
     * Local player's team id as of the last check; -1 (or any value at or below 0) makes
     * onRenderLiving return before drawing.
     */
    private static int cachedPlayerTeamId = -1;
    private static long lastPlayerTeamCheck = 0L;
    /**
     * Ticks between re-reads of the local player's team id in onRenderLiving.
     */
    private static final int PLAYER_TEAM_CHECK_INTERVAL = 20;

    /**
     * Returns true for ALWAYS_ON, false for DISABLED, and for TOGGLE or any other mode string true
     * unless the cycle is at its hidden step 2.
     */
    public static boolean isOverlayEnabled() {
        String mode = com.example.teammanagement.config.TeamConfig.COMMON.teamInfoOverlayMode.get();
        if ("ALWAYS_ON".equals(mode)) return true;
        if ("DISABLED".equals(mode)) return false;
        return overlayCycle != 2;
    }

    /**
     * Registers a predicate with the culling library's dynamic entity whitelist, so matching
     * entities are excluded from culling while the predicate returns TRUE.
     */
    private static void initEntityCullingDynamicWhitelistIfNeeded() {
        if (EC_DYNAMIC_INIT) return;
        try {
            Class<?> base = Class.forName("dev.tr7zw.entityculling.EntityCullingModBase");
            java.lang.reflect.Field instField = base.getField("instance");
            Object inst = instField.get(null);
            // With no library instance yet the flag stays false, so the next enabled tick tries
            // again.
            if (inst == null) return;
            java.lang.reflect.Method addDyn = base.getMethod("addDynamicEntityWhitelist", java.util.function.Function.class);
            // The predicate runs inside the library for each entity it asks about; any exception
            // inside it yields FALSE instead of escaping into the library.
            java.util.function.Function<Object, Boolean> fn = obj -> {
                try {
                    if (!(obj instanceof net.minecraft.world.entity.Entity ent)) return Boolean.FALSE;
                    Minecraft mc = Minecraft.m_91087_();
                    if (mc == null || mc.f_91074_ == null) return Boolean.FALSE;
                    if (!(ent instanceof net.minecraft.world.entity.LivingEntity le) || !le.m_6084_()) return Boolean.FALSE;

                    // Either team id at 0 or below means no team, so the entity is not
                    // whitelisted.
                    int playerTeamId = getClientTeamId(mc.f_91074_.m_20148_());
                    if (playerTeamId <= 0) return Boolean.FALSE;
                    int et = getClientTeamId(ent.m_20148_());
                    if (et <= 0) return Boolean.FALSE;

                    boolean sameTeam = (playerTeamId == et);
                    boolean allied = com.example.teammanagement.alliance.AllianceManager.isAllied(playerTeamId, et);
                    // An alliance marked secretly hostile from the player's side counts as no
                    // alliance here.
                    if (allied && com.example.teammanagement.alliance.AllianceManager.isSecretHostile(playerTeamId, et)) return Boolean.FALSE;
                    if (!sameTeam && !allied) return Boolean.FALSE;

                    double range = com.example.teammanagement.config.TeamConfig.COMMON.teamInfoOverlayRange.get();
                    // Both sides are squared distances; a range of 32 keeps entities whose squared
                    // distance is at most 1024.
                    if (mc.f_91074_.m_20280_(ent) > range * range) return Boolean.FALSE;

                    String mode = com.example.teammanagement.config.TeamConfig.COMMON.teamInfoOverlayMode.get();
                    boolean infoEnabled = com.example.teammanagement.config.TeamConfig.COMMON.overlayInfoEnabled.get();
                    boolean markerEnabled = com.example.teammanagement.config.TeamConfig.COMMON.allyMarkerEnabled.get();

                    // Mirrors onClientTick: the panel counts only in ALWAYS_ON or at TOGGLE step
                    // 0, the marker only in ALWAYS_ON or at TOGGLE step 1.
                    boolean infoShow = infoEnabled && (
                            "ALWAYS_ON".equals(mode) ||
                                    ("TOGGLE".equals(mode) && overlayCycle == 0)
                    );
                    boolean markerShow = markerEnabled && (
                            "ALWAYS_ON".equals(mode) ||
                                    ("TOGGLE".equals(mode) && overlayCycle == 1)
                    );

                    boolean throughWalls = com.example.teammanagement.config.TeamConfig.COMMON.allyMarkerThroughWalls.get();
                    // An entity stays whitelisted only while panels show, or while markers show
                    // with through-walls enabled; a marker that respects walls does not need it.
                    if (!infoShow && !(markerShow && throughWalls)) return Boolean.FALSE;

                    return Boolean.TRUE;
                } catch (Throwable t) {
                    return Boolean.FALSE;
                }
            };
            // The flag is set after invoke returns, so a failed registration leaves it false and
            // the attempt repeats.
            addDyn.invoke(inst, fn);
            EC_DYNAMIC_INIT = true;
        } catch (Throwable ignored) {}
    }

    /**
     * Looks up the culled-state accessors once, clearing every handle on failure so later calls
     * see CULLABLE_CLS as null.
     */
    private static void initEntityCullingIntegration() {
        if (EC_INIT) return;
        try {
            CULLABLE_CLS = Class.forName("dev.tr7zw.entityculling.access.Cullable");
            EC_isCulled = CULLABLE_CLS.getMethod("isCulled");
            EC_setCulled = CULLABLE_CLS.getMethod("setCulled", boolean.class);
            EC_setTimeout = CULLABLE_CLS.getMethod("setTimeout");
        } catch (Throwable ignored) {
            CULLABLE_CLS = null;
            EC_isCulled = null;
            EC_setCulled = null;
            EC_setTimeout = null;
        } finally {
            EC_INIT = true;
        }
    }

    /**
     * Returns true when the integration is missing, the entity does not implement the interface,
     * or the call throws; returns false when the call yields a non-Boolean.
     */
    private static boolean isEntityCulled(LivingEntity e) {
        try {
            initEntityCullingIntegration();
            if (CULLABLE_CLS == null || !CULLABLE_CLS.isInstance(e)) return true;
            Object r = EC_isCulled.invoke(e);
            if (!(r instanceof Boolean b)) return false;
            return b;
        } catch (Throwable ignored) {
            return true;
        }
    }

    /**
     * Clears the culled flag and refreshes the timeout in separate try blocks, so a failure in the
     * first call does not skip the second.
     */
    private static void keepAliveCull(LivingEntity e) {
        try {
            initEntityCullingIntegration();
            if (CULLABLE_CLS != null && CULLABLE_CLS.isInstance(e)) {
                try { EC_setCulled.invoke(e, false); } catch (Throwable ignored) {}
                try { EC_setTimeout.invoke(e); } catch (Throwable ignored) {}
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Builds a filled disc as a fan of segments triangles, each made of the centre and two
     * neighbouring rim points; with segments 4 the step is PI/2 and the rim points fall at 0, 90,
     * 180 and 270 degrees.
     */
    private static void drawCircle(org.joml.Matrix4f matrix, MultiBufferSource bufferSource,
                                   float cx, float cy, float radius, int argb, int segments) {
        VertexConsumer buf = bufferSource.m_6299_(RenderType.m_285907_());
        // Unpacks ARGB channels to 0..1; 0x80FF0000 gives a of about 0.502, r 1, g 0, b 0.
        float a = ((argb >> 24) & 0xFF) / 255.0F;
        float r = ((argb >> 16) & 0xFF) / 255.0F;
        float g = ((argb >> 8) & 0xFF) / 255.0F;
        float b = (argb & 0xFF) / 255.0F;
        // Zero segments makes the loop run no times, so nothing is emitted.
        float step = (float)(Math.PI * 2.0 / segments);
        for (int i = 0; i < segments; i++) {
            float a0 = i * step;
            float a1 = (i + 1) * step;
            float x0 = cx + (float)Math.cos(a0) * radius;
            float y0 = cy + (float)Math.sin(a0) * radius;
            float x1 = cx + (float)Math.cos(a1) * radius;
            float y1 = cy + (float)Math.sin(a1) * radius;
            buf.m_252986_(matrix, cx, cy, 0.0F).m_85950_(r, g, b, a).m_5752_();
            buf.m_252986_(matrix, x0, y0, 0.0F).m_85950_(r, g, b, a).m_5752_();
            buf.m_252986_(matrix, x1, y1, 0.0F).m_85950_(r, g, b, a).m_5752_();
        }
    }

    /**
     * Emits one triangle with its apex at cy + size and its base corners at cy - size, size to
     * either side of cx, using the same ARGB unpacking as drawCircle.
     */
    private static void drawReverseTriangle(org.joml.Matrix4f matrix, MultiBufferSource bufferSource,
                                            float cx, float cy, float size, int argb) {
        VertexConsumer buf = bufferSource.m_6299_(RenderType.m_285907_());
        float a = ((argb >> 24) & 0xFF) / 255.0F;
        float r = ((argb >> 16) & 0xFF) / 255.0F;
        float g = ((argb >> 8) & 0xFF) / 255.0F;
        float b = (argb & 0xFF) / 255.0F;
        float x0 = cx;
        float y0 = cy + size;
        float x1 = cx - size;
        float y1 = cy - size;
        float x2 = cx + size;
        float y2 = cy - size;
        buf.m_252986_(matrix, x0, y0, 0.0F).m_85950_(r, g, b, a).m_5752_();
        buf.m_252986_(matrix, x1, y1, 0.0F).m_85950_(r, g, b, a).m_5752_();
        buf.m_252986_(matrix, x2, y2, 0.0F).m_85950_(r, g, b, a).m_5752_();
    }

    // Toggle the overlay mode (client-side only)
    public static void toggleOverlay() {
        // Only TOGGLE mode advances the cycle; in ALWAYS_ON or DISABLED a key press leaves it
        // unchanged.
        String mode = com.example.teammanagement.config.TeamConfig.COMMON.teamInfoOverlayMode.get();
        if ("TOGGLE".equals(mode)) {
            overlayCycle = (overlayCycle + 1) % 3;
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Handles only the END phase so the work runs once per tick rather than twice.
        if (event.phase != TickEvent.Phase.END) return;

        if (Keybinds.TOGGLE_OVERHEAD_INFO != null) {
            // Drains every queued press of the key; each press advances the cycle and asks the
            // server for fresh team state, so two presses in one tick move two steps.
            while (Keybinds.TOGGLE_OVERHEAD_INFO.m_90859_()) {
                toggleOverlay();
                NetworkHandler.sendToServer(new com.example.teammanagement.network.msg.C2SRequestTeamState());
            }
        }

        Minecraft mc = Minecraft.m_91087_();

        if (isOverlayEnabled()) {
            // Whitelist registration runs before the world check, so it can be attempted even
            // without a loaded level.
            initEntityCullingDynamicWhitelistIfNeeded();
        }

        if (mc.f_91073_ == null) return;
        long now = mc.f_91073_.m_46467_();

        // Re-requests team state while no synced state exists, throttled by maybeRequestSync.
        maybeRequestSync(now);

        boolean infoEnabled = com.example.teammanagement.config.TeamConfig.COMMON.overlayInfoEnabled.get();
        boolean markerEnabled = com.example.teammanagement.config.TeamConfig.COMMON.allyMarkerEnabled.get();
        String mode = com.example.teammanagement.config.TeamConfig.COMMON.teamInfoOverlayMode.get();

        // Unlike onRenderLiving, a mode other than ALWAYS_ON or TOGGLE leaves both flags false
        // here.
        boolean infoShow = false;
        if (infoEnabled) {
            if ("ALWAYS_ON".equals(mode)) infoShow = true;
            else if ("TOGGLE".equals(mode)) infoShow = (overlayCycle == 0);
        }
        boolean markerShow = false;
        if (markerEnabled) {
            if ("ALWAYS_ON".equals(mode)) markerShow = true;
            else if ("TOGGLE".equals(mode)) markerShow = (overlayCycle == 1);
        }
        boolean needsKeepAlive = infoShow || (markerShow && com.example.teammanagement.config.TeamConfig.COMMON.allyMarkerThroughWalls.get());
        if (!needsKeepAlive) return;
        if (mc.f_91074_ == null) return;
        // With the last pass at tick 100, ticks 100 to 110 return here and tick 111 runs; a tick
        // value below 100 also runs.
        if (now >= lastCullKeepAlive && now - lastCullKeepAlive <= 10L) return;

        double range = com.example.teammanagement.config.TeamConfig.COMMON.teamInfoOverlayRange.get();
        // Searches a box grown by the overlay range around the player, so corner entities beyond
        // the spherical range can also be kept alive.
        AABB box = mc.f_91074_.m_20191_().m_82400_(range);
        List<LivingEntity> list = mc.f_91073_.m_142425_(EntityTypeTest.m_156916_(LivingEntity.class), box, living -> living != null && living.m_6084_());
        int playerTeamId = getClientTeamId(mc.f_91074_.m_20148_());
        for (LivingEntity e : list) {
            int et = getClientTeamId(e.m_20148_());
            // Entities without a team are skipped; a player without a team (id at or below 0)
            // matches no one unless isAllied says otherwise.
            if (et <= 0) continue;
            boolean sameTeam = (et == playerTeamId);
            boolean allied = com.example.teammanagement.alliance.AllianceManager.isAllied(playerTeamId, et);
            if (allied && com.example.teammanagement.alliance.AllianceManager.isSecretHostile(playerTeamId, et)) continue;
            if (!sameTeam && !allied) continue;
            keepAliveCull(e);
        }
        // The stamp is written only after a full pass, so early returns above never delay the next
        // pass.
        lastCullKeepAlive = now;
    }

    @SubscribeEvent
    public static void onRenderLiving(RenderLivingEvent.Post<?, ?> event) {
        LivingEntity entity = event.getEntity();
        // Skips a null entity or one that fails m_6084_ before any lookups.
        if (entity == null || !entity.m_6084_()) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;

        double distSq = mc.f_91074_.m_20280_(entity);

        int entityTeamId = getClientTeamId(entity.m_20148_());
        // Team of the rendered entity is looked up on every event; the player's own team goes
        // through the cache below.
        if (entityTeamId <= 0) return;

        long currentTime = mc.f_91073_.m_46467_();
        // Refreshes the cached player team every 20 ticks, or when the tick value went backwards;
        // with the last check at 100, ticks 100 to 119 reuse the cache.
        if (currentTime < lastPlayerTeamCheck || currentTime - lastPlayerTeamCheck >= PLAYER_TEAM_CHECK_INTERVAL) {
            cachedPlayerTeamId = getClientTeamId(mc.f_91074_.m_20148_());
            lastPlayerTeamCheck = currentTime;
        }

        int playerTeamId = cachedPlayerTeamId;
        if (playerTeamId <= 0) return;

        boolean isSameTeam = (entityTeamId == playerTeamId);
        boolean isAllied = com.example.teammanagement.alliance.AllianceManager.isAllied(playerTeamId, entityTeamId);

        // Either side marking the alliance secretly hostile suppresses both panel and marker for
        // this entity.
        if (isAllied && com.example.teammanagement.alliance.AllianceManager.isSecretHostile(playerTeamId, entityTeamId)) return;
        if (isAllied && com.example.teammanagement.alliance.AllianceManager.isSecretHostile(entityTeamId, playerTeamId)) return;

        if (!isSameTeam && !isAllied) return;

        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource bufferSource = event.getMultiBufferSource();

        // The set is emptied whenever the tick value differs from the stamp, so its contents last
        // for one game tick rather than one rendered frame.
        if (currentTime != renderedFrameStamp) {
            renderedThisFrame.clear();
            renderedFrameStamp = currentTime;
        }

        boolean drewSomething = false;

        com.example.teammanagement.team.TeamRole roleForRange;
        // A role lookup that throws falls back to MEMBER, which uses the normal marker range.
        try {
            roleForRange = getClientRole(entity.m_20148_());
        } catch (Throwable t) {
            roleForRange = TeamRole.MEMBER;
        }

        double infoRange = com.example.teammanagement.config.TeamConfig.COMMON.teamInfoOverlayRange.get();
        double deserterMarkerRange = com.example.teammanagement.config.TeamConfig.COMMON.allyMarkerDeserterRange.get();
        // Only same-team deserters get the separate marker range; allied deserters use the info
        // range.
        double markerRange = (isSameTeam && roleForRange == com.example.teammanagement.team.TeamRole.DESERTER) ? deserterMarkerRange : infoRange;

        boolean inInfoRange = distSq <= infoRange * infoRange;
        boolean inMarkerRange = distSq <= markerRange * markerRange;

        // Modes other than the three named ones leave the panel governed by the config flag alone.
        boolean renderInfoPanel = com.example.teammanagement.config.TeamConfig.COMMON.overlayInfoEnabled.get();
        if (renderInfoPanel) {
            String mode = com.example.teammanagement.config.TeamConfig.COMMON.teamInfoOverlayMode.get();
            if ("DISABLED".equals(mode)) renderInfoPanel = false;
            else if ("TOGGLE".equals(mode)) renderInfoPanel = (overlayCycle == 0);
            else if ("ALWAYS_ON".equals(mode)) renderInfoPanel = true;
        }
        renderInfoPanel = renderInfoPanel && inInfoRange;

        if (renderInfoPanel) {
            com.example.teammanagement.team.TeamRole role = getClientRole(entity.m_20148_());
            String roleText = role != null ? role.name() : "NONE";
            String taskText = getCurrentTask(entity, entityTeamId);

            // Raises the panel 0.8 above the entity's height and truncates to a multiple of 0.05:
            // 1.8 gives 2.6, and 1.83 gives 2.63, then 52.6, then 52, then 2.6.
            float entityHeight = entity.m_20206_() + 0.8F;
            entityHeight = (int)(entityHeight * 20.0F) / 20.0F;

            double dist = Math.sqrt(distSq);
            // Scale grows with distance but never falls below 0.0025; at distance 20 the target is
            // 0.05, and with a cached 0.04 the smoothed value is 0.04 + 0.01 * 0.1 = 0.041.
            float infoScale = (float)(0.0025 * Math.max(1.0, dist));
            java.util.UUID uuid = entity.m_20148_();
            Float prevScale = markerScaleCache.get(uuid);
            if (prevScale != null) {
                infoScale = prevScale + (infoScale - prevScale) * 0.1F;
            }
            // The unrounded smoothed value is cached, then truncated to three decimals for
            // drawing, so rounding does not feed back into the smoothing.
            markerScaleCache.put(uuid, infoScale);
            infoScale = (int)(infoScale * 1000.0F) / 1000.0F;

            // Negative X and Y scale flip the text so it reads correctly after rotating to face
            // the camera by m_253208_.
            org.joml.Matrix4f matrix = new org.joml.Matrix4f(poseStack.m_85850_().m_252922_())
                    .translate(0.0F, entityHeight, 0.0F)
                    .rotate(Minecraft.m_91087_().m_91290_().m_253208_())
                    .scale(-infoScale, -infoScale, infoScale);

            Font font = mc.f_91062_;
            float health = entity.m_21223_();
            float maxHealth = entity.m_21233_();
            float healthPercent = Math.min(1.0F, health / maxHealth);

            int yOffset = 0;
            // Depth testing is off while drawing so the panel shows through blocks; it is switched
            // back on after the last line.
            RenderSystem.disableDepthTest();

            if (com.example.teammanagement.config.TeamConfig.COMMON.overlayInfoShowHealth.get()) {
                int segments = 10;
                // Ten-cell bar: a health fraction of 0.46 rounds to 5 filled and 5 empty cells,
                // coloured yellow by getHealthColor.
                int filled = Math.max(0, Math.min(segments, Math.round(healthPercent * segments)));
                String leftB = "[";
                String rightB = "]";
                String filledStr = "■".repeat(filled);
                String emptyStr = "□".repeat(segments - filled);
                int healthColor = getHealthColor(healthPercent);
                int grey = 0xFF808080;

                // Total width of the four pieces is measured first so the bar is centred at x =
                // -wTotal / 2, with each piece drawn right after the previous one.
                int wTotal = font.m_92895_(leftB) + font.m_92895_(filledStr) + font.m_92895_(emptyStr) + font.m_92895_(rightB);
                float x = -wTotal / 2.0F;
                font.m_271703_(leftB, x, yOffset, grey, false, matrix, bufferSource, Font.DisplayMode.SEE_THROUGH, 0, 0xF000F0);
                x += font.m_92895_(leftB);
                if (!filledStr.isEmpty()) {
                    font.m_271703_(filledStr, x, yOffset, healthColor, false, matrix, bufferSource, Font.DisplayMode.SEE_THROUGH, 0, 0xF000F0);
                    x += font.m_92895_(filledStr);
                }
                if (!emptyStr.isEmpty()) {
                    font.m_271703_(emptyStr, x, yOffset, grey, false, matrix, bufferSource, Font.DisplayMode.SEE_THROUGH, 0, 0xF000F0);
                    x += font.m_92895_(emptyStr);
                }
                font.m_271703_(rightB, x, yOffset, grey, false, matrix, bufferSource, Font.DisplayMode.SEE_THROUGH, 0, 0xF000F0);
                // Each drawn line moves the next one 10 units further along the text's Y axis.
                yOffset += 10;
            }

            if (com.example.teammanagement.config.TeamConfig.COMMON.overlayInfoShowRole.get()) {
                // The section-sign code prefix sets the text colour, taking precedence over the
                // white colour argument.
                String roleDisplay = "§e" + roleText;
                int roleWidth = font.m_92895_(roleDisplay);
                font.m_271703_(roleDisplay, -roleWidth / 2.0F, yOffset, 0xFFFFFF, false, matrix, bufferSource, Font.DisplayMode.SEE_THROUGH, 0, 0xF000F0);
                yOffset += 10;
            }

            // Empty or null task text draws nothing and, being last, needs no offset change.
            if (com.example.teammanagement.config.TeamConfig.COMMON.overlayInfoShowTask.get() && taskText != null && !taskText.isEmpty()) {
                String taskDisplay = "§7" + taskText;
                int taskWidth = font.m_92895_(taskDisplay);
                font.m_271703_(taskDisplay, -taskWidth / 2.0F, yOffset, 0xFFFFFF, false, matrix, bufferSource, Font.DisplayMode.SEE_THROUGH, 0, 0xF000F0);
            }

            RenderSystem.enableDepthTest();
            drewSomething = true;
        }

        if (com.example.teammanagement.config.TeamConfig.COMMON.allyMarkerEnabled.get()) {
            boolean allowMarker = false;
            String mode = com.example.teammanagement.config.TeamConfig.COMMON.teamInfoOverlayMode.get();
            // Marker visibility follows the mode: never in DISABLED, always in ALWAYS_ON, and only
            // at TOGGLE step 1.
            if ("DISABLED".equals(mode)) allowMarker = false;
            else if ("ALWAYS_ON".equals(mode)) allowMarker = true;
            else if ("TOGGLE".equals(mode)) allowMarker = (overlayCycle == 1);

            boolean showMarker = allowMarker && (isSameTeam || isAllied) && inMarkerRange;
            if (showMarker) {
                // Negative height offsets are clamped to 0 and the marker size has a floor of 2.
                float heightOffset = (float)Math.max(0.0, com.example.teammanagement.config.TeamConfig.COMMON.allyMarkerHeightOffset.get());
                double dist = (mc.f_91074_ != null) ? mc.f_91074_.m_20270_(entity) : 8.0;
                float desiredPx = (float)Math.max(2.0, com.example.teammanagement.config.TeamConfig.COMMON.allyMarkerSize.get());
                float dScale = (0.0025f * (float)Math.max(1.0, dist));
                java.util.UUID uuid = entity.m_20148_();
                Float prevScale = markerScaleCache.get(uuid);
                // Marker scale smooths with the same 0.1 factor and the same cache entry as the
                // info panel.
                if (prevScale != null) dScale = prevScale + (dScale - prevScale) * 0.1F;
                markerScaleCache.put(uuid, dScale);
                dScale = (int)(dScale * 1000.0F) / 1000.0F;
                // Compute and smooth marker world-space baseline Y to avoid flicker
                float baseTarget = entity.m_20206_() + heightOffset;
                Float prevH = markerHeightCache.get(uuid);
                // Height eases 20 percent toward the target per render: from a cached 2.0 toward
                // 2.5 it becomes 2.1, then it is rounded to two decimals for drawing.
                if (prevH != null) baseTarget = prevH + (baseTarget - prevH) * 0.2F;
                markerHeightCache.put(uuid, baseTarget);
                float baseY = (float)(Math.round(baseTarget * 100.0) / 100.0);

                int argb = com.example.teammanagement.config.TeamConfig.COMMON.allyMarkerColor.get();
                try {
                    com.example.teammanagement.team.TeamRole r = getClientRole(entity.m_20148_());
                    if (isSameTeam && r == com.example.teammanagement.team.TeamRole.DESERTER) {
                        argb = com.example.teammanagement.config.TeamConfig.COMMON.allyMarkerDeserterColor.get();
                    }
                } catch (Throwable ignored) {}
                // A colour whose alpha byte is zero is made opaque, so 0x0000FF00 becomes
                // 0xFF00FF00.
                if ((argb >>> 24) == 0) argb |= 0xFF000000;

                String shape = com.example.teammanagement.config.TeamConfig.COMMON.allyMarkerShape.get();

                org.joml.Matrix4f markerMtx = new org.joml.Matrix4f(poseStack.m_85850_().m_252922_())
                        .translate(0.0F, baseY, 0.0F)
                        .rotate(mc.m_91290_().m_253208_())
                        .scale(-dScale, -dScale, dScale);

                // Any shape value other than REVERSE_TRIANGLE, in any letter case, draws the round
                // glyph.
                String glyph = "REVERSE_TRIANGLE".equalsIgnoreCase(shape) ? "▼" : "●";
                int glyphWidth = mc.f_91062_.m_92895_(glyph);
                // A glyph the font measures at zero width is replaced by v so the scale below
                // stays finite.
                if (glyphWidth <= 0) {
                    glyph = "v";
                    glyphWidth = mc.f_91062_.m_92895_(glyph);
                }

                RenderSystem.disableDepthTest();
                // Scales the glyph so its width comes to about twice desiredPx: with desiredPx 8
                // and a width of 6 the factor is 16 / 6, about 2.67, and the glyph is offset by -3
                // and -8.
                float glyphScale = (2.0f * desiredPx) / Math.max(1, glyphWidth);
                org.joml.Matrix4f glyphMtx = new org.joml.Matrix4f(markerMtx).scale(glyphScale, glyphScale, 1.0F);
                float gx = -glyphWidth / 2.0F;
                float gy = -desiredPx;
                mc.f_91062_.m_271703_(
                        glyph,
                        gx,
                        gy,
                        argb,
                        false,
                        glyphMtx,
                        bufferSource,
                        Font.DisplayMode.SEE_THROUGH,
                        0,
                        0xF000F0
                );

                try {
                    net.minecraft.client.gui.Font font = mc.f_91062_;
                    String label;
                    // Players are labelled via m_7755_; other entities use m_5446_ when m_8077_ is
                    // true and otherwise the name from their type via m_6095_.
                    if (entity instanceof net.minecraft.world.entity.player.Player p) {
                        label = p.m_7755_().getString();
                    } else {
                        label = entity.m_8077_() ? entity.m_5446_().getString() : entity.m_6095_().m_20676_().getString();
                    }
                    if (label != null && !label.isEmpty()) {
                        // The name scale has a floor of 0.25 and stacks on the marker matrix, not
                        // the glyph matrix.
                        float nameScale = (float)Math.max(0.25, com.example.teammanagement.config.TeamConfig.COMMON.allyMarkerNameScale.get());
                        org.joml.Matrix4f mtxName = new org.joml.Matrix4f(markerMtx).scale(nameScale, nameScale, 1.0F);
                        int lw = font.m_92895_(label);
                        float lx = -lw / 2.0F;
                        // With desiredPx 8 the name sits at -8 + 5.2 = -2.8.
                        float ly = -desiredPx + desiredPx * 0.65f; // lift the name slightly above center
                        font.m_271703_(label, lx, ly, argb, false, mtxName, bufferSource, Font.DisplayMode.SEE_THROUGH, 0, 0xF000F0);
                    }
                } catch (Throwable ignored) {}
                RenderSystem.enableDepthTest();
                drewSomething = true;
            }
        }
    }

    /**
     * Emits one quad with corners (x, y + height), (x + width, y + height), (x + width, y) and (x,
     * y) in that order, colour unpacked as in drawCircle.
     */
    private static void fillRect(org.joml.Matrix4f matrix, MultiBufferSource bufferSource, int x, int y, int width, int height, int color) {
        VertexConsumer buffer = bufferSource.m_6299_(RenderType.m_285907_());
        float a = ((color >> 24) & 0xFF) / 255.0F;
        float r = ((color >> 16) & 0xFF) / 255.0F;
        float g = ((color >> 8) & 0xFF) / 255.0F;
        float b = (color & 0xFF) / 255.0F;
        buffer.m_252986_(matrix, x, y + height, 0.0F).m_85950_(r, g, b, a).m_5752_();
        buffer.m_252986_(matrix, x + width, y + height, 0.0F).m_85950_(r, g, b, a).m_5752_();
        buffer.m_252986_(matrix, x + width, y, 0.0F).m_85950_(r, g, b, a).m_5752_();
        buffer.m_252986_(matrix, x, y, 0.0F).m_85950_(r, g, b, a).m_5752_();
    }

    /**
     * Thresholds are exclusive: above 0.6 is green, above 0.3 up to 0.6 is yellow, and 0.3 or less
     * is red.
     */
    private static int getHealthColor(float healthPercent) {
        if (healthPercent > 0.6f) {
            return 0xFF00FF00;
        } else if (healthPercent > 0.3f) {
            return 0xFFFFFF00;
        } else {
            return 0xFFFF0000;
        }
    }

    /**
     * Describes the team's current order: NONE reads as Hold, any other order by its name; with no
     * order it falls back to the last recorded command and then to Idle.
     */
    private static String getCurrentTask(LivingEntity entity, int teamId) {
        if (teamId <= 0) return "";
        com.example.teammanagement.orders.TeamOrders.Order order = com.example.teammanagement.orders.TeamOrders.getOrder(teamId);
        if (order != null) {
            if (order == com.example.teammanagement.orders.TeamOrders.Order.NONE) return "Hold";
            return order.name();
        }
        String lastCommand = com.example.teammanagement.client.ClientInputHandler.getLastCommand(teamId);
        if (lastCommand != null) return lastCommand;
        return "Idle";
    }

    /**
     * Null gives MEMBER; an exact constant name is matched first, and any other text is passed to
     * TeamRole.fromString.
     */
    private static com.example.teammanagement.team.TeamRole parseRoleString(String s) {
        if (s == null) return com.example.teammanagement.team.TeamRole.MEMBER;
        try {
            return com.example.teammanagement.team.TeamRole.valueOf(s);
        } catch (Throwable t) {
        }
        return com.example.teammanagement.team.TeamRole.fromString(s);
    }

    /**
     * Scans every synced team's members and returns the first match's role; without synced state
     * or a match the role comes from TeamManager.
     */
    private static com.example.teammanagement.team.TeamRole getClientRole(java.util.UUID uuid) {
        com.example.teammanagement.network.msg.S2CSyncTeamState sync = com.example.teammanagement.client.ClientState.get();
        if (sync != null) {
            for (com.example.teammanagement.network.msg.S2CSyncTeamState.Team t : sync.teams) {
                for (com.example.teammanagement.network.msg.S2CSyncTeamState.Member m : t.members) {
                    if (uuid.equals(m.uuid)) {
                        return parseRoleString(m.role);
                    }
                }
            }
        }
        return com.example.teammanagement.team.TeamManager.getRole(uuid);
    }

    /**
     * Same scan as getClientRole but returns the containing team's id, so a UUID listed in two
     * teams resolves to the earlier one.
     */
    private static int getClientTeamId(java.util.UUID uuid) {
        com.example.teammanagement.network.msg.S2CSyncTeamState sync = com.example.teammanagement.client.ClientState.get();
        if (sync != null) {
            for (com.example.teammanagement.network.msg.S2CSyncTeamState.Team t : sync.teams) {
                for (com.example.teammanagement.network.msg.S2CSyncTeamState.Member m : t.members) {
                    if (uuid.equals(m.uuid)) {
                        return t.id;
                    }
                }
            }
        }
        return com.example.teammanagement.team.TeamManager.getTeamId(uuid);
    }

    /**
     * Tick value of the last team-state request sent by maybeRequestSync.
     */
    private static long lastSyncRequestTick = 0L;

    /**
     * While no synced state exists, asks the server again only once more than 40 ticks have
     * passed, so at most once every 41 ticks, or at once when the tick value is lower, as in a
     * newly joined world.
     */
    private static void maybeRequestSync(long currentTime) {
        if (ClientState.get() == null && (currentTime < lastSyncRequestTick || currentTime - lastSyncRequestTick > 40L)) {
            NetworkHandler.sendToServer(new com.example.teammanagement.network.msg.C2SRequestTeamState());
            lastSyncRequestTick = currentTime;
        }
    }
    /**
     * Drops the cached player team; the next render with a tick value of 20 or more re-reads it,
     * while at lower tick values the -1 stays and panels and markers are skipped.
     */
    public static void resetCache() {
        cachedPlayerTeamId = -1;
        lastPlayerTeamCheck = 0L;
    }
}
