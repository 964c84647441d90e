/*
 * Builds the mod's COMMON config spec. Constructing Common defines every entry on the shared
 * builder, and only after that is the spec built from it. TeamManagement registers SPEC at
 * startup, and game code reads the live values through COMMON.
 */
package com.example.teammanagement.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * The mod's COMMON config.
 */
public final class TeamConfig {
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    /**
     * Must come before SPEC because static fields initialise in textual order: build() only
     * includes entries defined so far, so swapping these two lines would give a spec without any
     * of Common's values.
     */
    public static final Common COMMON = new Common(BUILDER);
    public static final ForgeConfigSpec SPEC = BUILDER.build();

    private TeamConfig() {}

    public static final class Common {
        public final ForgeConfigSpec.BooleanValue enableCoverageGoal;
        public final ForgeConfigSpec.ConfigValue<String> teamInfoOverlayMode;
        public final ForgeConfigSpec.DoubleValue teamInfoOverlayRange;
        public final ForgeConfigSpec.BooleanValue overlayInfoEnabled;
        public final ForgeConfigSpec.BooleanValue overlayInfoShowHealth;
        public final ForgeConfigSpec.BooleanValue overlayInfoShowRole;
        public final ForgeConfigSpec.BooleanValue overlayInfoShowTask;
        public final ForgeConfigSpec.BooleanValue allyMarkerEnabled;
        public final ForgeConfigSpec.BooleanValue allyMarkerThroughWalls;
        public final ForgeConfigSpec.DoubleValue allyMarkerDeserterRange;
        public final ForgeConfigSpec.DoubleValue allyMarkerHeightOffset;
        public final ForgeConfigSpec.DoubleValue allyMarkerSize;
        public final ForgeConfigSpec.DoubleValue allyMarkerNameScale;
        public final ForgeConfigSpec.IntValue allyMarkerColor;
        public final ForgeConfigSpec.IntValue allyMarkerDeserterColor;
        public final ForgeConfigSpec.ConfigValue<String> allyMarkerShape;

        /**
         * Each comment call applies to the define that follows it. define takes a default value,
         * and defineInRange also records the minimum and maximum.
         */
        Common(ForgeConfigSpec.Builder b) {
            enableCoverageGoal = b.comment("Team mobs report threats, support teammates and regroup with their leader")
                    .define("enableCoverageGoal", true);
            // A plain string entry, so the spec accepts any text here; the three names in the
            // comment are not enforced by this definition.
            teamInfoOverlayMode = b.comment("DISABLED, ALWAYS_ON or TOGGLE (the toggle key cycles panel, marker, none)")
                    .define("teamInfoOverlayMode", "TOGGLE");
            // Default 32 blocks, bounded to 0 through 512.
            teamInfoOverlayRange = b.comment("Range in blocks of the info panel and ally marker")
                    .defineInRange("teamInfoOverlayRange", 32.0D, 0.0D, 512.0D);
            overlayInfoEnabled = b.comment("Show the info panel above teammates and allies")
                    .define("overlayInfoEnabled", true);
            overlayInfoShowHealth = b.comment("Show the health bar in the info panel")
                    .define("overlayInfoShowHealth", true);
            overlayInfoShowRole = b.comment("Show the role in the info panel")
                    .define("overlayInfoShowRole", true);
            overlayInfoShowTask = b.comment("Show the current task in the info panel")
                    .define("overlayInfoShowTask", true);
            allyMarkerEnabled = b.comment("Show a marker above teammates and allies")
                    .define("allyMarkerEnabled", true);
            allyMarkerThroughWalls = b.comment("Keep marked entities rendered behind walls")
                    .define("allyMarkerThroughWalls", true);
            allyMarkerDeserterRange = b.comment("Marker range in blocks for deserters of your own team")
                    .defineInRange("allyMarkerDeserterRange", 64.0D, 0.0D, 512.0D);
            allyMarkerHeightOffset = b.comment("Marker height above the head, in blocks")
                    .defineInRange("allyMarkerHeightOffset", 0.5D, 0.0D, 16.0D);
            // The lower bounds in the comments for size (2) and name scale (0.25) are also the
            // range minimums, so the spec holds them.
            allyMarkerSize = b.comment("Marker size (at least 2)")
                    .defineInRange("allyMarkerSize", 6.0D, 2.0D, 64.0D);
            allyMarkerNameScale = b.comment("Scale of the name under the marker (at least 0.25)")
                    .defineInRange("allyMarkerNameScale", 1.0D, 0.25D, 8.0D);
            // The bounds span the whole int range because an ARGB colour with a high alpha byte is
            // negative as a signed int; for example 0xFF00FF00 is -16711936.
            allyMarkerColor = b.comment("Marker colour, ARGB; a zero alpha byte is read as opaque RGB")
                    .defineInRange("allyMarkerColor", 0x00FF00, Integer.MIN_VALUE, Integer.MAX_VALUE);
            // Like the ally colour, the default 0xFF0000 has a zero alpha byte.
            allyMarkerDeserterColor = b.comment("Marker colour for deserters of your own team, ARGB")
                    .defineInRange("allyMarkerDeserterColor", 0xFF0000, Integer.MIN_VALUE, Integer.MAX_VALUE);
            // Also a free string, so any text passes the spec, as with teamInfoOverlayMode.
            allyMarkerShape = b.comment("CIRCLE or REVERSE_TRIANGLE")
                    .define("allyMarkerShape", "CIRCLE");
        }
    }
}
