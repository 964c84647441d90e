package com.example.teammanagement.team;

import java.util.Locale;

/**
 * The role a team member holds.
 */
public enum TeamRole {
    LEADER,
    MEMBER,
    EDGE,
    DESERTER;

    /**
     * Lenient parse that ignores case and surrounding blanks. Null or an unknown name gives MEMBER.
     */
    public static TeamRole fromString(String s) {
        if (s == null) return MEMBER;
        try {
            return valueOf(s.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return MEMBER;
        }
    }
}
