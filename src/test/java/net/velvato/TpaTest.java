/*
 * Walks teleport requests between online players through chat commands. It covers sending /tpa and
 * /tpahere, the refusals, acceptance followed by a 60 tick wait, denial and cancelling. It also
 * covers the per-player toggle, which survives a restart, and expiry after 60 seconds. Bob is
 * moved to (50, 65, 50) before each test, so a teleport shows up as a change in block x.
 */
package net.velvato;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.StandIn;

class TpaTest extends PluginTest {

    private Player alice;
    private Player bob;

    @BeforeEach
    void players() {
        alice = join("alice");
        bob = join("bob");
        StandIn.move(bob, new Location(bob.getWorld(), 50, 65, 50));
    }

    @Test
    void tpaAndItsRefusals() {
        alice.chat("/tpa bob");
        assertEquals("[Velvato] Teleport request sent to bob.", last(alice));
        assertEquals("[Velvato] alice wants to teleport to you. /tpaccept or /tpdeny", last(bob));
        // Sending a request to oneself, or to a player who is not online, is refused with its own
        // message.
        alice.chat("/tpa alice");
        assertEquals("[Velvato] You can't send a request to yourself.", last(alice));
        alice.chat("/tpa carol");
        assertEquals("[Velvato] Player carol is not online.", last(alice));
        bob.chat("/tpatoggle");
        alice.chat("/tpa bob");
        assertEquals("[Velvato] bob doesn't accept teleport requests.", last(alice));
    }

    @Test
    void acceptedTpaTakesTheSenderToTheTarget() {
        alice.chat("/tpa bob");
        // Naming the sender accepts that request, and both players get a message.
        bob.chat("/tpaccept alice");
        assertEquals("[Velvato] Teleport request with alice accepted.", last(bob));
        assertEquals(true, alice.messages().contains("[Velvato] Teleport request with bob accepted."));
        // The 60 ticks let the wait finish before alice's position is checked.
        StandIn.tick(60);
        assertEquals(50, alice.getLocation().getBlockX());
        // The accepted request is gone, so a second accept finds nothing.
        bob.chat("/tpaccept");
        assertEquals("[Velvato] You have no pending teleport request.", last(bob));
    }

    @Test
    void acceptedTpahereTakesTheTargetToTheSender() {
        alice.chat("/tpahere bob");
        assertEquals("[Velvato] Asked bob to teleport to you.", last(alice));
        assertEquals("[Velvato] alice wants you to teleport to them. /tpaccept or /tpdeny", last(bob));
        // /tpyes is handled the same as /tpaccept.
        bob.chat("/tpyes");
        StandIn.tick(60);
        // With /tpahere it is bob who moves, to alice at x 0, while alice stays put.
        assertEquals(0, bob.getLocation().getBlockX());
        assertEquals(0, alice.getLocation().getBlockX());
    }

    @Test
    void deny() {
        alice.chat("/tpa bob");
        // A deny without a name refuses the pending request, and both players are told.
        bob.chat("/tpdeny");
        assertEquals("[Velvato] Teleport request with alice denied.", last(bob));
        assertEquals("[Velvato] Teleport request with bob denied.", last(alice));
        bob.chat("/tpdeny");
        assertEquals("[Velvato] You have no pending teleport request.", last(bob));
    }

    @Test
    void cancelDropsEverySentRequest() {
        Player carol = join("carol");
        alice.chat("/tpa bob");
        alice.chat("/tpahere carol");
        // One cancel drops both the /tpa to bob and the /tpahere to carol.
        alice.chat("/tpacancel");
        assertEquals("[Velvato] Cancelled 2 teleport request(s).", last(alice));
        carol.chat("/tpaccept");
        assertEquals("[Velvato] You have no pending teleport request.", last(carol));
    }

    @Test
    void toggleIsKeptOverARestart() {
        bob.chat("/tpatoggle");
        assertEquals("[Velvato] You no longer accept teleport requests.", last(bob));
        // The toggle must be read back after the plug-in is disabled and enabled again.
        restart();
        alice.chat("/tpa bob");
        assertEquals("[Velvato] bob doesn't accept teleport requests.", last(alice));
        bob.chat("/tpatoggle");
        assertEquals("[Velvato] You accept teleport requests again.", last(bob));
    }

    @Test
    void unansweredRequestsExpire() {
        alice.chat("/tpa bob");
        // 1199 ticks is one short of 60 seconds at 20 ticks per second, so the request still
        // stands.
        StandIn.tick(60 * 20 - 1);
        bob.chat("/tpaccept");
        assertEquals("[Velvato] Teleport request with alice accepted.", last(bob));
        alice.chat("/tpa bob");
        // A full 1200 ticks expire the new request and tell the sender.
        StandIn.tick(60 * 20);
        assertEquals("[Velvato] Your teleport request to bob expired.", last(alice));
        bob.chat("/tpaccept");
        assertEquals("[Velvato] You have no pending teleport request.", last(bob));
    }
}
