/*
 * Checks how roles are parsed from text, and in which direction alliance and secret hostility hold
 * between team ids.
 */
package com.example.teammanagement.team;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.teammanagement.alliance.AllianceManager;

import org.junit.jupiter.api.Test;

class TeamStateTest {
    @Test
    void fromStringIgnoresCaseAndBlanksAndFallsBackToMember() {
        // Surrounding spaces and letter case are ignored. An unknown name, or null, gives MEMBER.
        assertEquals(TeamRole.LEADER, TeamRole.fromString(" leader "));
        assertEquals(TeamRole.DESERTER, TeamRole.fromString("Deserter"));
        assertEquals(TeamRole.MEMBER, TeamRole.fromString("captain"));
        assertEquals(TeamRole.MEMBER, TeamRole.fromString(null));
    }

    @Test
    void allianceHoldsBothWaysAndSecretHostilityOneWay() {
        AllianceManager.setAllied(4, 5, true);
        // An alliance set one way reads back both ways, but secret hostility holds only from team
        // 4 toward team 5.
        AllianceManager.setSecretHostile(4, 5, true);
        assertTrue(AllianceManager.isAllied(5, 4));
        assertTrue(AllianceManager.isSecretHostile(4, 5));
        assertFalse(AllianceManager.isSecretHostile(5, 4));
    }
}
