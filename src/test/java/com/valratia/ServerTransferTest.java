/*
 * Drives the plug-in end to end through console lines given to org.bukkit.Server and checks what
 * it prints. run() builds a Server on first use, rooted in the JUnit temp folder and printing into
 * the shared out buffer, then feeds it each line. After a stop it drops the server, so the next
 * run() starts a fresh one on the same folder, which is how tests check state across a restart.
 * config() is called before the first run(), so the edited config.yml is in place when the plug-in
 * loads, and saveDefaultConfig leaves an existing file alone.
 */
package com.valratia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs console lines through the stand-in server as it loads the plug-in, in a temporary data folder. */
class ServerTransferTest {

    /**
     * Joins Steve and registers him, which leaves him logged in; tests put it in front of their
     * own lines.
     */
    private static final String[] STEVE = {"join Steve", "Steve /register secret1 secret1"};

    @TempDir
    Path root;

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;

    private String run(String... lines) throws Exception {
        if (server == null) {
            // Printing with autoflush puts each line into the buffer at once.
            server = new Server(root.toFile(), new PrintStream(out, true, StandardCharsets.UTF_8));
        }
        for (String line : lines) {
            if (!server.handle(line)) {
                // handle returns false only after stop; since the next line would then reach a
                // null server, stop must be the last line of a call.
                server = null;
            }
        }
        // The whole buffer is returned, so a later call's output still holds earlier lines.
        return out.toString(StandardCharsets.UTF_8);
    }

    private void config(String from, String to) throws Exception {
        Path file = root.resolve("plugins/ServerTransfer/config.yml");
        // Reads the default config from the source tree, relative to the working directory; the
        // assertion fails the test when the text to replace is missing, instead of letting it run
        // on unchanged defaults.
        String text = Files.readString(Path.of("src/main/resources/config.yml"));
        assertTrue(text.contains(from));
        Files.createDirectories(file.getParent());
        Files.writeString(file, text.replace(from, to));
    }

    private static void assertSaid(String output, String... lines) {
        for (String line : lines) {
            // The trailing newline makes a match end where a printed line ends.
            assertTrue(output.contains(line + "\n"), () -> "no \"" + line + "\" in:\n" + output);
        }
    }

    // --- Start, servers and transfers ---

    @Test
    void startSavesConfigOpensDatabaseRegistersCommandsAndStops() throws Exception {
        // stop alone is a full start and shutdown: the constructor enables the plug-in and stop
        // disables it.
        String output = run("stop");
        assertTrue(Files.exists(root.resolve("plugins/ServerTransfer/config.yml")));
        assertTrue(Files.exists(root.resolve("plugins/ServerTransfer/users.db")));
        assertSaid(output, "[ServerTransfer] INFO Registered dynamic command: /survival -> survival",
                "[ServerTransfer] INFO Acmecraft has been enabled!", "[ServerTransfer] INFO Loaded 2 server(s) from config.",
                "[ServerTransfer] INFO Acmecraft has been disabled!");
    }

    @Test
    void serverListsServersForPlayersOnly() throws Exception {
        assertSaid(run(STEVE[0], STEVE[1], "Steve /server", "/server"),
                "[Steve] - /survival - Survival", "[Steve] - /creative - Creative",
                "[console] This command can only be used by players.");
    }

    @Test
    void serverSendsByKeyOrCommandAndAnswersUnknownNames() throws Exception {
        // Creative's command becomes build, so /server build has to find the entry through its
        // command rather than its key.
        config("command: creative", "command: build");
        assertSaid(run(STEVE[0], STEVE[1], "Steve /server build", "Steve /server nowhere"),
                "[Steve] Connecting to Creative...", "[Steve] transferred to localhost:25567",
                "[Steve] Server 'nowhere' not found. Use /server to list available servers.");
    }

    @Test
    void perServerCommandTransfersUnlessThePermissionIsTaken() throws Exception {
        String output = run(STEVE[0], STEVE[1], "Steve /survival", "deny Steve servertransfer.use",
                "Steve /creative", "Steve /serverback");
        assertSaid(output, "[Steve] Connecting to Survival...", "[Steve] transferred to localhost:25566",
                "[Steve] You do not have permission to use this command.");
        // split(...).length - 1 counts occurrences because text always follows the last match; one
        // transfer means the denied permission stopped both /creative and /serverback.
        assertEquals(1, output.split("transferred to").length - 1);
    }

    @Test
    void serverBackRemembersTheLastServerAcrossARejoin() throws Exception {
        // /reg and /l are aliases; the first /serverback comes before any transfer, and the one
        // after the rejoin goes to creative again, hence two transfers to 25567.
        String output = run("join Alex", "Alex /reg secret1 secret1", "Alex /serverback",
                "Alex /creative", "quit Alex", "join Alex", "Alex /l secret1", "Alex /serverback");
        assertSaid(output, "[Alex] No previous server found. Use /server <name> first.");
        assertEquals(2, output.split("transferred to localhost:25567").length - 1);
    }

    @Test
    void timeoutTellsAPlayerStillHereAndNotOneWhoQuit() throws Exception {
        config("timeout: 120", "timeout: 1");
        // Jeb quits with a transfer pending and then rejoins, so his timeout has to be cancelled
        // on quit and never reach the new Jeb.
        run(STEVE[0], STEVE[1], "Steve /server survival", "join Jeb", "Jeb /reg secret1 secret1",
                "Jeb /survival", "quit Jeb", "join Jeb");
        Thread.sleep(1100);
        // Nothing runs a main loop in tests, so after the sleep the test calls tick() itself to
        // run the tasks now due.
        server.tick();
        String output = run("stop");
        assertSaid(output, "[Steve] Connection to the target server timed out. Please try again.");
        assertFalse(output.contains("[Jeb] Connection to the target server timed out"));
    }

    @Test
    void timeoutZeroSchedulesNothing() throws Exception {
        config("timeout: 120", "timeout: 0");
        run(STEVE[0], STEVE[1], "Steve /server survival");
        server.tick();
        assertFalse(run("stop").contains("timed out"));
    }

    @Test
    void tabOffersMatchingServerKeys() throws Exception {
        // The slash is stripped and ["s"] passed as the arguments, so only keys starting with s
        // come back.
        assertSaid(run(STEVE[0], STEVE[1], "tab Steve /server s"), "[Steve] tab: [survival]");
    }

    @Test
    void transferDisabledRefusesAndRegistersNoServerCommand() throws Exception {
        config("transfer-enabled: true", "transfer-enabled: false");
        // /survival is unknown because no per-server command was registered.
        assertSaid(run(STEVE[0], STEVE[1], "Steve /server", "Steve /serverback", "Steve /survival"),
                "[Steve] The server transfer system is disabled.", "[Steve] Unknown command: /survival");
    }

    @Test
    void reloadListsAndRegistersAnAddedServer() throws Exception {
        run(STEVE[0], STEVE[1]);
        // The appended text is indented as an entry of the servers section, which works only while
        // that section ends the default config.
        Files.writeString(root.resolve("plugins/ServerTransfer/config.yml"),
                "  lobby:\n    command: hub\n    ip: localhost:25568\n", StandardOpenOption.APPEND);
        ServerTransfer.getInstance().reloadPlugin();
        // The added entry has no name, so the list is expected to show its key.
        assertSaid(run("Steve /server", "Steve /hub"), "[Steve] - /hub - lobby", "[Steve] transferred to localhost:25568");
    }

    // --- Accounts ---

    @Test
    void registerChecksPasswordsStoresAHashAndLogsIn() throws Exception {
        String output = run("join Steve", "Steve /register secret1 secret2", "Steve /reg abc abc",
                "Steve /reg secret1 secret1", "Steve /reg secret1 secret1", "stop");
        assertSaid(output, "[Steve] Passwords do not match.", "[Steve] Password must be at least 4 characters long.",
                "[Steve] Account registered successfully! You are now logged in.", "[Steve] BLINDNESS off",
                "[Steve] You already have an account. Use /login <password>.");
        // Reads users.db directly to check that the stored value is a BCrypt hash of secret1.
        String url = "jdbc:sqlite:" + root.resolve("plugins/ServerTransfer/users.db");
        try (Connection connection = DriverManager.getConnection(url);
             ResultSet result = connection.createStatement().executeQuery("SELECT name, password_hash FROM users")) {
            assertTrue(result.next());
            assertEquals("Steve", result.getString("name"));
            assertTrue(org.mindrot.jbcrypt.BCrypt.checkpw("secret1", result.getString("password_hash")));
        }
    }

    @Test
    void loginNeedsAnAccountAndTheRightPassword() throws Exception {
        assertSaid(run("join Steve", "Steve /login secret1", "Steve /reg secret1 secret1", "quit Steve",
                        "join Steve", "Steve /login wrong", "Steve /l secret1"),
                "[Steve] You don't have an account. Use /register <password> <confirm-password>.",
                "[Steve] Incorrect password.", "[Steve] Logged in successfully!");
    }

    @Test
    void twoFactorCodeIsSetCheckedAndRemovedAcrossARestart() throws Exception {
        // The first code has too few digits; stop then makes the second half run on a new server
        // over the same files.
        run(STEVE[0], STEVE[1], "Steve /2fa set 12", "Steve /2fa set 123456", "stop");
        assertSaid(out.toString(StandardCharsets.UTF_8), "[Steve] The 2FA code must be exactly 6 digits.");
        // Clears the buffer so the next output holds only lines printed after the restart.
        out.reset();
        // Until the code is verified /server stays blocked; 000000 is wrong, 12345a fails the
        // format check, 123456 logs in, and after removal a plain /l suffices.
        String output = run("join Steve", "Steve /login secret1", "Steve /server", "Steve /2fa 000000",
                "Steve /2fa 12345a", "Steve /2fa 123456", "Steve /2fa remove", "quit Steve", "join Steve", "Steve /l secret1");
        assertSaid(output, "[Steve] Enter your 6-digit 2FA code: /2fa <code>", "[Steve] Please log in or register first.",
                "[Steve] Incorrect 2FA code.", "[Steve] The 2FA code must be exactly 6 digits.",
                "[Steve] 2FA verified! You are now logged in.", "[Steve] 2FA has been removed from your account.",
                "[Steve] Logged in successfully!");
    }

    // --- Login lock ---

    @Test
    void joinBlindsAndLocksUntilLoginAndQuitLogsOut() throws Exception {
        String output = run("join Steve", "Steve /server", "Steve /reg secret1 secret1", "Steve /server",
                "quit Steve", "join Steve", "Steve /serverback");
        assertSaid(output, "[Steve] BLINDNESS on", "[Steve] Please register with /register <password> <confirm-password>",
                "[Steve] Please log in or register first.", "[Steve] - /survival - Survival",
                "[Steve] Please log in with /login <password>");
        assertEquals(2, output.split("BLINDNESS on").length - 1);
        // Blocked twice: /server before registering and /serverback after the rejoin, since
        // quitting logged Steve out.
        assertEquals(2, output.split("log in or register first").length - 1);
    }

    @Test
    void loginDisabledLocksNothing() throws Exception {
        config("login-enabled: true", "login-enabled: false");
        String output = run("join Steve", "Steve /server", "Steve /register secret1 secret1");
        assertSaid(output, "[Steve] - /survival - Survival", "[Steve] The login system is disabled on this server.");
        assertFalse(output.contains("BLINDNESS"));
    }
}
